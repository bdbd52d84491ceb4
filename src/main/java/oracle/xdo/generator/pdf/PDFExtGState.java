/*
 * Writes an extended graphics state dictionary that carries either a luminosity soft mask or
 * stroke and fill opacity values. Opacity fields use -1 to mean unset. When a soft mask is present
 * it takes precedence, and neither opacity is written.
 */
package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;

public class PDFExtGState extends PDFObject
{
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/generator/pdf/PDFExtGState.java /main/5 2010/07/01 17:11:16 devcharlie Exp $";

  /**
   * A value of -1 means not set; any other value, even one outside 0 to 1, is written unchanged
   * through f2s.
   */
  private float  mOpacity = -1;
  private float  mStrokeOpacity = -1;
  private String mName;
  private PDFObject mSoftMask = null;
  String mProducer = "Oracle BI Publisher 11.1.1.7.0";

  public PDFExtGState(int objNo, int genNo)
  {
    mObjNo = objNo;
    mGenNo = genNo;
  }

  // set fill opacity 
  public void setFillOpacity(float f)
	{
  	mOpacity = f;
	}
  
  // set stroke opacity
  public void setStrokeOpacity(float f)
	{
  	mStrokeOpacity = f;
	}

  // Set extended graphics state name	
  public void setName(String name)
	{
  	mName = name;
	}
  
  // Get extended graphics state name	
  public String getName() 
	{
  	return mName;
	}
  
  // set SoftMask
  public void setSoftMask(PDFImage image)
  {
    mSoftMask = image;
  }
  
  /**
   * Both setSoftMask overloads share one field, so the last call wins.
   */
  public void setSoftMask(PDFSoftMask softmask)
  {
    mSoftMask = softmask;
  }
  
  public long output(OutputStream out) throws IOException
  {
  	printL(getIDString() + "obj");
  	printL("<<");
  	printL("/Type /ExtGState");
  	
  	if (mSoftMask != null) {
  	  printL("/SMask <</S/Luminosity/G " + mSoftMask.getIDString() + "R>>");
  	}
  	else
  	{  	
    	// The blend mode is written only if at least one opacity is set; for example, a fill of
    	// 0.5 alone gives /BM /Normal and /ca, with no /CA.
    	if (mStrokeOpacity != -1 || mOpacity != -1)
    	{
    	  printL("/BM /Normal");
    	}
    	if (mStrokeOpacity != -1)
    	{
    	  printL("/CA " + f2s(mStrokeOpacity));
    	}
    	if (mOpacity != -1)
    	{
    	  printL("/ca " + f2s(mOpacity));
    	}
  	}
  	printL(">>");
  	printL("endobj");
  	byte b[] = getBytes();
  	out.write(b);
  	return b.length;
  }
}
