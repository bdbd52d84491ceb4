/*
 * Stand-in for the vendor XSLT processor's error (oracle.xml.parser.v2.XSLException),
 * which is not available here. It wraps the TrAX error of a stylesheet
 * compilation or transformation.
 */
package oracle.xml.parser.v2;

public class XSLException extends Exception {

  public XSLException(Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
