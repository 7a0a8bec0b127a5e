/*
 * Serves remote calls on the server side by mapping an integer head code to a JDBC-style operation
 * on a connection, statement or result set, or to opening a connection through a registered remote
 * service. Each response overload reads its arguments from the DataPacket with
 * PacketReader.readObject, unpacks them by position (ints and booleans arrive wrapped in int[] and
 * boolean[]), calls the target and returns its result. Unknown head codes and null-pointer
 * failures come back as SQLException values built by SQLState rather than thrown, so callers must
 * check the returned object's type. fetchRows and fetchRow turn result-set rows into plain Object
 * arrays.
 */
package com.valsalia.sql;

import com.valsalia.global.DataPacket;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.PacketReader;
import com.valsalia.sql.common.RemoteService;
import com.valsalia.sql.common.ResultSetImpl;
import com.valsalia.sql.server.ServiceRegistry;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class CallInterface {
    /**
     * Fallback for a call with no target object: every head code is answered with an
     * internal-error SQLException value.
     */
    public static Object response(int head, DataPacket obj) throws SQLException {
        return SQLState.SQLException("Inner Error for call function " + head, 393216);
    }

    /**
     * Opens a connection for a remote client; obj carries Object[]{url, Properties}, and isRemote
     * tells whether the caller is a remote control client, which a service with no configured host
     * requires. Every rejection is returned as an SQLException value.
     */
    public static Object connect(int head, DataPacket obj, ServiceRegistry server, boolean isRemote) throws SQLException {
        Object[] args = (Object[]) PacketReader.readObject(obj);
        String url = (String) args[0];
        Properties prop = (Properties) args[1];
        String driverName = null;
        // A null Properties leaves driverName null and returns on the next line, so prop is
        // non-null from there on.
        if (prop != null) driverName = prop.getProperty("hxtt.jdbc.subprotocol");
        if (driverName == null) return SQLState.SQLException("No suitable remote access driver for " + url, 393216);
        String virtualURL = prop.getProperty("hxtt.jdbc.url");
        // The service is looked up by the virtual URL property first; only when that fails and the
        // client sent a host does it search by driver offset and database property instead.
        RemoteService service = server.getService(virtualURL);
        int driver_offset = SQLState.getDriverOffsset(driverName);
        if (service == null && prop.getProperty("host") != null) {
            service = server.findService(driver_offset, prop.getProperty("hxtt.jdbc.databse"));
            try {
                // When the fallback service is running, the client's host, port and URL properties
                // are overwritten with that service's configuration, so the connection made at the
                // end targets it; an SQLException from isStarted or getConfig is returned as the
                // result.
                if (service != null && service.isStarted()) {
                    prop.put("host", service.getConfig().host);
                    prop.put("port", "" + service.getConfig().port);
                    prop.put("hxtt.jdbc.url", service.getConfig().url);
                }
            } catch (SQLException e) {
                return e;
            }
        }
        if (service == null) return SQLState.SQLException("No suitable remote service for " + virtualURL, 393216);
        // A service with a configured host must already be started; one without a host is embedded
        // and is reachable only when isRemote is true.
        if (service.getConfig().host != null) {
            try {
                if (!service.isStarted()) return SQLState.SQLException("Remote service for " + virtualURL + " hasn't been started."
                        + " You should click Start Server button or use Auto Run parameter.", 393216);
            } catch (SQLException e) {
                return e;
            }
        } else if (!isRemote) {
            return SQLState.SQLException("Embedded service can only be visited by remote control client", 393216);
        }
        // Credentials are checked only when the service configures a user: the user name must
        // match ignoring case, and the password must match exactly when one is configured; any
        // mismatch nulls service and yields one combined error.
        if (service.getConfig().user != null) {
            if (service.getConfig().user.equalsIgnoreCase(prop.getProperty("user"))) {
                if (service.getConfig().password != null && !service.getConfig().password.equals(prop.getProperty("password"))) service = null;
            } else service = null;
            if (service == null) return SQLState.SQLException("Invalid user/password for " + virtualURL, 393216);
        }
        // A lockType set on the service overrides whatever the client sent, before the driver
        // builds the connection.
        if (service.getConfig().properties != null) {
            String lockType = service.getConfig().properties.getProperty("lockType");
            if (lockType != null) prop.put("lockType", lockType);
        }
        return SQLState.getConnection(driver_offset, url, prop);
    }

    /**
     * Dispatches connection-level calls; each case reads only the arguments its operation needs,
     * so a case that reads nothing ignores obj.
     */
    public static Object response(int head, DataPacket obj, DatabaseConnection cnn) throws SQLException {
        try {
            switch (head) {
                case 8200:
                    return cnn.getProtocolName();
                case 8201:
                    return cnn.getDriverName();
                // Three ints travel in one int[] and are passed in order as createStatement's
                // three arguments.
                case 8193: {
                    int[] iParams = (int[]) PacketReader.readObject(obj);
                    return cnn.createStatement(iParams[0], iParams[1], iParams[2]);
                }

                case 8260:
                    cnn.commit();
                    return null;
                case 4099:
                    cnn.close();
                    return null;
                case 4100:
                    return cnn.isClosed() ? Boolean.TRUE : Boolean.FALSE;

                // A null argument array rolls back the whole transaction; otherwise the savepoint
                // name is taken from params[1], and params[0] is not read.
                case 8258: {
                    Object[] params = (Object[]) PacketReader.readObject(obj);
                    if (params == null) {
                        cnn.rollback();
                        return null;
                    } else {
                        cnn.rollbackTo((String) params[1]);
                        return null;
                    }
                }
                // Boolean arguments arrive as a boolean[], and only element 0 is used.
                case 8195: {
                    boolean[] bParams = (boolean[]) PacketReader.readObject(obj);
                    cnn.setAutoCommit(bParams[0]);
                    return null;
                }
                case 8198: {
                    boolean[] bParams = (boolean[]) PacketReader.readObject(obj);
                    cnn.setReadOnly(bParams[0]);
                    return null;
                }

                case 8256: { // the savepoint travels as its id in an int array and its name
                    SavepointImpl sp = cnn.createSavepoint();
                    return new Object[] { new int[] { sp.getId() }, sp.getName() };
                }
                case 8257: {
                    String spName = (String) PacketReader.readObject(obj);
                    SavepointImpl sp = cnn.createNamedSavepoint(spName);
                    return new Object[] { new int[] { sp.getId() }, sp.getName() };
                }
                // As with rollback, the savepoint name sits at index 1 of the argument array.
                case 8259: {
                    Object[] params = (Object[]) PacketReader.readObject(obj);
                    String spName = (String) params[1];
                    cnn.releaseTo(spName);
                    return null;
                }
                case 8196: {
                    String catalog = (String) PacketReader.readObject(obj);
                    cnn.setCatalog(catalog);
                    return null;
                }

                case 8199: {
                    int[] iParams = (int[]) PacketReader.readObject(obj);
                    cnn.setTransactionIsolation(iParams[0]);
                    return null;
                }

                case 4098: {
                    cnn.clearWarnings();
                    return null;
                }

                case 65537: {
                    return cnn.getWarnings();
                }

                case 8212: {
                    return cnn.getTypeInfo();
                }

                case 8197: {
                    int[] iParams = (int[]) PacketReader.readObject(obj);
                    cnn.setHoldability(iParams[0]);
                    return null;
                }

                case 8213: {
                    return cnn.getTableTypes();
                }

                case 8214: {
                    return cnn.getCatalogList();
                }

                // prepareCall and prepareStatement share one layout: the SQL text at index 0 and
                // an int[] of three settings at index 1.
                case 8261: {
                    Object[] params = (Object[]) PacketReader.readObject(obj);
                    String sProc = (String) params[0];
                    int[] iParams = (int[]) params[1];
                    return cnn.prepareCall(sProc, iParams[0], iParams[1], iParams[2]);
                }
                case 8194: {
                    Object[] params = (Object[]) PacketReader.readObject(obj);
                    String sProc = (String) params[0];
                    int[] iParams = (int[]) params[1];
                    return cnn.prepareStatement(sProc, iParams[0], iParams[1], iParams[2]);
                }
                // Table search arguments are catalog, schema, name pattern, a String[] of table
                // types and a filter string, in that order.
                case 8208: {
                    Object[] params = (Object[]) PacketReader.readObject(obj);
                    String catalog = (String) params[0];
                    String shema = (String) params[1];
                    String wildcard = (String) params[2];
                    String[] tableType = (String[]) params[3];
                    String sFilter = (String) params[4];
                    return cnn.queryTables(catalog, shema, wildcard, tableType, sFilter);
                }
                case 8209: {
                    Object[] params = (Object[]) PacketReader.readObject(obj);
                    String catalog = (String) params[0];
                    String schema = (String) params[1];
                    String table = (String) params[2];
                    String sFilter = (String) params[3];
                    return cnn.queryColumns(catalog, schema, table, sFilter);
                }
                case 8210: {
                    Object[] params = (Object[]) PacketReader.readObject(obj);
                    String catalog = (String) params[0];
                    String schema = (String) params[1];
                    String table = (String) params[2];
                    String sFilter = (String) params[3];
                    return cnn.queryPrimaryKeys(catalog, schema, table, sFilter);
                }
                case 8211: {
                    Object[] params = (Object[]) PacketReader.readObject(obj);
                    String catalog = (String) params[0];
                    String schema = (String) params[1];
                    return cnn.getSchemas(catalog, schema);
                }

                // Scope and nullable arrive wrapped as int[] and boolean[] at indexes 3 and 4, and
                // only their first elements are passed on.
                case 8217: {
                    Object[] params = (Object[]) PacketReader.readObject(obj);
                    String catalog = (String) params[0];
                    String schema = (String) params[1];
                    String table = (String) params[2];
                    int nScope = ((int[]) (int[]) params[3])[0];
                    boolean nullable = ((boolean[]) (boolean[]) params[4])[0];
                    return cnn.getBestRowIdentifier(catalog, schema, table, nScope, nullable);
                }
                case 8229: {
                    Object[] params = (Object[]) PacketReader.readObject(obj);
                    return cnn.getAttributes((String) params[0], (String) params[1], (String) params[2], (int[]) params[3]);
                }

                // Both flags for getIndexInfo come from the same boolean[] at index 3, elements 0
                // and 1.
                case 8215: {
                    Object[] params = (Object[]) PacketReader.readObject(obj);
                    return cnn.getIndexInfo((String) params[0], (String) params[1], (String) params[2], ((boolean[]) (boolean[]) params[3])[0], ((boolean[]) (boolean[]) params[3])[1]);
                }
                case 8216: {
                    Object[] params = (Object[]) PacketReader.readObject(obj);
                    return cnn.getPrimaryKeys((String) params[0], (String) params[1], (String) params[2]);
                }
                case 8224: {
                    Object[] params = (Object[]) PacketReader.readObject(obj);
                    return cnn.getProcedureColumns((String) params[0], (String) params[1], (String) params[2]);
                }
                case 8225: {
                    Object[] params = (Object[]) PacketReader.readObject(obj);
                    return cnn.getProcedures((String) params[0], (String) params[1], (String) params[2]);
                }
                case 8226: {
                    Object[] params = (Object[]) PacketReader.readObject(obj);
                    return cnn.getSuperTypes((String) params[0], (String) params[1], (String) params[2]);
                }
                case 8227: {
                    Object[] params = (Object[]) PacketReader.readObject(obj);
                    return cnn.getUDTs((String) params[0], (String) params[1], (String) params[2]);
                }
                // Arguments come from indexes 0, 1, 2, 4, 5 and 6; index 3 is not read.
                case 8228: {
                    Object[] params = (Object[]) PacketReader.readObject(obj);
                    return cnn.getFunctionColumns((String) params[0], (String) params[1], (String) params[2], (String) params[4], (String) params[5], (String) params[6]);
                }

                case 8230: {
                    Object[] params = (Object[]) PacketReader.readObject(obj);
                    return cnn.getSchemaTables((String) params[0], (String) params[1], (String) params[2]);
                }

                case 8231: {
                    Object[] params = (Object[]) PacketReader.readObject(obj);
                    return cnn.getTablePrivileges((String) params[0], (String) params[1], (String) params[2], (String) params[3]);
                }
                case 8232: {
                    Object[] params = (Object[]) PacketReader.readObject(obj);
                    return cnn.getPseudoColumns((String) params[0], (String) params[1], (String) params[2]);
                }
                case 8233: {
                    Object[] params = (Object[]) PacketReader.readObject(obj);
                    return cnn.getSpecialColumnsDetail((String) params[0], (String) params[1], (String) params[2], (String) params[3]);
                }
                // An unknown head code is answered with an internal-error value, not thrown.
                default:
                    return SQLState.SQLException("Inner Error for call connection function " + head, 393216);
            }// end switch
        } catch (NullPointerException e) {
            if (cnn.isClosed()) return SQLState.SQLException("Failed to use a closed connection object " + cnn, 32771);
            return SQLState.SQLException("Failed to call connection function " + head, e, 393216);
        }
    }

    /**
     * Dispatches statement-level calls; some head codes cast stmt to PreparedStatement,
     * ProcedureCall or PreparedStatementImpl before calling.
     */
    public static Object response(int head, DataPacket obj, DatabaseStatement stmt) throws SQLException {
        try {
            switch (head) {
                case 16389: {
                    return stmt.isPoolable() ? Boolean.TRUE : Boolean.FALSE;
                }
                case 4099: {
                    stmt.close();
                    return null;
                }
                case 65537: {
                    return stmt.getWarnings();
                }
                case 4098: {
                    stmt.clearWarnings();
                    return null;
                }
                case 12289: {
                    return ((PreparedStatement) stmt).getMetaData();
                }
                // The parameter index is boxed as an Integer so it can be returned as an Object.
                case 28674: {
                    String sName = (String) PacketReader.readObject(obj);
                    return new Integer(((ProcedureCall) stmt).getParameterIndex(sName));
                }
                // Only the first int of the argument array is passed to registerOutParameters, and
                // its return value is sent back.
                case 28673: {

                    int[] iParams = (int[]) PacketReader.readObject(obj);
                    return ((ProcedureCall) stmt).registerOutParameters(iParams[0]);
                }

                case 16387: {
                    boolean[] bParams = (boolean[]) PacketReader.readObject(obj);
                    stmt.setEscapeProcessing(bParams[0]);
                    return null;
                }
                case 16388: {
                    boolean[] bParams = (boolean[]) PacketReader.readObject(obj);
                    stmt.setPoolable(bParams[0]);
                    return null;
                }
                // The argument array holds an int[] whose first element is the leading int
                // argument, then an Object[] of parameter values.
                case 16386: {
                    Object[] objArr = (Object[]) PacketReader.readObject(obj);
                    int[] param0 = (int[]) objArr[0];
                    return ((PreparedStatementImpl) stmt).executeWithParameters(param0[0], (Object[]) objArr[1]);
                }
                // Same layout as the previous case, except that the second element is a String
                // rather than an Object[].
                case 16385: {
                    Object[] objArr = (Object[]) PacketReader.readObject(obj);
                    int[] param0 = (int[]) objArr[0];
                    return stmt.executeForArrays(param0[0], (String) objArr[1]);
                }
                default:
                    return SQLState.SQLException("Inner Error for call statement function " + head, 393216);
            }// end switch
        } catch (NullPointerException e) {
            if (stmt.isClosed()) return SQLState.SQLException("Failed to use a closed statement object " + stmt, 270339);
            return SQLState.SQLException("Failed to call statement function " + head, e, 393216);
        }
    }

    /**
     * Dispatches result-set calls, including cursor moves, row updates and row fetches; boolean
     * results are returned as Boolean.TRUE or Boolean.FALSE.
     */
    public static Object response(int head, DataPacket obj, ResultSetImpl returnObj) throws SQLException {
        try {
            switch (head) {
                case 4099: {
                    returnObj.close();
                    return null;
                }
                case 4098: {
                    returnObj.clearWarnings();
                    return null;
                }
                case 65537: {
                    return returnObj.getWarnings();
                }
                case 20498: {
                    returnObj.beforeFirst();
                    return null;
                }
                // absolute takes the row number from element 0 of the int[] argument.
                case 20496: {
                    int[] iParams = (int[]) PacketReader.readObject(obj);
                    return returnObj.absolute(iParams[0]) == true ? Boolean.TRUE : Boolean.FALSE;

                }
                case 20497: {
                    return new Integer(returnObj.getRow());

                }
                case 20502: {
                    return returnObj.isBeforeFirst() == true ? Boolean.TRUE : Boolean.FALSE;

                }
                case 20501: {
                    return returnObj.isAfterLast() == true ? Boolean.TRUE : Boolean.FALSE;

                }
                case 20500: {
                    return returnObj.isFirst() == true ? Boolean.TRUE : Boolean.FALSE;

                }
                case 20499: {
                    return returnObj.isLast() == true ? Boolean.TRUE : Boolean.FALSE;

                }
                // updateRow gets a boolean[] at index 0 and the row values at index 1 of the
                // argument array.
                case 20485: {
                    Object[] objArr = (Object[]) PacketReader.readObject(obj);
                    boolean[] flag = (boolean[]) objArr[0];
                    returnObj.updateRow(flag, (Object[]) objArr[1]);
                    return null;
                }
                case 20486: {
                    returnObj.insertRow((Object[]) PacketReader.readObject(obj));
                    return null;
                }
                case 20487: {
                    return returnObj.rowDeleted() == true ? Boolean.TRUE : Boolean.FALSE;

                }
                case 20488: {
                    return returnObj.rowInserted() == true ? Boolean.TRUE : Boolean.FALSE;

                }
                case 20489: {
                    return returnObj.rowUpdated() == true ? Boolean.TRUE : Boolean.FALSE;

                }

                case 20484: {
                    returnObj.deleteRow();
                    return null;
                }

                case 20482: {
                    return fetchRow(returnObj);
                }

                // The int[] holds the start position and the number of rows to fetch, passed
                // straight to fetchRows.
                case 20483: {
                    int[] iParams = (int[]) PacketReader.readObject(obj);
                    return fetchRows(returnObj, iParams[0], iParams[1]);
                }

                default:
                    return SQLState.SQLException("Inner Error for call resultSet function " + head, 393216);

            }
        } catch (NullPointerException e) {
            if (returnObj.isClosed()) return SQLState.SQLException("Failed to use a closed ResultSet object " + returnObj, 147456);
            return SQLState.SQLException("Failed to call resultSet function " + head, e, 393216);
        }
    }

    /**
     * Moves the cursor according to nPosition, then copies up to nFetchCount rows, each an
     * Object[] of all columns, into a two-dimensional array; an empty array means the first move
     * failed or nFetchCount is not positive.
     */
    private static Object[][] fetchRows(ResultSetImpl rset, int nPosition, int nFetchCount) throws SQLException {
        int columnCount = rset.getColumnCount();
        List<Object[]> rsData = new ArrayList<Object[]>();

        boolean bSuccess;

        // nPosition 1 advances one row, larger values move forward that many rows, 0 reads the
        // current row without moving, and negative values move backward with relative.
        if (nPosition == 1) bSuccess = rset.next();
        else if (nPosition > 1) {
            // When the fetch direction is 1003 the cursor is stepped with next instead of
            // relative; the do-while calls next exactly nPosition times, e.g. 3 calls for
            // nPosition 3, and bSuccess reflects only the last call.
            if (rset.getFetchDirection() == 1003) {
                do {
                    bSuccess = rset.next();
                } while (--nPosition > 0);
            } else bSuccess = rset.relative(nPosition);
        } else if (nPosition == 0) bSuccess = true;
        else // you should make sure the cursor is scrollable
        bSuccess = rset.relative(nPosition);

        int nRsetPosition = 0;

        while (bSuccess && nRsetPosition < nFetchCount) {
            Object[] row = new Object[columnCount];
            // Columns are read from 1 to columnCount because JDBC column indexes are one-based.
            for (int i = 0; i < columnCount; i++)
                row[i] = rset.getObject(i + 1);
            rsData.add(row);

            // Stopping before next once the count is reached leaves the cursor on the last row
            // copied; e.g. nFetchCount 2 reads a row, calls next once, reads a second row and
            // stops.
            if (++nRsetPosition >= nFetchCount) break;

            bSuccess = rset.next();
        }// end while

        // toArray with a presized array returns an Object[][] holding exactly the collected rows.
        return rsData.toArray(new Object[rsData.size()][]);
    }

    /**
     * Copies every column of the current row, 1-based in getObject, into an Object[] of
     * columnCount entries without moving the cursor.
     */
    private static Object[] fetchRow(final ResultSetImpl rset) throws SQLException {
        int columnCount = rset.getColumnCount();
        Object[] rsData = new Object[columnCount];
        for (int i = 0; i < rsData.length; i++)
            rsData[i] = rset.getObject(i + 1);
        return rsData;
    }

}
