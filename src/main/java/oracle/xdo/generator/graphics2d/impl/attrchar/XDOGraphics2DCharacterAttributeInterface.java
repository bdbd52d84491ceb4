package oracle.xdo.generator.graphics2d.impl.attrchar;

/**
 * A character attribute that is applied, and then undone.
 */
public interface XDOGraphics2DCharacterAttributeInterface
{
  public void process();

  public void restore();
}
