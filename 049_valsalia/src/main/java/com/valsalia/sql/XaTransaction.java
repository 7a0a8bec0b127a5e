/*
 * Pairs a JDBC Connection with an Xid and keeps an int state under the object's lock. Each
 * instance takes an id from a shared counter that nextId advances under a static monitor,
 * restarting from 1 after Integer.MAX_VALUE. commit and rollback end the work and close the
 * connection; once it is null, both return at once.
 */
package com.valsalia.sql;

import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.xa.Xid;

public class XaTransaction
{
  private static final transient Object sqlTypes = new Object();
  private static transient int columnSize = 0;

  private static int nextId()
  {
    synchronized (XaTransaction.sqlTypes)
    {
      if (XaTransaction.columnSize == Integer.MAX_VALUE)
        XaTransaction.columnSize = 0;
      ++XaTransaction.columnSize;

      return XaTransaction.columnSize;
    }
  }


  protected Xid xid;
  protected Connection connection;
  private int id;
  protected long sinceTime;
  protected boolean active;
  protected boolean closed;
  private int state;

  public XaTransaction(Connection link)
  {
    connection = link;
    id = XaTransaction.nextId();
    state = 6;
  }

  synchronized int getState()
  {
    return state;
  }

  synchronized void setState(int state)
  {
    this.state = state;
  }

  protected synchronized void commit() throws SQLException
  {
    if (connection == null)
      return;

    connection.commit();
    closeConnection();
    state = 3;
  }

  protected synchronized void closeConnection()
  {
    // Close failures are ignored; the connection is dropped either way.
    try {
      connection.close();
    } catch (SQLException ex) {
    }
    connection = null;
  }

  protected synchronized void rollback()
  {

    if (connection == null)
      return;
    try {
      // state becomes 4 only if rollback succeeds; the connection is closed even when it fails.
      connection.rollback();
      state = 4;
    } catch (SQLException ex1) {
    }
    closeConnection();

  }

}
