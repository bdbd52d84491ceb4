package oracle.xdo.common.scalable.xpath.comp;

import static oracle.xdo.common.scalable.xpath.XPathParserConstants.*;

import oracle.xdo.common.scalable.Utils;
import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.dom.SDLocation;
import oracle.xdo.common.scalable.xpath.XPathEngine;
import oracle.xdo.common.scalable.xpath.XPathEngine.ObjType;

/**
 * Compiled XPath object. Has abstract method "process" to calculate expected result.
 */
abstract public class CompObj
{
  public abstract Object process(XPathEngine engine, SDCursor cursor, ObjType outType);
  
  /**
   * Converts value to requested value type
   * @param me calling object ("this") for error notation
   * @param engine XPath engine
   * @param val material for conversion
   * @param outType requested type
   * @return converted value, or null if a node is expected but val is not a location
   */
  public static final Object convertToOutType(Object me, XPathEngine engine, Object val, ObjType outType)
  {
    Object result = val;
    
    switch(outType)
    {
    case OT_STR:
    {
      if (result!=null) result = String.valueOf(result);
    }
    break;
    
    case OT_BOOL:
    {
      result = engine.getNumericCalc().convertToBoolean(result);
    }
    break;
    
    case OT_NUM:
    {
      result = engine.getNumericCalc().convertToNumber(result);
    }
    break;
    
    case OT_NODE:
    case OT_NODESET:
    {
      if (result!=null && ! (result instanceof SDLocation))
      {
        engine.logError(me, 
          "Variable contains '"+String.valueOf(result)+"' of class '"+
          Utils.getBaseClassName(result)+"', SDCursor is expected."
        );
        
        result=null;
      }
    }
    break;
    } // switch
    
    return result;
  }

  /**
   * Checks the steps for unsupported node types and logs an error on the first one found.
   * @return always null
   */
  protected SDLocation optimizeSteps(XPathEngine engine, SDCursor cursor, Object[] steps)
  {
    for(int i=0;i<steps.length;i++)
    {
      CompStep cs = (CompStep) steps[i];
      
      if (cs.getAxis()<0)
      {
        Object node = cs.getNode();
        
        if (!(node instanceof CompElement))
        {
          if (node instanceof CompNodeType)
          {
            CompNodeType cnt = (CompNodeType) node;
            
            switch(cnt.getNodeType())
            {
            case COMMENT: // comment()
            {
              engine.logError(this, "XPath function comment() is not supported.");
              return null;
            }
            
            case PI: // processing-instruction()
            {
              engine.logError(this, "XPath function processing-instruction() is not supported.");
              return null;
            }
            }
          }
          else
          {
            engine.logError(this, "XSL command <xsl:processing-instruction> is not supported.");
            return null;
          }
        }
      }
      else
      {
        switch(cs.getAxis())
        {
        }
      }
    }
    return null;
  }

}
