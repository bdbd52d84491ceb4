package oracle.xdo.common.log;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Field;

import oracle.apps.fnd.common.Log;
import oracle.apps.fnd.common.Message;

/**
 * A default implementation of the <code>Log</code> interface.  All the
 * logging substance goes to a text out
 * This implementation exposes a set of constructors that offer means for
 * describing the location for logging output.
 */

public class LogImpl implements Log
{
  //---------------------------------------------------------------------------
  // Class Data

  public static final String RCS_ID =
    "$Header: /vob/tmp/xdo/src/oracle/xdo/common/log/LogImpl.java,v 1.4 2007/08/08 21:45:58 devuser Exp $";

  //---------------------------------------------------------------------------
  // Member Fields

  private PrintWriter   mOut;				// By default, stdout
  private int	        mLevel	= Log.EXCEPTION;	// By default, exception

  private String	mModule = "all";	// By default, all messages

  private StringBuffer	mBuf;

  //---------------------------------------------------------------------------
  // Construction

  public LogImpl(Writer pOut) {initPrintWriter(pOut);}

  public LogImpl(OutputStream pOut) {initPrintWriter(pOut);}

  /**
   * Create instance of LogImpl that will output logging messages to the file
   * with given filename.  Falls back to stdout if the file cannot be opened.
   * @param pFilename path to the logging file
   */
  public LogImpl(String pFilename) {
  	FileOutputStream fos = null;
  	try {
  		fos = new FileOutputStream(pFilename);
  		initPrintWriter(fos);
  	}
  	catch (Exception e) {
  		initPrintWriter(getDefaultPrintStream());
  	}
  }

  public LogImpl() {initPrintWriter(getDefaultPrintStream());}

  public void setDestination(Writer pOut) {initPrintWriter(pOut);}

  public void setDestination(OutputStream pOut) {initPrintWriter(pOut);}

  /**
   * Sets the logging level using the Dolphin logging convention.
   * @param pLevel the logging level
   */
  public void setLevel(int pLevel) {mLevel = pLevel;}


  /**
   * Indicates the software component or module from which logging information
   * is to be collected.  "all" specifies all modules; any other value
   * specifies all modules whose class name starts with that value.
   * @param pModule the logging module
   */
  public void setModule(String pModule) {mModule = pModule;}


  /**
   * Writes a message to the configured message destination at the given
   * Dolphin log level, if the level and module are enabled.
   *
   * @param pThis the label (class or other object)
   * @param pString the message
   * @param pLevel the level
   */
  public synchronized void write
    (Object pThis, String pString, int pLevel)
  {
    if
      (mLevel != Log.OFF &&		// If logging enabled
       pLevel >= mLevel &&		// At current log level
       (mModule.equals("all") || pThis == null ||
        pThis.getClass().getName().startsWith(mModule)))	// And module
    {
      mBuf = new StringBuffer();
      if(pThis==null) mBuf.append('[').append(']');
      else mBuf.append('[').append(pThis.getClass().getName()).append(']');

      mBuf.append('[');
      switch (pLevel)
      {
        case Log.OFF:			mBuf.append("OFF"); break;
        case Log.STATEMENT:		mBuf.append("STATEMENT"); break;
        case Log.PROCEDURE:		mBuf.append("PROCEDURE"); break;
        case Log.EVENT:			mBuf.append("EVENT"); break;
        case Log.EXCEPTION:		mBuf.append("EXCEPTION"); break;
        case Log.ERROR:			mBuf.append("ERROR"); break;
        case Log.UNEXPECTED:		mBuf.append("UNEXPECTED"); break;
      }
      mBuf.append(']').append(pString);

      synchronized(mOut)
      {
        mOut.println(mBuf.toString());	// Log to output stream
      }
    }
  }


  /**
   * Writes a message to the configured message destination at the given
   * Dolphin log level.
   *
   * @param pString the message
   * @param pLevel the level
   */
  public void write
    (String pString, int pLevel)
  {
    write(null, pString, pLevel);
  }


  /**
   * The current implementation ignores requests for encoded logging.
   * @param pThis class or other object
   * @param pStringe the message string
   * @param pLevel the logging level
   */
  public void writeEncoded
    (Object pThis, String pStringe, int pLevel)
  {

  }


  /**
   * Logging of throwable objects is not supported; this method does nothing.
   * @param pThis class or other object
   * @param pError the throwable
   * @param pLevel the logging level
   */
  public void write
    (Object pThis, Throwable pError, int pLevel)
  {

  }


  /**
   * Logging of Dolphin messages is not supported; this method does nothing.
   * @param pThis class or other object
   * @param pMessage the Dolphin message
   * @param pLevel the logging level
   */
  public void write
    (Object pThis, Message pMessage, int pLevel)
  {

  }


  /**
   * Level and module testing is not supported.
   * @param pThis class or object to apply module matching
   * @param pLevel the logging level
   * @return always <code>false</code>
   */
  public boolean test
    (Object pThis, int pLevel)
  {
    return false;
  }


  /**
   * Determine if a given level would be logged.
   * @param pLevel the logging level
   * @return <code>true</code> if the level is enabled in the
   * current logging configuration, <code>false</code> otherwise
   */
  public boolean isEnabled(int pLevel)
  {
	  if (mLevel > pLevel)
		  return false;
	  return true;
  }

  /**
   * Initialize the output stream.
   */
  private void initPrintWriter(OutputStream pOut)
  {
      try {
      mOut = new PrintWriter(new OutputStreamWriter(pOut,"UTF-8"), true);
      } catch ( UnsupportedEncodingException e ) {}
  }

  /**
   * Initialize the output writer.
   */
  private void initPrintWriter(Writer pOut)
  {
    if(pOut instanceof PrintWriter)
      mOut = (PrintWriter)pOut;
    else
      mOut = new PrintWriter(pOut, true);
  }

  /**
   * Retrieve default output stream (System.out) on any VM.
   */
  private PrintStream getDefaultPrintStream()
  {
      try {
      Class t  = Class.forName("java.lang.System");
      Field f = t.getField("out");
      Object o = f.get(null);
      return (PrintStream)o;
    } catch (Exception e) {
      return null;
    }
  }
}
