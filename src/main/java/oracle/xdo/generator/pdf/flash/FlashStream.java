package oracle.xdo.generator.pdf.flash;

import oracle.xdo.generator.pdf.PDFStream;

/**
 * Embedded file stream that holds the SWF data.
 */
public class FlashStream extends PDFStream
{
  public FlashStream(int objNo, int genNo, byte[] swf)
  {
    super(objNo, genNo, STREAM_MEM);
    setAdditionalEntries("/Type /EmbeddedFile /Subtype /application#2Fx-shockwave-flash");
    append(swf);
  }
}
