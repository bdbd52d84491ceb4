/*
 * Registers a TrueType font, a Type1 font and an unloadable TrueType font with a FontFactory, then
 * checks lookup by family and style. A font counts as registered only for its own style, and
 * different sizes share one base font. Unknown or broken fonts fall back to a Courier face.
 */
package oracle.xdo.common.font;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FontFactoryTest
{
  @TempDir Path mDir;

  @Test
  public void loadsRegisteredFontsOnceAndFallsBackOnCourier() throws Exception
  {
    Path ttf = Files.write(mDir.resolve("sans.ttf"), TrueTypeFontTest.liberationSans());
    FontFactory ff = new FontFactory();
    ff.registerTrueTypeFont("Sans", Font.NORMAL, ttf.toString(), 0);
    ff.registerType1Font("Serif", Font.BOLD, "Times-Bold");
    // The path names a file that was never written, so loading it fails.
    ff.registerTrueTypeFont("Broken", Font.NORMAL, mDir.resolve("none.ttf").toString(), 0);
    assertTrue(ff.isRegistered("Sans", Font.NORMAL));
    assertFalse(ff.isRegistered("Sans", Font.BOLD));

    Font sans = ff.getFont("Sans", Font.NORMAL, 11);
    assertTrue(sans.getBaseFont() instanceof TrueTypeFont);
    // Sizes 11 and 20 get the same base font object, so the file is read once.
    assertSame(sans.getBaseFont(), ff.getFont("Sans", Font.NORMAL, 20).getBaseFont());
    assertEquals(11f, sans.getSize());
    assertEquals("Times Bold", ff.getFont("Serif", Font.BOLD, 9).getBaseFont().getFullName());
    // Mono was never registered, and the Courier face follows the asked style, here bold italic.
    assertEquals("Courier-BoldOblique",
                 ((Type1Font)ff.getFont("Mono", Font.BOLDITALIC, 9).getBaseFont()).getLogicalName());
    assertEquals("Courier", ((Type1Font)ff.getFont("Broken", Font.NORMAL, 9).getBaseFont()).getLogicalName());
  }
}
