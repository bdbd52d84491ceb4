/*
 * Decodes a PNG byte stream into a pixel array for the ImageDecoder base class. decode first
 * checks the eight-byte signature and reads IHDR. It then peeks at each following chunk type
 * through the pushback stream and consumes PLTE, tRNS, bKGD, gAMA, cHRM or unknown chunks until
 * the first IDAT. The data pass joins the payloads of consecutive IDAT chunks in a shared buffer,
 * pushes back the header of the next chunk, looks for IEND and inflates the buffer. getPixelArray
 * and readPixels then unfilter each scanline, unpack samples by bit depth, pass alpha samples to
 * compAlpha with a background colour, and store pixels in plain or Adam7 order. Header state
 * (_ihdr, _palette, _bgcolor) lives on the instance, so the header pass must run before the data
 * pass.
 */
package oracle.xdo.common.image;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import oracle.xdo.common.log.Logger;

/**
 * One instance decodes one stream, because the chunk readers, pushback buffer and IDAT buffer hold
 * that stream's position and data.
 */
public class PNGImageDecoder extends ImageDecoder
{
  // Color type used for PNG file.
  protected static final int COLOR_GRAY       = 0;
  /**
   * These values match the colour-type byte of IHDR. decode copies the matching value into
   * _colorType, and getPixelArray maps each one to a samples-per-pixel count.
   */
  protected static final int COLOR_RGB        = 2;
  /**
   * Palette images carry one index sample per pixel, which readPixels turns into an offset of
   * three bytes in _palette.
   */
  protected static final int COLOR_PALETTE    = 3;
  protected static final int COLOR_GRAY_ALPHA = 4;
  protected static final int COLOR_RGB_ALPHA  = 6;


  // Compression method
  protected static final int COMPRESSION_DEFLATE = 0;

  // Supported filter types
  protected static final int FILTER_ADAPTIVE    = 0;

  // Interlace types
  protected static final int INTERLACE_NONE     = 0;
  /**
   * When IHDR holds this value, readPixels runs seven passes instead of one.
   */
  protected static final int INTERLACE_ADAM7    = 1;

  // Row filter types
  protected static final int ROW_FILTER_NONE    = 0;
  /**
   * These are the codes found in scanline[0] of every row. applyFilter reverses them in place, and
   * code 0 leaves the row as it is.
   */
  protected static final int ROW_FILTER_SUB     = 1;
  protected static final int ROW_FILTER_UP      = 2;
  protected static final int ROW_FILTER_AVERAGE = 3;
  protected static final int ROW_FILTER_PAETH   = 4;


  // PushbackInputStream to be used for pushback
  protected PushbackInputStream _pushback;
  // PNG stream as DataInputStream for reading buffered bytes
  protected DataInputStream     _pngStream;
  // Buffer ouput stream for IDAT
  protected ByteArrayOutputStream _bufferOutputStream;

  // PNG magic word
  protected static final byte[] PNG_MAGIC = {(byte)137, 80, 78, 71, 13, 10, 26, 10};
  // Internal work array for Adam7 decoding
  protected static final int[] ADAM7_FACTOR_X = {3, 3, 2, 2, 1, 1, 0};
  /**
   * Pass r0 maps pass pixel (ex, ey) to image x = (ex << FACTOR_X) + OFFSET_X, and y is built the
   * same way. For example, pass 1 with ex = 2 gives x = (2 << 3) + 4 = 20.
   */
  protected static final int[] ADAM7_OFFSET_X = {0, 4, 0, 2, 0, 1, 0};
  protected static final int[] ADAM7_FACTOR_Y = {3, 3, 3, 2, 2, 1, 1};
  /**
   * For pass 6 the Y factor is 1 and the offset is 1, so ey = 3 lands on image row 7.
   */
  protected static final int[] ADAM7_OFFSET_Y = {0, 0, 4, 0, 2, 0, 1};
  // Lookup table scaling grayscale samples of less than 8 bits to 8 bits
  protected static final int[][] COLOR_LOOKUP = {
    {0x00,0xFF,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00},
    {0x00,0x55,0xAA,0xFF,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00},
    {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00},
    {0x00,0x11,0x22,0x33,0x44,0x55,0x66,0x77,0x88,0x99,0xAA,0xBB,0xCC,0xDD,0xEE,0xFF}
  };


  // Will be loaded on decodHeader(). Don't use two or more objects
  // at a time.
  protected IHDR _ihdr;             // IHDR chunk
  /**
   * Holds 3 bytes per palette entry. tRNS and bKGD read this field as it stands when they are met,
   * so they see the palette only if PLTE came before them in the stream.
   */
  protected byte[] _palette = null; // PLTE element if present
  /**
   * Holds three RGB bytes taken from bKGD, or null if there is no bKGD. getPixelArray puts white
   * in its place when the image has alpha.
   */
  protected byte[] _bgcolor = null; // bKGD element if present.
  /**
   * Holds the array built by getPixelObject for the requested dectype. It stays null until the
   * data pass finishes, and later calls return the same object.
   */
  protected Object _data;           // Pixel Array (int[] or int[][])

  // Constructor
  public PNGImageDecoder( InputStream is )
  {
    // Make 16 bytes as a pushback buffer for use when peeking chunk headers.
    _pushback = new PushbackInputStream( is, 16 );
    // Wrap with DataInputStream for reading the chunks.
    _pngStream = new DataInputStream( _pushback );
    // Alloc the buffer
    _bufferOutputStream = new ByteArrayOutputStream(10*1024);
  }

  /*-----------------------------------------------------------------------
    Override methods
   -----------------------------------------------------------------------*/
  protected Object decode( int dectype, boolean decodeHeader, boolean decodeData ) throws IOException
  {
    // decoding header.
    if( decodeHeader && !_headerDecoded ) {
      // check PNG signature
      if( !checkSignature( _pngStream ) ) {
        // checkSignature consumes eight bytes whatever the outcome, so the stream cannot be reread
        // after a mismatch.
        throw new IOException( "Invalid PNG File" );
      }
      // Now starts to read each chunks.
      // first, a IHDR chunk
      _ihdr = new IHDR( _pngStream );
      // Next, read an optional chunks
      PLTE plte = null;
      BKGD bkgd = null;
      GAMA gama = null;
      CHRM chrm = null;
      TRNS trns = null;

      // This is the non-skipping read, so IHDR is expected right after the signature. If another
      // type comes first, the call returns false and width, height and the other fields stay zero.
      _ihdr.readChunk();

      // Set header information from IHDR
      _width = _ihdr.getWidth();
      _height = _ihdr.getHeight();

      // The bits per pixel set here count 8 per sample whatever the IHDR bit depth. For example,
      // RGB gives 3 × 8 = 24.
      switch( _ihdr.getColorType() ) {
      case COLOR_GRAY:
        _colorType = COLOR_GRAY;
        _bitsPerPixel = 8;
        break;
      case COLOR_RGB:
        _colorType = COLOR_RGB;
        _bitsPerPixel = 24;
        break;
      case COLOR_GRAY_ALPHA:
        _colorType = COLOR_GRAY_ALPHA;
        _bitsPerPixel = 16;
        break;
      case COLOR_RGB_ALPHA:
        _colorType = COLOR_RGB_ALPHA;
        _bitsPerPixel = 32;
        break;
      }

      // for debug
      StringBuffer sb = new StringBuffer(100);
      // Builds a log line such as "W:640,H:480,BD:8,CT:2,CM:0,FM:0,IM:0".
      sb.append("W:"  ).append( _ihdr.getWidth() );
      sb.append(",H:" ).append( _ihdr.getHeight() );
      sb.append(",BD:").append( _ihdr.getBitDepth() );
      sb.append(",CT:").append( _ihdr.getColorType() );
      sb.append(",CM:").append( _ihdr.getCompressionMethod() );
      sb.append(",FM:").append( _ihdr.getFilterMethod() );
      sb.append(",IM:").append( _ihdr.getInterlaceMethod() );

      Logger.log( this, sb.toString(), Logger.STATEMENT);

      String type = null;
      /* perhaps multiple chunks of these chunks appear */
      while( true ) {
        // fetchType reads the next 8-byte length and type header and pushes it back. Each chunk
        // constructor below then reads that header again from the start. Types that match no
        // branch go to a plain Chunk whose type equals the read type, so its whole body is read,
        // its CRC is checked and the chunk is dropped.
        type = Chunk.fetchType( _pushback );
        // Because fetchType pushed the header back, the header pass ends with the stream placed at
        // the length field of the first IDAT.
        if( type.equals( "IDAT" ) ) {
          // Reach to the IDAT. Seems no more optional chunks before IDAT
          // considered except IEND chunk.
          _headerDecoded = true;
          break;
        }else if( type.equals( "PLTE" ) ) {
          // If several PLTE chunks appear, each one replaces _palette.
          plte = new PLTE( _pngStream );
          plte.readChunk( false );
          // Set header information from PLTE
          _palette = plte.getPalette();
        }else if( TRNS.TRNS_TYPE.equals( type ) ) {
          // Read it
          trns = new TRNS( _pngStream, _ihdr.getColorType() );
          // The colour type passed here decides how parseData reads the body: as one 16-bit gray
          // value, three 16-bit RGB values, or one alpha byte per palette entry.
          trns.readChunk( false );
          // Set header information from TRNS
          _transColors = trns.getTransparentColors( _palette, _ihdr.getBitDepth() );
          // Debug
          for( int i = 0; i < _transColors.length; i++ ) {
            Logger.log( "Transparent color: #" + Integer.toHexString(_transColors[i]), Logger.STATEMENT );
          }
        }else if( BKGD.BKGD_TYPE.equals( type ) ) {
          // read bKGD.
          bkgd = new BKGD( _pngStream, _ihdr.getColorType(),
                           _ihdr.getBitDepth(), _palette );
          // For palette images, bKGD looks its index up in _palette, so a PLTE read earlier is
          // needed there.
          bkgd.readChunk( false );
          // Set bkgd information from bKGD
          _bgcolor = bkgd.getBackgroundColor();
        }else if( GAMA.GAMA_TYPE.equals( type ) ) {
          gama = new GAMA( _pngStream );
          // Reading with ignore=false works here because fetchType has already confirmed the type
          // matches.
          gama.readChunk( false );
        }else if( CHRM.CHRM_TYPE.equals( type ) ) {
          chrm = new CHRM( _pngStream );
          chrm.readChunk( false );
        }else{
          // Unknown chunks
          new Chunk( _pngStream, type ).readChunk( false );
        }
      }
    } // end of decodeHeader

    // decoding data
    if( decodeData && !_dataDecoded ) {
      // The data pass uses _ihdr from the header pass.
      IDAT idat = null;
      // Read IDAT chunk, skipping any other chunk before it
      idat = new IDAT( _pngStream, _bufferOutputStream );
      // With ignore=true, any chunk other than IDAT is skipped along with its CRC until an IDAT
      // turns up. IDAT.parseData appends the chunk body to _bufferOutputStream.
      idat.readChunk( true );
      int chunkCount = 1;
      // Chunk IDAT should appear consecutively so we check if
      // following chunk is IDAT chunk, and fetch it.
      while( true ) {
        // Always decode IDAT
        idat = new IDAT( _pngStream, _bufferOutputStream );
        // Returns false at the first chunk that is not IDAT, after consuming its 8 header bytes.
        // It also returns false at end of stream, with the header bytes set to zeros and "STOP".
        if( !idat.readChunk( false ) ) break;
        chunkCount++;
      }
      // Now we reach to non IDAT chunk. push back its length and type
      // bytes.
      _pushback.unread( idat.getTypeBytes() );
      // Pushback returns the most recently unread bytes first, so unreading the type and then the
      // length restores the original order: length, then type. These 8 bytes fit in the 16-byte
      // pushback buffer.
      _pushback.unread( idat.getLengthBytes() );

      IEND iend = new IEND( _pngStream );
      // Chunks between the IDATs and IEND are skipped, and the return value is not checked. At end
      // of stream the pushed-back "STOP" header makes this call return false.
      iend.readChunk( true );
      // Collected image data of all IDAT chunks.
      byte[] buffer = _bufferOutputStream.toByteArray();
      Logger.log( this, "IDAT: " + chunkCount + " chunk(s), " + buffer.length + " bytes" , Logger.STATEMENT );

      // The joined IDAT payload forms one zlib stream, so it is inflated as a whole and not chunk
      // by chunk.
      _data = getPixelArray( new InflaterInputStream( new ByteArrayInputStream( buffer ),
                                                      new Inflater()),
                             _ihdr, _palette, _bgcolor, dectype, _transColors );
      _dataDecoded = true;
    }
    return _data;
  }


  /*-----------------------------------------------------------------------
    Static methods
   -----------------------------------------------------------------------*/
  /**
   * Check signature from the stream
   */
  protected final static boolean checkSignature( DataInputStream dis ) throws IOException
  {
    byte[] realMagic = new byte[PNG_MAGIC.length];

    // readFully throws EOFException if fewer than eight bytes remain.
    dis.readFully( realMagic );
    for( int i = 0; i < realMagic.length; i++ ) {
      // Returns at the first byte that differs from PNG_MAGIC.
      if( realMagic[i] != PNG_MAGIC[i] ) return false;
    }
    return true;
  }

  /**
   * Extract pixel array from IDAT chunk data.
   */
  public final static Object getPixelArray( InputStream is,
                                            IHDR header,
                                            byte[] palette,
                                            byte[] bgcolor,
                                            int dectype,
                                            int[] masks ) throws IOException
  {
    int width  = header.getWidth();
    int height = header.getHeight();
    int type   = header.getColorType();
    int depth  = header.getBitDepth();
    int interlace = header.getInterlaceMethod();

    // The product is computed in long so that large sizes cannot wrap. For example, 70000 × 70000
    // = 4.9e9 is larger than Integer.MAX_VALUE and is rejected. A negative size can come from
    // b4toi when the top bit of a 4-byte field is set.
    if( width < 0 || height < 0 || (long)width * (long)height > Integer.MAX_VALUE ) {
      throw new IOException( "Invalid image size found: " + width + "x" + height );
    }

    // first, calc bytes needed for a scanline including first indicator
    // byte.
    byte[] scanline = null;
    // The sample count depends only on the colour type. Bit depth is applied later.
    int samplesPerPixel;
    if( type == COLOR_GRAY ) {
      samplesPerPixel = 1;
    }else if( type == COLOR_RGB ) {
      samplesPerPixel = 3;
    }else if ( type == COLOR_PALETTE ) {
      samplesPerPixel = 1;
    }else if ( type == COLOR_GRAY_ALPHA ) {
      samplesPerPixel = 2;
    }else if ( type == COLOR_RGB_ALPHA ) {
      samplesPerPixel = 4;
    }else{
      throw new IOException( "Invalid Color Type found: " + type );
    }
    // calc bytes per pixel.
    int bpp = (samplesPerPixel*depth+7)/8;

    // allocate buffer for a scanline.
    scanline = new byte[ getBytesPerScanline( width, depth,
                                              samplesPerPixel ) + 1 ];

    // allocate pixel Array
    Object pixel = getPixelObject( dectype, width, height );

    // ready to read pixel array
    boolean rgb   = (type == COLOR_RGB) || (type == COLOR_PALETTE) || (type == COLOR_RGB_ALPHA);
    // Only the two alpha colour types make readPixels read an alpha sample and call compAlpha.
    boolean alpha = (type == COLOR_RGB_ALPHA) || (type == COLOR_GRAY_ALPHA);
    byte[] background = bgcolor;
    // if background color is not specified, set white.
    if( alpha && background == null ) {
      // Without bKGD, alpha pixels use white as their background.
      background = new byte[3];
      background[0] = background[1] = background[2] = (byte)0xFF;
    }

    // Palette data is passed only for palette images, because readPixels treats a non-null palette
    // as the sign that samples are indices.
    readPixels( is, scanline, pixel, (type == COLOR_PALETTE) ? palette : null,
                depth, samplesPerPixel, interlace, rgb, alpha, bpp, background, width, height, masks );
    return pixel;
  }

  /*-----------------------------------------------------------------------
    Internal decoding methods
   -----------------------------------------------------------------------*/
  /**
   * Perform pixel read.
   */
  protected final static void readPixels( InputStream input,
                                          byte[] scanline,
                                          Object pixel,
                                          byte[] palette,
                                          int depth,
                                          int samplesPerPixel,
                                          int interlace,
                                          boolean rgb,
                                          boolean alpha,
                                          int bpp,
                                          byte[] bgcolor,
                                          int width,
                                          int height,
                                          int[] masks ) throws IOException
  {
    // resetShift is the right shift that moves the first sample of a byte into the low bits. Depth
    // 2 gives 6, and the next pixels in that byte use 4, 2 and 0. It matters only for depths below
    // 8.
    int resetShift = 8 - depth;
    byte r=0, g=0, b=0;
    // Alpha stays 255 unless an alpha sample is read.
    int a=255;
    int round = 1;
    boolean interlaced = false;
    boolean indexed = (palette != null);

    // Adam7 work variable
    int[] passX = null, passY = null, passScanlines = null;

    // temp (used in pixel read)
    int index = 0;
    // i0 is the byte position in the row and starts at 1 to skip the filter byte. i1 is the bit
    // shift inside the current byte.
    int i0=0, i1=0;
    int filter = 0;
    // prior keeps the previous reconstructed row, which the Up, Average and Paeth filters need.
    byte[] prior = new byte[scanline.length];
    int[] lookup = null;
    if( depth < 8 ) {
      // Depths 1, 2 and 4 pick rows 0, 1 and 3 of the table.
      lookup = COLOR_LOOKUP[depth-1];
    }

    // precheck size value
    if( height == 0 ) return;
    if( width  == 0 ) return;

    // Adam7 handling
    if( interlace == INTERLACE_ADAM7 ) {
      // Adam7 work variable
      passX = new int[7];
      passY = new int[7];
      passScanlines = new int[7];
      // Fills the pixel width, row count and scanline byte length of each of the seven passes.
      getAdam7XYS( width, height, depth, samplesPerPixel, passX, passY, passScanlines );
      round = 7;
      interlaced = true;
    }
    int y, x;
    int sl;
    for( int r0 = 0; r0 < round; r0++ ) {
      // if interlaced and if no line on this pass, skip it.
      if( interlaced ) {
        // Passes with no pixels have no scanlines in the stream and must be skipped. For example,
        // an image 1 pixel wide has pass 1 width (1+3)>>3 = 0.
        if( (passY[r0]==0) || (passX[r0]==0) ) continue;
      }
      // for Adam7, these value will change at every round
      y = interlaced ? passY[r0] : height;
      // For Adam7 images, ey counts rows within the current pass, so row 0 of each pass has no row
      // above it for the filters.
      for( int ey = 0; ey < y; ey++ ) {
        // Both positions are reset at the start of each row because every scanline starts on a
        // byte boundary after its filter byte.
        i0=1; // init position to read from row
        i1=resetShift;
        // for Adam7, these value will change at every round
        x  = interlaced ? passX[r0] : width;
        // sl includes the filter byte. For Adam7 images it shrinks to the length of the pass
        // scanline.
        sl = interlaced ? passScanlines[r0] : scanline.length;
        // Reads exactly sl bytes, which keeps the inflated stream aligned to the next scanline.
        readScanline( input, scanline, sl );
        applyFilter( scanline, ey, sl, prior, bpp );
        // The copy is made after unfiltering, so the next row is predicted from reconstructed
        // bytes and not from filtered ones.
        System.arraycopy( scanline, 0, prior, 0, sl );
        // now ready to read one scanline.
        for( int ex = 0; ex < x; ex++ ) {
          if( indexed ) {
            if( depth == 8 ) {
              // The index is multiplied by 3 to turn a palette entry number into the byte offset
              // of its RGB triplet.
              index = btoi(scanline[i0++]) * 3;
            }else{
              // Several indices share one byte. At depth 4, shifting 0xA3 right by 4 leaves 0xA
              // for the first pixel. i1 then falls to 0 for the low nibble, and when it reaches -4
              // it resets to 4 and i0 moves to the next byte.
              index = ( ( scanline[i0]&0xFF) >> i1) & BIT_AND[depth];
              index *= 3; // index for 3 byte amount
              i1 -= depth;
              if( i1 < 0 ) {
                i1 = resetShift;
                i0++;
              }
            }
            // The PLTE length check limits the palette to at most 256 entries.
            r = palette[ index ];
            g = palette[ index+1 ];
            b = palette[ index+2 ];
          }else{
            // At depth 8 each sample is one byte, so i0 advances by the number of samples per
            // pixel.
            if( depth == 8 ) {
              // depth is 8 bit (one sample per byte)
              r = scanline[i0++];
              if( rgb ) {
                g = scanline[i0++];
                b = scanline[i0++];
              }else{
                // A gray sample is copied to all three channels.
                b = g = r;
              }
              if( alpha ) {
                a = btoi(scanline[i0++]);
              }
            }else if( depth == 16 ) {
              // 2 bytes per one sample. Use only upper byte. truncte lower
              // byte.
              r = scanline[i0++];
              // Skips the low byte of the 16-bit sample, so each sample keeps only its high 8
              // bits.
              i0++;
              if( rgb ) {
                g = scanline[i0++];
                i0++;
                b = scanline[i0++];
                i0++;
              }else{
                b = g = r;
              }
              if( alpha ) {
                a = btoi(scanline[i0++]);
                i0++;
              }
            }else{
              // less than 8bit depth
              r = (byte)lookup[ ((int)scanline[i0]>>i1) & BIT_AND[depth] ];
              // The same shift-and-step rule as the indexed case lets several gray samples share a
              // byte, and lookup scales each one to 8 bits.
              i1 -= depth;
              if( i1 < 0 ) {
                i1 = resetShift;
                i0++;
              }
              if( rgb ) {
                g = (byte)lookup[ ((int)scanline[i0]>>i1) & BIT_AND[depth] ];
                i1 -= depth;
                if( i1 < 0 ) {
                  i1 = resetShift;
                  i0++;
                }
                b = (byte)lookup[ ((int)scanline[i0]>>i1) & BIT_AND[depth] ];
                i1 -= depth;
                if( i1 < 0 ) {
                  i1 = resetShift;
                  i0++;
                }
              }else{
                b = r;
                g = r;
              }
            }
          }

          int v;
          if( alpha ) {
            // Each channel goes to compAlpha together with the alpha value and the matching
            // background byte, so bgcolor must hold at least three bytes here.
            v = rgb( compAlpha( btoi(r), a, bgcolor[0] ),
                     compAlpha( btoi(g), a, bgcolor[1] ),
                     compAlpha( btoi(b), a, bgcolor[2] ) );
          }else{
            // Without alpha, the channel bytes are packed as they are.
            v = rgb( r, g, b );
          }

          int py,px;
          if( interlaced ) {
            // Spreads the pass pixel back to its image position with the ADAM7 tables. For
            // example, pass 3 (factor 2, offset 0 in Y; factor 2, offset 2 in X) with ey = 1 and
            // ex = 0 gives row 4, column 2.
            py = (ey << ADAM7_FACTOR_Y[r0]) + ADAM7_OFFSET_Y[r0];
            px = (ex << ADAM7_FACTOR_X[r0]) + ADAM7_OFFSET_X[r0];
          }else{
            py = ey;
            px = ex;
          }
          // Pixels are stored row-major, and masks carries the transparent colours taken from
          // tRNS.
          setPixelWithMask( pixel, py*width+px, v, masks);
        } // for each x position
      } // for each y position
    } // for each round.
  }

  /**
   * Get bytes per one scanline.
   */
  protected final static int getBytesPerScanline( int width, int depth, int samplesPerPixel ) throws IOException
  {
    long nbofsl = 0;

    // For depths below 8, the formula counts one sample per pixel. Width 10 at depth 2 packs 8/2 =
    // 4 pixels per byte, giving (10+3)/4 = 3 bytes.
    if( (depth==1) || (depth==2) || (depth==4)) {
      // each pixel is 1 sample
      nbofsl = (((long)width+(8/depth)-1)/(8/depth));
    }else if( (depth == 8) || (depth == 16) ) {
      // each pixel is multiple samples.
      nbofsl = (long)width * samplesPerPixel * (depth/8);
    }else{
      throw new IOException("Invalid Color Depth found: " + depth );
    }
    // Lengths are checked in long before narrowing, so a scanline that does not fit in an int
    // array is rejected instead of wrapping.
    if( nbofsl < 0 || nbofsl >= Integer.MAX_VALUE ) {
      throw new IOException("Invalid scanline length found: " + nbofsl );
    }
    return (int)nbofsl;
  }

  /**
   * for Adam7, get required parameters
   * This method simply set value to each passed array. if no character
   * appear at the required position, 0 will be returned.
   */
  protected final static void getAdam7XYS( int width, int height, int depth,
                                           int samplesPerPixel,
                                           int passWidths[],
                                           int passHeights[],
                                           int passScanlines[] ) throws IOException
  {
    // For width 10 the pass widths come out as 2, 1, 3, 2, 5, 5, 10, and for height 10 the pass
    // row counts are 2, 2, 1, 3, 2, 5, 5.
    passWidths[0] = (width+7)>>3;  passHeights[0] = (height+7)>>3;
    passWidths[1] = (width+3)>>3;  passHeights[1] = (height+7)>>3;
    passWidths[2] = (width+3)>>2;  passHeights[2] = (height+3)>>3;
    passWidths[3] = (width+1)>>2;  passHeights[3] = (height+3)>>2;
    passWidths[4] = (width+1)>>1;  passHeights[4] = (height+1)>>2;
    passWidths[5] = width>>1;      passHeights[5] = (height+1)>>1;
    passWidths[6] = width;         passHeights[6] = height>>1;

    for( int i = 0; i < 7; i++ ) {
      // The extra byte is the filter code that starts every pass scanline.
      passScanlines[i] = getBytesPerScanline( passWidths[i], depth,
                                              samplesPerPixel )+1;
    }
  }

  /**
   * read one scanline from stream
   */
  protected final static void readScanline( InputStream input, byte[] scanline, int count )
    throws IOException
  {
    int read = 0;

    // entire data must be read.
    while( read < count ) {
      // The loop is needed because an inflating stream can return fewer bytes than were asked for.
      read += input.read( scanline, read, count-read );
    }
  }

  /**
   * apply filter.
   */
  protected final static void applyFilter( byte[] scanline, int row, int totalx,
                                           byte[] prior, int bpp )
  {
    // The filter byte is read as a signed value, so codes 128 and above count as negative and,
    // like 0, leave the row unchanged.
    int filter = scanline[0];
    int t=0;

    if( filter > 0 ) {
      switch( filter ) {
      case ROW_FILTER_SUB:
        // Position 0 holds the filter code, so pixel bytes start at 1. A left neighbour at an
        // index below 1 counts as 0, so with bpp 3 bytes 1 to 3 add nothing and byte 4 adds byte
        // 1.
        for( int x=1; x < totalx; x++ ) {
          t    = btoi( scanline[x] );
          int t0 = (x-bpp < 1) ? 0 : btoi( scanline[x-bpp] );
          // Works left to right in place, so each left neighbour has already been reconstructed.
          // The sum is taken modulo 256, so 200 + 100 gives 44.
          scanline[x] = (byte)((t + t0)%256);
        }
        break;
      case ROW_FILTER_UP:
        for( int x = 1; x < totalx; x++ ) {
          t  = btoi( scanline[x] );
          // The first row has no row above it, so its "up" value is 0.
          int t0 = (row > 0 ) ? btoi(prior[x]) : 0;
          scanline[x] = (byte)((t + t0)%256);
        }
        break;
      case ROW_FILTER_AVERAGE:
        for( int x = 1; x < totalx; x++ ) {
          t  = btoi( scanline[x] );
          int t0 = (x-bpp < 1) ? 0 : btoi(scanline[x-bpp]);
          int t1 = (row > 0)   ? btoi(prior[x]) : 0;
          // Integer division rounds the average down. For example, left 5 and up 8 give 6.
          scanline[x] = (byte)((t+((t0+t1)/2))%256);
        }
        break;
      case ROW_FILTER_PAETH:
        for( int x = 1; x < totalx; x++ ) {
          t  = btoi( scanline[x] );
          int t0 = (x-bpp < 1) ? 0 : btoi(scanline[x-bpp]);
          int t1 = (row > 0)   ? btoi(prior[x]) : 0;
          // The upper-left byte is 0 if either the left or the upper neighbour is missing.
          int t2 = (x-bpp < 1) ? 0 : ( row > 0 ? btoi(prior[x-bpp]) : 0 );

          scanline[x] = (byte)((t + getPaethPredictor(t0,t1,t2))%256);
        }
        break;
      default:
        // unsupported filter.
        Logger.log( "Unspported filter value found: " + filter, Logger.ERROR );
        break;
      }
    }
  }

  protected final static int getPaethPredictor(int a, int b, int c ) {
    // Chooses whichever of left, up and upper-left is nearest to left + up - upper-left,
    // preferring left and then up on ties. For example, a = 10, b = 20, c = 15 gives p = 15 with
    // distances 5, 5 and 0, so c is chosen.
    int p  = a+b-c;
    int pa = ((p > a) ? p-a : a-p);
    int pb = ((p > b) ? p-b : b-p);
    int pc = ((p > c) ? p-c : c-p);

    return (pa <= pb && pa <= pc) ? a :
      (pb <= pc ? b : c);
  }

  /*-----------------------------------------------------------------------
    Inner Class definition
   -----------------------------------------------------------------------*/
  static class Chunk {
    /**
     * Each entry is a byte count read in turn from the chunk body, and -1 means all remaining
     * bytes.
     */
    int[] _chunkSpec; // length array to be read from stream
    Vector _data;     // parsed data from result of DataInputStream
    DataInputStream _dis;
    /**
     * The last header read is kept so that decode can push it back when the chunk turns out to be
     * a different type.
     */
    byte[] _lengthb = new byte[4];
    byte[] _typeb = new byte[4];
    int _length;
    String _type;     // Chunk Type
    /**
     * The type actually read can differ from _type, which is the type the caller expects.
     */
    String _readType; // Read Chunk Type
    CRC32 _crc = new CRC32();
    /**
     * The default spec reads the whole body as a single element.
     */
    private static final int[] DEFAULT_CHUNK_SPEC = { -1 };

    public Chunk( DataInputStream dis )
    {
      this( dis, null );
    }

    /**
     * constructor with stream object and spcified chunk type.
     */
    public Chunk( DataInputStream dis, String type )
    {
      this( dis, DEFAULT_CHUNK_SPEC, type );
    }

    /**
     * specify stream and expected chunk type.
     */
    public Chunk( DataInputStream dis, int[] spec, String type )
    {
      _dis       = dis;
      _chunkSpec = spec;
      _type      = type;
      // Stays -1 until readChunk reads a header.
      _length    = -1;
    }

    /**
     * read one chunk data.
     */
    public boolean readChunk() throws IOException
    {
      // The non-skipping form returns false on any type other than the expected one.
      return readChunk( false );
    }

    /**
     * fetch type of the data block.
     */
    public static final String fetchType( PushbackInputStream bis ) throws IOException
    {
      byte[] header = new byte[8]; // 4 byte for length, 4 byte for type
      int got  = 0;

      do {
        // Loops until all 8 header bytes have arrived, since a single read may return fewer.
        got += bis.read( header, got, 8-got );
      } while( got < 8 );
      // Unreading the header lets the next reader start at the same length field. This needs a
      // pushback buffer of at least 8 bytes, and the constructor provides 16. Only the type bytes
      // are returned, as a Latin-1 string.
      bis.unread( header );

      // Now only return type bytes
      return new String( header, 4, 4, "ISO-8859-1" );
    }

    /**
     * read one chunk data.
     */
    public boolean readChunk( boolean ignore ) throws IOException
    {
      // read length bytes and type bytes
      _length = 0;
      // The CRC covers the type and data bytes but not the length, so it is reset before each
      // chunk.
      _crc.reset();

      while( true ) {
        try {
          // Length and type are read as fixed 4-byte fields.
          _dis.readFully( _lengthb );
          _dis.readFully( _typeb );
        } catch( IOException ex ) {
          // This is an "abnormal case". set length bytes to zero and
          // type bytes to "STOP".
          _lengthb[3] = _lengthb[2] = _lengthb[1] = _lengthb[0] = (byte)0;
          // At end of stream a zero length and the type "STOP" are put in the header arrays.
          // decode pushes these back, and later readChunk calls recognise them and return false.
          _typeb[0] = (byte)'S';
          _typeb[1] = (byte)'T';
          _typeb[2] = (byte)'O';
          _typeb[3] = (byte)'P';
          return false;
        }
        _crc.update( _typeb );
        // The length is read big-endian. A top bit that is set makes it negative.
        _length = b4toi( _lengthb );

        _readType = new String( _typeb, "ISO-8859-1" );
        // A header whose type reads "STOP" is treated the same way as end of stream.
        if( _readType.equals( "STOP" ) ) {
          // no more block for reading.
          return false;
        }
        // compare chunk ID
        if( _readType.equals( _type ) ) {
          break;
        }else{
          if( ignore ) {
            // Skips the data together with its 4-byte CRC. For example, a chunk of length 20 skips
            // 24 bytes.
            _dis.readFully( new byte[_length+4] );
            // The CRC restarts because the type bytes already added belong to the skipped chunk.
            _crc.reset();
            Logger.log( "Warning: Chunk [" + getReadType() + "(" + _length + ")] ignored", Logger.STATEMENT );
          }else{
            // The 8 header bytes have been consumed at this point, so a caller that stops here
            // must push them back to reread the chunk.
            return false;
          }
        }
      }
      // Reaching this point means a header of the expected type has been read. parseStream reads
      // the body and the CRC.
      parseStream();
      return true;
    }

    /**
     * Parse block consisting of bytes defined in _chunkSpec.
     * Produce _data after exit.
     */
    protected void parseStream() throws IOException
    {
      // IHDR's spec adds up to its 13-byte body: 4 + 4 + 5 × 1.
      int remain = _length;

      _data = new Vector( _chunkSpec.length );
      // The loop stops once the body is used up, so a chunk of length 0 yields an empty vector.
      for( int i = 0; i < _chunkSpec.length && remain > 0; i++ ) {
        int len = _chunkSpec[i];
        if( len < 0 ) len = remain;
        // A fixed spec entry longer than the bytes left throws. For example, a gAMA chunk of
        // length 2 cannot supply its 4-byte field.
        if( len > remain ) {
          throw new IOException( "Invalid Length or junk data at the end of a chunk" );
        }
        byte[] datum = new byte[len];
        _dis.readFully( datum );
        _data.addElement( datum );
        _crc.update( datum );
        remain -= len;
      }

      // parseData runs before the CRC check, so a mismatch is only logged and the parsed values
      // are kept.
      parseData( _data );

      // check CRC checksum
      if( !matchCRC() ) {
        Logger.log( "Warning: Invalid CRC checksum",  Logger.ERROR );
      }
    }


    /**
     * Chunk types with no parseData of their own read and check their bytes and keep nothing.
     */
    protected void parseData( Vector data ) throws IOException
    {
    }

    // simple stuff
    protected int getLength()
    {
      return _length;
    }

    protected String getReadType()
    {
      return _readType;
    }

    protected byte[] getLengthBytes()
    {
      // Returns the chunk's own header array, which decode pushes back without copying.
      return _lengthb;
    }

    protected byte[] getTypeBytes()
    {
      return _typeb;
    }

    // Compare CRC checksum in the stream
    protected boolean matchCRC() throws IOException
    {
      int crc = _dis.readInt();
      // CRC32 returns an unsigned value in a long, so it is cut to int to compare with the signed
      // readInt.
      return crc==(int)_crc.getValue();
    }

    // convert
    protected static final int b4toi( byte[] b )
    {
      if( b == null || b.length != 4 ) return 0;

      // Big-endian: {0, 0, 1, 2} gives 258.
      return ((b[0]&0xFF)<<24) + ((b[1]&0xFF)<<16) + ((b[2]&0xFF)<<8) + (b[3]&0xFF);
    }

    protected static final int b1toi( byte[] b ) {
      if( b == null || b.length != 1 ) return 0;
      // Masking with 0xFF turns the byte into the range 0 to 255.
      return b[0]&0xFF;
    }
  }

  // IHDR or image header chunk
  static class IHDR extends Chunk
  {
    public final static String IHDR_TYPE = "IHDR";
    /**
     * The seven fields are width, height, bit depth, colour type, compression, filter and
     * interlace, in the order parseData reads them.
     */
    private final static int[]  IHDR_CHUNK_SPEC = { 4, 4, 1, 1, 1, 1, 1 };

    int _width;             // image width
    int _height;            // image height
    int _bitDepth;          // bit depth
    int _colorType;         // color type
    int _compressionMethod; // compression method
    int _filterMethod;      // filter method
    int _interlaceMethod;   // interlace method

    public IHDR( DataInputStream dis )
    {
      // IHDR is read as a fixed 13-byte layout.
      super( dis, IHDR_CHUNK_SPEC, IHDR_TYPE );
    }

    protected void parseData( Vector data ) throws IOException
    {
      _width           = b4toi( (byte[])data.elementAt(0) );
      _height          = b4toi( (byte[])data.elementAt(1) );
      _bitDepth        = b1toi( (byte[])data.elementAt(2) );
      _colorType       = b1toi( (byte[])data.elementAt(3) );
      _compressionMethod = b1toi( (byte[])data.elementAt(4) );
      _filterMethod    = b1toi( (byte[])data.elementAt(5) );
      _interlaceMethod = b1toi( (byte[])data.elementAt(6) );
    }

    // Simple stuff
    public int getWidth() {
      return _width;
    }

    public int getHeight() {
      return _height;
    }

    public int getBitDepth() {
      return _bitDepth;
    }

    public int getColorType() {
      return _colorType;
    }

    public int getCompressionMethod() {
      return _compressionMethod;
    }

    public int getFilterMethod() {
      return _filterMethod;
    }

    public int getInterlaceMethod() {
      return _interlaceMethod;
    }
  }


  static class PLTE extends Chunk
  {
    public final static String PLTE_TYPE = "PLTE";

    byte[] _palette;  // RGB triplets of the palette

    public PLTE( DataInputStream dis )
    {
      super( dis, PLTE_TYPE );
    }

    protected void parseData( Vector data ) throws IOException
    {
      byte[] pb = (byte[])data.elementAt(0);
      int l = pb.length;
      // The palette must hold whole triplets, between 1 and 256 entries. For example, 9 bytes give
      // 3 entries.
      if( (l%3) != 0 || (l < 3 || l > 768) ) {
        throw new IOException( "Palette length is invalid: "  + l);
      }
      // Keeps the body array itself as the palette.
      _palette = pb;
    }

    public int getTotalPalette() {
      return _palette.length;
    }

    public byte[] getPalette() {
      return _palette;
    }
  }


  static class TRNS extends Chunk
  {
    public final static String TRNS_TYPE = "tRNS";
    protected int _colorType = -1;
    protected int[] _transparentValues;

    public TRNS( DataInputStream dis, int colorType )
    {
      super( dis, TRNS_TYPE );
      setColorType( colorType );
    }

    public void setColorType( int type )
    {
      _colorType = type;
    }

    protected void parseData( Vector data ) throws IOException
    {
      // The whole body arrives as one element because the default spec is used.
      byte[] pb = (byte[])data.elementAt(0);

      switch( _colorType ) {
      case COLOR_GRAY:
        _transparentValues = new int[1];
        // A gray key is one 16-bit big-endian value.
        _transparentValues[0] = ((pb[0]&0xFF)<<8)|(pb[1]&0xFF);
        break;
      case COLOR_RGB:
        _transparentValues = new int[3];
        for( int i = 0; i < 3; i++ ) {
          // An RGB key is three 16-bit values, taken from bytes 0–1, 2–3 and 4–5.
          _transparentValues[i] = ((pb[i*2]&0xFF)<<8)|(pb[i*2+1]&0xFF);
        }
        break;
      case COLOR_PALETTE:
        // for palette, each 1 byte array is Alpha element.
        _transparentValues = new int[pb.length];
        for( int i = 0; i < pb.length; i++ ) {
          // Each byte is the alpha of the palette entry with the same index.
          _transparentValues[i] = pb[i]&0xFF;
        }
        break;
      default:
        // Any colour type other than the three cases above throws.
        throw new IOException( "Unsupported tRNS color type found: " + _colorType );
      }
    }

    public int[] getTransparentColors( byte[] palette, int bitDepth )
    {
      // Stays empty for a palette image with no palette, and for any colour type not handled
      // below.
      int[] result = new int[0];

      int length = _transparentValues.length;

      // adj scales a sample at the given depth to 0..255. Depth 4 gives 255/15 = 17, so 15 maps to
      // 255; depth 16 gives 255/65535, so 65535 maps to 255.
      float adj = 255/((float)(1<<bitDepth)-1);
      // finalize transparent colors
      Vector colors = new Vector(palette != null ? palette.length/3 : 0);
      if( _colorType == COLOR_PALETTE && palette != null ) {
        // palette color
        int j=0, i, k;
        // The first pass sizes the result. It counts distinct RGB values and checks the alpha of
        // the entry where each value first appears.
        for( i = 0; i < length; i++ ) {
          k = i*3;
          Integer v = new Integer(rgb( palette[k], palette[k+1], palette[k+2] ));
          if( colors.indexOf(v) < 0 ) {
            // the value is not defined
            colors.addElement( v );
            // check transparency
            if( _transparentValues[i] < 128 ) {
              j++;
            }
          }
        }
        if( j > 0 ) {
          result = new int[j];
          k = 0;
          colors.clear();
          // The second pass fills the result with each distinct RGB value whose entry has alpha
          // below 128, in palette order.
          for( i = 0; i < length; i++ ) {
            j = i*3;
            if( _transparentValues[i] < 128 && j < palette.length ) {
              Integer v = new Integer(rgb( palette[j], palette[j+1], palette[j+2]));
              if( colors.indexOf(v) < 0 ) {
                // not exists
                colors.addElement( v );
                result[k++] = v.intValue();
              }
            }
          }
        }
      }else if( _colorType == COLOR_RGB ) {
        // RGB color
        result = new int[length/3];
        int j = 0;
        for( int i = 0; i < length/3; i++ ) {
          // non 8-bit depth values are scaled by adj.
          if( bitDepth == 8 ) {
            // At depth 8 the 16-bit value holds the sample directly, so it is used without
            // scaling.
            result[i] = rgb( _transparentValues[j], _transparentValues[j+1], _transparentValues[j+2] );
          }else{
            result[i] = rgb( (int)(_transparentValues[j]  *adj),
                             (int)(_transparentValues[j+1]*adj),
                             (int)(_transparentValues[j+2]*adj) );
          }
          j+=3;
        }
      }else if( _colorType == COLOR_GRAY ) {
        // GrayScale
        result = new int[length];
        // Each gray key becomes an RGB value with three equal channels.
        for( int i = 0; i < length; i++ ) {
          // non 8-bit depth values are scaled by adj.
          if( bitDepth == 8 ) {
            result[i] =  rgb( _transparentValues[i], _transparentValues[i], _transparentValues[i] );
          }else{
            result[i] =  rgb( (int)(_transparentValues[i]*adj),
                              (int)(_transparentValues[i]*adj),
                              (int)(_transparentValues[i]*adj) );
          }
        }
      }

      // Returns packed colour values built by rgb.
      return result;
    }
  }


  static class IDAT extends Chunk
  {
    public final static String IDAT_TYPE = "IDAT";
    InflaterInputStream _iis;
    IHDR _header;
    OutputStream _bos;

    public IDAT( DataInputStream dis, OutputStream bos )
    {
      super( dis, IDAT_TYPE );
      // Every IDAT in one decode shares this stream, so their bodies are joined in stream order.
      _bos = bos;
    }

    // append the chunk data to the output stream
    public void parseData( Vector data )  throws IOException
    {
      // The whole body is the single element produced by the default spec.
      _bos.write( (byte[])data.elementAt(0) );
    }
  }


  static class BKGD extends Chunk
  {
    public final static String BKGD_TYPE = "bKGD";
    byte[] _palette = null;
    private final static String ERROR = "Invalid [bKGD] length";
    /**
     * Stays zero for colour types that match no case below.
     */
    byte[] _color = new byte[3];
    int _depth;
    int _colorType;

    public BKGD( DataInputStream dis, int colorType,
                 int depth, byte[] palette )
    {
      super( dis, BKGD_TYPE );
      _palette = palette;
      _depth   = depth;
      _colorType = colorType;
    }

    public void parseData( Vector data ) throws IOException
    {
      if( data.size() < 1 ) {
        throw new IOException( ERROR );
      }
      byte[] bkgd = (byte[])data.elementAt(0);

      switch( _colorType ) {
      case COLOR_GRAY:
      case COLOR_GRAY_ALPHA:
        if( bkgd.length != 2 ) throw new IOException( ERROR );
        // The gray background is a 16-bit field. At depth 16 the high byte is kept; otherwise the
        // sample sits in the low byte.
        _color[2] = _color[1] = _color[0] = (_depth == 16) ? bkgd[0] : bkgd[1];
        break;
      case COLOR_RGB:
      case COLOR_RGB_ALPHA:
        if( bkgd.length != 6 ) throw new IOException( ERROR );
        for( int i=0; i < 3; i++ ) {
          // Channel i occupies bytes 2i and 2i+1. The same rule picks the high or low byte.
          _color[i] = (_depth == 16) ? bkgd[2*i] : bkgd[(2*i)+1];
        }
        break;
      case COLOR_PALETTE:
        if( bkgd.length != 1 ) throw new IOException ( ERROR );
        // The single index byte becomes a palette offset. For example, index 5 reads bytes 15 to
        // 17.
        int idx = (bkgd[0]&0xFF)*3;
        _color[0] = _palette[idx];
        _color[1] = _palette[idx+1];
        _color[2] = _palette[idx+2];
        break;
      }
    }

    public byte[] getBackgroundColor() {
      return _color;
    }
  }

  static class GAMA extends Chunk
  {
    public final static String GAMA_TYPE = "gAMA";
    /**
     * gAMA holds one 4-byte integer.
     */
    private final static int[] GAMA_CHUNK_SPEC = { 4 };

    private float _gama;

    public GAMA( DataInputStream dis ) {
      super( dis, GAMA_CHUNK_SPEC, GAMA_TYPE );
    }

    public void parseData( Vector data ) throws IOException {
      if( data.size() != 1 ) throw new IOException( "Invalid [gAMA] chunk" );

      // get static value
      _gama = (float)b4toi( (byte[])data.elementAt(0) ) / 100000f;
    }

    public float getGamaValue() {
      return _gama;
    }
  }

  static class CHRM extends Chunk
  {
    public final static String CHRM_TYPE = "cHRM";
    /**
     * Eight 4-byte values, 32 bytes in all: white point, red, green and blue, each as x and y.
     */
    private final static int[] CHRM_CHUNK_SPEC = { 4, 4, 4, 4, 4, 4, 4, 4 };

    // Private Members
    private float _wx = 0f;
    private float _wy = 0f;
    private float _rx = 0f;
    private float _ry = 0f;
    private float _gx = 0f;
    private float _gy = 0f;
    private float _bx = 0f;
    private float _by = 0f;

    public CHRM( DataInputStream dis )
    {
      super( dis, CHRM_CHUNK_SPEC, CHRM_TYPE );
    }

    public void parseDate( Vector data ) throws IOException
    {
      if( data.size() != 8 ) {
        throw new IOException( "Invalid [cHRM] chunk" );
      }
      // Each value is the stored integer divided by 100000, as for gAMA.
      _wx = (float)b4toi( (byte[])data.elementAt(0) ) / 100000f;
      _wy = (float)b4toi( (byte[])data.elementAt(1) ) / 100000f;
      _rx = (float)b4toi( (byte[])data.elementAt(2) ) / 100000f;
      _ry = (float)b4toi( (byte[])data.elementAt(3) ) / 100000f;
      _gx = (float)b4toi( (byte[])data.elementAt(4) ) / 100000f;
      _gy = (float)b4toi( (byte[])data.elementAt(5) ) / 100000f;
      _bx = (float)b4toi( (byte[])data.elementAt(6) ) / 100000f;
      _by = (float)b4toi( (byte[])data.elementAt(7) ) / 100000f;
    }

    public float getWhiteX() {
      return _wx;
    }
    public float getWhiteY() {
      return _wy;
    }
    public float getRedX() {
      return _rx;
    }
    public float getRedY() {
      return _ry;
    }
    public float getGreenX() {
      return _gx;
    }
    public float getGreenY() {
      return _gy;
    }
    public float getBlueX() {
      return _bx;
    }
    public float getBlueY() {
      return _by;
    }

    public String toString()
    {
      // Produces text such as "wx:0.3127/wy:0.329/…/by:0.06".
      StringBuffer sb = new StringBuffer(100);
      sb.append( "wx:" ).append( _wx ).append( "/" );
      sb.append( "wy:" ).append( _wy ).append( "/" );
      sb.append( "rx:" ).append( _rx ).append( "/" );
      sb.append( "ry:" ).append( _ry ).append( "/" );
      sb.append( "gx:" ).append( _gx ).append( "/" );
      sb.append( "gy:" ).append( _gy ).append( "/" );
      sb.append( "bx:" ).append( _bx ).append( "/" );
      sb.append( "by:" ).append( _by );

      return sb.toString();
    }
  }


  static class IEND extends Chunk
  {
    public final static String IEND_TYPE = "IEND";

    /**
     * The spec takes whatever body is present, so a non-empty IEND reaches parseData and is
     * rejected there.
     */
    private final static int[] IEND_CHUNK_SPEC = { -1 };

    public IEND( DataInputStream dis )
    {
      super( dis, IEND_CHUNK_SPEC, IEND_TYPE );
    }

    public void parseData( Vector v ) throws IOException
    {
      // IEND must carry no data
      if( v.size() > 0 ) {
        throw new IOException( "Invalid IEND chunk found" );
      }
    }
  }

    
  // Test method
  public final static void main( String[] args ) throws IOException {
    long ts0 = System.currentTimeMillis();
    Logger.setLevel( Logger.STATEMENT );
    // args[0] is the PNG to read and args[1] is the file the re-encoded image is written to.
    PNGImageDecoder dec = new PNGImageDecoder( new FileInputStream( args[0] ) );

    // Runs the header pass first, which the data pass depends on.
    dec.decodeHeader();
    long ts1 = System.currentTimeMillis();
    Logger.log( "Decoding header time: " + (ts1-ts0) + "ms", Logger.ERROR );

    Logger.log( "Width/Height: " + dec.getWidth() + "/" + dec.getHeight() );
    // The data pass inflates and unfilters the pixels, returning them as a single int array.
    int[] pixel = dec.decodeData();
    long ts2 = System.currentTimeMillis();
    Logger.log( "Decoding data time: " + (ts2-ts1) + "ms", Logger.ERROR );

    OutputStream os = new FileOutputStream( args[1] );
    PNGImageEncoder enc = new PNGImageEncoder( os );
    // Writes the decoded pixels back out as PNG, giving a round trip to check the decoder against.
    enc.encode( pixel, dec.getWidth(), dec.getHeight() );
    os.close();

    long ts3 = System.currentTimeMillis();
    Logger.log( "Exporting time: " + (ts3-ts2) + "ms", Logger.ERROR );
    // Exits the JVM explicitly once the timings have been logged.
    System.exit( 0 );
  }

}
