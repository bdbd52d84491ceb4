import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import oracle.xdo.common.font.Font;
import oracle.xdo.generator.Image;
import oracle.xdo.generator.pdf.PDFGenerator;

/**
 * Makes a one-page PDF with text, a line and an image through PDFGenerator.
 * Run: java -cp "target/classes:target/lib/*" examples/GeneratePdf.java out.pdf
 */
public class GeneratePdf
{
  public static void main(String[] args) throws Exception
  {
    // an image to draw: a small gradient made here
    BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setPaint(new java.awt.GradientPaint(0, 0, Color.ORANGE, 64, 64, Color.BLUE));
    g.fillRect(0, 0, 64, 64);
    g.dispose();
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(img, "png", png);

    PDFGenerator gen = new PDFGenerator();
    gen.open(args.length > 0 ? args[0] : "out.pdf");
    gen.newPage(595, 842);                           // A4 in points, origin top left
    gen.setFont(gen.getFont("Helvetica", Font.BOLD, 18));
    gen.setTextPosition(72, 90);
    gen.drawText("Hello from PDFGenerator");
    gen.setColor(0, 102, 204);
    gen.setLineWidth(2);
    gen.drawLine(72, 100, 523, 100);
    Image image = gen.getImage(png.toByteArray());
    gen.drawImage(72, 120, 128, 128, image);
    gen.close();
  }
}
