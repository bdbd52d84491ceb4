package oracle.xdo.generator.pdf;

/**
 * Group XObject of a luminosity soft mask (PDFExtGState.setSoftMask): where
 * its contents paint white, what is painted under the graphics state shows.
 */
public class PDFSoftMask extends PDFFormXObject
{
  public PDFSoftMask(int objNo, int genNo, float width, float height,
                     String contents, PDFResources resources)
  {
    super(objNo, genNo, null, width, height, contents, resources);
    setIsGroup(true);
  }
}
