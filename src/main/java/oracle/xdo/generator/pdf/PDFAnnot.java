package oracle.xdo.generator.pdf;

public abstract class PDFAnnot extends PDFObject
{
  /** Invisible Flag: 1 */
  public final static int ANNOT_FLAG_INVISIBLE = 1;
  /** HIDDEN Flag: 2 */
  public final static int ANNOT_FLAG_HIDDEN    = 2;
  /** Printable Flag: 4 */
  public final static int ANNOT_FLAG_PRINT     = 4;
  /** NOT Scalable Flag: 8 */
  public final static int ANNOT_FLAG_NOZOOM    = 8;
  /** NOT Rotatable Flag: 16 */
  public final static int ANNOT_FLAG_NOROTATE  = 16;
  /** NOT View-able Flag: 32 */
  public final static int ANNOT_FLAG_NOVIEW    = 32;
  /** Read-only Flag: 64 */
  public final static int ANNOT_FLAG_READONLY  = 64;

  protected Integer mFlag;

  public void setFlag(int flag)
  {
    mFlag = new Integer(flag);
  }

  public int getFlag()
  {
    if (mFlag != null)
    {
      return mFlag.intValue();
    }
    else
    {
      return 0;
    }
  }
}
