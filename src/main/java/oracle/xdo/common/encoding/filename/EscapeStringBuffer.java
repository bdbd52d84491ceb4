package oracle.xdo.common.encoding.filename;

import oracle.xdo.common.util.Hex;

/**
 * A text buffer for escaped file names: '%' with two hex digits for a
 * character, '#' with four for a wider one, as
 * {@link XDOFileNameUtils#convertBackFilePath(String)} decodes them.
 */
class EscapeStringBuffer
{
  private final StringBuffer mBuf = new StringBuffer();

  void escapeChar(int pChar)
  {
    mBuf.append('%').append(Hex.hex(pChar, 2));
  }

  void escapeUnicode(int pChar)
  {
    mBuf.append('#').append(Hex.hex(pChar, 4));
  }

  void appendCodePoint(int pChar)
  {
    mBuf.appendCodePoint(pChar);
  }

  void prependCodePoint(int pChar)
  {
    mBuf.insert(0, Character.toChars(pChar));
  }

  void appendComponent(EscapeStringBuffer pComponent)
  {
    mBuf.append(pComponent.mBuf);
  }

  void setLength(int pLength)
  {
    mBuf.setLength(pLength);
  }

  int length()
  {
    return mBuf.length();
  }

  void deleteCharAt(int pIndex)
  {
    mBuf.deleteCharAt(pIndex);
  }

  public String toString()
  {
    return mBuf.toString();
  }
}
