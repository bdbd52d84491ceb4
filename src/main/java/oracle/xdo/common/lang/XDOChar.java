package oracle.xdo.common.lang;

/**
 * One character of text passed through {@link Bidi}, together with an object
 * the caller attaches to it. Reordering moves the object with its character.
 */
public class XDOChar
{
  /** The UTF-16 character. */
  public char ch;

  /** What the caller attaches to the character; may be null. */
  public Object obj;

  public XDOChar(char c, Object o)
  {
    ch = c;
    obj = o;
  }
}
