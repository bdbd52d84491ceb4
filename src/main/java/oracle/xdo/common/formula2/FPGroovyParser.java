package oracle.xdo.common.formula2;

/**
 * A parser of Groovy scripts as formulas.
 */
public interface FPGroovyParser extends FPParser
{
}
