package oracle.xdo.common.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * SHA-1 digest of strings, over java.security.MessageDigest.
 * Call init, then updateString for each string, then finish, and read the
 * digest with toHexString.
 */
public class SHA1
{
  private MessageDigest mDigest;
  private byte[] mHash;

  /**
   * Start a new digest.
   */
  public void init()
  {
    try
    {
      mDigest = MessageDigest.getInstance("SHA-1");
    }
    catch (NoSuchAlgorithmException e)
    {
      // every Java platform has SHA-1
      throw new IllegalStateException(e);
    }
    mHash = null;
  }

  /**
   * Add the UTF-8 bytes of a string to the digest.
   */
  public void updateString(String s)
  {
    mDigest.update(s.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Complete the digest.
   */
  public void finish()
  {
    mHash = mDigest.digest();
  }

  /**
   * @return the digest as 40 lower-case hex digits
   */
  public String toHexString()
  {
    return HexFormat.of().formatHex(mHash);
  }
}
