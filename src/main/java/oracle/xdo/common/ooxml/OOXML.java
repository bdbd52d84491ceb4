package oracle.xdo.common.ooxml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.excel.common.FileCopy;
import oracle.xdo.generator.util.ZIPWriter;

/**
 * This class represents a ooxml file
 */

public class OOXML {
    private static String PACKAGE_RELS = "_rels/.rels";
    private static String CONTENT_TYPES = "[Content_Types].xml";
    private ZipFile mZipIn;
    private ZIPWriter mZipOut; //the zip object used to write a new zip file
    private File mTmpOutFile; //the tmp file the output is written to
    private ContentTypes mContentTypes;
    private Rels mPackageRels;
    private Hashtable mParts = new Hashtable(); //map from name of part to the part object
    
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_XLSX = 1;
    public static final int TYPE_DOCX = 2;
    public static final int TYPE_PPTX = 3;

    public OOXML(String path, 
          Properties props,    
          boolean isReadOnly) throws IOException, XMLStreamException {
        mZipIn = new ZipFile(path);
        String val = props.getProperty("system-temp-dir");
        String tmpDir;

        if (val != null) {
            tmpDir = val;
        } else {
            tmpDir = System.getProperty("java.io.tmpdir");
        }
        if (isReadOnly) {
          mTmpOutFile = null;
          mZipOut = null;
        } else {
          mTmpOutFile = TmpFile.createTmpFile("xdo", ".zip", tmpDir);
          mZipOut = new ZIPWriter(mTmpOutFile.getCanonicalPath());
        }
        parse();
    }
    
    public ZipFile getZipIn() {
      return mZipIn;
    }
    
    public ZIPWriter getZipOut() {
      return mZipOut;
    }
    
    //parse the zip entry and build the corresponding part objects
    private void parse() throws IOException, XMLStreamException {
        ZipEntry entry = mZipIn.getEntry(PACKAGE_RELS);
        InputStream in = mZipIn.getInputStream(entry);
        mPackageRels = new Rels(in);
        in.close();
        
        entry = mZipIn.getEntry(CONTENT_TYPES);
        in = mZipIn.getInputStream(entry);
        mContentTypes = new ContentTypes(in);
        in.close();
        
        //now go through mPackageRels and build the part object
        for(int i=0; i<mPackageRels.size(); i++) {
            Rel rel = mPackageRels.getRel(i);
            if (rel != null) {
                parsePart("/", rel.mTarget, rel.mType);
            }
        }        
    }

    //recursively parse the part and its parts
    //curDir: where the the part name is relative to
    //partPath: the path from the currentDir

    private void parsePart(String curDir, String partPath, String contentType) throws IOException, XMLStreamException {
        String partName = getPartName(curDir, partPath);
        if (mParts.containsKey(partName)) {
            return; //parts may refer to each other, e.g. slide layouts and masters
        }
        curDir = getCurDir(partName);
        String relsEntryName = getRelsEntryName(partName);
        ZipEntry relsEntry = mZipIn.getEntry(relsEntryName);

        Part part = new Part(this, partName, contentType, relsEntryName);
        mParts.put(partName, part);
        
        if (relsEntry != null) {
            InputStream in = mZipIn.getInputStream(relsEntry);
            Rels rels = new Rels(in);
            in.close();
            part.setRels(rels);
            for(int i=0; i<rels.size(); i++) {
                Rel rel = rels.getRel(i);
                if (rel != null) {
                    parsePart(curDir, rel.mTarget, rel.mType);
                }
            }
        }
    }

    //get the directory for currentPart
    private String getCurDir(String partName) {
        int pos = partName.lastIndexOf("/");
        return partName.substring(0, pos + 1);
    }
    
    //get part's name derived from 'path' relative to 'currentDir'
    private String getPartName(String currentDir, String path) {
        if (path.startsWith("/")) {
            return path; //an absolute target names the part itself
        } else if (path.startsWith("../")) {
            int pos = currentDir.substring(0, currentDir.length() - 1).lastIndexOf("/");
            return currentDir.substring(0, pos+1) + path.substring(3);
        } else {
            return currentDir + path;
        }
    }
    
    //get the rels' entry name for partName
    private String getRelsEntryName(String partName) {
        int pos = partName.lastIndexOf("/");
        String path = partName.substring(1, pos) + "/_rels";
        String fname = partName.substring(pos) + ".rels";
        return path + fname;
    }

    public Part getPart(String partName) {
        return (Part)mParts.get(partName);
    }
    
    /**
     * This function is not implemented.
     */
    public Part addPart(String partName, String contentType, boolean isDefault) {
        return null;
    }

    /**
     * save the ooxml to a path. After this call, the caller shall not
     * continue to use any part or the corresponding output stream.
     */
    public void saveAs(String path) throws IOException {
        if (mZipOut == null) {
            return;
        }
        File outFile = new File(path);
        if (outFile.exists()) {
            outFile.delete(); //if not success, ignore
        }
        savePackageRel();
        saveContentTypes();
        saveParts();
        
        mZipOut.close();
        Files.move(mTmpOutFile.toPath(), outFile.toPath(), StandardCopyOption.REPLACE_EXISTING); //copies across file systems
        mZipOut = null;
    }
    

    private void savePackageRel() throws IOException {
        mZipOut.putNextEntry(new ZipEntry(PACKAGE_RELS));
        mPackageRels.writeTo(mZipOut);
        mZipOut.closeEntry();
    }

    private void saveContentTypes() throws IOException {
        mZipOut.putNextEntry(new ZipEntry(CONTENT_TYPES));
        mContentTypes.writeTo(mZipOut);
        mZipOut.closeEntry();
    }

    private void saveParts() throws IOException {
        Vector v = new Vector(mParts.keySet());
        Collections.sort(v);
        for(int i=0; i<v.size(); i++) {
            String partName = (String)v.elementAt(i);
            Part part = (Part)mParts.get(partName);
            part.writeTo(mZipOut);
        }
    }
    
    public void close() throws IOException {
        mZipIn.close();
        if (mZipOut != null) {
            mZipOut.close();
            mTmpOutFile.delete();
        }
    }
    
    public static int checkFileType(String path) {
        int type = TYPE_UNKNOWN;
        ZipFile zip = null;
        try {
            zip = new ZipFile(path);
        } catch (IOException ee) {
            //not ooxml
            return type;
        }
        
        if (zip.getEntry("xl/workbook.xml") != null) {
            type = TYPE_XLSX;
        } else if (zip.getEntry("word/document.xml") != null) {
            type = TYPE_DOCX;
        } else if (zip.getEntry("ppt/presentation.xml") != null) {
            type = TYPE_PPTX;
        }
        
        try {
            zip.close();
        } catch (IOException ioe) {
        }
        return type;
    }
    
    /**
     * check the file type of an inputstream representation of an OOXML file.
     * It copies the stream to a tmp file and calls the vanilla version.
     */
    public static int checkFileType(InputStream in, String tmpDir) {
        int type = TYPE_UNKNOWN;
        File tmpFile = null;
        try {
            tmpFile = TmpFile.createTmpFile("xdo", ".tmp", tmpDir);
            FileCopy.copy(in, tmpFile);
            type = checkFileType(tmpFile.getAbsolutePath());
        } catch (Exception e) {
          Logger.log(e);
        } finally {
          if (tmpFile != null) {
            tmpFile.delete();
          }
        }
        
        return type;
    }

}
