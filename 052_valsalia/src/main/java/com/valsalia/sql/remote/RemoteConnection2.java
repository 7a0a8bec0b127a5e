/*
 * Acts as the client-side JDBC Connection for a remote session, sending every state change and
 * query through the RemoteSession2 held in protocol. Auto-commit, read-only, catalog, isolation
 * and holdability are cached in fields and pushed to the server only when the requested value
 * differs, so their getters answer locally. Statements are built by protocol, then recorded as
 * weak references in openStatements so that close can close those still alive before releasing the
 * session. The protected query methods forward each database-metadata lookup to protocol and
 * return its rows as an ObjectList, while client info is kept in a local Properties object.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.Context;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ConfiguredBase;
import com.valsalia.sql.common.ObjectSerializer;
import com.valsalia.sql.common.ResultHandler;

import java.lang.ref.WeakReference;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class RemoteConnection2 extends ConfiguredBase implements Connection {
  /**
   * Session used for all remote calls of this connection; finalize sets it to null, so nothing may
   * use it after finalization.
   */
  protected RemoteSession2 protocol;
  protected int fetchSize = 1000;
  /**
   * Local copy of the server's auto-commit mode; it starts true, and getAutoCommit returns it
   * without asking the server.
   */
  private boolean autoCommit = true;
  /**
   * Set by close, or by isClosed when the server reports the connection gone; it is never reset,
   * so a closed connection stays closed.
   */
  private boolean closed = false;
  /**
   * Created lazily by getMetaData and then reused; transient keeps it out of any serialized form
   * of this object.
   */
  private transient DatabaseMetaData metaData = null;
  private boolean readOnly = false;
  private String catalog = null;
  /**
   * Cached isolation level; it starts at read-uncommitted, is changed only by
   * setTransactionIsolation, and is never read back from the server.
   */
  private int isolationLevel = TRANSACTION_READ_UNCOMMITTED;
  /**
   * Null until getTypeMap or setTypeMap is called.
   */
  private Map typeMap = null;
  private static final int NO_FLAGS = 0;
  /**
   * Holds one WeakReference per registered statement, so a statement the caller drops can still be
   * garbage collected; every access synchronizes on this list.
   */
  private ObjectList openStatements = new ObjectList(10);
  /**
   * Cached connection holdability; setHoldability accepts only the two ResultSet hold constants.
   */
  private int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;

  protected Context getSettings() {
    return config;
  }

  public void collectAll(Vector resources) {
  }

  private void setFetchSize(int newFetchSize) {
    config.fetchSize = newFetchSize;
    fetchSize = newFetchSize + 200;
  }

  /**
   * The base class receives the context, its configuration and the parent handler; close and
   * isClosed notify that parent, when one is set, once the connection is found closed.
   */
  public RemoteConnection2(RemoteSession2 sess, Context info, ResultHandler parent) throws
      SQLException {
    super(info, info.config, parent);
    protocol = sess;
  }

  /**
   * Defaults to a forward-only, read-only call; the three-argument form then adds close-at-commit
   * holdability before the remote prepare.
   */
  public CallableStatement prepareCall(String sql) throws SQLException {
    return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY,
                       ResultSet.CONCUR_READ_ONLY);
  }

  public CallableStatement
      prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws
      SQLException {
    return prepareCall(sql, resultSetType, resultSetConcurrency,
                       ResultSet.CLOSE_CURSORS_AT_COMMIT);
  }

  public CallableStatement
      prepareCall(String sql, int resultSetType, int resultSetConcurrency,
                  int resultSetHoldability) throws SQLException {
    // Fails fast on a closed connection, lets the server prepare the call, then registers the
    // statement so close can reach it; if the remote prepare throws, nothing is registered.
    ensureOpen();
    CallableStatement st = protocol.prepareCall(this, sql, resultSetType,
                                                resultSetConcurrency,
                                                resultSetHoldability);
    registerStatement(st);
    return st;
  }

  public String nativeSQL(String sql) throws SQLException {
    // No driver-side translation is done: the SQL is returned unchanged.
    return sql;
  }

  public void setAutoCommit(boolean b) throws SQLException {
    if (autoCommit != b) {
      ensureOpen();
      // The cache is updated after the remote call, so if that call throws, the old value is
      // still reported locally.
      protocol.setAutoCommit(b);
      autoCommit = b;
    }
  }

  public boolean getAutoCommit() throws SQLException {
    // Answers from the cache without a remote call.
    return autoCommit;
  }

  public void commit() throws SQLException {
    protocol.commit();
  }

  public void rollback() throws SQLException {
    // A full rollback: protocol sends the savepoint-rollback request with a null argument in place
    // of a savepoint id and name.
    protocol.rollback();
  }

  public void close() throws SQLException {
    // Closing happens once: the flag is set first, so a repeated or re-entrant call, such as the
    // one from finalize, returns at once.
    if (!closed) {
      closed = true;
      SQLException first = null;
      synchronized (openStatements) {
        // Walks from the end so removeAt never shifts an entry not yet visited; entries whose
        // statement was already collected are simply dropped.
        for (int i = openStatements.size() - 1; i >= 0; i--) {
          Statement st = (Statement) ( (WeakReference) openStatements.
                                      get(i)).get();
          openStatements.removeAt(i);
          if (st != null) {
            try {
              st.close();
            } catch (SQLException se) {
              // Failures are chained newest-first: if the statements at indexes 2 and 0 both fail,
              // index 2 fails first, then index 0's exception takes it as next and is the one
              // thrown.
              se.setNextException(first);
              first = se;
            }
          }
        }
      }
      // The session is released and the parent notified even when some statements failed; only
      // after that is the collected exception thrown.
      protocol.release();
      if (parent != null) {
        handleEvent(201, this);
      }
      if (first != null) {
        throw first;
      }
    }
  }

  protected void finalize() {
    // Runs for connections that were never closed: close errors are ignored, and the fields are
    // cleared afterwards so the statements and session are no longer referenced from here.
    try {
      close(); //remove from parent, unregister all underlying Statements.
    } catch (SQLException ex) {
    }
    metaData = null;
    openStatements = null;
    protocol = null;
  }

  public boolean isClosed() throws SQLException {
    // Asks the server only while the local flag is still false; once the server reports closed,
    // the flag is set and the parent is told, so later calls return true without a remote call.
    if (!closed) {
      closed = protocol.isRemoteClosed();
      if (closed && parent != null) {
        parent.handleEvent(201, this);
      }
    }
    return closed;
  }

  protected void ensureOpen() throws SQLException {
    // Guard used before remote work that needs a live connection; it checks only the local flag,
    // not the server.
    if (closed) {
      throw SQLState.SQLException("This connection is already closed.",
                                            32771);
    }
  }

  public DatabaseMetaData getMetaData() throws SQLException {
    // Builds the metadata object on first use from this connection and the configured URL, then
    // returns that same instance each time.
    ensureOpen();
    if (metaData == null) {
      metaData = new RemoteDatabaseMetaData3(this, config.url);
    }
    return metaData;
  }

  public void setReadOnly(boolean b) throws SQLException {
    // Only a change is sent to the server; unlike setAutoCommit, the cached value is updated
    // before the remote call.
    if (readOnly != b) {
      readOnly = b;
      protocol.setReadOnly(b);
    }
  }

  public boolean isReadOnly() throws SQLException {
    return readOnly;
  }

  public void setCatalog(String catalog) throws SQLException {
    // Like setReadOnly, the new catalog is cached before the remote call, and the open check runs
    // only when a change is about to be sent.
    if (this.catalog != catalog) {
      ensureOpen();
      this.catalog = catalog;
      protocol.setCatalog(catalog);
    }
  }

  public String getCatalog() throws SQLException {
    return catalog;
  }

  /**
   * The name the statements pass to their value conversions: the catalog, as the engine
   * connection passes the catalog it keeps in its settings.
   */
  protected String getRemoteName() {
    return catalog;
  }

  public void setTransactionIsolation(int level) throws SQLException {
    // The level is not validated here: any int that differs from the cache is cached and sent to
    // the server as is.
    if (isolationLevel != level) {
      isolationLevel = level;
      protocol.setTransactionIsolation(level);
    }
  }

  public int getTransactionIsolation() throws SQLException {
    return isolationLevel;
  }

  public SQLWarning getWarnings() throws SQLException {
    // Warnings live on the server: each call fetches them remotely, and clearWarnings asks the
    // server to drop them.
    return this.protocol.readWarnings();
  }

  public void clearWarnings() throws SQLException {
    protocol.clearRemoteWarnings();
  }

  public Statement createStatement() throws SQLException {
    return createStatement(ResultSet.TYPE_FORWARD_ONLY,
                           ResultSet.CONCUR_READ_ONLY);
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws
      SQLException {
    // Adds close-at-commit holdability and delegates to the three-argument form, which does the
    // open check and the registration.
    return createStatement(resultSetType, resultSetConcurrency,
                           ResultSet.CLOSE_CURSORS_AT_COMMIT);
  }

  public Statement createStatement(int resultSetType,
                                   int resultSetConcurrency,
                                   int resultSetHoldability) throws
      SQLException {
    // Same sequence as prepareCall: open check, remote creation through protocol, then
    // registration so close can reach the statement.
    ensureOpen();
    Statement st = protocol.createStatement(this, resultSetType,
                                            resultSetConcurrency,
                                            resultSetHoldability);
    registerStatement(st);
    return st;
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException {
    return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
                            ResultSet.CONCUR_READ_ONLY);
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType,
                                            int resultSetConcurrency) throws
      SQLException {
    return prepareStatement(sql, resultSetType, resultSetConcurrency,
                            ResultSet.CLOSE_CURSORS_AT_COMMIT);
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType,
                                            int resultSetConcurrency,
                                            int resultSetHoldability) throws
      SQLException {
    // Same sequence as createStatement, except that the SQL text is sent along with the result-set
    // options.
    ensureOpen();
    PreparedStatement st = protocol.prepareStatement(this, sql,
        resultSetType, resultSetConcurrency, resultSetHoldability);
    registerStatement(st);
    return st;
  }

  public Map getTypeMap() throws SQLException {
    // Created empty on first request and then returned itself, so changes a caller makes to the
    // returned map are kept.
    if (typeMap == null) {
      typeMap = new HashMap(0);
    }
    return typeMap;
  }

  public void setTypeMap(Map map) throws SQLException {
    // Stores the caller's map as given; after a null, the next getTypeMap creates a new empty map.
    typeMap = map;
  }

  protected String getDatabaseUrl() {
    return config.url;
  }

  private void registerStatement(Statement st) {
    // Synchronized on the list, like close and unregisterStatement, so statements registered from
    // different threads are not lost.
    synchronized (openStatements) {
      WeakReference wr = new WeakReference(st);
      openStatements.add(wr);
    }
  }

  protected void unregisterStatement(Statement st) {
    synchronized (openStatements) {
      // Compares by identity and scans the whole list, so every entry for the statement is
      // removed; walking backwards keeps removeAt from skipping entries.
      for (int i = openStatements.size() - 1; i >= 0; i--) {
        if ( ( (WeakReference) openStatements.get(i)).get() == st) {
          openStatements.removeAt(i);
        }
      }
    }
  }

  public void setHoldability(int holdability) throws SQLException {
    // Rejects any value other than the two ResultSet hold constants before the cache is touched; a
    // valid value is sent only when it differs.
    if (holdability != ResultSet.HOLD_CURSORS_OVER_COMMIT &&
        holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT) {
      throw SQLState.SQLException(
          "Connection.setHoldability(int holdability) only accept ResultSet.HOLD_CURSORS_OVER_COMMIT, or ResultSet.CLOSE_CURSORS_AT_COMMIT",
          139299);
    }
    if (this.holdability != holdability) {
      this.holdability = holdability;
      protocol.setHoldability(holdability);
    }
  }

  public int getHoldability() throws SQLException {
    return holdability;
  }

  public Savepoint setSavepoint() throws SQLException {
    // The server's reply is an array whose first element is an int[] holding the savepoint id and
    // whose second is the name; ObjectSerializer builds the Savepoint from both.
    Object[] rawData = protocol.createSavepoint();
    return ObjectSerializer.createSavepoint( ( (int[]) rawData[0])[0], (String) rawData[1]);
  }

  public Savepoint setSavepoint(String name) throws SQLException {
    Object[] rawData = protocol.createNamedSavepoint(name);
    return ObjectSerializer.createSavepoint( ( (int[]) rawData[0])[0], (String) rawData[1]);
  }

  public void rollback(Savepoint savepoint) throws SQLException {
    // A null savepoint is rejected locally; otherwise its id and name are sent to the server.
    if (savepoint == null) {
      throw SQLState.SQLException("savepoint is null", 139299);
    }
    protocol.rollbackToSavepoint(savepoint.getSavepointId(),
                                 savepoint.getSavepointName());
  }

  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    if (savepoint == null) {
      throw SQLState.SQLException("savepoint is null", 139299);
    }
    protocol.releaseSavepoint(savepoint.getSavepointId(),
                              savepoint.getSavepointName());
  }

  public PreparedStatement prepareStatement(String sql,
                                            int autoGeneratedKeys) throws
      SQLException {
    // Prepares with the default options, then sets the generated-keys mode on the result, which
    // must be a RemoteStatementImpl for this cast to succeed.
    PreparedStatement st = prepareStatement(sql);
    ( (RemoteStatementImpl) st).setGeneratedKeysMode(autoGeneratedKeys);
    return st;
  }

  public PreparedStatement prepareStatement(String sql,
                                            int[] columnIndexes) throws
      SQLException {
    return prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
  }

  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws
      SQLException {
    return prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
  }
////////////////////////
//DatabaseMetaData

  protected String getServerName() {
    // If the product-name query fails, a fixed description is returned instead of throwing.
    try {
      return this.protocol.getProductName();
    } catch (SQLException ex) {
      return "HXTT Remote JDBC package";
    }
  }

  protected String getServerInfo() {
    // Returns the same product name as getServerName, with the same fallback.
    try {
      return this.protocol.getProductName();
    } catch (SQLException ex) {
      return "HXTT Remote JDBC package";
    }
  }

  protected ObjectList queryTables(String catalog, String schema,
                                   String tableName_REGEX_SQL, String[] types,
                                   String colsName_SQL) throws SQLException {
    // The metadata queries from here on hand their arguments to protocol unchanged and return its
    // rows as an ObjectList; nothing is filtered or cached on this side.
    return protocol.queryTablesRemote(catalog, schema, tableName_REGEX_SQL,
                                      types, colsName_SQL);
  }

  protected ObjectList queryPrimaryKeys(String catalog, String schema,
                                        String tableName_SQL,
                                        String selectColName) throws
      SQLException {
    return protocol.queryPrimaryKeysRemote(catalog, schema, tableName_SQL,
                                           selectColName);
  }

  protected ObjectList queryProcedures(String catalog, String schema,
                                       String procedureName_REGEX_SQL,
                                       String columnName_SQL) throws
      SQLException {
    return protocol.queryProceduresRemote(catalog, schema,
        procedureName_REGEX_SQL, columnName_SQL);
  }

  protected ObjectList
      queryProcedureColumns(String catalog, String schema,
                            String procedureName_SQL) throws SQLException {
    return protocol.queryProcedureColumnsRemote(catalog, schema,
                                                procedureName_SQL);
  }

  protected ObjectList getTypeInfo() throws SQLException {
    return protocol.getTypeInfoRemote();
  }

  protected ObjectList getCatalogs() throws SQLException {
    return this.protocol.getCatalogsRemote();
  }

  protected ObjectList getTableTypes() throws SQLException {
    return this.protocol.getTableTypesRemote();
  }

  protected ObjectList getUdts() throws SQLException {
    return this.protocol.getUdtsRemote();
  }

  protected ObjectList queryIndexInfo(String catalog, String schema,
                                      String tableName_SQL, boolean unique,
                                      boolean approximate) throws
      SQLException {
    return this.protocol.queryIndexInfoRemote(catalog, schema, tableName_SQL,
                                              unique, approximate);
  }

  protected ObjectList queryBestRowIdentifier(String catalog, String schema,
                                              String tableName_SQL) throws
      SQLException {
    return this.protocol.queryBestRowIdentifierRemote(catalog, schema,
        tableName_SQL);
  }

  protected ObjectList queryIndexes(String catalog, String schema,
                                    String tableName_SQL, int type,
                                    boolean references) throws SQLException {
    return this.protocol.queryIndexesRemote(catalog, schema, tableName_SQL, type, references);
  }

  protected ObjectList queryVersionColumns(String catalog, String schema,
                                           String tableName_SQL) throws
      SQLException {
    return this.protocol.queryVersionColumnsRemote(catalog, schema,
        tableName_SQL);
  }

  protected ObjectList queryExportedKeys(String catalog, String schema,
                                         String tableName_SQL) throws
      SQLException {
    return this.protocol.queryExportedKeysRemote(catalog, schema,
                                                 tableName_SQL);
  }

  protected ObjectList queryImportedKeys(String catalog, String schema,
                                         String tableName_SQL) throws
      SQLException {
    return this.protocol.queryImportedKeysRemote(catalog, schema,
                                                 tableName_SQL);
  }

  protected ObjectList queryColumns(String catalog, String schema,
                                    String tableName_REGEX_SQL,
                                    String columnNameSelectExpr_SQL,
                                    String columnName_REGEX_SQL,
                                    String columnNames_SQL_12343) throws
      SQLException {
    return this.protocol.queryColumnsRemote(catalog, schema,
                                            tableName_REGEX_SQL,
                                            columnNameSelectExpr_SQL,
                                            columnName_REGEX_SQL,
                                            columnNames_SQL_12343);
  }

  protected ObjectList queryTablePrivileges(String catalog, String schema,
                                            String tableName_REGEX_SQL,
                                            int[] scopes) throws
      SQLException {
    return this.protocol.queryTablePrivilegesRemote(catalog, schema,
                                                    tableName_REGEX_SQL,
                                                    scopes);
  }

  protected ObjectList queryAttributes(String catalog, String schema,
                                       String typeName_REGEX_SQL) throws
      SQLException {
    return this.protocol.queryAttributesRemote(catalog, schema,
                                               typeName_REGEX_SQL);
  }

  protected ObjectList queryFunctions(String catalog, String schema,
                                      String functionName_REGEX_SQL,
                                      String columnName_REGEX_SQL) throws
      SQLException {
    return this.protocol.queryFunctionsRemote(catalog, schema,
                                              functionName_REGEX_SQL,
                                              columnName_REGEX_SQL);
  }

    // ------------------------------ JDBC 4 ------------------------------

    private final java.util.Properties clientInfo = new java.util.Properties();

    /**
     * The create methods from here to createStruct all throw SQLFeatureNotSupportedException; no
     * such value is built locally.
     */
    public java.sql.Clob createClob() throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("createClob is not supported");
    }

    public java.sql.Blob createBlob() throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("createBlob is not supported");
    }

    public java.sql.NClob createNClob() throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("createNClob is not supported");
    }

    public java.sql.SQLXML createSQLXML() throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("createSQLXML is not supported");
    }

    public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("createArrayOf is not supported");
    }

    public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("createStruct is not supported");
    }

    /**
     * Valid while the remote connection reports it open.
     */
    public boolean isValid(int timeout) throws SQLException {
        // A negative timeout is rejected; any other value, including 0, is not used further, and
        // validity is just the result of isClosed, which may make one remote call.
        if (timeout < 0) {
            throw SQLState.SQLException("timeout can not be < 0", 655616);
        }
        return !isClosed();
    }

    public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {
        // A null value removes the entry, since Properties cannot hold null values.
        if (value == null) {
            clientInfo.remove(name);
        } else {
            clientInfo.setProperty(name, value);
        }
    }

    public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException {
        // Replaces the whole set: the old entries are cleared first, and a null argument leaves it
        // empty.
        clientInfo.clear();
        if (properties != null) {
            clientInfo.putAll(properties);
        }
    }

    public String getClientInfo(String name) throws SQLException {
        return clientInfo.getProperty(name);
    }

    public java.util.Properties getClientInfo() throws SQLException {
        // Returns a copy, so changes to it do not affect this connection's client info.
        return (java.util.Properties) clientInfo.clone();
    }

    /**
     * The remote connection has no schemas: the request is ignored, as JDBC allows.
     */
    public void setSchema(String schema) throws SQLException {
    }

    public String getSchema() throws SQLException {
        // Always null, matching setSchema ignoring its argument.
        return null;
    }

    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        // The executor is not used; the connection is closed on the calling thread.
        close();
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
        // Stores the timeout in the shared configuration; the executor is not used and the value
        // is not checked.
        config.networkTimeout = milliseconds;
    }

    public int getNetworkTimeout() throws SQLException {
        return config.networkTimeout;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Only this object itself can be unwrapped; other interfaces raise an SQLException from
        // SQLState rather than SQLFeatureNotSupportedException.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 655616);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
