package oracle.xdo.common.security;

/**
 * The user access permissions (/P) of the PDF standard security handler.
 */
public class PDFPermissions
{
  /** Bit 3: print (high quality with bit 12 from revision 3 on). */
  private static final int PRINT = 1 << 2;
  /** Bit 4: modify the contents. */
  private static final int MODIFY = 1 << 3;
  /** Bit 5: copy or extract text and graphics. */
  private static final int COPY = 1 << 4;
  /** Bit 6: add or modify annotations, fill in form fields. */
  private static final int ANNOTATE = 1 << 5;
  /** Bit 9: fill in form fields and sign. */
  private static final int FILL_IN = 1 << 8;
  /** Bit 10: extract text and graphics for accessibility. */
  private static final int ACCESSIBILITY = 1 << 9;
  /** Bit 11: insert, rotate and delete pages. */
  private static final int ASSEMBLE = 1 << 10;
  /** Bit 12: print in high quality. */
  private static final int PRINT_HIGH = 1 << 11;

  private PDFPermissions()
  {
  }

  /**
   * Permissions for 40-bit RC4 (revision 2): all allowed but what the flags
   * forbid.
   */
  public static int get40BitPermissions(boolean noPrinting, boolean noChanging,
                                        boolean noCopying, boolean noFormFields)
  {
    int p = 0xFFFFFFC0;
    if (!noPrinting) p |= PRINT;
    if (!noChanging) p |= MODIFY;
    if (!noCopying) p |= COPY;
    if (!noFormFields) p |= ANNOTATE;
    return p;
  }

  /**
   * Permissions for 128-bit keys (revision 3 and 4).
   * @param printing 0 none, 1 low resolution, 2 high resolution
   * @param changes 0 none, 1 insert/delete/rotate pages, 2 fill in form fields
   *   and sign, 3 as 2 with comments, 4 any except extracting pages
   * @param copy copying of text and graphics
   * @param accessibility text access for screen readers
   */
  public static int get128BitPermissions(int printing, int changes,
                                         boolean copy, boolean accessibility)
  {
    int p = 0xFFFFF0C0;
    if (printing >= 1) p |= PRINT;
    if (printing >= 2) p |= PRINT_HIGH;
    switch (changes)
    {
      case 1: p |= ASSEMBLE; break;
      case 2: p |= FILL_IN; break;
      case 3: p |= FILL_IN | ANNOTATE; break;
      case 4: p |= FILL_IN | ANNOTATE | MODIFY | ASSEMBLE; break;
      default:
    }
    if (copy) p |= COPY;
    if (accessibility) p |= ACCESSIBILITY;
    return p;
  }
}
