package oracle.xdo.common.diagnostic;

/**
 * Chooses the messages a {@link DiagnosticObject} returns.
 */
public interface MessageFilter
{
}
