package oracle.xdo.common.lang;

import java.util.Locale;

/**
 * A DictionarySource creates the {@link MessageDictionary} objects that
 * MessageDictionary.getDictionary hands out. It is plugged in with
 * MessageDictionary.setDictionarySource.
 */
public interface DictionarySource
{
  /**
   * Create a dictionary for the given name and locale.
   *
   * @param dictionaryName the name of the dictionary
   * @param locale the locale of the dictionary, null for the base dictionary
   * @param loader the loader for loading the dictionary
   * @return the new dictionary, or null if the source has none for this locale,
   *         so that the caller falls back to another locale
   */
  public MessageDictionary getNewDictionary(String dictionaryName, Locale locale, ClassLoader loader);
}
