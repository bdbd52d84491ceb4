package oracle.xdo.common.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

public class XMLFlattenerTest
{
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
  public void anIllegalCharacterInTheDataIsReplaced() throws Exception
  {
    assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ROWSET>\n<ROW><N>a b</N></ROW>\n</ROWSET>\n",
                 flatten("<R><D><N>a\u0001b</N></D></R>", null));
  }
}
