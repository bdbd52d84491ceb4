/*
 * Declares a store for diagnostic messages: messages are built from a producer, session, code and
 * arguments, added, then queried by time window, by latest count or by filter, with an on/off
 * switch, default format and clearing.
 */
package oracle.xdo.common.diagnostic;

import java.text.MessageFormat;

public interface DiagnosticObject {


  public DiagnosticMessage createMessage(String producer,
                                  String session,
                                  String code,
                                  String[] args);

  public void addMessage(DiagnosticMessage message);

  public MessageResultSet getMessages(long duration, long recenttime);

  public MessageResultSet getLatestMessages(int numberOfMessages);

  public MessageResultSet getMessages(MessageFilter filter);

  public void setOnOffMode(boolean onoffFlag);

  public boolean isEnabled();

  public void setDefaultFormat(MessageFormat format);

  public void clearAll();

}
