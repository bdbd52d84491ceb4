/*
 * Checks that PNGImageDecoder turns PNGs of several colour types into ARGB pixel arrays, including
 * tRNS transparency and an extra PLTE chunk, and that PNGImageEncoder writes those pixels back
 * unchanged. Images are built in memory with AWT and written by the ImageIO PNG writer, with an
 * optional tRNS node merged into its metadata. Each image is then decoded and compared with
 * expected pixels computed by hand.
 */
package oracle.xdo.common.image;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;

public class PNGImageDecoderTest
{
  /**
   * With 7 columns, a 2-bit grey row holds 14 bits, so each row ends partway through a byte.
   */
  private static final int W = 7;
  private static final int H = 5;

  /** PNG of the image, with a tRNS node {name, attr, value, ...} if given. */
  private static byte[] png(BufferedImage img, String... trns) throws Exception
  {
    ImageWriter w = ImageIO.getImageWritersByFormatName("png").next();
    IIOMetadata md = w.getDefaultImageMetadata(new ImageTypeSpecifier(img), null);
    if (trns.length > 0) {
      IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
      IIOMetadataNode node = new IIOMetadataNode(trns[0]);
      // Attribute pairs start at index 1; for example, tRNS_Grayscale, gray, 128 builds a
      // tRNS_Grayscale node with gray=128.
      for (int i = 1; i < trns.length; i += 2) {
        node.setAttribute(trns[i], trns[i + 1]);
      }
      IIOMetadataNode chunk = new IIOMetadataNode("tRNS");
      chunk.appendChild(node);
      root.appendChild(chunk);
      md.mergeTree("javax_imageio_png_1.0", root);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
      w.setOutput(ios);
      w.write(new IIOImage(img, null, md));
    }
    return out.toByteArray();
  }

  /** Decode, encode again as main does, and compare with the expected ARGB pixels. */
  private static void assertPixels(String kind, byte[] png, int[] expected) throws Exception
  {
    PNGImageDecoder dec = new PNGImageDecoder(new ByteArrayInputStream(png));
    dec.decodeHeader();
    assertEquals(W, dec.getWidth());
    assertEquals(H, dec.getHeight());
    int[] pixels = dec.decodeData();
    assertArrayEquals(expected, pixels, kind);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new PNGImageEncoder(out).encode(pixels, W, H);
    BufferedImage back = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
    // Reading the re-encoded PNG with ImageIO checks, apart from the decoder, that the encoder
    // keeps every pixel, alpha included.
    assertArrayEquals(expected, back.getRGB(0, 0, W, H, null, 0, W), kind);
  }

  @Test
  public void decodesRgbRgbaPaletteAndGreyWithTransparentColours() throws Exception
  {
    BufferedImage rgb = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
    BufferedImage rgba = new BufferedImage(W, H, BufferedImage.TYPE_INT_ARGB);
    BufferedImage grey = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_GRAY);
    BufferedImage grey16 = new BufferedImage(W, H, BufferedImage.TYPE_USHORT_GRAY);
    // The colour model's last argument makes index 1, the red entry, the transparent one.
    int[] colours = {0x000000, 0xFF0000, 0x0A141E};
    BufferedImage palette = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_INDEXED,
      new IndexColorModel(8, 3, new byte[] {0, (byte)255, 10}, new byte[] {0, 0, 20},
                         new byte[] {0, 0, 30}, 1));
    BufferedImage grey2 = ImageTypeSpecifier.createGrayscale(2, DataBuffer.TYPE_BYTE, false)
      .createBufferedImage(W, H);
    // There is one expected array per case: 0 rgb, 1 rgb with tRNS, 2 rgba, 3 grey, 4 grey16, 5
    // palette, 6 2-bit grey.
    int[][] exp = new int[7][W * H];
    for (int y = 0, i = 0; y < H; y++) {
      for (int x = 0; x < W; x++, i++) {
        int v = (x * 37 + y * 91) & 0xFF;
        // Pixel (3,3) is forced to 0x102030, the colour the RGB tRNS chunk names as red 16, green
        // 32 and blue 48, so exp[1] expects that pixel with zero alpha.
        int c = (x == 3 && y == 3) ? 0x102030 : (v << 16) | ((255 - v) << 8) | (x * 30);
        rgb.setRGB(x, y, c);
        exp[0][i] = 0xFF000000 | c;
        exp[1][i] = (c == 0x102030) ? c : 0xFF000000 | c;
        int a = new int[] {0, 128, 255}[x % 3];
        rgba.setRGB(x, y, (a << 24) | (v << 16) | (y * 40));
        // Alpha is expected flattened over white: each channel is (c * a + 255 * (255 - a)) / 255,
        // so a = 128 and c = 0 give 127. Green has no source colour and keeps only the white
        // share.
        exp[2][i] = 0xFF000000 | ((v * a + 255 * (255 - a)) / 255) << 16   // over white
          | ((255 * (255 - a)) / 255) << 8 | (y * 40 * a + 255 * (255 - a)) / 255;
        // Every third diagonal is grey 128, the tRNS value, so those pixels expect alpha 0; g *
        // 0x10101 copies g into red, green and blue.
        int g = ((x + y) % 3 == 0) ? 128 : v;
        grey.getRaster().setSample(x, y, 0, g);
        exp[3][i] = ((g == 128) ? 0 : 0xFF000000) | g * 0x10101;
        // The 16-bit samples are g * 257, so the tRNS value 32896 = 128 * 257 marks the same
        // pixels as in the 8-bit case.
        grey16.getRaster().setSample(x, y, 0, g * 257);
        exp[4][i] = exp[3][i];
        int k = (x + y) % 3;
        palette.getRaster().setSample(x, y, 0, k);
        exp[5][i] = ((k == 1) ? 0 : 0xFF000000) | colours[k];
        grey2.getRaster().setSample(x, y, 0, (x + y) % 4);
        // The 2-bit samples 0 to 3 map to 0x00, 0x55, 0xAA and 0xFF per channel, and sample 2 is
        // the transparent value.
        exp[6][i] = (((x + y) % 4 == 2) ? 0 : 0xFF000000) | (x + y) % 4 * 0x555555;
      }
    }
    assertPixels("rgb", png(rgb), exp[0]);
    // A PLTE chunk is spliced in after IHDR. The 8-byte signature and the 25-byte IHDR chunk end
    // at offset 33, and the 15 added bytes are the length 3, the 7 bytes of type and data, and a
    // CRC over them.
    byte[] p = png(rgb), plte = {'P', 'L', 'T', 'E', 1, 2, 3}; // a suggested palette after IHDR
    CRC32 crc = new CRC32();
    crc.update(plte);
    ByteBuffer withPlte = ByteBuffer.allocate(p.length + 15).put(p, 0, 33).putInt(3).put(plte)
      .putInt((int)crc.getValue()).put(p, 33, p.length - 33);
    // A suggested palette in a truecolour PNG must not change the decoded pixels.
    assertPixels("rgb PLTE", withPlte.array(), exp[0]);
    assertPixels("rgb tRNS", png(rgb, "tRNS_RGB", "red", "16", "green", "32", "blue", "48"), exp[1]);
    assertPixels("rgba", png(rgba), exp[2]);
    assertPixels("grey tRNS", png(grey, "tRNS_Grayscale", "gray", "128"), exp[3]);
    assertPixels("grey16 tRNS", png(grey16, "tRNS_Grayscale", "gray", "32896"), exp[4]);
    assertPixels("palette", png(palette), exp[5]);
    assertPixels("grey 2-bit tRNS", png(grey2, "tRNS_Grayscale", "gray", "2"), exp[6]);
  }
}
