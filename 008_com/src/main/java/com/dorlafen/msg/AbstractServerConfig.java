/*
 * Builds a server configuration from a name and auto-start flag, storing the log name only when
 * message logging is enabled.
 */
package com.dorlafen.msg;

public abstract class AbstractServerConfig extends ServerConfig {
  public AbstractServerConfig (String name, boolean autoStart, boolean logMessage,
      String logName) {
    setName (name);
    setAutoStart (autoStart);
    if (logMessage) {
      setLogMessage (logMessage);
      setLogName (logName);
    }
  }
}
