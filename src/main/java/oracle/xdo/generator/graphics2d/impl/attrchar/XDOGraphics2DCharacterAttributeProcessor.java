package oracle.xdo.generator.graphics2d.impl.attrchar;

/**
 * XDOGraphics2DCharacterAttributeProcessor class
 * This class describes how do each attributes process.
 *
 */

public class XDOGraphics2DCharacterAttributeProcessor
implements XDOGraphics2DCharacterAttributeInterface
{
  public void process()
  {
    
  }


  public void restore()
  {
    
  }

}
