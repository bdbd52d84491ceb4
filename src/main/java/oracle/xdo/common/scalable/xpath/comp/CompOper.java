package oracle.xdo.common.scalable.xpath.comp;

import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.xpath.XPathEngine;
import oracle.xdo.common.scalable.xpath.XPathEngine.ObjType;

/**
 * Compiled operation with one or two parameters. Calculates result in accordance with type returned
 * by "doOper..." methods of NumericCalc
 */
public class CompOper extends CompObj
{
  private int mOperType;
  private Object [] mParams;
  
  public CompOper(int operType, Object [] params)
  {
    mOperType = operType;
    mParams = params;
  }
  
  public Object process(XPathEngine engine, SDCursor cursor, ObjType outType)
  {
    Object result = null;
    Object v1 = null;
    Object v2 = null;
    ObjType vt = null;
    
    try
    {
      // Identify object type of the operands
      switch(mOperType)
      {
      case 9: 
      case 10:
      case 11:
      {
        vt=ObjType.OT_NUM; 
      }     
      break;
      
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      {
        vt=ObjType.OT_ANY; 
      }
      break;
      
      case 31:
      case 32:
      {
        // Use booleans anyway
        vt=ObjType.OT_BOOL;
      }
      break;
      
      case 33: 
      case 34: 
      {
        vt=ObjType.OT_NUM; 
      }
      break;
      
      case 8: 
      {
        vt=ObjType.OT_NODESET; 
      }
      break;
      }
      
      // A union's operands each move their own copy of the cursor
      SDCursor c1 = (mOperType == 8) ? new SDCursor(cursor) : cursor;
      SDCursor c2 = (mOperType == 8) ? new SDCursor(cursor) : cursor;

      if (mParams[0] instanceof CompObj)
      {
        CompObj cobj1 = (CompObj) mParams[0];
        v1 = cobj1.process(engine, c1, vt);
        if (engine.hasError()) return result; // Terminate
      }
      else
      {
        v1 = mParams[0];
      }
      
      if (mParams.length>1)
      {
        if (mParams[1] instanceof CompObj)
        {
          CompObj cobj2 = (CompObj) mParams[1];
          v2 = cobj2.process(engine, c2, vt);
          if (engine.hasError()) return result; // Terminate
        }
        else
        {
          v2 = mParams[1];
        }
      }

      switch(mOperType)
      {
      case 9: 
      case 11:
      case 33: 
      case 34: 
      {
        result = engine.getNumericCalc().doOper(mOperType, v1, v2);
      }
      break;
      
      case 10:
      {
        // Binary or unary form, depending on the number of parameters
        if (mParams.length>1)
        {
          result = engine.getNumericCalc().doOper(mOperType, v1, v2);
        }
        else
        {
          result = engine.getNumericCalc().doOper1(mOperType, v1);
        }
      }
      break;
      
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      {
        result = engine.getNumericCalc().doCompare(mOperType, v1, v2);
      }
      break;

      case 31:
      case 32:
      {
        // or: true if either operand is; and: true if both are
        boolean b1 = engine.getNumericCalc().convertToBoolean(v1).booleanValue();
        boolean b2 = engine.getNumericCalc().convertToBoolean(v2).booleanValue();
        result = Boolean.valueOf(mOperType == 31 ? (b1 || b2) : (b1 && b2));
      }
      break;

      case 8:
      {
        // The cursor takes the locations both operands reached, the first operand's first; the
        // result stays null, so the value is read at the cursor's location
        cursor.setLocations(new SDCursor[] { c1, c2 });
      }
      break;
      } // switch
    }
    catch(Exception e)
    {
      engine.logError(this, e.getMessage());
    }
    
    return result;
  }
}
