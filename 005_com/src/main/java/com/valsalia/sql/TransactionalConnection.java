package com.valsalia.sql;

import com.dorlafen.global.SqlErrors;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * <p>Title: 连接池</p>
 *
 * <p>Description: 全局事务中的连接不能直接提交/回滚.</p>
 *
 */
public class TransactionalConnection extends ConnectionWrapper {
  /**
   * While this is set, commit, rollback and setAutoCommit throw, and completion is left to the XA
   * resource.
   */
  private boolean globalTx = false; // 是否是全局事务
  private boolean closed2 = true;
  private PooledXAConnection source;

  /**
   * <p>Method:   handleError (SQLException ex) </p>
   *
   * <p>Description: 留给子类覆盖 </p>
   *
   */
  protected void handleError(SQLException ex) {
    if (source != null) source.onError(ex);
  }

  /**
   * The physical connection is looked up on every call. A detached source and a source with no
   * connection for this handle both report a closed connection.
   */
  protected synchronized Connection getDelegate() throws SQLException {
    if (source == null) {
      throw SqlErrors.createSqlException("Try to use a closed connection.", 32768);
    }
    Connection cn = source.resolveConnection(this);
    if (cn == null) {
      throw SqlErrors.createSqlException("Try to use a closed connection.", 32768);
    }
    return cn;
  }

  /**
   * 构造函数
   * @param v PooledConnectionBase
   * @param l PooledXAConnection
   */
  public TransactionalConnection(PooledConnectionBase v, PooledXAConnection l) {
    // No physical connection is stored here; getDelegate always resolves it through the pooled
    // source.
    super(v, (Connection)null);
    source = l;
  }

  /**
   * <p>Method: commit  </p>
   *
   * <p>Description: 全局事务必须有XAResource完成 </p>
   *
   * @throws SQLException
   * @see java.sql.Connection#commit()
   *
   */
  public void commit() throws SQLException {
    if(globalTx){
      throw new SQLException("commit: This connection is part of a global transaction");
    }else{
    super.commit();
    }
  }

  /**
   * <p>Method: rollback   </p>
   *
   * <p>Description: 全局事务必须有XAResource完成 </p>
   *
   * @throws SQLException
   * @see java.sql.Connection#rollback()
   *
   */
  public void rollback() throws SQLException {
    if (globalTx) {
      throw new SQLException("collback: This connection is part of a global transaction");
    } else {
      super.rollback();
    }
  }

  /**
   * <p>Method: setAutoCommit (boolean autoCommit)   </p>
   *
   * <p>Description:  全局事务必须有XAResource完成  </p>
   *
   * @param autoCommit boolean
   * @throws SQLException
   * @see java.sql.Connection#setAutoCommit(boolean)
   *
   */
  public void setAutoCommit(boolean autoCommit) throws SQLException {
    if (globalTx) {
      throw new SQLException("setAutoCommit: This connection is part of a global transaction");
    } else {
      super.setAutoCommit(autoCommit);
    }
  }

  /**
   * <p>Method: setGlobalTx (boolean t)</p>
   *
   * <p>Description: 设置是否是全局事务 </p>
   *
   * @param t boolean
   *
   */
  protected void setGlobalTx(boolean t) {
    this.globalTx = t;
  }

  /**
   * <p>Method:   closeInternal (boolean event)</p>
   *
   * <p>Description: 非全局事务在关闭前进行回滚 </p>
   *
   */
  protected void closeInternal(boolean event) throws SQLException {
    if (!closed) {
      try {
        try {
          // Only a local transaction with auto-commit off is rolled back on close. A failed
          // rollback is reported to the pool, not thrown.
          if (!globalTx && !getAutoCommit()) {
            rollback();
          }
        } catch (SQLException ex) {
          handleError(ex);
        }
        // A null error is passed when close should also be signalled as an event.
        if (event)
          handleError( (SQLException) null);
      } finally {
        // Marked closed in finally, so a failing rollback or listener still leaves the handle
        // closed.
        closed = true;
      }
    }
  }

	public boolean isClosed() throws SQLException {
		// Also closed once the pooled source no longer hands out a connection for this handle.
		return (super.isClosed() || source.resolveConnection(this)==null);
	}
}
