/*
 * Keeps the live connections of one server endpoint in a Vector and tracks a run state: stopped,
 * running, sleeping or closed. Connections and the pool report lifecycle events through
 * doTransaction, which updates the list by event code and then forwards the same event to the
 * parent callback, so a chain of parents sees each event. An embedded pool, one whose config has
 * no host, is forced to running and hidden at construction and ignores start and close. Iterating
 * methods lock on the Vector so each scan sees a stable list.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.DateUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

/**
 * 连接池，管理连接
 */

public class ConnectionPool
    extends AbstractNamedItem
    implements TransactionCallback, SessionContext {
  private int connectionId;
  /**
   * 上级事务回调
   */
  protected TransactionCallback parent;
  /**
   * 连接池所含的连接
   */
  private Vector connections = new Vector();
  /**
   * 存放连接包含数据库信息
   */
  protected ConnectionConfig config;
  /**
   * 连接池创建时间戳
   */
  private long createTime;
  /**
   * 连接服务超时时间
   */
  private int timeout = -1;
  /**
   * 连接池状态,包括运行或者停止
   */
  protected int state = STATE_STOPPED;
  /**
   * 已停止
   */
  public final static int STATE_STOPPED = 0;
  /**
   * 运行中
   */
  public final static int STATE_RUNNING = 1;
  /**
   * 休眠中
   */
  public final static int STATE_SLEEPING = 2;
  /**
   * 连接池关闭时
   */
  public final static int STATE_CLOSED = 3;

  public int getSessionVersion() {
    return connectionId;
  }

  public void setConnectionId(int id) {
    this.connectionId = id;
  }

  public TransactionCallback getParent()

  {
    return parent;
  }

  public ConnectionPool getConnection() {
    return this;
  }

  public ConnectionConfig getConfig() {
    return config;
  }

  /**
   * config must be assigned before isEmbedded runs, because that call reads config.host, so a null
   * config fails here. For an embedded pool the passed state is overridden with STATE_RUNNING.
   */
  public ConnectionPool(int connectionId, int timeout, int state,
                        ConnectionConfig config, TransactionCallback parent,
                        String name, boolean visible, boolean computed,
                        String expression) {
    super(name, visible, computed, expression);
    this.connectionId = connectionId;
    setTimeout(timeout);
    this.state = state;
    this.config = config;
    this.parent = parent;
    if (isEmbedded()) {
      this.state = STATE_RUNNING;
      if (visible) {
        setVisible(false);
      }
    }
  }

  /**
   * 连接池接受事务通知,更新连接列表后转发给上级
   * @param su int
   * @param o the origin object for the operation
   * @throws SQLException
   */
  public void doTransaction(int su, SessionContext o) throws SQLException {
    // Event codes are handled as follows: 100 stamps the creation time, 101 empties the list, 200
    // adds o and 201 removes it. Any other code changes nothing locally but is still forwarded,
    // after the local update.
    switch (su) {
      case 100:
        setCreateTime(DateUtil.currentMillis());
        break;
      case 101:
        connections.removeAllElements();
        break;
      case 200:
        connections.addElement(o);
        break;
      case 201:
        connections.removeElement(o);
        break;
    }
    if (parent != null) {
      parent.doTransaction(su, o);
    }
  }

  /**
   * 取得服务器地址
   * @return String
   */
  public String getProtocol() {
    return config.serverAddress;
  }

  public String getUrl() {
    return config.url;
  }

  /**
   * getServerType 获取连接服务器类型
   *
   * @return int embedded or remote
   */
  protected int getServerType() {
    return config.serverType;
  }

  public String toString() {
    return getUrl();
  }

  /**
   * 判断是不是嵌入模式
   * @return boolean
   */
  public boolean isEmbedded() {
    return config.host == null;
  }

  /**
   * 判断连接池是否打开
   * @return boolean
   */
  public boolean isActive() throws SQLException {
    return (state == STATE_RUNNING || state == STATE_SLEEPING);
  }

  /**
   * 启动连接池,嵌入模式下不做处理
   * @throws SQLException open process failed
   */
  public void start() throws SQLException {
    // Only a remote pool changes state. It reports event 100 straight to the parent without
    // passing through this pool's doTransaction, so start does not set this pool's createTime.
    if (!isEmbedded()) {
      state = STATE_RUNNING;
      if (parent != null) {
        parent.doTransaction(100, this);
      }
    }
  }

  /**
   * 关闭空闲超时的连接
   * @throws SQLException
   */
  protected void closeExpired() throws SQLException {
    // Runs only for server type 1; other types return without touching the list.
    if (config.serverType != 1) {
      return;
    }
    SQLException error = null;
    Vector cons = connections;
    synchronized (cons) {
      // Scanning from the end keeps lower indices valid if closing a connection removes it from
      // this list. A connection idle longer than its own maxIdleTime is closed: with now 10000,
      // last access 4000 and a limit of 5000, 6000 > 5000, so it closes.
      for (int i = cons.size() - 1; i >= 0; i--) {
        ConnectionBase c = (ConnectionBase) cons.elementAt(i);
        try {
          if (DateUtil.cachedMillis(2) -
              c.getLastAccessTime() > c.config.maxIdleTime) {
            c.close();
          }
        }
        catch (SQLException ex) {
          // A failure does not stop the scan. The first exception is kept, later ones are chained
          // onto it, and it is thrown once after the lock is released.
          if (error == null) {
            error = ex;
          }
          else {
            error.setNextException(ex);
          }
        }
      }
    }
    if (error != null) {
      throw error;
    }
  }

  /**
   * 关闭连接池时，需要遍历并关闭连接
   * @throws SQLException
   */
  public void close() throws SQLException {
    if (!isEmbedded()) {
      // State becomes CLOSED before any connection is closed, and the finally block empties the
      // list even if some closes fail.
      state = STATE_CLOSED;
      SQLException error = null;
      Vector cons = connections;
      synchronized (cons) {
        try {
          for (int i = cons.size() - 1; i >= 0; i--) {
            ConnectionBase c = (ConnectionBase) cons.elementAt(i);
            try {
              c.close();
            }
            catch (SQLException ex) {
              if (error == null) {
                error = ex;
              }
              else {
                error.setNextException(ex);
              }
            }
          }
        }
        finally {
          connections.removeAllElements();
        }
      }

      // If any close failed, the parent is not notified. Otherwise event 101 goes through
      // doTransaction, which clears the already empty list and forwards the event to the parent.
      if (error != null) {
        throw error;
      }
      if (parent != null) {
        doTransaction(101, this);

      }
    }
  }

  /**
   * setCreateTime
   *
   * @param createTime long
   */
  public void setCreateTime(long createTime) {
    this.createTime = createTime;
  }

  /**
   * getCreateDate
   *
   * @return Date
   */
  public Date getCreateDate() {
    return new Date(createTime);
  }

  /**
   * Returns  连接池 Timeout.
   * @return int
   */
  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public int getState() {
    return state;
  }

  /**
   * Returns  连接池状态.
   * @return String
   */
  public String getStateName() throws SQLException {
    String state = "UNKNOWN";
    // A closed pool and a stopped pool both report STOPPED, since isActive is false for each.
    if (!isActive()) {
      state = "STOPPED";
    }
    else {
      switch (this.state) {
        case STATE_RUNNING:
          state = "RUNNING";
          break;
        case STATE_SLEEPING:
          state = "SLEEPING";
          break;
      }
    }
    return state;
  }

  public void setState(int state) {
    this.state = state;
  }

  /**
   * getConnections 获得所有连接项
   * @return Vector
   */
  public Vector getConnections() {
    // Returns a new Vector filled under the list lock, so callers can iterate it while connections
    // come and go.
    Vector cs = new Vector();
    fillConnections(cs);
    return cs;
  }

  public void fillConnections(Vector cs) {
    Vector cons = connections;
    synchronized (cons) {
      for (int i = 0; i < cons.size(); i++) {
        cs.addElement(cons.elementAt(i));
      }
    }
  }

  /**
   * getConnectionIds 获得所有连接的ID
   * @return int[]
   */
  public synchronized int[] getConnectionIds() {
    // Locks both the pool and the list. Every element must be a ConnectionBase, and the ids follow
    // list order.
    Vector cons = connections;
    synchronized (cons) {
      int[] ids = new int[cons.size()];
      for (int i = 0; i < ids.length; i++) {
        ids[i] = ( (ConnectionBase) cons.get(i)).getSessionVersion();
      }
      return ids;
    }
  }

  /**
   * findConnection 按ID查找连接,顺便移除已关闭的连接
   *
   * @param id the @link ConnectionBase#getSessionVersion
   * @return ConnectionBase
   */
  public ConnectionBase findConnection(int id) {
    Vector allConnections = connections;
    synchronized (allConnections) {
      // Walks backward so that removing closed entries skips none. If isClosed throws, the entry
      // is kept and still matched by id. With duplicate ids the entry nearest the end wins, and
      // null means none matched.
      for (int i = allConnections.size() - 1; i >= 0; --i) {
        ConnectionBase con = (ConnectionBase) allConnections.elementAt(i);
        try {
          if (con.isClosed()) {
            allConnections.removeElementAt(i);
            continue;
          }
        }
        catch (SQLException ex) {
        }
        if (con.getSessionVersion() == id) {
          return con;
        }
      }
      return null;
    }
  }

  /**
   * getAllStatements 获得所有连接的语句列表
   *
   * @return Vector
   */
  public Vector getAllStatements() {
    Vector ls = new Vector();
    fillAllStatements(ls);
    return ls;
  }

  /**
   * 填充所有连接的语句列表
   *
   * @param listener Vector
   */
  public void fillAllStatements(Vector listener) {
    Vector cons = connections;
    synchronized (cons) {
      int len = cons.size();
      // Each connection appends its own statements to the same Vector while the list lock is held.
      for (int i = 0; i < len; i++) {
        ConnectionBase con = (ConnectionBase) cons.elementAt(i);
        con.fillAllStatements(listener);
      }
    }
  }

}
