/*
 * Checks MessageDictionary reading XLIFF files through XLIFFDictionarySource. Lookups fall back
 * from the country file to the language file to the base file, and an empty target falls back to
 * the source text. Missing keys throw unless a default is given, and concurrent lookups wait for a
 * parent that is still loading. The dictionary cache is static, so each test resets it before and
 * after use.
 */
package oracle.xdo.common.lang;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MessageDictionaryTest
{
  @TempDir Path mDir;

  /**
   * Files go under app/msg, so the dictionary name app.msg.Labels maps to the files named
   * Labels*.xlf there.
   */
  private void writeXLIFF(String file, String units) throws Exception
  {
    Path path = mDir.resolve("app/msg/" + file);
    Files.createDirectories(path.getParent());
    Files.write(path, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><xliff version=\"1.0\"><file>"
                       + "<body>" + units + "</body></file></xliff>").getBytes("UTF-8"));
  }

  private static String unit(String id, String source, String target)
  {
    // Values are inserted unescaped, so they must contain no XML markup characters.
    return "<trans-unit id=\"" + id + "\"><source>" + source + "</source><target>"
           + target + "</target></trans-unit>";
  }

  @Test
  public void keysFallBackFromCountryToLanguageToBaseFile() throws Exception
  {
    writeXLIFF("Labels_fr_FR.xlf", unit("title", "Title", "Titre (France)"));
    writeXLIFF("Labels_fr.xlf", unit("title", "Title", "Titre") + unit("save", "Save", "Enregistrer")
                                + unit("open", "Open", ""));
    writeXLIFF("Labels.xlf", unit("title", "Title", "") + unit("quit", "Quit", ""));

    Locale old = Locale.getDefault();
    // Pinning the default locale fixes the lookup chain whatever the machine's own locale is.
    Locale.setDefault(Locale.US);
    try
    {
      MessageDictionary.resetDictionaryCache();
      MessageDictionary.setDictionarySource(new XLIFFDictionarySource(mDir.toString()));

      MessageDictionary dict = MessageDictionary.getDictionary("app.msg.Labels", Locale.FRANCE);
      assertEquals("Titre (France)", dict.getString("title"));
      assertEquals("Enregistrer", dict.getString("save"));
      // The empty French target for open falls back to its source text, because no other file
      // defines the key.
      assertEquals("Open", dict.getString("open"));
      assertEquals("Quit", dict.getString("quit"));
      assertEquals("none", dict.getString("missing", "none"));
      // getString throws for a missing key unless it is given a default, as in the line above.
      assertThrows(MissingResourceException.class, () -> dict.getString("missing"));

      // no Labels_de_DE.xlf, Labels_de.xlf nor Labels_en_US.xlf: the base file answers
      assertEquals("Title", MessageDictionary.getDictionary("app.msg.Labels", Locale.GERMANY)
                              .getString("title"));
      // A name with no files at all fails in getDictionary itself, not at lookup.
      assertThrows(MissingResourceException.class,
                   () -> MessageDictionary.getDictionary("app.msg.Other", Locale.FRANCE));
    }
    finally
    {
      Locale.setDefault(old);
      MessageDictionary.resetDictionaryCache();
    }
  }

  @Test
  public void secondThreadWaitsForTheParentBeingLoaded() throws Exception
  {
    writeXLIFF("Labels_fr_FR.xlf", unit("title", "Title", "Titre (France)"));
    writeXLIFF("Labels_fr.xlf", unit("save", "Save", "Enregistrer"));
    // The real file source is wrapped so that the French parent's load can be held open.
    XLIFFDictionarySource files = new XLIFFDictionarySource(mDir.toString());
    CountDownLatch loading = new CountDownLatch(1), go = new CountDownLatch(1);
    try
    {
      MessageDictionary.resetDictionaryCache();
      // Loading for Locale.FRENCH signals loading, then waits on go, keeping the first thread
      // inside the parent's load.
      MessageDictionary.setDictionarySource((name, locale, loader) -> {
        if (Locale.FRENCH.equals(locale)) {
          loading.countDown();
          try { go.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        return files.getNewDictionary(name, locale, loader);
      });
      // getDictionary must not load the French parent here, or this thread would block on go; the
      // lookups of save, missing from fr_FR, trigger that load.
      MessageDictionary dict = MessageDictionary.getDictionary("app.msg.Labels", Locale.FRANCE);
      String[] got = new String[2];
      Thread first = new Thread(() -> got[0] = dict.getString("save", "missing"));
      Thread second = new Thread(() -> got[1] = dict.getString("save", "missing"));
      first.start();
      loading.await();
      second.start();
      while (second.isAlive() && second.getState() != Thread.State.BLOCKED) Thread.sleep(5);
      go.countDown();
      first.join();
      second.join();
      // Both threads must get the parent's value, so the second one neither read a half-loaded
      // parent nor fell back to the default.
      assertArrayEquals(new String[] { "Enregistrer", "Enregistrer" }, got);
    }
    finally
    {
      MessageDictionary.resetDictionaryCache();
    }
  }
}
