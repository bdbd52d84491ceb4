/*
 * Stand-in for the application framework's message class
 * (oracle.apps.fnd.common.Message), which is not available here. LogImpl
 * only takes it as a parameter type.
 */
package oracle.apps.fnd.common;

public class Message
{
}
