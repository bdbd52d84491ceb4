package oracle.xdo.common.log;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LoggerTest
{
  @TempDir Path mDir;

  @Test
  public void debugConfigFileTurnsDebugModeOnAndCopiesInput() throws Exception
  {
    Path logDir = mDir.resolve("logs");
    Files.createDirectories(logDir);
    Files.write(mDir.resolve("xdodebug.cfg"),
                ("LogLevel=EVENT\nLogDir=" + logDir + "\n").getBytes("UTF-8"));
    System.setProperty("xdo.config.dir", mDir.toString());
    try
    {
      Logger.init();
      assertTrue(Logger.isDebugMode());
      Logger.log("kept event", 3);
      Logger.log("dropped statement", 1);
      String log = new String(Files.readAllBytes(logDir.resolve("xdo.log")), "UTF-8");
      assertTrue(log.contains("[EVENT] kept event"), log);
      assertFalse(log.contains("dropped statement"), log);

      InputStream in = Logger.logFile(new ByteArrayInputStream("<a/>".getBytes("UTF-8")), "xdo_in_", ".xml");
      assertEquals("<a/>", new String(in.readAllBytes(), "UTF-8"));
      in.close();
      File[] copies = logDir.toFile().listFiles((d, n) -> n.startsWith("xdo_in_"));
      assertEquals(1, copies.length);
    }
    finally
    {
      System.clearProperty("xdo.config.dir");
      Logger.init();
    }
    assertFalse(Logger.isDebugMode());
  }

  @Test
  public void textLoggerFiltersByLevelAndModule() throws Exception
  {
    XDOLog old = Logger.getLog();
    XDOLogImpl log = new XDOLogImpl();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    log.setDestination(out);
    log.setLevel(XDOLogConstants.EVENT);
    log.setModule("java.lang%");
    Logger.setLog(log);
    try
    {
      Logger.log("a string", "shown", 3);
      Logger.log("a string", "too low", 2);
      Logger.log(new StringWriter(), "other module", 5);
    }
    finally
    {
      Logger.setLog(old);
    }
    String text = out.toString("UTF-8");
    assertTrue(text.contains("[java.lang.String][EVENT] shown"), text);
    assertFalse(text.contains("too low"), text);
    assertFalse(text.contains("other module"), text);
  }

  @Test
  public void threadDebugWritesThisThreadsLog() throws Exception
  {
    File dir = mDir.resolve("thread").toFile();
    Logger.threadDebugInit(dir, "statement");
    try
    {
      assertTrue(Logger.isDebugMode());
      Logger.log("per thread", 1);
    }
    finally
    {
      Logger.threadDebugClear();
    }
    String log = new String(Files.readAllBytes(new File(dir, "xdo.log").toPath()), "UTF-8");
    assertTrue(log.contains("[STATEMENT] per thread"), log);
    assertFalse(Logger.isDebugMode());
  }

  @Test
  public void logImplWritesToWriter()
  {
    StringWriter w = new StringWriter();
    LogImpl log = new LogImpl(w);
    log.setLevel(LogImpl.ERROR);
    log.write(this, "bad", LogImpl.ERROR);
    log.write(this, "fine", LogImpl.EVENT);
    assertTrue(w.toString().contains("[" + getClass().getName() + "][ERROR]bad"), w.toString());
    assertFalse(w.toString().contains("fine"));
  }
}
