package oracle.xdo.pdf2x.pdf.parser;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * A PDF file opened for reading.
 */
public class PDFFile
{
  private PDDocument mDocument;

  /**
   * @param pPath the file
   * @param pProps reading options (none are used)
   */
  public PDFFile(String pPath, Properties pProps) throws IOException
  {
    mDocument = Loader.loadPDF(new File(pPath));
  }

  public int getNumberOfPages()
  {
    return mDocument.getNumberOfPages();
  }

  public void close() throws IOException
  {
    mDocument.close();
  }
}
