/*
 * Builds a dictionary by reading an XLIFF file under a fixed base directory, with the file named
 * from the dictionary name and locale. Any failure yields null, which
 * MessageDictionary.getDictionary takes as the cue to try a fallback locale.
 */
package oracle.xdo.common.lang;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;

/**
 * XLIFFDictionarySource implements {@link DictionarySource} and loads dictionaries 
 * from XLIFF files.
 *<br>
 * The path of the file is is given by the following scheme.
 * <ul>
 *  <li>resources blah.blah.RB_TEST locale en_US is at <basepath>/blah/blah/RB_TEST_en_US.xlf</li>
 *  <li>resources blah.blah.RB_TEST locale null is at <basepath>/blah/blah/RB_TEST.xlf</li>
 * </ul>
 * 
 *
 */
public class XLIFFDictionarySource implements DictionarySource
{
  public static final String RCS_ID =
  "$Header: /vob/tmp/xdo/src/oracle/xdo/common/lang/XLIFFDictionarySource.java,v 1.4 2007/08/08 21:46:03 devuser Exp $";

  private String mBasePath;

  /**
   * Create a XLIFFDictionarySource with the given base path
   */
  public XLIFFDictionarySource(String path)
  {
    mBasePath = path;
  }

  /**
   * @see DictionarySource#getNewDictionary
   */
  public MessageDictionary getNewDictionary(String dictionaryName, Locale locale, ClassLoader loader)
  {
    // create the filename
    StringBuffer fileName = new StringBuffer(dictionaryName.replace('.','/'));

    if (locale != null)
    {
      // The locale's string form is appended, so "a.b.RB" with ja_JP maps to a/b/RB_ja_JP.xlf, and
      // with a null locale to a/b/RB.xlf.
      fileName.append("_" + locale);
    }

    fileName.append(".xlf");

    File xliffFile = new File(mBasePath, fileName.toString());

    InputStream is = null;

    try
    {
      is = new BufferedInputStream(new FileInputStream(xliffFile));

      // The stream is closed in the finally block as soon as this constructor returns, so
      // XLIFFDictionary must read everything it needs here.
      return new XLIFFDictionary(is);
    }
    catch (Exception e)
    {
      // something happened
    }
    finally
    {
      if (is != null)
      {
        try
        {
          is.close();
        }
        catch (Exception e)
        {
          // ignored
        }
      }
    }

    // something happened and we return null;
    return null;
  }
}
