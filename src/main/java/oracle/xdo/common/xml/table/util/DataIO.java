package oracle.xdo.common.xml.table.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Set;

/**
 * Writes and reads blocks of table files.
 */
public class DataIO {
  /**
   * Writes the count of properties, then each name and value as its UTF-8
   * byte count and bytes.
   */
  public static void writeProperties(RandomAccessFile raf, Properties props) throws IOException {
    Set<String> names = props.stringPropertyNames();
    raf.writeInt(names.size());
    for (String name : names) {
      writeString(raf, name);
      writeString(raf, props.getProperty(name));
    }
  }

  /**
   * Reads the properties written by writeProperties.
   */
  public static Properties readProperties(RandomAccessFile raf) throws IOException {
    Properties props = new Properties();
    int count = raf.readInt();
    for (int i = 0; i < count; i++) {
      String name = readString(raf);
      props.setProperty(name, readString(raf));
    }
    return props;
  }

  static void writeString(RandomAccessFile raf, String s) throws IOException {
    byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
    raf.writeInt(bytes.length);
    raf.write(bytes);
  }

  static String readString(RandomAccessFile raf) throws IOException {
    byte[] bytes = new byte[raf.readInt()];
    raf.readFully(bytes);
    return new String(bytes, StandardCharsets.UTF_8);
  }
}
