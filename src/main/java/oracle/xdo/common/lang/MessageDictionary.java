/*
 * Provides named, localized message dictionaries through a shared cache and a pluggable
 * DictionarySource, falling back through less specific locales when a lookup fails.
 * setDictionarySource must be called first. getDictionary then checks the cache, keyed by name,
 * locale and class loader; on a miss it asks the source for a new dictionary, and if the source
 * returns null it recurses with getFallbackLocale. Key lookups go through getObject, which tries
 * the subclass's getLocalObject; on a miss it lazily fetches a parent dictionary for the fallback
 * locale and repeats the lookup there.
 */
package oracle.xdo.common.lang;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;

import oracle.xdo.common.util.HashTable;

/**
 * This class is the abstract superclass of classes that store
 * localized string like message and prompt.
 *
 * The functionality provided is identical to that of {@link java.util.ResourceBundle}
 * with the exception that fallback of locale is done automatically.
 *
 * <b>Example:</b><br>
 * <br><code>Locale jaLoc = new Locale("ja", "JP");</code>
 * <br><code>Locale enLoc = new Locale("en", "US");</code>
 * <br><br>
 * If specified message dictionary "MyMessageDictionary" does not exist for
 * the jaLoc (Japanese), a fallback locale is automatically used.
 * <br><br><code>MessageDictionary bundle = MessageDictionary.getDictionary("MyMessageDictionary", jaLoc);</code>
 * <br>
 * <br><code>String s = bundle.getString("someKey");</code>
 *
 * @see ResourceDictionary
 */
public abstract class MessageDictionary
{
  public static final String RCS_ID =
  "$Header$";

  /**
   * Shared by every call. Replacing it with setDictionarySource affects only dictionaries not yet
   * cached, which is what resetDictionaryCache is for.
   */
  private static DictionarySource s_DictionarySource = null;
  private static HashTable s_DictionaryCache = new HashTable();

  /**
   * The name of the dictionary.
   */
  protected String mName;

  /**
   * The locale for this dictionary.
   */
  protected Locale mLocale;

  /**
   * The parent dictionary of this dictionary.
   */
  protected MessageDictionary mParent;
  
  /**
   * The flag denotes if parent is retrieved already.
   */
  private boolean mParentLoaded = false;

  /**
   * Return a message dictionary for given name, locale and classloader.
   *
   * @param dictionaryName the name of the dictionary
   * @param locale the locale for the dictionary
   * @param loader the loader for loading dictionary
   *
   * @exception java.util.MissingResourceException If a resource with <I>dictionaryName</I> cannot be found with locale.
   *
   * @return a MessageDictionary with given name, locale and classloader
   */
  public static MessageDictionary getDictionary(String dictionaryName, Locale locale, ClassLoader loader)
    throws MissingResourceException
  {
    // Without a source no dictionary can be built, so the call fails before touching the cache.
    if (s_DictionarySource == null)
    {
      throw new MissingResourceException("DictionarySource not defined", dictionaryName, "");
    }

    DictionaryCacheKey cacheKey = new DictionaryCacheKey(dictionaryName, locale, loader);

    // The first lookup takes no lock. A miss is checked again under the cache lock, so two threads
    // do not both build and store the same dictionary.
    MessageDictionary dct = (MessageDictionary)s_DictionaryCache.get(cacheKey);

    if (dct == null)
    {
      // not found in cache, do another check inside synchronized block
      synchronized(s_DictionaryCache)
      {
        dct = (MessageDictionary)s_DictionaryCache.get(cacheKey);

        if (dct == null)
        {
          dct = s_DictionarySource.getNewDictionary(dictionaryName, locale, loader);

          if (dct != null)
          {
            // Name and locale are assigned here, after the source creates the object, so getObject
            // can later work out the parent's fallback locale from them.
            dct.mLocale = locale;
            dct.mName   = dictionaryName;

            // Only the key for the locale actually found is stored. When a request succeeds
            // through fallback, the original key stays absent, and later requests for it repeat
            // the source lookup.
            s_DictionaryCache.put(cacheKey, dct);
          }
          else
          {
            // A null locale ends the fallback chain. For example, with a default of en_US, a
            // request for ja_JP tries ja_JP, then ja, then en_US, then null, and only then throws.
            if (locale == null)
            {
              throw new MissingResourceException("", dictionaryName, "");
            }
            else
            {
              // locale fallback and try again

              dct = getDictionary(dictionaryName, MessageDictionary.getFallbackLocale(locale), loader);
            }
          }
        }
      }
    }

    return dct;
  }

  /**
   * Return a message dictionary for given name and locale.
   *
   * @param dictionaryName the name of the dictionary
   * @param locale the locale for the dictionary
   *
   * @return the dictionary
   */
  public static MessageDictionary getDictionary(String dictionaryName, Locale locale)
  {
    ClassLoader loader = null;
    try
    {
        // The loader of this class is used when none is given; if the lookup fails, the loader
        // stays null and is passed on as null.
        loader = Class.forName("oracle.xdo.common.lang.MessageDictionary").getClassLoader();
    }
    catch( ClassNotFoundException e ) {}

    return getDictionary(dictionaryName, locale, loader);
  }

  /**
   * Create a new dictionary cache. So that all future getDictionary called will
   * get a new instance of a MessageDictionary using currently plugged-in DictionarySource.
   */
  public static void resetDictionaryCache()
  {
    synchronized(s_DictionaryCache)
    {
      // Replaces the map rather than clearing it; dictionaries already returned keep working and
      // keep any parent they have loaded.
      s_DictionaryCache = new HashTable();
    }
  }


  /*
   * Set MessageDictionary object's toolkit used for all MessageDictionary objects
   * @param source the dictionary source that will be used to create
   *                 locale-specific dictionaries.
   */
  public static void setDictionarySource(DictionarySource source)
  {
    s_DictionarySource = source;
  }

  /**
   * Test if a dictionary source has been pugged into the message dictionary.
   * @return true if a dictionary source has been installed, false otherwise.
   */
  public static boolean hasDictionarySource()
  {
    return s_DictionarySource != null;
  }


  /**
   * Returns an Enumeration of all the keys in the Message Dictionary.
   */
  public abstract Enumeration getKeys();

  /**
   * Returns a string associated with <I>key</I> in the message dictionary,
   * if one is not found, return <I>defaultValue</I>.
   *
   * @returns a string.
   */
  public String getString(String key, String defaultValue)
  {
    String str;

    try
    {
      // Only MissingResourceException is turned into defaultValue; other failures still propagate.
      str = getString(key);
    }
    catch (MissingResourceException e)
    {
      str = defaultValue;
    }

    return str;
  }

  /**
   * Returns a string associated with <I>key</I> for <I>locale</I>.
   *
   * @exception java.util.MissingResourceException If a resource with <I>key</I> cannot be found with locale.
   *
   * @returns a string
   */
  public String getString(String key) throws MissingResourceException
  {
    // The cast throws ClassCastException when the stored value is not a String.
    return (String) getObject(key);
  }

  /**
   * Returns the object associated with <I>key</I> for <I>locale</I>.
   * If the object cannot be found in the dictionary for <I>locale</I>,
   * the dictionary of the fallback locale is tried. If that fails,
   * an exception is thrown.
   *
   * @exception java.util.MissingResourceException If a resource with <I>key</I> cannot be found with locale.
   *
   * @returns an object.
   */
  public Object getObject(String key) throws MissingResourceException
  {
    Object value = getLocalObject(key);

    if (value == null)
    {
      // The flag is per instance, so the parent is looked up at most once and a missing parent
      // does not trigger a new getDictionary call on every miss. The lock makes another thread
      // wait for the parent being loaded.
      synchronized (this)
      {
        if (!mParentLoaded && (mParent == null) && (mLocale != null) )
        {
          mParentLoaded = true;
          
          // Uses the two-argument getDictionary, so the parent is loaded with this class's loader,
          // not the loader originally requested. A null fallback still goes to the source and ends
          // in MissingResourceException if the source yields nothing.
          mParent = getDictionary(mName,getFallbackLocale(mLocale));
        }
      }
        
      if (mParent == null)
      {
        throw new MissingResourceException("", mName, key);
      }

      // The parent applies the same rule recursively, so a lookup walks the whole chain, such as
      // ja_JP to ja to the default locale, before failing.
      value = mParent.getObject(key);
    }

    return value;
  }

  /**
   * Returns the object associated with <I>key</I> for <I>locale</I> in the
   * current dictionary.
   *
   * @return an object, or null if not found.
   */
  public abstract Object getLocalObject(String key);


  /**
   * Return a locale to fallback to when forced to switch to using a
   * different locale.
   *
   * Return null if no fallback exists.
   *
   * current algorithm:
   * - if the locale has no country, we fallback to the default locale
   * - otherwise, we fallback to the locale's language only
   * - if the locale is null or the default locale, return null.
   *
   * @param locale locale requested but not supported.
   * @return the fallback locale.
   */
  protected static Locale getFallbackLocale(Locale locale)
  {
    Locale fallback_locale = null;
    // Returns null for a null locale and for the default locale itself, which ends the chain. For
    // example, with default en_US, fr_CA gives fr, fr gives en_US, and en_US gives null.
    if (locale != null && !locale.equals(Locale.getDefault()))
    {
      if (locale.getCountry().equals(""))
        fallback_locale = Locale.getDefault();
      else
        fallback_locale = new Locale(locale.getLanguage(), "");
    }

    return fallback_locale;
  }

  private static class DictionaryCacheKey
  {
    String m_dName;
    Locale m_locale;
    ClassLoader m_loader;

    /**
     * Zero means not yet computed. The hash is built once and reused, but a key whose computed
     * hash is zero recomputes it on every call.
     */
    int m_HashCode;

    DictionaryCacheKey(String dictionaryName, Locale locale, ClassLoader loader)
    {
      m_dName = dictionaryName;
      m_locale = locale;
      m_loader = loader;
    }

    public boolean equals(Object obj)
    {
      if (this == obj)
        return true;
      else
      {
        try
        {
          // A cast failure for any other type is caught below and reported as not equal.
          final DictionaryCacheKey that = (DictionaryCacheKey)obj;

          if (!this.m_dName.equals(that.m_dName))
            return false;
          else if (this.m_locale == null ? that.m_locale != null : !this.m_locale.equals(that.m_locale))
            return false;
          else 
          {
             if (!this.m_loader.equals(that.m_loader))
                return false;
              else
                return true;
          }
        }
        catch (Exception e)
        {
          return false;
        }
      }
    }

    public int hashCode ()
    {
      if (m_HashCode == 0)
      {
        m_HashCode = m_dName.hashCode();
        m_HashCode^= m_loader.hashCode();
        
        if (m_locale != null)
          m_HashCode ^= m_locale.hashCode();
      }

      return m_HashCode;
    }
  }
}
