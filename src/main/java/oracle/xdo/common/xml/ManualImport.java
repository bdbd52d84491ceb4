/*
 * Inlines XSL import elements into a stylesheet, so the stylesheet no longer depends on them at
 * transform time. doManualImport parses the source into a DOM. doImport then replaces each import
 * with the imported sheet's templates and top-level variables, recursing into that sheet's own
 * imports first. The merged document is serialized back to UTF-8 bytes. Import targets are fetched
 * through a SecureEntityResolver built from the same properties, so the secure-mode access rules
 * apply to every href, and when nothing is imported or a step fails the caller gets its own source
 * back, rewound where possible.
 */
package oracle.xdo.common.xml;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.fo.util.Uri;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * This class manually imports sub-templates into the template.
 */
public class ManualImport {
    /**
     * The XSLT namespace and the element and attribute local names searched for during merging.
     */
    private static final String NAMESPACE_XSL           = "http://www.w3.org/1999/XSL/Transform";
    private static final String XSL_IMPORT              = "import";
    private static final String XSL_TEMPLATE            = "template";
    private static final String XSL_ATTR_HREF           = "href";
    private static final String XSL_ATTR_NAME           = "name";
    private static final String XSL_VARIABLE            = "variable";
    private static final String XSL_ATTR_MATCH          = "match";
    /**
     * Resolves each import href against the base URL and enforces the xdk-secure rules when secure
     * mode is on.
     */
    private SecureEntityResolver mSecureER;
    private URL mBaseUrl;
    private Properties mProps;
    
    /**
     * Secure mode is on only when xdk-secure-io-mode equals "true", ignoring case; a missing
     * property means off. A null base URL falls back to the URL of the current directory, so
     * relative hrefs still resolve.
     */
    public ManualImport(Properties props,
                        URL           baseUrl) {
        boolean isSecure = "true".equalsIgnoreCase(props.getProperty("xdk-secure-io-mode", "false"));

        if (baseUrl == null) {
            try {
                baseUrl = Uri.createURL(".");
            } catch (IOException e) {
                // won't happen
            }
        }

        mSecureER = new SecureEntityResolver(isSecure, props);
        mSecureER.setBaseURL(baseUrl);
        mBaseUrl = baseUrl;        
        mProps = props;
    }
 

    /**
     * Returns a new UTF-8 ByteArrayInputStream holding the merged stylesheet when at least one
     * import was inlined. Otherwise, including on any error, it returns src itself. Errors are
     * logged, never thrown.
     */
    public Object doManualImport(Object src) {
        Object result = src;

        try {
            // Load source as XMLDocument
            XMLDocument doc = XSLTClassic.loadXslAsXMLDocument(src, mBaseUrl);
            // Do manual import
            int impCount = doImport(doc);

            if (impCount > 0) {
                // Get the output
                ByteArrayOutputStream bytesOut = new ByteArrayOutputStream(1048576);
                doc.print(bytesOut, "utf-8");
                bytesOut.close();
                
                // Convert output back to source
                result = new ByteArrayInputStream(bytesOut.toByteArray());
                Logger.log(this, "Succeeded doing " + impCount + " imports.", Logger.STATEMENT);
            } else if (impCount < 0) {
                Logger.log(this, "Encountered error.", Logger.STATEMENT);
            } else {
                Logger.log(this, "No import statement.", Logger.STATEMENT);
            }
        } catch (Exception e) {
            // failed to do import, just return the original template source
            Logger.log(this, "Encountered error.", Logger.ERROR);
            Logger.log(e);
        }

        try {
            // no matter if the result is success or not, reset mark on the input source if posibble
            if (result == src) {
                Logger.log(this, "Reset input source.", Logger.STATEMENT);
                if (src instanceof InputStream) {
                    InputStream srcInStream = (InputStream) src;
                    srcInStream.reset();
                } else if (src instanceof Reader) {
                    Reader srcReader = (Reader) src;
                    srcReader.reset();
                }
            }
        } catch (Exception e) {
            Logger.log(this, "Encountered error when reset input source.", Logger.ERROR);
            Logger.log(e);
        }

        return result;
    }
    
    /**
     * Returns the number of imports inlined in xslDoc and in every sheet it pulls in, or -1 as
     * soon as any import cannot be resolved, parsed or merged; xslDoc may already be partly
     * changed by then. vars collects top-level variable names already present, so imported
     * variables never duplicate them.
     */
    private int doImport(Document xslDoc) {
        int result = 0;
        Hashtable vars = new Hashtable();
        XSLTClassic.updateImportVars(this, xslDoc, mProps);
        
        Element root = xslDoc.getDocumentElement();
        // This NodeList is live and searches all descendants, not only the children of the root.
        NodeList importNodes = root.getElementsByTagNameNS(NAMESPACE_XSL, XSL_IMPORT);
        
        if (importNodes != null) {
            int impNodesLng = importNodes.getLength();
            for (int impNodesIdx = 0; impNodesIdx < impNodesLng; impNodesIdx++) {
                // the live list drops each import once it is removed below
                Node importNode = importNodes.item(0);
                Element impElm = (Element) importNode;
                String importHRef = impElm.getAttribute(XSL_ATTR_HREF);

                InputStream inStream = null;
                try {
                    // remove import; its declarations go where it stood, before the template's own
                    Node importPos = importNode.getNextSibling();
                    root.removeChild(importNode);

                    // resolve the import
                    InputSource inSource = mSecureER.resolveEntity(mBaseUrl.toExternalForm(), importHRef);
                    inStream = inSource.getByteStream();

                    // load the subt
                    XMLDocument subtXml = XSLTClassic.loadXslAsXMLDocument(inStream, mBaseUrl);
                    Element subRoot = subtXml.getDocumentElement();
                    int subCount = 0;
                    // do import in the subt
                    if ((subCount = doImport(subtXml)) < 0) {
                        return -1;
                    }
                    result += subCount;

                    // Find sub's template and add into template
                    NodeList templateNodes = subtXml.getElementsByTagNameNS(NAMESPACE_XSL, XSL_TEMPLATE);
                    if (templateNodes != null) {
                        int tmplNodesLng = templateNodes.getLength();
                        for (int tmplNodesIdx = 0; tmplNodesIdx < tmplNodesLng; tmplNodesIdx++) {
                            Element tmplElm = (Element) templateNodes.item(tmplNodesIdx);
                            String tmplMatch = tmplElm.getAttribute(XSL_ATTR_MATCH);
                            // A template matching the root "/" is left behind, so the importing
                            // sheet gets no second root template from it.
                            if ("/".equals(tmplMatch)) {
                                // no need to add main template
                                continue;
                            }

                            // add node
                            Node newTmplNode = xslDoc.adoptNode(tmplElm);
                            root.insertBefore(newTmplNode, importPos);
                            // the adopted template has left the live list
                            tmplNodesIdx--;
                            tmplNodesLng--;
                        }
                    }

                    // Find current template's variable and add as exists
                    NodeList variableNodes = xslDoc.getElementsByTagNameNS(NAMESPACE_XSL, XSL_VARIABLE);
                    if (variableNodes != null) {
                        int varNodesLng = variableNodes.getLength();
                        for (int varNodesIdx = 0; varNodesIdx < varNodesLng; varNodesIdx++) {
                            Element varElm = (Element) variableNodes.item(varNodesIdx);
                            String varName = varElm.getAttribute(XSL_ATTR_NAME);
                            if (varElm.getParentNode() != root) {
                                // only care about level 1
                                continue;
                            }

                            vars.put(varName, varName);
                        }
                    }

                    // Find sub's variable and add into template if not exists
                    variableNodes = subtXml.getElementsByTagNameNS(NAMESPACE_XSL, XSL_VARIABLE);
                    if (variableNodes != null) {
                        int varNodesLng = variableNodes.getLength();
                        for (int varNodesIdx = 0; varNodesIdx < varNodesLng; varNodesIdx++) {
                            Element varElm = (Element) variableNodes.item(varNodesIdx);
                            String varName = varElm.getAttribute(XSL_ATTR_NAME);
                            // For example, if the main sheet declares $a at top level and the
                            // sub-sheet declares $a and $b, only $b is moved. The importing
                            // sheet's declaration wins over the sub-sheet's, and among imports the
                            // first one processed wins. Variables nested in templates stay with
                            // their templates.
                            if (varElm.getParentNode() != subRoot || vars.containsKey(varName)) {
                                // only care about level 1 and no duplicated vars
                                continue;
                            }

                            // add node
                            Node newVarNode = xslDoc.adoptNode(varElm);
                            root.insertBefore(newVarNode, importPos);
                            vars.put(varName, varName);
                            // the adopted variable has left the live list
                            varNodesIdx--;
                            varNodesLng--;
                        }
                    }
                } catch (Exception e) {
                    Logger.log(this, "Failed to import sub-template '" + importHRef + "' caused by " + e.getMessage(), Logger.ERROR);
                    return -1;
                } finally {
                    try {
                        if (inStream != null) {
                            inStream.close();
                        }
                    } catch (Exception e) {
                        // don't care anymore
                    }
                    inStream = null;
                }
            }
            // Adds this sheet's own imports to the nested counts. A main sheet with two imports,
            // the first of which has one import of its own, yields 1 + 2 = 3.
            result += impNodesLng;
        }
        return result;
    }

    /**
     * Runs a merge on a fixed local file with default properties and the current directory as
     * base; the merged output is discarded.
     */
    public static void main(String[] args) {
        String inFile = "C:\\work\\cases\\sub-template\\main.xsl";
        InputStream is = null;

        try {
            Uri.createURL(".");
            ManualImport mi = new ManualImport(new Properties(), null);
            is = new BufferedInputStream(new FileInputStream(inFile));
            mi.doManualImport(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                // don't care anymore
            }
            is = null;
        }
    }
}
