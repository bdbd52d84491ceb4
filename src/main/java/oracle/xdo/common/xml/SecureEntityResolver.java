package oracle.xdo.common.xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import oracle.xdo.XDOException;
import oracle.xdo.common.lang.StringUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.net.URLFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * SecureEntityResolver is used to limit the external references which are
 * resolved. The following properties can be configured:
 * 
 * <pre>
 * <code>xdk-secure-io-mode</code>=[true/false]
 * <code>xdk-secure-allow-access</code>NN=[Url]
 * <code>xdk-secure-prohibit-access</code>NN=[Url]
 * </pre>
 * 
 * <br>
 * where <code>NN</code> is a two digit rule number starting at <code>01</code>
 * (<code>01, 02, 03,</code> etc.).
 * 
 * <br>
 * Examples: <br>
 * To disallow all accesses without hint of <code>xdk-secure-allow-access</code> :
 * <code>xdk-secure-io-mode=true</code> <br>
 * To allow accesses which access url match <code>./*.xsl</code> :
 * <code>xdk-secure-allow-access01=./*.xsl</code>
 */
public class SecureEntityResolver
  implements EntityResolver {

  /**
   * Constructor.
   * 
   * @param secureMode <code>true</code> if secure IO access should be used.
   *                   The same as <code>xdk-secure-io-mode</code> property
   */
  public SecureEntityResolver(boolean secureMode,
                              Properties props) {
    mIsSecureMode = secureMode;
    mProps = props;
  }

  /**
   * Set the base URL, used to create correct URL from relative 
   * <code>systemId</code>.
   */
  public void setBaseURL(URL baseURL) {
    mBaseURL = baseURL;
  }

  /**
   * SAX style resolver method.
   * 
   * @param orgUri  System Id which should be used to resolve.
   * @return the resolved URI as an InputSource
   * @exception SAXException SAX error
   * @exception IOException  I/O exception
   */
  public InputSource resolveEntity(String baseUrlStr,
                                   String orgUri)
    throws SAXException, IOException {
    String urlStr = orgUri;
    URL baseUrl = mBaseURL;
    
    // if baseUrl exists, create a new baseUrl
    if (baseUrlStr != null) {
      baseUrlStr = baseUrlStr.trim();
      if (baseUrlStr.length() <= 0) {
        baseUrlStr = null;
      } else {
        try {
          baseUrl = URLFactory.createURL(baseUrlStr);
        } catch (Exception ex) {
          // not a valid URL, continue with the default base
          baseUrl = mBaseURL;
        }
      }
    }
    
    URL url = URLFactory.createURL(baseUrl, orgUri);

    if (isSecureMode()) {

      URL checkUrl = url;
      urlStr = orgUri.trim();
      if (urlStr.toLowerCase().startsWith(RTF2XSL_PROTOCOL)) {

        int underscore = urlStr.indexOf("_");
        if (underscore >= 0) {
          urlStr = urlStr.substring(RTF2XSL_PROTOCOL.length() + 3, underscore) + ":" +
                   urlStr.substring(underscore + 1, urlStr.length());
          checkUrl = URLFactory.createURL(baseUrl, urlStr);
        }
      }

      if (!URLFactory.isInternal(checkUrl)) {
        if (!checkRules(checkUrl)) {
          String errMsg = "Disallowed access URL '" + checkUrl.toExternalForm() + "'.";
          Logger.log(errMsg, Logger.ERROR);
          throw new MalformedURLException(errMsg);
        }
      }
    }

    InputStream is = url.openStream();
    InputSource inSource = new InputSource(is);
    inSource.setPublicId(baseUrlStr);
    inSource.setSystemId(urlStr);

    return inSource;
  }

  /**
   * Check the URL against the rule which specified in properties
   * 
   * @param url URL which is about to be used
   * @return <code>true</code> if the URL is considered safe, and
   *         <code>false</code> otherwise.
   */
  private boolean checkRules(URL url) {

    int ruleIndex = 0;
    boolean hasMatch = true;

    while (hasMatch) {
      ruleIndex++;

      String key = "xdk-secure-allow-access" + StringUtil.IntToStrLPad(ruleIndex, 2, '0');
      String val = mProps.getProperty(key, null);
      UrlRule rule;

      // no allow rule at this index, check the prohibit rule
      if (val == null) {
        key = "xdk-secure-prohibit-access" + StringUtil.IntToStrLPad(ruleIndex, 2, '0');
        val = mProps.getProperty(key, null);

        if (val != null) {
          try {
            rule = new UrlRule(val, key);
            if (rule.isCovered(url)) {
              return false;
            }
          } catch (XDOException ex) {
            // should not happen, but never mind ...
            Logger.log(ex.getMessage(), Logger.ERROR);
          }
        } else {

          // reach end of rule list, not covered by rule
          hasMatch = false;
        }

      } else {
        try {
          rule = new UrlRule(val, key);
          if (rule.isCovered(url)) {
            return true;
          }
        } catch (XDOException ex) {
          // should not happen, but never mind ...
          Logger.log(ex.getMessage(), Logger.ERROR);
        }
      }
    }
    return false;
  }

  /**
   * Check if the secure mode is turned ON or OFF.
   * 
   * @return <code>true</code> if secure mode is ON and <code>false</code> if
   *         secure mode is OFF.
   */
  public boolean isSecureMode() {
    return mIsSecureMode;
  }

  /** secure access mode. Used to check the URL. */
  private boolean mIsSecureMode = true;

  /** base URL, used to create correct URL from relative systemId */
  private URL     mBaseURL      = null;

  private Properties mProps;

  public static final String RTF2XSL_PROTOCOL = "rtf2xsl";
}
