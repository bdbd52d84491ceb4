package oracle.xdo.common.formula2;

import java.util.Locale;

import oracle.xdo.XDOException;

/**
 * The environment a formula is computed in.
 */
public interface FPContext
{
  /**
   * @return the locale for date and number conversions
   */
  public Locale getLocale();

  /**
   * Runs a database block, for the doplsql function.
   * @param plsql the text of the block
   * @return true if it ran
   * @throws XDOException if it could not be run
   */
  public boolean doPLSQL(String plsql) throws XDOException;
}
