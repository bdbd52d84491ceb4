package oracle.xdo.common.xml;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.xml.flatten.DataModel;
import oracle.xdo.common.xml.flatten.DocLoader;
import oracle.xdo.common.xml.flatten.ElementModel;
import oracle.xdo.common.xml.flatten.SaxErrorHandler;
import oracle.xdo11g.parser.v2.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Flattens hierarchical XML data into rows: a ROWSET element with one ROW
 * element per row, which holds one element per data column.
 *
 * A first pass over the data builds its DataModel; DocLoader then writes the
 * rows in a second pass.
 */
public class XMLFlattener
{
  private InputStream mXmlInput;

  /**
   * @param xmlInput the XML data; it is read, not closed
   */
  public XMLFlattener(InputStream xmlInput)
  {
    mXmlInput = xmlInput;
  }

  /**
   * Writes the data as ROWSET/ROW XML in UTF-8. The output stream is closed.
   * @param flatElement name of the element whose occurrences become the
   *        rows, null for the rows of the whole document
   */
  public void outputFlatXML(OutputStream out, String flatElement) throws Exception
  {
    File tmpFile = File.createTempFile("XDOFlatten", ".xml");
    try
    {
      Files.copy(mXmlInput, tmpFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
      DataModel dataModel = createDataModel(tmpFile);
      DocLoader loader = new DocLoader(dataModel, flatElement, false);
      loader.process(tmpFile, out, null, null);
    }
    finally
    {
      tmpFile.delete();
    }
  }

  /**
   * Builds the DataModel of an XML data file: the first pass of flattening,
   * ahead of DocLoader.process.
   */
  public static DataModel createDataModel(File xmlFile) throws XDOException
  {
    ModelBuilder builder = new ModelBuilder();
    SAXParser parser = new SAXParser();
    parser.setPreserveWhitespace(false);
    parser.setXMLProperty("oracle.xdo11g.parser.replaceIllegalChars", Boolean.TRUE);
    parser.setContentHandler(builder);
    parser.setErrorHandler(new SaxErrorHandler());
    try
    {
      parser.parse(new InputSource(xmlFile.toURI().toURL().toExternalForm()));
    }
    catch (Exception e)
    {
      Logger.log(XMLFlattener.class, e);
      throw new XDOException("Failed to parse XML data file '" + xmlFile + "'.");
    }
    return builder.mDataModel;
  }

  /**
   * Collects the elements and their text the way DocLoader does, so that the
   * models know the longest value of each element.
   */
  private static class ModelBuilder extends DefaultHandler
  {
    private DataModel mDataModel = new DataModel();
    private StringBuffer mStrBuff = new StringBuffer(1024);
    private boolean mHasString = false;

    public void startElement(String uri, String localName, String qName, Attributes atts)
    {
      ElementModel item = mDataModel.getOrCreate(uri, localName, qName, mDataModel.getCurrentItem());
      item.incUsageCount();
      mDataModel.pushItem(item);
      mHasString = false;
    }

    public void characters(char[] ch, int start, int length)
    {
      mStrBuff.append(ch, start, length);
      mHasString = true;
    }

    public void endElement(String uri, String localName, String qName)
    {
      ElementModel item = mDataModel.getCurrentItem();
      mDataModel.popItem(item);
      if (mHasString)
      {
        item.setValueInModel(mStrBuff);
        mStrBuff.setLength(0);
      }
    }
  }
}
