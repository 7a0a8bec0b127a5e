/*
 * Base for a statement session that registers child transaction carriers and reports events to a
 * parent callback, usually a ConnectionEntry. doTransaction updates the local task list or
 * timestamp according to the event code and then forwards the event upward. The codes overlap with
 * ConnectionEntry's: 200, which refreshes the timestamp here, is the code a parent ConnectionEntry
 * treats as adding the carrier to its statements. Session ids come from one process-wide counter
 * guarded by a lock. The url and port are derived from the ConnectionConfig given at construction.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.SqlDateConverter;

import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

public abstract class SessionBase implements TransactionCallback, Carrier {
  private static transient Object idLock = new Object();
  /**
   * The counter starts from a clock value rather than zero; the long is masked and then cut down
   * to an int.
   */
  private static transient int idCounter = (int) (SqlDateConverter.refreshMillis() & 0x7ffffffffL);

  private int sessionId;
  protected TransactionCallback parent;
  protected Vector tasks = new Vector();
  protected ConnectionConfig id;
  protected Date timestamp;
  private int timeout = -1;
  private int state = STATE_RUNNING;

  public final static int STATE_RUNNING = 0x1;
  public final static int STATE_SLEEPING = 0x2;

  private static int nextSessionId() {
    synchronized (idLock) {
      // The reset happens before incrementing, so the counter never overflows: at MAX_VALUE it
      // becomes 0 and the returned id is 1, and from 41 the next id is 42.
      if (idCounter == Integer.MAX_VALUE) {
        idCounter = 0;
      }
      return ++idCounter;
    }
  }

  public int getStatus() {
    return sessionId;
  }

  public ConnectionEntry getHandle() {
    return parent instanceof ConnectionEntry ? (ConnectionEntry) parent : null;
  }

  public void setParent(ConnectionEntry parent) {
    this.parent = parent;
  }

// transactions
  public RemoteConnection findTransaction(int sessionId) {
    synchronized (tasks) {
      // Walks backward so removals do not skip elements. Read-only transactions are dropped from
      // the list and never returned, even when their id matches.
      for (int i = tasks.size() - 1; i >= 0; i--) {
        RemoteConnection transaction = (RemoteConnection) tasks.elementAt(i);
        if (transaction.isReadOnly()) {
          tasks.removeElementAt(i);
        } else {
          if (transaction.getStatus() == sessionId) {
            return transaction;
          }
        }
      }
    }
    return null;
  }

  public void doTransaction(int event, Carrier carrier) throws SQLException {
    // With no parent the event is ignored, including the local list update.
    if (parent != null) {
      switch (event) {
        case 200:
          setTimestamp(new Date(SqlDateConverter.refreshMillis()));
          break;
        case 201:
          tasks.removeAllElements();
          break;
        case 300:
          tasks.addElement(carrier);
          break;
        case 301:
          tasks.removeElement(carrier);
          break;
      }
      parent.doTransaction(event, carrier);
    }
  }

  protected SessionBase(ConnectionConfig id, TransactionCallback parent) {
    // Takes a fresh id from the shared counter and passes the current thread's hash, from
    // ProtocolUtil, as the timeout value.
    this(nextSessionId(), ProtocolUtil.currentThreadHash(), id, parent);
  }

  protected SessionBase(int sessionId, int timeout, ConnectionConfig id, TransactionCallback parent) {
    this.sessionId = sessionId;
    this.setTimeout(timeout);
    this.id = id;
    this.parent = parent;
  }

  public String toString() {
    return getUrl();
  }

  public String getUrl() {
    String host = getHost();
    // getHost maps a null host to "", so both cases fall back to the bare base path. For example,
    // host "db", port 0 and base path "sales" give "//db:1099/sales".
    if (host == null || host.length() == 0) {
      return getBasePath();
    } else {
      return new StringBuffer().append("//").append(host).append(":")
              .append(getPort()).append("/").append(getBasePath())
              .toString();
    }
  }

  public String getScheme() {
    return id.rawName;
  }

  public String getBasePath() {
    return id.basePath;
  }

  public String getHost() {
    return id.host == null ? "" : id.host;
  }

  public int getPort() {
    int ret = 0;
    if (id.host != null) {
      // With a host but port 0 the port defaults to 1099; without a host the port is 0.
      ret = id.port == 0 ? 1099 : id.port;
    }
    return ret;
  }

  /**
   * Is this connection closed?
   *
   * @return true if it is closed, false if it is open.
   * @throws SQLException if a database access error occurs
   */
  public abstract boolean isClosed() throws SQLException;

  public abstract void close() throws SQLException;

  public void setTimestamp(Date timestamp) {
    this.timestamp = timestamp;
  }

  public Date getTimestamp() {
    return timestamp;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public String getStateName() throws SQLException {
    String ret = "UNKNOWN";
    // A closed session reports CLOSED whatever its stored state; a state other than RUNNING or
    // SLEEPING reports UNKNOWN.
    if (isClosed()) {
      ret = "CLOSED";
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

  public abstract String getSourceText();

  /**
   * Returns a copy of the registered transactions.
   */
  public Vector getTransactions() {
    Vector ret = new Vector();
    copyTransactions(ret);
    return ret;
  }

  public void copyTransactions(Vector dest) {
    // Copies under the list lock, so dest gets a consistent snapshot even while events add or
    // remove tasks.
    synchronized (tasks) {
      for (int i = 0; i < tasks.size(); i++) {
        dest.addElement(tasks.elementAt(i));
      }
    }
  }

  public Vector getAllTransactions() {
    Vector ret = new Vector();
    collectTransactions(ret);
    return ret;
  }

  public abstract void collectTransactions(Vector dest);
}
