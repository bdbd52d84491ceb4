/*
 * Compiles Groovy source from a string, file or stream with one lazily created GroovyClassLoader,
 * and turns each public method of the compiled class into a ParsedGroovy. All the entries built
 * from one class share a single instance of it. The parseGroovy overloads return every such entry.
 * parse returns a single one and also attaches "${name}" merge variables found in the source text.
 * loadGroovy only compiles into the loader. Every entry point reports failures through
 * BaseParser's reportError instead of throwing: a compile error gets the parsing message, anything
 * else gets the instantiation message, and each is followed by the exception text.
 */
package oracle.xdo.common.formula2.groovy;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyObject;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPGroovyParser;
import oracle.xdo.common.formula2.FPParsedFormula;
import oracle.xdo.common.formula2.FPParsedGroovy;
import oracle.xdo.common.formula2.FPVariable;
import oracle.xdo.common.formula2.impl.BaseParser;
import oracle.xdo.common.log.Logger;

import org.codehaus.groovy.control.CompilationFailedException;

/**
 * Provide Groovy formula parsing/compiling facilities.
 *
 */
public class GroovyParser extends BaseParser
  implements FPGroovyParser
{
  /**
   * Method names that getParsedGrooviesFromClass always skips, wherever they are declared: the
   * GroovyObject methods plus main. None of them ever becomes a callable formula.
   */
  private static String[] sIgnoreMethods = {"getMetaClass",
                                            "setMetaClass",
                                            "invokeMethod",
                                            "setProperty",
                                            "getProperty",
                                            "main"
  };
  
  /**
   * Created on first use and then reused by every load and parse call on this parser, so classes
   * compiled by loadGroovy are defined in the same loader as those compiled later.
   */
  private GroovyClassLoader mGroovyClassLoader;
  
  /**
   * Load a <code>Groovy</code> script from a stream. The script should be able
   * to be complied as a <code>Groovy class</code>.
   */
  public void loadGroovy(InputStream is) {
    // A stream has no name, so this fixed label is what the error messages show.
    String source = "InputStream";
    try {
      GroovyClassLoader loader = getGroovyClassLoader();
      // The compiled class is not kept; the only effect is that it is defined in the shared
      // loader. Unlike the parse methods, no clearReportError is done here, so errors add to
      // whatever is already reported. The stream is read as UTF-8, and the compile name is built
      // from the current time in milliseconds.
      loader.parseClass(new InputStreamReader(is, StandardCharsets.UTF_8), "script" + System.currentTimeMillis() + ".groovy");
    } catch (CompilationFailedException e) {
      String msg = e.getMessage();
      reportError(FPErrorMsgToken.ERR_GRV_PARSING.getMessage(source));
      reportError(msg);
    } catch (Exception e) {
      String msg = e.getMessage();
      reportError(FPErrorMsgToken.ERR_GRV_INSTANC.getMessage(source));
      reportError(msg);
    }
  }
  
  /**
   * Load a <code>Groovy</code> script from a file.
   */
  public void loadGroovy(File file) {
    String source = file.getPath();
    try {
      GroovyClassLoader loader = getGroovyClassLoader();
      loader.parseClass(file);
    } catch (CompilationFailedException e) {
      String msg = e.getMessage();
      reportError(FPErrorMsgToken.ERR_GRV_PARSING.getMessage(source));
      reportError(msg);
    } catch (Exception e) {
      String msg = e.getMessage();
      reportError(FPErrorMsgToken.ERR_GRV_INSTANC.getMessage(source));
      reportError(msg);
    }
  }

  /**
   * Load a <code>Groovy</code> script from a string. The script should be able
   * to be complied as a <code>Groovy class</code>.
   */
  public void loadGroovy(String src) {
    String source = src;
    // Only the first 64 characters go into error messages, while the full text is still compiled;
    // a 200-character script shows its first 64 characters, and a 40-character script is shown
    // whole.
    if(source != null && source.length() > 64) source = source.substring(0, 64);
    try {
      GroovyClassLoader loader = getGroovyClassLoader();
      loader.parseClass(src);
    } catch (CompilationFailedException e) {
      String msg = e.getMessage();
      reportError(FPErrorMsgToken.ERR_GRV_PARSING.getMessage(source));
      reportError(msg);
    } catch (Exception e) {
      String msg = e.getMessage();
      reportError(FPErrorMsgToken.ERR_GRV_INSTANC.getMessage(source));
      reportError(msg);
    }
  }
  
  /**
   * Parse and compile the specified groovy script.
   * The String groovyScript should be the body of a groovy <code>Script</code>.
   * Groovy parser always returns only one parsed object.
   * @param source the groovy text
   */
  public FPParsedFormula parse(String source) {
    ParsedGroovy[] parsedGroovies;
    ParsedGroovy pgroovy = null;
    clearParsedVariable();
    clearReportError();
    
    try {
      GroovyClassLoader loader = getGroovyClassLoader();
      Class groovyClass = loader.parseClass(source);
      parsedGroovies = getParsedGrooviesFromClass(groovyClass);
      if(parsedGroovies != null && parsedGroovies.length > 0) {
        // Picks the first method not named "run", falling back to the first entry. For the sample
        // with testFunc and testFunc2, the entries include run (kept as the zero-argument script
        // body) and both functions, so one of the two functions is chosen; which one depends on
        // getMethods order, which the JDK leaves unspecified.
        pgroovy = parsedGroovies[0];
        // Look for the most "attractive", maybe there's better way?
        for(int i = 0; i < parsedGroovies.length; i++) {
          if(! "run".equals(parsedGroovies[i].getFunctionName())) {
            pgroovy = parsedGroovies[i];
            break;
          }
        }
        if(pgroovy != null) {
          // Merge variables are scraped from the raw source and attached only to the chosen entry;
          // the other ParsedGroovy objects built above are dropped.
          getVarNamesFromScript(source);
          pgroovy.setVariables(getParsedVariables());
        }
      }
    } catch (CompilationFailedException e) {
      String msg = e.getMessage();
      reportError(FPErrorMsgToken.ERR_GRV_PARSING.getMessage(source));
      reportError(msg);
    } catch (Exception e) {
      String msg = e.getMessage();
      reportError(FPErrorMsgToken.ERR_GRV_INSTANC.getMessage(source));
      reportError(msg);
    }
    
    clearParsedVariable();
    // Null when compilation fails, when the class can't be instantiated (empty array from
    // getParsedGrooviesFromClass) or when no method survives the filters, so callers must check.
    return pgroovy;
  }

  /**
   * Parse and compile the specified groovy script from a file.
   * If a groovy file cannot be parsed, errors will be reported and null
   * will be returned. 
   */
  public FPParsedGroovy[] parseGroovy(File file) {
    ParsedGroovy[] parsedGroovies = null;
    String source = file.getPath();
    clearParsedVariable();
    clearReportError();
    try {
      GroovyClassLoader loader = getGroovyClassLoader();
      Class groovyClass = loader.parseClass(file);
      // On any exception parsedGroovies stays null, whereas a class that can't be instantiated
      // gives an empty array, so the two failures reach the caller differently.
      parsedGroovies = getParsedGrooviesFromClass(groovyClass);
    } catch (CompilationFailedException e) {
      String msg = e.getMessage();
      reportError(FPErrorMsgToken.ERR_GRV_PARSING.getMessage(source));
      reportError(msg);
    } catch (Exception e) {
      String msg = e.getMessage();
      reportError(FPErrorMsgToken.ERR_GRV_INSTANC.getMessage(source));
      reportError(msg);
    }
    clearParsedVariable();
    return parsedGroovies;
  }

  /**
   * Parse and compile the specified groovy script.
   * If a groovy script cannot be parsed, errors will be reported and null
   * will be returned. 
   * @param src the groovy text
   */
  public FPParsedGroovy[] parseGroovy(String src) {
    ParsedGroovy[] parsedGroovies = null;
    String source = src;
    clearParsedVariable();
    clearReportError();
    if(source != null && source.length() > 64) source = source.substring(0, 64);
    try {
      GroovyClassLoader loader = getGroovyClassLoader();
      Class groovyClass = loader.parseClass(src);
      parsedGroovies = getParsedGrooviesFromClass(groovyClass);
    } catch (CompilationFailedException e) {
      String msg = e.getMessage();
      reportError(FPErrorMsgToken.ERR_GRV_PARSING.getMessage(source));
      reportError(msg);
    } catch (Exception e) {
      String msg = e.getMessage();
      reportError(FPErrorMsgToken.ERR_GRV_INSTANC.getMessage(source));
      reportError(msg);
    }
    clearParsedVariable();
    return parsedGroovies;
  }

  /**
   * Parse and compile the specified groovy script from a stream.
   * If a groovy script cannot be parsed, errors will be reported and null
   * will be returned. 
   */
  public FPParsedGroovy[] parseGroovy(InputStream is) {
    ParsedGroovy[] parsedGroovies = null;
    String source = "InputStream";
    clearParsedVariable();
    clearReportError();
    try {
      GroovyClassLoader loader = getGroovyClassLoader();
      // The stream is decoded as UTF-8 regardless of the platform default.
      Class groovyClass = loader.parseClass(new InputStreamReader(is, StandardCharsets.UTF_8), "script" + System.currentTimeMillis() + ".groovy");
      parsedGroovies = getParsedGrooviesFromClass(groovyClass);
    } catch (CompilationFailedException e) {
      String msg = e.getMessage();
      reportError(FPErrorMsgToken.ERR_GRV_PARSING.getMessage(source));
      reportError(msg);
    } catch (Exception e) {
      String msg = e.getMessage();
      reportError(FPErrorMsgToken.ERR_GRV_INSTANC.getMessage(source));
      reportError(msg);
    }
    clearParsedVariable();
    return parsedGroovies;
  }
  
  /**
   * The parent is this class's own loader, so by parent delegation compiled scripts can see the
   * classes this library sees.
   */
  private GroovyClassLoader getGroovyClassLoader() {
    if(mGroovyClassLoader == null) {
      ClassLoader parent = getClass().getClassLoader();
      mGroovyClassLoader = new GroovyClassLoader(parent);
    }
    return mGroovyClassLoader;
  }
  
  /**
   * Builds one ParsedGroovy per public method of the class that isn't on the ignore list or
   * inherited by name from the direct superclass. Each entry gets typed-null parameter variables,
   * its return type code and the shared instance.
   */
  private ParsedGroovy[] getParsedGrooviesFromClass(Class groovyClass) {
    Class sc = groovyClass.getSuperclass();
    ArrayList<ParsedGroovy> arrObjs = new ArrayList<ParsedGroovy>();
    Method[] methods = groovyClass.getMethods();    // This is reflection method
    GroovyObject groovyObject = null;
    ArrayList<FPVariable> arrVars = new ArrayList<FPVariable>();
    
    // Create one groovy object instance shared by all parsed methods
    try {
      // One instance serves every entry built here, so fields or binding state set through one
      // entry are seen by the others. If construction or the GroovyObject cast fails, the failure
      // is logged and an empty array is returned.
      groovyObject = (GroovyObject)groovyClass.newInstance();
    } catch (Exception e) {
      Logger.log(this, "Failed to instanciate class '" + groovyClass.getName() + "'", Logger.EXCEPTION);
      return new ParsedGroovy[0];
    }

    for(int i = 0; i < methods.length; i++) {
      Method m = methods[i];
      String mName = m.getName();
      String source = m.toString();
      // It's an optimiszation - remove those "system" methods.
      if(isMethodInIgnoreList(mName)) continue;
      // Parameter names are "$", the method name, "_", the method index, "_" and the parameter
      // index. For example, the second parameter of testFunc found at index 3 is "$testFunc_3_1".
      // The leading "$" keeps ParsedGroovy.computeValue from pushing these into the script as
      // properties.
      String paramNamePrefix = "$" + mName + "_" + String.valueOf(i) + "_";
      // isMethodFromSupper matches by name only, so a method whose name also exists on the
      // superclass, with any parameter list, is dropped. The one exception is the zero-argument
      // run, which keeps a script's body callable.
      if(Modifier.isPublic(m.getModifiers())) {
        // We should ignore parent methods, unless it's a "run" method without parameters
        if(isMethodFromSupper(sc, mName)
           && !("run".equals(mName) && m.getParameterTypes().length == 0)) {
          continue;
        }
        Class[] paramTypes = m.getParameterTypes();
        FPData val = FPData.NULL;
        ParsedGroovy pgroovy = new ParsedGroovy(source, groovyObject);
        pgroovy.setFunctionName(mName);
        pgroovy.setFuncMethod(m);
        pgroovy.setFuncReturnType(getTypeFromClass(m.getReturnType()));
        pgroovy.setFuncParamCount(paramTypes.length);

        // Add parameters into the parayed groovy
        for(int j = 0; j < paramTypes.length; j ++) {
          FPVariable v = getOrCreateParsedVariable(paramNamePrefix + String.valueOf(j));
          // Each parameter starts as a typed null matching its Java type: arrays get an empty
          // array value, Date a null time, boolean or Boolean a null boolean, Number or a numeric
          // type code a null number, and String a null string. Anything else gets FPData.NULL.
          if (paramTypes[j].isArray()) {
            val = FPData.create(new Object[]{});
          } else if (Date.class.isAssignableFrom(paramTypes[j])) {
            val = FPData.NULL_TIME;
          } else if (Boolean.class.isAssignableFrom(paramTypes[j]) || paramTypes[j] == boolean.class) {
            val = FPData.NULL_BOOL;
          } else if (Number.class.isAssignableFrom(paramTypes[j]) || getTypeFromClass(paramTypes[j]) == FPData.TYPE_NUMERIC) {
            val = FPData.NULL_NUMERIC;
          } else if (String.class.isAssignableFrom(paramTypes[j])) {
            val = FPData.NULL_STRING;
          } else {
            val = FPData.NULL;
          }
          v.setValue(val);
          arrVars.add(v);
        }
        // toArray copies the collected parameters, so clearing arrVars afterwards for the next
        // method leaves this entry's array intact.
        pgroovy.setParams(arrVars.toArray(new FPVariable[arrVars.size()]));
        pgroovy.setVariables(getVariables());
        arrVars.clear();
        arrObjs.add(pgroovy);
      }
    }
    return arrObjs.toArray(new ParsedGroovy[arrObjs.size()]);
  }
  
  /**
   * void gives 64. The boolean, int, long, float and double primitives and the Date, Boolean,
   * Number and String types map to FPData codes. Anything unmatched, including primitive short,
   * byte and char, keeps 32, the same default ParsedGroovy uses for its return type.
   */
  private int getTypeFromClass(Class c) {
    int rc = 32;
    if("void".equals(c.getName())) {
      rc = 64;
    } else if (c.isPrimitive()) {
      if (c == boolean.class) {
        rc = FPData.TYPE_BOOLEAN;
      } else if (c == int.class || c == long.class || c == float.class || c == double.class) {
        rc = FPData.TYPE_NUMERIC;
      }
    } else if (c.isArray()) {
      rc = FPData.TYPE_ARRAY;
    } else if (Date.class.isAssignableFrom(c)) {
      rc = FPData.TYPE_DATE;
    } else if (Boolean.class.isAssignableFrom(c)) {
      rc = FPData.TYPE_BOOLEAN;
    } else if (Number.class.isAssignableFrom(c)) {
      rc = FPData.TYPE_NUMERIC;
    } else if (String.class.isAssignableFrom(c)) {
      rc = FPData.TYPE_STRING;
    }
    return rc;
  }
  
  /**
   * To see if a function is from a supper class.
   */
  private boolean isMethodFromSupper(Class sp, String methodName) {
    Method[] methods = sp.getMethods();
    for(int i = 0; i < methods.length; i++) {
      if(methodName.equals(methods[i].getName())) return true;
    }
    return false;
  }
  
  /**
   * Guess merge variables from the groovy script.
   */
  private void getVarNamesFromScript(String src) {
    FPVariable v;
    int p1 = 0;
    int p2 = 0;
    // Each "${" starts a name that runs to the next "}", and the search resumes at that brace. For
    // example, "abc is ${abc}, ${cde}" yields abc and cde, each given a null string value. Names
    // are taken verbatim, so "${ a }" gives " a ", and scanning stops at the first "${" with no
    // later "}".
    while((p1 = src.indexOf("${", p2)) >= 0) {
      p2 = src.indexOf("}", p1);
      if(p1 < 0 || p2 < 0) break;
      String vname = src.substring(p1 + 2, p2);
      v = getOrCreateParsedVariable(vname);
      v.setValue(FPData.NULL_STRING);
    }
  }

  private boolean isMethodInIgnoreList(String methodName) {
    for(int i = 0; i < sIgnoreMethods.length; i++) {
      if(sIgnoreMethods[i].equals(methodName)) return true;
    }
    return false;
  }
  
  /**
   * Run a test case
   */
  private void doTest(String src) {
    FPData result = null;
    FPVariable[] vars;
    
    System.out.println("Source is: '" + src + "'.");
    FPParsedGroovy pg = (FPParsedGroovy)parse(src);
    vars = pg.getParams();
    for(int i = 0; i < vars.length; i++) {
      String vname = vars[i].getName();
      // Parameter i gets the text of i + 345, so the first parameter is "345" and the second is
      // "346".
      vars[i].setValue(FPData.create(String.valueOf(i+345)));
      System.out.println("B: var[" + vname + "] = '" + vars[i].getValue().getValueAsString() + "'.");
    }
    // A null context is passed; ParsedGroovy stores it so that getContext returns null during this
    // run.
    result = pg.computeValue(null);
    vars = pg.getVariables();
    for(int i = 0; i < vars.length; i++) {
      System.out.println("A: var[" + vars[i].getName() + "] = '" + vars[i].getValue().getValueAsString() + "'.");
    }
    if(result != null)
      System.out.println("result = " + result.getValueAsString());
    else
      System.out.println("result is null.");
    System.out.println();
  }
  
  /**
   * Test...
   */
  public static void main(String[] args) {
    GroovyParser p = new GroovyParser();
    // The samples cover merge variables in a string, binding variables, and two scripts that
    // define functions with typed parameters.
    p.doTest("def abc=999; println abc; println \"abc is ${abc}, ${cde} as ${ddd}\"; abc=765;");
    p.doTest("println \"new abc=\" + binding.variables.newabc; binding.variables.abcnew = 34;");
    p.doTest("def testFunc(String a) { println a; return \"x\"}\n def float testFunc2(int aa) { return aa * aa; }");
    p.doTest("def int myFunc(float p1, String p2) { println \"p1 is \" + p1 + \", p2 is \"+ p2; return 987; }");
  }

}
