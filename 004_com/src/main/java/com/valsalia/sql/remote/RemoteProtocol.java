/*
 * Client-side stub that turns each connection, statement and result-set request into a getResult
 * call on the Agent base class. Each call is keyed by an integer request code, with arguments
 * packed as int[], boolean[] or long[] for primitives and Object[] for mixed values. Replies are
 * cast to the type the caller expects, so a reply of another type fails with ClassCastException.
 * openConnection pings first, then exchanges the url and properties for an id and builds the
 * RemoteConnection. The statement factories each create a fresh RemoteProtocol on the same proxy
 * and hand it the id the remote side returned, so every statement has its own agent.
 */
package com.valsalia.sql.remote;

import com.dorlafen.global.ObjectList;
import com.dorlafen.msg.ConnectionInfo;
import com.dorlafen.msg.MessageListener;
import com.dorlafen.msg.remote.Agent;
import com.dorlafen.msg.remote.RemoteProxy;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

class RemoteProtocol extends Agent {

	/**
	 * Per-statement agents are built through this constructor on the parent's proxy, then given an
	 * id with setId.
	 */
	protected RemoteProtocol(RemoteProxy proxy) {
		super(proxy);
	}

	protected SQLWarning getWarnings() throws SQLException {
		// The reply is null, an SQLWarning to return, or an SQLException that is thrown here. Any
		// other type fails the SQLException cast.
		Object param = getResult(1025);
		if (param == null || param instanceof SQLWarning)
			return (SQLWarning) param;
		else
			throw (SQLException) param;
	}

	protected void clearWarnings() throws SQLException {
		getResult(1026);
	}

	protected boolean checkClosed() throws SQLException {
		// The reply is unboxed, so it must be a Boolean.
		return ((Boolean) getResult(1028)).booleanValue();
	}

	protected Statement createStatement(RemoteConnection conn, int type,
			int concurrent, int holdability) throws SQLException {
		// The three result-set options travel together in one int array. The reply is the new
		// statement's id, which is bound to a fresh agent sharing this proxy.
		Object rcd = getResult(8193, new int[] {
				type, concurrent, holdability });
		RemoteProtocol t = new RemoteProtocol(proxy);
		t.setId((byte[]) rcd);
		return new RemoteStatement(t, conn, type, concurrent, holdability);
	}

	protected PreparedStatement prepareStatement(RemoteConnection conn,
			String sql, int type, int concurrent, int holdability, Object param)
			throws SQLException {
		// The reply is an Object array. Element 0 is the statement id, and the first value of the
		// int array in element 1 is passed to RemotePreparedStatement as n.
		Object[] ss = (Object[]) getResult(8194,
				new Object[] { sql, new int[] { type, concurrent, holdability },
						param });
		byte[] id = (byte[]) ss[0];
		int n = ((int[]) ss[1])[0];
		RemoteProtocol t = new RemoteProtocol(proxy);
		t.setId(id);
		return new RemotePreparedStatement(t, conn, type, concurrent,
				holdability, n, param);
	}

	protected CallableStatement prepareCall(RemoteConnection conn, String sql,
			int type, int concurrent, int holdability) throws SQLException {
		// Same reply shape as prepareStatement, but the request carries no extra parameter.
		Object[] ss = (Object[]) getResult(8261,
				new Object[] { sql, new int[] { type, concurrent, holdability } });
		byte[] id = (byte[]) ss[0];
		int n = ((int[]) ss[1])[0];
		RemoteProtocol t = new RemoteProtocol(proxy);
		t.setId(id);
		return new RemoteCallableStatement(t, conn, type, concurrent,holdability, n);
	}

	protected void setAutoCommit(boolean autoCommit) throws SQLException {
		// Booleans are sent wrapped in a one-element boolean array, like the other flag setters
		// here.
		getResult(8195,new boolean[] {autoCommit});
	}

	protected void setCatalog(String catalog) throws SQLException {
		// The catalog string is sent as the argument itself, without an array wrapper.
		getResult(8196, catalog);
	}

	protected void setHoldability(int holdability) throws SQLException {
		getResult(8197, new int[] {holdability});
	}

	protected void setReadOnly(boolean readOnly) throws SQLException {
		getResult(8198, new boolean[] {readOnly});
	}

	protected void setTransactionIsolation(int level) throws SQLException {
		getResult(8199,	new int[] { level });
	}

	protected Object[] setSavepoint() throws SQLException {
		// Returns the raw reply; RemoteConnection reads the id from element 0 and the name from
		// element 1.
		return (Object[]) getResult(8256);
	}

	protected Object[] setNamedSavepoint(String name) throws SQLException {
		return (Object[]) getResult(8257, name);
	}

	protected void rollbackToSavepoint(int id, String name)	throws SQLException {
		// The id travels in a one-element int array alongside the name.
		getResult(8258, new Object[] {new int[] { id }, name });
	}

	protected void rollback() throws SQLException {
		// Uses the same request code as rollbackToSavepoint, but with a null argument instead of
		// an id and name.
		getResult(8258, null);
	}

	protected void commit() throws SQLException {
		getResult(8260);
	}

	protected void releaseSavepoint(int id, String name) throws SQLException {
		getResult(8259, new Object[] {new int[] { id }, name });
	}

	protected String getVersion() throws SQLException {
		return (String) getResult(8200);
	}

	protected String getServerProductName() throws SQLException {
		return (String) getResult(8201);
	}

	protected ObjectList getTables(String catalog, String schemaPattern,
			String tableNamePattern, String[] types) throws SQLException {
		// Like the other metadata requests below, all arguments are packed into one Object array
		// in call order, and the reply is cast to ObjectList.
		return (ObjectList) getResult(8208, new Object[] {
				catalog, schemaPattern, tableNamePattern, types });
	}

	protected ObjectList getColumns(String catalog, String schemaPattern,
			String tableNamePattern, String columnNamePattern)
			throws SQLException {
		return (ObjectList) getResult(8209,
				new Object[] { catalog, schemaPattern, tableNamePattern,
						columnNamePattern });
	}

	protected ObjectList getPrimaryKeys(String catalog, String schemaPattern,
			String tableNamePattern, String columnNamePattern)
			throws SQLException {
		return (ObjectList) getResult(8210,
				new Object[] { catalog, schemaPattern, tableNamePattern,
						columnNamePattern });
	}

	protected ObjectList getSchemas(String catalog, String schemaPattern)
			throws SQLException {
		return (ObjectList) getResult(8211, new Object[] {
				catalog, schemaPattern });
	}

	protected ObjectList getTypeInfo() throws SQLException {
		return (ObjectList) getResult(8212);
	}

	protected ObjectList getCatalogs() throws SQLException {
		return (ObjectList) getResult(8213);
	}

	protected ObjectList getTableTypes() throws SQLException {
		return (ObjectList) getResult(8214);
	}

	protected ObjectList getIndexInfo(String catalog, String schemaPattern,
			String tableNamePattern, boolean unique, boolean approximate) throws SQLException {
		// unique and approximate share one boolean array placed after the three strings.
		return (ObjectList) getResult(8215,
				new Object[] { catalog, schemaPattern, tableNamePattern,
						new boolean[] { unique, approximate } });
	}

	protected ObjectList getProcedureColumns(String catalog,
			String schemaPattern, String procedureNamePattern)
			throws SQLException {
		return (ObjectList) getResult(8216,
				new Object[] { catalog, schemaPattern, procedureNamePattern });
	}

	protected ObjectList getBestRowIdentifier(String catalog, String schema,
			String table, int scope, boolean nullable) throws SQLException {
		// scope and nullable go in separate one-element arrays, at positions 3 and 4.
		return (ObjectList) getResult(8217,
				new Object[] { catalog, schema, table, new int[] { scope },
						new boolean[] { nullable } });
	}

	protected ObjectList getVersionColumns(String catalog, String schema,
			String table) throws SQLException {
		return (ObjectList) getResult(8224,
				new Object[] { catalog, schema, table });
	}

	protected ObjectList getExportedKeys(String catalog, String schema,
			String table) throws SQLException {
		return (ObjectList) getResult(8225,
				new Object[] { catalog, schema, table });
	}

	protected ObjectList getImportedKeys(String catalog, String schema,
			String table) throws SQLException {
		return (ObjectList) getResult(8226,
				new Object[] { catalog, schema, table });
	}

	protected ObjectList getCrossReference(String catalog, String schema,
			String table) throws SQLException {
		return (ObjectList) getResult(8227,
				new Object[] { catalog, schema, table });
	}

	protected ObjectList getSuperTables(String catalog, String schema,
			String table, String otherCatalog, String otherSchema, String otherTable) throws SQLException {
		return (ObjectList) getResult(8228,
				new Object[] { catalog, schema, table, otherCatalog, otherSchema, otherTable });
	}

	protected ObjectList getAttributes(String catalog, String schemaPattern,
			String typeNamePattern, int[] attributeNamePattern)
			throws SQLException {
		return (ObjectList) getResult(8229,
				new Object[] { catalog, schemaPattern, typeNamePattern,
						attributeNamePattern });
	}

	protected ObjectList getSuperTypes(String catalog, String schemaPattern,
			String typeNamePattern) throws SQLException {
		return (ObjectList) getResult(8230,
				new Object[] { catalog, schemaPattern, typeNamePattern });
	}

	protected ObjectList getTablePrivileges(String catalog,
			String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException {
		return (ObjectList) getResult(8231,
				new Object[] { catalog, schemaPattern, tableNamePattern,
						columnNamePattern });
	}

	protected Object getResultRow(int rowIndex) throws SQLException {
		// The row index is sent in a one-element int array, and the reply is returned uncast.
		return getResult(28673,new int[] { rowIndex });
	}

	protected int getIntProperty(String propName) throws SQLException {
		// The reply is cast to Number, so any numeric wrapper is accepted and narrowed with
		// intValue.
		return ((Number) getResult(
				28674, propName)).intValue();
	}

	protected ResultSetMetaData getResultSetMetaData() throws SQLException {
		return (ResultSetMetaData) getResult(12289);
	}

	protected Object[] execute(int type, String sql, Object parameter)
			throws SQLException {
		// The type goes in an int array first, then the SQL and the parameter object unchanged.
		return (Object[]) getResult(16385, new Object[] {
				new int[] { type }, sql, parameter });
	}

	protected Object[] sendRows(int fetchSize, Object[] rows)
			throws SQLException {
		// The fetch size is sent together with the rows, and the reply is cast to Object[].
		return (Object[]) getResult(16386, new Object[] {
				new int[] { fetchSize }, rows });
	}

	protected void setFlag(boolean b) throws SQLException {
		getResult(16387, new boolean[] {b});
	}

	protected void setFetchSizeRemote(int fetchSize) throws SQLException {
		getResult(16392,new int[] {fetchSize});
	}

	protected void setMaxRows(int max) throws SQLException {
		getResult(16393, new int[] {max});
	}

	protected Object[] fetchResult() throws SQLException {
		return (Object[]) getResult(20482);
	}

	protected Object[][] fetchRange(int index, int length) throws SQLException {
		// index and length share one int array, and the reply must be a two-dimensional Object
		// array.
		return (Object[][]) getResult(20483,new int[] { index, length });
	}

	protected void closeResultSet() throws SQLException {
		getResult(20484);
	}

	protected void updateRow(boolean[] flags, Object[] row) throws SQLException {
		// The flags array and the row travel together in one Object array.
		getResult(20485, new Object[] { flags, row });
	}

	protected void insertRow(Object[] row) throws SQLException {
		// The row array itself is the argument, with no extra wrapping.
		getResult(20486, row);
	}

	protected boolean hasMoreRows() throws SQLException {
		return ((Boolean) getResult(20487)).booleanValue();
	}

	protected boolean isBeforeFirst() throws SQLException {
		return ((Boolean) getResult(20488)).booleanValue();
	}

	protected boolean isAfterLast() throws SQLException {
		return ((Boolean) getResult(20489)).booleanValue();
	}

	protected boolean isRowSet(int index) throws SQLException {
		return ((Boolean) getResult(20496,new int[] {index})).booleanValue();
	}

	protected int getRowCount() throws SQLException {
		return ((Number) getResult(20497)).intValue();
	}

	protected void cancelRowUpdates() throws SQLException {
		getResult(20498);
	}

	protected boolean isUpdatable() throws SQLException {
		return ((Boolean) getResult(20499)).booleanValue();
	}

	protected boolean isScrollable() throws SQLException {
		return ((Boolean) getResult(20500)).booleanValue();
	}

	protected boolean isForwardOnly() throws SQLException {
		return ((Boolean) getResult(20501)).booleanValue();
	}

	protected boolean isLast() throws SQLException {
		return ((Boolean) getResult(20502)).booleanValue();
	}

	protected static RemoteConnection openConnection(RemoteProtocol agent, ConnectionInfo prop,
			MessageListener lis) throws SQLException {
		// The ping runs before the open request. The id returned for the url and properties is set
		// on this agent before the connection object is built around it.
		agent.ping();
		agent.setId((byte[]) agent.getResult(769,new Object[] { prop.url, prop.properties }));
		return new RemoteConnection(agent, prop, lis);
	}

	protected ObjectList getProcedures(String catalog, String schemaPattern,
			String procedureNamePattern) throws SQLException {
		// Packs the three patterns like the other metadata requests.
		return (ObjectList) getResult(8232,new Object[] { catalog, schemaPattern, procedureNamePattern });
	}

	protected ObjectList getColumnPrivileges(String catalog,
			String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException {
		return (ObjectList) getResult(8233,
				new Object[] { catalog, schemaPattern, tableNamePattern,
						columnNamePattern });
	}

	protected void setStreamFlag(boolean stream) throws SQLException {
		getResult(16388,new boolean[] { stream });
	}

	protected boolean hasResultSet() throws SQLException {
		return ((Boolean) getResult(16389)).booleanValue();
	}

	public void reset() throws SQLException {
		// Public, unlike most requests here, and sends an explicit null argument.
		getResult(16390, null);
	}

	public boolean is() throws SQLException {
		return ((Boolean) getResult(16391)).booleanValue();
	}

	protected ObjectList getUdts(String catalog, String schemaPattern,
			String typeNamePattern, String types) throws SQLException {
		// types is a single String here, not the String array getTables takes.
		return (ObjectList) getResult(8272,
				new Object[] { catalog, schemaPattern, typeNamePattern, types });
	}

	protected void setMaxBytes(long l) throws SQLException {
		// The value is sent as a long, in a one-element long array.
		getResult(16400, new long[] {l});
	}
}
