package oracle.xdo.common.log;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import oracle.xdo.common.util.ThreadContext;

/**
 * Static entry point for XDO logging and per-thread debug output.
 */
public final class Logger implements XDOLogConstants {

  //---------------------------------------------------------------------------
  // Member Fields
  private static XDOLog mLog;
  private static DebugUtil mDebug;
  private static SimpleDateFormat mDateFormatter;
  private static boolean mHasExceptions;

  //---------------------------------------------------------------------------
  // Construction
  static {
    if (mLog == null) {
        mLog = new JDKLogImpl();

      mDebug = new DebugUtil ();

      mDateFormatter = new SimpleDateFormat("MMddyy_HHmmssSSS");

      mHasExceptions = false;
    }
  }

  //---------------------------------------------------------------------------
  // Logging Controls
  private Logger() {}


  /**
   * The XDOLog object used for XDO logging output.
   * Creates an instance of JDKLogImpl by default.
   */
  public static void setLog (XDOLog pLog) { mLog = pLog; }

  public static XDOLog getLog()
  {
    return mLog;
  }


  /**
   * Sets the Dolphin logging level.
   *
   * @param pLevel the logging level to be set
   */
  public static void setLevel (int pLevel)
  {
    mLog.setLevel(pLevel);
    mLog.write("Log Level is changed to " + levelString(pLevel), pLevel);
  }


  /**
   * Returns a String representing the Level.
   *
   * @param pLevel the integer form of the level
   * @return String representation of the inputted level
   */
  private static String levelString(int pLevel)
  {
    String levelStr = "UNKNOWN";

    switch (pLevel)
    {
      case STATEMENT:
                levelStr = "STATEMENT"; break;
      case PROCEDURE:
                levelStr = "PROCEDURE"; break;
      case EVENT:
                levelStr = "EVENT"; break;
      case EXCEPTION:
                levelStr = "EXCEPTION"; break;
      case ERROR:
                levelStr = "ERROR"; break;
      case UNEXPECTED:
                levelStr = "UNEXPECTED"; break;
    }

    return levelStr;
  }


  /**
   * Returns the current logging level.  This level identifies only
   * those messages logged at or above the identified level.
   *
   * @return the current logging level
   */
  public static int getCurrentLevel ()
  {
    return mLog.getCurrentLevel();
  }


  /**
   * Indicates the software component or module from which logging information
   * is to be collected.  "All" specifies all modules.  A pattern ending in an
   * escape character specifies all modules starting with that pattern (%
   * works as in ANSI SQL).
   */
  public static void setModule (String pModule) { mLog.setModule(pModule); }


  /**
   * Logs debug/error outputs.
   *
   * @param pObj   instance of the object who called this method
   * @param pMsg   message to be logged for debug
   * @param pLevel should be equivalent to message level
   */
  public static void log (Object pObj, String pMsg, int pLevel)
  {
    if (pMsg==null) { return; }

    // Output to logging file.
    mLog.write(pObj, pMsg, pLevel);

    // Output to debugging file.
    DebugUtil debugObj = getDebugObj();

    if (debugObj.isDebugMode())
    {
      int Level = debugObj.getLogLevel();

      if (Level!=OFF && (pLevel>=Level))
      {
        debugObj.write(pObj, pMsg, pLevel);
      }
    }

    if (!mHasExceptions && pLevel >= EXCEPTION)
    {
      mHasExceptions = true;
    }
  }


  /**
   * Returns debug file util if it is set for the current thread
   * otherwise the default debug file util.
   *
   * @return debug file util.
   */
   private static DebugUtil getDebugObj()
   {
     DebugUtil debugObj =
       (DebugUtil) ThreadContext.contextGet("xdoDebug");
     if (debugObj==null) { debugObj = mDebug; }
     return debugObj;
   }


  /**
   * Logs a message at the level STATEMENT
   *
   * @param pMsg the message text to be logged.
   */
  public static void log(String pMsg) { log(null, pMsg, STATEMENT); }


  /**
   * Logs a message at the level given
   *
   * @param pMsg the message text to be logged.
   * @param pLevel the logging level to be applied to the message text.
   */
  public static void log (String pMsg, int pLevel) {log(null, pMsg, pLevel);}


  /**
   * Logs a Throwable object
   *
   * @param pObj the object who called the logging method
   * @param pError the throwable to be logged
   * @param pLevel the logging level to be applied to the primary message text
   */
  public static void log(Object pObj, Throwable pError, int pLevel)
  {
    StringWriter sWriter=new StringWriter();
    PrintWriter  pWriter=new PrintWriter(sWriter);

    pError.printStackTrace(pWriter);

    pWriter.flush();

    log(pObj, sWriter.toString(), pLevel);

    pWriter=null;
    sWriter=null;
  }


  /**
   * Logs a Throwable object
   *
   * @param pError the throwable to be logged
   * @param pLevel the logging level to be applied to the primary message text
   */
  public static void log (Throwable pError, int pLevel)
  {
    log(null, pError, pLevel);
  }


  /**
   * Logs a Throwable object (at the level "EXCEPTION")
   *
   * @param pObj the object who called the logging method
   * @param pError the throwable to be logged
   */
  public static void log (Object pObj, Throwable pError)
  {
    log(pObj, pError, EXCEPTION);
  }


  /**
   * Logs a Throwable object (at the level "EXCEPTION")
   *
   * @param pError the throwable to be logged
   */
  public static void log (Throwable pError) {log(pError, EXCEPTION);}


  /*********************************************************
   * Logs a message ID with its parameters
   ********************************************************/
  public static void log(String MsgID,
                         int pLevel,
                         Object[] params)
  {
    if (MsgID == null) {
      return;
    }

    // Output to logging file.
    mLog.write(MsgID, pLevel, params);

    // Output to debugging file.
    DebugUtil debugObj = getDebugObj();
    if (debugObj.isDebugMode())
    {
      int Level = debugObj.getLogLevel();

      if (Level!=OFF && (pLevel>=Level))
        {
          debugObj.write(null, MsgID, pLevel);
        }
    }
    if (!mHasExceptions && pLevel >= EXCEPTION)
      {
        mHasExceptions = true;
      }
  }


  /**
   * Determine if a given level would be logged.
   *
   * @param pLevel the XDO level
   * @return <code>true</code> if the level is enabled in the
   * current logging configuration, <code>false</code> otherwise
   */
  public static boolean isEnabled(int pLevel)
    { return mLog.isEnabled(pLevel); }


  /**
   * Determine if there were any exceptions or not
   * @return <code>true</code> if there were any exceptions
   * <code>false</code> otherwise
   */
  public static boolean hasExceptions() {return mHasExceptions;}


  /**
   * This function returns a timestamp string
   * @return Timestamp string
   */
  public static synchronized String getTimeStampStr ()
  {
    return mDateFormatter.format(new Date());
  }

  //---------------------------------------------------------------------------
  // Debugging Controls

  public static void init()
  {
    mDebug.checkConfigFile();

    if (mDebug.isDebugMode())
    {
      log("Logger.init(): *** DEBUG MODE IS ON. ***", STATEMENT);
      log("Logger.init(): LogDir=" + mDebug.getLogDir(), STATEMENT);

      setLevel(mDebug.getLogLevel());
    }
    else {
      log("Logger.init(): *** DEBUG MODE IS OFF. ***", STATEMENT);
    }
  }

  /**
   * This function sets up the per-thread based debug object.
   * @param xdoDebugDir the directory to which the debug logs are to be written (if they exist).
   * @param debugLevelStr the debug log level
   */
  public static void threadDebugInit(File xdoDebugDir, String debugLevelStr)
  {
    if ( xdoDebugDir == null ) {
        return;
    }
    if ( debugLevelStr != null ) {
        debugLevelStr = debugLevelStr.trim().toUpperCase();
    }

    int debugLevel = OFF;
    if ( (debugLevelStr != null) &&
	 (debugLevelStr.length() > 0) )
    {
	debugLevel = DebugUtil.getLogLevelFromString( debugLevelStr );
    }

    if ( (debugLevel != OFF) &&
	 (ThreadContext.contextGet("xdoDebug") == null) )
    {
	DebugUtil tDebug = null;
	String tmpDir = null;
	try {
            if ( !xdoDebugDir.exists() ) {
                xdoDebugDir.mkdirs();
            }

            if ( xdoDebugDir.exists() ) {
		tmpDir = xdoDebugDir.getAbsolutePath();
		tDebug = new DebugUtil(debugLevel, true, tmpDir);
		ThreadContext.contextPut( "xdoDebug", tDebug );
		log("Logger.threadDebugInit(): *** DEBUG MODE IS ON *** Level=" + debugLevelStr, ERROR);
		log("Logger.threadDebugInit(): DebugDir=" + tmpDir, ERROR);
		// Print out product name and version
		log("Oracle BI Publisher 11.1.1.7.0", PROCEDURE);
	    } else {
		log("Logger.threadDebugInit(): I/O error, DebugDir '" + xdoDebugDir
		    + "' doesn't exist.", ERROR);
	    }
	} catch (Exception allExp2) {
		log("Logger.threadDebugInit(): *** DEBUG MODE IS OFF *** Level=" + debugLevelStr, ERROR);
		log("Logger.threadDebugInit(): I/O error accessing DebugDir=" + xdoDebugDir, ERROR);
	}
    }
  }


  public static void threadDebugInit(Properties props)
  {
    String debugLevelStr = props.getProperty("xdo-debug-level");

    if ( debugLevelStr != null ) {
	debugLevelStr = debugLevelStr.trim().toUpperCase();
    }

    int debugLevel = OFF;
    if ( (debugLevelStr != null) &&
	 (debugLevelStr.length() > 0) )
    {
	debugLevel = DebugUtil.getLogLevelFromString( debugLevelStr );
    }

    if ( (debugLevel != OFF) &&
	 (ThreadContext.contextGet("xdoDebug") == null) )
    {
	DebugUtil tDebug = null;
	String tmpDir = null;
	File tmpDirFile = null;
	tmpDir = props.getProperty( "system-temp-dir" );
	if ( tmpDir == null ) {
	    tmpDir = System.getProperty("java.io.tmpdir");
	}
	try {
	    tmpDirFile = new File( tmpDir );

	    // Derive the dir from the temp dir
	    tmpDirFile = new File( tmpDirFile, "xdodebug" );

            // Ensure directory is created
            tmpDirFile.mkdirs();

	    tmpDir = tmpDirFile.getAbsolutePath();
            tDebug = new DebugUtil(debugLevel, true, tmpDir);
            ThreadContext.contextPut( "xdoDebug", tDebug );
            log("Logger.threadDebugInit(): *** DEBUG MODE IS ON *** Level=" + debugLevelStr, ERROR);
            log("Logger.threadDebugInit(): LogDir=" + tmpDir, ERROR);
	    // Print out product name and version
	    log("Oracle BI Publisher 11.1.1.7.0", PROCEDURE);

	} catch (Exception allExp2) {
            log("Logger.threadDebugInit(): *** DEBUG MODE IS OFF *** Level=" + debugLevelStr, ERROR);
            log("Logger.threadDebugInit(): I/O error accessing LogDir=" + tmpDir, ERROR);
        }
    }
  }


  public static void threadDebugClear()
  {
    if (getDebugObj() != mDebug) {
      log("Logger.threadDebugClear() is called.", ERROR);
    }
    ThreadContext.clear();
  }

  /**
   * Whether debugging mode is on or off.
   * @return <code>boolean</code> true for yes, false for no.
   */
  public static boolean isDebugMode() { return getDebugObj().isDebugMode(); }


  /**
   * Gets the log directory if it exists.
   * @return  <code>String</code> log directory, otherwise null.
   */
  public static String getLogDir() { return getDebugObj().getLogDir(); }


/**
   * Logs inputstream into file. Primarily used for debug purpose.
   * @param  in         <code>InputStream</code>.
   *
   * @param  filename   <code>String</code> file name
   */
  public static InputStream logFile(InputStream in, String filename)
  {
    return getDebugObj().logFile(in, filename);
  }


  /**
   * Logs inputstream into file. Primarily used for debug purpose.
   *
   * @param  in         <code>InputStream</code>.
   *
   * @param  prefix     <code>String</code> of prefix of filename
   * @param  ext        <code>String</code> of extension of filename
   */
  public static InputStream logFile(InputStream in, String prefix, String ext)
  {
    return getDebugObj().logFile(in, prefix, ext);
  }


  /**
   * Logs reader into file. Primarily used for debug purpose.
   *
   * @param  in         <code>Reader</code>.
   *
   * @param  filename   <code>String</code> file name
   */
  public static Reader logFile(Reader in, String filename)
  {
    return getDebugObj().logFile(in, filename);
  }


  /**
   * Logs reader into file. Primarily used for debug purpose.
   *
   * @param  in         <code>Reader</code>.
   *
   * @param  prefix     <code>String</code> of prefix of filename
   * @param  ext        <code>String</code> of extension of filename
   */
  public static Reader logFile(Reader in, String prefix, String ext)
  {
    return getDebugObj().logFile(in, prefix, ext);
  }

  //---------------------------------------------------------------------------
  // Testing Area

  public static void main(String[] args)
  {
    init();
    setLevel(PROCEDURE);

    log(null, "====================== no module setting", UNEXPECTED);
    log("a", "unexcpected string", UNEXPECTED);
    log("a", "error string", ERROR);
    log("a", "exception string", EXCEPTION);
    log("a", "event string", EVENT);
    log("a", "procedure string", PROCEDURE);
    log("a", "statement string", STATEMENT);
    log("unexcpected null", UNEXPECTED);
    log("error null", ERROR);
    log("exception null", EXCEPTION);
    log("event null", EVENT);
    log("procedure null", PROCEDURE);
    log("statement null", STATEMENT);

    setModule("java.lang%");
    log(null, "====================== 'java.lang%' match", UNEXPECTED);
    log("a", "unexcpected string", UNEXPECTED);
    log("a", "error string", ERROR);
    log("a", "exception string", EXCEPTION);
    log("a", "event string", EVENT);
    log("a", "procedure string", PROCEDURE);
    log("a", "statement string", STATEMENT);
    log("unexcpected null", UNEXPECTED);
    log("error null", ERROR);
    log("exception null", EXCEPTION);
    log("event null", EVENT);
    log("procedure null", PROCEDURE);
    log("statement null", STATEMENT);

    setModule("%.lang.String");
    log(null, "====================== '%.lang.String' match", UNEXPECTED);
    log("a", "unexcpected string", UNEXPECTED);
    log("a", "error string", ERROR);
    log("a", "exception string", EXCEPTION);
    log("a", "event string", EVENT);
    log("a", "procedure string", PROCEDURE);
    log("a", "statement string", STATEMENT);
    log("unexcpected null", UNEXPECTED);
    log("error null", ERROR);
    log("exception null", EXCEPTION);
    log("event null", EVENT);
    log("procedure null", PROCEDURE);
    log("statement null", STATEMENT);

    setModule("java.io");
    log(null, "====================== java.io match", UNEXPECTED);
    log("a", "unexcpected string", UNEXPECTED);
    log("a", "error string", ERROR);
    log("a", "exception string", EXCEPTION);
    log("a", "event string", EVENT);
    log("a", "procedure string", PROCEDURE);
    log("a", "statement string", STATEMENT);
    log("unexcpected null", UNEXPECTED);
    log("error null", ERROR);
    log("exception null", EXCEPTION);
    log("event null", EVENT);
    log("procedure null", PROCEDURE);
    log("statement null", STATEMENT);

    setModule("all");
    log(null, "====================== all match again", UNEXPECTED);
    log("a", "unexcpected string", UNEXPECTED);
    log("a", "error string", ERROR);
    log("a", "exception string", EXCEPTION);
    log("a", "event string", EVENT);
    log("a", "procedure string", PROCEDURE);
    log("a", "statement string", STATEMENT);
    log("unexcpected null", UNEXPECTED);
    log("error null", ERROR);
    log("exception null", EXCEPTION);
    log("event null", EVENT);
    log("procedure null", PROCEDURE);
    log("statement null", STATEMENT);


    log(null, "====================== log", UNEXPECTED);

    log(                             new Exception("no level exception"));
    log(                             new Exception("unexpected"), UNEXPECTED);
    log(                             new Exception("error"),      ERROR);
    log(                             new Exception("exception"),  EXCEPTION);
    log(                             new Exception("event"),      EVENT);
    log(                             new Exception("procedure"),  PROCEDURE);
    log(                             new Exception("statement"),  STATEMENT);
    setModule("java.lang");
    log(null, "====================== log java.lang match ", UNEXPECTED);
    log("a", new Exception("no level exception string"));
    log("a", new Exception("unexpected string"), UNEXPECTED);
    log("a", new Exception("error string"),      ERROR);
    log("a", new Exception("exception string"),  EXCEPTION);
    log("a", new Exception("event string"),      EVENT);
    log("a", new Exception("procedure string"),  PROCEDURE);
    log("a", new Exception("statement string"),  STATEMENT);
    log(                             new Exception("no level exception null"));
    log(                             new Exception("unexpected null"), UNEXPECTED);
    log(                             new Exception("error null"),      ERROR);
    log(                             new Exception("exception null"),  EXCEPTION);
    log(                             new Exception("event null"),      EVENT);
    log(                             new Exception("procedure null"),  PROCEDURE);
    log(                             new Exception("statement null"),  STATEMENT);
    setModule("java.io");
    log(null, "====================== log java.io match ", UNEXPECTED);
    log("a", new Exception("no level exception string"));
    log("a", new Exception("unexpected string"), UNEXPECTED);
    log("a", new Exception("error string"),     ERROR);
    log("a", new Exception("exception string"), EXCEPTION);
    log("a", new Exception("event string"),     EVENT);
    log("a", new Exception("procedure string"), PROCEDURE);
    log("a", new Exception("statement string"), STATEMENT);
    log(                     new Exception("no level exception null"));
    log(                     new Exception("unexpected null"), UNEXPECTED);
    log(                     new Exception("error null"), ERROR);
    log(                     new Exception("exception null"), EXCEPTION);
    log(                     new Exception("event null"), EVENT);
    log(                     new Exception("procedure null"), PROCEDURE);
    log(                     new Exception("statement null"), STATEMENT);
  }
}
