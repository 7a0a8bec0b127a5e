/*
 * Wraps a JDBC connection, prepared statement and result set behind the RowSet interface. The
 * connection and statement are built lazily, and most cursor, getter and updater calls go straight
 * to the live result set. Settings such as fetch size, timeouts, result set type and concurrency
 * are kept in fields and copied onto the statement when it is first prepared; setters also push
 * changes to any objects already open. Positional parameters are buffered with a type tag per slot
 * and replayed by execute, so they outlive each run until clearParameters or setCommand. Cursor
 * moves and row edits are reported through a RowSetEventDispatcher, and close releases everything
 * and chains every failure into one exception.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.sql.RowSet;
import javax.sql.RowSetListener;

/**
 * Methods that forward to the result set either call checkResultSet first or test resultSet for
 * null themselves, so they fail or fall back until execute has produced a result set, and again
 * after close. The synchronized methods lock this instance. The positional parameter setters are
 * not synchronized, but they all pass through the synchronized storeParameter, so the buffers are
 * only changed under the lock.
 */
public class HxttRowSet implements RowSet
{

  /**
   * Opened by ensureConnection the first time a statement is needed, then shared by every
   * statement this row set prepares; close sets it back to null so the next execute opens a fresh
   * one.
   */
  private Connection connection;
  /**
   * Prepared once from command by ensureStatement and reused by later execute calls while it stays
   * non-null, so the SQL text, result set type and concurrency in force at that moment stay fixed
   * until close clears it.
   */
  private PreparedStatement statement;
  /**
   * Current query result; it is null before the first execute and after close, which is exactly
   * the state checkResultSet rejects.
   */
  private ResultSet resultSet;
  private String command;
  /**
   * When set, ensureConnection prefers this over both the JNDI name and url; it is filled either
   * by a constructor, by setDataSourceName's lookup, or by the lookup inside ensureConnection.
   */
  private DataSource dataSource;
  /**
   * Only used as a JNDI name to find dataSource; setUrl clears it and setDataSourceName clears
   * url, so the two stay mutually exclusive.
   */
  private String dataSourceName;
  private boolean escapeProcessing;
  /**
   * Receives this row set in every constructor and fans cursor, row and row-set change events out
   * to the registered listeners.
   */
  private RowSetEventDispatcher listenerNotifier;
  /**
   * These statement settings are copied onto each new statement by ensureStatement; their setters
   * also apply the new value to a statement or result set that already exists.
   */
  private int fetchDirection;
  private int fetchSize;
  private int maxFieldSize;
  private int maxRows;
  private int queryTimeout;
  private boolean readOnly;
  /**
   * Read only by prepareStatement in ensureStatement, so changing concurrency or resultSetType has
   * no effect on a statement that is already prepared.
   */
  private int concurrency;
  private int resultSetType;
  /**
   * Applied to each new connection in ensureConnection and pushed to an open one by
   * setTransactionIsolation.
   */
  private int transactionIsolation;
  private Map typeMap;
  private String url;
  /**
   * Marked transient, so default Java serialization leaves the credentials out.
   */
  private transient String username;
  private transient String password;
  /**
   * Parallel buffers for positional parameters, where slot k holds parameter k+1: paramSet holds 2
   * in a slot once a value is stored, paramTypes holds the tag applyParameter switches on, and
   * paramValues holds the value or an Object[] of the value with its extra arguments.
   */
  private byte paramSet[];
  private byte paramTypes[];
  private Object paramValues[];

  public HxttRowSet()
  {
    // The defaults match JDBC constants: fetch direction 1000 is ResultSet.FETCH_FORWARD,
    // concurrency 1007 is CONCUR_READ_ONLY, type 1003 is TYPE_FORWARD_ONLY and isolation 0 equals
    // Connection.TRANSACTION_NONE. Zero for fetch size, field size, rows and timeout is what JDBC
    // statements use for no hint or no limit.
    connection = null;
    statement = null;
    resultSet = null;
    command = null;
    dataSource = null;
    dataSourceName = null;
    escapeProcessing = true;
    listenerNotifier = null;
    fetchDirection = 1000;
    fetchSize = 0;
    maxFieldSize = 0;
    maxRows = 0;
    queryTimeout = 0;
    readOnly = false;
    concurrency = 1007;
    resultSetType = 1003;
    transactionIsolation = 0;
    typeMap = null;
    url = null;
    username = null;
    password = null;
    // Created in every constructor, so listenerNotifier is never null once construction ends and
    // the cursor methods call it without a check.
    listenerNotifier = new RowSetEventDispatcher(this);
  }

  public HxttRowSet(DataSource source)
  {
    connection = null;
    statement = null;
    resultSet = null;
    command = null;
    dataSource = null;
    dataSourceName = null;
    escapeProcessing = true;
    listenerNotifier = null;
    fetchDirection = 1000;
    fetchSize = 0;
    maxFieldSize = 0;
    maxRows = 0;
    queryTimeout = 0;
    readOnly = false;
    concurrency = 1007;
    resultSetType = 1003;
    transactionIsolation = 0;
    typeMap = null;
    url = null;
    username = null;
    password = null;
    // The supplied source is used directly by ensureConnection, which then skips both the JNDI
    // lookup and the DriverManager path.
    dataSource = source;
    listenerNotifier = new RowSetEventDispatcher(this);
  }

  public HxttRowSet(int i, int j)
  {
    connection = null;
    statement = null;
    resultSet = null;
    command = null;
    dataSource = null;
    dataSourceName = null;
    escapeProcessing = true;
    listenerNotifier = null;
    fetchDirection = 1000;
    fetchSize = 0;
    maxFieldSize = 0;
    maxRows = 0;
    queryTimeout = 0;
    readOnly = false;
    concurrency = 1007;
    resultSetType = 1003;
    transactionIsolation = 0;
    typeMap = null;
    url = null;
    username = null;
    password = null;
    // The first argument becomes the result set type and the second the concurrency; both only
    // matter once ensureStatement prepares the statement.
    concurrency = j;
    resultSetType = i;
    listenerNotifier = new RowSetEventDispatcher(this);
  }

  public HxttRowSet(DataSource source, int i, int j)
  {
    connection = null;
    statement = null;
    resultSet = null;
    command = null;
    dataSource = null;
    dataSourceName = null;
    escapeProcessing = true;
    listenerNotifier = null;
    fetchDirection = 1000;
    fetchSize = 0;
    maxFieldSize = 0;
    maxRows = 0;
    queryTimeout = 0;
    readOnly = false;
    concurrency = 1007;
    resultSetType = 1003;
    transactionIsolation = 0;
    typeMap = null;
    url = null;
    username = null;
    password = null;
    // Same defaults as the other constructors, then the supplied source, type and concurrency
    // replace them.
    dataSource = source;
    resultSetType = i;
    concurrency = j;
    listenerNotifier = new RowSetEventDispatcher(this);
  }

  private void checkResultSet()
      throws SQLException
  {
    // Only a null reference is caught here; a result set the driver has already closed passes and
    // the driver reports the error on the forwarded call.
    if (resultSet == null)
    {
      throw SQLState.SQLException("RowSet has no ResultSet.", 139264);
    }
    else
    {
      return;
    }
  }

  private void ensureConnection()
      throws SQLException
  {
    // Runs its body at most once per open connection; while connection is non-null, later calls
    // return at once. The source is chosen in this order: a dataSource already held, else one
    // found through JNDI under dataSourceName, else DriverManager with url, else an SQLException.
    // For example, after setUrl with no data source set, the JNDI block is skipped and
    // DriverManager.getConnection(url, username, password) opens the connection.
    if (connection == null)
    {
      if (dataSource == null && getDataSourceName() != null)
      {
        try
        {
          // The lookup is repeated here because setDataSourceName stores null when its own lookup
          // fails, so a name that becomes resolvable later still works on the next connection
          // attempt.
          InitialContext initialcontext = new InitialContext();
          dataSource = (DataSource)initialcontext.lookup(getDataSourceName());
        }
        catch (NamingException namingexception)
        {
          throw SQLState.SQLException((new StringBuffer()).append("Failed to find datasource ").append(getDataSourceName()).append(":").append(namingexception).toString(), 139264);
        }
      }
      if (dataSource != null)
      {
        // A null username selects the no-argument getConnection, so password is ignored in that
        // case.
        if (username == null)
          connection = dataSource.getConnection();
        else
          connection = dataSource.getConnection(username, password);
      }
      else if (url == null)
      {
        throw SQLState.SQLException("Hasn't enough information to build a connection.", 139264);
      }
      else
      {
        connection = DriverManager.getConnection(url, username, password);
      }
      // Stored settings are applied to every newly opened connection, because setReadOnly,
      // setTransactionIsolation and setTypeMap only reach a connection that already exists.
      connection.setReadOnly(readOnly);
      connection.setTransactionIsolation(getTransactionIsolation());
      // A null map leaves the driver's own type map in place.
      if (typeMap != null)
        connection.setTypeMap(typeMap);
    }
  }

  private void ensureStatement()
      throws SQLException
  {
    // Needs a connection first, and prepares command with the stored type and concurrency; the
    // remaining settings are statement properties, so they can only be applied after
    // prepareStatement returns.
    if (statement == null)
    {
      ensureConnection();
      statement = connection.prepareStatement(command, resultSetType, concurrency);
      statement.setEscapeProcessing(escapeProcessing);
      statement.setFetchDirection(fetchDirection);
      statement.setFetchSize(fetchSize);
      statement.setMaxFieldSize(maxFieldSize);
      statement.setMaxRows(maxRows);
      statement.setQueryTimeout(queryTimeout);
    }
  }

  public synchronized boolean absolute(int i)
      throws SQLException
  {
    // The current row is read before moving so that an event fires only when the requested
    // position differs. For example, sitting on row 3, absolute(3) returns the driver's result
    // with no event, while absolute(4) fires cursorMoved. The comparison uses the raw argument
    // against getRow.
    checkResultSet();
    boolean flag = i == resultSet.getRow();
    boolean result = resultSet.absolute(i);
    if (!flag)
      listenerNotifier.notifyCursorMoved();
    return result;
  }

  public synchronized void addRowSetListener(RowSetListener rowsetlistener)
  {
    listenerNotifier.addRowSetListener(rowsetlistener);
  }

  public synchronized void afterLast()
      throws SQLException
  {
    checkResultSet();
    // The position is read before the move so that calling afterLast twice in a row fires only one
    // cursorMoved event.
    boolean flag = isAfterLast();
    resultSet.afterLast();
    if (!flag)
      listenerNotifier.notifyCursorMoved();
  }

  public synchronized void beforeFirst()
      throws SQLException
  {
    checkResultSet();
    // Same pattern as afterLast: listeners hear about the move only when the cursor was not
    // already before the first row.
    boolean flag = isBeforeFirst();
    resultSet.beforeFirst();
    if (!flag)
      listenerNotifier.notifyCursorMoved();
  }

  public synchronized void cancelRowUpdates()
      throws SQLException
  {
    checkResultSet();
    resultSet.cancelRowUpdates();
    // Fires rowChanged after the driver discards pending updates, even if no column had been
    // updated; if the driver throws, no event is sent.
    listenerNotifier.notifyRowChanged();
  }

  public synchronized void clearParameters()
      throws SQLException
  {
    // The buffers are dropped first so the next execute has nothing to replay; with no statement
    // yet, only the buffers change.
    resetParameterBuffers();
    if (statement != null)
      statement.clearParameters();
  }

  public synchronized void clearWarnings()
      throws SQLException
  {
    // Each level is cleared only if it has been opened, so the call is harmless before execute.
    if (connection != null)
      connection.clearWarnings();
    if (statement != null)
      statement.clearWarnings();
    if (resultSet != null)
      resultSet.clearWarnings();
  }

  public synchronized void close()
      throws SQLException
  {
    // Releases result set, statement and connection in that order and keeps going after each
    // failure. Each new SQLException gets the chain so far appended through setNextException and
    // becomes the head, so the exception finally thrown is the last failure and getNextException
    // walks back to the earlier ones. Each field is nulled even when its close failed, so the row
    // set always ends unexecuted and the next execute reopens everything.
    SQLException sqlexception = null;
    if (resultSet != null)
    {
      try
      {
        resultSet.close();
      }
      catch (SQLException resultSetError)
      {
        resultSetError.setNextException(sqlexception);
        sqlexception = resultSetError;
      }
      resultSet = null;
    }
    if (statement != null)
    {
      try
      {
        statement.close();
      }
      catch (SQLException statementError)
      {
        statementError.setNextException(sqlexception);
        sqlexception = statementError;
      }
      statement = null;
    }
    if (connection != null)
    {
      // Without auto-commit, pending work is committed before closing. If commit fails, a rollback
      // is tried, and the chain ends up as commit error, then any rollback error, then the earlier
      // failures.
      if (!connection.getAutoCommit())
        try
        {
          connection.commit();
        }
        catch (SQLException commitError)
        {
          try
          {
            connection.rollback();
          }
          catch (SQLException rollbackError)
          {
            rollbackError.setNextException(sqlexception);
            sqlexception = rollbackError;
          }
          commitError.setNextException(sqlexception);
          sqlexception = commitError;
        }
      try
      {
        connection.close();
      }
      catch (SQLException closeError)
      {
        closeError.setNextException(sqlexception);
        sqlexception = closeError;
      }
      connection = null;
    }
    // Throwing only after every step means one failing resource does not stop the others from
    // being closed.
    if (sqlexception != null)
      throw sqlexception;
    else
      return;
  }

  public synchronized void deleteRow()
      throws SQLException
  {
    checkResultSet();
    // The rowChanged event is sent only after the driver's deleteRow returns; a failed delete
    // sends none.
    resultSet.deleteRow();
    listenerNotifier.notifyRowChanged();
  }

  public synchronized void execute()
      throws SQLException
  {
    // Lazily creates connection and statement, closes any earlier result set, replays the buffered
    // parameters and runs the query; listeners get rowSetChanged only once the new result set is
    // stored. Any SQLException closes the whole row set before being rethrown, so a failed execute
    // leaves resultSet, statement and connection null, while the parameter buffers stay intact for
    // a retry.
    try
    {
      ensureStatement();
      // The earlier result set is closed before the new query; its reference is replaced a few
      // lines down, or cleared by close if anything fails.
      if (resultSet != null)
        resultSet.close();
      // Parameters can only be applied after ensureStatement has created the statement and must
      // precede executeQuery; slots never set in the buffers are left as the statement already
      // holds them.
      applyStoredParameters();
      resultSet = statement.executeQuery();
      listenerNotifier.notifyRowSetChanged();
    }
    catch (SQLException sqlexception)
    {
      close();
      throw sqlexception;
    }
  }

  public synchronized int findColumn(String s)
      throws SQLException
  {
    checkResultSet();
    // Column lookups and the getters below only guard and delegate, so value conversion, index
    // checks and errors all come from the driver's result set.
    return resultSet.findColumn(s);
  }

  public synchronized boolean first()
      throws SQLException
  {
    checkResultSet();
    // The check is made before moving, so cursorMoved fires only when the cursor was not already
    // on the first row.
    boolean flag = isFirst();
    boolean result = resultSet.first();
    if (!flag)
      listenerNotifier.notifyCursorMoved();
    return result;
  }

  public synchronized Array getArray(int i)
      throws SQLException
  {
    checkResultSet();
    // Array, stream and LOB getters return the driver's objects as they are; they are tied to the
    // result set and connection that close releases.
    return resultSet.getArray(i);
  }

  public synchronized Array getArray(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getArray(s);
  }

  public synchronized InputStream getAsciiStream(int i)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getAsciiStream(i);
  }

  public synchronized InputStream getAsciiStream(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getAsciiStream(s);
  }

  public synchronized BigDecimal getBigDecimal(int i)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getBigDecimal(i);
  }

  public synchronized BigDecimal getBigDecimal(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getBigDecimal(s);
  }

  /**
   * @deprecated Method getBigDecimal is deprecated
   */

  public synchronized BigDecimal getBigDecimal(int i, int j)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getBigDecimal(i);
  }

  /**
   * @deprecated Method getBigDecimal is deprecated
   */

  public synchronized BigDecimal getBigDecimal(String s, int i)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getBigDecimal(s, i);
  }

  public synchronized InputStream getBinaryStream(int i)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getBinaryStream(i);
  }

  public synchronized InputStream getBinaryStream(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getBinaryStream(s);
  }

  public synchronized Blob getBlob(int i)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getBlob(i);
  }

  public synchronized Blob getBlob(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getBlob(s);
  }

  public synchronized boolean getBoolean(int i)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getBoolean(i);
  }

  public synchronized boolean getBoolean(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getBoolean(s);
  }

  public synchronized byte getByte(int i)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getByte(i);
  }

  public synchronized byte getByte(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getByte(s);
  }

  public synchronized byte[] getBytes(int i)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getBytes(i);
  }

  public synchronized byte[] getBytes(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getBytes(s);
  }

  public synchronized Reader getCharacterStream(int i)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getCharacterStream(i);
  }

  public synchronized Reader getCharacterStream(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getCharacterStream(s);
  }

  public synchronized Clob getClob(int i)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getClob(i);
  }

  public synchronized Clob getClob(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getClob(s);
  }

  public synchronized String getCommand()
  {
    return command;
  }

  public synchronized int getConcurrency()
      throws SQLException
  {
    // An open result set reports the concurrency the driver actually granted, which JDBC allows to
    // differ from the one requested; without one, the stored request is returned.
    if (resultSet != null)
      return resultSet.getConcurrency();
    else
      return concurrency;
  }

  public synchronized String getCursorName()
      throws SQLException
  {
    checkResultSet();
    // Needs an executed query; the cursor name comes from the driver.
    return resultSet.getCursorName();
  }

  private DataSource lookupDataSource()
  {
    // Returns null instead of throwing when the name cannot be resolved, so setDataSourceName
    // succeeds for a name JNDI does not know yet and ensureConnection reports the failure when it
    // retries the lookup.
    try
    {
      InitialContext initialcontext = new InitialContext();
      return (DataSource)initialcontext.lookup(dataSourceName);
    }
    catch (NamingException namingexception)
    {
      return null;
    }
  }

  public synchronized String getDataSourceName()
  {
    return dataSourceName;
  }

  public synchronized Date getDate(int i)
      throws SQLException
  {
    checkResultSet();
    // The Calendar overloads below pass the calendar on unchanged so the driver applies it when
    // building the value.
    return resultSet.getDate(i);
  }

  public synchronized Date getDate(int i, Calendar calendar)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getDate(i, calendar);
  }

  public synchronized Date getDate(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getDate(s);
  }

  public synchronized Date getDate(String s, Calendar calendar)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getDate(s, calendar);
  }

  public synchronized double getDouble(int i)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getDouble(i);
  }

  public synchronized double getDouble(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getDouble(s);
  }

  public synchronized boolean getEscapeProcessing()
      throws SQLException
  {
    // Returns the stored flag; setEscapeProcessing keeps it equal to the statement's setting.
    return escapeProcessing;
  }

  public synchronized int getFetchDirection()
      throws SQLException
  {
    // The live result set's direction is preferred; otherwise the stored value that the next
    // statement will receive.
    if (resultSet != null)
      return resultSet.getFetchDirection();
    else
      return fetchDirection;
  }

  public synchronized int getFetchSize()
      throws SQLException
  {
    // Returns the stored value only; setFetchSize keeps it in step with the live statement and
    // result set.
    return fetchSize;
  }

  public synchronized float getFloat(int i)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getFloat(i);
  }

  public synchronized float getFloat(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getFloat(s);
  }

  public synchronized int getInt(int i)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getInt(i);
  }

  public synchronized int getInt(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getInt(s);
  }

  public synchronized long getLong(int i)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getLong(i);
  }

  public synchronized long getLong(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getLong(s);
  }

  public synchronized int getMaxFieldSize()
      throws SQLException
  {
    // Stored limit; setMaxFieldSize writes it and the live statement together.
    return maxFieldSize;
  }

  public synchronized int getMaxRows()
      throws SQLException
  {
    return maxRows;
  }

  public synchronized ResultSetMetaData getMetaData()
      throws SQLException
  {
    checkResultSet();
    // Metadata comes from the executed query, so it is unavailable before execute even though the
    // command is known.
    return resultSet.getMetaData();
  }

  public synchronized Object getObject(int i)
      throws SQLException
  {
    checkResultSet();
    // The Map overloads pass the caller's type map to the driver; the row set's own typeMap is
    // applied only to the connection.
    return resultSet.getObject(i);
  }

  public synchronized Object getObject(int i, Map map)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getObject(i, map);
  }

  public synchronized Object getObject(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getObject(s);
  }

  public synchronized Object getObject(String s, Map map)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getObject(s, map);
  }

  public synchronized String getPassword()
  {
    // Returns the stored credential as set; it is only read when ensureConnection opens a
    // connection through a username.
    return password;
  }

  public synchronized int getQueryTimeout()
      throws SQLException
  {
    return queryTimeout;
  }

  public synchronized Ref getRef(int i)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getRef(i);
  }

  public synchronized Ref getRef(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getRef(s);
  }

  public synchronized int getRow()
      throws SQLException
  {
    checkResultSet();
    // Row numbers come from the driver; absolute compares against this same value to decide
    // whether to fire an event.
    return resultSet.getRow();
  }

  public synchronized short getShort(int i)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getShort(i);
  }

  public synchronized short getShort(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getShort(s);
  }

  public synchronized Statement getStatement()
      throws SQLException
  {
    // Requires a result set, so it throws before the first execute even when getParameterMetaData
    // has already prepared the statement.
    checkResultSet();
    return statement;
  }

  public synchronized String getString(int i)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getString(i);
  }

  public synchronized String getString(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getString(s);
  }

  public synchronized Time getTime(int i)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getTime(i);
  }

  public synchronized Time getTime(int i, Calendar calendar)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getTime(i, calendar);
  }

  public synchronized Time getTime(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getTime(s);
  }

  public synchronized Time getTime(String s, Calendar calendar)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getTime(s, calendar);
  }

  public synchronized Timestamp getTimestamp(int i)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getTimestamp(i);
  }

  public synchronized Timestamp getTimestamp(int i, Calendar calendar)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getTimestamp(i, calendar);
  }

  public synchronized Timestamp getTimestamp(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getTimestamp(s);
  }

  public synchronized Timestamp getTimestamp(String s, Calendar calendar)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getTimestamp(s, calendar);
  }

  public int getTransactionIsolation()
  {
    // Not synchronized; it returns the stored level that ensureConnection applies, not one read
    // back from the connection.
    return transactionIsolation;
  }

  public synchronized int getType()
      throws SQLException
  {
    // Like getConcurrency, prefers the type the driver granted on the open result set over the
    // stored request.
    if (resultSet != null)
      return resultSet.getType();
    else
      return resultSetType;
  }

  public synchronized Map getTypeMap()
      throws SQLException
  {
    // Null until setTypeMap is called.
    return typeMap;
  }

  /**
   * @deprecated Method getUnicodeStream is deprecated
   */

  public InputStream getUnicodeStream(int i)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getUnicodeStream(i);
  }

  /**
   * @deprecated Method getUnicodeStream is deprecated
   */

  public InputStream getUnicodeStream(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getUnicodeStream(s);
  }

  public synchronized String getUrl()
      throws SQLException
  {
    // Returns the stored url even when a data source will be used instead.
    return url;
  }

  public synchronized String getUsername()
  {
    return username;
  }

  public synchronized SQLWarning getWarnings()
      throws SQLException
  {
    // Merges warnings from result set, statement and connection into one chain in that order.
    // setNextWarning appends to the end of an existing chain, so result-set warnings come first;
    // linking changes the objects' own chains. Returns null when no connection exists or none of
    // the three has warnings.
    SQLWarning sqlwarning = null;
    if (connection == null)
    {
      return null;
    }
    else
    {
      if (resultSet != null)
        sqlwarning = resultSet.getWarnings();
      if (statement != null)
      {
        SQLWarning statementWarning = statement.getWarnings();
        if (statementWarning != null)
          if (sqlwarning == null)
          {
            sqlwarning = statementWarning;
          }
          else
          {
            sqlwarning.setNextWarning(statementWarning);
          }
      }
      if (connection != null)
      {
        SQLWarning connectionWarning = connection.getWarnings();
        if (connectionWarning != null)
          if (sqlwarning == null)
          {
            sqlwarning = connectionWarning;
          }
          else
          {
            sqlwarning.setNextWarning(connectionWarning);
          }
      }
      return sqlwarning;
    }
  }

  public synchronized void insertRow()
      throws SQLException
  {
    checkResultSet();
    resultSet.insertRow();
    // Fires rowChanged after the driver inserts the row from the insert row; a failure sends no
    // event.
    listenerNotifier.notifyRowChanged();
  }

  public synchronized boolean isAfterLast()
      throws SQLException
  {
    checkResultSet();
    // These position tests are also used internally by first, last, afterLast and beforeFirst to
    // decide whether an event is needed.
    return resultSet.isAfterLast();
  }

  public synchronized boolean isBeforeFirst()
      throws SQLException
  {
    checkResultSet();
    return resultSet.isBeforeFirst();
  }

  public synchronized boolean isFirst()
      throws SQLException
  {
    checkResultSet();
    return resultSet.isFirst();
  }

  public synchronized boolean isLast()
      throws SQLException
  {
    checkResultSet();
    return resultSet.isLast();
  }

  public synchronized boolean isReadOnly()
  {
    return readOnly;
  }

  public synchronized boolean last()
      throws SQLException
  {
    checkResultSet();
    // Same check-then-move pattern as first, so a cursor already on the last row fires no event.
    boolean flag = isLast();
    boolean result = resultSet.last();
    if (!flag)
      listenerNotifier.notifyCursorMoved();
    return result;
  }

  public synchronized void moveToCurrentRow()
      throws SQLException
  {
    checkResultSet();
    resultSet.moveToCurrentRow();
    // Always fires cursorMoved, even if the cursor was already on the current row.
    listenerNotifier.notifyCursorMoved();
  }

  public synchronized void moveToInsertRow()
      throws SQLException
  {
    checkResultSet();
    resultSet.moveToInsertRow();
    // Fires cursorMoved on every successful call, since the cursor leaves the current row for the
    // insert row.
    listenerNotifier.notifyCursorMoved();
  }

  public synchronized boolean next()
      throws SQLException
  {
    checkResultSet();
    // Fires on every call, including the one that returns false past the last row, so a listener
    // sees one event more than there are rows.
    boolean flag = resultSet.next();
    listenerNotifier.notifyCursorMoved();
    return flag;
  }

  public synchronized boolean previous()
      throws SQLException
  {
    checkResultSet();
    // Like next, fires whether or not a previous row existed.
    boolean flag = resultSet.previous();
    listenerNotifier.notifyCursorMoved();
    return flag;
  }

  public synchronized void refreshRow()
      throws SQLException
  {
    checkResultSet();
    // Reloads the current row from the driver without sending any listener event.
    resultSet.refreshRow();
  }

  public synchronized boolean relative(int i)
      throws SQLException
  {
    checkResultSet();
    // Fires cursorMoved for any offset, including relative(0), which leaves the cursor where it
    // was.
    boolean flag = resultSet.relative(i);
    listenerNotifier.notifyCursorMoved();
    return flag;
  }

  public synchronized void removeRowSetListener(RowSetListener rowsetlistener)
  {
    listenerNotifier.removeRowSetListener(rowsetlistener);
  }

  public synchronized boolean rowDeleted()
      throws SQLException
  {
    checkResultSet();
    // Reports the driver's view of the current row; these flags depend on the driver detecting its
    // own changes.
    return resultSet.rowDeleted();
  }

  public synchronized boolean rowInserted()
      throws SQLException
  {
    checkResultSet();
    return resultSet.rowInserted();
  }

  public synchronized boolean rowUpdated()
      throws SQLException
  {
    checkResultSet();
    return resultSet.rowUpdated();
  }

  public void setArray(int i, Array array)
      throws SQLException
  {
    // Positional setters never touch the statement directly; they record a tag and value through
    // storeParameter, and execute replays them. Tag 19 maps back to setArray in applyParameter.
    storeParameter((byte)19, i, array);
  }

  public void setAsciiStream(int i, InputStream inputstream, int j)
      throws SQLException
  {
    // The stream and its length are packed into an Object[] so one slot holds both; tag 13 in
    // applyParameter reads index 0 as the stream and index 1 as the length.
    storeParameter((byte)13, i, new Object[] {inputstream, new Integer(j)});
  }

  public void setBigDecimal(int i, BigDecimal bigdecimal)
      throws SQLException
  {
    storeParameter((byte)8, i, bigdecimal);
  }

  public void setBinaryStream(int i, InputStream inputstream, int j)
      throws SQLException
  {
    storeParameter((byte)15, i, new Object[] {inputstream, new Integer(j)});
  }

  public void setBlob(int i, Blob blob)
      throws SQLException
  {
    storeParameter((byte)21, i, blob);
  }

  public void setBoolean(int i, boolean flag)
      throws SQLException
  {
    // Primitives are boxed so they fit paramValues; tag 1 unboxes through Boolean.booleanValue.
    storeParameter((byte)1, i, flag ? Boolean.TRUE : Boolean.FALSE);
  }

  public void setByte(int i, byte value)
      throws SQLException
  {
    storeParameter((byte)2, i, new Byte(value));
  }

  public void setBytes(int i, byte bytes[])
      throws SQLException
  {
    // The array reference is stored, so changes the caller makes to it before execute are what the
    // statement receives.
    storeParameter((byte)10, i, bytes);
  }

  public void setCharacterStream(int i, Reader reader, int j)
      throws SQLException
  {
    // Tag 27 unpacks the reader and length in the same two-element layout as the byte streams.
    storeParameter((byte)27, i, new Object[] {reader, new Integer(j)});
  }

  public void setClob(int i, Clob clob)
      throws SQLException
  {
    storeParameter((byte)20, i, clob);
  }

  public synchronized void setCommand(String s)
      throws SQLException
  {
    // Clearing parameters keeps values meant for the previous SQL from being replayed against the
    // new one; the statement field is left as it is.
    command = s;
    clearParameters();
  }

  public synchronized void setConcurrency(int i)
      throws SQLException
  {
    // Stored only; it reaches JDBC when ensureStatement next prepares a statement.
    concurrency = i;
  }

  public synchronized void setDataSourceName(String s)
      throws SQLException
  {
    // Refused while a connection is open, because that connection was built from the previous
    // source.
    if (connection != null)
    {
      throw SQLState.SQLException("Cannot change datasource name with an open connection.", 139264);
    }
    else
    {
      dataSourceName = s;
      // Clearing url and looking the source up now makes the new name replace any url setting; the
      // lookup result, null on failure, overwrites any data source set before.
      url = null;
      dataSource = lookupDataSource();
      return;
    }
  }

  public void setDate(int i, Date date)
      throws SQLException
  {
    storeParameter((byte)11, i, date);
  }

  public void setDate(int i, Date date, Calendar calendar)
      throws SQLException
  {
    // Date and calendar are stored as a pair; tag 24 passes both to the three-argument setDate.
    storeParameter((byte)24, i, new Object[] {date, calendar});
  }

  public void setDouble(int i, double d)
      throws SQLException
  {
    storeParameter((byte)7, i, new Double(d));
  }

  public synchronized void setEscapeProcessing(boolean flag)
      throws SQLException
  {
    // The live statement is updated first, so if the driver throws, the stored flag keeps its old
    // value.
    if (statement != null)
      statement.setEscapeProcessing(flag);
    escapeProcessing = flag;
  }

  public synchronized void setFetchDirection(int i)
      throws SQLException
  {
    // Order is result set, statement, then field; a driver exception at either step leaves the
    // stored direction unchanged.
    if (resultSet != null)
      resultSet.setFetchDirection(i);
    if (statement != null)
      statement.setFetchDirection(i);
    fetchDirection = i;
  }

  public synchronized void setFetchSize(int i)
      throws SQLException
  {
    // Same order as setFetchDirection, so the stored size only changes once every live object has
    // accepted it.
    if (resultSet != null)
      resultSet.setFetchSize(i);
    if (statement != null)
      statement.setFetchSize(i);
    fetchSize = i;
  }

  public void setFloat(int i, float f)
      throws SQLException
  {
    storeParameter((byte)5, i, new Float(f));
  }

  public void setInt(int i, int j)
      throws SQLException
  {
    storeParameter((byte)4, i, new Integer(j));
  }

  public void setLong(int i, long l)
      throws SQLException
  {
    storeParameter((byte)6, i, new Long(l));
  }

  public synchronized void setMaxFieldSize(int i)
      throws SQLException
  {
    // Applied to a live statement and stored for the next one prepared.
    if (statement != null)
      statement.setMaxFieldSize(i);
    maxFieldSize = i;
  }

  public synchronized void setMaxRows(int i)
      throws SQLException
  {
    if (statement != null)
      statement.setMaxRows(i);
    maxRows = i;
  }

  public void setNull(int i, int j)
      throws SQLException
  {
    // The SQL type code is boxed as an Integer, which tag 0 casts back before calling setNull.
    storeParameter((byte)0, i, new Integer(j));
  }

  public void setNull(int i, int j, String s)
      throws SQLException
  {
    // Tag 23 keeps the type code at index 0 and the type name at index 1.
    storeParameter((byte)23, i, new Object[] {new Integer(j), s});
  }

  public void setObject(int i, Object obj)
      throws SQLException
  {
    // Tags 16, 17 and 18 distinguish the three setObject forms; the extra type and scale arguments
    // ride in an Object[] after the value.
    storeParameter((byte)16, i, obj);
  }

  public void setObject(int i, Object obj, int j)
      throws SQLException
  {
    storeParameter((byte)17, i, new Object[] {obj, new Integer(j)});
  }

  public void setObject(int i, Object obj, int j, int k)
      throws SQLException
  {
    storeParameter((byte)18, i, new Object[] {obj, new Integer(j), new Integer(k)});
  }

  public synchronized void setPassword(String s)
      throws SQLException
  {
    // Only read when the next connection is opened; an open connection keeps its credentials.
    password = s;
  }

  public synchronized void setQueryTimeout(int i)
      throws SQLException
  {
    // Applied to a live statement and stored for the next one prepared.
    if (statement != null)
      statement.setQueryTimeout(i);
    queryTimeout = i;
  }

  public synchronized void setReadOnly(boolean flag)
      throws SQLException
  {
    // An open connection is switched as well; ensureConnection applies the stored flag to each new
    // one.
    if (connection != null)
      connection.setReadOnly(flag);
    readOnly = flag;
  }

  public void setRef(int i, Ref ref)
      throws SQLException
  {
    storeParameter((byte)22, i, ref);
  }

  public void setShort(int i, short value)
      throws SQLException
  {
    // Boxed for storage; tag 3 unboxes through Short.shortValue.
    storeParameter((byte)3, i, new Short(value));
  }

  public void setString(int i, String s)
      throws SQLException
  {
    // Tag 9 replays the value through setString unchanged, including null.
    storeParameter((byte)9, i, s);
  }

  public void setTime(int i, Time time)
      throws SQLException
  {
    storeParameter((byte)12, i, time);
  }

  public void setTime(int i, Time time, Calendar calendar)
      throws SQLException
  {
    // Tags 26 and 25 store the value with its calendar, like the date form with tag 24.
    storeParameter((byte)26, i, new Object[] {time, calendar});
  }

  public void setTimestamp(int i, Timestamp timestamp)
      throws SQLException
  {
    storeParameter((byte)14, i, timestamp);
  }

  public void setTimestamp(int i, Timestamp timestamp, Calendar calendar)
      throws SQLException
  {
    storeParameter((byte)25, i, new Object[] {timestamp, calendar});
  }

  public synchronized void setTransactionIsolation(int i)
      throws SQLException
  {
    // The level is pushed to an open connection first, so a driver rejection leaves the stored
    // level unchanged.
    if (connection != null)
      connection.setTransactionIsolation(i);
    transactionIsolation = i;
  }

  public synchronized void setType(int i)
      throws SQLException
  {
    // Stored only; the type reaches JDBC when ensureStatement next prepares a statement.
    resultSetType = i;
  }

  public synchronized void setTypeMap(Map map)
      throws SQLException
  {
    // A live connection gets the map now; new connections receive it in ensureConnection.
    if (connection != null)
      connection.setTypeMap(map);
    typeMap = map;
  }

  public synchronized void setUrl(String s)
      throws SQLException
  {
    // Clearing dataSourceName stops ensureConnection from trying JNDI, but a dataSource object
    // already held stays and is still chosen before url.
    url = s;
    dataSourceName = null;
  }

  public synchronized void setUsername(String s)
      throws SQLException
  {
    // A null username makes ensureConnection use the no-argument getConnection on a data source.
    username = s;
  }

  public synchronized void updateAsciiStream(int i, InputStream inputstream, int j)
      throws SQLException
  {
    // Updaters change only the current or insert row of the live result set; nothing reaches the
    // database until updateRow or insertRow, and no listener event fires for a single column
    // update.
    checkResultSet();
    resultSet.updateAsciiStream(i, inputstream, j);
  }

  public synchronized void updateAsciiStream(String s, InputStream inputstream, int i)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateAsciiStream(s, inputstream, i);
  }

  public synchronized void updateBigDecimal(int i, BigDecimal bigdecimal)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateBigDecimal(i, bigdecimal);
  }

  public synchronized void updateBigDecimal(String s, BigDecimal bigdecimal)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateBigDecimal(s, bigdecimal);
  }

  public synchronized void updateBinaryStream(int i, InputStream inputstream, int j)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateBinaryStream(i, inputstream, j);
  }

  public synchronized void updateBinaryStream(String s, InputStream inputstream, int i)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateBinaryStream(s, inputstream, i);
  }

  public synchronized void updateBoolean(int i, boolean flag)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateBoolean(i, flag);
  }

  public synchronized void updateBoolean(String s, boolean flag)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateBoolean(s, flag);
  }

  public synchronized void updateByte(int i, byte value)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateByte(i, value);
  }

  public synchronized void updateByte(String s, byte value)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateByte(s, value);
  }

  public synchronized void updateBytes(int i, byte bytes[])
      throws SQLException
  {
    checkResultSet();
    resultSet.updateBytes(i, bytes);
  }

  public synchronized void updateBytes(String s, byte bytes[])
      throws SQLException
  {
    checkResultSet();
    resultSet.updateBytes(s, bytes);
  }

  public synchronized void updateCharacterStream(int i, Reader reader, int j)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateCharacterStream(i, reader, j);
  }

  public synchronized void updateCharacterStream(String s, Reader reader, int i)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateCharacterStream(s, reader, i);
  }

  public synchronized void updateDate(int i, Date date)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateDate(i, date);
  }

  public synchronized void updateDate(String s, Date date)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateDate(s, date);
  }

  public synchronized void updateDouble(int i, double d)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateDouble(i, d);
  }

  public synchronized void updateDouble(String s, double d)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateDouble(s, d);
  }

  public synchronized void updateFloat(int i, float f)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateFloat(i, f);
  }

  public synchronized void updateFloat(String s, float f)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateFloat(s, f);
  }

  public synchronized void updateInt(int i, int j)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateInt(i, j);
  }

  public synchronized void updateInt(String s, int i)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateInt(s, i);
  }

  public synchronized void updateLong(int i, long l)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateLong(i, l);
  }

  public synchronized void updateLong(String s, long l)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateLong(s, l);
  }

  public synchronized void updateNull(int i)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateNull(i);
  }

  public synchronized void updateNull(String s)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateNull(s);
  }

  public synchronized void updateObject(int i, Object obj)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateObject(i, obj);
  }

  public synchronized void updateObject(String s, Object obj)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateObject(s, obj);
  }

  public synchronized void updateObject(int i, Object obj, int j)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateObject(i, obj, j);
  }

  public synchronized void updateObject(String s, Object obj, int i)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateObject(s, obj, i);
  }

  public synchronized void updateRow()
      throws SQLException
  {
    checkResultSet();
    // Unlike insertRow and deleteRow, this sends no rowChanged event after the driver writes the
    // row.
    resultSet.updateRow();
  }

  public synchronized void updateShort(int i, short value)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateShort(i, value);
  }

  public synchronized void updateShort(String s, short value)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateShort(s, value);
  }

  public synchronized void updateString(int i, String s)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateString(i, s);
  }

  public synchronized void updateString(String s, String s1)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateString(s, s1);
  }

  public synchronized void updateTime(int i, Time time)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateTime(i, time);
  }

  public synchronized void updateTime(String s, Time time)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateTime(s, time);
  }

  public synchronized void updateTimestamp(int i, Timestamp timestamp)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateTimestamp(i, timestamp);
  }

  public synchronized void updateTimestamp(String s, Timestamp timestamp)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateTimestamp(s, timestamp);
  }

  public synchronized boolean wasNull()
      throws SQLException
  {
    checkResultSet();
    // Refers to the last column read through the row set, since every getter reads the same
    // underlying result set.
    return resultSet.wasNull();
  }

  public URL getURL(int i)
      throws SQLException
  {
    // This pair and the Ref, Blob, Clob and Array updaters that follow are not synchronized, but
    // otherwise guard and delegate like the rest.
    checkResultSet();
    return resultSet.getURL(i);
  }

  public URL getURL(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getURL(s);
  }

  public void updateRef(int i, Ref ref)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateRef(i, ref);
  }

  public void updateRef(String s, Ref ref)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateRef(s, ref);
  }

  public void updateBlob(int i, Blob blob)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateBlob(i, blob);
  }

  public void updateBlob(String s, Blob blob)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateBlob(s, blob);
  }

  public void updateClob(int i, Clob clob)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateClob(i, clob);
  }

  public void updateClob(String s, Clob clob)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateClob(s, clob);
  }

  public void updateArray(int i, Array array)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateArray(i, array);
  }

  public void updateArray(String s, Array array)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateArray(s, array);
  }

  public void setURL(int i, URL value)
      throws SQLException
  {
    // Tag 28 replays the URL through PreparedStatement.setURL.
    storeParameter((byte)28, i, value);
  }

  public synchronized ParameterMetaData getParameterMetaData()
      throws SQLException
  {
    // Can be called before execute: it opens the connection and prepares command if needed without
    // running the query, and the statement is then reused by execute.
    if (statement == null)
      ensureStatement();
    return statement.getParameterMetaData();
  }

  private void resetParameterBuffers()
      throws SQLException
  {
    // Dropping all three arrays together keeps them the same length, which storeParameter and
    // applyStoredParameters rely on.
    paramSet = null;
    paramTypes = null;
    paramValues = null;
  }

  private synchronized void storeParameter(byte type, int i, Object obj)
      throws SQLException
  {
    // Grows the three buffers to exactly i entries when i is past their length, copying the
    // earlier slots, then writes slot i-1. For example, on empty buffers setString(3, "a")
    // allocates length 3 and fills slot 2 with marker 2, tag 9 and "a"; a later setInt(5, 7)
    // reallocates to length 5, copies slots 0 to 2 and fills slot 4. Storing the same index again
    // overwrites that slot.
    if (paramSet == null || paramSet.length < i)
    {
      // Indexes above 30000 are rejected before any allocation, bounding the size of the buffers.
      if (i > 30000)
        throw SQLState.SQLException((new StringBuffer()).append("forbidden attack: you have used parameterIndex ").append(i).toString(), 139299);
      byte newSet[] = new byte[i];
      byte newTypes[] = new byte[i];
      Object newValues[] = new Object[i];
      if (paramSet != null)
      {
        System.arraycopy(paramSet, 0, newSet, 0, paramSet.length);
        System.arraycopy(paramTypes, 0, newTypes, 0, paramTypes.length);
        System.arraycopy(paramValues, 0, newValues, 0, paramValues.length);
      }
      paramSet = newSet;
      paramTypes = newTypes;
      paramValues = newValues;
    }
    // Index 0 gets here with buffers of length 0 or more and writes slot -1, which raises
    // ArrayIndexOutOfBoundsException; that is turned into an SQLException saying indexes start at
    // 1.
    try
    {
      // Slots never written keep the 0 they got at allocation, and applyStoredParameters skips any
      // slot not marked 2.
      paramSet[i - 1] = 2;
      paramTypes[i - 1] = type;
      paramValues[i - 1] = obj;
    }
    catch (ArrayIndexOutOfBoundsException arrayindexoutofboundsexception)
    {
      throw SQLState.SQLException((new StringBuffer()).append("ParameterIndex is from 1, but you have used ").append(i).toString(), 139299);
    }
  }

  private void applyStoredParameters()
      throws SQLException
  {
    // Replays slots in ascending index order and does nothing when the buffers are null. For
    // example, after setString(1, ...) and setInt(3, ...), parameter 2 is not sent, so the
    // statement keeps whatever value it already held for it.
    if (paramSet != null)
    {
      for (int i = 0; i < paramSet.length; i++)
        if (paramSet[i] == 2)
          applyParameter(statement, i + 1, paramTypes[i], paramValues[i]);

    }
  }

  private static void applyParameter(PreparedStatement preparedstatement, int i, byte type, Object obj)
      throws SQLException
  {
    // Maps each tag written by the setters back to the matching PreparedStatement call, casting
    // the stored value; multi-argument tags unpack an Object[] in the order the setter built it. A
    // tag with no case here sends nothing.
    switch (type)
    {
      case 0: // '\0'
        preparedstatement.setNull(i, ((Integer)obj).intValue());
        break;

      case 1: // '\001'
        preparedstatement.setBoolean(i, ((Boolean)obj).booleanValue());
        break;

      case 2: // '\002'
        preparedstatement.setByte(i, ((Byte)obj).byteValue());
        break;

      case 3: // '\003'
        preparedstatement.setShort(i, ((Short)obj).shortValue());
        break;

      case 4: // '\004'
        preparedstatement.setInt(i, ((Integer)obj).intValue());
        break;

      case 5: // '\005'
        preparedstatement.setFloat(i, ((Float)obj).floatValue());
        break;

      case 6: // '\006'
        preparedstatement.setLong(i, ((Long)obj).longValue());
        break;

      case 7: // '\007'
        preparedstatement.setDouble(i, ((Double)obj).doubleValue());
        break;

      case 8: // '\b'
        preparedstatement.setBigDecimal(i, (BigDecimal)obj);
        break;

      case 9: // '\t'
        preparedstatement.setString(i, (String)obj);
        break;

      case 10: // '\n'
        preparedstatement.setBytes(i, (byte[])obj);
        break;

      case 11: // '\013'
        preparedstatement.setDate(i, (Date)obj);
        break;

      case 12: // '\f'
        preparedstatement.setTime(i, (Time)obj);
        break;

      case 13: // '\r'
        // The length was stored as an Integer; reading it through Number.intValue accepts any
        // boxed number.
        Object asciiArgs[] = (Object[])obj;
        preparedstatement.setAsciiStream(i, (InputStream)asciiArgs[0], ((Number)asciiArgs[1]).intValue());
        break;

      case 14: // '\016'
        preparedstatement.setTimestamp(i, (Timestamp)obj);
        break;

      case 15: // '\017'
        Object binaryArgs[] = (Object[])obj;
        preparedstatement.setBinaryStream(i, (InputStream)binaryArgs[0], ((Number)binaryArgs[1]).intValue());
        break;

      case 16: // '\020'
        preparedstatement.setObject(i, obj);
        break;

      case 17: // '\021'
        Object objectTypeArgs[] = (Object[])obj;
        // The extra SQL type, and for tag 18 the scale, were stored as Integer and are cast back
        // to it here.
        preparedstatement.setObject(i, objectTypeArgs[0], ((Integer)objectTypeArgs[1]).intValue());
        break;

      case 18: // '\022'
        Object objectScaleArgs[] = (Object[])obj;
        preparedstatement.setObject(i, objectScaleArgs[0], ((Integer)objectScaleArgs[1]).intValue(), ((Integer)objectScaleArgs[2]).intValue());
        break;

      case 19: // '\023'
        preparedstatement.setArray(i, (Array)obj);
        break;

      case 20: // '\024'
        preparedstatement.setClob(i, (Clob)obj);
        break;

      case 21: // '\025'
        preparedstatement.setBlob(i, (Blob)obj);
        break;

      case 22: // '\026'
        preparedstatement.setRef(i, (Ref)obj);
        break;

      case 23: // '\027'
        Object nullArgs[] = (Object[])obj;
        preparedstatement.setNull(i, ((Integer)nullArgs[0]).intValue(), (String)nullArgs[1]);
        break;

      case 24: // '\030'
        Object dateArgs[] = (Object[])obj;
        preparedstatement.setDate(i, (Date)dateArgs[0], (Calendar)dateArgs[1]);
        break;

      case 25: // '\031'
        Object timestampArgs[] = (Object[])obj;
        preparedstatement.setTimestamp(i, (Timestamp)timestampArgs[0], (Calendar)timestampArgs[1]);
        break;

      case 26: // '\032'
        Object timeArgs[] = (Object[])obj;
        preparedstatement.setTime(i, (Time)timeArgs[0], (Calendar)timeArgs[1]);
        break;

      case 27: // '\033'
        Object charArgs[] = (Object[])obj;
        preparedstatement.setCharacterStream(i, (Reader)charArgs[0], ((Number)charArgs[1]).intValue());
        break;

      case 28: // '\034'
        preparedstatement.setURL(i, (URL)obj);
        break;

      case 29:
        // Tags 29 onward come from the JDBC 4 setters further down; single-value forms store the
        // stream or reader directly, without a length.
        preparedstatement.setAsciiStream(i, (InputStream)obj);
        break;

      case 30:
        preparedstatement.setBinaryStream(i, (InputStream)obj);
        break;

      case 31:
        preparedstatement.setBlob(i, (InputStream)obj);
        break;

      case 32:
        Object args32[] = (Object[])obj;
        // Stored by setBlob(int, InputStream, long) as {stream, Long length}, so the length is
        // cast to Long rather than Integer.
        preparedstatement.setBlob(i, (InputStream)args32[0], ((Long)args32[1]).longValue());
        break;

      case 33:
        preparedstatement.setCharacterStream(i, (Reader)obj);
        break;

      case 34:
        preparedstatement.setClob(i, (Reader)obj);
        break;

      case 35:
        Object args35[] = (Object[])obj;
        // Tags 35, 37 and 40 use the same {reader, Long length} layout as tag 32.
        preparedstatement.setClob(i, (Reader)args35[0], ((Long)args35[1]).longValue());
        break;

      case 36:
        preparedstatement.setNCharacterStream(i, (Reader)obj);
        break;

      case 37:
        Object args37[] = (Object[])obj;
        preparedstatement.setNCharacterStream(i, (Reader)args37[0], ((Long)args37[1]).longValue());
        break;

      case 38:
        // Tag 38 takes an NClob object, while 39 and 40 take a Reader for the same setNClob call.
        preparedstatement.setNClob(i, (NClob)obj);
        break;

      case 39:
        preparedstatement.setNClob(i, (Reader)obj);
        break;

      case 40:
        Object args40[] = (Object[])obj;
        preparedstatement.setNClob(i, (Reader)args40[0], ((Long)args40[1]).longValue());
        break;

      case 41:
        preparedstatement.setNString(i, (String)obj);
        break;

      case 42:
        preparedstatement.setRowId(i, (RowId)obj);
        break;

      case 43:
        preparedstatement.setSQLXML(i, (SQLXML)obj);
        break;
    }
  }

  public boolean isClosed()
      throws SQLException
  {
    // True before the first execute, after close, or when the driver reports the result set
    // closed; the connection is not consulted.
    return resultSet == null || resultSet.isClosed();
  }

  public synchronized int getHoldability()
      throws SQLException
  {
    checkResultSet();
    // Holdability is read from the executed result set, not kept as a setting of the row set.
    return resultSet.getHoldability();
  }

  public <T> T unwrap(Class<T> iface)
      throws SQLException
  {
    // Only unwraps to types this object itself implements; it never exposes the underlying
    // connection, statement or result set.
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new SQLException("Not a wrapper for " + iface.getName());
  }

  public boolean isWrapperFor(Class<?> iface)
      throws SQLException
  {
    // Consistent with unwrap: true exactly when unwrap would succeed.
    return iface.isInstance(this);
  }

  public synchronized <T> T getObject(String s, Class<T> type)
      throws SQLException
  {
    checkResultSet();
    // Typed conversion is left entirely to the driver.
    return resultSet.getObject(s, type);
  }

  public synchronized <T> T getObject(int i, Class<T> type)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getObject(i, type);
  }

  public synchronized NClob getNClob(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getNClob(s);
  }

  public synchronized NClob getNClob(int i)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getNClob(i);
  }

  public synchronized Reader getNCharacterStream(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getNCharacterStream(s);
  }

  public synchronized Reader getNCharacterStream(int i)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getNCharacterStream(i);
  }

  public synchronized RowId getRowId(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getRowId(s);
  }

  public synchronized RowId getRowId(int i)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getRowId(i);
  }

  public synchronized SQLXML getSQLXML(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getSQLXML(s);
  }

  public synchronized SQLXML getSQLXML(int i)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getSQLXML(i);
  }

  public synchronized String getNString(String s)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getNString(s);
  }

  public synchronized String getNString(int i)
      throws SQLException
  {
    checkResultSet();
    return resultSet.getNString(i);
  }

  public void setAsciiStream(String s, InputStream inputStream)
      throws SQLException
  {
    // Every setter keyed by a parameter name throws SQLFeatureNotSupportedException, because
    // parameters are buffered only by position.
    throw new SQLFeatureNotSupportedException("setAsciiStream by parameter name");
  }

  public void setAsciiStream(String s, InputStream inputStream, int j)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setAsciiStream by parameter name");
  }

  public void setAsciiStream(int i, InputStream inputStream)
      throws SQLException
  {
    // Tag 29 stores the stream alone; execute sends it with the no-length setAsciiStream.
    storeParameter((byte)29, i, inputStream);
  }

  public void setBigDecimal(String s, BigDecimal bigDecimal)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setBigDecimal by parameter name");
  }

  public void setBinaryStream(String s, InputStream inputStream)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setBinaryStream by parameter name");
  }

  public void setBinaryStream(String s, InputStream inputStream, int j)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setBinaryStream by parameter name");
  }

  public void setBinaryStream(int i, InputStream inputStream)
      throws SQLException
  {
    // Tag 30 stores the stream alone for the no-length setBinaryStream.
    storeParameter((byte)30, i, inputStream);
  }

  public void setBlob(String s, Blob blob)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setBlob by parameter name");
  }

  public void setBlob(String s, InputStream inputStream)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setBlob by parameter name");
  }

  public void setBlob(String s, InputStream inputStream, long length)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setBlob by parameter name");
  }

  public void setBlob(int i, InputStream inputStream)
      throws SQLException
  {
    // Tag 31 replays through setBlob with an InputStream, not a Blob object.
    storeParameter((byte)31, i, inputStream);
  }

  public void setBlob(int i, InputStream inputStream, long length)
      throws SQLException
  {
    // The length is boxed with Long.valueOf and unpacked by tag 32 as a long.
    storeParameter((byte)32, i, new Object[] {inputStream, Long.valueOf(length)});
  }

  public void setBoolean(String s, boolean flag)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setBoolean by parameter name");
  }

  public void setByte(String s, byte b)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setByte by parameter name");
  }

  public void setBytes(String s, byte[] bytes)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setBytes by parameter name");
  }

  public void setCharacterStream(String s, Reader reader)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setCharacterStream by parameter name");
  }

  public void setCharacterStream(String s, Reader reader, int j)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setCharacterStream by parameter name");
  }

  public void setCharacterStream(int i, Reader reader)
      throws SQLException
  {
    // Tag 33 stores the reader alone for the no-length setCharacterStream.
    storeParameter((byte)33, i, reader);
  }

  public void setClob(String s, Clob clob)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setClob by parameter name");
  }

  public void setClob(String s, Reader reader)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setClob by parameter name");
  }

  public void setClob(String s, Reader reader, long length)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setClob by parameter name");
  }

  public void setClob(int i, Reader reader)
      throws SQLException
  {
    // Tag 34 replays through setClob with a Reader.
    storeParameter((byte)34, i, reader);
  }

  public void setClob(int i, Reader reader, long length)
      throws SQLException
  {
    // Tag 35 pairs the reader with its Long length.
    storeParameter((byte)35, i, new Object[] {reader, Long.valueOf(length)});
  }

  public void setDate(String s, Date date)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setDate by parameter name");
  }

  public void setDate(String s, Date date, Calendar calendar)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setDate by parameter name");
  }

  public void setDouble(String s, double d)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setDouble by parameter name");
  }

  public void setFloat(String s, float f)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setFloat by parameter name");
  }

  public void setInt(String s, int j)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setInt by parameter name");
  }

  public void setLong(String s, long length)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setLong by parameter name");
  }

  public void setNCharacterStream(String s, Reader reader)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setNCharacterStream by parameter name");
  }

  public void setNCharacterStream(String s, Reader reader, long length)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setNCharacterStream by parameter name");
  }

  public void setNCharacterStream(int i, Reader reader)
      throws SQLException
  {
    // Tags 36 and 37 replay through setNCharacterStream without and with a length.
    storeParameter((byte)36, i, reader);
  }

  public void setNCharacterStream(int i, Reader reader, long length)
      throws SQLException
  {
    storeParameter((byte)37, i, new Object[] {reader, Long.valueOf(length)});
  }

  public void setNClob(String s, NClob nClob)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setNClob by parameter name");
  }

  public void setNClob(String s, Reader reader)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setNClob by parameter name");
  }

  public void setNClob(String s, Reader reader, long length)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setNClob by parameter name");
  }

  public void setNClob(int i, NClob nClob)
      throws SQLException
  {
    // The NClob object is stored as it is and cast back under tag 38.
    storeParameter((byte)38, i, nClob);
  }

  public void setNClob(int i, Reader reader)
      throws SQLException
  {
    storeParameter((byte)39, i, reader);
  }

  public void setNClob(int i, Reader reader, long length)
      throws SQLException
  {
    // Tag 40 pairs the reader with its Long length, like tags 32 and 35.
    storeParameter((byte)40, i, new Object[] {reader, Long.valueOf(length)});
  }

  public void setNString(String s, String value)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setNString by parameter name");
  }

  public void setNString(int i, String value)
      throws SQLException
  {
    // Tag 41 replays through setNString.
    storeParameter((byte)41, i, value);
  }

  public void setNull(String s, int j)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setNull by parameter name");
  }

  public void setNull(String s, int j, String value)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setNull by parameter name");
  }

  public void setObject(String s, Object object)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setObject by parameter name");
  }

  public void setObject(String s, Object object, int j)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setObject by parameter name");
  }

  public void setObject(String s, Object object, int j, int k)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setObject by parameter name");
  }

  public void setRowId(String s, RowId rowId)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setRowId by parameter name");
  }

  public void setRowId(int i, RowId rowId)
      throws SQLException
  {
    // Tag 42 replays through setRowId.
    storeParameter((byte)42, i, rowId);
  }

  public void setSQLXML(String s, SQLXML sQLXML)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setSQLXML by parameter name");
  }

  public void setSQLXML(int i, SQLXML sQLXML)
      throws SQLException
  {
    // Tag 43 replays through setSQLXML.
    storeParameter((byte)43, i, sQLXML);
  }

  public void setShort(String s, short sh)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setShort by parameter name");
  }

  public void setString(String s, String value)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setString by parameter name");
  }

  public void setTime(String s, Time time)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setTime by parameter name");
  }

  public void setTime(String s, Time time, Calendar calendar)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setTime by parameter name");
  }

  public void setTimestamp(String s, Timestamp timestamp)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setTimestamp by parameter name");
  }

  public void setTimestamp(String s, Timestamp timestamp, Calendar calendar)
      throws SQLException
  {
    throw new SQLFeatureNotSupportedException("setTimestamp by parameter name");
  }

  public void updateAsciiStream(String s, InputStream inputStream)
      throws SQLException
  {
    checkResultSet();
    // These JDBC 4 updaters are not synchronized, unlike most of the older updateXxx overloads
    // above, but follow the same guard-and-delegate pattern.
    resultSet.updateAsciiStream(s, inputStream);
  }

  public void updateAsciiStream(String s, InputStream inputStream, long length)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateAsciiStream(s, inputStream, length);
  }

  public void updateAsciiStream(int i, InputStream inputStream)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateAsciiStream(i, inputStream);
  }

  public void updateAsciiStream(int i, InputStream inputStream, long length)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateAsciiStream(i, inputStream, length);
  }

  public void updateBinaryStream(String s, InputStream inputStream)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateBinaryStream(s, inputStream);
  }

  public void updateBinaryStream(String s, InputStream inputStream, long length)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateBinaryStream(s, inputStream, length);
  }

  public void updateBinaryStream(int i, InputStream inputStream)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateBinaryStream(i, inputStream);
  }

  public void updateBinaryStream(int i, InputStream inputStream, long length)
      throws SQLException
  {
    checkResultSet();
    // The long length is handed to the driver unchanged; the older int-length overloads go to a
    // different driver method.
    resultSet.updateBinaryStream(i, inputStream, length);
  }

  public void updateBlob(String s, InputStream inputStream)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateBlob(s, inputStream);
  }

  public void updateBlob(String s, InputStream inputStream, long length)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateBlob(s, inputStream, length);
  }

  public void updateBlob(int i, InputStream inputStream)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateBlob(i, inputStream);
  }

  public void updateBlob(int i, InputStream inputStream, long length)
      throws SQLException
  {
    checkResultSet();
    // Blob content comes from the stream when the driver applies the update; nothing is read here.
    resultSet.updateBlob(i, inputStream, length);
  }

  public void updateCharacterStream(String s, Reader reader)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateCharacterStream(s, reader);
  }

  public void updateCharacterStream(String s, Reader reader, long length)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateCharacterStream(s, reader, length);
  }

  public void updateCharacterStream(int i, Reader reader)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateCharacterStream(i, reader);
  }

  public void updateCharacterStream(int i, Reader reader, long length)
      throws SQLException
  {
    checkResultSet();
    // Character content is read by the driver, so the reader must stay open until updateRow or
    // insertRow.
    resultSet.updateCharacterStream(i, reader, length);
  }

  public void updateClob(String s, Reader reader)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateClob(s, reader);
  }

  public void updateClob(String s, Reader reader, long length)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateClob(s, reader, length);
  }

  public void updateClob(int i, Reader reader)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateClob(i, reader);
  }

  public void updateClob(int i, Reader reader, long length)
      throws SQLException
  {
    checkResultSet();
    // Clob content from a reader follows the same rules as the character streams above.
    resultSet.updateClob(i, reader, length);
  }

  public void updateNCharacterStream(String s, Reader reader)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateNCharacterStream(s, reader);
  }

  public void updateNCharacterStream(String s, Reader reader, long length)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateNCharacterStream(s, reader, length);
  }

  public void updateNCharacterStream(int i, Reader reader)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateNCharacterStream(i, reader);
  }

  public void updateNCharacterStream(int i, Reader reader, long length)
      throws SQLException
  {
    checkResultSet();
    // National character variants forward the same way as their plain counterparts.
    resultSet.updateNCharacterStream(i, reader, length);
  }

  public void updateNClob(String s, NClob nClob)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateNClob(s, nClob);
  }

  public void updateNClob(String s, Reader reader)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateNClob(s, reader);
  }

  public void updateNClob(String s, Reader reader, long length)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateNClob(s, reader, length);
  }

  public void updateNClob(int i, NClob nClob)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateNClob(i, nClob);
  }

  public void updateNClob(int i, Reader reader)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateNClob(i, reader);
  }

  public void updateNClob(int i, Reader reader, long length)
      throws SQLException
  {
    checkResultSet();
    // Length-limited NClob updates pass the long length straight to the driver.
    resultSet.updateNClob(i, reader, length);
  }

  public void updateNString(String s, String value)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateNString(s, value);
  }

  public void updateNString(int i, String value)
      throws SQLException
  {
    checkResultSet();
    // Updates the national string column on the current or insert row only.
    resultSet.updateNString(i, value);
  }

  public void updateRowId(String s, RowId rowId)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateRowId(s, rowId);
  }

  public void updateRowId(int i, RowId rowId)
      throws SQLException
  {
    checkResultSet();
    // RowId updates depend on the driver supporting them on this result set.
    resultSet.updateRowId(i, rowId);
  }

  public void updateSQLXML(String s, SQLXML sQLXML)
      throws SQLException
  {
    checkResultSet();
    resultSet.updateSQLXML(s, sQLXML);
  }

  public void updateSQLXML(int i, SQLXML sQLXML)
      throws SQLException
  {
    checkResultSet();
    // Like every updater, this needs a current or insert row on an updatable result set; with the
    // read-only concurrency the constructors default to, JDBC result sets reject updates.
    resultSet.updateSQLXML(i, sQLXML);
  }

}
