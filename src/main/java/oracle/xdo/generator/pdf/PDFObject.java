package oracle.xdo.generator.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFString;

/**
 * Base of the PDF object writers. An object prints its text into a buffer
 * with the print methods, and output writes it out. Strings and streams are
 * encrypted with the object's key when an encryption key is set.
 * <p>
 * Used as it is, it writes a plain object from the text given to the
 * constructor, e.g. a dictionary; the literal strings in that text are
 * encrypted as well, so they must not hold parentheses.
 */
public class PDFObject
{
  public static final String EOL = "\n";
  public static final byte[] EOL_BYTES = {'\n'};

  protected int mObjNo;
  protected int mGenNo;
  protected boolean mDoCompress = false;
  protected boolean mDoEncrypt = false;

  /** File encryption key, and whether AES (else RC4) is used. */
  protected byte[] mKey;
  protected boolean mAES;

  private String mBody;
  private ByteArrayOutputStream mBuf = new ByteArrayOutputStream(1024);

  protected PDFObject()
  {
  }

  /**
   * A plain object.
   * @param body the object's text, e.g. "&lt;&lt; /Type /Foo &gt;&gt;"
   */
  public PDFObject(int objNo, int genNo, String body)
  {
    mObjNo = objNo;
    mGenNo = genNo;
    mBody = body;
  }

  /** "objNo genNo " with a trailing space; callers add "obj" or "R". */
  public String getIDString()
  {
    return mObjNo + " " + mGenNo + " ";
  }

  public void doCompress(boolean compress)
  {
    mDoCompress = compress;
  }

  /**
   * Set the file encryption key of the standard security handler; null
   * turns encryption off.
   */
  public void setEncryptKey(byte[] key, boolean aes)
  {
    mKey = key;
    mAES = aes;
    mDoEncrypt = key != null;
  }

  public void print(String s)
  {
    try
    {
      mBuf.write(s.getBytes("ISO-8859-1"));
    }
    catch (IOException e)
    {
      Logger.log(e);
    }
  }

  public void printL(String s)
  {
    print(s);
    mBuf.write(EOL_BYTES, 0, EOL_BYTES.length);
  }

  /**
   * Print the body of a literal string: Latin-1 text as it is, other text as
   * UTF-16BE with a byte order mark; encrypted and escaped.
   */
  public void printS(String s)
  {
    try
    {
      byte[] b = s.getBytes("ISO-8859-1");
      if (!new String(b, "ISO-8859-1").equals(s))
      {
        b = ("\ufeff" + s).getBytes("UTF-16BE");
      }
      printB(PDFString.escape(encrypt(b)));
    }
    catch (IOException e)
    {
      Logger.log(e);
    }
  }

  public void printB(byte[] b)
  {
    mBuf.write(b, 0, b.length);
  }

  /** The printed bytes; the buffer is emptied. */
  public byte[] getBytes()
  {
    byte[] b = mBuf.toByteArray();
    mBuf.reset();
    return b;
  }

  /** Plain decimal text of the value, e.g. "12.5" or "0". */
  public static String f2s(float f)
  {
    return new BigDecimal(Float.toString(f)).setScale(4, java.math.RoundingMode.HALF_UP)
      .stripTrailingZeros().toPlainString();
  }

  /** "key [a b c]" */
  public String getArrayAsString(String key, double[] values)
  {
    StringBuffer sb = new StringBuffer(key).append(" [");
    for (int i = 0; i < values.length; i++)
    {
      sb.append(i > 0 ? " " : "").append(f2s((float)values[i]));
    }
    return sb.append("]").toString();
  }

  /**
   * Encrypt string or stream data with this object's key (RC4, or AES with
   * a random IV in front); the data as it is when encryption is off.
   */
  public byte[] encrypt(byte[] data)
  {
    if (!mDoEncrypt)
    {
      return data;
    }
    try
    {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      md5.update(mKey);
      md5.update(new byte[] {(byte)mObjNo, (byte)(mObjNo >> 8), (byte)(mObjNo >> 16),
                             (byte)mGenNo, (byte)(mGenNo >> 8)});
      if (mAES)
      {
        md5.update(new byte[] {'s', 'A', 'l', 'T'});
      }
      byte[] key = new byte[Math.min(mKey.length + 5, 16)];
      System.arraycopy(md5.digest(), 0, key, 0, key.length);
      if (!mAES)
      {
        return rc4(key, data);
      }
      byte[] iv = new byte[16];
      new SecureRandom().nextBytes(iv);
      Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
      aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
      byte[] enc = aes.doFinal(data);
      byte[] out = new byte[16 + enc.length];
      System.arraycopy(iv, 0, out, 0, 16);
      System.arraycopy(enc, 0, out, 16, enc.length);
      return out;
    }
    catch (Exception e)
    {
      Logger.log(e);
      return data;
    }
  }

  /** RC4 of the data with the key. */
  static byte[] rc4(byte[] key, byte[] data) throws Exception
  {
    Cipher rc4 = Cipher.getInstance("ARCFOUR");
    rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
    return rc4.doFinal(data);
  }

  /**
   * Write the object; returns the number of bytes written.
   */
  public long output(OutputStream out) throws IOException
  {
    printL(getIDString() + "obj");
    int pos = 0;
    int open;
    while ((open = mBody.indexOf('(', pos)) >= 0)
    {
      int close = mBody.indexOf(')', open);
      print(mBody.substring(pos, open + 1));
      printS(mBody.substring(open + 1, close));
      pos = close;
    }
    printL(mBody.substring(pos));
    printL("endobj");
    byte[] b = getBytes();
    out.write(b);
    return b.length;
  }
}
