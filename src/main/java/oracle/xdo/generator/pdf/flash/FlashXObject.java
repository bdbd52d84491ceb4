package oracle.xdo.generator.pdf.flash;

import oracle.xdo.generator.pdf.PDFFormXObject;

/**
 * Appearance of the Flash annotation: a framed box of the annotation's size,
 * shown while the movie does not play.
 */
public class FlashXObject extends PDFFormXObject
{
  public FlashXObject(int objNo, int genNo, float width, float height)
  {
    super(objNo, genNo, null, width, height,
          "0.5 G 1 w 0.5 0.5 " + f2s(width - 1) + " " + f2s(height - 1) + " re S", null);
  }
}
