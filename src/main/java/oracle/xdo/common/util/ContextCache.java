package oracle.xdo.common.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * ContextCache provide context object's storage.
 * Supported interface:
 * <BR>
 * <BR>ContextCache#addContext(Object key, int type): Add a context object
 * <BR>ContextCache#getContext(Object key, int type): get a context object
 * <BR>ContextCache#removeContext(Object key, int type): remove a context object
 *
 */
public class ContextCache {
  public final static int      TYPE_ARCS_HEADER      = 16;
  public final static int      TYPE_LOCALE_PROPERTY      = 34;
  public final static int      TYPE_TEMPLATE_CODE      = 39;

  protected final static Hashtable _pool = new Hashtable(10);
  public final static int   XSLT_CONTEXT  = 10001;
  public final static int   XSLT_XDO_CONFIG  = 10002;
  public final static int   XSLT_XDO_DOC  = 10003;
  public final static int   DEFAULT_INIT_VALUE = 50;

  private static int mSeqID = 10000;
  

  /**
   * Add a context object to cache.
   * @param key String key for the context
   * @param type Context type
   */
  public final static void addContext(Object key, int type)
  {
      addContext(key, type, new Hashtable(50));
  }
  
  /**
   * Add a context object to cache.
   * @param key String key for the context
   * @param type Context type
   * @param ctx Context object
   */
  public final static void addContext(Object key, int type, Object ctx)
  {
     if (key == null || ctx == null) return ;

     getPool(key).put(makeKey(key, type), ctx);
  }
  

  /**
 * Get all context object
 */
public final static Vector getAllContexts(Object key)
{
 Vector list = new Vector(10);
 Enumeration enu = getPool(key).keys();
 String surfix = "_"+ String.valueOf(key);
 while(enu.hasMoreElements()){
  String k = (String)enu.nextElement();
  if(k.endsWith(surfix)) {
   list.addElement(getPool(key).get(k));
  }
 }
 return list;
}

/**
 * Get the types of all context objects cached for the key
 * @param key 
 * @return int[] list of int values for all context objects
 */
public final static int[] getAllKeyTypes(Object key)
{
 Vector list = new Vector(10);
 Enumeration enu = getPool(key).keys();
 String surfix = "_"+key;
 while(enu.hasMoreElements()){
  String k = (String)enu.nextElement();
  if(k.endsWith(surfix)) {
   try {
       Integer intValue = new Integer(k.substring(0, k.indexOf('_')));
       list.addElement(intValue);
   } catch (NumberFormatException e) {
   
   }
  }
 }
 if (list.size()==0) {
  return null;
 } else {
  int[]  keyTypes = new int[list.size()];
  for (int i=0;i<list.size();i++){
    Integer intValue = (Integer)list.get(i);
    keyTypes[i] = intValue.intValue();
  }
  
  return keyTypes;
 }
}
/**
 * Remove all context objects
 */
public final static void removeAllContexts(Object key){
 if (key instanceof ContextProvider) {
  // if a ContextProvider is provided, then the cached Context will be garbaged 
  // by the JVM since Context should be the property of ContextProvider
  ; 
 } else {
 Enumeration enu = getPool(key).keys();
 String surfix = "_"+key;
 while(enu.hasMoreElements()){
  String k = (String)enu.nextElement();
  if(k.endsWith(surfix)) getPool(key).remove(k);
 }
 }
}



  /**
   * Remove a context with specified key and type.
   * @param key String key of the context
   * @param type Context type
   */
  public final static void removeContext(Object key, int type)
  {
    if(key == null) return;
    
    if (type == XSLT_CONTEXT) {
    removeAllContexts(key); 
    } else 
    getPool(key).remove(makeKey(key, type));
  }

  /**
   * Get context object from cache.
   * @param key String key for the context
   * @param type Context type
   */
  public final static Object getContext(Object key, int type)
  {
    if(key == null) return null;
    
    String k = makeKey(key, type);
    if (getPool(key).containsKey(k))
      return (getPool(key).get(k));
    
    return null;
  }

  public final static Object getContext(String key)
  {
    if(key == null) return null;
    
    return _pool.get(key);
  }

  public final static String makeKey(Object key, int type)
  {
    final StringBuffer sb = new StringBuffer(20);
    return sb.append(String.valueOf(type)).append('_').append(String.valueOf(key)).toString();
  }
  
  protected final static Hashtable getPool(Object key)
  {
    if (key instanceof ContextProvider) {
      return ((ContextProvider) key).getContext();
    } else {
      return _pool;
    }
  }
  
  public synchronized static String getUniqueID(Object obj){
    String objID = String.valueOf(System.identityHashCode(obj));
    mSeqID ++;
    return objID + "_" + String.valueOf(mSeqID);
  }

}
