package oracle.xdo.common.lang;

import java.util.Locale;

/**
 * Locale strings in the "ll-CC" form, and the scripts they use.
 */
public class LocaleUtil
{
  private LocaleUtil() {}

  private static String language(String pLocale)
  {
    if (pLocale == null) return "";
    int i = pLocale.indexOf('-');
    if (i < 0) i = pLocale.indexOf('_');
    return (i < 0 ? pLocale : pLocale.substring(0, i)).toLowerCase();
  }

  /**
   * @return whether the locale's language is written right to left
   */
  public static boolean isBidi(String pLocale)
  {
    String lang = language(pLocale);
    return lang.equals("ar") || lang.equals("he") || lang.equals("iw")
           || lang.equals("fa") || lang.equals("ur");
  }

  /**
   * @return whether the locale's language is Arabic
   */
  public static boolean isArabic(String pLocale)
  {
    return language(pLocale).equals("ar");
  }

  /**
   * @param pLocale "ll", "ll-CC" or "ll_CC", with an optional variant
   * @return the Locale, or null for null
   */
  public static Locale getLocale(String pLocale)
  {
    if (pLocale == null) return null;
    String[] parts = pLocale.trim().split("[-_]", 3);
    if (parts.length == 1) return new Locale(parts[0]);
    if (parts.length == 2) return new Locale(parts[0], parts[1]);
    return new Locale(parts[0], parts[1], parts[2]);
  }

  /**
   * @return the locale as "ll-CC", or "ll" when it has no country
   */
  public static String getLocaleString(Locale pLocale)
  {
    if (pLocale == null) return null;
    String country = pLocale.getCountry();
    return country.length() == 0 ? pLocale.getLanguage() : pLocale.getLanguage() + "-" + country;
  }
}
