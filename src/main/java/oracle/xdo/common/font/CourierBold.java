/*
 * Supplies fixed Courier Bold metrics as constants in thousandths of the em, scaled by
 * fontSize/1000 per call. Ascent and descent come back positive, and the line gap is the
 * recommended line height minus both. All characters share a 600-unit width.
 */
package oracle.xdo.common.font;

import java.io.IOException;

/**
 * Metrics for the standard Courier Bold font.
 */
public class CourierBold implements BaseFont
{

   public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/common/font/CourierBold.java,v 1.4 2007/08/08 21:45:55 devuser Exp $";

   private static String mLogicalName = "Courier-Bold";
   private static String mFullName = "Courier Bold";
   private static String mFamilyName = "Courier";
   private static int mAscender = 674;
   /**
    * Stored negative, below the baseline; getDescent divides by -1000 to return a positive
    * distance.
    */
   private static int mDescender = -257;
   private static int mUnderlinePosition = -85;
   private static int mUnderlineThickness = 100;
   private static int mMaxAdvance = 600;
   private static int mRecommendedLineHeight = 1060;
   private static boolean mIsFixedPitch = true;
   private static int mFixedWidth = 600;




  //  Font Extent Methods
  //===------

  public float getAscent(float fontSize) {
       return (((float)mAscender)/1000f)*fontSize;
  }

  public float getDescent(float fontSize) {
    return ((float)mDescender/-1000f)*fontSize;
  }

  public String getFamilyName() {
        return mFamilyName;
  }

  public String getFullName() {

        return mFullName;
  }

  public float getLeading(float fontSize) {
    return getLineGap(fontSize);
  }

  public float getLineGap(float fontSize) {
    // At 10 points: 10.6 line height minus ascent 6.74 and descent 2.57 leaves about 1.29.
    return getLineHeight(fontSize) - getAscent(fontSize)
                                    - getDescent(fontSize);
  }

  public float getLineHeight(float fontSize) {
    return ((float)mRecommendedLineHeight/1000f)*fontSize;
  }

  public float getUnderlineOffset(float fontSize) {
    return ((float)(-mUnderlinePosition)/1000f)*fontSize;
  }

  public float getUnderlineThickness(float fontSize) {
    // The 100-unit thickness gives 1.0 at 10 points.
    return ((float)mUnderlineThickness/1000f)*fontSize;
  }

  public float getMaxAdvance(float fontSize) {
    return ((float)mMaxAdvance/1000f)*fontSize;
  }


  //  String Width
  //===------

  public float getWidth(String s, float fontSize) {
   // Each UTF-16 unit is 6.0 wide at 10 points, so "abcd" measures 24.0.
   return (((float)mFixedWidth/1000f)*fontSize)*s.length();
  }

  public float getWidth(int charcode, float fontSize) {
    return (((float)mFixedWidth/1000f)*fontSize);
}


   //  Font Type
   //===------

  public int getFontType() {
    return 0;
  }

//  String getLogicalName
//===------

  public String getLogicalName() {
    return mLogicalName;
  }


  //  Glyph
  //===------

  public boolean glyphExists(int charcode) {
    // Only codes up to 255 count as present.
    if(charcode <= 255)
      return true;
    else
      return false;
  }


  public void close() throws IOException {
  }
}
