package oracle.xdo.common.image;

import java.io.IOException;

/**
 * Base of the image decoders. The decoded pixels are an int[] of
 * width*height ARGB values, row by row: opaque, except the pixels whose
 * colour is one of the transparent colours, whose alpha is 0.
 */
public abstract class ImageDecoder
{
  protected boolean _headerDecoded = false;
  protected boolean _dataDecoded = false;

  protected int _width;
  protected int _height;
  protected int _colorType;
  protected int _bitsPerPixel;

  /** RGB colours that are transparent, or null. */
  protected int[] _transColors;

  /** Sample mask by bit depth 1..8. */
  protected static final int[] BIT_AND = {0, 0x1, 0x3, 0x7, 0xF, 0x1F, 0x3F, 0x7F, 0xFF};

  /** Decoding type: int[] of ARGB pixels. */
  protected static final int DECODE_INT_ARRAY = 0;

  /**
   * Decode the header and/or the pixel data.
   * @return the pixels when data is decoded
   */
  protected abstract Object decode(int dectype, boolean decodeHeader, boolean decodeData)
    throws IOException;

  public void decodeHeader() throws IOException
  {
    decode(DECODE_INT_ARRAY, true, false);
  }

  /** Decode the header if needed, then the pixels. */
  public int[] decodeData() throws IOException
  {
    return (int[])decode(DECODE_INT_ARRAY, true, true);
  }

  public int getWidth()
  {
    return _width;
  }

  public int getHeight()
  {
    return _height;
  }

  protected static int btoi(byte b)
  {
    return b & 0xFF;
  }

  protected static int rgb(int r, int g, int b)
  {
    return ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
  }

  protected static int rgb(byte r, byte g, byte b)
  {
    return rgb(btoi(r), btoi(g), btoi(b));
  }

  /** Colour value c with alpha a (0..255) over the background value bg. */
  protected static int compAlpha(int c, int a, byte bg)
  {
    return (c * a + btoi(bg) * (255 - a)) / 255;
  }

  /** Pixel array for the decoding type. */
  protected static Object getPixelObject(int dectype, int width, int height)
  {
    return new int[width * height];
  }

  /**
   * Store the RGB value v at index idx: opaque, or transparent if v is one
   * of the mask colours.
   */
  protected static void setPixelWithMask(Object pixel, int idx, int v, int[] masks)
  {
    int alpha = 0xFF000000;
    if (masks != null) {
      for (int i = 0; i < masks.length; i++) {
        if (masks[i] == v) {
          alpha = 0;
          break;
        }
      }
    }
    ((int[])pixel)[idx] = alpha | v;
  }
}
