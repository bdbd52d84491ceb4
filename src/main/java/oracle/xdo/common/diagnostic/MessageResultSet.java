package oracle.xdo.common.diagnostic;

/**
 * The messages a {@link DiagnosticObject} returns.
 */
public interface MessageResultSet
{
}
