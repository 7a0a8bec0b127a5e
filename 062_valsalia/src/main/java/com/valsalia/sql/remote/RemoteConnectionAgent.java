/*
 * Client-side proxy that turns each connection, statement, cursor and catalog operation into one
 * execute call carrying an integer request code and, where needed, a payload, then casts the reply
 * to the type the caller expects. Scalar arguments travel wrapped in one-element arrays, and
 * several arguments are bundled together into an Object[]. Creating a statement, prepared
 * statement or call returns a byte[] key, from which a second agent is built on the same channel,
 * so later statement calls are addressed by that key. connect probes the channel, opens the
 * session and stores the returned session key on the agent before handing it to a new
 * RemoteConnection2.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ConnectionSettings;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.msg.RemoteStatement;
import com.valsalia.msg.remote.Agent;
import com.valsalia.msg.remote.RemoteChannel;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

public class RemoteConnectionAgent extends Agent
{

	/**
	 * createStatement, prepareStatement and prepareCall use this constructor with the key the
	 * server returned and the current agent's channel.
	 */
	public RemoteConnectionAgent(byte[] bytes, RemoteChannel client)
	{
		super(bytes, client);
	}

	protected RemoteConnectionAgent(byte[] bytes, Agent c)
	{
		super(bytes, c);
	}

	protected SQLWarning getWarnings() throws SQLException
	{
		// SQLWarning is itself an SQLException, so the SQLWarning test must come before the throw
		// branch or every warning would be thrown instead of returned. A null reply means no
		// warnings. A reply of any other type fails the cast in the else branch with
		// ClassCastException.
		Object result = execute(65537);
		if((result == null) || (result instanceof SQLWarning)) {
			return( (SQLWarning)result );
		} else {
			throw( (SQLException)result );
		}
	}

	protected void clearWarnings() throws SQLException
	{
		execute(4098);
	}

	protected boolean isClosed() throws SQLException
	{
		// The reply is unboxed from Boolean, so a null reply raises NullPointerException rather
		// than returning false.
		return( (Boolean)execute(4100) );

	}

	protected Statement createStatement(RemoteConnection2 connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		// The three result-set options go as one int[] in this order. The reply must be a byte[]
		// key, which becomes the key of a new agent on the same channel. The options are also
		// given to the statement object.
		Object result = execute(8193, new int[] { resultSetType, resultSetConcurrency, resultSetHoldability });
		RemoteConnectionAgent   agent2  = new RemoteConnectionAgent((byte[])result, channel);
		return( new RemoteStatementImpl(agent2, connection, resultSetType, resultSetConcurrency, resultSetHoldability) );
	}

	protected PreparedStatement prepareStatement(RemoteConnection2 connection, String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability, Object metaData) throws SQLException
	{
		// The reply is a two-element array: a byte[] key for the new agent, and an int[] whose
		// first element is handed to the statement as its code. metaData is both sent to the
		// server and passed to the statement.
		Object[] results = (Object[])execute(8194, new Object[] { sql, new int[] { resultSetType, resultSetConcurrency, resultSetHoldability }, metaData });
		byte[]   key     = (byte[])results[0];
		int      code    = ((int[])results[1])[0];
		RemoteConnectionAgent   agent2  = new RemoteConnectionAgent(key, channel);
		return( new RemotePreparedStatement2(agent2, connection, resultSetType, resultSetConcurrency, resultSetHoldability, code, metaData) );
	}

	protected CallableStatement prepareCall(RemoteConnection2 connection, String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		// Same reply shape as prepareStatement, but no metadata is sent or passed on.
		Object[] results = (Object[])execute(8261, new Object[] { sql, new int[] { resultSetType, resultSetConcurrency, resultSetHoldability } });
		byte[]   key     = (byte[])results[0];
		int      code    = ((int[])results[1])[0];
		RemoteConnectionAgent   agent2  = new RemoteConnectionAgent(key, channel);
		return( new RemoteCallableStatement2(agent2, connection, resultSetType, resultSetConcurrency, resultSetHoldability, code) );
	}

	protected void setAutoCommit(boolean autoCommit) throws SQLException
	{
		// Setters send their scalar in a one-element array and discard the reply.
		execute(8195, new boolean[] { autoCommit });
	}

	protected void setCatalog(String catalog) throws SQLException
	{
		execute(8196, catalog);
	}

	protected void setTransactionIsolation(int level) throws SQLException
	{
		execute(8197, new int[] { level });
	}

	protected void setReadOnly(boolean readOnly) throws SQLException
	{
		execute(8198, new boolean[] { readOnly });
	}

	protected void setHoldability(int holdability) throws SQLException
	{
		execute(8199, new int[] { holdability });
	}

	protected Object[] getPendingResults() throws SQLException
	{
		return( (Object[])execute(8256) );
	}

	protected Object[] fetchMetadata(String sql) throws SQLException
	{
		return( (Object[])execute(8257, sql) );
	}

	protected void setClientInfoEntry(int code, String value) throws SQLException
	{
		// The entry code goes as an int[] followed by the value, together in one Object[].
		execute(8258, new Object[] { new int[] { code }, value });
	}

	protected void clearClientInfo() throws SQLException
	{
		// Uses the same request code as setClientInfoEntry. On the client side, only the null
		// payload tells the two requests apart.
		execute(8258, null);
	}

	protected void commit() throws SQLException
	{
		execute(8260);
	}

	protected void setSavepointName(int type, String name) throws SQLException
	{
		// The savepoint type goes as an int[] ahead of the name, in one Object[].
		execute(8259, new Object[] { new int[] { type }, name });
	}

	protected String getSchemaName() throws SQLException
	{
		return( (String)execute(8200) );
	}

	protected String getUserName() throws SQLException
	{
		return( (String)execute(8201) );
	}


	// 「数据库信息API」
	protected ObjectArrayList getTables(String catalog, String schemaPattern, String tableNamePattern, String[] supportedTypes) throws SQLException
	{
		// Catalog queries send their name filters in argument order inside one Object[] and cast
		// the reply to ObjectArrayList. A null filter is sent as a null element.
		return( (ObjectArrayList)execute(8208, new Object[] { catalog, schemaPattern, tableNamePattern, supportedTypes }) );
	}

	protected ObjectArrayList getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
	{
		return( (ObjectArrayList)execute(8209, new Object[] { catalog, schemaPattern, tableNamePattern, columnNamePattern }) );
	}

	protected ObjectArrayList getPrimaryKeys(String catalog, String schema, String table, String func) throws SQLException
	{
		return( (ObjectArrayList)execute(8210, new Object[] { catalog, schema, table, func}));
	}

	protected ObjectArrayList getSchemas(String catalog, String schemaPattern) throws SQLException
	{
		return( (ObjectArrayList)execute(8211, new Object[] { catalog, schemaPattern }) );
	}

	protected ObjectArrayList getTableTypes() throws SQLException
	{
		return( (ObjectArrayList)execute(8212) );
	}

	protected ObjectArrayList getTypeInfo() throws SQLException
	{
		return( (ObjectArrayList)execute(8213) );
	}

	protected ObjectArrayList getCatalogs() throws SQLException
	{
		return( (ObjectArrayList)execute(8214) );
	}

	protected ObjectArrayList getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException
	{
		// unique and approximate share one boolean[] in that order. getBestRowIdentifier, by
		// contrast, sends scope and nullable as separate arrays.
		return( (ObjectArrayList)execute(8215, new Object[] { catalog, schema, table, new boolean[] { unique, approximate } }) );
	}

	protected ObjectArrayList getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
	{
		return( (ObjectArrayList)execute(8216, new Object[] { catalog, schemaPattern, procedureNamePattern }) );
	}

	protected ObjectArrayList getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException
	{
		return( (ObjectArrayList)execute(8217, new Object[] { catalog, schema, table, new int[] { scope }, new boolean[] { nullable }  }) );
	}
	
	protected ObjectArrayList getExportedKeys(String catalog, String schema, String table) throws SQLException
	{
		return( (ObjectArrayList)execute(8224, new Object[] { catalog, schema, table }) );
	}

	protected ObjectArrayList getImportedKeys(String catalog, String schema, String table) throws SQLException
	{
		return( (ObjectArrayList)execute(8225, new Object[] { catalog, schema, table }) );
	}
	protected ObjectArrayList getCrossReference(String catalog, String schema, String table) throws SQLException
	{
		// Only one catalog, schema and table triple is sent.
		return( (ObjectArrayList)execute(8226, new Object[] { catalog, schema, table }) );
	}
	
	
	protected ObjectArrayList getUDTs(String catalog, String schemaPattern, String typeNamePattern) throws SQLException
	{
		return( (ObjectArrayList)execute(8227, new Object[] { catalog, schemaPattern, typeNamePattern }) );
	}
	
	protected ObjectArrayList getSuperTables(String catalog, String schema, String table, String superCatalog, String superSchema, String superTable) throws SQLException
	{
		return( (ObjectArrayList)execute(8228, new Object[]{ catalog, schema, table, superCatalog, superSchema, superTable }) );
	}

	protected ObjectArrayList getVersionColumns(String catalog, String schema, String table, int[] typeInfo) throws SQLException
	{
		// typeInfo is sent as given, without being wrapped.
		return( (ObjectArrayList)execute(8229, new Object[] { catalog, schema, table, typeInfo }) );
	}
	
	protected ObjectArrayList getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException
	{
		return( (ObjectArrayList)execute(8230, new Object[] { catalog, schemaPattern, functionNamePattern }) );
	}

	protected ObjectArrayList getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException
	{
		return( (ObjectArrayList)execute(8231, new Object[] { catalog, schemaPattern, procedureNamePattern, columnNamePattern }) );
	}

	protected Object getObject(int columnCode) throws SQLException
	{
		return( execute(28673, new int[] { columnCode }) );
	}

	protected int findColumn(String columnName) throws SQLException
	{
		// The reply is read through Number, so any boxed numeric type is accepted. A null reply
		// fails with NullPointerException.
		return( ((Number)execute(28674, columnName)).intValue() );
	}

	protected ResultSetMetaData getMetaData() throws SQLException
	{
		return( (ResultSetMetaData)execute(12289) );
	}

	protected Object[] invokeMethod(int proxyKey, String methodName, Object entryArgument) throws SQLException
	{
		// proxyKey travels as an int[] ahead of the method name and its argument, and the reply is
		// cast to Object[].
		return( (Object[])execute(16385, new Object[] { new int[] { proxyKey }, methodName, entryArgument }) );
	}

	protected Object[] invokeWithArgs(int proxyKey, Object[] argBundle) throws SQLException
	{
		// Same key wrapping as invokeMethod, but the arguments arrive already bundled.
		return( (Object[])execute(16386, new Object[] { new int[] { proxyKey }, argBundle }) );
	}

	protected void setFlag(boolean flag) throws SQLException
	{
		execute(16387, new boolean[] { flag });
	}

	protected void setLimit(int maxRows) throws SQLException
	{
		execute(16392, new int[] { maxRows });
	}

	protected void setOffset(int offset) throws SQLException
	{
		execute(16393, new int[] { offset });
	}

	protected Object[] getResultRows() throws SQLException
	{
		return( (Object[])execute(20482) );
	}

	protected Object[][] fetchRowBlock(int offset, int rowCount) throws SQLException
	{
		// offset and rowCount share one int[] in that order, and the reply is cast to Object[][].
		return( (Object[][])execute(20483, new int[] { offset, rowCount }) );
	}

	protected void close() throws SQLException
	{
		execute(20484);
	}

	/**
	 * isNulls and values are sent as two parallel arrays in one Object[]. This method does not
	 * check that their lengths match.
	 */
	protected void setParameters(boolean[] isNulls, Object[] values) throws SQLException
	{
		execute(20485, new Object[] { isNulls, values });
	}

	protected void setRowValues(Object[] matrix) throws SQLException
	{
		// matrix is sent as the whole payload, not wrapped.
		execute(20486, matrix);
	}


	protected boolean hasMoreRows() throws SQLException
	{
		// Like each Boolean cursor call below, a null reply fails unboxing with
		// NullPointerException.
		return( (Boolean)execute(20487) );
	}

	protected boolean isBeforeFirst() throws SQLException
	{
		return( (Boolean)execute(20488) );
	}

	protected boolean isAfterLast() throws SQLException
	{
		return( (Boolean)execute(20489) );
	}

	protected boolean absolute(int rows) throws SQLException
	{
		// rows goes as a one-element int[] before the Boolean reply is unboxed.
		return( (Boolean)execute(20496, new int[] { rows }) );
	}

	protected int getRowNumber() throws SQLException
	{
		// Read through Number, as findColumn is.
		return( ((Number)execute(20497)).intValue() );
	}

	protected void beforeFirst() throws SQLException
	{
		execute(20498);
	}

	protected boolean first() throws SQLException
	{
		return( (Boolean)execute(20499) );
	}

	protected boolean last() throws SQLException
	{
		return( (Boolean)execute(20500) );
	}

	protected boolean next() throws SQLException
	{
		return( (Boolean)execute(20501) );
	}

	protected boolean previous() throws SQLException
	{
		return( (Boolean)execute(20502) );
	}

	public static RemoteConnection2 connect(RemoteConnectionAgent agent, ConnectionSettings settings, RemoteStatement remoteStatement) throws SQLException
	{
		// If probe throws, the session request is never sent.
		agent.probe();
		// The URL and properties go as one Object[]. The byte[] reply is stored as the agent's
		// sessionKey before the connection wrapper is built on that agent.
		agent.sessionKey = (byte[])agent.execute(24577, new Object[] { settings.url, settings.properties });
		return( new RemoteConnection2(agent, settings, remoteStatement) );
	}
}
