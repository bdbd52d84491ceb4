package oracle.xdo.common.xml.table.impl;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import oracle.xdo.XDOException;
import oracle.xdo.XDOIOException;
import oracle.xdo.common.formula2.FPContextFactory;
import oracle.xdo.common.formula2.impl.DefaultContext;
import oracle.xdo.common.io.BufferedRandomAccessFile;
import oracle.xdo.common.xml.table.XTConstants;
import oracle.xdo.common.xml.table.util.DataIO;
import oracle.xdo.common.xml.table.util.InternString;

/**
 * A table that holds its values in memory, read from a flat-table .bin file
 * or from ROWSET/ROW XML, or filled by XTTableBinFileCreator.
 */
public class XTTableImpl extends XTObjectImpl {

  /**
   * Creates an empty table in the default locale and time zone.
   * @param props settings (e.g. xdoxt-str-sort-opts), may be null
   * @param initialRows the initial number of rows
   */
  public XTTableImpl(Properties props, int initialRows) {
    mProps = props;
    mTable = new XT2DTable<Object>(initialRows);
    mColumnMan = new XTColumnManager(mTable, null);
    mUniqueStr = new InternString(1024);
    mSortIndexes = new HashMap<String, XTSortIndex>();
    setLocaleAndTimeZone(null, null);
  }

  // A null locale or time zone gets the default
  private void setLocaleAndTimeZone(Locale loc, TimeZone tz) {
    mLocale = (loc != null) ? loc : Locale.getDefault();
    mTimeZone = (tz != null) ? tz : TimeZone.getDefault();
    mFPContext = (DefaultContext)FPContextFactory.createDefaultContext(mLocale.toString(), mTimeZone.getID());
  }

  /**
   * Reads a table from a .bin file written by XTTableBinFileCreator, with its
   * report parameters and summary.
   * @param loc the locale, null for the default
   * @param tz the time zone, null for the default
   */
  public static XTTableImpl createTableFromBin(File binFile, Locale loc, TimeZone tz) throws XDOException {
    RandomAccessFile raf = null;
    try {
      raf = new BufferedRandomAccessFile(binFile, "r", 32*1024);
      byte[] sig = new byte[XTTableBinFileCreator.sSignature.length];
      if (raf.read(sig) != sig.length || !Arrays.equals(sig, XTTableBinFileCreator.sSignature)) {
        throw new XDOIOException("XTTable Signature not matching.");
      }
      int colCnt = raf.readShort();
      int rowCnt = raf.readInt();
      long afterDataPos = raf.readLong();
      long pos = raf.getFilePointer();

      raf.seek(afterDataPos);
      XTTableImpl result = new XTTableImpl(null, rowCnt);
      result.setLocaleAndTimeZone(loc, tz);
      result.mColumnMan.read(raf);
      String[] strs = result.mUniqueStr.readFromRAF(raf);
      result.setReportParamProperties(DataIO.readProperties(raf));
      result.setReportSummaryProperties(DataIO.readProperties(raf));

      raf.seek(pos);
      for (int row = 0; row < rowCnt; row++) {
        for (int col = 0; col < colCnt; col++) {
          int strIndex = raf.readInt();
          if (strIndex >= 0) {
            result.mTable.setValue(row, col, strs[strIndex]);
          }
        }
      }
      return result;
    } catch (IOException e) {
      throw new XDOIOException(e);
    } finally {
      if (raf != null) {
        try {
          raf.close();
        } catch (IOException e) {
          // silent
        }
      }
    }
  }

  /**
   * Reads a table from flat XML: a root element holding row elements, each
   * holding one element per column. A missing column element is a null value.
   * @param loc the locale, null for the default
   * @param tz the time zone, null for the default
   * @param columnNames the columns to keep, in this order; null keeps all, in
   *        the order they first appear
   */
  public static XTTableImpl createTableFromXML(File xmlFile, Locale loc, TimeZone tz,
                                               String[] columnNames) throws XDOException {
    final XTTableImpl result = new XTTableImpl(null, 0);
    result.setLocaleAndTimeZone(loc, tz);
    final boolean allColumns = (columnNames == null);
    if (columnNames != null) {
      for (int i = 0; i < columnNames.length; i++) {
        result.mColumnMan.createColumnInfo(columnNames[i], null, XTConstants.DTYPE.STRING);
      }
    }

    DefaultHandler handler = new DefaultHandler() {
      private int mDepth;
      private int mRow = -1;
      private XTColumnInfo mCol;
      private StringBuilder mText = new StringBuilder();

      public void startElement(String uri, String localName, String qName, Attributes atts) {
        mDepth++;
        if (mDepth == 2) {
          mRow++;
        } else if (mDepth == 3) {
          mCol = result.mColumnMan.getColumnInfo(qName);
          if (mCol == null && allColumns) {
            mCol = result.mColumnMan.createColumnInfo(qName, null, XTConstants.DTYPE.STRING);
          }
          mText.setLength(0);
        }
      }

      public void characters(char[] ch, int start, int length) {
        if (mCol != null) {
          mText.append(ch, start, length);
        }
      }

      public void endElement(String uri, String localName, String qName) {
        if (mDepth == 3 && mCol != null) {
          result.mTable.setValue(mRow, mCol.getIndex(), result.mUniqueStr.intern(mText.toString()));
          mCol = null;
        } else if (mDepth == 2 && result.mTable.size() <= mRow) {
          result.mTable.setValue(mRow, 0, null); // a row without any of the columns
        }
        mDepth--;
      }
    };

    try {
      SAXParserFactory.newInstance().newSAXParser().parse(xmlFile, handler);
    } catch (IOException e) {
      throw new XDOIOException(e);
    } catch (Exception e) {
      throw new XDOException(e);
    }
    return result;
  }
}
