/*
 * Creates temporary files through File.createTempFile. Ten random letters or digits are appended
 * to the caller's prefix, a null suffix becomes ".tmp", and a null directory leaves the choice of
 * location to createTempFile.
 */
package oracle.xdo.common.tmp;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;

/**
 * Temporary file class
 *
 */
public class TmpFile
{
    private static String getRandomPrefix()
    {
        String chars="0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        int pos=0;
        char ch=' ';
        StringBuffer prefix=new StringBuffer();
        SecureRandom sr=null;

        try
        {
            // If SHA1PRNG is unavailable, the catch block falls back to Math.random.
            sr = SecureRandom.getInstance("SHA1PRNG");

            for (int i=0;i<10;i++)
            {
                pos = sr.nextInt(chars.length());
                ch = chars.charAt(pos);
                prefix.append(ch);
            }
        }
        catch (Exception e)
        {
            for (int i=0;i<10;i++)
            {
                // Math.random()*100 gives 0 to 99, and the modulo by 62 turns that into a valid
                // index into chars.
                pos = (int)(Math.random()*100)%chars.length();
                ch = chars.charAt(pos);
                prefix.append(ch);
            }
        }

        return prefix.toString();

    }


    public static File createTmpFile(String prefix, String suffix, String dir)
    throws IOException {

      File directory=null;
       if(suffix == null)
        suffix = ".tmp";

      // A null prefix becomes the text "null" through string concatenation; the ten added
      // characters keep the prefix above createTempFile's three-character minimum.
      prefix = prefix+getRandomPrefix();

      if(dir != null) {
        directory=new File(dir);
        }

      return File.createTempFile(prefix,suffix,directory);
    }
}
