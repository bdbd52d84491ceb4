package oracle.xdo.template.fo.xml2xsd;

import org.w3c.dom.Document;

/**
 * Optimizes a stylesheet for a data model. This form leaves the stylesheet
 * as it is.
 */
public class OptimizeXSL {

  public OptimizeXSL(DataModel model) {
  }

  public void optimize(Document xsl) {
  }
}
