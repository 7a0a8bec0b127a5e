/*
 * Base for a database connection that gets a process-wide numeric id, keeps a shared list of
 * statement sessions, and reports its URL, port and idle status from its config and timestamps.
 * Transaction codes given to doTransaction first update the local list or the creation time and
 * are then forwarded to the owner. Subclasses supply close, isClosed and the full statement list.
 * setCreateTime sets both timestamps, touch refreshes only the last-access time, and getStatus
 * reads it.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.DateUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

/**
 * 连接基类,管理其所含的 Statement 列表
 */

public abstract class ConnectionBase
    implements TransactionCallback, SessionContext {
  /**
   * 用于同步连接ID的生成
   */
  private final static transient Object idLock = new Object();
  /**
   * 连接ID计数器,以当前时间为初值
   */
  private static transient int connectionCounter = (int) DateUtil.currentMillis()
      & 0x7FFFFFFF;

  /**
   * 获得下一个ID
   *
   * @return int
   */
  private static int nextConnectionId() {
    // The counter is static, so the lock keeps ids unique across all connections. At
    // Integer.MAX_VALUE it resets to 0 and the pre-increment returns 1, so the result stays
    // positive and never overflows.
    synchronized (idLock) {
      if (connectionCounter == Integer.MAX_VALUE) {
        connectionCounter = 0;
      }
      return ( ++connectionCounter);
    }
  }

  /**
   * 也是用于标识连接
   */
  private int connectionId;
  /**
   * 所属连接池,事务通知向其转发
   */
  protected TransactionCallback owner;
  /**
   * 连接所含的语句
   */
  protected java.util.Vector statements = new java.util.Vector();
  /**
   * 连接参数
   */
  protected ConnectionConfig config;
  /**
   * 创建时间戳
   */
  private long createTime;

  private int timeout = -1;

  private long lastAccessTime;

  private String label;

  /**
   * The connection id doubles as the session version.
   */
  public int getSessionVersion() {
    return connectionId;
  }

  /**
   * 获取连接池对象
   *
   * @return ConnectionPool
   */
  public ConnectionPool getConnection() {
    // Returns null when the owner is any TransactionCallback other than a pool.
    return (owner instanceof ConnectionPool) ? (ConnectionPool) owner : null;
  }

  public void setOwner(ConnectionPool owner) {
    this.owner = owner;
  }

  /**
   * 查找语句
   *
   * @param id int
   * @return RemoteStatement
   */
  public RemoteStatement findStatement(int id) {
    Vector allStatements = statements;
    synchronized (allStatements) {
      // Scans from the end so that removing element i does not shift the indices still to be
      // visited.
      for (int i = allStatements.size() - 1; i >= 0; --i) {
        RemoteStatement statement = (RemoteStatement) allStatements.
            elementAt(i);
        if (statement.isOpen()) {
          allStatements.removeElementAt(i);
        }
        else if (statement.getSessionVersion() == id) {
          // Returns the match nearest the end of the list, or null when none matches.
          return statement;
        }
      }
      return null;
    }
  }

  /**
   * 执行事务,先更新自身的语句列表,再委托给所属连接池
   * @param Todo int
   * @param session the origin object for the operation
   * @throws SQLException
   */
  public void doTransaction(int Todo, SessionContext session) throws
      SQLException {
    // With no owner the call is a no-op: the list is not changed and nothing is forwarded.
    if (owner == null) {
      return;
    }
    // Codes other than these four are forwarded without changing local state.
    switch (Todo) {
      case 200:
        // This also resets the last-access time, so getStatus counts idle time from here.
        setCreateTime(DateUtil.currentMillis());
        break;
      case 201:
        statements.removeAllElements();
        break;
      case 300:
        statements.addElement(session);
        break;
      case 301:
        statements.removeElement(session);
        break;
    }
    // The local list is updated before the owner sees the code, so the owner already observes the
    // change.
    owner.doTransaction(Todo, session);
  }

  protected ConnectionBase(ConnectionConfig config, TransactionCallback owner) {
    // Each connection made this way draws a fresh id from the shared counter.
    this(nextConnectionId(), ValueCodec.currentThreadId(), config, owner);
  }

  protected ConnectionBase(int connectionId, int timeout,
                              ConnectionConfig config, TransactionCallback owner) {
    this.connectionId = connectionId;
    setTimeout(timeout);
    this.config = config;
    this.owner = owner;
  }

  /**
   * 返回连接URL
   * @return String
   */
  public String toString() {
    return getUrl();
  }

  /**
   * 获得连接URL
   * @return String
   */
  public String getUrl() {
    String host = getHost();
    // With an empty host the database name alone is the URL. Otherwise host "db1", port 0 and
    // database "sales" give "//db1:8029/sales".
    if (host == null || host.length() == 0) {
      return getDatabase();
    }
    return "//" + host + ":" + getPort()
        + "/" + getDatabase();
  }

  /**
   * 获得原始服务器地址
   *
   * @return String
   */
  public String getProtocol() {
    return config.rawServerAddress;
  }

  /**
   * 返回数据库名字
   * @return String
   */
  public String getDatabase() {
    return config.databaseName;
  }

  /**
   * 获得主机地址
   *
   * @return String
   */
  public String getHost() {
    return config.host == null ? "" : config.host;
  }

  /**
   * 获得端口,嵌入时返回 0
   *
   * @return int
   */
  public int getPort() {
    int port = 0;
    // A null host gives port 0. A set host with port 0 falls back to 8029. An empty but non-null
    // host still gets a port, although getUrl omits it.
    if (config.host != null) {
      port = config.port == 0 ? 8029 : config.port;
    }
    return port;
  }

  public abstract boolean isClosed() throws SQLException;

  /**
   * 关闭连接
   */
  public abstract void close() throws SQLException;

  public void setCreateTime(long createTime) {
    this.createTime = createTime;
    this.lastAccessTime = createTime;
  }

  public Date getCreateDate() {
    return new Date(createTime);
  }

  /**
   * Returns this Connection's current timeout value.
   *
   * @return int
   */
  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  /**
   * 刷新最后访问时间
   */
  public void touch() {
    lastAccessTime = DateUtil.cachedMillis(2);
  }

  /**
   * getLastAccessTime
   *
   * @return long
   */
  protected long getLastAccessTime() {
    return lastAccessTime;
  }

  /**
   * 获取当前连接状态
   * @return String
   */
  public String getStatus() throws SQLException {
    String state = "unknown";
    // The closed check comes first, and a connection that is not in remote mode always reports
    // running.
    if (isClosed()) {
      state = "closed";
    }
    else if (config.remoteMode) {
      // Integer division truncates. For example, 150 s idle gives "idle 2 minutes", and 3 s gives
      // "idle 3 seconds".
      long seconds = (DateUtil.cachedMillis(2) -
                      lastAccessTime) /
          1000;
      if (seconds <= 2) {
        state = "running";
      }
      else if (seconds < 120) {
        state = "idle " + seconds + " seconds";
      }
      else {
        state = "idle " + (seconds / 60) + " minutes";
      }
    }
    else {
      state = "running";
    }
    return state;
  }

  public String getLabel() {
    // Never returns null, so callers can concatenate it directly.
    return label == null ? "" : label;
  }

  protected void setLabel(String label) {
    this.label = label;
  }

  /**
   * 获得连接所含语句的副本
   *
   * @return Vector
   */
  public Vector getStatements() {
    // A new Vector, so the caller can change it without touching the internal list.
    Vector statements = new Vector();
    fillStatements(statements);
    return statements;
  }

  /**
   * 填充语句列表
   *
   * @param statements Vector
   */
  public void fillStatements(Vector statements) {
    Vector ls = this.statements;
    // Copying while holding the list's monitor keeps doTransaction's add and remove out of the
    // middle of the copy. Elements are appended, and the target is not cleared.
    synchronized (ls) {
      for (int i = 0; i < ls.size(); i++) {
        statements.addElement(ls.elementAt(i));
      }
    }
  }

  /**
   * 获得连接包含的全部语句列表
   *
   * @return Vector
   */
  public Vector getAllStatements() {
    Vector statements = new Vector();
    fillAllStatements(statements);
    return statements;
  }

  /**
   * 填充全部语句列表,由子类实现
   *
   * @param statements Vector
   */
  public abstract void fillAllStatements(Vector statements);
}
