package oracle.xdo.template.pdf.font;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;

import oracle.xdo.common.lang.LocaleUtil;

import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.io.RandomAccessReadBufferedFile;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

/**
 * Keeps the locale and the TrueType fonts that substitute font names,
 * and gives the fonts to draw with.
 */
public class FontController
{
  private String mLocale = LocaleUtil.getLocaleString(Locale.getDefault());
  /** font name to TrueType file */
  private Properties mSubstitutes = new Properties();
  /** TrueType file to the opened font */
  private Hashtable mTrueTypeFonts = new Hashtable();

  public FontController()
  {
  }

  public String getLocale()
  {
    return mLocale;
  }

  public void setLocale(String pLocale)
  {
    mLocale = pLocale;
  }

  /**
   * True for the names of the 14 standard Type1 fonts.
   */
  public boolean isAdobeType1Font(String pFontName)
  {
    Standard14Fonts.FontName[] names = Standard14Fonts.FontName.values();
    for (int i = 0; i < names.length; i++)
    {
      if (names[i].getName().equals(pFontName))
        return true;
    }
    return false;
  }

  /**
   * Substitutes a TrueType font for a font name.
   */
  public void setFontSubstitute(String pFontName, String pTrueTypePath)
  {
    mSubstitutes.put(pFontName, pTrueTypePath);
  }

  /**
   * Returns the font for a name: its TrueType substitute (embedded as a subset),
   * else the standard Type1 font of that name, else Helvetica.
   */
  public PDFont getFont(PDDocument pDoc, String pFontName) throws IOException
  {
    String path = (pFontName == null) ? null : mSubstitutes.getProperty(pFontName);
    if (path != null)
    {
      TrueTypeFont ttf = (TrueTypeFont)mTrueTypeFonts.get(path);
      if (ttf == null)
      {
        ttf = new TTFParser().parse(new RandomAccessReadBufferedFile(new File(path)));
        mTrueTypeFonts.put(path, ttf);
      }
      return PDType0Font.load(pDoc, ttf, true);
    }
    return new PDType1Font(isAdobeType1Font(pFontName) ? Standard14Fonts.getMappedFontName(pFontName)
                                                       : Standard14Fonts.FontName.HELVETICA);
  }

  /**
   * Closes the TrueType fonts.
   */
  public void cleanup() throws IOException
  {
    Enumeration fonts = mTrueTypeFonts.elements();
    while (fonts.hasMoreElements())
      ((TrueTypeFont)fonts.nextElement()).close();
    mTrueTypeFonts.clear();
  }
}
