/*
 * Wraps each remote operation in a small method that calls the inherited invoke or invokeWith with
 * a fixed integer code and a payload, then casts the returned Object to the type the caller needs.
 * Primitive arguments are boxed in short arrays, and calls with several arguments pack them into
 * an Object[] in a fixed order. Factory methods turn a returned byte[] handle into a new
 * RemoteCommands attached to this object's session, which RemoteStatement2 and
 * RemotePreparedStatement then wrap. connectRemote fills in the handle of an instance and seeds
 * the session payload, then wraps the instance in a RemoteConnection2, which routes its settings,
 * savepoints, warnings and metadata queries back through these methods.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.TransactionCallback;

import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Properties;

/**
 *
 * 远程服务器动作指令
 *
 */
class RemoteCommands
    extends RemoteObject {

  protected RemoteCommands(byte[] handle)
  {
    super(handle);
  }

  /**
   * SQLWarning is itself an SQLException, so the instanceof test must come before the throw
   * branch: a null or a warning is returned, any other SQLException reply is thrown here, and a
   * reply of any other type fails with ClassCastException.
   */
  protected SQLWarning fetchWarnings() throws SQLException {
    Object result = invoke(65537);

    if (result == null || result instanceof SQLWarning) {
      return (SQLWarning) result;
    }
    else {
      throw (SQLException) result;
    }
  }

  protected void clearRemoteWarnings() throws SQLException {
    invoke(4098);
  }

  /**
   * This and the other Boolean readers below unbox the reply, so a null reply raises
   * NullPointerException instead of reporting a state.
   */
  protected boolean isRemoteClosed() throws SQLException {
    return ( (Boolean) invoke(4100)).booleanValue();
  }

  protected Statement createRemoteStatement(RemoteConnection2 connection,
                                            int resultType,
                                            int resultConcurrency,
                                            int holdability) throws
      SQLException {

    // The three result-set options travel as one int[] in the order type, concurrency,
    // holdability, and the reply must be the byte[] handle of the new statement.
    Object result = invokeWith(8193,
                               new int[] {
                               resultType, resultConcurrency,
                               holdability});

    RemoteCommands stmtHandle = new RemoteCommands( (byte[]) result);
    // The child handle is given this object's session before the statement wraps it, so the
    // statement never holds a handle without a session.
    stmtHandle.attach(session);

    return new RemoteStatement2(stmtHandle, connection,
                                resultType, resultConcurrency,
                                holdability);
  }

  protected java.sql.PreparedStatement prepareRemoteStatement(
      RemoteConnection2 connection, String sql,
      int resultType, int resultConcurrency,
      int holdability) throws SQLException {

    // The payload is {sql, int[]{type, concurrency, holdability}} and the reply is read as {byte[]
    // handle, int[] whose first element is the parameter count}; a reply of {handle, new int[]{2}}
    // yields paramCount 2.
    Object[] result = ( (Object[])
                       invokeWith(8194,
                                  new Object[] {
                                  sql, new int[] {
                                  resultType,
                                  resultConcurrency,
                                  holdability}
                                  }));

    byte[] handle = (byte[]) result[0];
    int paramCount = ( (int[]) result[1])[0];

    RemoteCommands stmtHandle = new RemoteCommands(handle);
    stmtHandle.attach(session);

    return new RemotePreparedStatement(stmtHandle, connection,
                                       resultType, resultConcurrency,
                                       holdability, paramCount);
  }

  protected void setRemoteAutoCommit(boolean autoCommit) throws SQLException {
    // Single booleans and ints are sent boxed in one-element arrays, the same shape used for every
    // primitive argument in this class.
    invokeWith(8195,
               new boolean[] {
               autoCommit});
  }

  protected void setRemoteCatalog(String catalog) throws SQLException {
    invokeWith(8196, catalog);
  }

  protected void setRemoteHoldability(int holdability) throws SQLException {
    invokeWith(8197,
               new int[] {
               holdability});
  }

  protected void setRemoteReadOnly(boolean readOnly) throws SQLException {
    invokeWith(8198,
               new boolean[] {
               readOnly});
  }

  protected void setRemoteIsolation(int isolation) throws SQLException {
    invokeWith(8199,
               new int[] {
               isolation});
  }

  protected Object[] setRemoteSavepoint() throws SQLException {
    // RemoteConnection2.setSavepoint reads this reply as {int[]{id}, name}; it is returned here
    // without any checks.
    return (Object[]) invoke(8230);
  }

  protected Object[] setRemoteNamedSavepoint(String name) throws SQLException {
    return (Object[]) invokeWith(8231,
                                 name);
  }

  protected void rollbackRemoteSavepoint(int id, String name) throws
      SQLException {
    // Id and name travel as {int[]{id}, name}, the same layout the savepoint replies use, so an
    // unnamed savepoint sends a null name.
    invokeWith(8232,
               new Object[] {
               new int[] {
               id}, name});
  }

  protected void releaseRemoteSavepoint(int id, String name) throws
      SQLException {
    invokeWith(8233,
               new Object[] {
               new int[] {
               id}, name});
  }

  protected String getRemoteCatalog() throws SQLException {
    return (String) invoke(8200);
  }

  protected String getRemoteProductName() throws SQLException {
    return (String) invoke(8201);
  }

  protected ObjectList getRemoteTablesMetaData(String catalog,
                                               String schemaPattern,
                                               String tableNamePattern,
                                               String[] types, String desc) throws
      SQLException {
    // The cast gives the packed array the static type Object so invokeWith receives it as a single
    // payload value; the element order is fixed and must stay catalog, schema pattern, table
    // pattern, types, desc.
    return (ObjectList) invokeWith(8208,
                                   (Object) new Object[] {
                                   catalog, schemaPattern,
                                   tableNamePattern, types, desc});
  }

  protected ObjectList getRemoteColumnsMetaData(String catalog,
                                                String schemaPattern,
                                                String tableNamePattern,
                                                String columnNamePattern) throws
      SQLException {
    return (ObjectList) invokeWith(8209,
                                   (Object) new Object[] {
                                   catalog, schemaPattern,
                                   tableNamePattern, columnNamePattern});
  }

  protected ObjectList getRemotePrimaryKeysMetaData(String catalog,
      String schema, String table, String desc) throws SQLException {
    return (ObjectList) invokeWith(8210,
                                   (Object) new Object[] {
                                   catalog, schema, table, desc});
  }

  protected ObjectList getRemoteTypeInfoMetaData() throws SQLException {
    return (ObjectList) invoke(8211);
  }

  protected ObjectList getRemoteCatalogsMetaData() throws SQLException {
    return (ObjectList) invoke(8212);
  }

  protected ObjectList getRemoteSchemasMetaData() throws SQLException {
    return (ObjectList) invoke(8213);
  }

  protected ObjectList getRemoteTableTypesMetaData() throws SQLException {
    return (ObjectList) invoke(8214);
  }

  protected ObjectList getRemoteIndexInfoMetaData(String catalog, String schema,
                                                  String table, boolean unique,
                                                  boolean approximate) throws
      SQLException {
    // Both flags share one boolean[] in the order unique, approximate, nested as the last element
    // of the argument array.
    return (ObjectList) invokeWith(8215,
        (Object) new Object[] {
                                   catalog, schema, table,
                                   new boolean[] {unique, approximate}
        });
  }

  protected ObjectList getRemoteProcedureColumnsMetaData(String catalog,
      String schemaPattern,
      String procedureNamePattern) throws SQLException {
    return (ObjectList) invokeWith(8216,
                                   (Object) new Object[] {
                                   catalog, schemaPattern,
                                   procedureNamePattern
    });
  }

  protected ObjectList getRemoteBestRowIdentifierMetaData(String catalog,
      String schema, String table, int scope,
      boolean nullable) throws
      SQLException {
    // Unlike the index query, scope and nullable each get their own one-element array, so the
    // payload has five elements.
    return (ObjectList) invokeWith(8217,
                                   (Object) new Object[] {
                                   catalog, schema, table,
                                   new int[] {scope},
                                   new boolean[] {nullable}
    }
        );
  }

  protected ObjectList getRemoteProceduresMetaData(String catalog,
                                                   String schemaPattern,
                                                   String procedureNamePattern) throws
      SQLException {
    return (ObjectList) invokeWith(8224,
                                   (Object) new Object[] {
                                   catalog, schemaPattern,
                                   procedureNamePattern});
  }

  protected ObjectList getRemoteExportedKeysMetaData(String catalog,
      String schemaPattern,
      String procedureNamePattern) throws SQLException {
    return (ObjectList) invokeWith(8225,
                                   (Object) new Object[] {
                                   catalog, schemaPattern,
                                   procedureNamePattern});
  }

  protected ObjectList getRemoteImportedKeysMetaData(String catalog,
      String schemaPattern,
      String procedureNamePattern) throws SQLException {
    return (ObjectList) invokeWith(8226,
                                   (Object) new Object[] {
                                   catalog, schemaPattern,
                                   procedureNamePattern});
  }

  protected ObjectList getRemoteUDTsMetaData(String catalog,
                                             String schemaPattern,
                                             String procedureNamePattern) throws
      SQLException {
    return (ObjectList) invokeWith(8227,
                                   (Object) new Object[] {
                                   catalog, schemaPattern,
                                   procedureNamePattern});
  }

  protected ObjectList getRemoteCrossReferenceMetaData(String pCatalog,
      String pSchema, String pTable, String fCatalog,
      String fSchema, String fTable) throws SQLException {
    return (ObjectList) invokeWith(8228,
                                   (Object) new Object[] {
                                   pCatalog, pSchema, pTable, fCatalog, fSchema,
                                   fTable});
  }

  protected ObjectList getRemoteAttributesMetaData(String catalog,
      String schemaPattern,
      String procedureNamePattern, int[] attributeNamePattern) throws
      SQLException {
    return (ObjectList) invokeWith(8229,
                                   (Object) new Object[] {
                                   catalog, schemaPattern, procedureNamePattern,
                                   attributeNamePattern});
  }

  protected ResultSetMetaData getRemoteResultSetMetaData() throws SQLException {
    return (ResultSetMetaData) invoke(12289);
  }

  protected Object[] fetchRemoteBlock(int sizeOfNextBlock, String enc) throws
      SQLException {
    // The block size is boxed as int[]{size} and sent ahead of the encoding name; the reply is
    // returned as an untyped Object[].
    return (Object[]) invokeWith(16385,
                                 (Object) new Object[] {
                                 new int[] {
                                 sizeOfNextBlock}, enc});
  }

  protected Object[] sendRemoteRequest(int code, Object[] data) throws
      SQLException {
    // The caller's code and data are sent together as {int[]{code}, data}, so data stays one
    // nested element rather than being spread out.
    return (Object[]) invokeWith(16386,
                                 (Object) new Object[] {
                                 new int[] {
                                 code}, data});
  }

  protected void setRemoteFlag(boolean newFlag) throws SQLException {
    invokeWith(16387,
               new boolean[] {
               newFlag});
  }

  protected Object[] fetchRemoteState() throws SQLException {
    return (Object[]) invoke(20482);
  }

  protected Object[][] fetchRemoteMatrix(int columnCount, int rowcount) throws
      SQLException {
    // The order is column count, then row count; swapping them changes the request even though
    // both are plain ints.
    return (Object[][]) invokeWith(20483,
                                   new int[] {
                                   columnCount, rowcount});
  }

  protected void flushRemote() throws SQLException {
    invoke(20484);
  }

  protected void updateRemoteRow(boolean[] flags, Object[] matrix) throws
      SQLException {
    // Flags and values are sent as a pair {flags, matrix}; the two arrays travel side by side
    // without any length check here.
    invokeWith(20485,
               (Object) new Object[] {
               flags, matrix});
  }

  protected void sendRemoteUpdate(Object[] data) throws SQLException {
    // Here the array is passed as it is, without the Object cast or an outer wrapper used by the
    // other multi-value calls.
    invokeWith(20486, data);
  }

  protected boolean isRemoteFlagSet() throws SQLException {
    return ( (Boolean) invoke(20487)).booleanValue();
  }

  protected boolean isRemoteEof() throws SQLException {
    return ( (Boolean) invoke(20488)).booleanValue();
  }

  protected boolean isRemoteBeforeFirst() throws SQLException {
    return ( (Boolean) invoke(20489)).booleanValue();
  }

  protected boolean isRemoteTypeSupported(int jdbcType) throws SQLException {
    return ( (Boolean) invokeWith(20496,
                                  new int[] {
                                  jdbcType})).booleanValue();
  }

  protected int getRemoteCount() throws SQLException {
    // Any Number reply is accepted and narrowed with intValue, so a long reply of 4294967297 comes
    // back as 1.
    return ( (Number) invoke(20497)).
        intValue();
  }

  protected void resetRemoteCursor() throws SQLException {
    invoke(20498);
  }

  protected boolean isRemoteReadOnly() throws SQLException {
    return ( (Boolean) invoke(20499)).booleanValue();
  }

  protected boolean isRemoteScrollable() throws SQLException {
    return ( (Boolean) invoke(20500)).booleanValue();
  }

  protected boolean isRemoteUpdatable() throws SQLException {
    return ( (Boolean) invoke(20501)).booleanValue();
  }

  protected boolean isRemoteDirty() throws SQLException {
    return ( (Boolean) invoke(20502)).booleanValue();
  }

  /**
   * The connect reply becomes the handle of the instance passed in, so rcl must not yet hold a
   * handle that other code depends on.
   */
  protected static RemoteConnection2 connectRemote(RemoteCommands rcl,
                                              ConnectionConfig id,
                                              Properties props,
                                              TransactionCallback parent) throws
      SQLException {

    rcl.handle = (byte[]) rcl.invokeWith(24577,
                                         (Object) new Object[] {
                                         id.rawName, props});
    // Only a session whose payload is still empty is seeded, so the first connection on a session
    // fixes its payload and later ones leave it alone. The copy takes the first four bytes of the
    // new handle, so a handle shorter than four bytes makes arraycopy throw
    // IndexOutOfBoundsException.
    if (rcl.session.payload.length == 0) {
      rcl.session.payload = new byte[4];

      System.arraycopy(rcl.handle, 0, rcl.session.payload, 0, 4);
    }

    return new RemoteConnection2(rcl, id, props, parent);
  }

}
