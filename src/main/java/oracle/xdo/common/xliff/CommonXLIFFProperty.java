package oracle.xdo.common.xliff;

import java.util.Properties;

/**
 * Settings for building XLIFF documents.
 */
public class CommonXLIFFProperty
{
  /** Property: "true" to write the untranslatable tokens of each trans-unit as a prop-group. */
  public static final String EXTRACT_TOKENS = "xliff-extract-tokens";

  private boolean mExtractTokens = false;

  /**
   * @return whether the untranslatable tokens of each trans-unit are written
   */
  public boolean extractTokens()
  {
    return mExtractTokens;
  }

  /**
   * Read the settings; those not given keep their values.
   */
  public void loadProperties(Properties props)
  {
    String val = props.getProperty(EXTRACT_TOKENS);
    if (val != null)
      mExtractTokens = val.equalsIgnoreCase("true");
  }
}
