/*
 * Turns connection, statement, metadata and result-set operations of the remote client into calls
 * to the inherited request or requestWith, each tagged with a fixed integer code. Arguments are
 * packed before sending: a lone primitive goes in a one-element int[] or boolean[], and several
 * values go in an Object[] in parameter order. Each reply is cast to the type the caller expects.
 * Statement factories build a new RemoteProtocol from the reply bytes and bind it to this
 * protocol's connection, so every derived handle shares one connection. The static open method
 * sends the connect request, and on a first connect it fills the connection payload from that
 * reply.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.UrlInfo;
import com.valsalia.sql.common.ConnectionContext;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Declares no fields of its own; the connection, its payload and timeout, and the sql bytes used
 * below all come from RemoteHandle.
 */
class RemoteProtocol extends RemoteHandle{
	
	
	/**
	 * Statement factories call this with the byte[] returned by the server; open receives an
	 * instance already built by its caller.
	 */
	protected RemoteProtocol(byte[] bytes) {
		super(bytes);
	}

	//connection remote method
	protected SQLWarning getWarnings() throws SQLException{
		// A null reply means there are no warnings and is returned as null; any other reply that
		// is not an SQLWarning is thrown as an SQLException.
		Object r= request(65537);
		if(r!=null&&!(r instanceof SQLWarning))
			throw (SQLException)r;
		return(SQLWarning)r;
	}
	protected void clearWarnings() throws SQLException{
		request(4098);
	}
	protected boolean isClosed() throws SQLException{
		// The reply is unboxed from Boolean, so a null reply would throw NullPointerException
		// here; the same holds for every boolean query below.
		return ((Boolean)request(4100)).booleanValue();
	}
	protected Statement createStatement(RemoteSocketConnection conn,int type,int concurrency,int holdability)throws SQLException{
		Object r;
		// The three settings go as one int[] in the order type, concurrency, holdability; the
		// reply is cast to byte[] for the new protocol.
		r=requestWith(8193,
				new int[]{type,concurrency,holdability});
		// The statement's protocol is built from the reply bytes and given this protocol's connection
		// before the statement is constructed.
		RemoteProtocol np=new RemoteProtocol((byte[])r);
		np.bind(this.connection);
		// The statement receives both its own bound protocol and the caller's connection object.
		return new RemoteStatementBase(np,conn,type,concurrency,holdability);
	}
	protected PreparedStatement prepareStatement(
			RemoteSocketConnection conn, String sql, int type,
			int concurrency,int holdability) throws SQLException {
		
		// The reply is Object[]{byte[], int[]}. The first int is the query type handed to ClientPreparedStatement.
		Object[] result = (Object[])requestWith(8194,
				(Object)(new Object[]{sql, new int[]{type,concurrency, holdability}}));
		byte[] bytes = (byte[])result[0];
		int queryType = ((int[])result[1])[0];
		// As in createStatement, the new protocol shares this protocol's connection.
		RemoteProtocol np=new RemoteProtocol(bytes);
		np.bind(this.connection);
		return new ClientPreparedStatement(np,conn,
				type,concurrency, holdability, queryType);
	}
	protected CallableStatement prepareCall(
			RemoteSocketConnection conn,
			String sql,
			int type,
			int concurrency, 
			int holdability)throws SQLException{
		Object[] result = 
			(Object[])requestWith(8261,
					(Object)(new Object[]{sql,new int[]{type,concurrency,holdability}}));
		byte[] bytes=(byte[])result[0];
		// Same reply layout as prepareStatement; the int is handed to SocketCallableStatement.
		int cqt=((int[])result[1])[0];
		RemoteProtocol np=new RemoteProtocol(bytes);
		np.bind(this.connection);
		return new SocketCallableStatement(np,conn,type,concurrency,holdability,cqt);
	}
	
	protected void setAutoCommit(boolean autoCommit)throws SQLException{
		// The flag is wrapped in a one-element boolean[], the same packing used by setReadOnly and
		// the fetch flags.
		requestWith(8195,new boolean[]{autoCommit});
	}
	protected void setCatalog(String catalog)throws SQLException{
		// The catalog string is the whole argument, so a null catalog is sent as a null argument.
		requestWith(8196,(Object)catalog);
	}
	protected void setHoldability(int holdability)throws SQLException{
		requestWith(8197,new int[]{holdability});
	}
	protected void setReadOnly(boolean readOnly)throws SQLException{
		requestWith(8198,new boolean[]{readOnly});
	}
	protected void setTransactionIsolation(int level)throws SQLException{
		requestWith(8199,new int[]{level});
	}
	
	protected Object[] newSavepoint() throws SQLException {
		// The reply array is returned unchanged; its layout is read by the caller.
		return (Object[])request(8256);
	}
	
	protected Object[] setSavepoint(String name) throws SQLException {
		return (Object[])requestWith(8257,(Object)name);
	}
	
	protected void rollbackToSavepoint(int savepointId,String name) throws SQLException {
		// The argument is Object[]{int[]{savepointId}, name}; releaseSavepoint uses the same
		// layout with its own code.
		requestWith(8258,(Object)new Object[]{new int[]{savepointId},name});
	}
	
	protected void rollback() throws SQLException {
		// Uses the same code as rollbackToSavepoint but sends null in place of the id-and-name
		// pair.
		requestWith(8258,(Object)null);
	}
	
	protected void commit() throws SQLException {
		request(8260);
	}
	protected void releaseSavepoint(int savepointId,String name) throws SQLException {
		requestWith(8259,(Object)new Object[]{new int[]{savepointId},name});
	}
//	session remote method
	
	protected String getSessionInfo()throws SQLException{
		return (String)request(8200);
	}
	protected String getServerInfo()throws SQLException{
		return (String)request(8201);
	}
	
	//meta data remote method
//	------------------------------------------some base method------------------------------------------ 
	protected ResultSet getTablesInfo(
			String catalog, 
			String schemaPattern,
			String tableNamePattern,
			String[] types,
			String connectStringPattern)throws SQLException{
		// Five values are sent in parameter order; the types array is passed through as the fourth
		// element, null or not.
		return (ResultSet)
			requestWith(8208,
					(Object)new Object[]{
					catalog,
					schemaPattern,
					tableNamePattern,
					types,
					connectStringPattern});
	}
	protected ResultSet getColumnsInfo(
			String catalog,
			String schemaPattern,
			String tableNamePattern,
			String columnNamePattern)throws SQLException{
		return (ResultSet)
			requestWith(8209,(Object)new Object[]{
					catalog,
					schemaPattern,
					tableNamePattern,
					columnNamePattern});
	}
	
	
	protected ResultSet getPrimaryKeysInfo(
			String catalog,
			String schemaPattern,
			String tableNamePattern,
			String columnNamePattern) throws SQLException{
		return (ResultSet)requestWith(8210,(Object)new Object[]{
				catalog,
				schemaPattern,
				tableNamePattern,
				columnNamePattern});
	}
	
	protected ResultSet getSchemasInfo(
			String catalog, 
			String schemaPattern)throws SQLException{
		return (ResultSet)requestWith(8211,
				(Object)new Object[]{
				catalog,
				schemaPattern});
	}
	
	protected ResultSet getTypeInfo() throws SQLException {
		return (ResultSet)request(8212);
	}
	
	protected ResultSet getCatalogsInfo() throws SQLException {
		return (ResultSet)request(8213);
	}
	
	protected ResultSet getTableTypesInfo() throws SQLException {
		return (ResultSet)request(8214);
	}
	
	protected ResultSet getIndexInfo(
			String catalog,
	        String schema,
	        String table,
	        boolean unique,
	        boolean approximate) throws SQLException {
		// The two flags travel together as one boolean[] in the fourth slot, unique first, then
		// approximate.
		return (ResultSet)requestWith(8215,
				(Object)new Object[]{
				catalog,
				schema,
				table,
				new boolean[]{
					unique,
					approximate
				}});
	}
	
	protected ResultSet getProcedures(
			String catalog,
			String schemaPattern,
			String procedureNamePattern)throws SQLException {
		return (ResultSet)requestWith(8216,
				(Object)new Object[]{
				catalog,
				schemaPattern,
				procedureNamePattern});
	}
	
	protected ResultSet getBestRowIdentifier(
			String catalog,
		    String schema,
		    String table,
		    int scope,
		    boolean nullable)throws SQLException{
		// Unlike getIndexInfo, scope and nullable each get their own one-element array, in the
		// fourth and fifth slots.
		return (ResultSet)requestWith(8217,
				(Object)new Object[]{
				catalog,
				schema,
				table,
				new int[]{scope},
				new boolean[]{nullable}});
	}
//	------------------------------------------further metadata methods------------------------------------------
	protected ResultSet getUdts(
			String catalog,
			String schemaPattern,
			String typeNamePattern)throws SQLException{
		return (ResultSet)requestWith(8224,
				(Object)new Object[]{
				catalog,
				schemaPattern,
				typeNamePattern});
	}
	protected ResultSet getSuperTypes(
			String catalog,
			String schemaPattern,
			String typeNamePattern)throws SQLException{
		return (ResultSet)requestWith(8225,
				(Object)new Object[]{
				catalog,
				schemaPattern,
				typeNamePattern});
	}
	protected ResultSet getSuperTables(
			String catalog,
			String schemaPattern,
			String tableNamePattern)throws SQLException{
		return (ResultSet)requestWith(8226,
				(Object)new Object[]{
				catalog,
				schemaPattern,
				tableNamePattern});
	}
	protected ResultSet getAttributes(
			String catalog,
			String schemaPattern,
			String typeNamePattern)throws SQLException{
		return (ResultSet)requestWith(8227,
				(Object)new Object[]{
				catalog,
				schemaPattern,
				typeNamePattern});
	}
	protected ResultSet getCrossReference(
			String primaryCatalog,
	        String primarySchema,
	        String primaryTable,
	        String foreignCatalog,
	        String foreignSchema,
	        String foreignTable)throws SQLException{
		return (ResultSet)requestWith(8228,
				(Object)new Object[]{
				primaryCatalog,
				primarySchema,
				primaryTable,
				foreignCatalog,
				foreignSchema,
				foreignTable});
	}
	protected ResultSet getTablePrivileges(
			String catalog,
			String schemaPattern,
			String tableNamePattern,
			int[] types)throws SQLException{
		// Here the types filter is an int[], not the String[] that getTablesInfo sends.
		return (ResultSet)requestWith(8229,
				(Object)new Object[]{
				catalog,
				schemaPattern,
				tableNamePattern,
				types});
	}
	protected ResultSet getProcedureColumns(
			String catalog,
			String schemaPattern,
			String procedureNamePattern)throws SQLException{
		return (ResultSet)requestWith(8230,
				(Object)new Object[]{
				catalog,
				schemaPattern,
				procedureNamePattern});
	}
	protected ResultSet getExportedKeys(
			String catalog,
		    String schema,
		    String table,
		    String operation)throws SQLException{
		// The fourth parameter, operation, is sent as the fourth element as given.
		return (ResultSet)requestWith(8231,
				(Object)new Object[]{
				catalog,
				schema,
				table,
				operation});
	}
	//========================== ResultSet remote method ===========================
	protected Object getRowObject(int index)throws SQLException{
		// The reply is returned as a plain Object, so the caller decides its type.
		return requestWith(28673,new int[]{index});
	}
	protected int getIntProperty(String name)throws SQLException{
		// Any Number reply is accepted and narrowed by intValue, so a Long 7 becomes 7.
		return ((Number)requestWith(28674,(Object)name)).intValue();
	}
	protected ResultSetMetaData getResultSetMetaData()throws SQLException{
		return (ResultSetMetaData)request(12289);
	}
	protected Object[] fetchData(int inumber,String path)throws SQLException{
		// The count goes as int[]{inumber}, followed by the path string.
		return (Object[])requestWith(16385,(Object) new Object[]{new int[]{inumber}, path});
	}
	protected Object[] fetchNext(int inumber,Object[] offset)throws SQLException{
		// The offset array is sent as is, as the second element after the count.
		return (Object[])requestWith(16386,
				(Object)new Object[]{new int[]{inumber},offset});
	}
	
	protected void setFetchForward(boolean fetchForward)throws SQLException{
		requestWith(16387,new boolean[]{fetchForward});
	}
	protected Object[] readRow()throws SQLException{
		return (Object[])request(20482);
	}
	protected Object[][] readRows(int start,int length)throws SQLException{
		// Start and length share one int[], start first; the reply must be a two-dimensional
		// Object array.
		return (Object[][])requestWith(20483,new int[]{start,length});
	}
	protected void closeResultSet()throws SQLException{
		request(20484);
	}
	protected void updateRow(boolean[] updatedFields,Object[] data) throws SQLException{
		// Both arrays are sent side by side as one Object[]{updatedFields, data}.
		requestWith(20485,(Object)new Object[]{updatedFields,data});
	}
	protected void insertRow(Object[] row) throws SQLException{
		// The row array itself is the argument, with no extra wrapping.
		requestWith(20486,(Object)row);
	}
	protected boolean hasNext() throws SQLException{
		return ((Boolean)request(20487)).booleanValue();
	}
	protected boolean isLast() throws SQLException{
		return ((Boolean)request(20488)).booleanValue();
	}
	protected boolean isAfterLast() throws SQLException{
		return ((Boolean)request(20489)).booleanValue();
	}
	protected boolean isRowValid(int pos) throws SQLException{
		return ((Boolean)requestWith(20496,new int[]{pos})).booleanValue();
	}
	protected int getRowCount() throws SQLException{
		// As with getIntProperty, any Number reply is narrowed by intValue.
		return ((Number)request(20497)).intValue();
	}
	protected void refreshRow() throws SQLException{
		request(20498);
	}
	protected boolean isUpdatable() throws SQLException{
		return ((Boolean)request(20499)).booleanValue();
	}
	protected boolean isScrollable() throws SQLException{
		return ((Boolean)request(20500)).booleanValue();
	}
	protected boolean isCursorOpen() throws SQLException{
		return ((Boolean)request(20501)).booleanValue();
	}
	protected boolean isInsertable() throws SQLException{
		return ((Boolean)request(20502)).booleanValue();
	}
	
	
	// Opens the connection; a pending request is sent first with a short timeout when a session id is already known
	protected static RemoteSocketConnection open(RemoteProtocol np,UrlInfo option,ConnectionContext handler) throws SQLException{
		// The check reads the payload length only, so a payload must be set, even if empty, before
		// open is called.
		if (np.connection.payload.length > 0) {
			// The timeout is set to 1000 only for this request. A failure is ignored, and finally restores
			// the old value even if the call throws an unchecked exception.
			int nt = np.connection.timeout;
			np.connection.timeout = 1000;
			try {
				// The request carries no argument, and its reply is discarded.
				np.request(32769);
			} catch (SQLException e) {
			} finally {
				np.connection.timeout = nt;
			}
		}
		// The reply to this request is kept in sql. Any SQLException here propagates, and no
		// connection is made.
		np.sql = (byte[])np.requestWith(24577,(Object)new Object[]{
				option.url,option.properties
		});
		// When the payload is empty, it is replaced by a new array holding the first 4 bytes of the reply.
		// A reply shorter than 4 bytes makes arraycopy throw IndexOutOfBoundsException.
		if(np.connection.payload.length==0){
			np.connection.payload=new byte[4];
			System.arraycopy(np.sql,0,np.connection.payload,0,4);
		}
		// The connection is built from the same np, so it sees the sql reply and any payload set
		// above.
		return new RemoteSocketConnection(np,option,handler);
	}
	
	protected ResultSet getImportedKeys(
			String catalog,
			String schema,
			String sqlT)throws SQLException{
		// The third parameter, sqlT, takes the third slot, the place of the table name in the
		// other key lookups.
		return (ResultSet)requestWith(8232,(Object)new Object[]{
				catalog,schema,sqlT});
	}
	
	protected ResultSet getColumnPrivileges(
			String catalog,
			String schema,
			String table,
			String columnNamePattern)throws SQLException{
		// Four values are sent in parameter order, with the column pattern last.
		return (ResultSet)requestWith(8233,(Object)new Object[]{catalog,schema,table,columnNamePattern});
	}
	
	protected void setFetchAuto(boolean fetch) throws SQLException{
		// Pairs with isFetchAuto, which reads the flag back with the next code.
		this.requestWith(16388,new boolean[]{fetch});
	}
	
	protected boolean isFetchAuto() throws SQLException{
		return ((Boolean)this.request(16389)).booleanValue();
	}
	
	public void keepAlive() throws SQLException{
		// Public, unlike most methods here; the reply is ignored, but a failed request still
		// propagates its SQLException.
		this.requestWith(16390,(Object)null);
	}
	
	public boolean isAlive() throws SQLException{
		// Public as well; the result comes only from the reply, with no state kept on the client.
		return ((Boolean)this.request(16391)).booleanValue();
	}
	
	protected ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern,String specificName) throws SQLException{
		// Four values are sent in parameter order; specificName is included even when null.
		return (ResultSet)requestWith(8272,
				(Object)new Object[]{
				catalog,
				schemaPattern,
				functionNamePattern,
				specificName});
	}
	
}
