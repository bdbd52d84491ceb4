/*
 * Finds resources whose names end with a given suffix, both in class path directories (searched
 * recursively) and inside jar files. It then reads each XML configuration it finds and maps
 * configuration names to application names. findFilesInClassPath splits the class path and passes
 * each element to findResourceInDirectory or findResourceInFile. Results are either absolute file
 * paths or "jarPath;entryName" strings. getEJBConfig opens each result through
 * getInputStreamFromEntry, parses it and keeps the AppModuleConfig elements whose DeployPlatform
 * starts with "Ejb". The no-argument getEJBConfig runs both steps for "bc4j.xcfg".
 */
package oracle.xdo.common.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import oracle.xdo.common.log.Logger;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResourceFinder {

  /**
   * scan classpath
   **/
  public ArrayList<String> findFilesInClassPath(String fileNamePattern) {
    ArrayList<String> result = new ArrayList<String>();
    String classPath = System.getProperty("java.class.path");
    Logger.log("java.class.path : " + classPath, Logger.STATEMENT);
    // split treats the platform separator (":" or ";") as a regular expression and yields one
    // element per class path entry.
    String[] pathElements = classPath.split(System.getProperty("path.separator"));	      
    
    for (String element : pathElements) {
	Logger.log(element, Logger.STATEMENT);
	try {
          File newFile = new File(element);
          // Any element that is not a directory goes to findResourceInFile, which returns nothing
          // for files that are unreadable or not named ".jar".
          if (newFile.isDirectory()) { //if it is directory, the scan it
            result.addAll(findResourceInDirectory(newFile, fileNamePattern));
          }          
          else { //if it is not, scan it as a jar file
             result.addAll(findResourceInFile(newFile, fileNamePattern));
          }
        }catch (IOException ioe) {
          // An IOException from one element is logged and the loop moves on, so the remaining
          // elements are still scanned.
          Logger.log("ClassPathSearcher:findFilesInClassPath:" + ioe.getMessage(), Logger.EXCEPTION);	      	          
	}
    }

    return result;
  }

  /**
   * search the entries of a jar file
   */
  public ArrayList<String> findResourceInFile(File resourceFile,
                                      String fileNamePattern) throws IOException {
    ArrayList<String> result = new ArrayList<String>();
    JarFile jarFile = null;
    try {
      // Only readable files whose absolute path ends with ".jar" are opened; for any other file
      // the result list stays empty.
      if (resourceFile.canRead() && resourceFile.getAbsolutePath().endsWith(".jar")) {
        Logger.log("jar file found: " + resourceFile.getAbsolutePath(), Logger.STATEMENT);
        //JAR 파일
        jarFile = new JarFile(resourceFile);

        Enumeration<JarEntry> entries = jarFile.entries();
        JarEntry singleEntry = null;

        while (entries.hasMoreElements()) {
          singleEntry = entries.nextElement();
          // This is a plain suffix test on the full entry name, so "bc4j.xcfg" matches
          // "a/b/bc4j.xcfg" and also "xbc4j.xcfg". Each match is stored as jar path, ";" and entry
          // name, which is the form getInputStreamFromEntry splits.
          if (singleEntry.getName().endsWith(fileNamePattern)) {
          //** fileName과 실제 Search 된 Path를 합침. Result에 담음.
          result.add(jarFile.getName() + ";" + singleEntry.getName());
        }
      }
    }
    }catch (IOException ioe) {
      // The exception is rethrown unchanged, and the finally block still closes the jar.
      throw ioe;
    }finally {
      try {
      	// Close failures are swallowed so they cannot replace the returned list or the exception
      	// in flight.
      	if(jarFile != null)
        jarFile.close();
      }catch (Exception ine) { }
    }
    return result;
  }
  
  /**
   * directory traverse 
   */
  public ArrayList<String> findResourceInDirectory(File directory, String fileNamePattern) throws IOException {
    ArrayList<String> result = new ArrayList<String>();
    File[] files = directory.listFiles();
    for(File currentFile : files) {      
      // The suffix test comes before the directory test, so a directory whose path ends with the
      // pattern is added itself and is not descended into.
      if(currentFile.getAbsolutePath().endsWith(fileNamePattern))
      {
          result.add(currentFile.getAbsolutePath());
      }
      else if(currentFile.isDirectory()) {
          result.addAll(findResourceInDirectory(currentFile, fileNamePattern));
      }
      else {
        // Plain files met during the walk are handed to findResourceInFile, so jars anywhere under
        // a class path directory are searched too.
        result.addAll(findResourceInFile(currentFile, fileNamePattern));
      }
    }
    return result;
  }

  /**
   * create inputstream from a JAR entry ("jar;entry") or a plain file;
   * returns null if it cannot be opened
   **/
  private InputStream getInputStreamFromEntry(String entryName) {
    InputStream src = null;
    JarFile jarFile = null;
    try {
      StringTokenizer tokenizer = new StringTokenizer(entryName, ";");
      // Exactly two tokens are read as jar path and entry name, and one token as a plain file
      // path. Any other count leaves src null.
      if (tokenizer.countTokens() == 2) {
        String jarFileName = tokenizer.nextToken();
        String jarEntryName = tokenizer.nextToken();

        jarFile = new JarFile(jarFileName);
        JarEntry jarEntry = jarFile.getJarEntry(jarEntryName);

        // read the entry now: closing the jar file below closes its streams
        src = new ByteArrayInputStream(jarFile.getInputStream(jarEntry).readAllBytes());
      }
      else if (tokenizer.countTokens() == 1) {
        src = new FileInputStream(entryName);
      }
    }
    catch (Throwable t) {
      // Any failure while opening or reading makes the method return null instead of throwing.
      return null;
    }
    finally{
      try {
        if(jarFile != null)
          jarFile.close();
        jarFile = null;
      }
      catch (Exception ine) { }
    }
    return src;
  }

  /**
   * ejb config 
   **/
  public Map<String, String> getEJBConfig(ArrayList<String> bc4jList) throws Throwable {
    DOMParser domParser = null;
    InputStream bc4jInStream = null;
    int size = 0;
    String entryName = null;
    Node node = null;
    XMLElement configBagElement = null;
    XMLElement configElement = null;
    String configName = null;
    String appModuleName = null;
    NamedNodeMap nodeMap = null;
    Node tmpNode = null;
    Node tmpNode2 = null;
    NodeList configList = null;
    NodeList configBag = null;
    int nodeListLength = 0;
    int i = 0, j = 0;
    size = bc4jList.size();
    // The TreeMap keeps configuration names sorted. A name that appears again in a later file
    // replaces the earlier application name.
    Map<String, String> configMap = new TreeMap<String, String>();
    
    try {
      for (i = 0; i < size; i++) {
        entryName = bc4jList.get(i);

        //Parser 생성
        domParser = new DOMParser();
          //JAR 에서 Input Stream 생성
        bc4jInStream = getInputStreamFromEntry(entryName);
        // Each list element gets a fresh parser fed from getInputStreamFromEntry.
        domParser.parse(bc4jInStream);
        XMLDocument xmlDocument = domParser.getDocument();
  
          //BC4JConfig 엘리먼트에 대한 노드 리스트 생성.
        NodeList bc4jConfigNodeList = xmlDocument.getChildrenByTagName("BC4JConfig");
        // Only the first BC4JConfig and its first AppModuleConfigBag are read. A file lacking
        // either is skipped.
        if (bc4jConfigNodeList == null || bc4jConfigNodeList.getLength() == 0) {
          continue;
        }

        configBag =((XMLElement)bc4jConfigNodeList.item(0)).getChildrenByTagName("AppModuleConfigBag");
        if (configBag == null || configBag.getLength() == 0) {
          continue;
        }
  
        node = configBag.item(0);
        configBagElement = (XMLElement)node;
        Logger.log(configBagElement.getTagName(), Logger.STATEMENT);
        configList = configBagElement.getChildrenByTagName("AppModuleConfig");
        nodeListLength = configList.getLength();
        
        // Only children that are XMLElement instances are inspected; other node types are passed
        // over.
        for (j = 0; j < nodeListLength; j++) {
          //AppModuleConfig 에 대한 Element Node List Loop.
          node = configList.item(j);
          //노드가 Element 타입일 경우에만 Cast 후 속성 확인.
          if (node instanceof XMLElement) {
            configElement = (XMLElement)node;
            Logger.log(configElement.getTagName(), Logger.STATEMENT);
            nodeMap = configElement.getAttributes();
        
            // Elements with no attributes cannot carry DeployPlatform, so they are skipped.
            if (nodeMap == null || nodeMap.getLength() == 0) {
              continue;
            }
            //Platform Value 가 "Ejb"로 시작하는 Config 에 대해서만 등록
            tmpNode = nodeMap.getNamedItem("DeployPlatform");
  
            if (tmpNode != null) {
              Logger.log("Node Value : " + tmpNode.getNodeValue(), Logger.STATEMENT);
              // startsWith is case-sensitive, so "EjbX" is kept and "ejbX" is not. A kept element
              // maps its name attribute to its ApplicationName attribute.
              if (tmpNode.getNodeValue().startsWith("Ejb")) {
                tmpNode = nodeMap.getNamedItem("name");
                tmpNode2 = nodeMap.getNamedItem("ApplicationName");
                configMap.put(tmpNode.getNodeValue(), tmpNode2.getNodeValue());
                }
              }
            }
          }
        domParser = null;
        // The stream is closed after each fully processed file. The finally block closes the
        // current one if parsing throws.
        bc4jInStream.close();
        bc4jInStream = null;
        entryName = null;
        }
        
      }finally {
          try {
            if(bc4jInStream != null)
              bc4jInStream.close();
              bc4jInStream = null;
            }catch (Exception e) {}
      }
    return configMap;
    
  }
  
  public Map<String, String> getEJBConfig() throws Throwable {
    // The class path scan feeds its result list straight into the parsing step.
    return getEJBConfig(findFilesInClassPath("bc4j.xcfg"));
  }

  public static void main(String[] args) throws Throwable {
    ResourceFinder app = new ResourceFinder();
    File directory = new File("D:/temp/20080530"); 
    // Only one fixed directory is searched here, not the class path.
    ArrayList<String> list = app.findResourceInDirectory(directory, "bc4j.xcfg");
    Map<String, String> configMap = app.getEJBConfig(list);
    Set<String> keys = configMap.keySet();
    Iterator<String> iterator = keys.iterator();
    // Pairs are printed in the TreeMap's sorted key order.
    while (iterator.hasNext()) {
      String key = iterator.next();
      String value = configMap.get(key);
      System.out.println("ConfigName : " + key + " , AppModuleName : " + value);
    }      
  }
}
