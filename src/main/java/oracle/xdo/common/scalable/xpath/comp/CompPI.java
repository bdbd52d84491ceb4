/*
 * Keeps the instruction text handed to the constructor. For a step without an axis whose node is
 * neither an element nor a node-type test, CompObj.optimizeSteps logs an unsupported
 * <xsl:processing-instruction> error, which covers a CompPI in that position.
 */
package oracle.xdo.common.scalable.xpath.comp;

import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.xpath.XPathEngine;
import oracle.xdo.common.scalable.xpath.XPathEngine.ObjType;

/**
 * XSLT Command processing-instruction()<br>
 * processing returns no result
 */
public class CompPI extends CompObj
{
  private String mInstruction;
  
  public CompPI(String instruction)
  {
    mInstruction = instruction;
  }

  public Object process(XPathEngine engine, SDCursor cursor, ObjType outType)
  {
    return null;
  }
}
