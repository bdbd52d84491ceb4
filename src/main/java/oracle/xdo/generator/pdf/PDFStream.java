/*
 * Accumulates the content of one PDF stream object in an in-memory byte buffer and writes it out
 * as a complete indirect object. Content is added through append and appendL, which encode text as
 * ISO-8859-1; appendL also adds an end-of-line. setAdditionalEntries supplies extra dictionary
 * text. output must be the last call: it deflates the data if needed, encrypts it, writes the
 * dictionary with the final /Length and the data to the OutputStream, then drops the buffer.
 */
package oracle.xdo.generator.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.filter.DeflateFilter;

/**
 * This Class represents a PDF stream whose content is held in memory.
 */
public class PDFStream extends PDFObject {
  /**
   * Only STREAM_MEM produces a stream body in output. Any other type, STREAM_FILE included, writes
   * an object with nothing between obj and endobj.
   */
  public static final int STREAM_MEM = 0;

  public static final int STREAM_FILE = 1;

  private ByteArrayOutputStream mStream;

  private int mType;

  /**
   * No separator is added, so this text is concatenated directly after "<<" in the stream
   * dictionary.
   */
  private String mAdditionalEntries = "";


  /**
   * Creates an empty stream of the passed type
   */
  public PDFStream(int objNo, int genNo, int type) {

    mStream = new ByteArrayOutputStream(16384);
    mObjNo = objNo;
    mGenNo = genNo;
    mType = type;
  }


  public byte[] getStreamAsBytes() {
    return mStream.toByteArray();
  }


  public void append(String text) {
    try {
      // ISO-8859-1 maps each character to exactly one byte; characters outside it are replaced
      // rather than expanded.
      mStream.write(text.getBytes("iso-8859-1"));
    }
    catch (IOException e) {
      Logger.log(e);
    }
  }


  public void appendL(String text) {
    try {
      mStream.write(text.getBytes("iso-8859-1"));
      mStream.write(EOL_BYTES);
    }
    catch (IOException e) {
      Logger.log(e);
    }

  }


  public void append(byte[] data) {
    mStream.write(data, 0, data.length);
  }


  public void append(byte[] data, int offset, int length) {
    mStream.write(data, offset, length);
  }


  public void appendL(byte[] data, int offset, int length) {
    try {
      mStream.write(data, offset, length);
      mStream.write(EOL_BYTES);
    }
    catch (IOException e) {
      Logger.log(e);
    }

  }


  /**
   * Does nothing; file-backed streams are not supported.
   */
  public void setFile(String filepath) {

  }


  /**
   * Enables to set additional entries to the stream, e.g /XObject /Annot......
   */
  public void setAdditionalEntries(String entries) {
    mAdditionalEntries = entries;
  }


  @Override
  public long output(OutputStream out) throws IOException {
    mStream.flush();

    printL(getIDString() + "obj");
    byte[] bytes = null; // contain the text and the data to return
    switch (mType) {
    case STREAM_MEM: {
      byte[] text = mStream.toByteArray();
      int fileLength;
      // Compression happens before encryption, and /Length is taken from the final byte array, so
      // it matches the bytes written between stream and endstream.
      if (mDoCompress) // compress the data
      {
        bytes = DeflateFilter.deflate(text);
        bytes = encrypt(bytes);
        fileLength = bytes.length;
        printL("<<" + mAdditionalEntries + " /Length " + fileLength
            + " /Filter /FlateDecode >>");
        printL("stream");
        printB(bytes);
        printL("");
        printL("endstream");
      }
      else {
        text = encrypt(text);
        fileLength = text.length;
        printL("<<" + mAdditionalEntries + " /Length " + fileLength + " >>");
        printL("stream");
        printB(text);
        printL("");
        printL("endstream");
      }
    }
      break;
    default:

      break;
    }
    printL("endobj");
    bytes = getBytes();
    out.write(bytes);
    // The buffer is released after writing, so output can run only once; later appends or a second
    // output would fail.
    mStream = null;
    return bytes.length;
  }
}
