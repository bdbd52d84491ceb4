/*
 * Converts a logical file name to a physical path string and decodes such strings back.
 * convertFilePath lower-cases the name and walks it one UTF-16 unit at a time. It builds each
 * '/'-separated component in one EscapeStringBuffer and moves it into a second buffer that holds
 * the whole path. With glob matching on, it also keeps '?' and '*' and handles '^' and '$'
 * anchors. convertBackFilePath reads '%' with two hex digits, '#' with four, and '+' as a space.
 */
package oracle.xdo.common.encoding.filename;

import java.io.PrintStream;

/**
 * This is XDO's escaping method for file names:
 * logical names are lower-cased and escaped into ASCII-compatible physical names.
 */

public class XDOFileNameUtils
{
  /**
   * The logical and physical separators are both '/', so separators pass between components
   * unchanged.
   */
  static final int SAW_ESCAPE_WCHAR = '\\';
  static final int SAW_LOGICAL_PATH_SEPARATOR_WCHAR = '/';
  static final int SAW_USER_HOME_DIRECTORY_WCHAR = '~';
  static final int SAW_GLOB_ONE_WCHAR = '?';
  static final int SAW_GLOB_MANY_WCHAR = '*';
  static final int SAW_GLOB_ANCHOR_BEGIN_WCHAR = '^';
  static final int SAW_GLOB_ANCHOR_END_WCHAR = '$';
  static final int SAW_WHITESPACE_REPLACEMENT_WCHAR = '+';
  static final int SAW_PATH_SEPARATOR_WCHAR = '/';
  
  public static void main( String[] arg ) throws Exception{
    PrintStream out = System.out;
    out.println("======original======");
    String s = "con/~!@#$%^&()_+-={}|[]\\\\\u1234\u8765 </HTML>";
    printlnUnicode(s, out);
    out.println("======convertFilePath======");
    s = convertFilePath(s);
    printlnUnicode(s, out);
    out.println("======convertBackFilePath======");
    s = convertBackFilePath(s);
    printlnUnicode(s, out);
  }
  
  public static String convertBackFilePath( String physcialFileName )  throws Exception {
    StringBuffer sb = new StringBuffer();
    convertBackFilePath( sb,physcialFileName,false);
    return sb.toString();
  }
  
 
  /**
   * Glob matching is off here, so an unescaped '?' or '*' throws; a null or empty name yields an
   * empty string.
   */
  public static String convertFilePath( String logicalFileName ) throws Exception {
    StringBuffer sb = new StringBuffer();
    convertFilePath( sb, logicalFileName, false );
    return sb.toString();
  }

  /**
   * Decodes '%xx' and '#xxxx' hex escapes and '+' (space) back to characters.
   */
  public static boolean convertBackFilePath( StringBuffer output, String physcialFileName,
        boolean bGlobMatching ) throws Exception
  {
    String text = physcialFileName;
    int index = 0;
    while( index<text.length() ){
      // index already points past c when a case reads hex, so readHex starts at the first digit:
      // "%41" appends 'A', "#00e9" appends code point 233.
      char c = text.charAt(index++);
      int val;
      switch( c ){
        case '%': 
          val = readHex( text,index,2 );
          index += 2;
          output.appendCodePoint(val);
          break;
        case '#': 
          val = readHex( text,index,4 );
          index += 4;
          output.appendCodePoint(val);
          break;
        // '+' decodes to a space; the encoder writes spaces as '+' and passes a literal '+' to
        // escapeChar.
        case '+':
          output.appendCodePoint(' ');
          break;
        default: 
          output.append(c);
      }
    }
    return false;
  }

  
  // Escapes each path component; returns whether glob characters were found
  public static boolean convertFilePath( StringBuffer output, String logicalFileName, 
        boolean bGlobMatching ) throws Exception
  {
    if( logicalFileName == null ) return false;
    if( logicalFileName.length() == 0 ) return false;
    
    
    boolean bTrailingSlash = false;
    boolean bFoundGlob = false;
    boolean bFoundAnchorBegin = false;
    boolean bFoundAnchorEnd = false;
    
    EscapeStringBuffer tComponentBuf = new EscapeStringBuffer();
    EscapeStringBuffer tCompleteBuf = new EscapeStringBuffer();
    
    // Locale.ROOT keeps the lower-casing independent of the default locale, so one name maps to
    // one path on any machine.
    String lower = logicalFileName.toLowerCase(java.util.Locale.ROOT);
    int index = 0;
    while( index<lower.length() ){
      // Reset on every character, so it is still true after the loop only when the name ends in
      // '/'; the last character of the path is then removed.
      bTrailingSlash = false; 
      // each UTF-16 unit, so a surrogate pair gives two '#' escapes
      int wch = lower.charAt(index++);
      switch( wch ){
        case SAW_ESCAPE_WCHAR:
          // A backslash must be followed by another character; a trailing one throws.
          if( index >= lower.length() ) throw new Exception("[filename:"+logicalFileName+"] [char:"+
                new String(Character.toChars(wch))+"] at location:"+index);
          wch = lower.codePointAt(index++);
          switch( wch ){ 
            case SAW_USER_HOME_DIRECTORY_WCHAR:
            // Literals that need escaping but not extension
            case SAW_PATH_SEPARATOR_WCHAR:
            case SAW_GLOB_ONE_WCHAR:
            case SAW_GLOB_MANY_WCHAR:
            case SAW_ESCAPE_WCHAR:
              tComponentBuf.escapeChar(wch);
              break;
              
            case SAW_GLOB_ANCHOR_BEGIN_WCHAR:
              // After "\^" index is 2 only when the pair opens the name, so an escaped '^' is
              // accepted only at the very start and only in glob mode; an escaped '$' must
              // likewise end the name.
              if( !bGlobMatching || index!=2) throw new Exception("[filename:"+logicalFileName+"] [char:"+wch+"] at location:"+index);
              tComponentBuf.appendCodePoint(wch);
              break;
            case SAW_GLOB_ANCHOR_END_WCHAR:
              if( !bGlobMatching || index != lower.length() ) throw new Exception("[filename:"+logicalFileName+"] [char:"+wch+"] at location:"+index);
              tComponentBuf.appendCodePoint(wch);
              break;
            default: 
              throw new Exception("[filename:"+logicalFileName+"] [char:"+wch+"] at location:"+index);
          }
          break;
        case '\"':
        case '#':
        case '%':
        case '+':
        case '.':
        case ':':
        case '<':
        case '>':
        case '|':
          tComponentBuf.escapeChar(wch);
          break;
        case ' ':
          tComponentBuf.appendCodePoint('+');
          break;
        case SAW_GLOB_ONE_WCHAR:
        case SAW_GLOB_MANY_WCHAR:
          if( bGlobMatching ){
            tComponentBuf.appendCodePoint(wch);
            bFoundGlob = true;
          } else throw new Exception("[filename:"+logicalFileName+"] [char:"+wch+"] at location:"+index);
          break;
        case SAW_GLOB_ANCHOR_END_WCHAR:
          // In glob mode a final '$' is an end anchor and is not copied; elsewhere, or with
          // globbing off, it is an ordinary character, as is '^' below unless it is the first
          // character.
          if( bGlobMatching && index == lower.length() ){
            bFoundAnchorEnd = true;
            bFoundGlob = true;
          }else tComponentBuf.appendCodePoint(wch);
          break;
        case SAW_LOGICAL_PATH_SEPARATOR_WCHAR:
          bTrailingSlash = true;
          // bypass escaping
          tCompleteBuf.appendComponent(tComponentBuf);
          tComponentBuf.setLength(0);
          tCompleteBuf.appendCodePoint(SAW_PATH_SEPARATOR_WCHAR);
          break;
        case SAW_GLOB_ANCHOR_BEGIN_WCHAR:
          if( bGlobMatching && index == 1 ){
            bFoundAnchorBegin = true;
            bFoundGlob = true;
          }else tComponentBuf.appendCodePoint(wch);
          break;
        default:
          // Code units 0 to 31 are rejected; ASCII is copied, 128 to 255 go through escapeChar and
          // anything higher, including each surrogate half, through escapeUnicode.
          if( XDOFileNameUtils.isAsciiControlCharacter(wch) ) 
            throw new Exception("[filename:"+logicalFileName+"] [char:"+wch+"] at location:"+index);
          if( wch < 128 ) tComponentBuf.appendCodePoint(wch);
          else if( wch < 256 ) tComponentBuf.escapeChar(wch);
          else tComponentBuf.escapeUnicode(wch);
      }
    }
    tCompleteBuf.appendComponent(tComponentBuf);
    if( bTrailingSlash ) tCompleteBuf.deleteCharAt(tCompleteBuf.length()-1);
    
    // Unanchored glob patterns are widened: "abc" gets '*' on both sides, "^abc" only at the end,
    // "abc$" only at the start.
    if( bGlobMatching ){
      if( !bFoundAnchorBegin ) tCompleteBuf.prependCodePoint(SAW_GLOB_MANY_WCHAR);
      if( !bFoundAnchorEnd ) tCompleteBuf.appendCodePoint(SAW_GLOB_MANY_WCHAR);
    }
    
    
    output.append( tCompleteBuf.toString() ); 
    
    // True when '?', '*' or an anchor was seen, which happens only with glob matching on.
    return bFoundGlob;
  }

  private static boolean isAsciiControlCharacter( int wch ){
    return ( wch<=31 );
  }

  private static void printlnUnicode( String s, PrintStream out ){
    for( int i=0; i<s.length(); i++ ){
      int val = s.codePointAt(i);
      if( val < 256 ) out.print((char)val);
      else out.print("\\u"+Integer.toHexString(val));
    }
    out.println();
  }

  
  /**
   * Shifts four bits per digit: "4a" gives 4*16+10 = 74; a non-hex digit throws, and too few
   * characters left makes charAt throw.
   */
  private static int readHex( String text, int start, int size ) throws Exception{
    int end = start+size;
    int result=0;
    while( start<end ){
      char ch = text.charAt(start++);
      result<<=4;
      if( '0'<=ch && ch<='9' ) result+= ch-'0';
      else if( 'A'<=ch && ch<='F' ) result+= ch-'A'+10;
      else if( 'a'<=ch && ch<='f' ) result+= ch-'a'+10;
      else throw new Exception("invalid escaped char: "+start+" #"+result+""+ch );
    }
    return result;
  }

  /**
   * Appends only a backslash, and only for '?', '*' or '\\'; val itself is never written.
   */
  private static void addBackEscapeCodePoint( StringBuffer sb, int val ){

    switch( val ){
      case SAW_GLOB_ONE_WCHAR:
      case SAW_GLOB_MANY_WCHAR:
      case SAW_ESCAPE_WCHAR:
        sb.appendCodePoint(SAW_ESCAPE_WCHAR); 
      default: 
        break;
    }  
  }
}
