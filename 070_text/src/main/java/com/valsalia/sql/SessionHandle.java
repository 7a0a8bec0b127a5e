package com.valsalia.sql;

/**
 * The session that opens tables: the connection it belongs to.
 */
public class SessionHandle {
  private final AbstractConnection connection;

  public SessionHandle(AbstractConnection connection) {
    this.connection = connection;
  }

  public AbstractConnection getConnection() {
    return connection;
  }
}
