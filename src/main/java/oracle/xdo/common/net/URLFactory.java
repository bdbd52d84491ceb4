/*
 * Builds java.net.URL objects, sending common protocols through the standard URL constructor and
 * any other protocol through a URLStreamHandler found by class name. createURL parses the scheme
 * and checks it against the common list, which is computed once at class load. For any other
 * scheme it asks getURLStreamHandler, which checks the shared handler cache before searching the
 * handler packages. Handlers that are found stay in that static table for the life of the class,
 * and isInternal reports only on protocols already resolved this way.
 */
package oracle.xdo.common.net;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandler;
import java.util.Hashtable;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;

/**
 *  URL creation factory for internal and external URLs.
 * 
 *  It handles the URL creation for "common" protocols in the regular Java's  way,
 *  which are "http", "ftp", "file" and, if supported, "https", and utilize internal
 *  protocol handles for special purposes protocols.
 * 
 *  The protocol handlers are "Handler" classes looked up in the handler packages
 *  and cached once found.
 */
public class URLFactory
{

    /**
     * Searched in this order; the first package holding a loadable Handler for a protocol wins.
     */
    private static final String[] HANDLER_PACKAGES =
        { "oracle.xdo.common.net.protocol",
          "oracle.xdo.servlet.resources",
          "oracle.xdo.common.security" };

    private static final String[] COMMON_PROTOCOLS = getCommonProtocols();

    private static final Hashtable<String, URLStreamHandler> sProtocolHandles =
        new Hashtable<String, URLStreamHandler>(31);

    /**
     * The https entry is added only when a plain URL construction with that scheme succeeds,
     * because the standard constructor throws MalformedURLException when no handler for the scheme
     * exists.
     */
    private static String[] getCommonProtocols()
    {
        boolean httpsUnsupported = false;
        try {
            new URL("https://oracle.com/");
        } catch (MalformedURLException e) {
            // Assume we don't support https if an exception is thrown
            httpsUnsupported = true;
        }
        
        if (httpsUnsupported)
            return new String[] { "http", "ftp", "file" };
            
        return new String[] { "http", "ftp", "file", "https" };
    }
    

    private static final boolean isCommonProtocol(String protocol)
    {
        // The comparison is exact and case-sensitive, so "HTTP" is not treated as common and goes
        // to handler lookup.
        for (int i = 0; i < COMMON_PROTOCOLS.length; i++) {
            if (COMMON_PROTOCOLS[i].equals(protocol))
                return true;
        }

        return false;
    }

    private static String getProtocol(String s)
    {
        int colon = -1;
        // Requiring the colon past index 0 makes ":x" yield null. A Windows path such as
        // "C:\tmp\a.xml" yields "C", which is not common, so createURL tries a handler lookup
        // before falling back to the standard constructor.
        if (s != null && (colon = s.indexOf(":")) > 0) {
            String protocol = s.substring(0, colon).trim();
            if (protocol.length() <= 0)
                protocol = null;

            return protocol;
        }

        return null;
    }

    private static URLStreamHandler getURLStreamHandler(String protocol)
    {
        URLStreamHandler handler = null;
        Class handlerClass = null;
        if (protocol != null && protocol.length() > 0) {
            // 1. Check if the protocol is cached.
            handler = sProtocolHandles.get(protocol);
            if (handler != null)
                return handler;

            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            // 2. Instantiate the handler class and cache it.
            for (int i = 0; i < HANDLER_PACKAGES.length; i++) {
                // For protocol "abc" the first candidate is
                // oracle.xdo.common.net.protocol.abc.Handler.
                String className = HANDLER_PACKAGES[i] + "." + protocol + ".Handler";
                try {
                    handlerClass = Class.forName(className, true, classLoader);
                    handler = (URLStreamHandler) handlerClass.newInstance();
                    Logger.log("URLFactory: Protocol handler '" + className +
                               "' is found and used.", Logger.STATEMENT);
                    // Only successes are cached, so a protocol with no handler repeats the full
                    // package search and error log on every call.
                    sProtocolHandles.put(protocol, handler);
                    return handler;
                } catch (ClassNotFoundException e) {
                    // Try next handler package.
                    continue;
                } catch (InstantiationException e) {
                    Logger.log(e, Logger.ERROR);
                    // Bad instantiation. Try the next handler package.
                    continue;
                } catch (IllegalAccessException e) {
                    Logger.log(e, Logger.ERROR);
                    // Bad instantiation. Try the next handler package.
                    continue;
                }
            }

            // The exception is built only to be logged; the method still returns null so createURL
            // can fall back.
            XDOException e = new XDOException("URLFactory: Protocol '" + protocol + "' is not found.");
            Logger.log(e, Logger.ERROR);
        }

        return handler;
    }

    public static boolean isInternal(URL url)
    {
        String protocol = url.getProtocol();
        if (protocol != null) {
            // True only after getURLStreamHandler has cached a handler for this protocol, so an
            // internal scheme not yet resolved by createURL reports false.
            return sProtocolHandles.get(protocol) != null ? true : false;
        } else
            return false;
    }

    public static URL createURL(URL baseUrl, String urlStr) throws MalformedURLException
    {
        URL url = null;
        URLStreamHandler urlHandler = null;
        String protocol = getProtocol(urlStr);

        // Common or schemeless strings skip handler lookup; a relative string such as "a/b.xml"
        // then resolves against baseUrl.
        if ((protocol != null) && !isCommonProtocol(protocol)) {
            urlHandler = getURLStreamHandler(protocol);
            if (urlHandler != null) {
                try {
                    url = new URL(baseUrl, urlStr, urlHandler);
                } catch (MalformedURLException e) {
                    Logger.log("Invalid url '" + urlStr + "'.", Logger.ERROR);
                    throw e;
                }
            }
        }

        // Reached for common protocols and when no handler was found; for an unknown scheme the
        // standard constructor throws MalformedURLException, which is logged and rethrown.
        if (url == null) {
            try {
                url = new URL(baseUrl, urlStr);
            } catch (MalformedURLException e) {
                Logger.log("Invalid url '" + urlStr + "'.", Logger.ERROR);
                throw e;
            }
        }

        return url;
    }

    public static URL createURL(String urlStr) throws MalformedURLException
    {
        // With no base, a string without a scheme cannot resolve, and the standard constructor
        // throws MalformedURLException.
        return createURL(null, urlStr);
    }
}
