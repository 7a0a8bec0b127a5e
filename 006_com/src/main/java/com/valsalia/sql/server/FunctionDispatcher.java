/*
 * Runs server-side requests that arrive as a numeric function id plus a ByteBuffer payload. Every
 * outcome goes back as a return value: a result, null, or an exception object. openConnection
 * picks a registered service for the client's properties, checks that it is running and that the
 * credentials match, then opens a driver connection. callStatementFunction and
 * callResultSetFunction switch on the id and unpack the payload into one matching call. fetchRows
 * and fetchRow copy result set rows into Object arrays for the reply.
 */
package com.valsalia.sql.server;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ByteBuffer;
import com.dorlafen.msg.Service;
import com.dorlafen.msg.server.ServerRegistry;
import com.valsalia.global.DriverRegistry;
import com.valsalia.sql.JdbcStatement;
import com.valsalia.sql.PreparedStatementImpl;
import com.valsalia.sql.ProcedureCallStatement;
import com.valsalia.sql.common.BaseResultSet;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

public class FunctionDispatcher {

    /**
     * Returns the error object rather than throwing it, like the other entry points here.
     */
    public static Object errorForFunction(int functionId, ByteBuffer request) throws SQLException {
        return ErrorFactory.create("Inner Error for call function " + functionId, 393216);
    }

    /**
     * The payload is an Object[] holding the URL and a Properties object. A connection is
     * attempted only when hxtt.jdbc.subprotocol is set; it selects the driver id, and
     * hxtt.jdbc.url selects the service. Each refusal is returned as an exception object, not
     * thrown.
     */
    public static Object openConnection(int functionId, ByteBuffer request, ServerRegistry registry, boolean isRemote) throws SQLException {

        Object[] params = (Object[]) request.getPayload();

        String url = (String) params[0];

        Properties props = (Properties) params[1];


        String tempurl = null;

        if (props != null) {
            tempurl = props.getProperty("hxtt.jdbc.subprotocol");
        }

        if (tempurl != null) {

            Service service = null;

            String jdbcUrl = props.getProperty("hxtt.jdbc.url");

            service = registry.findService(jdbcUrl);

            int driverId = DriverRegistry.getDriverId(tempurl);

            // When no service matches the URL but a host is given, a service of the same driver
            // type is looked up by database name. If that service is running, its host, port and
            // URL overwrite the client's properties before connecting.
            if (service == null && props.getProperty("host") != null) {

                service = registry.findServiceByType(driverId, props.getProperty("hxtt.jdbc.databse"));

                if (service != null) {

                    try {

                        if (service.isRunning()) {

                            props.put("host", service.getConfig().host);
                            props.put("port", service.getConfig().port);
                            props.put("hxtt.jdbc.url", service.getConfig().rawUrl);
                        }

                    } catch (SQLException ex) {
                        return ex;
                    }
                }
            }

            // A service that has a host must already be running. A service without a host is
            // embedded and is only offered to remote callers.
            if (service == null) {

                return ErrorFactory.create("No suitable remote service for " + jdbcUrl, 393216);
            } else if (service.getConfig().host != null) {

                try {
                    if (!service.isRunning()) {
                        return ErrorFactory.create("Remote service for " + jdbcUrl + " hasn't been started. You should click Start Server button or use Auto Run parameter.", 393216);
                    }
                } catch (SQLException ex) {
                    return ex;
                }
            } else if (!isRemote) {
                return ErrorFactory.create("Embedded service can only be visited by remote control client", 393216);
            }

            // If the service defines a user, the client user must match it ignoring case, and a
            // configured password must match exactly. A service without a user skips this check.
            if (service.getConfig().user != null) {

                if (service.getConfig().user.equalsIgnoreCase(props.getProperty("user"))) {

                    if (service.getConfig().password != null && !service.getConfig().password.equals(props.getProperty("password"))) {
                        service = null;
                    }
                } else {

                    service = null;
                }

                if (service == null) {

                    return ErrorFactory.create("Invalid user/password for " + jdbcUrl, 163840);
                }
            }

            // The service's lockType, when set, replaces whatever the client sent.
            if (service.getConfig().properties != null) {

                String lckstr = service.getConfig().properties.getProperty("lockType");

                if (lckstr != null) {

                    props.put("lockType", lckstr);
                }
            }

            return DriverRegistry.connect(driverId, url, props);
        }

        return ErrorFactory.create("No suitable remote access driver for " + url, 393216);
    }

    /**
     * Each id maps to one statement call, and the payload is unpacked to the shape that call
     * needs, often an int[] or boolean[] whose first element is the argument. Ids for prepared or
     * callable statements cast stmt, so sending them for another statement type throws
     * ClassCastException.
     */
    public static Object callStatementFunction(int functionId, ByteBuffer request, JdbcStatement stmt) throws SQLException {

        try {

            switch (functionId) {

                case 1025:

                    return stmt.getWarnings();

                case 1026:

                    stmt.clearWarnings();
                    return null;

                case 1027:

                    stmt.close();
                    return null;

                case 16385: {

                    Object[] params = (Object[]) request.getPayload();

                    // The payload holds an int[] with the execution mode, the SQL text, and the
                    // generated-keys argument.
                    return stmt.executeForResults(((int[]) params[0])[0],
                            (String) params[1],
                            params[2]);

                }

                case 16386: {

                    Object[] params = (Object[]) request.getPayload();

                    return ((PreparedStatementImpl) stmt).executeWithParameters((
                            (int[]) params[0])[0],
                            (Object[]) params[1]);
                }

                case 12289:

                    return ((PreparedStatement) stmt).getMetaData();

                case 16393:

                    int[] rows = (int[]) request.getPayload();

                    stmt.setMaxRows(rows[0]);
                    return null;

                case 16387:

                    boolean[] enable = (boolean[]) request.getPayload();

                    stmt.setEscapeProcessing(enable[0]);
                    return null;

                case 16392:
                    int[] timeout = (int[]) request.getPayload();

                    stmt.setQueryTimeout(timeout[0]);
                    return null;


                case 28673:

                    int[] index = (int[]) request.getPayload();

                    return ((ProcedureCallStatement) stmt).getColumnValue(index[0]);

                case 28674:

                    String parameterName = (String) request.getPayload();

                    return new Integer(((ProcedureCallStatement) stmt).findParameterIndex(parameterName));
            }

            // An id that matches no case comes back as an error object.
            return ErrorFactory.create("Inner Error for call statement function " + functionId, 393216);
        } catch (NullPointerException ex) {


            // A NullPointerException is reported as use of a closed statement when the statement
            // says it is closed. Otherwise it becomes a general failure that wraps the exception.
            if (stmt.isStatementClosed()) {
                return ErrorFactory.create("Failed to use a closed statement object " + stmt, 270339 );
            }

            return ErrorFactory.create("Failed to call statement function " + functionId, ex, 393216);
        }
    }

    /**
     * Uses the same dispatch scheme for result sets. Boolean answers are boxed as Boolean and the
     * row number as Integer for the reply.
     */
    public static Object callResultSetFunction(int functionId, ByteBuffer request, BaseResultSet rs) throws SQLException {

        try {

            switch (functionId) {

                case 1025:

                    return rs.getWarnings();

                case 1026:

                    rs.clearWarnings();
                    return null;


                case 1027:

                    rs.close();
                    return null;

                case 20496: {

                    int[] params = ((int[]) request.getPayload());

                    return rs.absolute(params[0]) ? Boolean.TRUE : Boolean.FALSE;
                }

                case 20483: {

                    int[] params = (int[]) request.getPayload();

                    // The payload int[] carries the move offset first and the row count second.
                    return fetchRows(rs, params[0], params[1]);
                }

                case 20488:

                    return rs.rowInserted() ? Boolean.TRUE : Boolean.FALSE;

                case 20489:

                    return rs.rowUpdated() ? Boolean.TRUE : Boolean.FALSE;

                case 20487:

                    return rs.rowDeleted() ? Boolean.TRUE : Boolean.FALSE;

                case 20497:

                    return new Integer(rs.getRow());

                case 20484:

                    rs.deleteRow();
                    return null;

                case 20485: {

                    Object[] params = (Object[]) request.getPayload();

                    // The payload pairs a boolean[] with an Object[] of values, both handed to
                    // loadRow.
                    rs.loadRow((boolean[]) params[0], (Object[]) params[1]);
                    return null;

                }

                case 20498:

                    rs.beforeFirst();
                    return null;

                case 20500:

                    return rs.isFirst() ? Boolean.TRUE : Boolean.FALSE;

                case 20499:

                    return rs.isLast() ? Boolean.TRUE : Boolean.FALSE;

                case 20501:

                    return rs.isAfterLast() ? Boolean.TRUE : Boolean.FALSE;

                case 20502:

                    return rs.isBeforeFirst() ? Boolean.TRUE : Boolean.FALSE;

                case 20486: {

                    Object[] params = (Object[]) request.getPayload();

                    rs.setRowValues(params);
                    return null;
                }

                case 20482: {
                    return fetchRow(rs);
                }
            }

            return ErrorFactory.create("Inner Error for call resultSet function " + functionId, 393216);

        } catch (NullPointerException ex) {


            // A NullPointerException on a closed result set gets its own error; any other one is
            // wrapped as a general failure.
            if (rs.isClosed()) {
                return ErrorFactory.create("Failed to use a closed ResultSet object " + rs, 147456);
            }

            return ErrorFactory.create("Failed to call resultSet function " + functionId, ex, 393216);
        }
    }

    // Moves by the requested offset, then reads up to size rows starting at the reached row.
    private static Object[][] fetchRows(BaseResultSet set, int direction, int size) throws SQLException {

        // A negative size is rejected. Size 0 still performs the move and then returns an empty
        // array.
        if (size < 0) {
            throw ErrorFactory.create("Error: size>=0 in fetchRows(int direction, int size), "
                    + "but you have used " + size + ".", 139299);
        }

        int colCount = set.getColumnCount();

        ArrayList rows = new ArrayList();

        boolean isNext = false;

        // Offset 1 is a single next(). Larger offsets step with repeated next() for type 1003 and
        // use relative() otherwise. Offset 0 reads from the current row without moving, and
        // negative offsets move back with relative(). Example: offset 3 on type 1003 calls next()
        // three times, and only the last call decides isNext.
        if (direction == 1) {

            isNext = set.next();
        } else if (direction > 1) {

            if (set.getType() == 1003) {

                do {

                    isNext = set.next();

                } while (--direction > 0);

            } else {

                isNext = set.relative(direction);
            }
        } else if (direction == 0) {

            isNext = true;
        } else {

            isNext = set.relative(direction);
        }

        int index = 0;

        // The first row is read at the reached position, then one next() is made per further row,
        // stopping early when the cursor runs out. The ++index < size test runs before next(), so
        // the cursor is not moved past the last wanted row. Example: size 2 reads row r, calls
        // next() once, reads row r+1 and returns two rows.
        while (isNext && index < size) {

            Object[] row = new Object[colCount];

            for (int j = 0; j < colCount; j++) {

                row[j] = set.getObject(j + 1);
            }

            rows.add(row);

            isNext = (++index < size) && set.next();
        }

        Object[][] ret = new Object[rows.size()][];

        for (int i = 0; i < ret.length; i++)
            ret[i] = (Object[]) rows.get(i);

        return ret;
    }

    /**
     * Copies the current row without moving the cursor. getObject columns are 1-based while the
     * array is 0-based.
     */
    private static Object[] fetchRow(BaseResultSet set) throws SQLException {

        int colCount = set.getColumnCount();

        Object[] row = new Object[colCount];

        for (int j = 0; j < colCount; j++) {

            row[j] = set.getObject(j + 1);
        }

        return row;
    }
}
