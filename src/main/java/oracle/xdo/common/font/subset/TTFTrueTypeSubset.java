/*
 * Embeds the whole TrueType font unchanged, while still giving the same character-to-glyph queries
 * as the subset builder. The constructor preloads an advance width and a character code for every
 * glyph, indexed by source glyph id. subset() copies every table of the source directory as it is
 * into a new buffer, then computes the glyf checksum again and writes the directory over the
 * reserved space.
 */
package oracle.xdo.common.font.subset;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.common.font.TTFTableDir;
import oracle.xdo.common.font.TTFTableDirEntry;
import oracle.xdo.common.font.TrueTypeFont;
import oracle.xdo.common.log.Logger;

public class TTFTrueTypeSubset extends TTFSubset
{
  private void writeDummyTableDir( OutputStream out,
                                   TTFTableDirEntry entries[] ) 
    throws IOException
  {
    out.write( new byte[12 + 16*entries.length] );
  }


  /**
   * Errors reading glyph data are logged and that glyph gets width 0, so construction always
   * completes.
   */
  public TTFTrueTypeSubset( TrueTypeFont ttf ) 
  {
    super( ttf );

    // load all glyph information here
    int numGlyphs = 0;

    try
    {
      numGlyphs = mTT.getNumGlyphs();
    }
    catch( IOException ioe)
    {
      Logger.log( ioe, Logger.EXCEPTION );
    }

    // initialize awidth and charcodes initially
    for ( int i = 0; i < numGlyphs; i++ )
    {
      try
      {
        mAwidths.addElement( new Integer( mTT.getAdvanceWidth( i ) ) );
      }
      catch ( IOException ioe )
      {
        Logger.log( ioe, Logger.EXCEPTION );
        mAwidths.addElement( new Integer( 0 ) );
      }
    }


    Integer charcodes[] = new Integer[numGlyphs];

    // Scans codes 0 to 0xFFFE. Where several codes map to one glyph, the last (highest) code wins
    // in charcodes. Codes that map to glyph 0 or past the glyph count are not recorded.
    for ( int c = 0; c < 0xffff; c++ )
    {
      try
      {
        int gid = mTT.charToIndex( c );
        if ( gid > 0 && gid < numGlyphs )
        {
          mGids.put( new Integer( c ) , new Integer( gid ) );
          charcodes[gid] = new Integer( c );
        }
      }
      catch ( IOException ioe )
      {
        Logger.log( ioe, Logger.EXCEPTION );
      }
    }

    

    // Builds mCharcodes so that its index equals the source glyph id, using code 0 for glyphs no
    // code reaches.
    for ( int i = 0; i < charcodes.length; i++ )
    {
      if ( charcodes[i] != null )
        mCharcodes.addElement( charcodes[i] );
      else
        mCharcodes.addElement( new Integer( 0 ) );
    }

    return;
  }


  /**
   * Returns the source glyph id unchanged. Codes up to 0xFFFF were already loaded by the
   * constructor, so only larger codes are recorded here, appended after the per-glyph entries.
   */
  public int addChar( int c )
  {
    int gid = 0;

    try
    {
      gid = mTT.charToIndex( c );

      if ( c > 0xffff )
      {
        // only add if c > 0xffff
        mGids.put( new Integer( c ), new Integer( gid ) );
        mCharcodes.addElement( new Integer( c ) );
      }
    }
    catch ( java.io.IOException ioe )
    {
      Logger.log( ioe, Logger.EXCEPTION );
    }

    return gid;
  }


  public byte[] subset()
    throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    mTableDir = new TTFSubset.TableDir(); 

    TTFTableDir srcTableDir = mTT.getTableDir();
    TTFTableDirEntry entries[] = srcTableDir.mEntries;

    // put dummy 
    writeDummyTableDir( out, entries );

    // Tables are copied in the order of the source directory, each padded to 4 bytes, with source
    // checksums and lengths.
    for ( int i = 0; i < entries.length; i++ )
    {
      copyTable( entries[i].mTag, out );
    }

    byte[] data = out.toByteArray();
    // The glyf checksum is computed from the copied bytes, and the directory is then written over
    // the reserved space at the start.
    calcGlyfCheckSum( data );
    writeTableDir( data );

    return data;
  }


  public boolean isSubset()
  {
    // we return embed data as is
    return false;
  }

}
