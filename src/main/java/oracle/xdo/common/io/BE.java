package oracle.xdo.common.io;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This class provides simple utility to manipulate 8/16/32 bits data retrieved from
 * byte array or RandomAccessFile.
 *
 * The 32(or 16) bits data can be saved to the byte array. In turn can be read from
 * the byte array.
 *
 * Assume byte array img with [p1, p2, p3, p4, p5, p6, p7, p8]
 *
 * writeInt32(0x3f4d5679, img, 2);
 *
 * Writes the 32 bits int into img starting from [2] in a big-endian order.
 * img [p1, p2, 3f, 4d, 56, 79, p7, p8]
 * readInt32(img, 2) --> result --> 0x3f4d5679
 */
public class BE   //Big Endian
{
  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/common/io/BE.java,v 1.4 2007/08/08 21:45:56 devuser Exp $";
  /*
   * Reads data from byte array.
   */
  public static int readInt8(byte[] img,int offset)          //sbyte
  {
    int b1 = img[offset];
    return b1;
  }
  public static int readUInt8(byte[] img,int offset)          //ubyte
  {
    int b1 = img[offset];
    return b1 & 0xff;
  }
  public static int readInt16(byte[] img,int offset)          //sword
  {
    int b1 = img[offset];
    int b2 = img[offset+1];
    return (b1<<8) + (b2 & 0xff);
  }
  public static int readUInt16(byte[] img,int offset)          //uword
  {
    int b1 = img[offset];
    int b2 = img[offset+1];
    return ((b1 & 0xff) << 8)  + (b2 & 0xff);
  }
  public static int readInt32(byte[] img,int offset)          // sdword
  {
    int b1 = img[offset];
    int b2 = img[offset + 1];
    int b3 = img[offset + 2];
    int b4 = img[offset + 3];
    return (b1<<24) + ((b2 & 0xff) << 16) + ((b3 & 0xff) << 8) + (b4 & 0xff);
  }
  public static long readUInt32(byte[] img,int offset)          // udword
  {
    return (long)readInt32(img,offset)&0xffffffffL;
  }

  /*
   * Reads data from RandomAccessFile
   */
  public static int readInt8(RandomAccessFile raf) throws IOException{ //sbyte
    byte[] buf = new byte[1];
    raf.readFully(buf);
    return BE.readInt8(buf,0);
  }

  public static int readUInt8(RandomAccessFile raf) throws IOException
  {
    byte[] buf = new byte[1];
    raf.readFully(buf);
    return BE.readUInt8(buf,0);
  }

  public static int readInt16(RandomAccessFile raf) throws IOException{ //sword
    byte[] buf = new byte[2];
    raf.readFully(buf);
    return BE.readInt16(buf,0);
  }

  public static int readUInt16(RandomAccessFile raf) throws IOException
  {
    byte[] buf = new byte[2];
    raf.readFully(buf);
    return BE.readUInt16(buf,0);
  }
  public static int readInt32(RandomAccessFile raf) throws IOException{ // sdword
    byte[] buf = new byte[4];
    raf.readFully(buf);
    return BE.readInt32(buf,0);
  }
  public static long readUInt32(RandomAccessFile raf) throws IOException{ // udword
    byte[] buf = new byte[4];
    raf.readFully(buf);
    return BE.readUInt32(buf,0);
  }

  /**
   * Writes 8 bit integer to byte array.
   * @param  val     value to write
   * @param  img     byte array
   * @param  offset  starting position of write
   */
  public static void writeInt8(int val, byte[] img, int offset)  // sbyte
  {
    img[offset] = (byte) val;
  }
  
  public static void writeUInt8(int val, byte[] img, int offset)  // ubyte
  {
    img[offset] = (byte) val;
  }
  
  
  /**
   * Writes 16 bit integer to byte array in a big-endian order.
   * @param  val     value to write
   * @param  img     byte array
   * @param  offset  starting position of write
   */
  public static void writeInt16(int val, byte[] img, int offset)    // sword
  {
    img[offset]   = (byte) (val >> 8);    //b1
    img[offset+1] = (byte) val;           //b2
  }
  
  public static void writeUInt16(int val, byte[] img, int offset)    // uword
  {
    img[offset]   = (byte) (val >> 8);    //b1
    img[offset+1] = (byte) val;           //b2
  }

  /**
   * Writes 32 bit integer to byte array in a big-endian order.
   * @param  val     value to write
   * @param  img     byte array
   * @param  offset  starting position of write
   */
  public static void writeInt32(int val, byte[] img, int offset)  // sdword
  {
    img[offset]   = (byte)(val >> 24);    //b1
    img[offset+1] = (byte)(val >> 16);    //b2
    img[offset+2] = (byte)(val >> 8);     //b3
    img[offset+3] = (byte)val;            //b4
  }
  public static void writeUInt32(long val, byte[] img, int offset)  // udword
  {
    img[offset]   = (byte)(val >> 24);    //b1
    img[offset+1] = (byte)(val >> 16);    //b2
    img[offset+2] = (byte)(val >> 8);     //b3
    img[offset+3] = (byte)val;            //b4
  }  
}
