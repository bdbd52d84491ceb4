/*
 * Named slot for an FPData value that callers set and read back, holding no value until setValue
 * is called. computeType maps a plain Java object to an int type code. getAllValidReturnTypes
 * reports FPData.NULL's types while no value is set.
 */
package oracle.xdo.common.formula2.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPVariable;

public final class Variable implements FPVariable {
  private String mName;
  private FPData mData;

  public Variable(String vname) {
    mName = vname;
  }

  public String getName() {
    return mName;
  }

  public void setValue(FPData data) {
    mData = data;
  }

  public FPData getValue() {
    return mData;
  }

  //================ Static Methods =================

  public static int computeType(Object value) {
    // Null input and any unrecognized class both fall through to 0.
    int valType = 0;

    if (value == null) {
    } else {
      // Integer, Long and BigInteger share one code, Double and Float another, and BigDecimal has
      // its own; for example, computeType(5L) gives 129 and computeType(2.5) gives 257.
      if (value instanceof Integer || value instanceof Long
          || value instanceof BigInteger) {
        valType = 129;
      } else if (value instanceof Double || value instanceof Float) {
        valType = 257;
      } else if (value instanceof BigDecimal) {
        valType = 513;
      } else if (value instanceof String) {
        valType = FPData.TYPE_STRING;
      } else if (value instanceof Boolean) {
        valType = FPData.TYPE_BOOLEAN;
      } else if (value instanceof Date) {
        valType = FPData.TYPE_DATE;
      } else if (value.getClass().isArray()) {
        valType = FPData.TYPE_ARRAY;
      }
    }

    return valType;
  }

  public int getAllValidReturnTypes() {
	  // With no value set, this reports FPData.NULL's types instead of failing on the null field.
	  if(mData == null) {
		  return FPData.NULL.getAllValidReturnTypes();	
	  }
	  return mData.getAllValidReturnTypes();
  }
}
