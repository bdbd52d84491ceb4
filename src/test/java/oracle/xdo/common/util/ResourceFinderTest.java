/*
 * Builds a directory with a config file and an unrelated XML file, plus a jar holding a second
 * config. ResourceFinder must find both configs by file name. With java.class.path pointed at
 * those locations, getEJBConfig must map the OneEjb and TwoEjb module names to their
 * ApplicationName and leave out the Local entries.
 */
package oracle.xdo.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ResourceFinderTest
{
  @TempDir Path mDir;

  /**
   * Each config holds the given module plus a Local one deployed LOCAL, which must not reach the
   * EJB map.
   */
  private static String config(String name, String app, String platform)
  {
    return "<?xml version=\"1.0\"?>\n<BC4JConfig>\n  <AppModuleConfigBag>\n" +
           "    <AppModuleConfig name=\"" + name + "\" ApplicationName=\"" + app +
           "\" DeployPlatform=\"" + platform + "\"/>\n" +
           "    <AppModuleConfig name=\"Local\" ApplicationName=\"app.Local\" DeployPlatform=\"LOCAL\"/>\n" +
           "  </AppModuleConfigBag>\n</BC4JConfig>\n";
  }

  @Test
  public void findsConfigsInDirectoriesAndJarsAndReadsTheirEjbModules() throws Throwable
  {
    Path classes = Files.createDirectories(mDir.resolve("classes/model"));
    Files.write(classes.resolve("bc4j.xcfg"), config("OneEjb", "app.One", "EjbIas").getBytes("UTF-8"));
    Files.write(classes.resolve("other.xml"), "<x/>".getBytes("UTF-8"));
    Path jar = Files.createDirectories(mDir.resolve("lib")).resolve("model.jar");
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile())))
    {
      out.putNextEntry(new ZipEntry("model/common/bc4j.xcfg"));
      out.write(config("TwoEjb", "app.Two", "EjbWeb").getBytes("UTF-8"));
      out.closeEntry();
    }

    ResourceFinder finder = new ResourceFinder();
    ArrayList<String> inDir = finder.findResourceInDirectory(mDir.toFile(), "bc4j.xcfg");
    // other.xml does not match the name, so only the directory file and the jar entry count.
    assertEquals(2, inDir.size(), inDir.toString());
    // A hit inside a jar is reported as the jar's absolute path, a semicolon, and the entry's name
    // within the jar.
    assertTrue(inDir.contains(jar.toFile().getAbsolutePath() + ";model/common/bc4j.xcfg"), inDir.toString());

    String classPath = System.getProperty("java.class.path");
    // getEJBConfig reads the class path, so it is pointed at the classes directory and the jar.
    // The finally block restores it for the rest of the JVM.
    System.setProperty("java.class.path", mDir.resolve("classes") + java.io.File.pathSeparator + jar);
    try
    {
      Map<String, String> config = finder.getEJBConfig();
      assertEquals("{OneEjb=app.One, TwoEjb=app.Two}", config.toString());
    }
    finally
    {
      System.setProperty("java.class.path", classPath);
    }
  }
}
