/*
 * Implements XDOLog on top of a java.util.logging logger named "oracle.xdo" that uses the
 * oracle.xdo.common.log.XDOMessages resource bundle. Each call converts the application's integer
 * level (0 through 6) to a JDK Level with appLevelToJDKLevel and checks it against the logger. It
 * then logs through logp, with a class and method name taken from the caller's stack or from the
 * object passed in. JDKLevelToAppLevel maps levels back for getCurrentLevel, but the mapping is
 * not one-to-one.
 */
package oracle.xdo.common.log;

import java.util.logging.Level;

/**
 * This is the Logger implementer class which wraps java.util.Logging.
 */
public class JDKLogImpl implements XDOLog
{
   /**
    * java.util.logging returns the same shared logger for this name to every instance, so setLevel
    * through one instance affects all of them.
    */
   private java.util.logging.Logger mLogger
         = java.util.logging.Logger.getLogger("oracle.xdo", "oracle.xdo.common.log.XDOMessages");

   /**
    * The int values of the JDK levels, kept for the equality tests in JDKLevelToAppLevel.
    */
   private static final int OFF         = java.util.logging.Level.OFF.intValue();
   private static final int SEVERE      = java.util.logging.Level.SEVERE.intValue();
   private static final int WARNING     = java.util.logging.Level.WARNING.intValue();
   private static final int INFO        = java.util.logging.Level.INFO.intValue();
   private static final int CONFIG      = java.util.logging.Level.CONFIG.intValue();
   private static final int FINE        = java.util.logging.Level.FINE.intValue();
   private static final int FINER       = java.util.logging.Level.FINER.intValue();
   private static final int FINEST      = java.util.logging.Level.FINEST.intValue();


   /**
    * check to see if the level is on
    *
    * @param appLevel a Logger level
    * @return true if current setting determines that messages fall under the
    *         specified level are loggable. return false otherwise.
    */
   public boolean isEnabled(int appLevel)
   {
      return mLogger.isLoggable(appLevelToJDKLevel(appLevel));
   }


   /**
    * set the current logger level
    *
    * @param appLevel a Logger level
    */
   public void setLevel(int appLevel)
   {
      mLogger.setLevel(appLevelToJDKLevel(appLevel));
   }


   /**
    * get the current logger level
    *
    * @return current logger level
    */
   public int getCurrentLevel()
   {
      // Values map back through JDKLevelToAppLevel, so a level set as 5 reads back as 6, since
      // both are SEVERE. A logger with no level of its own has the level of its nearest parent
      // that has one.
      java.util.logging.Logger logger = mLogger;
      while (logger.getLevel() == null && logger.getParent() != null)
         logger = logger.getParent();
      return JDKLevelToAppLevel(logger.getLevel().intValue());
   }


   /**
    * Not Implemented in the java.util.logging.
    *
    * @param module dummy argument
    */
   public void setModule(String module)
   {
   }


   /**
    * writes a log message
    *
    * @param aThis the object to be logged
    * @param aString the string passed in to log about the object.
    * @param aLevel the log level at which this object should be logged.
    */
   public void write(Object aThis, String aString, int aLevel)
   {
      Level jdkLevel = appLevelToJDKLevel(aLevel);
      if (mLogger.isLoggable(jdkLevel))
      {
         String className;
         String methodName;

         // get className.methodName of the caller
         if ( aThis == null )
         {
            // Frame 0 is this method and frame 1 is its direct caller, so frame 2 is the code two
            // calls up. When that frame is inside oracle.xdo.common.log.Logger, frame 3 is taken
            // instead, so the record names the code that called the Logger.
            StackTraceElement[] s = (new Throwable()).getStackTrace();
            className = s[2].getClassName();
            methodName = s[2].getMethodName();
            if ( className.equals("oracle.xdo.common.log.Logger") & s.length > 3 )
            {
               StackTraceElement e2 = (new Exception()).getStackTrace()[3];
               className = e2.getClassName();
               methodName = e2.getMethodName();
            }
         }
         else
         {
            // When an object is given, only its runtime class is recorded and the method name is
            // left empty, which skips the stack walk.
            className = aThis.getClass().getName();
            methodName = "";
         }
         mLogger.logp(appLevelToJDKLevel(aLevel), className, methodName, aString);
      }
   }


   /**
    * Get the actual logging message, resolve any embedded placeholders with
    * actual parameters and write it only if the specified level is enabled.
    *
    * @param aString a character string that is used to obtain the log message
    *                from the specified resource bundle
    * @param aLevel an LogLevel object
    */
   public void write(String aString, int aLevel)
   {
      Level jdkLevel = appLevelToJDKLevel(aLevel);
      if (mLogger.isLoggable(jdkLevel))
      {
         // get className.methodName of the caller
         StackTraceElement[] s = (new Throwable()).getStackTrace();
         // Same frame selection as the object-less branch of the write method above.
         String className = s[2].getClassName();
         String methodName = s[2].getMethodName();
         if ( className.equals("oracle.xdo.common.log.Logger") & s.length > 3 )
         {
            StackTraceElement e2 = (new Exception()).getStackTrace()[3];
            className = e2.getClassName();
            methodName = e2.getMethodName();
         }
         mLogger.logp(appLevelToJDKLevel(aLevel), className, methodName, aString);
      }
   }


   /**
    * Get corresponding String from MessageID using embedded parameters, and
    * write it only if the specified level is enabled.
    *
    * @param MsgID message ID
    * @param aLevel an LogLevel object
    * @param aObjects parameters to be filled in place holders
    */
   public void write(String MsgID, int aLevel, Object[] aObjects)
   {
      Level jdkLevel = appLevelToJDKLevel(aLevel);
      if (mLogger.isLoggable(jdkLevel))
      {
         // get className.methodName of the caller
         StackTraceElement[] s = (new Throwable()).getStackTrace();
         String className = s[2].getClassName();
         String methodName = s[2].getMethodName();
         if ( className.equals("oracle.xdo.common.log.Logger") & s.length > 3 )
         {
            StackTraceElement e2 = (new Exception()).getStackTrace()[3];
            className = e2.getClassName();
            methodName = e2.getMethodName();
         }
         // MsgID and aObjects go to logp as message and parameters; the logger's resource bundle
         // is used to look up MsgID and fill its placeholders when the record is formatted.
         mLogger.logp(jdkLevel, className, methodName, MsgID, aObjects);
      }
   }

    /**
     * Convert logging levels of XDK into JDK Logger levels.
     *
     * @param appLevel a LogLevel object
     * @return Level of Java.util.logging
     */
    public static Level appLevelToJDKLevel(int appLevel)
    {
    Level level;
    // Levels 5 and 6 both become SEVERE, so the mapping loses their difference. FINER and FINEST
    // are never produced, and any other number becomes ALL.
    switch(appLevel)
    {
        case XDOLogConstants.OFF:
        level = Level.OFF;
        break;
        case XDOLogConstants.STATEMENT:
        level = Level.FINE;
        break;
        case XDOLogConstants.PROCEDURE:
        level = Level.CONFIG;
        break;
        case XDOLogConstants.EVENT:
        level = Level.INFO;
        break;
        case XDOLogConstants.EXCEPTION:
        level = Level.WARNING;
        break;
        case XDOLogConstants.ERROR:
        level = Level.SEVERE;
        break;
        case XDOLogConstants.UNEXPECTED:
        level = Level.SEVERE;
        break;
        default:
        level = Level.ALL;
    }
        return level;
    }

    /**
     * Converts a JDK Logger level into one of the custom
     * Custom Logger levels.
     *
     * @param jdkLevel  java.util.logging.level as an int
     * @return the matching LogLevel int value
     */
    public static int  JDKLevelToAppLevel(int jdkLevel)
    {
     // FINE, FINER and FINEST all collapse to 1, and ALL or any unlisted value, such as a custom
     // JDK level, returns 3.
     int level = XDOLogConstants.EVENT;

     if (OFF == jdkLevel)
     {
        level = XDOLogConstants.OFF;
     }
     else if (SEVERE == jdkLevel )
     {
        level = XDOLogConstants.UNEXPECTED;
     }
     else if (WARNING == jdkLevel)
     {
        level = XDOLogConstants.EXCEPTION;
     }
     else if (INFO == jdkLevel)
     {
        level = XDOLogConstants.EVENT;
     }
     else if (CONFIG == jdkLevel )
     {
        level = XDOLogConstants.PROCEDURE;
     }
     else if (FINE == jdkLevel)
     {
        level = XDOLogConstants.STATEMENT;
     }
     else if (FINER == jdkLevel)
     {
        level = XDOLogConstants.STATEMENT;
     }
     else if (FINEST == jdkLevel)
     {
        level = XDOLogConstants.STATEMENT;
     }
     else // ALL
     {
         level = XDOLogConstants.EVENT;
     }

     return level;

    }

}
