package oracle.xdo.template.fo.xml2xsd;

/**
 * The data model of an XML data source, which OptimizeXSL can tailor a
 * stylesheet to. The XSLT engines take it from the thread context ("DataModel").
 */
public class DataModel {
}
