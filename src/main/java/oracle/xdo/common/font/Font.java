package oracle.xdo.common.font;

/**
 * A font at a size: the font metrics with the family and style it was asked
 * for.
 */
public class Font
{
  /** Styles. */
  public static final int NORMAL = 0;
  public static final int BOLD = 1;
  public static final int ITALIC = 2;
  public static final int BOLDITALIC = 3;

  private BaseFont mBaseFont;
  private String mFamily;
  private int mStyle;
  private float mSize;

  public Font(BaseFont baseFont, String family, int style, float size)
  {
    mBaseFont = baseFont;
    mFamily = family;
    mStyle = style;
    mSize = size;
  }

  public BaseFont getBaseFont()
  {
    return mBaseFont;
  }

  public String getFamily()
  {
    return mFamily;
  }

  public int getStyle()
  {
    return mStyle;
  }

  /** Size in points. */
  public float getSize()
  {
    return mSize;
  }
}
