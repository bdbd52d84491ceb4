/*
 * Takes a data model through translation. Labels and the description are extracted as trans units,
 * an XLIFF document is generated from them, and targets are filled in. That document is printed
 * and reparsed, read back as trans units along with its locale, and applied to the model. A last
 * test pins two hash helpers to fixed outputs for one input.
 */
package oracle.xdo.common.xliff;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.junit.jupiter.api.Test;

public class XDMXLIFFUtilTest
{
  /**
   * A parameter label, a group label and two elements, one without a label, give three units. The
   * group name contains a space.
   */
  private static final String XDM =
    "<dataModel>\n"
    + "  <parameters>\n"
    + "    <parameter name=\"P_REGION\">\n      <input label=\"Region\"/>\n    </parameter>\n"
    + "  </parameters>\n"
    + "  <output rootName=\"DATA\"><nodeList name=\"q1\"><dataStructure>\n"
    + "    <group name=\"G SALES\" label=\"Sales\">\n"
    + "      <element name=\"AMOUNT\" label=\"Amount\"/><element name=\"NOTE\"/>\n"
    + "    </group>\n"
    + "  </dataStructure></nodeList></output>\n"
    + "</dataModel>";

  private static XMLDocument parse(String xml) throws Exception
  {
    DOMParser parser = new DOMParser();
    // Whitespace is kept so the parsed document keeps the text as written.
    parser.setPreserveWhitespace(true);
    parser.parse(new StringReader(xml));
    return parser.getDocument();
  }

  @Test
  public void labelsAreExtractedAndTranslatedXLIFFAppliedBack() throws Exception
  {
    XDMXLIFFUtil util = new XDMXLIFFUtil();
    XMLDocument xdm = parse(XDM);
    ArrayList<TransUnit> units = util.extractTransUnits(xdm);
    // NOTE has no label and yields no unit.
    assertEquals(3, units.size());
    // The keyword is a per-kind prefix plus the name with its space written as +. The asserted
    // order is the group, then the element, then the parameter.
    assertEquals("gip_G+SALES", units.get(0).getKeyword());
    assertEquals("Sales", units.get(0).getSourceValue());
    assertEquals("eip_AMOUNT", units.get(1).getKeyword());
    assertEquals("pip_P_REGION", units.get(2).getKeyword());
    assertEquals("Region", units.get(2).getSourceValue());

    // the translator fills in the targets of the XLIFF made from the units
    util.setTargetLanguage("fr_FR");
    XMLDocument xliff = util.generateXLIFF(units);
    assertEquals(XLIFFHeader.XLIFF_DATA_TYPE_XDM,
                 ((Element)xliff.getElementsByTagName("file").item(0)).getAttribute("datatype"));
    NodeList targets = xliff.getElementsByTagName("target");
    String[] french = { "Ventes", "Montant", "R\u00e9gion" };
    // Targets are filled in the same order as the units were extracted.
    for (int i = 0; i < french.length; i++)
      targets.item(i).setTextContent(french[i]);
    // Printing and reparsing shows the XLIFF survives serialization, accented text included.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    xliff.print(out);
    DOMParser parser = new DOMParser();
    parser.parse(new ByteArrayInputStream(out.toByteArray()));
    xliff = parser.getDocument();

    // The units come back keyed by keyword, each with both its source and its target.
    Hashtable read = CommonXLIFFUtil.XLIFF2TransUnits(xliff);
    assertEquals(3, read.size());
    assertEquals("Montant", ((TransUnit)read.get("eip_AMOUNT")).getTargetValue());
    assertEquals("Amount", ((TransUnit)read.get("eip_AMOUNT")).getSourceValue());
    assertEquals(Locale.FRANCE, CommonXLIFFUtil.getLocale(xliff));
    // A header built with no properties reports en as its locale.
    assertEquals(new Locale("en"), CommonXLIFFUtil.getLocale(XLIFFHeader.generateXLIFFHeader(null)));

    util.applyXLIFF(xdm, xliff);
    assertEquals("Ventes", ((Element)xdm.getElementsByTagName("group").item(0)).getAttribute("label"));
    assertEquals("Montant", ((Element)xdm.getElementsByTagName("element").item(0)).getAttribute("label"));
    // NOTE had no unit, so it still has no label; DOM's getAttribute returns an empty string for a
    // missing attribute.
    assertEquals("", ((Element)xdm.getElementsByTagName("element").item(1)).getAttribute("label"));
    assertEquals("R\u00e9gion", ((Element)xdm.getElementsByTagName("input").item(0)).getAttribute("label"));
  }

  @Test
  public void theDescriptionIsExtractedDecodedAndAppliedEncoded() throws Exception
  {
    XDMXLIFFUtil util = new XDMXLIFFUtil();
    // The stored description uses + for spaces. Extraction decodes it, and applying encodes the
    // translation the same way.
    XMLDocument xdm = parse("<dataModel><description>Sales+report</description></dataModel>");
    ArrayList<TransUnit> units = util.extractTransUnits(xdm);
    assertEquals(1, units.size());
    assertEquals("dmd", units.get(0).getKeyword());
    assertEquals("Sales report", units.get(0).getSourceValue());

    XMLDocument xliff = util.generateXLIFF(units);
    xliff.getElementsByTagName("target").item(0).setTextContent("Rapport des ventes");
    util.applyXLIFF(xdm, xliff);
    assertEquals("Rapport+des+ventes", xdm.getElementsByTagName("description").item(0).getTextContent());
  }

  @Test
  public void hashValues()
  {
    assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CommonXLIFFUtil.getHashValue("abc"));
    assertEquals("17862", CommonXLIFFUtil.hashValueHex("abc"));
  }
}
