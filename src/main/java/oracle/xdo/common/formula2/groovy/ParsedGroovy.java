/*
 * Holds one callable entry from a compiled Groovy class: a reflected method, the shared instance
 * it runs on, its parameter variables and any merge variables GroovyParser attached. computeValue
 * copies variable values into the instance as properties when it is a groovy Script, then invokes
 * the method with parameters converted to the Java types it declares. It wraps the return value as
 * FPData and copies the properties back into the variables. The context passed in is kept per
 * thread for static lookup through getContext.
 */
package oracle.xdo.common.formula2.groovy;

import groovy.lang.GroovyObject;
import groovy.lang.Script;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.Vector;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParsedGroovy;
import oracle.xdo.common.formula2.FPVariable;
import oracle.xdo.common.log.Logger;

/**
 * Create a parser for a groovy script or simple groovy code segment.
 *
 * It could have a method, variable, and a predefined function.
 */
public class ParsedGroovy implements FPParsedGroovy
{
  /**
   * GroovyParser passes the reflected method's toString() here, so getFormula and the error log
   * show the method signature rather than the script text.
   */
  private String mSource;
  /**
   * The instance may be shared with other ParsedGroovy entries built from the same class, so state
   * set through one is visible to the rest.
   */
  private GroovyObject mGroovy;
  private FPVariable[] mVariables = new FPVariable[0];
  // Parameters for a function
  private String mFuncName;
  private int mFuncParamCount;
  /**
   * Matches the fallback code GroovyParser's getTypeFromClass returns for unmatched types.
   */
  private int mFuncReturnType = 32;
  private Method mFuncMethod;
  /**
   * Must hold one entry per parameter of mFuncMethod, in order, because computeValue indexes it by
   * parameter position.
   */
  private FPVariable[] mParams = new FPVariable[0];
  // Context of the current computation, kept per thread
  private static final ThreadLocal<FPContext> tContext = new ThreadLocal<FPContext>();
  public ParsedGroovy(String source, GroovyObject groovy) {
    this.mSource = source;
    this.mGroovy = groovy;
  }

  /**
   * Returns the context given to the latest computeValue on the calling thread. It is not removed
   * afterwards, and it is null on a thread that never called computeValue.
   */
  public static FPContext getContext() {
    return tContext.get();
  }

  void setVariables(FPVariable[] var) {
    this.mVariables = var;
  }
  
  void setParams(FPVariable[] var) {
    this.mParams = var;
  }
  
  public FPVariable[] getParams() {
    if(mParams == null) mParams = new FPVariable[0];
    return mParams;
  }
  
  /**
   * Get variable from the parsed formula.
   * If there were no variable, return empty array. Please don't return null.
   */
  public FPVariable[] getVariables() {
    if(mVariables == null) mVariables = new FPVariable[0];
    return mVariables;
  }
  
  /**
   * Get the formula (source code) of the parsed compiled formula.
   */
  public String getFormula() {
    return this.mSource;
  }
  
  private String getMethodInfo(Method m) {
    String s = m.getName() + "(";
    Type[] t = m.getGenericParameterTypes();
    for(int i = 0; i < t.length; i ++) {
      s += t[i].toString();
      if(i < t.length - 1) s += ", ";
    }
    s += ")";
    return s;
  }

  /**
   * Compute the formula value.
   */
  public FPData computeValue(FPContext context) throws XDORuntimeException {
    Script groovyScript;
    FPData result = FPData.NULL;
    // The context is set before the null check, so getContext reflects this call even when
    // FPData.NULL is returned at once.
    tContext.set(context);
    String vname;
    Object val;
    
    if(mGroovy == null) return result;
    try {
      if(mGroovy instanceof Script) {
        groovyScript = (Script)mGroovy;
        // get input value from mVariables
        for(int i = 0; i < mVariables.length; i++) {
          vname = mVariables[i].getName();
          // A name starting with "$" is pushed only in the "${name}" form, with the braces
          // stripped. Other "$" names, such as parameter names like "$testFunc_3_1", are skipped.
          // Plain names like "abc" are set as they are, always as string values.
          if(vname.length() > 1 && vname.charAt(0) == '$') {
            if(vname.charAt(1) == '{' && vname.charAt(vname.length() - 1) == '}') {
              vname = vname.substring(2, vname.length() - 1);
              groovyScript.setProperty(vname, mVariables[i].getValue().getValueAsString());
            }
          } else {
            groovyScript.setProperty(vname, mVariables[i].getValue().getValueAsString());
          }
        }
      }

      if(mFuncMethod != null) {
        Class[] paramCls = mFuncMethod.getParameterTypes();
        Object[] args = new Object[paramCls.length];
        for(int i = 0; i < args.length; i ++) {
          // An unsupported declared type yields null; for a primitive parameter that makes invoke
          // throw, and the catch below logs it.
          args[i] = convertObject(paramCls[i], mParams[i]);
        }
        Object resultObj = mFuncMethod.invoke(mGroovy, args);
        if(resultObj != null) {
          result = FPData.createFromObject(resultObj);
        }
      } else {
        Object[] args = new Object[] {};
        // Without a method, run is called dynamically, and a non-null result is wrapped in a
        // one-element array value instead of being converted directly.
        Object resultObj = mGroovy.invokeMethod("run", args);
        if(resultObj != null) result = FPData.create(new Object[] {resultObj});
      }
      
      // reset formula variables back to FPF result mVariables
      if(mGroovy instanceof Script) {
        groovyScript = (Script)mGroovy;      
        for(int i = 0; i < mVariables.length; i++) {
          vname = mVariables[i].getName();
          if(vname.length() > 1 && vname.charAt(0) == '$') {
            if(vname.charAt(1) == '{' && vname.charAt(vname.length() - 1) == '}') {
              vname = vname.substring(2, vname.length() - 1);
              val = groovyScript.getProperty(vname);
              mVariables[i].setValue(FPData.createFromObject(val));
            }
          } else {
            // Reading properties back under the same name rules makes the script's assignments,
            // such as abc=765, visible in mVariables after the call.
            val = groovyScript.getProperty(vname);
            mVariables[i].setValue(FPData.createFromObject(val));
          }
        }
      }
    } catch (Exception ex) {
      // Nothing is rethrown. The result computed so far is returned, which is FPData.NULL if the
      // invocation itself failed.
      Logger.log("GroovyParser: Encountered error instanciating  '" + mSource + "'.", Logger.ERROR);
      Logger.log(ex);
    }
    return result;
  }
  
  /**
   * Narrowing casts truncate: an int built from getValueAsLong turns 4294967297 into 1. Float and
   * double go through BigDecimal. Primitive byte and char, and Number types other than Long,
   * Integer, Short, Float and Double (BigDecimal, for example), are logged as unsupported and give
   * null.
   */
  private Object convertObject(Class cls, FPVariable param) {
    Object result = null;
    FPData data = param.getValue();
    
    if(cls.isPrimitive()) {
      if(boolean.class == cls) {
        result = data.getValueAsBoolean() ? Boolean.TRUE : Boolean.FALSE;
      } else if(short.class == cls) {
        result = new Short((short)data.getValueAsLong());
      } else if(int.class == cls) {
        result = new Integer((int)data.getValueAsLong());
      } else if(long.class == cls) {
        result = new Long(data.getValueAsLong());
      } else if(float.class == cls) {
        result = new Float(data.getValueAsBigDecimal().floatValue());
      } else if(double.class == cls) {
        result = new Double(data.getValueAsBigDecimal().doubleValue());
      } else {
        Logger.log("Unsupported type '" + cls.getName() + "' for parameter " + param.getName() + ".", Logger.ERROR);
      }
    } else if(cls.isArray()) {
      result = data.getValues();
    } else if (Date.class.isAssignableFrom(cls)) {
      result = data.getValueAsDate();
    } else if (Boolean.class.isAssignableFrom(cls)) {
      result = data.getValueAsBoolean() ? Boolean.TRUE : Boolean.FALSE;
    } else if (Number.class.isAssignableFrom(cls)) {
      if(Long.class == cls) {
        result = new Long(data.getValueAsLong());
      } else if(Integer.class == cls) {
        result = new Integer((int)data.getValueAsLong());
      } else if(Short.class == cls) {
        result = new Short((short)data.getValueAsLong());
      } else if(Float.class == cls) {
        result = new Float(data.getValueAsBigDecimal().floatValue());
      } else if(Double.class == cls) {
        result = new Double(data.getValueAsBigDecimal().doubleValue());
      } else {
        Logger.log("Unsupported type '" + cls.getName() + "' for parameter " + param.getName() + ".", Logger.ERROR);
      }
    } else if (String.class.isAssignableFrom(cls)) {
      result = data.getValueAsString();
    } else {
      Logger.log("Unsupported type '" + cls.getName() + "' for parameter " + param.getName() + ".", Logger.ERROR);
    }
    return result;
  }
  
  /**
   * Validate the formula
   */
  public boolean validate(FPContext context, int expectedReturnType, Vector errors) {
    // Only checks that an instance exists; the context, expected type and error list are not
    // consulted.
    return (mGroovy != null);
  }
  
  public int getAllValidReturnTypes() {
    // This is the code GroovyParser derived from the method's declared return type, or 32 if it
    // was never set.
    return mFuncReturnType;
  }

  protected void setFunctionName(String funcName) {
    this.mFuncName = funcName;
  }

  public String getFunctionName() {
    return this.mFuncName;
  }

  protected void setFuncParamCount(int funcParamCount) {
    this.mFuncParamCount = funcParamCount;
  }

  public int getFuncParamCount() {
    return this.mFuncParamCount;
  }

  public void setFuncReturnType(int funcReturnType) {
    this.mFuncReturnType = funcReturnType;
  }

  public void setFuncMethod(Method funcMethod) {
    this.mFuncMethod = funcMethod;
  }

  
}
