/*
 * Counts the pages of a PDF file by opening it as a PDFFile with empty properties, asking for the
 * page count, closing it and logging the result. main sets statement-level logging and runs this
 * on one fixed file, logging any failure instead of throwing it.
 */
package oracle.xdo.common.pdf.util;

import java.io.IOException;
import java.util.Properties;

import oracle.xdo.common.log.Logger;
import oracle.xdo.pdf2x.pdf.parser.PDFFile;

/**
 * PDF utility class
 *
 */
public class PDFUtility
{

    public static int getNumberOfPages(String pdfPath) throws IOException
    {
        Properties props = new Properties();
        PDFFile pdfFile = new PDFFile(pdfPath, props);
        int numPages;
        try
        {
            numPages = pdfFile.getNumberOfPages();
        }
        finally
        {
            // Closed in finally so the file is released even when counting pages throws.
            pdfFile.close();
        }

        Logger.log("PDFUtil.getNumberOfPages() : " + numPages, Logger.STATEMENT);

        return numPages;
    }

    public static void main(String argv[]) 
    {
        Logger.setLevel(Logger.STATEMENT);
        test_getNumberOfPages();
    }

    /**
     * Catches Throwable so that any error is only logged.
     */
    private static void test_getNumberOfPages()
    {
        try {
            String pdfPath = "D:/user/reference/adobe/pdf_reference_1-7.pdf";
            int numPages = getNumberOfPages(pdfPath);
            Logger.log("numberOfPages : " + numPages , Logger.STATEMENT);

        } catch (Throwable e) {
            Logger.log(e);
        }
    }


}
