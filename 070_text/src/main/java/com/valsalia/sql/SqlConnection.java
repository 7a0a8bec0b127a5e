package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.SharedTable;
import com.valsalia.sql.common.TableName;

/**
 * A session's hold on one shared table: the table a cursor reads through, once attached. The
 * table's path, the statement's name for it and the open mode go to the table itself.
 */
public class SqlConnection {
  private final SessionHandle session;
  private final ConnectionInfo info;
  private SharedTable table;

  public SqlConnection(SessionHandle session, String path, TableName source, int openMode, ConnectionInfo info) {
    this.session = session;
    this.info = info;
  }

  public void attach(SharedTable table) {
    this.table = table;
  }

  public SharedTable current() {
    return table;
  }

  public SessionHandle getSession() {
    return session;
  }

  public ConnectionInfo getInfo() {
    return info;
  }
}
