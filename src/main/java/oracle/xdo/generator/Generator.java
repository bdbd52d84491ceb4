package oracle.xdo.generator;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.font.Font;
import oracle.xdo.common.font.FontFactory;

/**
 * Generator interface
 *
 */
public abstract class Generator
{
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/generator/Generator.java /main/8 2012/07/10 15:20:52 devalpha Exp $";

  /** The origin of coordinate is left-top.*/
  public final static int ORIGIN_LEFT_TOP = 0;

  /** The origin of coordinate is left-bottom.*/
  public final static int ORIGIN_LEFT_BOTTOM = 1;

  /**
   * Set coordinate system.
   * @param origin one of {@link #ORIGIN_LEFT_TOP}, {@link #ORIGIN_LEFT_BOTTOM}
   */
  public abstract void setCoordinateSystem(final int origin);

  protected FontFactory mFontFactory = new FontFactory();

  /**
   * Register the TrueType font.
   * @param family family name of the registered font
   * @param style style of the font
   * @param path path to the font file
   * @param ttcno font number inside a TrueType collection
   */
  public void registerTrueTypeFont( String family,
                                    int style,
                                    String path,
                                    int ttcno )
  {
    mFontFactory.registerTrueTypeFont( family, style, path, ttcno );
  }

  /**
   * Register the Type1 font.
   * @param family family name of the registered font
   * @param style style of the font
   * @param fontname real font name
   */
  public void registerType1Font( String family, int style, String fontname )
  {
    mFontFactory.registerType1Font( family, style, fontname );
  }

  /**
   * Register the non-standard Type1 font.
   * @param family family name of the registered font
   * @param style style of the font
   * @param pfbPath path to PFB
   * @param pfmPath path to PFM
   */
  public void registerType1CustomFont( String family, int style, String pfbPath, String pfmPath )
  {
    mFontFactory.registerType1CustomFont( family, style, pfbPath, pfmPath );
  }

  /**
   * Check if the font is registered.
   * @param family font family name
   * @param style font style
   */
  public boolean isRegistered( String family, int style )
  {
    return mFontFactory.isRegistered( family, style );
  }

  /**
   * Get font object.
   * @param family font family name
   * @param style style of the font
   * @param size size in point
   */
  public Font getFont( String family, int style, float size )
  {
    return mFontFactory.getFont( family, style, size );
  }

  /**
   * Set text position
   * @param x x-coordinate in point
   * @param y y-coordinate in point
   */
  public abstract void setTextPosition(float x, float y);

  /**
   * Set the font to be used.
   * @param font font object.
   * @see #getFont(String, int, float)
   */
  public abstract void setFont(Font font);

  /**
   * Draw text
   * @param text text string.
   */
  public abstract void drawText(String text);

  /**
   * Set line height for newline.
   * @param lineHeight line height in point
   */
  public abstract void setTextLineHeight(float lineHeight);

  /**
   * Move to the beginning of next line keeping x-coordinate.
   */
  public abstract void newLine();

  /**
   * Start new page
   * @param width width in point
   * @param height height in point
   */
  public abstract void newPage(float width, float height);

  /**
   * Start new page with current page size
   */
  public abstract void newPage();

  /**
   * Draw SVG
   */
  public abstract void drawSVG(float x, float y, float width, float height, String svg);

  /**
   * Draw Flash
   */
  public abstract void drawFlash(float x, float y, float width, float height, byte[] swf);

  /**
   * Draw line.
   * @param x0 x-coordinate of the left end in point
   * @param y0 y-coordinate of the left end in point
   * @param x1 x-coordinate of the right end in point
   * @param y1 y-coordinate of the right end in point
   */
  public abstract void drawLine(float x0, float y0, float x1, float y1);

  /**
   * Draw rectangle.
   * @param x x-coordinate of the left in point
   * @param y y-coordinate of the top in point
   * @param width width in point
   * @param height height in point
   */
  public abstract void drawRect(float x, float y, float width, float height);

  /**
   * Fill rectangle.
   * @param x x-coordinate of the left in point
   * @param y y-coordinate of the top in point
   * @param width width in point
   * @param height height in point
   */
  public abstract void fillRect(float x, float y, float width, float height);

  /**
   * Draw path. Note that nothing is drawn unless the stroke operation is applied.
   * @param sx x-coordinate array in point
   * @param sy y-coordinate array in point
   * @param cmdmask drawing operand masks. e.g. LINETO | MOVETO | LINETO | LINETO | CLOSE
   */
  public abstract void drawPath(float[] sx, float[] sy, int cmdmask);

  /**
   * Fill path. Filled area is the union area of all sub-paths using non-zero
   * winding rule (see Java2D).
   * @param sx x-coordinate array in point
   * @param sy y-coordinate array in point
   * @param cmdmask drawing operand masks. e.g. LINETO | MOVETO | LINETO | LINETO | CLOSE
   */
  public abstract void fillPath(float[] sx, float[] sy, int cmdmask);

  /**
   * Fill path. Filled area is the union area of all sub-paths using even-odd rule
   * (see Java2D).
   */
  public abstract void fillPathEO(float[] sx, float[] sy, int cmdmask);

  /**
   * Specify gray level for both stroke and fill.
   * @param gray 0.0 - 1.0
   */
  public abstract void setGray(float gray);

  /**
   * Specify RGB color (float) for both stroke and fill.
   * @param r 0.0 - 1.0
   * @param g 0.0 - 1.0
   * @param b 0.0 - 1.0
   */
  public abstract void setColor(float r, float g, float b);

  /**
   * Specify RGB color (int) for both stroke and fill.
   * @param r 0 - 255
   * @param g 0 - 255
   * @param b 0 - 255
   */
  public abstract void setColor(int r, int g, int b);

  /**
   * Set pen width in point.
   */
  public abstract void setLineWidth(float w);

  /**
   * Open the document with given file name
   * @param filename file name
   */
  public abstract void open(java.lang.String filename) throws java.io.IOException;

  /**
   * Open the document with given output stream
   * @param ostr output stream
   */
  public abstract void open(java.io.OutputStream ostr);

  /**
   * Close the document.
   */
  public abstract void close();

  /**
   * Get Image object created from the URI.
   * @param uri image URI
   */
  public abstract Image getImage(String uri);

  /**
   * Get short-lived Image object for embedding to the current output.
   * The returned image object is not registered to the Generator, so that
   * the Image object will be useless when a new document has started.
   * @param image binary data of image
   */
  public abstract Image getImage(byte[] image);

  /**
   * Draw image
   */
  public abstract void drawImage(float x, float y, float w, float h, Image image);

  /**
   * Add link at the specified region to jump to the destination. The named link
   * is for internal link and has lower priority than URI link.
   * @param name link name
   * @param x x
   * @param y y
   * @param w width
   * @param h height
   * @param dest_page destination page number
   * @see #setLinkDest
   */
  public abstract void setLinkSrc(String name, float x, float y, float w, float h, int dest_page);

  /**
   * Specify destination of the named link
   * @param name link name
   * @param x destination x position (-1 means use current x position)
   * @param y destination y position (-1 means use current y position)
   * @param dest_page destinatoin page number
   * @see #setLinkSrc
   */
  public abstract void setLinkDest(String name, float x, float y, int dest_page);

  /**
   * Add link to URI.
   * @param x x
   * @param y y
   * @param w width
   * @param h height
   * @param uri the URI to link to
   */
  public abstract void setLinkURI(float x, float y, float w, float h, java.lang.String uri);

  /**
   * Initialize XDOProperties configuration of this PDFGenerator.
   * @see XDOProperties
   */
  public abstract void initProperties();

  /**
   * Set XDOProperties configuration to this PDFGenerator.
   * @see XDOProperties
   */
  public abstract void setProperties(Properties props);

  /**
   * Returns XDOProperties that specifies this PDFGenerator setting.
   * @return XDOProperties object.
   * @see XDOProperties
   */
  public abstract Properties getProperties();

  /**
   * Start clipping.
   * Following drawings are clipped further, with the intersection
   * of previous clipping path.
   * Calls to startClip() and endClip() can be nested.
   * @see #endClip
   */
  public abstract void startClip( float x, float y, float width, float height );

  /**
   * End clipping
   * @see #startClip
   */
  public abstract void endClip();

  /**
   * Set locale for the following drawing methods.
   * @param locale String representation of locale.
   */
  public abstract void setLocale( String locale );

  /**
   * Set dash pattern for following stroke path.
   * @param intervals array of intervals in point. This is negative(<0) array,
   * i.e. intervals corresponds to when the brush is off drawing. Empty array
   * means solid line.
   * @param phase dash phase in point.
   */
  public abstract void setDashPattern(int[] intervals, int phase);

  public abstract void newOutline
  (java.lang.String title, java.lang.String name, java.lang.String parent, int level, int dest_page,
   java.lang.String action, java.lang.String URI, int flags, int relative_position);

  /**
   * Start the rotation transform.
   */
  public abstract void startRotation(float degree, float x, float y, float width, float height);
  /**
   * End the rotation transform.
   */
  public abstract void endRotation();


  /**
   * Get the number of total pages. This method may not return the correct number.
   */
  public int getTotalPageNumber()
  {
    return 1;
  }

  /**
   * Return true if the calling environment supports drawing object.
   */
  public boolean isObjectSupported()
  {
    return false;
  }
  public int registerObject(String handler, Object[] obj)
  {
    return -1;
  }
  public void startDrawObject(String handler, Object[] obj, int objNo)
  {
  }
  public void endDrawObject()
  {
  }

  /**
   * Return the Generator class that is anlternative to the original
   * implementation. Always returns 'this' by default.
   */
  public Generator getOriginalGenerator()
  {
    return this;
  }

  /**
   * Draw Chart Object using java.awt.Graphics2D.
   * Default implementation is empty.
   * @param x x positoin.
   * @param y y positoin.
   * @param width width
   * @param height height.
   * @param dvtChartXML oracle.dss.graph.Chart object serialized in the XML format and returned as a String.
   */
  public void drawChart(float x, float y, float width, float height,
				String dvtChartXML)
  {
  }

  /**
   * Return some errors from the Generator method.
   * Should be called just before closing the Generator.
   */
  public Vector getErrors()
  {
    return new Vector();
  }

  public void cancelProcess()
  {

  }
}
