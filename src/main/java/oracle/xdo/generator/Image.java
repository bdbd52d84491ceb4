package oracle.xdo.generator;

/**
 *
 * Image interface
 * @see Generator
 * @see Generator#getImage
 */
public abstract class Image
{
  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/generator/Image.java,v 1.6 2007/12/29 00:17:33 devbravo Exp $";
  /* image type ID */
  /** File format type: Unknown */
  public final static int UNKNOWN   = -1;
  /** File format type: JPEG */
  public final static int JPEG      = 0;
  /** File format type: GIF */
  public final static int GIF       = 1;
  /** File format type: PNG */
  public final static int PNG       = 2;
  /** File format type: BMP (Windows DIB without file header */
  public final static int BMP       = 3;
  /** File format type: BMP (Windows DIB with file header) */
  public final static int DIB       = 4;

  /* File format type: SVG */
  public final static int SVG       = 7;

  public abstract String getURI();
  public abstract int getWidth();
  public abstract int getHeight();
  public abstract int getXResolution();
  public abstract int getYResolution();
  public abstract int getType();
}
