/*
 * Stands for one entry of an OOXML package, reading its content from the owner's input zip and
 * writing through the owner's shared ZIPWriter. To replace the content, a caller calls open, then
 * print or println, then close, which marks the part written. writeTo later copies the original
 * entry and its rels entry, skipping the main entry once it has been written. In a read-only
 * package the writer taken at construction is null, so only the reading methods apply.
 */
package oracle.xdo.common.ooxml;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import oracle.xdo.generator.util.ZIPWriter;

public class Part {
    private OOXML mOOXML;
    private String mPartName;
    private String mContentType;
    private String mRelsEntryName;
    private String mEntryName;
    private ZIPWriter mZipOut;
    /**
     * Set only by close, so writeTo does not add a second copy of the main entry.
     */
    private boolean mIsWritten = false; //part has been written to the output stream
    private Rels mRels = null;

    public Part(OOXML ooxml, String partName, String contentType, String relsEntryName) {
        mOOXML = ooxml;
        mPartName = partName;
        mContentType = contentType;
        mZipOut = ooxml.getZipOut();
        // Zip entry names carry no leading slash, so "/word/document.xml" becomes
        // "word/document.xml".
        mEntryName = mPartName.substring(1);
        mRelsEntryName = relsEntryName;
    }

    public void setRels(Rels rels) {
        mRels = rels;
    }

    public InputStream getInputStream() throws IOException {
        ZipFile zipIn = mOOXML.getZipIn();
        ZipEntry entry = zipIn.getEntry(mEntryName);
        return zipIn.getInputStream(entry);
    }

    public void open() throws IOException {
        mZipOut.putNextEntry(new ZipEntry(mEntryName));
    }

    public void close() throws IOException {
        mZipOut.closeEntry();
        mIsWritten = true;
    }
    
    public String getPartName() {
        return mPartName;
    }

    /**
     * @param rId, An rId like rId1
     */
    public Part getTarget(String rId) {
        if (mRels != null) {
            String target = mRels.getTarget(rId);
            // An unknown rId gives null rather than a part.
            if (target == null) {
                return null;
            }
            String partName = OOXmlUtil.getTargetPartName(mPartName, target);
            // Null when the resolved name was never reached while parsing the package
            // relationships.
            return mOOXML.getPart(partName);
        } else {
            return null;
        }
    }
    
    public void print(String s) throws IOException {
        mZipOut.print(s);
    }
    
    public void println(String s) throws IOException {
        mZipOut.println(s);
    }
    
    public void writeTo(ZIPWriter out) throws IOException {
        ZipFile in = mOOXML.getZipIn();
        copyEntry(in, out, mEntryName);
        if (mRelsEntryName != null) {
            copyEntry(in, out,mRelsEntryName);
        }
    }
    
    private void copyEntry(ZipFile in, ZIPWriter out, String entryName) throws IOException {
        // Only the main entry is skipped; the rels entry is still copied from the input.
        if (mIsWritten && entryName.equals(mEntryName)) {
            return;
        }
        ZipEntry entry = in.getEntry(entryName);
        // Entries absent from the input, such as a rels file the part never had, are silently
        // skipped.
        if (entry == null) {
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));

        InputStream ins = in.getInputStream(entry);
        byte[] buf = new byte[1024];
        int count;
        while ((count = ins.read(buf, 0, buf.length)) != -1) {
          out.write(buf, 0, count);
        }
        ins.close();
        out.closeEntry();
    }
}
