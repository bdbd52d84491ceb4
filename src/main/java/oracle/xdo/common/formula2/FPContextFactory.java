package oracle.xdo.common.formula2;

import java.util.TimeZone;

import oracle.xdo.common.formula2.impl.DefaultContext;
import oracle.xdo.common.lang.LocaleUtil;

/**
 * Creates formula contexts.
 */
public class FPContextFactory
{
  /**
   * @param locale the locale, e.g. "en-US"
   * @param tzId the time zone id, e.g. "America/New_York"
   * @return a context with no database connection
   */
  public static FPContext createDefaultContext(String locale, String tzId)
  {
    return new DefaultContext(LocaleUtil.getLocale(locale), TimeZone.getTimeZone(tzId));
  }
}
