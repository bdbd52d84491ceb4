/*
 * Holds the output settings for one generated PDF: compression, encryption passwords and level,
 * permission flags, viewer preferences, font and version options. Callers reset the fields with
 * init, then feed string key/value pairs through setProperty, which parses each into the matching
 * public field and ignores unknown keys. getProperties writes the fields back out under the same
 * keys. getPermissions turns either the explicit pdf-permissions value or the encryption level
 * plus the matching flag set into the permission integer.
 */
package oracle.xdo.generator.pdf;

import java.util.Properties;

import oracle.xdo.common.security.PDFPermissions;
import oracle.xdo.common.util.FormatUtil;

/**
 * This class hold properties for the PDF template such as security etc...
 * <p/>
 * In addition, it provides parsing and storing of the PDFProperties.
 */
public class PDFProperties {

  /** Variables for PDF file */
  public boolean mDoCompress;

  /**
   * Set from pdf-security; false after init.
   */
  public boolean mDoEncrypt;

  /**
   * Set from pdf-open-password; init makes it an empty string rather than null.
   */
  public String mUserPass;

  /**
   * Set from pdf-permissions-password; init makes it an empty string rather than null.
   */
  public String mOwnerPass;

  /**
   * Explicit permission integer from pdf-permissions. While it equals PERMISSIONS_NOT_SET (0),
   * getPermissions computes the value from the flags below instead, so an explicit 0 can never
   * override them.
   */
  public int mPermissions;

  /**
   * One of the ENC_LEVEL constants. Only ENC_LEVEL_RC4_40 selects the 40-bit flags in
   * getPermissions; every other value, including out-of-range ones, selects the 128-bit settings.
   */
  public int mEncryptionLevel;

  /* permissions from template definition */
  public boolean mNoPrinting;

  /**
   * mNoPrinting, this flag, mNoCopying and mNoFormFields are read only by the 40-bit branch of
   * getPermissions.
   */
  public boolean mNoChanging;

  public boolean mNoCopying;

  public boolean mNoFormFields;

  /**
   * This flag, mEnableCopying, mChangesAllowed and mPrintingAllowed are read only by the 128-bit
   * branch of getPermissions; init sets accessibility to true and the others to false or 0.
   */
  public boolean mEnableAccessibility;

  public boolean mEnableCopying;

  public int mChangesAllowed;

  public int mPrintingAllowed;

  /* end permissions from template definition */
  public boolean mHideToolbar;

  public boolean mHideMenubar;

  /**
   * Holds one of the six names accepted in setProperty, or null when unset or when the last value
   * given was rejected.
   */
  public String mPageMode;

  /**
   * Stored as given with no validation; init sets AppDefault.
   */
  public String mPrintScaling;

  /**
   * Stored as given with no validation; init sets None.
   */
  public String mDuplex;

  public int mNumCopies;

  public boolean mReplaceSmartQuotes;

  /**
   * Stays null until pdf-fileid is set.
   */
  public String mFileID;


  /**
   * init does not touch this field, so a new instance holds null until digit-substitution is set.
   */
  public String mDigitSubstitution;

  public boolean mFontEmbedding;

  /**
   * init does not reset this field either, so a new instance holds 0.0f until pdf-version is set.
   */
  public float mPDFVersion;

  public boolean mUseOneResources;

  public boolean mHideVersionNumber;

  /**
   * Sentinel meaning that no explicit permissions were given. It shares the value 0 with
   * ENC_LEVEL_RC4_40, but the two are compared against different fields.
   */
  public static final int PERMISSIONS_NOT_SET = 0;

  /**
   * Values for mEncryptionLevel; init selects ENC_LEVEL_AES_128, so the 128-bit permission path is
   * the default.
   */
  public static final int ENC_LEVEL_RC4_40 = 0;

  public static final int ENC_LEVEL_RC4_128 = 1;

  public static final int ENC_LEVEL_AES_128 = 2;

  // Document title
  public String mDocumentTitle;
  
  // Include creation and mod date
  public boolean mIncludeCreationAndModDate;

  /**
   * Initializes members
   */
  public void init() {
    // init variables
    mDoCompress = true;

    // Call before setProperty: every later setProperty call overrides one of these defaults, and
    // calling init again resets all fields except mDigitSubstitution and mPDFVersion.
    mDoEncrypt = false;
    mUserPass = "";
    mOwnerPass = "";
    mPermissions = PERMISSIONS_NOT_SET;

    mEncryptionLevel = ENC_LEVEL_AES_128;
    mNoPrinting = false;
    mNoChanging = false;
    mNoCopying = false;
    mNoFormFields = false;
    mEnableAccessibility = true;
    mEnableCopying = false;
    mChangesAllowed = 0;
    mPrintingAllowed = 0;
    mHideToolbar = false;
    mHideMenubar = false;
    mPrintScaling = "AppDefault";
    mDuplex = "None";
    mNumCopies = 1;
    mReplaceSmartQuotes = true;
    mPageMode = null;
    mFontEmbedding = true;
    mFileID = null;
    mUseOneResources = true;
    mHideVersionNumber = false;
    mDocumentTitle = null;
    mIncludeCreationAndModDate = false;
  }


  /**
   * Returns true only if the passed value is exactly "true".
   */
  protected boolean parseBoolean(String val) {
    // The comparison is case-sensitive, so "TRUE" or " true" give false, and a null val throws
    // NullPointerException because equals is called on it.
    if (val.equals("true")) {
      return true;
    }
    else {
      return false;
    }
  }


  /**
   * Returns true only if the passed value is exactly "true".
   */
  protected boolean stringToBoolean(String value) {
    // Same test as parseBoolean; only hide-bip-version-number uses it.
    if (value.equals("true")) {
      return true;
    }
    else {
      return false;
    }
  }


  /**
   * Sets the property with the given key; unknown keys are ignored.
   */
  public void setProperty(String key, String val) {
    // Keys are matched exactly in one else-if chain, so each call updates at most one field.
    // Boolean and page-mode keys call equals on val, so val must not be null for them; string keys
    // store null as given.
    if (key.equals("pdf-compression")) {
      mDoCompress = parseBoolean(val);
    }
    else if (key.equals("pdf-security")) {
      mDoEncrypt = parseBoolean(val);
    }
    else if (key.equals("pdf-open-password")) {
      mUserPass = val;
    }
    else if (key.equals("pdf-permissions-password")) {
      mOwnerPass = val;
    }
    else if (key.equals("pdf-permissions")) {
      mPermissions = FormatUtil.parseInt(this, key, val, mPermissions);
    }
    else if (key.equals("pdf-encryption-level")) {
      mEncryptionLevel = FormatUtil.parseInt(this, key, val, mEncryptionLevel);
    }

    else if (key.equals("pdf-no-printing")) // set to true if no printing allowed
    {
      mNoPrinting = parseBoolean(val);
    }
    else if (key.equals("pdf-no-changing-the-document")) // no changes
    {
      mNoChanging = parseBoolean(val);
    }
    else if (key.equals("pdf-no-cceda")) // no copying
    {
      mNoCopying = parseBoolean(val);
    }
    else if (key.equals("pdf-no-accff"))
    {
      mNoFormFields = parseBoolean(val);
    }
    else if (key.equals("pdf-enable-accessibility")) {
      mEnableAccessibility = parseBoolean(val);
    }
    else if (key.equals("pdf-enable-copying")) {
      mEnableCopying = parseBoolean(val);
    }
    else if (key.equals("pdf-changes-allowed"))
    {
      mChangesAllowed = FormatUtil.parseInt(this, key, val, mChangesAllowed);
    }
    else if (key.equals("pdf-printing-allowed"))
    {
      mPrintingAllowed = FormatUtil.parseInt(this, key, val, mPrintingAllowed);
    }
    else if (key.equals("pdf-hide-menubar")) {
      // Same exact-"true" test as parseBoolean, written inline.
      if (val.equals("true")) {
        mHideMenubar = true;
      }
      else {
        mHideMenubar = false;
      }
    }
    else if (key.equals("pdf-hide-toolbar")) {
      if (val.equals("true")) {
        mHideToolbar = true;
      }
      else {
        mHideToolbar = false;
      }
    }
    else if (key.equals("pdf-print-scaling")) {
      mPrintScaling = val;
    }
    else if (key.equals("pdf-print-duplex")) {
      mDuplex = val;
    }
    else if (key.equals("pdf-number-of-copies")) {
      mNumCopies = FormatUtil.parseInt(this, key, val, mNumCopies);
    }
    else if (key.equals("pdf-fileid")) {
      mFileID = val;
    }
    else if (key.equals("pdf-replace-smartquotes")) {
      mReplaceSmartQuotes = parseBoolean(val);
    }
    else if (key.equals("digit-substitution")) {
      mDigitSubstitution = val;
    }
    else if (key.equals("pdf-font-embedding")) {
      mFontEmbedding = parseBoolean(val);
    }
    else if (key.equals("pdf-version")) {
      // The version is parsed as a float.
      mPDFVersion = FormatUtil.parseFloat(this, key, val, mPDFVersion);
    }
    else if (key.equals("pdf-use-one-resources")) {
      mUseOneResources = parseBoolean(val);
    }
    else if (key.equals("hide-bip-version-number")) {
      mHideVersionNumber = stringToBoolean(val);
    }
    else if (key.equals("pdf-pagemode")) {
      // Only these six names are kept. For example, "UseThumbs" is stored, while "usethumbs" or an
      // unknown mode sets mPageMode to null instead of keeping the previous value.
      if (val.equals("UseNone") || val.equals("UseOutlines") || val.equals("UseThumbs")
          || val.equals("FullScreen") || val.equals("UseOC") || val.equals("UseAttachments")) {
        mPageMode = val;
      }
      else {
        mPageMode = null;
      }
    }
    else if (key.equals("pdf-document-title")) {
      mDocumentTitle = val;
    }
    else if (key.equals("pdf-include-creation-and-mod-date")) {
      mIncludeCreationAndModDate = parseBoolean(val);
    }
  }


  /**
   * Stores all properties into the passed Properties object.
   */
  public void getProperties(Properties props) {
    // Uses the same key strings that setProperty reads. mPageMode, mDigitSubstitution and
    // mDocumentTitle may be null when they are passed to putString.
    PropsUtil.putBoolean(props, "pdf-compression", mDoCompress);
    PropsUtil.putBoolean(props, "pdf-security", mDoEncrypt);
    PropsUtil.putString(props, "pdf-open-password", mUserPass);
    PropsUtil.putString(props, "pdf-permissions-password", mOwnerPass);
    PropsUtil.putInt(props, "pdf-permissions", mPermissions);
    PropsUtil.putInt(props, "pdf-encryption-level", mEncryptionLevel);
    PropsUtil.putBoolean(props, "pdf-no-printing", mNoPrinting);
    PropsUtil.putBoolean(props, "pdf-no-changing-the-document", mNoChanging);
    PropsUtil.putBoolean(props, "pdf-no-cceda", mNoCopying);
    PropsUtil.putBoolean(props, "pdf-no-accff", mNoFormFields);
    PropsUtil.putBoolean(props, "pdf-enable-accessibility", mEnableAccessibility);
    PropsUtil.putBoolean(props, "pdf-enable-copying", mEnableCopying);
    PropsUtil.putInt(props, "pdf-changes-allowed", mChangesAllowed);
    PropsUtil.putInt(props, "pdf-printing-allowed", mPrintingAllowed);

    PropsUtil.putBoolean(props, "pdf-hide-toolbar", mHideToolbar);
    PropsUtil.putBoolean(props, "pdf-hide-menubar", mHideMenubar);
    PropsUtil.putString(props, "pdf-print-scaling", mPrintScaling);
    PropsUtil.putString(props, "pdf-print-duplex", mDuplex);
    PropsUtil.putInt(props, "pdf-number-of-copies", mNumCopies);
    PropsUtil.putString(props, "pdf-pagemode", mPageMode);
    PropsUtil.putBoolean(props, "pdf-replace-smartquotes", mReplaceSmartQuotes);
    PropsUtil.putString(props, "digit-substitution", mDigitSubstitution);
    PropsUtil.putBoolean(props, "pdf-font-embedding", mFontEmbedding);
    PropsUtil.putFloat(props, "pdf-version", mPDFVersion);
    PropsUtil.putBoolean(props, "pdf-use-one-resources", mUseOneResources);
    PropsUtil.putBoolean(props, "hide-bip-version-number", mHideVersionNumber);
    PropsUtil.putString(props, "pdf-document-title", mDocumentTitle);
    PropsUtil.putBoolean(props, "pdf-include-creation-and-mod-date", mIncludeCreationAndModDate);
  }


  /**
   * Returns the permission for this PDF file. An explicitly set pdf-permissions
   * value takes precedence over the computed one.
   */
  public int getPermissions() {
    // Example: after init mPermissions is 0, so this branch is skipped. mEncryptionLevel is then
    // 2, so the result is get128BitPermissions(0, 0, false, true).
    if (mPermissions != PERMISSIONS_NOT_SET) // override the regular permission
    // settings
    {
      return mPermissions;
    }

    int perm;
    // Only RC4 40-bit uses the four "no" flags; both 128-bit levels share the other four settings.
    if (mEncryptionLevel == ENC_LEVEL_RC4_40) {
      perm = PDFPermissions.get40BitPermissions(mNoPrinting, mNoChanging, mNoCopying,
          mNoFormFields);
    }
    else {
      perm = PDFPermissions.get128BitPermissions(mPrintingAllowed,
          mChangesAllowed, mEnableCopying, mEnableAccessibility);
    }
    return perm;
  }
}
