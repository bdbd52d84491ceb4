package oracle.xdo.common.xml.flatten;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.XDOVector;

/**
 * The element structure of XML data: a tree of ElementModel objects, one for
 * each element path, under a root that stands for the document.
 *
 * A first pass over the data builds the tree (getOrCreate, pushItem, popItem,
 * ElementModel.incUsageCount and setValueInModel). The index, the leaf and
 * branch children and the data columns are then built when first asked for.
 * DocLoader writes the data into a binary file in a second pass, and
 * flattenGetData reads it back as rows.
 */
public class DataModel
{
  private ElementModel mRoot;
  private ElementModel mFlatRoot = null;
  private int mModelCount = 0;
  private ElementModel[] mIndex = null;
  private XDOVector mColumns = null;
  private ArrayList<ElementModel> mStack = new ArrayList<ElementModel>();

  public DataModel()
  {
    mRoot = new ElementModel(null, "", "", null, mModelCount++);
  }

  /**
   * Returns the model of the element, which is created if the parent has no
   * child of that name yet.
   * @param parent parent model, null for the document element
   */
  public ElementModel getOrCreate(String uri, String localName, String qName, ElementModel parent)
  {
    if (parent == null)
    {
      parent = mRoot;
    }
    ElementModel item = parent.getChild(qName);
    if (item == null)
    {
      item = new ElementModel(uri, localName, qName, parent, mModelCount++);
      parent.addChild(item);
    }
    return item;
  }

  /**
   * @return the model of the element being parsed, null outside the document element
   */
  public ElementModel getCurrentItem()
  {
    return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
  }

  public void pushItem(ElementModel item)
  {
    mStack.add(item);
  }

  public void popItem(ElementModel item)
  {
    if (!mStack.isEmpty())
    {
      mStack.remove(mStack.size() - 1);
    }
  }

  public int getTotalElementModelCount()
  {
    return mModelCount;
  }

  /**
   * @param idx ID of the model; 0 is the root
   */
  public ElementModel getElementModelByIndex(int idx)
  {
    if (mIndex == null)
    {
      mIndex = new ElementModel[mModelCount];
      mRoot.buildIndexAndLeafChildren(mIndex);
    }
    return mIndex[idx];
  }

  /**
   * Sets the element whose occurrences become the rows; the columns are then
   * the data elements below it. Without one, the rows are those of the whole
   * document.
   * @param qName name of an element that has child elements
   */
  public void setFlatRootElement(String qName)
  {
    XDOVector found = new XDOVector();
    mRoot.search(qName, true, found);
    ElementModel flatRoot = null;
    for (int i = 0; i < found.size(); i++)
    {
      ElementModel em = (ElementModel)found.elementAt(i);
      if (em.getChildren().length > 0 && (flatRoot == null || em.getID() < flatRoot.getID()))
      {
        flatRoot = em;
      }
    }
    if (flatRoot == null)
    {
      Logger.log(this, "No element '" + qName + "' with child elements to flatten by.", Logger.EXCEPTION);
      return;
    }
    mFlatRoot = flatRoot;
    mColumns = null;
  }

  /**
   * @return the element set by setFlatRootElement, or null
   */
  public ElementModel getFlatRootElement()
  {
    return mFlatRoot;
  }

  private XDOVector getColumns()
  {
    if (mColumns == null)
    {
      mColumns = new XDOVector();
      (mFlatRoot != null ? mFlatRoot : mRoot).buildColumns(mColumns);
    }
    return mColumns;
  }

  public int getColumnCount()
  {
    return getColumns().size();
  }

  public ElementModel getColumn(int idx)
  {
    return (ElementModel)getColumns().elementAt(idx);
  }

  /**
   * Reads the record at the current position of the binary data file.
   * @return its value, null at the end of the file
   */
  public ElementValue readElementValue(RandomAccessFile raf) throws IOException
  {
    if (raf.getFilePointer() + ElementModel.DATA_SIZE > raf.length())
    {
      return null;
    }
    ElementModel em = getElementModelByIndex(raf.readShort());
    em.loadFromFile(raf);
    return em.getElementValueObject();
  }

  /**
   * Fills the columns with the next row of the binary data file.
   * @param flattenMove ElementModel.FLAT_MOVE_INIT for the first row, then
   *        ElementModel.FLAT_MOVE_NEXT
   * @return false when there are no more rows
   */
  public boolean flattenGetData(String[] values, int flattenMove, RandomAccessFile raf) throws IOException
  {
    if (flattenMove == ElementModel.FLAT_MOVE_INIT)
    {
      // each model starts from its first record
      raf.seek(0);
      while (raf.getFilePointer() + ElementModel.DATA_SIZE <= raf.length())
      {
        ElementModel em = getElementModelByIndex(raf.readShort());
        em.loadFromFile(raf);
        em.setInitialElementValue(em.getElementValueObject());
      }
      // models without records (the root) start empty
      for (int i = 0; i < mModelCount; i++)
      {
        ElementValue ev = getElementModelByIndex(i).getElementValueObject();
        if (ev != null)
        {
          getElementModelByIndex(i).setInitialElementValue(ev);
        }
      }
    }
    return (mFlatRoot != null ? mFlatRoot : mRoot).flattenGetData(this, values, flattenMove, raf);
  }
}
