/*
 * Checks that FPErrorMsgToken.main saves its message catalogue as a UTF-8 properties file, and
 * that tokens fill their placeholders from the arguments given. The file's path is read from
 * captured standard output, and the file is loaded, deleted and checked for content and size.
 */
package oracle.xdo.common.formula2;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

public class FPErrorMsgTokenTest
{
  @Test
  public void mainWritesTheCatalogueAndMessagesFillTheirTokens() throws Exception
  {
    // System.out is restored in finally, so a failure in main cannot leave later tests writing
    // into this buffer.
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true, "UTF-8"));
    try
    {
      FPErrorMsgToken.main(new String[0]);
    }
    finally
    {
      System.setOut(out);
    }
    // The quoted path is pulled out of whatever main printed, and the assertion message shows the
    // whole output if no path is found.
    Matcher m = Pattern.compile("saved to file \"(.*)\"").matcher(buf.toString("UTF-8"));
    assertTrue(m.find(), buf.toString("UTF-8"));
    File f = new File(m.group(1));
    Properties props = new Properties();
    try (InputStreamReader in = new InputStreamReader(new FileInputStream(f), "UTF-8"))
    {
      props.load(in);
    }
    // The file is deleted before the assertions run, so a failed check leaves no file behind.
    f.delete();
    assertEquals("Formula: Encountered error parsing \"{0}\".", props.getProperty("XDOCFML03"));
    assertEquals(19, props.size());

    assertEquals("'+': wrong 3 number of arguments, expected to be 2.",
                 FPErrorMsgToken.ERR_FML_PARAMS.getMessage("'+'", "3", "2"));
    assertEquals("Variable 'X' is not able to return type 16.",
                 FPErrorMsgToken.ERR_FML_VALID1.getMessage("X", "16"));
  }
}
