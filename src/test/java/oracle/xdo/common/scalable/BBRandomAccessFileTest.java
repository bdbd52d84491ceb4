/*
 * Runs a BBRandomAccessFile and a plain RandomAccessFile side by side through the same seeded
 * series of random appends, overwrites and reads. The length is compared before each step and the
 * file pointer after it. At the end the two files on disk must be byte-for-byte equal.
 */
package oracle.xdo.common.scalable;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class BBRandomAccessFileTest
{
  @TempDir Path mDir;

  /** The self-test's compare: appends, random writes and reads over more pages than the cache holds. */
  @Test
  public void matchesRandomAccessFileBeyondTheCacheAndAtEndOfFile() throws Exception
  {
    File a = mDir.resolve("mbraf.dat").toFile(), b = mDir.resolve("raf.dat").toFile();
    // A fixed seed makes the operation series repeat exactly, so a failure can be reproduced.
    Random rnd = new Random(11);
    BBRandomAccessFile bb = new BBRandomAccessFile(a, "rw", 4 * BBRandomAccessFile.ARRAY_SIZE);
    try (RandomAccessFile raf = new RandomAccessFile(b, "rw"))
    {
      for (int i = 0; i < 600; i++)
      {
        byte[] w = new byte[1 + rnd.nextInt(1500)], r1 = new byte[w.length], r2 = new byte[w.length];
        long len = raf.length();
        assertEquals(len, bb.length());
        switch (rnd.nextInt(4))
        {
          case 0: rnd.nextBytes(w); bb.seek(len); raf.seek(len); bb.write(w); raf.write(w); break;
          // The start is drawn from 0 to len inclusive, so an overwrite may begin at end of file
          // or run past it and grow the file.
          case 1: rnd.nextBytes(w); long p = rnd.nextInt((int)len + 1); bb.seek(p); raf.seek(p); bb.write(w); raf.write(w); break;
          // n is clamped to the bytes left after p: len 100, p 90 and w.length 50 give n 10, and p
          // equal to len gives n 0. Bytes past n stay zero in both buffers, so the whole-array
          // compare still holds.
          case 2: p = rnd.nextInt((int)len + 1); int n = (int)Math.min(w.length, len - p);
                  bb.seek(p); raf.seek(p);
                  assertEquals(raf.read(r2, 0, n), bb.read(r1, 0, n)); assertArrayEquals(r2, r1); break;
          // At end of file both must return -1, and the pointer check below shows neither one
          // moved.
          default: bb.seek(len); raf.seek(len); assertEquals(-1, raf.read()); assertEquals(-1, bb.read());
        }
        assertEquals(raf.getFilePointer(), bb.getFilePointer());
      }
      // Closed before the files are compared on disk.
      bb.close();
    }
    assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(a.toPath()));
  }
}
