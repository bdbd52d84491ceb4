/*
 * Stand-in for the SVG renderer, which draws SVG documents with the drawing
 * methods of a Generator and is not part of this code. It takes the call and
 * logs that the SVG is left out, so that a document with SVG is still made.
 */
package oracle.xdo.svg;

import oracle.xdo.common.log.Logger;
import oracle.xdo.generator.Generator;

public class SVGRenderer
{
  private SVGRenderer()
  {
  }

  /**
   * Draw the SVG document into the box (x, y, width, height) of the
   * generator's current page.
   */
  public static void render(Generator gen, float x, float y, float width, float height,
                            String svg)
  {
    Logger.log("SVG renderer not available: SVG of " + svg.length()
               + " characters left out at " + x + "," + y, Logger.EXCEPTION);
  }
}
