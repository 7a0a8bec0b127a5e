package com.valsalia.sql;

import com.valsalia.concurrent.BaseSession;
import com.valsalia.concurrent.ObjectCache;
import com.valsalia.global.Constants;
import com.valsalia.global.ErrorFactory;
import com.valsalia.sql.common.ObjectName;

import java.sql.SQLException;

/**
 * A cached resource that holds the handler object of an opened table.
 * Tables are checked out through a shared object cache.
 */
public class CachedTable extends BaseSession {
  /** The handler of the opened table. */
  private Object handle;
  /**
   * One cache shared by every CachedTable and by both openTable overloads, so their string keys
   * live in a single namespace.
   */
  private static transient ObjectCache cache=new ObjectCache(new QueryExecutor());

  protected CachedTable(String tableID,String filepath,Object handle,int openFlags,int lockingFlags,int timeout) throws SQLException {
    super(tableID,filepath,openFlags,lockingFlags,timeout);
    this.handle=handle;
  }
  public Object getHandle() {return handle;}

  /**
   * This only drops the reference; nothing is closed here.
   */
  public void releaseHandle() throws SQLException {handle=null;}
  /**
   * Closes the handle where it is a result set (a procedure's rows are cached as one), and drops it.
   */
  public void close() throws SQLException {
    if(handle instanceof java.sql.ResultSet) ((java.sql.ResultSet)handle).close();
    handle=null;
  }

  protected ObjectCache getCache() {return cache;} 
  
  /**
   * Checks out a cached table for <code>conn</code> and <code>columns</code>.
   *
   * @param conn              The JDBC connection to query with.
   * @param tableID           The name of the table to query.
   * @param columns           The key used to look up the cached table.
   * @return                  A cursor over the cached table.
   * @throws SQLException     If the table can't be opened in time.
   */
  public final static QueryResultCursor openTable(BaseConnection conn,ObjectName tableID,ProcedureColumns columns) throws SQLException {
    String name=columns.toString();
    // The key is columns.toString(), so two ProcedureColumns with the same string form check out
    // the same cached table.
    Object ret=cache.getOrCreate(name,4096,new Object[]{conn,tableID,columns},6,conn.getConfig());
    // A timeout comes back as the Constants.TIMED_OUT sentinel, not an exception, so it must be
    // tested by identity before the cast below.
    if(ret==Constants.TIMED_OUT) throw ErrorFactory.createException("Timeout Interrupted Exception: beyond "+conn.getConfig().timeoutMillis+" msecs to open a table of "+tableID.asText()+".",721152);
    return new QueryResultCursor(tableID,(CachedTable)ret,conn.getConfig(),conn.getConfig().charset);
  }
  /**
   * Checks out a cursor for <code>conn</code> and <code>tableORsql</code>.
   *
   * @param conn              The JDBC connection to query with.
   * @param tableID           The name of the table to query.
   * @param tableORsql        Either table name or an sql.
   * @return                  The cached cursor.
   * @throws SQLException     If the table can't be opened in time.
   */
  public final static QueryResultCursor openTable(BaseConnection conn,ObjectName tableID,String tableORsql) throws SQLException {
    String name=tableORsql.toString();
    Object ret=cache.getOrCreate(name,4096,new Object[]{conn,tableID,tableORsql},6,conn.getConfig());
    if(ret==Constants.TIMED_OUT) throw ErrorFactory.createException("Timeout Interrupted Exception: beyond "+conn.getConfig().timeoutMillis+" msecs to open a table of "+tableID.asText()+".",721152);
    // A checked-out CachedTable is wrapped in a cursor, as in the other overload.
    if(ret instanceof CachedTable) return new QueryResultCursor(tableID,(CachedTable)ret,conn.getConfig(),conn.getConfig().charset);
    return (QueryResultCursor)ret;
  }
}
