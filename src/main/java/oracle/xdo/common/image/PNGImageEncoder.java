package oracle.xdo.common.image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes ARGB pixels as a PNG image.
 */
public class PNGImageEncoder
{
  private OutputStream mOut;

  public PNGImageEncoder(OutputStream out)
  {
    mOut = out;
  }

  /**
   * @param argb width*height ARGB pixels, row by row
   */
  public void encode(int[] argb, int width, int height) throws IOException
  {
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    image.setRGB(0, 0, width, height, argb, 0, width);
    ImageIO.write(image, "png", mOut);
  }
}
