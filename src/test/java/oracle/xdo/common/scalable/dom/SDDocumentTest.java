/*
 * Builds a small SD bin file by hand and checks SDDocument round trips. The file is loaded,
 * printed as XML and as a dump, saved back with data byte-for-byte, and saved without data so that
 * only the table model comes back. writeSample is public so other tests can use the same file as
 * their fixture. Further tests cover escaping of markup, creating tables under a parent, and
 * copying an SDLocation over a join set.
 */
package oracle.xdo.common.scalable.dom;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.xdo.common.scalable.ScalableArray;
import oracle.xdo.common.scalable.ScalableContext;

public class SDDocumentTest
{
  @TempDir Path mDir;

  /**
   * Writes an SD bin file: ROOT(TITLE) with child JE_HEADER(JE_HEADER_ID) with child
   * JE_LINE(ACCOUNTED_CR, ACCOUNTED_DR); header H1 has two lines, H2 one.
   */
  public static void writeSample(File f) throws IOException
  {
    writeSample(f, "Journal");
  }

  /** The sample with the given TITLE. */
  public static void writeSample(File f, String title) throws IOException
  {
    // The string table in index order: records point into it, so 0 is the title, 1 and 2 are the
    // header ids, and 3 to 5 are the amounts.
    String[] strings = { title, "H1", "H2", "100", "0", "25.5" };
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // An eleven-byte signature written as one byte per char, followed by the number of table
    // definitions.
    out.writeBytes("XDO11GSDB01");
    out.writeShort(3);
    // Parents refer to earlier tables by index: ROOT has -1 for none, JE_HEADER's 0 is ROOT, and
    // JE_LINE's 1 is JE_HEADER.
    table(out, "ROOT", -1, "TITLE");
    table(out, "JE_HEADER", 0, "JE_HEADER_ID");
    table(out, "JE_LINE", 1, "ACCOUNTED_CR", "ACCOUNTED_DR");
    // A placeholder long is written for the string table's offset and patched once that position
    // is known.
    int strLocPos = out.size();
    out.writeLong(0);
    // Each record is a table index followed by one string index per column, with -1 for no value.
    // For example, {2, -1, 3} is a JE_LINE with no ACCOUNTED_CR and ACCOUNTED_DR "100". The
    // expected XML nests each line under the header record written before it.
    int[][] records = { {0, 0}, {1, 1}, {2, 3, 4}, {2, -1, 3}, {1, 2}, {2, 5, 4} };
    for (int[] rec : records) {
      out.writeShort(rec[0]);
      for (int i = 1; i < rec.length; i++)
        out.writeInt(rec[i]);
    }
    out.writeShort(-1234);
    int strPos = out.size();
    // Each string is written as a length and then its UTF-8 bytes. The length is the char count,
    // which equals the byte count only for ASCII text such as every title these tests pass.
    out.writeInt(strings.length);
    for (String s : strings) {
      out.writeInt(s.length());
      out.write(s.getBytes(StandardCharsets.UTF_8));
    }
    byte[] data = bytes.toByteArray();
    // Fills the placeholder with the string table's offset.
    ByteBuffer.wrap(data).putLong(strLocPos, strPos);
    Files.write(f.toPath(), data);
  }

  private static void table(DataOutputStream out, String name, int parent, String... columns) throws IOException
  {
    // Table and column names are a short length followed by UTF-16 chars, unlike the UTF-8 strings
    // in the string table.
    out.writeShort(name.length());
    out.writeChars(name);
    out.writeShort(parent);
    out.writeShort(columns.length);
    for (String col : columns) {
      out.writeShort(col.length());
      out.writeChars(col);
    }
  }

  private SDDocument load(File f) throws IOException
  {
    SDDocument doc = new SDDocument(new ScalableContext(null, null, mDir.toFile(), null));
    doc.loadFromBinFile(f);
    return doc;
  }

  private String xmlAndDump(SDDocument doc) throws IOException
  {
    File xml = mDir.resolve("out.xml").toFile(), dump = mDir.resolve("out.txt").toFile();
    doc.saveToXMLFile(xml, false);
    doc.dump(dump);
    // Joining both outputs lets one string comparison cover the XML and the dump.
    return Files.readString(xml.toPath()) + Files.readString(dump.toPath());
  }

  @Test
  public void loadSaveWithAndWithoutDataAndLoadAgain() throws Exception
  {
    File in = mDir.resolve("in.bin").toFile(), saved = mDir.resolve("saved.bin").toFile();
    writeSample(in);
    SDDocument doc = load(in);
    String first = xmlAndDump(doc);
    // The empty ACCOUNTED_CR prints as an empty element. In the dump, each table's first number is
    // its record count (1 root, 2 headers, 3 lines), the c= value equals its column count, and
    // each column shows its table's count.
    assertEquals("<?xml version = '1.0' encoding = 'UTF-8'?>\n<ROOT>\n  <TITLE>Journal</TITLE>\n"
                 + "  <JE_HEADER>\n    <JE_HEADER_ID>H1</JE_HEADER_ID>\n"
                 + "    <JE_LINE>\n      <ACCOUNTED_CR>100</ACCOUNTED_CR>\n      <ACCOUNTED_DR>0</ACCOUNTED_DR>\n    </JE_LINE>\n"
                 + "    <JE_LINE>\n      <ACCOUNTED_CR/>\n      <ACCOUNTED_DR>100</ACCOUNTED_DR>\n    </JE_LINE>\n"
                 + "  </JE_HEADER>\n  <JE_HEADER>\n    <JE_HEADER_ID>H2</JE_HEADER_ID>\n"
                 + "    <JE_LINE>\n      <ACCOUNTED_CR>25.5</ACCOUNTED_CR>\n      <ACCOUNTED_DR>0</ACCOUNTED_DR>\n    </JE_LINE>\n"
                 + "  </JE_HEADER>\n</ROOT>\n"
                 + "SDDocument dump ...\nAll elements from mAllElements ...\n/ROOT [1, c=1]\n/ROOT/JE_HEADER [2, c=1]\n"
                 + "/ROOT/JE_HEADER/JE_HEADER_ID [2]\n/ROOT/JE_HEADER/JE_LINE [3, c=2]\n"
                 + "/ROOT/JE_HEADER/JE_LINE/ACCOUNTED_CR [3]\n/ROOT/JE_HEADER/JE_LINE/ACCOUNTED_DR [3]\n/ROOT/TITLE [1]\n",
                 first);

    // Saving with data must reproduce the hand-built bytes exactly, so the writer and this fixture
    // agree on every field.
    doc.saveToBinFile(saved, true);
    assertArrayEquals(Files.readAllBytes(in.toPath()), Files.readAllBytes(saved.toPath()));
    assertEquals(first, xmlAndDump(load(saved)));

    // Without data, over the file saved with data: the model alone comes back.
    doc.saveToBinFile(saved, false);
    doc.close();
    String model = xmlAndDump(load(saved));
    // The counts drop to 0 while the c= values stay, so tables and columns survive without their
    // records.
    assertTrue(model.contains("\n/ROOT [0, c=1]\n/ROOT/JE_HEADER [0, c=1]\n"), model);
    assertTrue(model.endsWith("/ROOT/JE_HEADER/JE_LINE/ACCOUNTED_DR [0]\n/ROOT/TITLE [0]\n"), model);
  }

  @Test
  public void xmlEscapesMarkupInValues() throws Exception
  {
    File in = mDir.resolve("in.bin").toFile(), xml = mDir.resolve("out.xml").toFile();
    writeSample(in, "R&D <Q1>");
    load(in).saveToXMLFile(xml, true);
    // &, < and > in a value must come out as entities.
    assertTrue(Files.readString(xml.toPath()).contains("<TITLE>R&amp;D &lt;Q1&gt;</TITLE>"));
  }

  @Test
  public void createTableMakesTheParentsOwnChild() throws Exception
  {
    SDDocument doc = new SDDocument(new ScalableContext(null, null, mDir.toFile(), null));
    // AB gets an X with a Y under it, so the names X and Y already exist elsewhere before A's X
    // and ROOT's Y are created.
    SDTable root = doc.createTable(null, "ROOT"), a = doc.createTable(root, "A"), ab = doc.createTable(root, "AB");
    doc.createTable(doc.createTable(ab, "X"), "Y");
    SDTable ax = doc.createTable(a, "X");
    assertEquals("/ROOT/A/X", ax.getFullPath());
    // Creating the same name under the same parent again returns the existing table instead of a
    // second one.
    assertSame(ax, doc.createTable(a, "X"));
    // A search scoped to A finds only A's X, not AB's X.
    assertArrayEquals(new SDTable[] { ax }, doc.findTables("X", a));
    // The Y under AB/X does not stop a direct Y under ROOT.
    assertEquals("/ROOT/Y", doc.createTable(root, "Y").getFullPath());
  }

  @Test
  public void locationOnAJoinSetCopiesAndStaysAtGotoParent() throws Exception
  {
    File in = mDir.resolve("in.bin").toFile();
    writeSample(in);
    SDDocument doc = load(in);
    SDJoinTables set = doc.createJoinTables(ScalableArray.DataType.DT_INT);
    // The set holds entries 0 and 2 of ACCOUNTED_CR, whose values in the sample are 100 and 25.5.
    set.insertData(0, doc.findColumns("ACCOUNTED_CR", null)[0]);
    set.insertData(2, doc.findColumns("ACCOUNTED_CR", null)[0]);
    // A copy of a copy, so the copy constructor must carry the join set along and not just a plain
    // position.
    SDLocation copy = new SDLocation(new SDLocation(set));
    // gotoParent must not leave the set: the next step still lands on entry 2 (25.5) and skips the
    // empty line between.
    copy.gotoParent();
    assertTrue(copy.gotoNext());
    assertEquals("25.5", copy.getValue());
  }
}
