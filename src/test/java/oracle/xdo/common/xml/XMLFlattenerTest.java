package oracle.xdo.common.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.xdo.common.xml.flatten.DataModel;
import oracle.xdo.common.xml.flatten.DocLoader;
import oracle.xdo.common.xml.flatten.ElementModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class XMLFlattenerTest
{
  @TempDir Path mDir;

  // D#1 has neither A nor B; A#1 holds S, A#2 does not; D#2 has two Bs
  private static final String DATA = "<?xml version=\"1.0\"?>\n<R x=\"1\">\n" +
    "  <D><N>d1</N><E/></D>\n" +
    "  <D>\n    <N>d2</N>\n    <A><X>a1</X><S><Y>s1</Y></S></A>\n    <A><X>a2</X></A>\n" +
    "    <B><Z>b1</Z></B>\n    <B><Z>b2</Z></B>\n  </D>\n" +
    "  <D><N>d3</N><A><X>a3</X><S><Y>s3</Y></S><S><Y>s4</Y></S></A><E>e &amp; 3</E></D>\n</R>\n";

  private static String flatten(String data, String flatElement) throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new XMLFlattener(new ByteArrayInputStream(data.getBytes("UTF-8"))).outputFlatXML(out, flatElement);
    return out.toString("UTF-8");
  }

  @Test
  public void outputFlatXMLWritesOneRowPerCombinationOfGroups() throws Exception
  {
    assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ROWSET>\n" +
      "<ROW><N>d1</N><E/><X/><Y/><Z/></ROW>\n" +
      "<ROW><N>d2</N><E/><X>a1</X><Y>s1</Y><Z>b1</Z></ROW>\n" +
      "<ROW><N>d2</N><E/><X>a2</X><Y/><Z>b1</Z></ROW>\n" +
      "<ROW><N>d2</N><E/><X>a1</X><Y>s1</Y><Z>b2</Z></ROW>\n" +
      "<ROW><N>d2</N><E/><X>a2</X><Y/><Z>b2</Z></ROW>\n" +
      "<ROW><N>d3</N><E>e &amp; 3</E><X>a3</X><Y>s3</Y><Z/></ROW>\n" +
      "<ROW><N>d3</N><E>e &amp; 3</E><X>a3</X><Y>s4</Y><Z/></ROW>\n" +
      "</ROWSET>\n", flatten(DATA, null));
  }

  @Test
  public void flatElementMakesItsOccurrencesTheRows() throws Exception
  {
    assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ROWSET>\n" +
      "<ROW><X>a1</X><Y>s1</Y></ROW>\n<ROW><X>a2</X><Y/></ROW>\n" +
      "<ROW><X>a3</X><Y>s3</Y></ROW>\n<ROW><X>a3</X><Y>s4</Y></ROW>\n</ROWSET>\n", flatten(DATA, "A"));
  }

  @Test
  public void docLoaderTrimsTextSplitAroundAnInstructionAsAWhole() throws Exception
  {
    Path xml = mDir.resolve("d.xml");
    Files.write(xml, "<R><D><N> a <?keep?> b </N></D></R>".getBytes("UTF-8"));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new DocLoader(XMLFlattener.createDataModel(xml.toFile()), null, true).process(xml.toFile(), out, null, null);
    assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ROWSET>\n<ROW><N>a  b</N></ROW>\n</ROWSET>\n",
                 out.toString("UTF-8"));
  }

  @Test
  public void aFailedFinalWriteIsReported()
  {
    OutputStream full = new OutputStream()
    {
      private int mLeft = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".length();

      public void write(int b) throws IOException
      {
        if (mLeft-- <= 0)
          throw new IOException("disk full");
      }
    };
    assertThrows(IOException.class, () ->
      new XMLFlattener(new ByteArrayInputStream(DATA.getBytes("UTF-8"))).outputFlatXML(full, null));
  }

  @Test
  public void relativePathsToASiblingWithALongerNameAndToAnAncestor()
  {
    DataModel dm = new DataModel();
    ElementModel r = dm.getOrCreate(null, "R", "R", null);
    ElementModel a = dm.getOrCreate(null, "A", "A", r);
    ElementModel ab = dm.getOrCreate(null, "AB", "AB", r);
    ElementModel x = dm.getOrCreate(null, "X", "X", a);
    int[] info = new int[2];
    assertEquals("../AB", ab.getRelativePath(a, true, info));
    assertEquals("..", a.getRelativePath(x, true, info));
  }

  @Test
  public void anIllegalCharacterInTheDataIsReplaced() throws Exception
  {
    assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ROWSET>\n<ROW><N>a b</N></ROW>\n</ROWSET>\n",
                 flatten("<R><D><N>a\u0001b</N></D></R>", null));
  }
}
