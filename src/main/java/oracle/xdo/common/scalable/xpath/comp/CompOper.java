package oracle.xdo.common.scalable.xpath.comp;

import static oracle.xdo.common.scalable.xpath.XPathParserConstants.*;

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
      case PLUS: 
      case MINUS:
      case STAR:
      {
        vt=ObjType.OT_NUM; 
      }     
      break;
      
      case EQ:
      case NEQ:
      case LT:
      case LE:
      case GT:
      case GE:
      {
        vt=ObjType.OT_ANY; 
      }
      break;
      
      case OR:
      case AND:
      {
        // Use booleans anyway
        vt=ObjType.OT_BOOL;
      }
      break;
      
      case DIV: 
      case MOD: 
      {
        vt=ObjType.OT_NUM; 
      }
      break;
      
      case UNION: 
      {
        vt=ObjType.OT_NODESET; 
      }
      break;
      }
      
      // A union's operands each move their own copy of the cursor
      SDCursor c1 = (mOperType == UNION) ? new SDCursor(cursor) : cursor;
      SDCursor c2 = (mOperType == UNION) ? new SDCursor(cursor) : cursor;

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
      case PLUS: 
      case STAR:
      case DIV: 
      case MOD: 
      {
        result = engine.getNumericCalc().doOper(mOperType, v1, v2);
      }
      break;
      
      case MINUS:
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
      
      case EQ:
      case NEQ:
      case LT:
      case LE:
      case GT:
      case GE:
      {
        result = engine.getNumericCalc().doCompare(mOperType, v1, v2);
      }
      break;

      case OR:
      case AND:
      {
        // or: true if either operand is; and: true if both are
        boolean b1 = engine.getNumericCalc().convertToBoolean(v1).booleanValue();
        boolean b2 = engine.getNumericCalc().convertToBoolean(v2).booleanValue();
        result = Boolean.valueOf(mOperType == OR ? (b1 || b2) : (b1 && b2));
      }
      break;

      case UNION:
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
