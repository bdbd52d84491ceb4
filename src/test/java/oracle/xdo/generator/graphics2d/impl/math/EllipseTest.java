/*
 * Checks that Ellipse.getArcCoords splits an arc into Bézier sections whose points lie on the
 * ellipse. It covers a rotated ellipse and a negative extent, and measures each point with
 * offEllipse.
 */
package oracle.xdo.generator.graphics2d.impl.math;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

public class EllipseTest
{
  /** Distance from the ellipse centred (100,50), radii 40 and 20, rotated by theta, in radii. */
  private static double offEllipse(double x, double y, double theta)
  {
    double dx = x - 100, dy = y - 50;
    // Rotates the offset by -theta into the ellipse's own axes, where the point is on the ellipse
    // when hypot(u/40, v/20) is 1. For example, (140,50) at theta 0 gives u=40, v=0 and a result
    // of 0.
    double u = dx * Math.cos(theta) + dy * Math.sin(theta);
    double v = -dx * Math.sin(theta) + dy * Math.cos(theta);
    return Math.abs(Math.hypot(u / 40, v / 20) - 1);
  }

  @Test
  public void arcPointsLieOnTheEllipseRotatedToo()
  {
    for (double degrees : new double[] {0, 30}) {
      double theta = Math.toRadians(degrees);
      Ellipse e = new Ellipse(new Point2D.Double(100, 50), new Dimension(40, 20), theta);
      float[] quad = e.getArcCoords(Ellipse.ARCCOORDS_BEZIER_QUAD, 30, 200);
      float[] cubic = e.getArcCoords(Ellipse.ARCCOORDS_BEZIER_CUBIC, 30, 200);
      // There are 2 start floats, then each section adds its control and end points: 4 floats for
      // a quadratic, 6 for a cubic. So 14 and 20 mean the 200-degree arc is cut into 3 sections.
      assertEquals(2 + 3 * 4, quad.length);
      assertEquals(2 + 3 * 6, cubic.length);
      Vector2D start = e.getPoint(Math.toRadians(30));
      Vector2D end = e.getPoint(Math.toRadians(230));
      assertEquals(start.getX(), cubic[0], 1e-4);
      assertEquals(end.getY(), cubic[cubic.length - 1], 1e-4);
      // i takes 0, 6, 12, 18 over the cubic end points, and i/6*4 gives 0, 4, 8, 12 for the
      // matching quadratic ones.
      for (int i = 0; i < cubic.length; i += 6) {
        assertEquals(0, offEllipse(quad[i / 6 * 4], quad[i / 6 * 4 + 1], theta), 1e-6);
        assertEquals(0, offEllipse(cubic[i], cubic[i + 1], theta), 1e-6);
        if (i > 0) { // curve midpoint of the cubic section
          // (P0 + 3P1 + 3P2 + P3)/8 is the cubic at t = 0.5. The looser 5e-3 allows for the curve
          // only approximating the ellipse between its end points.
          double mx = (cubic[i - 6] + 3 * cubic[i - 4] + 3 * cubic[i - 2] + cubic[i]) / 8;
          double my = (cubic[i - 5] + 3 * cubic[i - 3] + 3 * cubic[i - 1] + cubic[i + 1]) / 8;
          assertEquals(0, offEllipse(mx, my, theta), 5e-3);
        }
      }
    }
  }

  @Test
  public void clockwiseArcRunsFromStartBackByItsLength()
  {
    Ellipse e = new Ellipse(new Point2D.Double(100, 50), new Dimension(40, 20), 0);
    float[] c = e.getArcCoords(Ellipse.ARCCOORDS_BEZIER_CUBIC, 0, -90); // 0 to -90 degrees
    // A 90-degree arc is one cubic section, so c[6], c[7] is its end. Angle 0 lands at (100,30)
    // and -90 at (140,50).
    assertArrayEquals(new float[] {100, 30, 140, 50}, new float[] {c[0], c[1], c[6], c[7]}, 1e-4f);
    double mx = (c[0] + 3 * c[2] + 3 * c[4] + c[6]) / 8, my = (c[1] + 3 * c[3] + 3 * c[5] + c[7]) / 8;
    assertEquals(0, offEllipse(mx, my, 0), 5e-3);
    assertTrue(mx > 100 && my < 50);
  }
}
