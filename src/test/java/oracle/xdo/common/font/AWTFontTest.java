/*
 * Checks that an AWTFont built on a Graphics gives, for each asked size, the same string width,
 * ascent and descent as the Graphics' own FontMetrics for SansSerif plain at that size.
 */
package oracle.xdo.common.font;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

public class AWTFontTest
{
  @Test
  public void measuresWithTheGraphicsFontMetricsAtEachSize()
  {
    Graphics g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
    AWTFont f = new AWTFont(g, new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12));
    // Size 30 differs from the 12 the font was made with, so the size passed to each getter is
    // what counts.
    for (int size : new int[] {12, 30}) {
      FontMetrics fm = g.getFontMetrics(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, size));
      assertEquals(fm.stringWidth("Hello"), f.getWidth("Hello", size));
      assertEquals(fm.getAscent(), f.getAscent(size));
      assertEquals(fm.getDescent(), f.getDescent(size));
    }
    assertEquals(2, f.getFontType());
  }
}
