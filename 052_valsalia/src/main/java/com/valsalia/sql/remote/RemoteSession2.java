/*
 * Carries out the remote operations of connections, statements and result sets over one remote
 * reference, one method per request code. Each method packs its arguments into the shape the
 * server expects, with scalars wrapped in one-element int[] or boolean[] and several arguments
 * grouped in an Object[], and casts the reply to the expected type, so a reply of another type
 * surfaces as ClassCastException. Factory methods turn a returned handle into a new RemoteSession2
 * attached to the same session, which the statement objects then use for their own calls. connect
 * logs in and builds the RemoteConnection2 that the rest hangs from.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.Context;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.ResultHandler;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

class RemoteSession2 extends RemoteReference {

  protected RemoteSession2(byte[] hRef) {
    // The byte handle is passed to RemoteReference as given; connect replaces it with the handle
    // returned by the login.
    super(hRef);
  }

  //////////////////////////////////////
  //Connection

  protected SQLWarning readWarnings() throws SQLException {
    Object obj = invoke(65537);
    // SQLWarning extends SQLException, so the warning test has to come first: null means no
    // warnings, a warning is returned, and any other reply is cast to SQLException and thrown.
    if (obj != null && ! (obj instanceof SQLWarning)) {
      throw (SQLException) obj;
    }
    return (SQLWarning) obj;
  }

  protected void clearRemoteWarnings() throws SQLException {
    invoke(4098);
  }

  protected boolean isRemoteClosed() throws SQLException {
    // The reply must be a Boolean; it is unboxed without a null check.
    return ( (Boolean) invoke(4100)).booleanValue();
  }

  protected Statement createStatement(RemoteConnection2 conn, int resultSetType,
                                      int resultSetConcurrency,
                                      int resultSetHoldability) throws
      SQLException {
    // The three result-set options go as one int[] in the order type, concurrency, holdability;
    // the reply is the new statement's handle.
    Object obj = invokeWithArg(8193,
                               new int[] {
                               resultSetType, resultSetConcurrency,
                               resultSetHoldability});
    RemoteSession2 sess = new RemoteSession2( (byte[]) obj);
    // The child is attached to this instance's session, so its calls use the same session object
    // as the connection.
    sess.attach(session);
    return new RemoteStatementImpl(sess, conn, resultSetType,
                                   resultSetConcurrency, resultSetHoldability);
  }

  protected PreparedStatement
      prepareStatement(RemoteConnection2 conn, String sql, int resultSetType,
                       int resultSetConcurrency, int resultSetHoldability) throws
      SQLException {
    // The SQL and the option array go together in an Object[]; the reply is an Object[] holding
    // the statement handle and an int[] whose first element is the parameter count.
    Object[] obj = (Object[]) invokeWithArg(
        8194,
        new Object[] {
        sql, new int[] {resultSetType, resultSetConcurrency, resultSetHoldability}});
    byte[] h_r = (byte[]) obj[0];
    int paramCount = ( (int[]) obj[1])[0];
    RemoteSession2 sess = new RemoteSession2(h_r);
    sess.attach(session);
    return new PreparedStatementImpl(sess, conn, resultSetType,
                                     resultSetConcurrency,
                                     resultSetHoldability, paramCount);
  }

  protected CallableStatement
      prepareCall(RemoteConnection2 conn, String sql, int resultSetType,
                  int resultSetConcurrency, int resultSetHoldability) throws
      SQLException {
    // Same request and reply shape as prepareStatement, under its own request code, producing a
    // RemoteCallableStatement.
    Object[] obj = (Object[]) invokeWithArg(
        8261,
        new Object[] {
        sql, new int[] {resultSetType, resultSetConcurrency, resultSetHoldability}});
    byte[] h_r = (byte[]) obj[0];
    int paramCount = ( (int[]) obj[1])[0];
    RemoteSession2 sess = new RemoteSession2(h_r);
    sess.attach(session);
    return new RemoteCallableStatement(sess, conn, resultSetType,
                                       resultSetConcurrency,
                                       resultSetHoldability, paramCount);
  }

  protected void setAutoCommit(boolean autoCommit) throws SQLException {
    // Booleans and ints are sent as one-element arrays, matching the argument shapes used
    // throughout this class.
    invokeWithArg(8195, new boolean[] { autoCommit});
  }

  protected void setCatalog(String catalog) throws SQLException {
    invokeWithArg(8196, catalog);
  }

  protected void setHoldability(int holdability) throws SQLException {
    invokeWithArg(8197, new int[] { holdability});
  }

  protected void setReadOnly(boolean readOnly) throws SQLException {
    invokeWithArg(8198, new boolean[] { readOnly});
  }

  protected void setTransactionIsolation(int isolationLevel) throws
      SQLException {
    invokeWithArg(8199, new int[] { isolationLevel});
  }

  //////////////////////////////////////
  //connection savepoint

  protected Object[] createSavepoint() throws SQLException {
    return (Object[]) invoke(8256);
  }

  protected Object[] createNamedSavepoint(String name) throws SQLException {
    return (Object[]) invokeWithArg(8257, name);
  }

  protected void rollbackToSavepoint(int id, String name) throws SQLException {
    // Savepoint rollback and full rollback share one request code; here the argument is the id in
    // an int[] plus the name.
    invokeWithArg(8258,
                  new Object[] {new int[] {id}, name});
  }

  protected void rollback() throws SQLException {
    // A null argument distinguishes this full rollback from rollbackToSavepoint, which uses the
    // same request code.
    invokeWithArg(8258, (Object) null);
  }

  protected void commit() throws SQLException {
    invoke(8260);
  }

  protected void releaseSavepoint(int id, String name) throws SQLException {
    invokeWithArg(8259,
                  new Object[] {new int[] {id}, name});
  }

  //////////////////////////////////////
  //DatabaseMetaData

  protected String getServerCatalog() throws SQLException {
    return (String) invoke(8200);
  }

  protected String getProductName() throws SQLException {
    return (String) invoke(8201);
  }

  protected ObjectList queryTablesRemote(String catalog, String schema,
                                         String tableName_REGEX_SQL,
                                         String[] types,
                                         String colsName_SQL) throws
      SQLException {
    // Metadata queries send their arguments in the caller's order inside one Object[], nulls
    // included, and cast the reply to an ObjectList of rows.
    return (ObjectList) invokeWithArg(8208,
                                      new Object[] {
                                      catalog, schema, tableName_REGEX_SQL, types,
                                      colsName_SQL});
  }

  protected ObjectList queryPrimaryKeysRemote(String catalog, String schema,
                                              String tableName_SQL,
                                              String selectColName) throws
      SQLException {
    return (ObjectList) invokeWithArg(8209,
                                      new Object[] {
                                      catalog, schema, tableName_SQL, selectColName});
  }

  protected ObjectList queryProceduresRemote(String catalog, String schema,
                                             String procedureName_REGEX_SQL,
                                             String columnName_SQL) throws
      SQLException {
    return (ObjectList) invokeWithArg(8210,
                                      new Object[] {
                                      catalog, schema, procedureName_REGEX_SQL,
                                      columnName_SQL});
  }

  protected ObjectList getTypeInfoRemote() throws SQLException {
    return (ObjectList) invoke(8211);
  }

  protected ObjectList getCatalogsRemote() throws SQLException {
    return (ObjectList) invoke(8212);
  }

  protected ObjectList getTableTypesRemote() throws SQLException {
    return (ObjectList) invoke(8213);
  }

  protected ObjectList getUdtsRemote() throws SQLException {
    return (ObjectList) invoke(8214);
  }

  protected ObjectList queryIndexInfoRemote(String catalog, String schema,
                                            String tableName_SQL,
                                            boolean unique,
                                            boolean approximate) throws
      SQLException {
    // The two flags travel together as one boolean[] {unique, approximate} after the three names.
    return (ObjectList) invokeWithArg(8215,
                                      new Object[] {
                                      catalog, schema, tableName_SQL,
                                      new boolean[] {unique, approximate}});
  }

  protected ObjectList queryBestRowIdentifierRemote(String catalog,
      String schema,
      String tableName_SQL) throws SQLException {
    return (ObjectList) invokeWithArg(8216,
                                      new Object[] {catalog, schema, tableName_SQL});
  }

  protected ObjectList queryIndexesRemote(String catalog, String schema,
                                          String tableName_SQL, int type,
                                          boolean references) throws
      SQLException {
    // type and references are wrapped separately, as an int[] and a boolean[], after the three
    // names.
    return (ObjectList) invokeWithArg(8217,
                                      new Object[] {
                                      catalog, schema, tableName_SQL, new int[] {type},
                                      new boolean[] {references}});
  }

  protected ObjectList queryVersionColumnsRemote(String catalog, String schema,
                                                 String tableName_SQL) throws
      SQLException {
    return (ObjectList) invokeWithArg(8224,
                                      new Object[] {catalog, schema, tableName_SQL});
  }

  protected ObjectList queryExportedKeysRemote(String catalog, String schema,
                                               String tableName_SQL) throws
      SQLException {
    return (ObjectList) invokeWithArg(8225,
                                      new Object[] {catalog, schema, tableName_SQL});
  }

  protected ObjectList queryImportedKeysRemote(String catalog, String schema,
                                               String tableName_SQL) throws
      SQLException {
    return (ObjectList) invokeWithArg(8226,
                                      new Object[] {catalog, schema, tableName_SQL});
  }

  protected ObjectList queryProcedureColumnsRemote(String catalog,
      String schema, String procedureName_SQL) throws SQLException {
    return (ObjectList) invokeWithArg(8227,
                                      new Object[] {catalog, schema, procedureName_SQL});
  }

  protected ObjectList
      queryColumnsRemote(String catalog, String schema,
                         String tableName_REGEX_SQL,
                         String columnNameSelectExpr_SQL,
                         String columnName_REGEX_SQL,
                         String columnNames_SQL_12343) throws SQLException {
    return (ObjectList) invokeWithArg(8228,
                                      new Object[] {
                                      catalog, schema, tableName_REGEX_SQL,
                                      columnNameSelectExpr_SQL, columnName_REGEX_SQL,
                                      columnNames_SQL_12343});
  }

  protected ObjectList queryTablePrivilegesRemote(String catalog,
      String schema,
      String tableName_REGEX_SQL,
      int[] scopes) throws SQLException {
    return (ObjectList) invokeWithArg(8229,
                                      new Object[] {catalog, schema, tableName_REGEX_SQL, scopes});
  }

  protected ObjectList queryAttributesRemote(String catalog, String schema,
                                             String typeName_REGEX_SQL) throws
      SQLException {
    return (ObjectList) invokeWithArg(8230,
                                      new Object[] {catalog, schema, typeName_REGEX_SQL});
  }

  protected ObjectList queryFunctionsRemote(String catalog, String schema,
                                            String functionName_REGEX_SQL,
                                            String columnName_REGEX_SQL) throws
      SQLException {
    return (ObjectList) invokeWithArg(8231,
                                      new Object[] {catalog, schema, functionName_REGEX_SQL, columnName_REGEX_SQL});
  }

  //////////////////////////////////////
  //ResultSet

  protected Object getColumnValue(int colIndex) throws SQLException {
    // The column index is passed as given; the reply is returned as an Object with no conversion
    // here.
    return invokeWithArg(28673,
                         new int[] {colIndex});
  }

  protected int getColumnIndex(String colName) throws SQLException {
    // The reply may be any Number; only its int value is returned.
    return ( (Number) invokeWithArg(28674,
                                    colName)).intValue();
  }

  protected ResultSetMetaData getResultSetMetaData() throws SQLException {
    return (ResultSetMetaData) invoke(12289);
  }

  protected Object[] fetchRows(int rows, String condition) throws SQLException {
    // The row count and the condition string go together in one Object[]; the reply is returned as
    // an Object[] whose layout is left to the caller.
    return (Object[]) invokeWithArg(16385,
                                    new Object[] {
                                    new int[] {rows}, condition});
  }

  protected Object[] updateRows(int rows, Object[] buff) throws SQLException {
    return (Object[]) invokeWithArg(16386,
                                    new Object[] {
                                    new int[] {rows}, buff});
  }

  protected void setRowSetMode(boolean isRowSet) throws SQLException {
    invokeWithArg(16387, new boolean[] { isRowSet});
  }

  //////////////////////////////////////
  //PreparedStatement

  protected Object[] getParameters() throws SQLException {
    return (Object[]) invoke(20482);
  }

  protected Object[][] getBatchResult(int start, int length) throws
      SQLException {
    // start and length travel as one int[] in that order; the reply is a two-dimensional Object
    // array.
    return (Object[][]) invokeWithArg(20483,
                                      new int[] {start, length});
  }

  protected void clearBatch() throws SQLException {
    invoke(20484);
  }

  protected void setBatchParams(boolean[] hasValue, Object[] values) throws
      SQLException {
    // The hasValue flags and the values go as two parallel arrays inside one Object[].
    invokeWithArg(20485,
                  new Object[] {hasValue, values});
  }

  protected void setParams(Object[] values) throws SQLException {
    invokeWithArg(20486, (Object) values);
  }

  protected boolean hasMoreResults() throws SQLException {
    return ( (Boolean) invoke(20487)).booleanValue();
  }

  protected boolean isEof() throws SQLException {
    return ( (Boolean) invoke(20488)).booleanValue();
  }

  protected boolean isLastRow() throws SQLException {
    return ( (Boolean) invoke(20489)).booleanValue();
  }

  protected boolean isColumnNullable(int colIndex) throws SQLException {
    return ( (Boolean) invokeWithArg(20496,
                                     new int[] {colIndex})).booleanValue();
  }

  protected int getResultCount() throws SQLException {
    return ( (Number) invoke(20497)).intValue();
  }

  protected void resetStream() throws SQLException {
    invoke(20498);
  }

  protected boolean hasGeneratedKeys() throws SQLException {
    return ( (Boolean) invoke(20499)).booleanValue();
  }

  protected boolean isFetchDone() throws SQLException {
    return ( (Boolean) invoke(20500)).booleanValue();
  }

  protected boolean isForwardOnly() throws SQLException {
    return ( (Boolean) invoke(20501)).booleanValue();
  }

  protected boolean isScrollable() throws SQLException {
    return ( (Boolean) invoke(20502)).booleanValue();
  }

  /**
   * Logs in over the given session and returns the connection built on it; the session's fetchSize
   * and sessionKey are shared state that this method reads and may change.
   */
  protected static RemoteConnection2 connect(RemoteSession2 sess, Context info,
                                             ResultHandler base) throws
      SQLException {
    // An established session is probed first with a short limit; failures are ignored.
    if (sess.session.sessionKey.length > 0) {
      // The old fetch size is saved so the finally block can restore it whether the probe succeeds
      // or throws.
      int prev = sess.session.fetchSize;
      sess.session.fetchSize = 1000;
      try {
        sess.invoke(32769);
      } catch (SQLException ex) {
      } finally {
        sess.session.fetchSize = prev;
      }
    }
    // The login sends the login info and the configuration together; the reply becomes this
    // session's handle for all later calls.
    sess.handle = (byte[]) sess.invokeWithArg(24577,
                                new Object[] {info.loginInfo, info.config});
    // Without a session key yet, the first four bytes of the handle become the key.
    if (sess.session.sessionKey.length == 0) {
      sess.session.sessionKey = new byte[4];
      // For example, a 16-byte handle gives a key made of its bytes 0 to 3; a handle shorter than
      // 4 bytes makes arraycopy throw IndexOutOfBoundsException.
      System.arraycopy(sess.handle, 0, sess.session.sessionKey, 0, 4);
    }
    // Built only after the handle and key are set, so the connection starts on a logged-in
    // session.
    return new RemoteConnection2(sess, info, base);
  }

}
