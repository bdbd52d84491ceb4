/*
 * Checks that data written to a Cache through CacheOutputStream is read back by CacheInputStream,
 * and survives clone and Java serialisation with its bytes intact.
 */
package oracle.xdo.common.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Random;

import org.junit.jupiter.api.Test;

public class CacheTest
{
  @Test
  public void writtenDataIsReadBackClonedAndSerialised() throws Exception
  {
    byte[] data = new byte[5000];
    new Random(3).nextBytes(data);
    Cache cache = new Cache();
    try (OutputStream os = new CacheOutputStream(cache)) { os.write(new byte[9000]); }
    try (OutputStream os = new CacheOutputStream(cache)) { os.write(data); }   // replaces the first write
    // A length of 5000, not 9000, shows that the second stream started from empty.
    assertEquals(data.length, cache.length());
    try (InputStream is = new CacheInputStream(cache)) { assertArrayEquals(data, is.readAllBytes()); }

    Cache copy = cache.clone();
    // Clones and deserialised copies each receive a name of their own.
    assertNotEquals(cache.getName(), copy.getName());
    assertArrayEquals(data, copy.toByteArray());

    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    // The string written after the cache checks that reading the cache consumes exactly its own
    // serialised form.
    try (ObjectOutputStream oos = new ObjectOutputStream(bos)) { oos.writeObject(cache); oos.writeObject("after"); }
    try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()))) {
      Cache read = (Cache)ois.readObject();
      assertNotEquals(cache.getName(), read.getName());
      assertArrayEquals(data, read.toByteArray());
      assertEquals("after", ois.readObject());
    }
  }
}
