/*
 * Tracks one connection: its configuration, a state code, a timestamp and the list of statement
 * carriers registered under it. Events flow upward through doTransaction: a child sends an event
 * code, and this entry updates its own list or timestamp, then forwards the same event to its
 * parent callback. Without a parent none of this bookkeeping happens. Entries whose configuration
 * has no host are local: they start running and hidden, and start and closeAll do nothing for
 * them. The walking methods synchronize on the statement list while they iterate it.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.SqlDateConverter;

import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

/**
 * A connection entry that keeps track of its open statements.
 */
public class ConnectionEntry extends NamedObject implements TransactionCallback, Carrier {
  private int sessionId;
  protected TransactionCallback parent;
  /**
   * Filled by event 200 and emptied by event 101. closeAll, getStatementIds, findStatement and
   * collectAllStatements cast each element to SessionBase, so only SessionBase carriers may be
   * registered here.
   */
  private Vector statements = new Vector();
  protected ConnectionConfig info;
  protected java.util.Date timestamp;
  private int timeout = -1;
  protected int state = STATE_IDLE;

  public final static int STATE_IDLE = 0x0;
  public final static int STATE_RUNNING = 0x1;
  public final static int STATE_SLEEPING = 0x2;
  public final static int STATE_STOPPED = 0x3;

  public int getStatus() {
    return sessionId;
  }

  public void setSessionId(int sessionId) {
    this.sessionId = sessionId;
  }

  public TransactionCallback getParent() {
    return parent;
  }

  public ConnectionEntry getHandle() {
    return this;
  }

  public ConnectionConfig getInfo() {
    return info;
  }

  public ConnectionEntry(int sessionId, int timeout, int state, ConnectionConfig info, TransactionCallback parent, String name, boolean visible, boolean commentPresent,
                     String comment) {
    super(name, visible, commentPresent, comment);
    this.sessionId = sessionId;
    this.setTimeout(timeout);
    this.state = state;
    this.info = info;
    this.parent = parent;
    // A configuration with a null host marks a local entry, which is forced to RUNNING whatever
    // state was passed and is never left visible.
    if (isLocal()) {
      this.state = STATE_RUNNING;
      if (visible) {
        setVisible(false);
      }
    }
  }

// statements

  public void doTransaction(int event, Carrier carrier) throws SQLException {
    // With no parent the event is dropped entirely, including the local list update. For example,
    // event 200 from a SessionBase appends it to statements, and then the parent receives the same
    // event and carrier.
    if (parent != null) {
      switch (event) {
        case 100:
          this.setTimestamp(new Date(SqlDateConverter.refreshMillis()));
          break;
        case 101:
          statements.removeAllElements();
          break;
        case 200:
          statements.addElement(carrier);
          break;
        case 201:
          statements.removeElement(carrier);
          break;
      }
      parent.doTransaction(event, carrier);
    }
  }

  public String getLongName() {
    return info.dbName;
  }

  public String getShortName() {
    return info.url;
  }

  protected int getMaxLength() {
    return info.serverType;
  }

  public String toString() {
    return getShortName();
  }

  public boolean isLocal() {
    return info.host == null;
  }

  public boolean isActive() {
    return state == STATE_RUNNING || state == STATE_SLEEPING;
  }

  public void start() throws SQLException {
    if (!isLocal()) {
      state = STATE_RUNNING;
      // Calls the parent directly rather than this.doTransaction, so the event 100 timestamp
      // update does not run on this entry.
      if (parent != null)
        parent.doTransaction(100, this);
    }
  }

  public void closeAll() throws SQLException {
    if (!isLocal()) {
      state = STATE_STOPPED;
      SQLException ex = null;
      synchronized (statements) {
        try {
          // Closes from the newest statement back to the oldest. A failure does not stop the loop:
          // the first exception is kept and later ones are chained onto it with setNextException.
          for (int i = statements.size() - 1; i >= 0; i--) {
            SessionBase sql = (SessionBase) statements.elementAt(i);
            try {
              sql.close();
            } catch (SQLException e) {
              if (ex == null) {
                ex = e;
              } else {
                ex.setNextException(e);
              }
            }
          }
        } finally {
          // The list is emptied even when a close throws, so a failed closeAll leaves no
          // statements registered.
          statements.removeAllElements();
        }
      }
      // If any close failed, the exception is thrown before event 101 is sent, so the parent hears
      // only about a close in which every statement closed without error.
      if (ex != null)
        throw ex;
      if (parent != null)
        this.doTransaction(101, this);
    }
  }

  public void setTimestamp(java.util.Date timestamp) {
    this.timestamp = timestamp;
  }

  public java.util.Date getTimestamp() {
    return timestamp;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public int getState() {
    return state;
  }

  public String getStateName() throws SQLException {
    String ret = "UNKNOWN";
    // Any state other than RUNNING or SLEEPING, IDLE included, reports as STOPPED.
    if (!isActive()) {
      ret = "STOPPED";
    } else {
      switch (state) {
        case STATE_RUNNING:
          ret = "RUNNING";
          break;
        case STATE_SLEEPING:
          ret = "SLEEPING";
          break;
      }
    }
    return ret;
  }

  public void setState(int state) {
    this.state = state;
  }

  public Vector getStatements() {
    Vector ret = new Vector();
    copyStatements(ret);
    return ret;
  }

  public void copyStatements(Vector dest) {
    synchronized (statements) {
      for (int i = 0; i < statements.size(); i++) {
        dest.addElement(statements.elementAt(i));
      }
    }
  }

  /**
   * Builds the array while holding both this entry's monitor and the list's lock; ids keep list
   * order, oldest first.
   */
  public synchronized int[] getStatementIds() {
    int[] ret;
    synchronized (statements) {
      ret = new int[statements.size()];
      for (int i = 0; i < ret.length; i++) {
        SessionBase sql = (SessionBase) statements.get(i);
        ret[i] = sql.getStatus();
      }
    }
    return ret;
  }

  public SessionBase findStatement(int sessionId) {
    synchronized (statements) {
      // Walks backward so that removing a closed statement does not shift elements still to be
      // visited. If isClosed throws, the statement stays in the list and is still compared. The
      // first match is the most recently added statement with that id.
      for (int i = statements.size() - 1; i >= 0; i--) {
        SessionBase sql = (SessionBase) statements.elementAt(i);
        try {
          if (sql.isClosed()) {
            // closed statements are dropped from the list
            statements.removeElementAt(i);
            continue;
          }
        } catch (SQLException e) {
        }
        if (sql.getStatus() == sessionId) {
          return sql;
        }
      }
    }
    return null;
  }

  public Vector getAllStatements() {
    Vector ret = new Vector();
    collectAllStatements(ret);
    return ret;
  }

  public void collectAllStatements(Vector dest) {
    synchronized (statements) {
      for (int i = 0; i < statements.size(); i++) {
        ((SessionBase) statements.elementAt(i)).collectTransactions(dest);
      }
    }
  }
}
