package oracle.xdo.common.util;

/**
 * Provides thread-specific context storage
 * Each Thread object is uniquely mapped to a ThreadContext and
 * each context provides a selection of context storage hashtables
 * that use the conventional HashTable interface.
 * e.g.
 * ThreadContext.currentContext().put("xdoLogLevel", "ALL");
 *
 */
public final class ThreadContext {

  /**
   * Commonly used context key for XDO debug mode
   */
  public final static String XDO_DEBUG_KEY     = "xdoDebug";


  /**
   * Commonly used context key for XDO log level
   */
  public final static String XDO_LOG_LEVEL_KEY = "xdoLogLevel";


  /**
   * Commonly used context key for XDO data model
   */
  public final static String XDO_DATA_MODEL = "DataModel";

  // maps each Thread with its ThreadContext; an ended thread that nothing else
  // holds drops out with its context
  private static java.util.Map<Thread,ThreadContext> sThreadMap =
    new java.util.WeakHashMap<Thread,ThreadContext>(71);

  // an enclosing (parent) ThreadContext
  private ThreadContext mParent;

  private ThreadContext mTop;

  private HashTable     mContext = new HashTable(13);


  /**
   * defines a (top-level) ThreadContext
   */
  public ThreadContext() {
    mTop = this;
    }


  /**
   * defines a child ThreadContext nested in a parent context
   * @param parent       parent ThreadContext
   */
  public ThreadContext(ThreadContext parent) {
    mParent = parent;
    mTop = this;
    }


  /**
   * creates a new ThreadContext mapped to this thread
   * @return             new ThreadContext mapped to this Thread
   */
  public static ThreadContext init() {
    Thread t = Thread.currentThread();
    ThreadContext obj = new ThreadContext();
    synchronized (sThreadMap) {
      sThreadMap.put(t, obj);
    }
    return obj;
  }


  /**
   * removes the ThreadContext mapped to this thread
   */
  public static void clear() {
    Thread t = Thread.currentThread();
    synchronized (sThreadMap) {
      sThreadMap.remove(t);
    }
  }


  /**
   * returns the current ThreadContext mapped to this thread
   * an instance of ThreadContext is automatically created if one is
   * not already mapped to this thread
   * @return            returns the current thread's ThreadContext
   */
  public static ThreadContext currentContext() {
    Thread t = Thread.currentThread();
    ThreadContext obj = null;
    synchronized (sThreadMap) {
      obj = sThreadMap.get(t);
      if (null == obj) {
        obj = new ThreadContext();
        sThreadMap.put(t, obj);
        }
    }
    return obj;
  }


  /**
   * creates a new section within this context's stack
   * all subsequent puts will be in this new topmost storage area
   */
  public void pushContextLevel() {
    ThreadContext child = new ThreadContext(mTop);
    mTop = child;
  }

  /**
   * frees the current section within this context's stack
   * and removes any get-accessible access to objects within
   * this previous context level
   */
  public void popContextLevel() {
    if(mTop != this &&
      null != mTop &&
      null != mTop.mParent) {
      mTop = mTop.mParent;
    }
  }

  /**
   * gets a value for the specified key from the current topmost
   * context level if not found then the context value is retrieved
   * from the parent enclosing context otherwise it is null
   * @param key          the key for the object to be retrieved
   * @return             found object otherwise null
   */
  public Object get(Object key) {
    Object obj = null;
    if(null == mParent) {
      if(mTop == this) {
        // we're the parent
        obj = mContext.get(key);
      }
      else {
        obj = mTop.get(key);
      }
    }
    else {
      obj = mContext.get(key);
      if(null == obj) {
        if(null == mParent.mParent) {
          obj = mParent.mContext.get(key);
        }
        else {
          obj = mParent.get(key);
        }
      }
    }
    return obj;
  }


  /**
   * removes an entry for the specified key at the current topmost context level
   * @param key          the key for the object to be removed
   * @return             removed object otherwise null
   */
  public Object remove(Object key) {
    return mTop.mContext.remove(key);
  }


  /**
   * put a new entry with the specified key at the current topmost context level
   * @param key          the key for the object to be added
   * @param obj          the added object
   * @return             replaced object otherwise null
   */
  public Object put(Object key, Object obj) {
    return mTop.mContext.put(key, obj);
  }


  /**
   * retrieves a value for the specified key from the current thread's context
   * the current ThreadContext is auto-created if it
   * doesn't already exist
   * @param key          the key for the object to be retrieved
   * @return             found object otherwise null
   */
  public static Object contextGet(String key) {
    Object val = null;
    ThreadContext context = currentContext();
    if (context != null) {
      val = context.get(key);
    }
    return val;
  }


  /**
   * stores a key-value pair for the current thread's context
   * the current ThreadContext is auto-created if it
   * doesn't already exist
   * @param key          the key for the object to be added
   * @param val          the added object
   */
  public static void contextPut(String key, Object val) {
    ThreadContext context = currentContext();
    if (context != null) {
      context.put(key, val);
    }
  }


  /**
   * removes the entry specified by the key for the current thread's context
   * the current ThreadContext is auto-created if it
   * doesn't already exist
   * @param key          the key for the object to be removed
   * @return             removed object otherwise null
   */
  public static Object contextRemove(String key) {
    ThreadContext context = currentContext();
    if (context != null)
      return context.remove(key);

    return null;
  }


  /**
   * this is just for debugging plumbing lines
   */
  private static void p(String key, String val) {
    System.out.println("Context put("+ key + ", " + val + ")");
    ThreadContext context = currentContext();
    context.put(key, val);
  }


  /**
   * this is just for debugging plumbing lines
   */
  private static void g(String key) {
    ThreadContext context = currentContext();
    String val = (String)context.get(key);
    System.out.println("Context get("+ key + ", " + val + ")");
  }


  private static void push() {
    ThreadContext context = currentContext();
    context.pushContextLevel();
    System.out.println("Context push");
  }


  private static void pop() {
    ThreadContext context = currentContext();
    context.popContextLevel();
    System.out.println("Context pop");
  }


  /**
   * this is just for debugging plumbing lines
   */
  public static void main(String[] argc) {
    init();
    p("Key1", "hello11");
    p("Key2", "hello21");
    push();
    p("Key2", "hello22");
    p("Key3", "hello32");
    push();
    p("Key3", "hello33");
    p("Key4", "hello43");
    g("Key4");
    g("Key3");
    g("Key2");
    g("Key1");
    pop();
    p("KeyA", "helloA2");
    p("KeyB", "helloB2");
    g("Key4");
    g("Key3");
    g("Key2");
    g("Key1");
    g("KeyA");
    g("KeyB");
    pop();
    p("KeyA", "helloA1");
    p("KeyB", "helloB1");
    g("Key4");
    g("Key3");
    g("Key2");
    g("Key1");
    g("KeyA");
    g("KeyB");
    pop();
    g("KeyA");    // no push/pop allowed here
    p("KeyA", "helloA0");
    p("KeyB", "helloB0");
    g("Key4");
    g("Key3");
    g("Key2");
    g("Key1");
    g("KeyA");
    g("KeyB");
    clear();
  }
};
