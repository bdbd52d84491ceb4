package oracle.xdo.common.formula2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Properties;

import oracle.xdo.common.lang.MessageTranslator;
import oracle.xdo.common.log.Logger;

/**
 * Message Token to Message Text converter for the Formula Parser
 *
 * Please note that you can use this class out of the
 * Formula Parser package.
 *
 * It provides 3 functions
 * 
 * <ul>
 *  <li> Localized message tokens for Formula2 </li>
 *  <li> A few application specific messages </li>
 *  <li> Normal English message and localized file outout </li>
 * </ul>
 *
 * 
 */
public class FPErrorMsgToken
{
  private static final HashMap<String, String> sErrorKeys = 
    new HashMap<String, String>(41);
  private static ThreadLocal<MessageTranslator> sMessageTranslator =
    new ThreadLocal<MessageTranslator>()
    {
      protected MessageTranslator initialValue() 
      {
        return new MessageTranslator();
      }
    };

  /**
   * Error about parsing integer numbers.<br>
   * XDOCFML01: Formula: Error parsing "{0}" as an integer number.
   */
  public static final FPErrorMsgToken ERR_FML_PINTEGER =
          new FPErrorMsgToken("XDOCFML01",
                  "Formula: Error parsing \"{0}\" as an integer number.");

  /**
   * Error about parsing double numbers.<br>
   * XDOCFML02: Formula: Error parsing "{0}" as a floating point number.
   */
  public static final FPErrorMsgToken ERR_FML_PDOUBLE =
          new FPErrorMsgToken("XDOCFML02",
                  "Formula: Error parsing \"{0}\" as a floating point number.");

  /**
   * Error about parsing formula expression.<br>
   * XDOCFML03: Formula: Encountered error parsing "{0}".
   */
  public static final FPErrorMsgToken ERR_FML_FORMULA =
          new FPErrorMsgToken("XDOCFML03",
                  "Formula: Encountered error parsing \"{0}\".");

  public static final FPErrorMsgToken ERR_FML_LEXICAL =
          new FPErrorMsgToken("XDOCFML04",
                  "Lexical error at column {0}.  Encountered: {1}, after: \"{2}\"");

  public static final FPErrorMsgToken ERR_FML_PARAMS =
          new FPErrorMsgToken("XDOCFML05",
                  "{0}: wrong {1} number of arguments, expected to be {2}.");

  public static final FPErrorMsgToken ERR_FML_RETTYPE =
          new FPErrorMsgToken("XDOCFML06",
                  "{0}: wrong return type {1}, expected to be of type {2}.");

  public static final FPErrorMsgToken ERR_FML_PARAM_NOTA =
          new FPErrorMsgToken("XDOCFML07",
                  "{0}: wrong argument type {1}, array type is not supported.");

  public static final FPErrorMsgToken ERR_FML_PARAM_WT =
          new FPErrorMsgToken("XDOCFML08",
                  "{0}: the argument {1} has a wrong type, expected type is {2}.");

  public static final FPErrorMsgToken ERR_FML_PARAM_WT2 =
          new FPErrorMsgToken("XDOCFML09",
                  "{0}: the argument {1} is of type {2}, expected type is {3}.");

  public static final FPErrorMsgToken ERR_FML_PARAM_INC =
          new FPErrorMsgToken("XDOCFML10",
                  "{0}: the arguments ({1}) are of types ({2}), they must be compatible to one another.");

  /**
   * Groovy error message.<br>
   * XDOCGRY01: Groovy: Encountered error parsing "{0}".
   */
  public static final FPErrorMsgToken ERR_GRV_PARSING =
    new FPErrorMsgToken("XDOCGRY01",
                        "Groovy: Encountered error parsing \"{0}\".");

  /**
   * Groovy error message.<br>
   * XDOCGRY02: Groovy: Encountered error instantiating "{0}".
   */
  public static final FPErrorMsgToken ERR_GRV_INSTANC =
    new FPErrorMsgToken("XDOCGRY02",
                        "Groovy: Encountered error instantiating \"{0}\".");
  
  // Validation and parse messages of the Formula Parser
  public static final FPErrorMsgToken ERR_FML_VALID1 =
    new FPErrorMsgToken("XDOCFML12",
                        "Variable '{0}' is not able to return type {1}.");
  
  public static final FPErrorMsgToken ERR_FML_VALID2 =
    new FPErrorMsgToken("XDOCFML14",
                        "Array is not able to return type {0}.");
  
  public static final FPErrorMsgToken ERR_FML_VALID3 =
    new FPErrorMsgToken("XDOCFML16",
                        "Formula Parser: Function '{0}' is not found.");

  public static final FPErrorMsgToken ERR_FML_VALID4 =
    new FPErrorMsgToken("XDOCFML18",
                        "Encountered \"{0}\" at column {1}.");
  
  public static final FPErrorMsgToken ERR_FML_VALID5 =
    new FPErrorMsgToken("XDOCFML20",
                        "Was expecting: {0}.");
  
  public static final FPErrorMsgToken ERR_FML_VALID6 =
    new FPErrorMsgToken("XDOCFML22",
                        "Was expecting one of: {0}.");
  
  public static final FPErrorMsgToken ERR_FML_VALID7 =
    new FPErrorMsgToken("XDOCFML24",
                        "Encountered \"{0}\" at line {1}, column {2}.");

  // The unique id of the message.
  private String mKey;
  // The default English text
  private String mText;

  /*
   * Initialize an Message Token
   * @param key Message Token
   * @param text Message Text
   */
  public FPErrorMsgToken(String key, String text) {
    mKey = key;
    mText = text;
    regMsgKey(mKey, mText);
  }  
  
  private final static void regMsgKey(String key, String msg)
  {
    if(sErrorKeys.containsKey(key))
    {
      Logger.log(FPErrorMsgToken.class, 
        "ERROR: Duplicated key '"+key+"' found!", Logger.ERROR);
    }
    sErrorKeys.put(key, msg);
  }

  /**
   * Sets the localized {@link MessageTranslator} for
   * {@link #getMessage(Object[])}
   *
   * @param tm The message translator
   */
  public static void setTranslatedMessage(MessageTranslator tm)
  {
    sMessageTranslator.set(tm);
  }

  public String getMessage(Object[] tokens)
  {
    MessageTranslator tm = sMessageTranslator.get();
    return tm.getMessage(mKey, mText, tokens);
  }
 
  public String getMessage(String token1)
  {
    Object[] tokens = new Object[1];
    tokens[0] = token1;
    return getMessage(tokens);
  }
  
  public String getMessage(String token1, String token2)
  {
    Object[] tokens = new Object[2];
    tokens[0] = token1;
    tokens[1] = token2;
    return getMessage(tokens);
  }

  public String getMessage(String token1, String token2, String token3)
  {
    Object[] tokens = new Object[3];
    tokens[0] = token1;
    tokens[1] = token2;
    tokens[2] = token3;
    return getMessage(tokens);
  }
  
  public String getMessage(String token1, String token2, String token3, 
                           String token4)
  {
    Object[] tokens = new Object[4];
    tokens[0] = token1;
    tokens[1] = token2;
    tokens[2] = token3;
    tokens[3] = token4;
    return getMessage(tokens);
  }

  /**
   * @return The English error message
   */
  public String toString() 
  {
    return getMessage((Object[])null);
  }

  /**
   * Writes all registered message keys with their English texts
   * into a temporary properties file and to the console.
   */
  public static void main(String[] args)
  {
    Properties props = new Properties();
    props.putAll(sErrorKeys);
    try {
      File f =
        File.createTempFile("FPErrorMsgToken", ".properties");
      System.out.println("Output is saved into: "+
                         f.getCanonicalPath());
      OutputStreamWriter fos =
        new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
      props.store(fos, "FPErrorMsgToken: key Text");
      fos.close();
      // Show on the console
      props.store(System.out, "FPErrorMsgToken: key Text");
      System.out.println("\nOutput is saved to file \""+f.getCanonicalPath()+"\".");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
