/*
 * Checks BufferedRandomAccessFile, given a 16-byte buffer, against RandomAccessFile. The same 2000
 * random writes, seeks and reads run on both, comparing pointers, lengths and read results at
 * every step and the file contents at the end.
 */
package oracle.xdo.common.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class BufferedRandomAccessFileTest
{
  @TempDir Path mDir;

  @Test
  public void mixedReadsWritesAndSeeksMatchRandomAccessFile() throws Exception
  {
    File a = mDir.resolve("a").toFile(), b = mDir.resolve("b").toFile();
    // A fixed seed makes any failing sequence repeat exactly.
    Random rnd = new Random(7);
    try (BufferedRandomAccessFile buf = new BufferedRandomAccessFile(a, "rw", 16);
         RandomAccessFile raw = new RandomAccessFile(b, "rw"))
    {
      for (int i = 0; i < 2000; i++)
      {
        switch (rnd.nextInt(5))
        {
          case 0: int v = rnd.nextInt(); buf.writeInt(v); raw.writeInt(v); break;
          case 1: byte[] w = new byte[rnd.nextInt(40)]; rnd.nextBytes(w); buf.write(w); raw.write(w); break;
          // Seeks land anywhere from 0 up to the current length inclusive, so reads at end of file
          // are exercised too.
          case 2: long p = rnd.nextInt((int)raw.length() + 1); buf.seek(p); raw.seek(p); break;
          case 3: byte[] r1 = new byte[rnd.nextInt(40)], r2 = new byte[r1.length];
                  assertEquals(raw.read(r2), buf.read(r1)); assertArrayEquals(r2, r1); break;
          default: assertEquals(raw.read(), buf.read());
        }
        // Comparing after every operation catches a buffer whose pointer or length drifts before a
        // flush.
        assertEquals(raw.getFilePointer(), buf.getFilePointer());
        assertEquals(raw.length(), buf.length());
      }
    }
    assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(a.toPath()));
  }
}
