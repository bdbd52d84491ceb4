package oracle.xdo.common.diagnostic;

/**
 * A message kept by a {@link DiagnosticObject}.
 */
public interface DiagnosticMessage
{
}
