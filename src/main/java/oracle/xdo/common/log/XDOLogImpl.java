package oracle.xdo.common.log;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Field;

/**
 * Logger class implementation for XDO.
 */

public class XDOLogImpl implements XDOLog
{
  //---------------------------------------------------------------------------
  // Member Fields

  private PrintWriter   mOut;				// By default, stdout
  private int	        mLevel	= XDOLogConstants.EXCEPTION;	// By default, exception

  private String	mModule = "all";	// By default, all messages

  private StringBuffer	mBuf;

  //---------------------------------------------------------------------------
  // Construction


  public XDOLogImpl()
  {
    initParameters();

    initPrintWriter(getDefaultPrintStream());
  }

  //---------------------------------------------------------------------------
  // Logging Controls

  public void setDestination(Writer pOut)
  {
    initPrintWriter(pOut);
  }

  public void setDestination(OutputStream pOut)
  {
    initPrintWriter(pOut);
  }

  /**
   * Sets the logging level using the Dolphin logging convention.
   * @param pLevel the logging level
   */
  public void setLevel(int pLevel) {mLevel = pLevel;}



  /**
   * Returns the logging level using the Dolphin logging convention.
   * @return the current logging level
   */
  public int getCurrentLevel() { return mLevel; }

  /**
   * Indicates the software component or module from which logging information
   * is to be collected.  "all" specifies all modules.  A pattern ending in
   * "%" specifies all modules starting with that pattern, a pattern starting
   * with "%" all modules ending with it (% works as in ANSI SQL).
   * @param pModule the logging module
   */
  public void setModule(String pModule) {mModule = pModule;}


  public static void write(Object pThis, String pString, int pLevel, PrintWriter out)
  {
          StringBuffer buf = new StringBuffer();

          buf.append("[" + Logger.getTimeStampStr()+ "]");

          if(pThis==null) buf.append('[').append(']');
          else  buf.append('[').
                    append(pThis.getClass().getName()).
                    append(']');

          buf.append('[');
          switch (pLevel)
          {
                  case XDOLogConstants.OFF:         buf.append("OFF"); break;
                  case XDOLogConstants.STATEMENT:   buf.append("STATEMENT"); break;
                  case XDOLogConstants.PROCEDURE:   buf.append("PROCEDURE"); break;
                  case XDOLogConstants.EVENT:       buf.append("EVENT"); break;
                  case XDOLogConstants.EXCEPTION:   buf.append("EXCEPTION"); break;
                  case XDOLogConstants.ERROR:            buf.append("ERROR"); break;
                  case XDOLogConstants.UNEXPECTED:  buf.append("UNEXPECTED"); break;
          }

          buf.append("] ").append(pString);

          out.println(buf.toString());        // Log to output stream
    }

  /**
   * Writes a message to the configured message destination at the given
   * Dolphin log level, if the level and module are enabled.
   * @param pThis the label (class or other object)
   * @param pString the message
   * @param pLevel the level
   */
  public void write (Object pThis, String pString, int pLevel)
  {
          if    (mLevel         != XDOLogConstants.OFF &&   // If logging enabled
             pLevel >= mLevel &&            // At current log level
             (pThis == null ||
              isMatch(pThis, mModule))) // And module
          {
                  write(pThis, pString, pLevel, mOut);
         }
  }


  /**
   * Writes a message to the configured message destination at the given
   * Dolphin log level.
   * @param pString the message
   * @param pLevel the level
   */
  public void write(String pString, int pLevel)
  {
    write(null, pString, pLevel);
  }


  /**
   * Logging by message ID is not supported; this method does nothing.
   * @param MsgID message ID
   * @param level log level
   * @param params message parameters
   */
   public void write(String MsgID, int level, Object[] params)
   {
   }

  /**
   * Determine if a given level would be logged.
   * @param level the Dolphin level
   * @return <code>true</code> if the level is enabled in the
   * current logging configuration, <code>false</code> otherwise
   */
  public boolean isEnabled(int level)
  {
      if (mLevel>level) return false;
      return true;
  }


  private static boolean isMatch(Object pObj, String pExp)
  {
          boolean isMatch = false;

          if(pExp.equals("all") || pExp.equals("%"))
          {
                  isMatch = true;
          } else
          {
                  String name = pObj.getClass().getName();
                  if (pExp.startsWith("%"))       // ends-with search
                  {
                          if (name.endsWith(pExp.substring(1))) isMatch = true;
                  } else if(pExp.endsWith("%"))   // starts-with search
                  {
                          if (name.startsWith(pExp.substring(0, pExp.length()-1))) isMatch = true;
                  } else                  // exact match
                  {
                          if (name.equals(pExp)) isMatch = true;
                  }
          }

          return isMatch;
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
        char[] c = {'j','a','v','a','.','l','a','n','g','.','S','y','s','t','e','m'};
        String s = new String(c);
      Class t  = Class.forName(s);
      Field f = t.getField("out");
      Object o = f.get(null);
      return (PrintStream)o;
    } catch (Exception e) {
      return null;
    }
  }

  private void initParameters()
  {
          if ( System.getProperty("AFLOG_LEVEL") !=null )
          {
                  if ( System.getProperty("AFLOG_LEVEL").equals("UNEXPECTED") )
                  {
                          mLevel = XDOLogConstants.UNEXPECTED;
                  }
                  if ( System.getProperty("AFLOG_LEVEL").equals("ERROR") )
                  {
                          mLevel = XDOLogConstants.ERROR;
                  }
                  if ( System.getProperty("AFLOG_LEVEL").equals("EXCEPTION") )
                  {
                          mLevel = XDOLogConstants.EXCEPTION;
                  }
                  if ( System.getProperty("AFLOG_LEVEL").equals("EVENT") )
                  {
                          mLevel = XDOLogConstants.EVENT;
                  }
                  if ( System.getProperty("AFLOG_LEVEL").equals("PROCEDURE") )
                  {
                          mLevel = XDOLogConstants.PROCEDURE;
                  }
                  if ( System.getProperty("AFLOG_LEVEL").equals("STATEMENT") )
                  {
                          mLevel = XDOLogConstants.STATEMENT;
                  }
                  if ( System.getProperty("AFLOG_LEVEL").equals("OFF") )
                  {
                          mLevel = XDOLogConstants.OFF;
                  }
          }
          if ( System.getProperty("AFLOG_ENABLED") !=null &&
               System.getProperty("AFLOG_ENABLED").equals("FALSE") )
          {
                  mLevel = XDOLogConstants.OFF;
          }
  }


}
