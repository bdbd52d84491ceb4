/*
 * Literal-value node. The parser stores the constant through one of the typed setValue overloads,
 * and every later evaluation returns that same FPData. Each overload maps a null argument to the
 * typed null for its kind (numeric, boolean, string or time), so the node keeps a type even with
 * no value. Validation always passes and return types come from the stored data. getValue,
 * toString, computeValue and getAllValidReturnTypes all need setValue to have run first.
 */
package oracle.xdo.common.formula2.parser;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;

public class ASTConstant extends SimpleNode {
  private FPData mData;

  public ASTConstant(int id) {
    super(id);
  }

  public ASTConstant(FormulaParser p, int id) {
    super(p, id);
  }

  public void setValue(Long val) {
    if (val == null) {
      mData = FPData.NULL_NUMERIC;
    } else {
      mData = FPData.create(val);
    }
  }

  public void setValue(Double val) {
    if (val == null) {
      mData = FPData.NULL_NUMERIC;
    } else {
      mData = FPData.create(val);
    }
  }

  public void setValue(Number val) {
    if (val == null) {
      mData = FPData.NULL_NUMERIC;
    } else {
      // Sends a generic Number to the most specific FPData.create overload; other subclasses such
      // as Integer use the generic one.
      if (val instanceof BigDecimal) {
        mData = FPData.create((BigDecimal) val);
      } else if (val instanceof Long) {
        mData = FPData.create((Long) val);
      } else if (val instanceof Double) {
        mData = FPData.create((Double) val);
      } else {
        mData = FPData.create(val);
      }
    }
  }

  public void setValue(Boolean val) {
    if (val == null) {
      mData = FPData.NULL_BOOL;
    } else {
      mData = FPData.create(val);
    }
  }

  public void setValue(String val) {
    if (val == null) {
      mData = FPData.NULL_STRING;
    } else {
      mData = FPData.create(val);
    }
  }

  public void setValue(Date val) {
    if (val == null) {
      mData = FPData.NULL_TIME;
    } else {
      mData = FPData.create(val);
    }
  }

  public Object getValue() {
    return mData.getValue();
  }

  public String toString() {
    return
        super.toString() + " : " + mData.getTypeAsString() + " "
        + mData.toString();
  }


  public FPData computeValue(FPContext context) {
    // Returns the stored instance itself, so every evaluation shares one FPData.
    return mData;
  }

  public boolean validate(FPContext context,
                          int expectedReturnType,
                          Vector errors) {
    // A constant passes whatever type is expected.
    return true;
  }
  
  
  public int getAllValidReturnTypes() {
    return mData.getAllValidReturnTypes();
  }

}
