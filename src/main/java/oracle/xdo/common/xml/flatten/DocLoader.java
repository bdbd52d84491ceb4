/*
 * Flattens an XML data file into rows and writes them as CSV or as a ROWSET/ROW XML document.
 * process first runs a SAX parse with this object as the content handler. Each start and end
 * element event is passed to the DataModel's current ElementModel, which writes to a temporary
 * binary file through mXmlTmpRAF. At end of document every element model commits to that file. The
 * file is then reopened read-only, optionally dumped to a log file, and read back through
 * DataModel.flattenGetData, one row per call into mColumnValues. Setters must be called before
 * process, since the object holds the state of a single run.
 */
package oracle.xdo.common.xml.flatten;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.net.MalformedURLException;
import java.nio.charset.Charset;

import oracle.xdo.XDOException;
import oracle.xdo.common.io.BufferedRandomAccessFile;
import oracle.xdo.common.log.Logger;
import oracle.xdo11g.parser.v2.SAXParser;
import oracle.xdo11g.parser.v2.XMLParseException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class DocLoader implements ContentHandler {
    /**
     * Values for setOutputType; any value other than OUT_TYPE_CSV falls to the default branch in
     * process and produces XML.
     */
    public static final int OUT_TYPE_XML = 0;
    public static final int OUT_TYPE_CSV = 1;
    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"%s\"?>\n";
    private static final String XML_ELM_ROOT = "ROWSET";
    private static final String XML_ELM_ROW = "ROW";
    /**
     * UTF-8 byte order mark, written ahead of CSV output only.
     */
    private static final byte[] BOM_UTF8_SIGNATURE = { (byte)0xEF,(byte)0xBB,(byte)0xBF };
    private int mOutType = OUT_TYPE_XML;
    private String mOutEncoding = "UTF-8";
    private Writer mFlattenOut;
    /**
     * Collects the character chunks of the current element until endElement turns them into its
     * value.
     */
    private StringBuffer mStrBuff = new StringBuffer(1024);
    /**
     * Set by characters and cleared by startElement, so endElement only sets a value when text
     * arrived after the latest start tag.
     */
    private boolean mHasString = false;
    private DataModel mDataModel;
    /**
     * Set false just before parsing and back to true only when parser.parse returns normally.
     */
    private boolean mStatus = true;
    private Locator mDocLocator;
    private int mLevel = 0;
    private File mXmlTmpFile;
    private BufferedRandomAccessFile mXmlTmpRAF;
    /**
     * One slot per data model column; flattenGetData refills the same array for each output row.
     */
    private String[] mColumnValues;
    private char mDelimiter = ',';
    private boolean mTrimSpaces = false;
    
    public DocLoader(DataModel dataModel, String flatRootElement, boolean trimSpaces) {
        this.mDataModel = dataModel;
        if (flatRootElement != null) {
            dataModel.setFlatRootElement(flatRootElement);
        }
        // Sized after the flat root element is set, from the model's column count at that point.
        this.mColumnValues = new String[dataModel.getColumnCount()];
        dataModel.getElementModelByIndex(0);
        this.mTrimSpaces = trimSpaces;
    }
    
    public void setOutputType(int outType) {
        this.mOutType = outType;
    }
    
    public void setDelimiter(char delimiter) {
        // A double quote is ignored and the previous delimiter, comma by default, is kept.
        if (delimiter != '"') {
            this.mDelimiter = delimiter;
        }
    }
    
    public void setOutputEncoding(String outEncoding) {
        this.mOutEncoding = outEncoding;
    }
    
    /**
     * Runs one full parse-then-write pass; tmpDir and logFile may be null, and outStream is closed
     * by cleanup when a writer was created.
     */
    public void process(File xmlDataFile, OutputStream outStream, File tmpDir, File logFile) throws Exception {
        try {
            long time0 = System.currentTimeMillis();
            String xmlDataUrlName = null;
            try {
                // A null tmpDir makes File.createTempFile use the platform default temporary
                // directory.
                this.mXmlTmpFile = File.createTempFile("XDOFlattenXML", ".bxml", tmpDir);
                this.mXmlTmpRAF = new BufferedRandomAccessFile(this.mXmlTmpFile, "rw", 4096);
            } catch (IOException ie1) {
                Logger.log(this, ie1);
                // mXmlTmpFile is still null if createTempFile itself failed, hence the null check.
                throw new XDOException("Failed to create tmp file '" + (mXmlTmpFile==null?"null":mXmlTmpFile.toString()) + "'.");
            }
            try {
                xmlDataUrlName = xmlDataFile.toURI().toURL().toExternalForm();
            } catch (MalformedURLException me) {
                Logger.log(this, me);
            }
            // A MalformedURLException is only logged, so a null name is the sign of that failure.
            if (xmlDataUrlName == null) {
                throw new XDOException("Failed to convert file '" + (xmlDataFile==null?"null":xmlDataFile.toString()) + "' to URL form.");
            }
            long time1 = System.currentTimeMillis();
            // With a null error handler, parse installs its own SaxErrorHandler.
            this.parse(new InputSource(xmlDataUrlName), null);
            long time2 = System.currentTimeMillis();
            Logger.log(this, 
                       String.format("Parsing-2 XML to build binary data file.  Time: %f secs.", (float)((time2-time1)/1000.0)),
                       Logger.PROCEDURE);
            // parse swallows parser and I/O exceptions, so mStatus is the only failure signal
            // here.
            if (!this.mStatus) {
                throw new XDOException("Failed to parse XML data file '" + xmlDataUrlName + "'.");
            }
            // Closing first puts the written records on disk before the file is reopened for
            // reading only.
            this.mXmlTmpRAF.close();
            this.mXmlTmpRAF = new BufferedRandomAccessFile(this.mXmlTmpFile, "r", 4096);
            if (logFile != null) {
                ElementValue ev = null;
                PrintStream logOut = new PrintStream(logFile);
                // Reads records in order until readElementValue returns null, one line per record
                // in the log.
                while ((ev = this.mDataModel.readElementValue(this.mXmlTmpRAF)) != null) {
                    logOut.println(ev.toString());
                }
                logOut.close();
            }
            switch (this.mOutType) {
            case OUT_TYPE_CSV:
                writeCSV(outStream);
                break;
            default:
                writeXML(outStream);
            }
            // a failing final write must reach the caller, not cleanup's silent close
            mFlattenOut.flush();
            time2 = System.currentTimeMillis();
            Logger.log(this, String.format("XML Flattening completed. Total Time: %f secs\n", (float)((time2-time0)/1000.0)), Logger.PROCEDURE);
        } catch (Exception genExep) {
            // The exception is rethrown unchanged, and the finally block releases resources on
            // both success and failure.
            throw genExep;
        } finally {
            this.cleanup();
        }
    }
    
    /**
     * Each resource is closed with errors ignored and its field nulled, so a second call does
     * nothing. Closing mFlattenOut also closes the caller's stream beneath it.
     */
    private void cleanup() {
        if (this.mXmlTmpRAF != null) {
            try {
                this.mXmlTmpRAF.close();
            } catch (IOException ie) {
            }
            this.mXmlTmpRAF = null;
        }
        if (this.mFlattenOut != null) {
            try {
                this.mFlattenOut.close();
            } catch (IOException ie) {
            }
            this.mFlattenOut = null;
        }
        if (this.mXmlTmpFile != null) {
            // The result of delete is not checked.
            this.mXmlTmpFile.delete();
            this.mXmlTmpFile = null;
        }
    }
    
    private void writeCSV(OutputStream outStream) throws Exception {
        long time1 = System.currentTimeMillis();
        // An unknown encoding name makes Charset.forName throw before anything has been written.
        Charset cs = Charset.forName(this.mOutEncoding);
        // Only the exact name "utf-8", in any letter case, gets the mark, so an alias such as
        // "UTF8" gets none. The bytes go straight to the raw stream before the writer wraps it, so
        // they come first.
        if ("utf-8".equalsIgnoreCase(this.mOutEncoding)) {
            outStream.write(BOM_UTF8_SIGNATURE);
        }
        mFlattenOut = new BufferedWriter(new OutputStreamWriter(outStream, cs), 64*1024);
        // The header row uses each column's local name, with the same delimiter and value
        // conversion as the data rows.
        for (int i = 0; i < mColumnValues.length; i++) {
            if (i > 0) {
                mFlattenOut.append(this.mDelimiter);
            }
            mFlattenOut.append(Utils.cvsColumnValue2(mDataModel.getColumn(i).getLocalName(), this.mDelimiter));
        }
        mFlattenOut.append("\n");
        boolean started = false;
        // The first call passes FLAT_MOVE_INIT and later calls pass FLAT_MOVE_NEXT. The loop stops
        // when flattenGetData returns false, so an empty result still writes the header line.
        while (this.mDataModel.flattenGetData(mColumnValues, (started?ElementModel.FLAT_MOVE_NEXT:ElementModel.FLAT_MOVE_INIT), this.mXmlTmpRAF)) {
            started = true;
            for (int i = 0; i < mColumnValues.length; i++) {
                if (i > 0) {
                    mFlattenOut.append(this.mDelimiter);
                }
                mFlattenOut.append(Utils.cvsColumnValue2(this.mColumnValues[i], this.mDelimiter));
            }
            mFlattenOut.append("\n");
        }
        long time2 = System.currentTimeMillis();
        Logger.log(this, String.format("Completed writing to CSV. Time: %f secs", (float)((time2-time1)/1000.0)), Logger.PROCEDURE);
    }
    
    private void writeXML(OutputStream outStream) throws Exception {
        long time1 = System.currentTimeMillis();
        // The declaration names mOutEncoding, for example encoding="UTF-8", but is itself written
        // as UTF-8 bytes before the writer in the chosen charset takes over.
        outStream.write(String.format(XML_HEADER, this.mOutEncoding).getBytes("UTF-8"));
        Charset cs = Charset.forName(this.mOutEncoding);
        mFlattenOut = new BufferedWriter(new OutputStreamWriter(outStream, cs), 64*1024);
        mFlattenOut.append('<').append(XML_ELM_ROOT).append(">\n");
        boolean started = false;
        // Same cursor pattern as writeCSV; each row becomes ROW wrapping one child element per
        // column, named by its local name.
        while (this.mDataModel.flattenGetData(mColumnValues, (started?ElementModel.FLAT_MOVE_NEXT:ElementModel.FLAT_MOVE_INIT), this.mXmlTmpRAF)) {
            started = true;
            mFlattenOut.append('<').append(XML_ELM_ROW).append('>');
            for (int i = 0; i < mColumnValues.length; i++) {
                printXMLElement(mFlattenOut, this.mDataModel.getColumn(i).getLocalName(), this.mColumnValues[i]);
            }
            mFlattenOut.append("</").append(XML_ELM_ROW).append(">\n");
        }
        mFlattenOut.append("</").append(XML_ELM_ROOT).append(">\n");
        long time2 = System.currentTimeMillis();
        Logger.log(this, String.format("Completed writing to XML. Time: %f secs", (float)((time2-time1)/1000.0)), Logger.PROCEDURE);
    }
    
    /**
     * Whitespace is not preserved and illegal characters are replaced. mStatus is set false before
     * parsing, so any of the three caught exception types leaves it false, while other runtime
     * exceptions propagate to process.
     */
    private void parse(InputSource inSource, ErrorHandler errHan)
    {
        // Instantiate a SAX parser that feeds this content handler.
        SAXParser parser = new SAXParser();
        //Turn off preserve white space feature
        parser.setPreserveWhitespace(false);
        // Replace illegal characters in the XML document
        parser.setXMLProperty("oracle.xdo11g.parser.replaceIllegalChars", Boolean.TRUE);

        // If the caller hasn't supplied an error handler, then
        // setup our own.
        
        parser.setContentHandler(this);
        if (errHan == null)
        {
            errHan = new SaxErrorHandler();
        }
        
        parser.setErrorHandler(errHan);

        try
        {
            mStatus = false;
            parser.parse(inSource);

            mStatus = true;
        }
        catch (XMLParseException ex)
        {
            Logger.log(this, ex);
        }
        catch (org.xml.sax.SAXException ex)
        {
            Logger.log(this, ex);
        }
        catch (IOException ex)
        {
            Logger.log(this, ex);
        }

    }
    
    /**
     * Writes the value after Utils.escapeXML; when the escaped text is empty, a column named NAME
     * is written as <NAME/>.
     */
    private void printXMLElement(Writer wr, String elmName, String value) throws IOException {
        String v = Utils.escapeXML(value);
        if (v.length() > 0) {
            wr.append('<').append(elmName).append('>');
            wr.append(v);
            wr.append("</").append(elmName).append('>');
        } else {
            wr.append("<").append(elmName).append("/>");
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // the text may come in several chunks: it is trimmed whole, at endElement
        mStrBuff.append(ch, start, length);
        mHasString = true;
    }

    @Override
    public void endDocument() throws SAXException {
        // Commits every element model in index order to the temporary file. An I/O failure becomes
        // a SAXException, which parse catches and logs, leaving mStatus false.
        for (int i = 0; i < this.mDataModel.getTotalElementModelCount(); i++) {
            try {
                this.mDataModel.getElementModelByIndex(i).commitChages(this.mXmlTmpRAF);
            } catch (IOException ex) {
                Logger.log(this, ex);
                throw new SAXException("Failed in committing changes.");
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Pops the item pushed by the matching startElement, so pushes and pops stay balanced
        // while the document is well formed.
        ElementModel item = this.mDataModel.getCurrentItem();
        this.mDataModel.popItem(item);
        mLevel--;
        try {
            if (this.mHasString) {
                // Takes the whole text collected since the start tag, trimmed only when
                // mTrimSpaces was requested in the constructor.
                item.setElementValue(mTrimSpaces ? mStrBuff.toString().trim() : mStrBuff.toString());
                // The buffer is emptied only here, after its text has been used as a value.
                mStrBuff.setLength(0);
            }
            item.endElement(this.mXmlTmpRAF);
        } catch (IOException ex) {
            Logger.log(this, ex);
            // Line and column are reported only when the parser supplied a locator.
            if (mDocLocator != null) {
                throw new SAXException("Failed on Line: " + mDocLocator.getLineNumber() + " Column: " + mDocLocator.getColumnNumber() + " processing element " + qName + ":" + localName);
            } else {
                throw new SAXException("Failed processing element " + qName + ":" + localName);
            }
        }
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {}

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {}

    @Override
    public void processingInstruction(String target, String data) throws SAXException {}

    @Override
    public void setDocumentLocator(Locator locator) {
        this.mDocLocator = locator;
    }

    @Override
    public void skippedEntity(String name) throws SAXException {}

    @Override
    public void startDocument() throws SAXException {}

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // The current item before the push is the parent of the new element.
        ElementModel parent = this.mDataModel.getCurrentItem();
        ElementModel item = this.mDataModel.getOrCreate(uri, localName, qName, parent);
        // The pushed item becomes the current item, which endElement later pops.
        this.mDataModel.pushItem(item);
        mLevel++;
        // Cleared so that text seen before this child belongs to no element value when the child
        // ends.
        this.mHasString = false;
        try {
            // An I/O error while writing the start record becomes a SAXException, which stops the
            // parse.
            item.startElement(this.mXmlTmpRAF);
        } catch (IOException ex) {
            Logger.log(this, ex);
            if (mDocLocator != null) {
                throw new SAXException("Failed on Line: " + mDocLocator.getLineNumber() + " Column: " + mDocLocator.getColumnNumber() + " processing element " + qName + ":" + localName);
            } else {
                throw new SAXException("Failed processing element " + qName + ":" + localName);
            }
        }
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {}
}
