/*
 * Holds PDF output properties with PDF/A-1 limits applied: setProperty keeps the six pdfa-specific
 * keys in public fields that PDFAGenerator reads, filters the version, security and font-embedding
 * keys, and hands every other key to the parent. init clears the fields and pushes the forced
 * values through that same filter, and getProperties reports the pdfa keys ahead of the parent's.
 */
package oracle.xdo.generator.pdf.pdfa;

import java.util.Properties;

import oracle.xdo.common.log.Logger;
import oracle.xdo.generator.pdf.PDFProperties;
import oracle.xdo.generator.pdf.PropsUtil;

public class PDFAProperties extends PDFProperties
{
  /**
   * Path of the ICC profile file; the generator loads it only when mICCProfileInfo is also set.
   */
  public String mICCProfileData;
  public String mICCProfileInfo;
  /**
   * Comma-separated list of identifiers; null makes the generator fall back to its own file ID.
   */
  public String mFileID;
  public String mDocumentID;
  public String mVersionID;
  public String mRenditionClass;

  public void init()
  {
    super.init();

    // Some properties is forced to be set certain value in PDF/A
    // PDF version must be 1.4 (for PDF/A-1)
    // No encryption is allowable in PDF/A

    mICCProfileData = null;
    mICCProfileInfo = null;
    mFileID = null;
    mDocumentID = null;
    mVersionID = null;
    mRenditionClass = null;

    // Force certain PDF/A properties
    setProperty("pdf-version", "1.4");
    setProperty("pdf-encryption-level", "0");
    // These two keys never reach the parent: the override below only logs when the value conflicts
    // with PDF/A, so these two calls log nothing and change nothing.
    setProperty("pdf-security", "false");
    setProperty("pdf-font-embedding", "true");
  }

  public void getProperties(Properties props)
  {
    // Written before the parent adds its own keys to the same Properties.
    PropsUtil.putString(props, "pdfa-icc-profile-data", mICCProfileData);
    PropsUtil.putString(props, "pdfa-icc-profile-info", mICCProfileInfo);
    PropsUtil.putString(props, "pdfa-file-identifier", mFileID);
    PropsUtil.putString(props, "pdfa-document-id", mDocumentID);
    PropsUtil.putString(props, "pdfa-version-id", mVersionID);
    PropsUtil.putString(props, "pdfa-rendition-class", mRenditionClass);
    super.getProperties(props);
  }

  public void setProperty(String key, String val)
  {
    if (key.equals("pdf-version")) {
      // Non-numeric text makes parseFloat throw NumberFormatException. Widened to double, 1.4f is
      // slightly below 1.4, so "1.4" passes, while "1.5" is only logged and the parent keeps its
      // earlier version.
      float version = Float.parseFloat(val);
      if (version > 1.4)
        Logger.log("PDF version " + val + 
                   " is not valid for PDF/A output. " +
                   "PDF version must be 1.4 or below.", Logger.ERROR);
      else
        super.setProperty(key, val);
    }
    else if (key.equals("pdf-security")) {
      if (parseBoolean(val))
        Logger.log("Encryption is not allowed for PDF/A output.", 
                   Logger.ERROR);
    }
    else if (key.equals("pdf-font-embedding")) {
      if (!parseBoolean(val))
        Logger.log("PDF/A requires all fonts embedded in the document. " +
                   "Therefore, font embedding cannot be turned off.",
                   Logger.ERROR);
    }
    else if (key.equals("pdfa-icc-profile-data"))
      mICCProfileData = val;
    else if (key.equals("pdfa-icc-profile-info"))
      mICCProfileInfo = val;
    else if (key.equals("pdfa-file-identifier"))
      mFileID = val;
    else if (key.equals("pdfa-document-id"))
      mDocumentID = val;
    else if (key.equals("pdfa-version-id"))
      mVersionID = val;
    else if (key.equals("pdfa-rendition-class"))
      mRenditionClass = val;
    else
      super.setProperty(key, val);
  }
}
