package oracle.xdo.generator.pdf.pdfa;

import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.FileInputStream;
import java.io.IOException;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.generator.pdf.PDFAnnot;
import oracle.xdo.generator.pdf.PDFGenerator;
import oracle.xdo.generator.pdf.PDFOutputIntent;
import oracle.xdo.generator.pdf.PDFStream;

public class PDFAGenerator extends PDFGenerator
{
  private PDFAMetadata mMetadata; // metadata stream

  public PDFAGenerator()
  {
    super(new PDFAProperties());

    mGenCIDSet = true;     // CIDSet is required by PDF/A
    mGenCIDToGIDMap = true;// CIDToGIDMap is required by PDF/A
    mTransparencySupported = false;
  }

  protected void initDocument()
  {
    mMetadata = null;

    PDFAProperties props = (PDFAProperties)mProps;

    super.initDocument();

    // Init metadata
    PDFAMetadata metadata = new PDFAMetadata(getNewObjNo(), 0);
    metadata.setInfo(mInfo);

    if (props.mFileID != null)
      metadata.setIdentifier(props.mFileID.split(","));
    else
      metadata.setIdentifier(new String[] { PDFString.dump(mFileID) });

    metadata.setDocumentID(props.mDocumentID);
    metadata.setVersionID(props.mVersionID);
    metadata.setRenditionClass(props.mRenditionClass);

    registerObj(metadata);
    mRoot.setMetadata(metadata);

    // Init output DestOutputProfile
    // First step is to retrieve the icc data and info
    ICC_Profile iccProfile = null;
    String iccInfo = null;

    // Load user specified ICC profile
    if (props.mICCProfileData != null && props.mICCProfileInfo != null) {
      FileInputStream fin = null;
      try {
        fin = new FileInputStream(props.mICCProfileData);
        iccProfile = ICC_Profile.getInstance(fin);

        // PDF/A require ICC profile version < 4.0
        if (iccProfile.getMajorVersion() >= 4) {
          Logger.log("A destination profile in an OutputIntent " +
                     "with a version of 4 or newer is prohibited in PDF/A.",
                     Logger.ERROR);
          iccProfile = null;
        }
        else {
          iccInfo = props.mICCProfileInfo;
          Logger.log("Using ICC profile " + props.mICCProfileData +
                      "; info=" + iccInfo, Logger.STATEMENT);
        }
      }
      catch (IOException ioe) {
        Logger.log("Cannot read ICC profile data " + props.mICCProfileData +
          ".  Using default sRGB profile. ", Logger.EXCEPTION);
      }
      finally {
        if (fin != null) {
          try {
            fin.close();
          }
          catch (IOException ioe) {
          }
        }
      }
    }

    // If we cannot retrieve destination ICC Profile, we will use default
    // sRGB.
    if (iccProfile == null) {
      iccProfile = ICC_Profile.getInstance(ICC_ColorSpace.CS_sRGB);
      iccInfo = "sRGB IEC61966-" + iccProfile.getMajorVersion() + "." +
        iccProfile.getMinorVersion();

      Logger.log("Using default sRGB ICC profile; info=" + iccInfo,
                 Logger.STATEMENT);
    }
    else {
      // If the destination ICC profile is set, then we need to re-init
      // mDestCS, which used when drawing images
      mDestCS = new ICC_ColorSpace(iccProfile);
    }

    PDFStream profile = new PDFStream(getNewObjNo(), 0, PDFStream.STREAM_MEM);
    profile.setAdditionalEntries("/N " + iccProfile.getNumComponents());
    profile.append(iccProfile.getData());
    registerObj(profile);

    PDFOutputIntent intent = new PDFOutputIntent(getNewObjNo(), 0, 
                                                 "GTS_PDFA1");
    intent.setDestOutputProfile(profile);
    intent.setInfo(iccInfo);
    registerObj(intent);
    mRoot.addOutputIntent(intent);

    mMetadata = metadata;
  }

  protected void writePDFHeader()
  {
    // PDF header required in PDF/A shall be
    //   %PDF-1.<minor_version>EOL
    //   %<binary_bytes>[EOL]
    // where minor_version is .4 for PDF/A-1
    //       EOL is any legal end of line marker: CR, LF or CR LF
    //       binary_bytes are 4 or more bytes set to values greater than 127
    //       [EOL] is optional EOL marker.  At most one pair of EOL markers
    //             is allowed at the end of the header
    String header = "%PDF-1.4" + EOL;
    header += "%" + new String(new char[] {0xe2, 0xe3, 0xcf, 0xd3}) + EOL;

    try {
      mOut.write(header.getBytes("ISO-8859-1"));
      mCurOffset = header.length();
    }
    catch (IOException e) {
      Logger.log(e);
    }
  }

  protected void initFonts()
  {
    initFonts(false);
  }

  protected void initFallbackFonts(String locale)
  {
    initFallbackFonts(locale, false);
  }

  public void registerType1Font(String family, int style, String fontname)
  {
    // Type1 font shall not be used at all if it is not embedded
    Logger.log("Non-embedded Type1 font " + fontname +
               " cannot not be used for PDF/A output", Logger.STATEMENT);
  }

  public void drawFlash(float x,
                        float y,
                        float width,
                        float height,
                        byte[] swf)
  {
    // PDF/A does not allow flash annotation
    Logger.log("Flash embedding not allowed for PDF/A output.", 
               Logger.EXCEPTION);
  }

  public String createGraphState(float strokeOpacity,
                                 float fillOpacity)
  {
    // Fill/stroke opacity will be forced to 1.0 in PDF/A
    return super.createGraphState(1.0f, 1.0f);
  }

  public void setLinkSrc(String linkID,
                         float x,
                         float y,
                         float width,
                         float height,
                         int usePdfNamedDest)
  {
    int flag = 0;

    // Link flag bit 4
    flag |= PDFAnnot.ANNOT_FLAG_PRINT;

    setLinkSrc(linkID, x, y, width, height, usePdfNamedDest, flag);
  }

  public void setLinkURI(float x,
                         float y,
                         float width,
                         float height,
                         String uri)
  {
    int flag = 0;

    // Link flag bit 4
    flag |= PDFAnnot.ANNOT_FLAG_PRINT;

    setLinkURI(x, y, width, height, uri, flag);
  }
}
