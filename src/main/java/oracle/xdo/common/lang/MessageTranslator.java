package oracle.xdo.common.lang;

/**
 * Turns a message and its tokens into text. The {n} marks of the message take
 * the tokens; a quoted '{n}' is filled too.
 */
public class MessageTranslator
{
  /**
   * @param pKey the message key
   * @param pText the message text
   * @param pTokens the tokens, or null
   * @return the message with its tokens filled
   */
  public String getMessage(String pKey, String pText, Object[] pTokens)
  {
    String text = pText;
    if (text == null || pTokens == null) return text;
    for (int i = 0; i < pTokens.length; i++)
    {
      text = text.replace("{" + i + "}", String.valueOf(pTokens[i]));
    }
    return text;
  }
}
