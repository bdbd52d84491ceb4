/*
 * Stand-in for the vendor XSLT processor's compiled stylesheet
 * (oracle.xml.parser.v2.XSLStylesheet), which is not available here: JDK TrAX
 * templates and the stylesheet parameters.
 */
package oracle.xml.parser.v2;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

public class XSLStylesheet {

  private final Templates mTemplates;
  private final Map<String, String> mParams = new LinkedHashMap<String, String>();

  XSLStylesheet(Templates templates) {
    mTemplates = templates;
  }

  /**
   * Sets a stylesheet parameter to the value of an XPath expression, e.g.
   * 'rtl' for the string rtl.
   */
  public void setParam(String name, String expression) throws XSLException {
    try {
      mParams.put(name, XPathFactory.newDefaultInstance().newXPath().evaluate(expression, (Object)null));
    } catch (XPathExpressionException e) {
      throw new XSLException(e);
    }
  }

  Transformer newTransformer() throws TransformerConfigurationException {
    Transformer transformer = mTemplates.newTransformer();
    for (Map.Entry<String, String> param : mParams.entrySet())
      transformer.setParameter(param.getKey(), param.getValue());
    return transformer;
  }
}
