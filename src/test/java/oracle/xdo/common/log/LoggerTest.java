package oracle.xdo.common.log;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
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
      Logger.log("kept event", Logger.EVENT);
      Logger.log("dropped statement", Logger.STATEMENT);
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
      Logger.log("a string", "shown", Logger.EVENT);
      Logger.log("a string", "too low", Logger.PROCEDURE);
      Logger.log(new StringWriter(), "other module", Logger.ERROR);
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
      Logger.log("per thread", Logger.STATEMENT);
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

  @Test
  public void logImplWritesEachThreadsLine() throws Exception
  {
    StringWriter w = new StringWriter();
    PrintWriter out = new PrintWriter(w);
    LogImpl log = new LogImpl(out);
    Thread a = new Thread(() -> log.write(null, "from a", LogImpl.ERROR));
    Thread b = new Thread(() -> log.write(null, "from b", LogImpl.ERROR));
    synchronized (out)
    {
      // both threads wait while one holds the writer
      a.start();
      while (a.getState() != Thread.State.BLOCKED) Thread.sleep(5);
      b.start();
      while (b.getState() != Thread.State.BLOCKED) Thread.sleep(5);
    }
    a.join();
    b.join();
    assertTrue(w.toString().contains("[][ERROR]from a"), w.toString());
    assertTrue(w.toString().contains("[][ERROR]from b"), w.toString());
  }

  @Test
  public void jdkLogLevelIsInheritedUntilSet()
  {
    java.util.logging.Logger jdk = java.util.logging.Logger.getLogger("oracle.xdo");
    java.util.logging.Level old = jdk.getLevel();
    jdk.setLevel(null);
    try
    {
      JDKLogImpl log = new JDKLogImpl();
      int rootLevel = JDKLogImpl.JDKLevelToAppLevel(jdk.getParent().getLevel().intValue());
      assertEquals(rootLevel, log.getCurrentLevel());
    }
    finally
    {
      jdk.setLevel(old);
    }
  }
}
