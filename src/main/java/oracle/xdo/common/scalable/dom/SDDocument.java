/*
 * Holds the schema and data of a tabular document made of named tables and columns. Every element
 * is registered in a name-keyed chain map and in an array indexed by unique ID. Tables are created
 * through createTable, which reuses the parent's child table of that name, and the first table
 * created becomes the root that cursors and exports start from. The find methods walk each name's
 * chain and filter by parent or by full-path prefix. The document can be written to and read back
 * from a binary file (signature, table models, then optional data and interned strings), and it
 * can be exported as XML by recursing from the root.
 */
package oracle.xdo.common.scalable.dom;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.scalable.MBRandomAccessFile;
import oracle.xdo.common.scalable.ScalableArray;
import oracle.xdo.common.scalable.ScalableContext;
import oracle.xdo.common.scalable.xpath.XPathEngine;
import oracle.xdo.common.xml.flatten.Utils;

/**
 * Holding KEY-DATE column table structure and data.
 */
public class SDDocument
{
  // Signature "XDO11GSDB01".
  static final byte[] sSignature = { 'X', 'D', 'O', '1', '1', 'G', 'S', 'D', 'B', '0', '1' };

  public static final String PATH_SEPARATOR = "/";
  // All Element names, table, and column also. Direct table lookup by name is allowed.
  // Used for searching for names, array index won't fit.
  private HashMap<String, SDElement> mAllElements = new HashMap<String, SDElement>(128);
  /**
   * Counts successful registrations. dump sizes its array by this value, so it must equal the
   * number of elements reachable through the name chains.
   */
  private int                mAllElmCount = 0;
  /**
   * Next ID to hand out; loadFromBinFile also uses it to tell whether anything has been created
   * yet.
   */
  private int                mUniqueIDCount = 0;
  // Name search is by mAllElements, so index is natural number.
  // Lookup by index uses this array.
  private ArrayList<SDElement> mElements = new ArrayList<SDElement>();

  /**
   * The first table ever created, or tables[0] after loading.
   */
  private SDTable            mRoot;
  private ScalableContext    mContext;

  public SDDocument(ScalableContext context)
  {
    mContext = context;
  }

  // Element just requires a unique ID number, unrelated with names.
  protected int createUniqueID()
  {
    // IDs start at 0 and grow by one per call, so they double as positions in mElements.
    return mUniqueIDCount++;
  }

  protected void registerElement(SDElement elem)
  {
    // Elements sharing a name form a singly linked chain headed by the map entry. Registering an
    // element already in the chain returns without counting it.
    SDElement foundElem = mAllElements.get(elem.getName());
    SDElement lastElem = null;
    while (foundElem != null) {
      lastElem = foundElem;
      if (foundElem == elem)
        return;
      foundElem = foundElem.getNext();
    }
    if (lastElem == null) {
      // Not found.
      mAllElements.put(elem.getName(), elem);
    } else
      lastElem.setNext(elem);
    // Index.
    if (mElements.size() <= elem.getUniqueID()) {
      // Pads with nulls up to the ID, then appends. Example: with size 2 and ID 5, nulls go in at
      // 2, 3 and 4, and the element goes in at 5.
      while (mElements.size() < elem.getUniqueID())
        mElements.add(null);
      mElements.add(elem.getUniqueID(), elem);
    } else {
      // A slot that is already filled is logged at level 4 and kept. The element still counts in
      // mAllElmCount and stays in its name chain.
      if (mElements.get(elem.getUniqueID()) != null) {
        Logger.log(this, "mElements already has entry for idx=" + elem.getUniqueID(), Logger.EXCEPTION);
      } else
        mElements.set(elem.getUniqueID(), elem);
    }
    mAllElmCount++;
  }

  // Find elements with name of any type.
  public SDElement[] findElements(String name, SDElement fromParent)
  {
    // Returns null rather than an empty array when nothing matches.
    SDElement[] result = null;
    SDElement elem = mAllElements.get(name);
    if (elem != null) {
      // A null parent uses the prefix /, which accepts any element whose full path starts with a
      // slash.
      String fpFullPath = fromParent == null ? "/" : fromParent.getFullPath() + PATH_SEPARATOR;
      // With only one element under the name, the list is skipped and that element alone is tested
      // in the else branch.
      if (elem.getNext() != null) {
        // More than one element with same name.
        // mAllElements was initialized with big enough size, so keep it small 4 is equally fine.
        ArrayList<SDElement> elems = new ArrayList<SDElement>(4);
        while (elem != null) {
          // An element qualifies if its direct parent is fromParent or its full path lies under
          // fromParent's path, so deeper descendants match too.
          if (elem.getParent() == fromParent || elem.getFullPath().startsWith(fpFullPath)) {
            // This is our prefer. But maybe not common, normally user wants to be selective.
            elems.add(elem);
          }
          elem = elem.getNext();
        }
        if (elems.size() > 0) {
          result = elems.toArray(new SDElement[elems.size()]);
        }
        // Use all columns for now. More advanced code seems not necessary.
      } else if (elem.getParent() == fromParent || elem.getFullPath().startsWith(fpFullPath)) {
        result = new SDElement[1];
        result[0] = elem;
      }
    }
    return result;
  }

  // Find columns of the designated name.
  public SDColumn[] findColumns(String colName, SDTable fromParent)
  {
    SDColumn[] result = null;
    // Uses the same chain walk and parent/path filter as findElements but keeps only SDColumn
    // entries; the result is null when none qualify.
    SDElement col = mAllElements.get(colName);
    if (col != null) {
      String fpFullPath = fromParent == null ? "/" : fromParent.getFullPath() + PATH_SEPARATOR;
      ArrayList<SDColumn> cols = new ArrayList<SDColumn>(4);
      while (col != null) {
        if (col instanceof SDColumn) {
          if (col.getParent() == fromParent || col.getFullPath().startsWith(fpFullPath)) {
            // This is our prefer. But maybe not common, normally user wants to be selective.
            cols.add((SDColumn)col);
          }
        }
        col = col.getNext();
      }
      if (cols.size() > 0) {
        result = cols.toArray(new SDColumn[cols.size()]);
      }
      // Use all columns for now. More advanced code seems not necessary.
    }
    return result;
  }

  private SDTable[] getAllTables()
  {
    ArrayList<SDTable> tables = new ArrayList<SDTable>(4); 
    // The root gets SLID 0 and goes first, followed by its descendants. loadFromBinFile relies on
    // the first saved table being the root.
    mRoot.setTableSLID(0);
    tables.add(mRoot);
    mRoot.getAllChildTables(tables);
    return tables.toArray(new SDTable[tables.size()]);
  }

  // Find tables with the exact full path stard by the fromParent name.
  public SDTable[] findTables(String tableName, SDTable fromParent)
  {
    SDTable[] result = null;
    // Uses the same walk as findColumns but keeps only SDTable entries.
    SDElement elem = mAllElements.get(tableName);
    if (elem != null) {
      String fpFullPath = fromParent == null ? "/" : fromParent.getFullPath() + PATH_SEPARATOR;
      ArrayList<SDTable> tables = new ArrayList<SDTable>(4);
      while (elem != null) {
        if (elem instanceof SDTable) {
          if (elem.getParent() == fromParent || elem.getFullPath().startsWith(fpFullPath)) {
            // This is our prefer. But maybe not common, normally user wants to be selective.
            tables.add((SDTable) elem);
          }
        }
        elem = elem.getNext();
      }
      if (tables.size() > 0) {
        result = tables.toArray(new SDTable[tables.size()]);
      }
      // Use all tables for now. More advanced code seems not necessary.
    }
    return result;
  }

  public SDTable createTable(SDTable parent, String name)
  {
    SDTable result, tbls[];
    // An existing child of the parent with that name is returned instead of a duplicate, so two
    // calls with the same name and parent yield one table. Deeper tables of that name don't count.
    tbls = findTables(name, parent);
    for (int i = 0; tbls != null && i < tbls.length; i++) {
      // TODO: Throw exception?
      if (tbls[i].getParent() == parent)
        return tbls[i];
    }
    result = null;
      result = new SDTable(this, parent, name, createUniqueID());
      // Only the first table created becomes root.
      if (mRoot == null) {
        mRoot = result;
      }
      registerElement(result);
    return result;
  }
 /**
   * Create join tables.
   * Each join record only contain the joined position, index, to the original table/column.
   * @param sortValueType - data type of the values to sort on.
   */
  public SDJoinTables createJoinTables(ScalableArray.DataType sortValueType)
  {
    // Each call makes a fresh, independent join set bound to this document's context and cache
    // size.
    return new SDJoinTables(this, sortValueType);
  }

  public SDTable getRoot()
  {
    return mRoot;
  }

  public SDCursor createCursor(XPathEngine engine)
  {
    // No cursor can exist before a root table has been created or loaded.
    if (mRoot == null)
      return null;
    return new SDCursor(engine, null, mRoot);
  }
  
  protected ScalableContext getContext()
  {
    return mContext;
  }

  protected int getCacheSize()
  {
    // Fixed at 1048576; the join arrays use it as their cache size.
    return 1024*1024;
  }

  public void close()
  {
    // Closing goes through the root, and clearing the reference makes repeat calls do nothing.
    if (mRoot != null) {
      mRoot.close();
      mRoot = null;
    }
  }

  public void dump(File f)
  {
    try {
      PrintWriter out = new PrintWriter(f);
      out.println("SDDocument dump ...");
      out.println("All elements from mAllElements ...");
      int i = 0;
      // The map holds only chain heads, so each chain is walked to collect every element. The
      // assert checks that the total matches mAllElmCount.
      SDElement[] elms = new SDElement[mAllElmCount];
      for (SDElement elm : mAllElements.values()) {
        elms[i] = elm;
        i++;
        while (elm.getNext() != null) {
          elm = elm.getNext();
          elms[i] = elm;
          i++;
        }
      }
      assert(i == mAllElmCount);
      CompareFullPath c = new CompareFullPath();
      // Sorting by full path gives a readable, repeatable order. Tables show their record and
      // column counts, and columns show their record count.
      Arrays.sort(elms, c);
      for (i = 0; i < mAllElmCount; i++) {
        SDElement elm = elms[i];
        if (elm instanceof SDTable) {
          SDTable table = (SDTable)elm;
          out.println(table.getFullPath() + " [" + table.size() + ", c=" + table.getColumnCount() + "]");
        } else
          out.println(elm.getFullPath() + " [" + ((SDColumn)elm).recCount() + "]");
      }
      out.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  static class CompareFullPath<T> implements Comparator<SDElement>
  {
    public int compare(SDElement o1, SDElement o2)
    {
      String fname1 = o1.getFullPath();
      String fname2 = o2.getFullPath();
      return fname1.compareTo(fname2);
    }
  }

  public void saveToBinFile(File f, boolean withData) throws IOException
  {
    RandomAccessFile raf = null;
    try {
      // The file is opened read-write with a 16 KB buffer. The signature and a short table count
      // come first, then each table's model in getAllTables order.
      raf = new MBRandomAccessFile(f, "rw", 16*1024);
      raf.setLength(0);
      SDTable[] tables = getAllTables();
      raf.seek(0);
      raf.write(sSignature);
      raf.writeShort(tables.length);
      for (int i = 0; i < tables.length; i++)
        tables[i].saveModelToBin(raf);
      // Data is appended only on request; without it the file holds the model alone.
      if (withData)
        saveDataToBinFile(raf);
      raf.close();
      raf = null;
    } finally {
      if (raf != null) {
        try {raf.close();} catch (Exception e) {}
      }
    }
  }

  public SDElement getElement(int idx)
  {
    return mElements.get(idx);
  }

  private void printElm(BufferedWriter out, int level, String name, boolean compact, boolean isEnd) throws IOException
  {
    // Compact mode skips indentation, but opening and closing tags still end with a newline.
    if (!compact) {
      for (int i = 0; i < level; i++)
        out.append("  ");
    }
    if (!isEnd) {
      out.append("<").append(name).append(">");
      out.newLine();
    } else {
      out.append("</").append(name).append(">");
      out.newLine();
    }
  }

  private void printColumn(BufferedWriter out, int level, String name, String value, boolean compact) throws IOException
  {
    if (!compact) {
      for (int i = 0; i < level; i++)
        out.append("  ");
    }
    // A null value becomes a self-closing tag, so absent and present values stay distinguishable.
    if (value != null) {
      out.append("<").append(name).append(">");
      out.append(Utils.escapeXML(value));
      out.append("</").append(name).append(">");
      if (!compact)
        out.newLine();
    } else {
      out.append("<").append(name).append("/>");
      if (!compact)
        out.newLine();
    }
  }

  private void saveToXML(BufferedWriter out, SDTable table, int level, int parentRecNo, boolean compact) throws IOException
  {
    int levelNext = level + 1;
    int size = table.size();
    // Records of a child table that belong to one parent record are contiguous. Scanning starts at
    // the first of them and stops at the first record that belongs elsewhere. The root is called
    // with -1 as its parent record.
    int recStart = table.getStartRecNo(parentRecNo);
    for (int recNo = recStart;recNo < size; recNo++) {
      if (!table.isRecordStillBelong(recNo, parentRecNo))
        break;
      printElm(out, level, table.getName(), compact, false);
      ArrayList<SDColumn> columns = table.getColumns();
      for (SDColumn col : columns) {
        String s = col.getValueAsString(recNo);
        printColumn(out, levelNext, col.getName(), s, compact);
      }
      ArrayList<SDTable> children = table.getChildren();
      // Children are written inside the current record's element, with that record number as their
      // parent.
      for (SDTable child : children) {
        saveToXML(out, child, levelNext, recNo, compact);
      }
      printElm(out, level, table.getName(), compact, true);
    }
  }

  public void saveToXMLFile(File f, boolean compact) throws IOException
  {
    BufferedWriter out = null;
    try {
      // Writes UTF-8 and declares it in the header, so readers decode the same way.
      out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF-8"));
      out.write("<?xml version = '1.0' encoding = 'UTF-8'?>");
      out.newLine();
      // Starts at the root with level 0 and -1 as the parent record.
      saveToXML(out, mRoot, 0, -1, compact);
      out.close();
      out = null;
    } finally {
      if (out != null) {
        try {out.close();} catch (Exception e) {}
      }
    }

  }

  // We need write all tables model basic infomation at first for later use,
  // including row/column name, columns' table.
  // Then we need got back to write actual data for tables. 
  // Before go to write actual data, we insert a long value for saving the stored position of the Interned Strings.
  // Without this long value, we will have no chance to go back to read in the strings at last.
  private void saveDataToBinFile(RandomAccessFile raf) throws IOException
  {
    // The layout is a long slot, all table data, a short marker, then the interned strings. The
    // slot is patched last with the offset of the strings, because that offset is known only after
    // the data is written.
    long strDataLocStorageLoc = raf.getFilePointer(); // Current position to storage location of string data.
    raf.writeLong(0); // Place holder for the returned location.
    mRoot.saveDataToBin(raf, 0, -1);

    // This is to make sure the Interned Strings are complete.
    raf.writeShort(SDTable.END_OF_DATA);

    // Save the Interned String data to the end of the bin file.
    long strDataLoc = raf.getFilePointer(); // Current position to save data to.
    mContext.getInternStrScalable().writeToRAF(raf);
    
    // Save back the string data location.
    raf.seek(strDataLocStorageLoc);
    // Seeking back leaves the file pointer just after the slot, not at the end; saveToBinFile
    // closes the file right after this returns.
    raf.writeLong(strDataLoc);
  }

  public void loadFromBinFile(File f) throws IOException
  {
    // Loading requires a fresh document, since table IDs are created from 0 and must line up with
    // the saved order.
    if (mUniqueIDCount > 0)
      throw new IOException("SDDocument is not empty, loadFromBinFile() can work on an empty document.");
    StringBuilder sb = new StringBuilder();
    RandomAccessFile raf = null;
    try {
      raf = new MBRandomAccessFile(f, "rw", 16*1024);
      byte[] signature = new byte[sSignature.length];
      raf.seek(0);
      // A short read or any differing byte is reported as a signature mismatch.
      int sigCnt = raf.read(signature);
      if (sigCnt != signature.length)
        throw new IOException("SDDocument Signature not matching.");
      for (int sIdx = 0; sIdx < signature.length; sIdx++) {
        if (signature[sIdx] != sSignature[sIdx])
          throw new IOException("SDDocument Signature not matching.");
      }
      int tableCount = raf.readShort();
      SDTable[] tables = null;
      if (tableCount >= 0) {
        tables = new SDTable[tableCount];
        int i;
        // Loading runs in three passes. First it creates empty tables with IDs 0..n-1. Then it
        // reads each model with the whole array available, so references between tables resolve.
        // Finally it links the tables once all of them exist.
        for (i = 0; i < tableCount; i++) {
          tables[i] = new SDTable(this, createUniqueID());
        }
        mRoot = tables[0];
        for (i = 0; i < tableCount; i++) {
          tables[i].loadModelFromBin(raf, sb, tables);
        }
        for (i = 0; i < tableCount; i++) {
          tables[i].updateAndlinkTable();
        }
      }
      // A file saved without data ends after the table models.
      if (raf.getFilePointer() >= raf.length())
        return;
      
      // Load in the Interned Strings.
      long strDataLoc = raf.readLong();
      // The long just read is the offset patched in by saveDataToBinFile. The strings are read
      // from that offset, and the pointer then returns to just after the slot, where the table
      // data begins.
      long strDataLocReturn = raf.getFilePointer();
      raf.seek(strDataLoc);
      mContext.getInternStrScalable().readFromRAF(raf);
      raf.seek(strDataLocReturn);
      
      SDTable.loadDataFromBin(raf, tables);
      raf.close();
      raf = null;
    } finally {
      if (raf != null) {
        try {raf.close();} catch (Exception e) {}
      }
    }
  }
}
