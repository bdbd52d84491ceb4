/*
 * Runs TTFDumpMetrics on a TrueType file and checks the XML it writes against fontbox's parse of
 * the same bytes. The XML must hold the font name and one wx element per glyph with its advance in
 * thousandths of an em. Its bf ranges must map Unicode codes to consecutive glyph ids.
 */
package oracle.xdo.common.font;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.fontbox.ttf.CmapLookup;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TTFDumpMetricsTest
{
  @TempDir Path mDir;

  @Test
  public void mainWritesRangesAndWidthsOfEveryGlyph() throws Exception
  {
    byte[] data = TrueTypeFontTest.liberationSans();
    Path ttf = Files.write(mDir.resolve("sans.ttf"), data);
    Path out = mDir.resolve("sans.xml");
    // The arguments are the font file, the font index 0 and the output path.
    TTFDumpMetrics.main(new String[] {ttf.toString(), "0", out.toString()});

    org.apache.fontbox.ttf.TrueTypeFont ref = new TTFParser().parse(new RandomAccessReadBuffer(data));
    CmapLookup cmap = ref.getUnicodeCmapLookup();
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out.toFile());
    assertEquals("Liberation Sans", doc.getElementsByTagName("font-name").item(0).getTextContent());
    NodeList wx = doc.getElementsByTagName("wx");
    assertEquals(ref.getNumberOfGlyphs(), wx.getLength());
    int gid = cmap.getGlyphId('A');
    // The advance is scaled from font units to 1000 per em using integer division.
    assertEquals(ref.getAdvanceWidth(gid) * 1000 / ref.getUnitsPerEm(),
                 Integer.parseInt(((Element)wx.item(gid)).getAttribute("w")));
    int mapped = 0;
    NodeList bf = doc.getElementsByTagName("bf");
    for (int i = 0; i < bf.getLength(); i++) {
      Element e = (Element)bf.item(i);
      int gi = Integer.parseInt(e.getAttribute("gi"));
      int us = Integer.parseInt(e.getAttribute("us"));
      for (int c = us; c <= Integer.parseInt(e.getAttribute("ue")); c++, mapped++) {
        // A range from us to ue maps each code c to glyph gi + c - us.
        assertEquals(cmap.getGlyphId(c), gi + c - us, "U+" + Integer.toHexString(c));
      }
    }
    // More than 2000 covered codes means the ranges span the font's cmap rather than a few
    // entries.
    assertTrue(mapped > 2000, "mapped " + mapped);
  }
}
