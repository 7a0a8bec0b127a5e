package com.valsalia.sql.remote;

import com.valsalia.global.ConnectionInfo;
import com.valsalia.global.ParseList;
import com.valsalia.msg.MessageContext;
import com.valsalia.msg.remote.Agent;
import com.valsalia.msg.remote.MessageChannel;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Client-side proxy. Each method sends one numeric request code through getResult, with an
 * argument where needed, and casts the reply to the type the caller expects. A reply of any other
 * type fails with ClassCastException at the cast. Single values travel wrapped in one-element
 * arrays, such as new int[] {x} or new boolean[] {x}. Keep the argument shape used for each code
 * as it is.
 */
class RemoteCallAgent extends Agent {

  /**
   * Agent addressed by id that sends over the given channel.
   */
  protected RemoteCallAgent(byte[] id, MessageChannel channel) {
    super(id, channel);
  }

  /**
   * Agent addressed by id, built from an existing agent.
   */
  protected RemoteCallAgent(byte[] id, Agent agent) {
    super(id, agent);
  }

  protected SQLWarning fetchWarnings() throws SQLException {
     // the server answers with either a warning chain or the exception it hit
     Object result = getResult(1025);
     // A null reply means there is no warning chain.
     if (result == null) {
       return null;
     }
     // SQLWarning is a subclass of SQLException, so this test must come before the cast below.
     // Otherwise a warning chain would be thrown instead of returned. A reply that is neither type
     // fails with ClassCastException.
     if (!(result instanceof SQLWarning)) {
       SQLException e = (SQLException) result;
       throw e;
     }
    return ( (SQLWarning) result);
  }

  protected void clearRemoteWarnings() throws SQLException {
    getResult(1026);
  }

  protected boolean isClosed() throws SQLException {
    // Expects a Boolean reply, and a null reply throws NullPointerException on unboxing. The same
    // holds for every Boolean and Number reply further down.
    return ( (Boolean) getResult(1028)).booleanValue();
  }

  protected Statement createStatement(RemoteSession session, int type, int concurrency,
                                      int holdability) throws SQLException {
    // The reply is the id under which the new statement is addressed. The statement agent reuses
    // this agent's channel, so both send over the same channel.
    byte[] statementId = (byte[]) getResult(8193,
                                           new int[] {type, concurrency, holdability});
    RemoteCallAgent statementAgent = new RemoteCallAgent(statementId, channel);
    return new StatementImpl(statementAgent, session, type, concurrency, holdability);
  }

  protected PreparedStatement prepareStatement(RemoteSession session, String sql,
                                               int type, int concurrency, int holdability,
                                               Object keySpec) throws SQLException {
    // The reply is a two-element array: the statement id at index 0, and an int[] whose first
    // element is the parameter count. keySpec is sent with the request and also kept by the new
    // statement.
    Object[] result = (Object[]) getResult(8194,
                                           new Object[] {sql,
                                                         new int[] {type, concurrency, holdability}, keySpec});
    byte[] statementId = (byte[]) result[0];
     int parameterCount = ( (int[]) result[1])[0];
     RemoteCallAgent statementAgent = new RemoteCallAgent(statementId, channel);
    return new PreparedStatementImpl(statementAgent, session, type, concurrency, holdability, parameterCount, keySpec);
  }

  protected CallableStatement prepareCall(RemoteSession session, String sql,
                                          int type, int concurrency, int holdability) throws SQLException {
     // Same reply layout as prepareStatement, but no key specification is sent or kept.
     Object[] result = (Object[]) getResult(8261,
                                           new Object[] {sql, new int[] {type, concurrency, holdability}});
     byte[] statementId = (byte[]) result[0];
     int parameterCount = ( (int[]) result[1])[0];
     RemoteCallAgent statementAgent = new RemoteCallAgent(statementId, channel);
    return new CallableStatementImpl(statementAgent, session, type, concurrency, holdability, parameterCount);
  }

  protected void setAutoCommit(boolean autoCommit) throws SQLException {
    getResult(8195, new boolean[] {autoCommit});
  }

  protected void setCatalog(String catalog) throws SQLException {
    getResult(8196, catalog);
  }

  protected void setHoldability(int holdability) throws SQLException {
    getResult(8197, new int[] {holdability});
  }

  protected void setReadOnly(boolean readOnly) throws SQLException {
    getResult(8198, new boolean[] {readOnly});
  }

  protected void setMaxRowsRemote(int value) throws SQLException {
    getResult(8199, new int[] {value});
  }

  protected Object[] fetchRows() throws SQLException {
    return (Object[]) getResult(8256);
  }

  protected Object[] fetchColumns(String name) throws SQLException {
    return (Object[]) getResult(8257, name);
  }

  protected void setParameter(int index, String name) throws SQLException {
    // Shares code 8258 with resetParameters. Here the argument is a non-null array of index and
    // name; resetParameters sends null instead.
    getResult(8258, new Object[] {new int[] {index}, name});
  }

  protected void resetParameters() throws SQLException {
    // The null argument is the only thing that sets this request apart from setParameter, which
    // uses the same code.
    getResult(8258, null);
  }

  protected void closeRemote() throws SQLException {
    getResult(8260);
  }

  protected void setIndexedString(int index, String value) throws SQLException {
    getResult(8259, new Object[] {new int[] {index}, value});
  }

  protected String getSchema() throws SQLException {
    return (String) getResult(8200);
  }

  protected String getRemoteName() throws SQLException {
    return (String) getResult(8201);
  }

  protected ParseList getTables(String catalog, String schema, String table,
                                String[] types) throws SQLException {
    return (ParseList) getResult(8208, new Object[] {catalog, schema, table, types});
  }

  protected ParseList getColumns(String catalog, String schema, String table,
                                 String column) throws SQLException {
    return (ParseList) getResult(8209,
                                    new Object[] {catalog, schema, table, column});
  }

  protected ParseList getIndexInfo(String catalog, String schema, String table,
                                   String pattern) throws SQLException {
    return (ParseList) getResult(8210,
                                    new Object[] {catalog, schema, table, pattern});
  }

  protected ParseList getProcedures(String catalog, String schema) throws SQLException {
    return (ParseList) getResult(8211,
                                    new Object[] {catalog, schema});
  }

  protected ParseList getTypeInfo() throws SQLException {
    return (ParseList) getResult(8212);
  }

  protected ParseList getCatalogsInfo() throws SQLException {
    return (ParseList) getResult(8213);
  }

  protected ParseList getTableTypes() throws SQLException {
    return (ParseList) getResult(8214);
  }

  protected ParseList getBestRowIdentifier(String catalog, String schema,
                                           String table, boolean first,
                                           boolean second) throws SQLException {
    return (ParseList) getResult(8215,
                                    new Object[] {catalog, schema, table,
                                                  new boolean[] {first, second}});
  }

  protected ParseList getExportedKeys(String catalog, String schema,
                                      String table) throws SQLException {
    return (ParseList) getResult(8216, new Object[] {catalog, schema, table});
  }

  protected ParseList getIndexes(String catalog, String schema,
                                 String table, int value,
                                 boolean flag) throws SQLException {
    return (ParseList) getResult(8217,
                                    new Object[] {catalog, schema, table, new int[] {value},
                                                  new boolean[] {flag}});
  }

  protected ParseList getPrimaryKeys(String catalog, String schema,
                                     String table) throws SQLException {
    return (ParseList) getResult(8224, new Object[] {catalog, schema, table});
  }

  protected ParseList getImportedKeys(String catalog, String schema,
                                      String table) throws SQLException {
    return (ParseList) getResult(8225, new Object[] {catalog, schema, table});
  }

  protected ParseList getCrossReference(String catalog, String schema,
                                        String table) throws SQLException {
    return (ParseList) getResult(8226, new Object[] {catalog, schema, table});
  }

  protected ParseList getSuperTables(String catalog, String schema,
                                     String table) throws SQLException {
    return (ParseList) getResult(8227, new Object[] {catalog, schema, table});
  }

  protected ParseList getAttributes(String catalog, String schema, String table,
                                    String otherCatalog, String otherSchema,
                                    String otherTable) throws SQLException {
    return (ParseList) getResult(8228,
                                    new Object[] {catalog, schema, table, otherCatalog, otherSchema, otherTable});
  }

  protected ParseList getVersionColumns(String catalog, String schema, String table,
                                        int[] values) throws SQLException {
    // values is sent as given and is not wrapped in a further array.
    return (ParseList) getResult(8229,
                                    new Object[] {catalog, schema, table,
                                                  values});
  }

  protected ParseList getSuperTypes(String catalog, String schema,
                                    String table) throws SQLException {
    return (ParseList) getResult(8230, new Object[] {catalog, schema, table});
  }

  protected ParseList getPseudoColumns(String catalog, String schema,
                                       String table, String column) throws SQLException {
    return (ParseList) getResult(8231,
                                    new Object[] {catalog, schema, table, column});
  }

  protected Object getParameterValue(int index) throws SQLException {
    return getResult(28673, new int[] {index});
  }

  protected int getColumnIndex(String columnName) throws SQLException {
    return ( (Number) getResult(28674, columnName)).intValue();
  }

  protected ResultSetMetaData getResultSetMetaData() throws SQLException {
    return (ResultSetMetaData) getResult(12289);
  }

  protected Object[] updateValues(int index, String name,
                                  Object value) throws SQLException {
    // The index is wrapped as int[] and sent together with the name and value. The reply comes
    // back as an Object[] for the caller to read.
    return (Object[]) getResult(16385,
                                   new Object[] {new int[] {index}, name, value});
  }

  protected Object[] updateArrayValues(int index,
                                       Object[] values) throws SQLException {
    return (Object[]) getResult(16386,
                                   new Object[] {new int[] {index}, values});
  }

  protected void setAutoCommitFlag(boolean flag) throws SQLException {
    getResult(16387, new boolean[] {flag});
  }

  protected void moveToPosition(int position) throws SQLException {
    getResult(16392, new int[] {position});
  }

  protected void deleteRowAt(int row) throws SQLException {
    getResult(16393, new int[] {row});
  }

  protected Object[] getCurrentRow() throws SQLException {
    return (Object[]) getResult(20482);
  }

  protected Object[][] getBatchRows(int start,
                                    int count) throws SQLException {
    // start and count travel in one int[] as {start, count}. The reply is cast to one Object[] per
    // row.
    return (Object[][]) getResult(20483, new int[] {start, count});
  }

  protected void beginBatch() throws SQLException {
    getResult(20484);
  }

  protected void setBatchValues(boolean[] flags,
                                Object[] values) throws SQLException {
    getResult(20485, new Object[] {flags, values});
  }

  protected void addBatchRow(Object[] row) throws SQLException {
    // The row array itself is the argument and is not wrapped.
    getResult(20486, row);
  }

  protected boolean isEmpty() throws SQLException {
    return ( (Boolean) getResult(20487)).booleanValue();
  }

  protected boolean isFirst() throws SQLException {
    return ( (Boolean) getResult(20488)).booleanValue();
  }

  protected boolean isLast() throws SQLException {
    return ( (Boolean) getResult(20489)).booleanValue();
  }

  protected boolean isRowPresent(int row) throws SQLException {
    return ( (Boolean) getResult(20496, new int[] {row})).booleanValue();
  }

  protected int getRowCount() throws SQLException {
    return ( (Number) getResult(20497)).intValue();
  }

  protected void refreshRows() throws SQLException {
    getResult(20498);
  }

  protected boolean hasNext() throws SQLException {
    return ( (Boolean) getResult(20499)).booleanValue();
  }

  protected boolean isDirty() throws SQLException {
    return ( (Boolean) getResult(20500)).booleanValue();
  }

  protected boolean isCached() throws SQLException {
    return ( (Boolean) getResult(20501)).booleanValue();
  }

  protected boolean isValid() throws SQLException {
    return ( (Boolean) getResult(20502)).booleanValue();
  }

  protected static RemoteSession openSession(RemoteCallAgent agent, ConnectionInfo info,
                                             MessageContext context) throws SQLException {
    // prepare runs before the first request. The request below still goes out under the agent's
    // current id, and only its reply replaces objectId.
    agent.prepare();
    // the server hands back the id under which this session is addressed
    agent.objectId = (byte[]) agent.getResult(12289,
                                    new Object[] {info.database, info.properties});
    // From here on the agent is addressed by the id returned above, and the session is built on
    // that agent.
    return new RemoteSession(agent, info, context);
  }
}
