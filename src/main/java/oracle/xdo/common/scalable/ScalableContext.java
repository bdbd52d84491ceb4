package oracle.xdo.common.scalable;

import java.io.File;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import oracle.xdo.common.xml.table.util.InternString;

/**
 * Settings and shared state of one scalable document: the pool of the strings its columns hold.
 */
public class ScalableContext
{
  private InternString mInternStr = new InternString(1024);

  /**
   * @param props  settings, may be null
   * @param locale locale, may be null
   * @param tmpDir directory for temporary files
   * @param tz     time zone, may be null
   */
  public ScalableContext(Properties props, Locale locale, File tmpDir, TimeZone tz)
  {
  }

  /**
   * Returns the pool of strings held by the document's columns; a column value is an index into it.
   */
  public InternString getInternStrScalable()
  {
    return mInternStr;
  }

  public void close()
  {
    mInternStr = new InternString(16);
  }
}
