/*
 * Writes the parser's object table out as an uncompressed PDF with a classic cross-reference
 * table. write sends the header, then each in-use object while noting its byte offset, then the
 * xref section and a trailer with /Root, optional /Info and a new /ID. generate streams this
 * straight out, or, when security is asked for and set, buffers it so PDFBox can reload, protect
 * and save it.
 */
package oracle.xdo.template.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

import oracle.xdo.common.pdf.PDFString;

/**
 * Writes the object table of a PDFParser as a PDF document with a classic
 * cross-reference table.
 */
public class PDFWriter
{
  private PDFParser mParser;

  public PDFWriter(PDFParser pParser)
  {
    mParser = pParser;
  }

  /**
   * Writes the document.
   * @param pOut where to write
   * @param pSecure true to encrypt it with the security set in the parser's ContentsUtil
   */
  public void generate(OutputStream pOut, boolean pSecure) throws IOException
  {
    // Both pSecure false and no security set lead to the plain path.
    StandardProtectionPolicy policy = pSecure ? mParser.getContentsUtil().getSecurity() : null;
    if (policy == null)
    {
      write(pOut);
      return;
    }
    // Encryption works on a whole loaded document, so the unencrypted bytes are built in memory
    // first.
    ByteArrayOutputStream plain = new ByteArrayOutputStream();
    write(plain);
    try (PDDocument doc = Loader.loadPDF(plain.toByteArray()))
    {
      doc.protect(policy);
      doc.save(pOut);
    }
  }

  private void write(OutputStream pOut) throws IOException
  {
    Hashtable storage = mParser.getObjectStorage();
    Vector numbers = mParser.getObjectNumbers();
    Vector flags = mParser.getAllocFlags();
    Vector generations = mParser.getReuseNumbers();
    int size = numbers.size();

    // pos counts bytes written so far; each of the four high characters in the comment line adds
    // one byte.
    long pos = put(pOut, "%PDF-" + mParser.getVersion() + "\n%\u00e2\u00e3\u00cf\u00d3\n", 0);
    long[] offsets = new long[size];
    for (int i = 0; i < size; i++)
    {
      // Only entries flagged "n" are written; the rest become free entries below.
      if ("n".equals(flags.elementAt(i)))
      {
        offsets[i] = pos;
        pos = put(pOut, storage.get(numbers.elementAt(i)) + "\n", pos);
      }
    }

    StringBuffer xref = new StringBuffer("xref\n0 ").append(size).append('\n');
    for (int i = 0; i < size; i++)
    {
      boolean used = "n".equals(flags.elementAt(i));
      // Each entry keeps the fixed 20-byte form, e.g. offset 15, generation 0 gives "0000000015
      // 00000 n\r\n".
      xref.append(String.format("%010d %05d %s\r\n", used ? offsets[i] : 0,
                                generations.elementAt(i), used ? "n" : "f"));
    }
    String id = "<" + makeID(size) + ">";
    xref.append("trailer\n<< /Size ").append(size);
    xref.append(" /Root ").append(mParser.getRootKey()).append(" 0 R");
    if (mParser.getInfoKey() != null)
      xref.append(" /Info ").append(mParser.getInfoKey()).append(" 0 R");
    xref.append(" /ID [").append(id).append(id).append("] >>\nstartxref\n");
    // pos is still the offset where "xref" begins, since the xref text has not been counted yet.
    xref.append(pos).append("\n%%EOF\n");
    put(pOut, xref.toString(), pos);
    pOut.flush();
  }

  private static long put(OutputStream pOut, String pText, long pPos) throws IOException
  {
    // ISO-8859-1 gives one byte per character, so the returned position matches the object
    // offsets.
    byte[] bytes = pText.getBytes(StandardCharsets.ISO_8859_1);
    pOut.write(bytes);
    return pPos + bytes.length;
  }

  private static String makeID(int pSize)
  {
    try
    {
      // Hashing the current time with the object count makes the ID differ between runs.
      return PDFString.dump(MessageDigest.getInstance("MD5").digest(
        (System.currentTimeMillis() + ":" + pSize).getBytes(StandardCharsets.ISO_8859_1)));
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
