/*
 * Stand-in for the vendor XML parser's constants (oracle.xml.parser.v2.XMLConstants),
 * which are not available here. The XSLT engines look up the secure-processing
 * attribute of the XSLProcessor here by reflection.
 */
package oracle.xml.parser.v2;

public interface XMLConstants {

  public static final String FEATURE_SECURE_PROCESSING =
    javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING;
}
