/*
 * Controls debug output from a configuration file. checkConfigFile reads LogLevel and LogDir
 * entries, and debug mode is on only when that file was found and read. In debug mode, the logFile
 * methods copy an incoming stream or reader into a file under the log directory and hand back a
 * new stream on that copy, and write appends entries to xdo.log there through XDOLogImpl. With
 * debug mode off, they pass input through or do nothing. The settings are plain fields, so unless
 * the package constructor sets them, checkConfigFile must run before the other methods have any
 * effect.
 */
package oracle.xdo.common.log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.StringTokenizer;

import oracle.xdo.common.config.ConfigLocation;
import oracle.xdo.common.tmp.TmpFile;

public class DebugUtil
{
    //-------------------------------------------------------------------------
    // FINAL MEMBER VARIABLE DECLARATIONS
    //-------------------------------------------------------------------------
    public static final String DEBUG_CFG = "xdodebug.cfg";
    public static final String LOG_FILE = "xdo.log";

    //-------------------------------------------------------------------------
    // MEMBER VARIABLE DECLARATIONS
    //-------------------------------------------------------------------------

    private int      mLogLevel = XDOLogConstants.STATEMENT;
    /**
     * False until checkConfigFile succeeds; every logFile overload and write check it first.
     */
    private boolean  mIsDebugMode = false;
    /**
     * Null until a LogDir entry is read; write returns early while it is still null.
     */
    private String   mLogDir = null;

    //-------------------------------------------------------------------------
    // METHOD DEFINITIONS
    //-------------------------------------------------------------------------

    /**
     *  Default Constructor
     */
    public DebugUtil()
    {
    }

    /**
     *  Constructor with given settings
     *
     *  @param logLevel Logging Level
     *  @param isDebugMode Mode
     *  @param logDir Debug File path from xdodebug.cfg
     */
    DebugUtil(int logLevel, boolean isDebugMode, String logDir)
    {
        mLogLevel = logLevel;
        mIsDebugMode = isDebugMode;
        mLogDir = logDir;
    }

    /**
     * Get Log Level
     *
     * @param logLevelStr Log Level as String
     * @return Log Level
     */
    static protected int getLogLevelFromString(String logLevelStr)
    {
        // Matching is exact and case-sensitive. An unknown string such as "debug" falls through to
        // 1, the same value as STATEMENT, and a null argument throws NullPointerException.
        int logLevel = XDOLogConstants.STATEMENT;

        if(logLevelStr.equals("UNEXPECTED"))
        {
            logLevel = XDOLogConstants.UNEXPECTED;
        }
        else if(logLevelStr.equals("ERROR"))
        {
            logLevel = XDOLogConstants.ERROR;
        }
        else if(logLevelStr.equals("EXCEPTION"))
        {
            logLevel = XDOLogConstants.EXCEPTION;
        }
        else if(logLevelStr.equals("EVENT"))
        {
            logLevel = XDOLogConstants.EVENT;
        }
        else if(logLevelStr.equals("PROCEDURE"))
        {
            logLevel = XDOLogConstants.PROCEDURE;
        }
        else if(logLevelStr.equals("STATEMENT"))
        {
            logLevel = XDOLogConstants.STATEMENT;
        }
        else if(logLevelStr.equals("OFF"))
        {
            logLevel = XDOLogConstants.OFF;
        }

        return logLevel;
    }

    /**
     * Parse Line
     *
     * @param line Line
     */
    private void parseLine(String line) throws java.io.IOException
    {
        String param;
        String sval;
        // Splits on '=' and keeps only the first two tokens, so "LogDir=/a=b" yields "/a" as the
        // value.
        StringTokenizer st = new StringTokenizer(line, "=");

        try
        {
            param = st.nextToken().trim();
            sval = st.nextToken().trim();
        }
        catch (Exception e)
        {
            // A blank line or a line without a value runs out of tokens and is skipped silently.
            return;
        }

        // Keys are case-sensitive; any other key is ignored.
        if (param.equals("LogLevel"))
        {
            mLogLevel = getLogLevelFromString(sval);
        }
        else if (param.equals("LogDir"))
        {
            mLogDir = sval;
        }
    }

    /**
     * Read the Debug Configuration File if it exists and
     * turn debug mode on or off accordingly
     */
    public void checkConfigFile()
    {
        // find configuration file
        String debugCfg = ConfigLocation.getPath(ConfigLocation.DEBUG_CONFIG);
        // With no configuration file, all three settings return to their defaults, so a later call
        // can turn debug mode off again.
        if(debugCfg == null)
        {
            // Debug Configuration not exist.
            mIsDebugMode= false;
            mLogDir = null;
            mLogLevel = XDOLogConstants.STATEMENT;
            return;
        }
        FileReader fr = null;

        // read configuration file line by line
        try
        {
            fr = new FileReader(debugCfg);
            BufferedReader in = new BufferedReader(fr);
            String line;

            // Fields are overwritten only by lines present in the file, so a key missing from it
            // keeps its value from an earlier call.
            while ((line = in.readLine()) != null)
            {
                parseLine(line);
            }
            in.close();
            // Clearing fr after the close above keeps the finally block from closing the reader a
            // second time.
            fr = null;
            // Debug mode turns on only after every line has been read, even if the file held no
            // recognized keys.
            mIsDebugMode = true;
        }
        catch (IOException e)
        {
            // Any read failure resets the settings to the same defaults as a missing file.
            mIsDebugMode = false;
            mLogDir = null;
            mLogLevel = XDOLogConstants.STATEMENT;
        }
        finally{
            if(fr != null){
                try{
                    fr.close();
                }
                catch(Exception e){
                    // ignored
                }
            }
        }
    }

    /**
     * Get Debug Mode
     *
     * @return is Debug Mode
     */
    public boolean isDebugMode()
    {
        return mIsDebugMode;
    }

    /**
     * Get Log Dir
     * @return Log dir in config
     */
    public String getLogDir()
    {
        return mLogDir;
    }

    /**
     * Get Log Level
     * @return Log Level in config
     */
    public int getLogLevel()
    {
        return mLogLevel;
    }

    // METHODS for Input Stream
    /**
     * Create Debug File
     * @param in InputStream
     * @param filename filename
     * @return stream on the logged copy, or in if debug mode is off
     */
    public InputStream logFile(InputStream in, String filename)
    {
        if ( mIsDebugMode == false )
            return in;

        // The file name is joined to mLogDir with the platform separator, so a file of that name
        // is overwritten on each call.
        String path = mLogDir + File.separator + filename;
        return createLogFile(in, path);
    }

    /**
     * Create Debug File
     * @param in InputStream
     * @param prefix prefix
     * @param ext extension
     * @return stream on the logged copy, or in if debug mode is off
     */
    public InputStream logFile(InputStream in, String prefix, String ext)
    {
        if ( mIsDebugMode == false )
            return in;

        try
        {
            // TmpFile supplies a new file in mLogDir built from prefix and extension; if that
            // fails, the original stream is returned unread.
            File lf = TmpFile.createTmpFile(prefix, ext, mLogDir);
            return createLogFile(in, lf.getPath());
        }
        catch (IOException e)
        {
            return in;
        }
    }

    /**
     * Create Debug file
     * @param in Input stream
     * @param fullpathname full name of file
     * @return stream on the logged copy, in if the file cannot be created,
     *         null if copying fails
     */
    private InputStream createLogFile(InputStream in, String fullpathname)
    {
        InputStream in_ret = null;
        FileOutputStream out = null;
        FileInputStream inRetFile = null;

        try
        {
            out = new FileOutputStream(fullpathname);
        }
        catch (IOException e)
        {
            // The input has not been read at this point, so it is still usable and is returned
            // unchanged.
            return in;
        }

        try
        {
            byte[] buff = new byte[1024 * 32];
            int count = 0;

            // Drains the input to its end in 32 KB chunks; the input is not closed here, so
            // closing it remains the caller's job.
            while( (count = in.read(buff, 0, buff.length)) != -1 )
                 out.write(buff, 0, count);
            out.close();
            out = null;
            inRetFile = new FileInputStream(fullpathname);
            in_ret = new BufferedInputStream(inRetFile, 32 * 1024);
            // Cleared after wrapping so the finally block does not close the stream being
            // returned.
            inRetFile = null;
        }
        catch (IOException e)
        {
            // Once copying has started, the input is partly consumed and cannot be handed back, so
            // the caller gets null instead.
            in_ret = null;
        }
        finally{
            if(out != null){
                try{
                    out.close();
                }
                catch(Exception e){
                    // ignored
                }
            }
            if(inRetFile != null){
                try{
                    inRetFile.close();
                }
                catch(Exception e){
                    // ignored
                }
            }
        }

        return in_ret;
    }

    // METHOD for Readers.

    /**
     * Create Debug File
     * @param in Reader
     * @param filename filename
     * @return reader on the logged copy, or in if debug mode is off
     */
    public Reader logFile(Reader in, String filename)
    {
        if ( mIsDebugMode == false )
            return in;

        String path = mLogDir + File.separator + filename;
        return createLogFile(in, path);
    }

    /**
     * Create Debug File
     * @param in Reader
     * @param prefix prefix
     * @param ext extension
     * @return reader on the logged copy, or in if debug mode is off
     */
    public Reader logFile(Reader in, String prefix, String ext)
    {
        if ( mIsDebugMode == false )
            return in;

        try
        {
            File lf = TmpFile.createTmpFile(prefix, ext, mLogDir);
            return createLogFile(in, lf.getPath());
        }
        catch (IOException e)
        {
            return in;
        }
    }

    /**
     * Create Debug file
     * @param in Reader
     * @param fullpathname full name of file
     * @return reader on the logged copy, in if the file cannot be created,
     *         null if copying fails
     */
    private Reader createLogFile(Reader in, String fullpathname)
    {
        Reader r_ret = null;
        OutputStreamWriter w = null;
        FileOutputStream out = null;
        FileInputStream fin = null;

        try
        {
            out = new FileOutputStream(fullpathname);
            // Both writing the copy and reading it back use UTF-8, so characters survive the round
            // trip regardless of the platform default encoding.
            w = new OutputStreamWriter(out, "UTF-8");
        }
        catch (IOException e)
        {
            // This early-failure path has no finally block, so whatever was opened before the
            // failure is closed here.
            if(w != null){
                try{
                    w.close();
                }
                catch(Exception e1){
                    // ignored
                }
            }
            if(out != null){
                try{
                    out.close();
                }
                catch(Exception e1){
                    // ignored
                }
            }
            return in;
        }

        try
        {
            char[] buff = new char[1024 * 32];
            int count = 0;

            while( (count = in.read(buff, 0, buff.length)) != -1 )
                 w.write(buff, 0, count);
            w.close();
            w = null;
            fin  = new FileInputStream(fullpathname);
            // read the logged copy back as UTF-8
            r_ret = new BufferedReader( new InputStreamReader( fin, "UTF-8" ), 1024 * 32);
            // Cleared for the same reason as in the stream version: the finally block must not
            // close the reader being returned.
            fin = null;
        }
        catch (IOException e)
        {
            // As in the stream version, a partly read input cannot be returned, so the result is
            // null.
            r_ret = null;
        }
        finally{
            if(w != null){
                try{
                    w.close();
                }
                catch(Exception e){
                    // ignored
                }
            }
            if(fin != null){
                try{
                    fin.close();
                }
                catch(Exception e){
                    // ignored
                }
            }
        }

        return r_ret;
    }

    /**
     * Write Log
     * @param pThis Object
     * @param pString String
     * @param pLevel Level
     */
    public synchronized void write(Object pThis, String pString, int pLevel)
    {
        // Synchronized so that callers sharing this instance append whole entries in turn. Nothing
        // is written unless debug mode is on and a log directory was configured.
        if ( mIsDebugMode == false || mLogDir == null )
        {
            return;
        }

        FileOutputStream out = null;

        try
        {
            String logPath = mLogDir + File.separator + LOG_FILE;
            // The log is reopened in append mode on every call, so earlier entries are kept and no
            // handle stays open between calls.
            out = new FileOutputStream(logPath, true);
            PrintWriter w = new PrintWriter(new OutputStreamWriter(out, "UTF-8"), true);
            XDOLogImpl.write(pThis, pString, pLevel, w);
            // Closing the writer also closes out, which is why out is cleared here and the finally
            // block closes it only when an exception came first.
            w.close();
            out = null;
        }
        catch (java.io.IOException e)
        {
            // ignore
        }
        finally
        {
            if(out != null)
            {
                try
                {
                    out.close();
                }
                catch(Exception e)
                {
                    // ignore
                }
            }
        }
    }
}
