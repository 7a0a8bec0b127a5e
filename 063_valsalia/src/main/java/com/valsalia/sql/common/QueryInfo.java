package com.valsalia.sql.common;

import com.valsalia.global.UrlInfo;
import com.valsalia.global.DateConverter;

import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

public abstract class QueryInfo
    implements ConnectionContext, InfoHolder {

  private static transient Object idLock = new Object();
  /**
   * The seed is the current time masked to a non-negative int, so ids differ between runs.
   */
  private static transient int idCounter = (int) (DateConverter.currentMillis() & 0x7FFFFFFF);

  // Wraps back to 0 before the counter overflows.
  private static int nextId() {
    synchronized (idLock) {
      if (idCounter == Integer.MAX_VALUE) {
        idCounter = 0;
      }
      idCounter++;
      return idCounter;
    }
  }

  private int id;

  /**
   * Returns this object's id.
   */
  public int getKind() {
    return id;
  }

  protected ConnectionContext parent;

  public ConnectionInfo getInfo() {
    return (this.parent instanceof ConnectionInfo) ? (ConnectionInfo) parent :
        null;
  }

  public void setParent(ConnectionInfo parent) {
    this.parent = parent;
  }

  public StatementSupport findStatement(int statementId) {
    synchronized (statements) {
      // Walks from the end, so removeElementAt does not shift entries that have not been visited
      // yet.
      for (int i = statements.size() - 1; i >= 0; i--) {
        StatementSupport stmt = (StatementSupport) statements.elementAt(i);
        if (stmt.isOpen()) {
          statements.removeElementAt(i);
          continue;
        }
        if (stmt.getKind() == statementId) {
          return stmt;
        }
      }
    }
    return null;
  }

  /**
   * Does nothing, not even local bookkeeping, when there is no parent. Otherwise it updates this
   * object first and then forwards the same code to the parent.
   */
  public void doTransaction(int info, InfoHolder object) throws SQLException {
    if (parent != null) {
      switch (info) {
        case 200:
          this.setLastAccess(new java.util.Date(DateConverter.currentMillis()));
          break;
        case 201:
          statements.removeAllElements();
          break;
        case 300:
          statements.addElement(object);
          break;
        case 301:
          statements.removeElement(object);
          break;
      }
      parent.doTransaction(info, object);
    }
  }

  public void addStatementsTo(java.util.Vector toFill) {
    // Holds the list's lock while copying, so callers get a consistent snapshot in a new Vector.
    synchronized (statements) {
      for (int i = 0; i < statements.size(); i++) {
        toFill.addElement(statements.elementAt(i));
      }
    }
  }

  public java.util.Vector getStatements() {
    java.util.Vector statements = new java.util.Vector();
    addStatementsTo(statements);
    return statements;
  }

  public abstract void addObjectsTo(java.util.Vector toFill);

  public java.util.Vector getObjects() {
    java.util.Vector objects = new java.util.Vector();
    addObjectsTo(objects);
    return objects;
  }

  protected Vector statements = new Vector();

  protected UrlInfo info;

  protected Date lastAccess;

  private int timeout = -1;
  private int state = STATE_RUNNING;
  public final static int STATE_RUNNING = 1;
  public final static int STATE_SLEEPING = 2;

  protected QueryInfo(UrlInfo info,
                      ConnectionContext toRegister) {
    this(nextId(), ArgumentCodec.getDefaultTimeout(), info, toRegister);
  }

  protected QueryInfo(int id, int timeout, UrlInfo info,
                      ConnectionContext toRegister) {

    this.id = id;

    this.setTimeout(timeout);
    this.info = info;
    this.parent = toRegister;
  }

  public String toString() {
    return getUrl();
  }

  /**
   * With no host this is just the database. With host "h" and port 0 it is "//h:8029/db".
   */
  public String getUrl() {
    String host = getHost();
    return (host == null || host.length() == 0) ?
        getDatabase() :
        (new StringBuffer()).append("//").append(host).append(":").
        append(getPort()).append("/").append(getDatabase()).toString();
  }

  public String getUser() {
    return info.user;
  }

  public String getDatabase() {
    return info.database;
  }

  /**
   * Never returns null, so getUrl's length check covers a missing host.
   */
  public String getHost() {
    return info.host == null ? "" : info.host;
  }

  /**
   * Returns 0 when there is no host. Otherwise a port of 0 means 8029.
   */
  public int getPort() {
    int port = 0;
    if (info.host != null) {
      port = info.port == 0 ? 8029 : info.port;
    }
    return port;
  }

  public abstract boolean isClosed() throws SQLException;

  public abstract void close() throws SQLException;

  public void setLastAccess(Date when) {
    lastAccess = when;
  }

  public Date getLastAccess() {
    return lastAccess;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  /**
   * A closed object reports CLOSED whatever its state. A state other than the two constants gives
   * UNKNOWN.
   */
  public String getStatus() throws SQLException {
    String result = "UNKNOWN";
    if (isClosed()) {
      result = "CLOSED";
    }
    else {
      switch (state) {
        case STATE_RUNNING:
          result = "RUNNING";
          break;
        case STATE_SLEEPING:
          result = "SLEEPING";
          break;
      }
    }
    return result;
  }

  public void setState(int state) {
    this.state = state;
  }

  public abstract String getProtocol();

  /** The SQL text this connection ran last. */
  public abstract String getLastSql();

}
