/*
 * Wraps one remote handle (connection-level or statement-level) and turns each JDBC-style
 * operation into a single round trip. Each method sends a fixed numeric request code through the
 * inherited sendRequest or sendRequestWithArg and casts the reply to the type it expects.
 * Primitive arguments travel boxed in one-element arrays, and several arguments travel together in
 * an Object[]. Creating a statement returns new handle bytes, which are wrapped in a fresh
 * RemoteChannel2 attached to the same session and passed to a statement class.
 * openRemoteConnection is the login path that produces the connection-level channel and its
 * RemoteConnection2.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.TransactionCallback;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

class RemoteChannel2 extends RemoteCommand {
    /**
     * sqlConn is the handle byte array: the login reply for a connection channel, or the bytes
     * returned by the statement-creating methods below.
     */
    protected RemoteChannel2(byte[] sqlConn) {
        super(sqlConn);

    }

    /**
     * A null reply means no warnings and is returned as null. A reply that is an SQLWarning is
     * returned. Any other reply is treated as a server-side SQLException and thrown, so server
     * errors surface here instead of as a warning chain.
     */
    protected java.sql.SQLWarning fetchWarnings() throws SQLException {
        Object warnings = sendRequest(65537);
        if (warnings != null && !(warnings instanceof SQLWarning)) {
            throw (SQLException) warnings;
        }
        return (SQLWarning) warnings;
    }

    protected void clearRemoteWarnings() throws SQLException {
        sendRequest(4098);
    }


    /**
     * The reply is unboxed from a Boolean; RemoteConnection2.isClosed uses it to detect a
     * connection closed on the server side.
     */
    protected boolean isRemoteClosed() throws SQLException {
        return ((Boolean) sendRequest(4100)).booleanValue();
    }

    /**
     * The three result-set settings are packed into one int[3]. The reply bytes become the new
     * statement's own channel, which shares this channel's session through attach.
     */
    protected Statement createStatementRemote(RemoteConnection2 rc, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        byte[] stmtByteCode = (byte[]) sendRequestWithArg(8193, new int[]{resultSetType, resultSetConcurrency, resultSetHoldability});
        RemoteChannel2 c2 = new RemoteChannel2(stmtByteCode);
        c2.attach(session);
        return new RemoteStatement3(c2, rc, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    /**
     * The reply is an Object[] holding the handle bytes at index 0 and an int[] at index 1. The
     * first element of that int[] becomes pc, which is passed to the statement constructor.
     */
    protected PreparedStatement prepareStatementRemote(RemoteConnection2 conn, String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        Object[] obs = (Object[]) sendRequestWithArg(8194, new Object[]{sql, new int[]{resultSetType, resultSetConcurrency, resultSetHoldability}});
        byte[] sbs = (byte[]) obs[0];
        int pc = ((int[]) obs[1])[0];
        RemoteChannel2 c2 = new RemoteChannel2(sbs);
        c2.attach(session);
        return new RemotePreparedStatement(c2, conn, resultSetType, resultSetConcurrency, resultSetHoldability, pc);
    }

    /**
     * Uses the same request and reply layout as prepareStatementRemote, but a different request
     * code, and builds a RemoteCallableStatement.
     */
    protected CallableStatement prepareCallRemote(RemoteConnection2 conn, String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        Object[] obs = (Object[]) sendRequestWithArg(8261, new Object[]{sql, new int[]{resultSetType, resultSetConcurrency, resultSetHoldability}});
        byte[] sbs = (byte[]) obs[0];
        int pc = ((int[]) obs[1])[0];
        RemoteChannel2 c2 = new RemoteChannel2(sbs);
        c2.attach(session);
        return new RemoteCallableStatement(c2, conn, resultSetType, resultSetConcurrency, resultSetHoldability, pc);
    }



    /**
     * The setters from here on send their one value boxed in a one-element array (or a String as
     * is) and ignore the reply.
     */
    protected void setAutoCommitRemote(boolean autoCommit) throws SQLException {
        sendRequestWithArg(8195, new boolean[]{autoCommit});
    }

    protected void setCatalogRemote(String catalog) throws SQLException {
        sendRequestWithArg(8196, catalog);
    }

    protected void setHoldabilityRemote(int holdability) throws SQLException {
        sendRequestWithArg(8197, new int[]{holdability});
    }

    protected void setReadOnlyRemote(boolean readOnly) throws SQLException {
        sendRequestWithArg(8198, new boolean[]{readOnly});
    }

    protected void setIsolationRemote(int isolation) throws SQLException {
        sendRequestWithArg(8199, new int[]{isolation});
    }

    /**
     * The reply is an Object[] of an int[] (the id at index 0) and a name;
     * RemoteConnection2.setSavepoint unpacks it.
     */
    protected Object[] getSavepointRemote() throws SQLException {
        return (Object[]) sendRequest(8256);
    }

    protected Object[] setSavepointRemote(String name) throws SQLException {
        return (Object[]) sendRequestWithArg(8257, name);
    }

    /**
     * Shares request code 8258 with rollbackAllRemote. Here the argument is a non-null Object[] of
     * the id array and the name, while rollbackAllRemote sends null, so the argument is what tells
     * the two apart.
     */
    protected void rollbackToSavepointRemote(int id, String name) throws SQLException {
        sendRequestWithArg(8258, new Object[]{new int[]{id}, name});
    }

    protected void rollbackAllRemote() throws SQLException {
        sendRequestWithArg(8258, null);
    }

    protected void commitRemote() throws SQLException {
        sendRequest(8260);
    }

    protected void releaseSavepointRemote(int id, String name) throws SQLException {
        sendRequestWithArg(8259, new Object[]{new int[]{id}, name});
    }

    protected String getCatalogRemote() throws SQLException {
        return (String) sendRequest(8200);
    }

    protected String getServerInfoRemote() throws SQLException {
        return (String) sendRequest(8201);
    }

    /**
     * The catalog-style fetches below pass their arguments in declaration order inside one
     * Object[], null elements included, and cast the reply to ObjectArrayList.
     */
    protected ObjectArrayList fetchColumnsWithTypesRemote(String catalog, String schema, String tableName, String[] types, String column) throws SQLException {
        return (ObjectArrayList) sendRequestWithArg(8208, new Object[]{catalog, schema, tableName, types, column});
    }

    protected ObjectArrayList fetchIndexesRemote(String catalog, String schema, String tableName, String constraintName) throws SQLException {
        return (ObjectArrayList) sendRequestWithArg(8209, new Object[]{catalog, schema, tableName, constraintName});
    }

    /**
     * The fourth argument, slience, is forwarded in the fourth slot as it stands;
     * RemoteConnection2.fetchPrimaryKeys passes its constraintName here.
     */
    protected ObjectArrayList fetchPrimaryKeysRemote(String catalog, String schema, String tableName, String slience) throws SQLException {
        return (ObjectArrayList) sendRequestWithArg(8210, new Object[]{catalog, schema, tableName, slience});
    }

    protected ObjectArrayList fetchTableTypesRemote() throws SQLException {
        return (ObjectArrayList) sendRequest(8211);
    }

    protected ObjectArrayList fetchTypeInfoRemote() throws SQLException {
        return (ObjectArrayList) sendRequest(8212);
    }

    protected ObjectArrayList fetchCatalogsRemote() throws SQLException {
        return (ObjectArrayList) sendRequest(8213);
    }

    protected ObjectArrayList fetchSchemasRemote() throws SQLException {
        return (ObjectArrayList) sendRequest(8214);
    }

    protected ObjectArrayList fetchUniqueKeysRemote(String catalog, String schema, String tableName, boolean bestRow, boolean primary) throws SQLException {
        // Both flags share one boolean[2], with bestRow at index 0 and primary at index 1.
        return (ObjectArrayList) sendRequestWithArg(8215, new Object[]{catalog, schema, tableName, new boolean[]{bestRow, primary}});
    }

    protected ObjectArrayList fetchTablesRemote(String catalog, String schema, String tableName) throws SQLException {
        return (ObjectArrayList) sendRequestWithArg(8216, new Object[]{catalog, schema, tableName});
    }

    protected ObjectArrayList fetchIndexInfoRemote(String catalog, String schema, String tableName, int scope, boolean bestrow) throws SQLException {
        // Unlike fetchUniqueKeysRemote, scope and bestrow each get their own one-element array.
        return (ObjectArrayList) sendRequestWithArg(8217, new Object[]{catalog, schema, tableName, new int[]{scope}, new boolean[]{bestrow}});
    }

    protected ObjectArrayList fetchProceduresRemote(String catalog, String schema, String tableName) throws SQLException {
        return (ObjectArrayList) sendRequestWithArg(8224, new Object[]{catalog, schema, tableName});
    }

    protected ObjectArrayList fetchExportedKeysRemote(String catalog, String schema, String tableName) throws SQLException {
        return (ObjectArrayList) sendRequestWithArg(8225, new Object[]{catalog, schema, tableName});
    }

    protected ObjectArrayList fetchTablePrivilegesRemote(String catalog, String schema, String tableName) throws SQLException {
        return (ObjectArrayList) sendRequestWithArg(8226, new Object[]{catalog, schema, tableName});
    }

    protected ObjectArrayList fetchColumnPrivilegesRemote(String catalog, String schema, String tableName) throws SQLException {
        return (ObjectArrayList) sendRequestWithArg(8227, new Object[]{catalog, schema, tableName});
    }

    protected ObjectArrayList fetchAttributesRemote(String catalog, String schema, String type, String attribute, String colPattern, String methodPattern) throws SQLException {
        return (ObjectArrayList) sendRequestWithArg(8228, new Object[]{catalog, schema, type, attribute, colPattern, methodPattern});
    }

    protected ObjectArrayList fetchBestRowIdentifierRemote(String catalog, String schema, String tableName, int[] scopes) throws SQLException {
        return (ObjectArrayList) sendRequestWithArg(8229, new Object[]{catalog, schema, tableName, scopes});
    }

    protected ObjectArrayList fetchSuperTypesRemote(String catalog, String schema, String tableName) throws SQLException {
        return (ObjectArrayList) sendRequestWithArg(8230, new Object[]{catalog, schema, tableName});
    }

    protected ObjectArrayList fetchFunctionColumnsRemote(String catalog, String schema, String function, String colPattern) throws SQLException {
        return (ObjectArrayList) sendRequestWithArg(8231, new Object[]{catalog, schema, function, colPattern});
    }

    /**
     * Returns the raw reply object for the column, so the caller must cast it.
     */
    protected Object getRemoteValue(int columnIndex) throws SQLException {
        return sendRequestWithArg(28673, new int[]{columnIndex});
    }



    protected int getRemoteInt(String catalog) throws SQLException {
        // The reply is cast to Number rather than Integer, so any boxed numeric type the server
        // returns is accepted and narrowed with intValue.
        return ((Number) sendRequestWithArg(28674, catalog)).intValue();
    }

    protected ResultSetMetaData getRemoteMetaData() throws SQLException {
        return (ResultSetMetaData) sendRequest(12289);
    }

    protected Object[] getRemoteTableInfo(int row, String prevTable) throws SQLException {
        // The row number is boxed in an int[] and sent next to prevTable; the reply is returned as
        // an unpacked Object[].
        return (Object[]) sendRequestWithArg(16385, new Object[]{new int[]{row}, prevTable});
    }

protected Object[] updateRemoteRows(int updateCount, Object[] args) throws SQLException {
        return (Object[]) sendRequestWithArg(16386, new Object[]{new int[]{updateCount}, args});
}
protected void setRemoteFlag(boolean forward) throws SQLException {
		sendRequestWithArg(16387, new boolean[]{forward });
}
   protected Object[] getRemoteStatus() throws SQLException {
        return (Object[]) sendRequest(20482);
    }

    protected Object[][] getRemoteRows(int startRow, int rowLength) throws SQLException {
        // Both bounds travel in one int[2]; for example, startRow 0 and rowLength 50 send {0, 50},
        // and the reply comes back as an array of row arrays.
        return (Object[][]) sendRequestWithArg(20483, new int[]{startRow, rowLength});
    }

    protected void releaseRemoteLocks() throws SQLException {
        sendRequest(20484);
    }

    protected void setRemoteParams(boolean[] nullFlags, Object[] params) throws SQLException {
        // Sends the null flags and the parameter values together in a single request, so the
        // server receives both arrays at once.
        sendRequestWithArg(20485, new Object[]{nullFlags, params});
    }

    protected void sendRemoteBatch(Object[] sps) throws SQLException {
        sendRequestWithArg(20486, sps);
    }
    protected boolean isRemoteReady() throws SQLException {
        return ((Boolean) sendRequest(20487)).booleanValue();
    }

    protected boolean isRemoteBusy() throws SQLException {
        return ((Boolean) sendRequest(20488)).booleanValue();
    }

    protected boolean isRemoteDirty() throws SQLException {
        return ((Boolean) sendRequest(20489)).booleanValue();
    }
    protected boolean supportsRemote(int cap) throws SQLException {
        // The capability number is boxed in an int[], and the Boolean reply is unboxed.
        return ((Boolean) sendRequestWithArg(20496, new int[]{cap})).booleanValue();
    }
    protected int getRemoteIsolation() throws SQLException {
        return ((Number) sendRequest(20497)).intValue();
    }
    protected void flushRemote() throws SQLException {
        sendRequest(20498);
    }
    protected boolean isRemoteEnabled() throws SQLException {
        return ((Boolean) sendRequest(20499)).booleanValue();
    }
    protected boolean isRemoteSecure() throws SQLException {
        return ((Boolean) sendRequest(20500)).booleanValue();
    }
    protected boolean isRemoteCompressed() throws SQLException {
        return ((Boolean) sendRequest(20501)).booleanValue();
    }
    protected boolean isRemoteCaseSensitive() throws SQLException {
        return ((Boolean) sendRequest(20502)).booleanValue();
    }


    /**
     * 登录远程服务器并创建RemoteConnection2
     */
    protected static RemoteConnection2 openRemoteConnection(RemoteChannel2 que, ConnectionConfig conn, TransactionCallback m) throws SQLException {

        // A non-empty session buffer means an earlier login already ran on this session. In that
        // case request 32769 is sent first with the timeout lowered to 1000, and any SQLException
        // from it is swallowed. The buffer must be non-null here.
        if (que.session.buffer.length > 0) {
            int ms = que.session.timeout;
            que.session.timeout = 1000;
        	try{
        		// Failure here must not stop the login below, so the catch block is empty.
        		que.sendRequest(32769);
        	}catch(SQLException x){
        		
        	}finally{
        		que.session.timeout = ms;//退出出错则忽略，但必须恢复超时
        	}
        }
        // The login reply becomes this channel's sqlBytes handle. The server address and
        // properties are taken from conn.
        que.sqlBytes = (byte[]) que.sendRequestWithArg(24577, new Object[]{conn.rawServerAddress, conn.properties});

        //首次登录时保存返回数据的前4字节
        if (que.session.buffer.length == 0) {
            // The login reply must be at least 4 bytes long, or arraycopy throws. Once the buffer
            // is filled, any later call of this method on the same session takes the branch above.
            que.session.buffer = new byte[4];
            System.arraycopy(que.sqlBytes, 0, que.session.buffer, 0, 4);
        }
        // The returned connection owns this channel and sends every later connection-level request
        // through it.
        return new RemoteConnection2(que, conn, m);
    }

}
