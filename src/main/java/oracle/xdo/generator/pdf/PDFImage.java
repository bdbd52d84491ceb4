package oracle.xdo.generator.pdf;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import oracle.xdo.common.image.PNGImageDecoder;
import oracle.xdo.generator.Image;

/**
 * PDF Image XObject. JPEG data is passed through (DCTDecode); PNG, GIF and
 * BMP pixels are written as samples of the destination colour space, with
 * their transparency kept apart for a soft mask.
 */
public class PDFImage extends PDFStream
{
  private int mWidth;
  private int mHeight;
  private String mColorSpace;
  private boolean mDCT;
  private byte[] mAlpha;
  private PDFImage mSoftMask;

  /**
   * An image from its file data.
   * @param type Image.JPEG, Image.PNG, ...
   * @param destCS colour space of the samples; null or sRGB for DeviceRGB
   */
  public PDFImage(int objNo, int genNo, byte[] data, int type, ColorSpace destCS)
    throws IOException
  {
    super(objNo, genNo, STREAM_MEM);
    if (type == Image.JPEG)
    {
      readJPEGHeader(data);
      mDCT = true;
      append(data);
      return;
    }
    int[] argb;
    if (type == Image.PNG)
    {
      PNGImageDecoder dec = new PNGImageDecoder(new ByteArrayInputStream(data));
      argb = dec.decodeData();
      mWidth = dec.getWidth();
      mHeight = dec.getHeight();
    }
    else
    {
      BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
      if (img == null)
        throw new IOException("Unsupported image format");
      mWidth = img.getWidth();
      mHeight = img.getHeight();
      argb = img.getRGB(0, 0, mWidth, mHeight, null, 0, mWidth);
    }
    boolean srgb = destCS == null || destCS.isCS_sRGB();
    int n = srgb ? 3 : destCS.getNumComponents();
    mColorSpace = n == 1 ? "/DeviceGray" : n == 4 ? "/DeviceCMYK" : "/DeviceRGB";
    byte[] samples = new byte[argb.length * n];
    byte[] alpha = new byte[argb.length];
    boolean transparent = false;
    float[] rgb = new float[3];
    for (int i = 0; i < argb.length; i++)
    {
      int p = argb[i];
      alpha[i] = (byte)(p >>> 24);
      transparent |= (p >>> 24) != 0xFF;
      if (srgb)
      {
        samples[i * 3] = (byte)(p >> 16);
        samples[i * 3 + 1] = (byte)(p >> 8);
        samples[i * 3 + 2] = (byte)p;
        continue;
      }
      rgb[0] = ((p >> 16) & 0xFF) / 255f;
      rgb[1] = ((p >> 8) & 0xFF) / 255f;
      rgb[2] = (p & 0xFF) / 255f;
      float[] c = destCS.fromRGB(rgb);
      for (int k = 0; k < n; k++)
        samples[i * n + k] = (byte)Math.round(c[k] * 255);
    }
    mAlpha = transparent ? alpha : null;
    append(samples);
  }

  /**
   * A DeviceGray image of 8-bit samples, e.g. a soft mask.
   */
  public PDFImage(int objNo, int genNo, int width, int height, byte[] gray)
  {
    super(objNo, genNo, STREAM_MEM);
    mWidth = width;
    mHeight = height;
    mColorSpace = "/DeviceGray";
    append(gray);
  }

  /** Find the size and the number of components in the JPEG frame header. */
  private void readJPEGHeader(byte[] d) throws IOException
  {
    int i = 2;
    while (i + 9 < d.length && (d[i] & 0xFF) == 0xFF)
    {
      int marker = d[i + 1] & 0xFF;
      if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC)
      {
        mHeight = ((d[i + 5] & 0xFF) << 8) | (d[i + 6] & 0xFF);
        mWidth = ((d[i + 7] & 0xFF) << 8) | (d[i + 8] & 0xFF);
        int n = d[i + 9];
        mColorSpace = n == 1 ? "/DeviceGray" : n == 4 ? "/DeviceCMYK" : "/DeviceRGB";
        return;
      }
      i += 2 + (((d[i + 2] & 0xFF) << 8) | (d[i + 3] & 0xFF));
    }
    throw new IOException("No JPEG frame header");
  }

  /** Alpha samples (0 transparent, 255 opaque), or null if opaque. */
  public byte[] getAlpha()
  {
    return mAlpha;
  }

  public int getWidth()
  {
    return mWidth;
  }

  public int getHeight()
  {
    return mHeight;
  }

  public void setSoftMask(PDFImage mask)
  {
    mSoftMask = mask;
  }

  public long output(OutputStream out) throws IOException
  {
    String entries = "/Type /XObject /Subtype /Image /Width " + mWidth + " /Height " + mHeight
      + " /ColorSpace " + mColorSpace + " /BitsPerComponent 8";
    if (mSoftMask != null)
    {
      entries += " /SMask " + mSoftMask.getIDString() + "R";
    }
    if (mDCT)
    {
      doCompress(false);
      entries += " /Filter /DCTDecode";
    }
    setAdditionalEntries(entries);
    return super.output(out);
  }
}
