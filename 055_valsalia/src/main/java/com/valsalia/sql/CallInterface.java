/*
 * Dispatches remote JDBC requests by numeric function code. Each response overload reads its
 * arguments from the byte stream through ObjectSerializer, calls the matching method on a
 * connection, statement or result set, and returns the value to send back. connect validates a
 * connect request against a ConnectionRegistry before opening a local connection. Errors detected
 * here are returned as the result object rather than thrown, while other exceptions from the
 * target calls propagate. Scalars arrive wrapped in int[] or boolean[] arrays, booleans are
 * answered as Boolean, and operations with nothing to report return null.
 */
package com.valsalia.sql;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ConnectionPool;
import com.valsalia.sql.common.HxttSavepoint;
import com.valsalia.sql.common.ObjectSerializer;
import com.valsalia.sql.server.ConnectionRegistry;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

/**
 * JDBC远程调用接口
 * 按操作号分派远程请求
 */
public class CallInterface {

    /**
     * 无目标对象的操作，返回内部错误
     *
     * @param func   操作代码
     * @param stream 对应的输入流
     */
    public static Object response(int func, ByteArrayBuilder stream) throws SQLException {
        // Every function code falls into the default branch, so this overload always hands back an
        // error object and never throws it.
        switch (func) {
            default:
                return SQLState.SQLException("Inner Error for call function " + func, 393216);
        }
    }


    /**
     * 连接
     *
     * @param func                功能命令号
     * @param stream              网络参数数据流
     * @param connectionRegistry  全局连接管理
     * @param isFromWebRemoteTool 是否来自远程控制客户端
     * @return 网络处理结果数据
     * @throws SQLException 异常信息
     */
    public static Object connect(int func, ByteArrayBuilder stream, ConnectionRegistry connectionRegistry, boolean isFromWebRemoteTool) throws SQLException {
        // The payload is an Object[] holding the client's JDBC URL at index 0 and its Properties
        // at index 1; that Properties object is edited below and passed on to the local
        // connection.
        Object[] args = (Object[]) ObjectSerializer.readValue(stream);
        String localUrl = (String) args[0];
        Properties localInfo = (Properties) args[1];
        String subProtocol = null;
        if (localInfo != null) {
            subProtocol = localInfo.getProperty("hxtt.jdbc.subprotocol");
        }
        // Without the hxtt.jdbc.subprotocol property, or with no Properties at all, the request
        // ends in the final else branch with an error.
        if (subProtocol != null) {
            // 先按连接地址查找服务
            String localHxttUrl = localInfo.getProperty("hxtt.jdbc.url");
            ConnectionPool connectionPool = connectionRegistry.findByAddress(localHxttUrl);
            // The driver offset is used both for the fallback registry lookup and for opening the
            // local connection at the end.
            int driver = SQLState.getDriverOffsset(subProtocol);
            // 按地址未找到且指定了主机时，按驱动类型和数据库名查找
            if (connectionPool == null && localInfo.getProperty("host") != null) {
                String connectionName = localInfo.getProperty("hxtt.jdbc.databse");
                connectionPool = connectionRegistry.findByTypeAndName(driver, connectionName);
                if (connectionPool != null) {
                    try {
                        // If the found service is running, the client's host, port and
                        // hxtt.jdbc.url are overwritten with the service's configured values; an
                        // SQLException from isActive is returned as the result.
                        if (connectionPool.isActive()) {
                            localInfo.put("host", connectionPool.getConfig().host);
                            localInfo.put("port", connectionPool.getConfig().port + "");
                            localInfo.put("hxtt.jdbc.url", connectionPool.getConfig().url);
                        }
                    } catch (SQLException err) {
                        return err;
                    }
                }
            }
            if (connectionPool == null) {
                return SQLState.SQLException("No suitable remote service for " + localHxttUrl, 393216);
            } else {
                // A configured host means a network service that must already be active; no host
                // means an embedded service, accepted only when isFromWebRemoteTool is true.
                if (connectionPool.getConfig().host != null) {
                    try {
                        if (!connectionPool.isActive()) {
                            return SQLState.SQLException("Remote service for " + localHxttUrl + " hasn't been started. You should click Start Server button or use Auto Run parameter.", 393216);
                        }
                    } catch (SQLException err) {
                        return err;
                    }
                } else if (!isFromWebRemoteTool) {
                    return SQLState.SQLException("Embedded service can only be visited by remote control client", 393216);
                }
                // 远程连接允许无用户名/密码
                if (connectionPool.getConfig().user != null) {
                    if (connectionPool.getConfig().user.equalsIgnoreCase(localInfo.getProperty("user"))) {
                        // 用户名匹配后再判断是否有密码
                        if (connectionPool.getConfig().password != null && !connectionPool.getConfig().password.equals(localInfo.getProperty("password"))) {
                            connectionPool = null;
                        }
                    } else {
                        connectionPool = null;
                    }
                    if (connectionPool == null) {
                        return SQLState.SQLException("Invalid user/password for " + localHxttUrl, 393216);
                    }
                }
                // A lockType from the service's properties replaces whatever the client sent.
                if (connectionPool.getConfig().properties != null) {
                    String localSpecicalValue = connectionPool.getConfig().properties.getProperty("lockType");
                    if (localSpecicalValue != null) {
                        localInfo.put("lockType", localSpecicalValue);
                    }
                }
                // 所有检查完毕，发起本地连接
                return SQLState.getConnection(driver, localUrl, localInfo);
            }
        } else {
            return SQLState.SQLException("No suitable remote access driver for " + localUrl, 393216);
        }
    }

    /**
     * 连接所属操作
     *
     * @param func       功能命令号
     * @param stream     网络数据流
     * @param connection 连接对象
     * @return 网络处理结果数据
     * @throws SQLException 异常信息
     */
    public static Object response(int func, ByteArrayBuilder stream, AbstractConnection connection) throws SQLException {
        // All cases share one block, so these locals serve every case; strProc and savePointName
        // are likewise declared in one case and reused in later ones, and bracing or reordering
        // those cases breaks compilation.
        boolean boolValue = false;
        int[] intValue = null;
        Object[] params = null;
        HxttSavepoint savePoint = null;
        switch (func) {
            case 4100:
                // Boolean answers use the shared Boolean.TRUE and Boolean.FALSE constants.
                return connection.isClosed() ? Boolean.TRUE : Boolean.FALSE;
            case 4098:
                connection.clearWarnings();
                break;
            case 4099:
                connection.close();
                break;
            case 8195:
                // A single boolean arrives as a boolean[] whose element 0 is the value.
                boolValue = ((boolean[]) ObjectSerializer.readValue(stream))[0];
                connection.setAutoCommit(boolValue);
                break;
            case 8196:
                String strCatalog = (String) ObjectSerializer.readValue(stream);
                connection.setCatalog(strCatalog);
                break;
            case 8197:
                // Int arguments arrive as an int[]; only element 0 is used here.
                intValue = (int[]) ObjectSerializer.readValue(stream);
                connection.setHoldability(intValue[0]);
                break;
            case 8198:
                boolValue = ((boolean[]) ObjectSerializer.readValue(stream))[0];
                connection.setReadOnly(boolValue);
                break;
            case 8199:
                intValue = (int[]) ObjectSerializer.readValue(stream);
                connection.setTransactionIsolation(intValue[0]);
                break;
            case 8200:
                return connection.getDriverType();
            case 8201:
                return connection.getDriverDescription();
            case 8208:
                params = (Object[]) ObjectSerializer.readValue(stream);
                // Elements of params are passed by position and cast to the target parameter
                // types; a payload with a different layout fails with ClassCastException or
                // ArrayIndexOutOfBoundsException.
                return connection.getTables((String) params[0], (String) params[1], (String) params[2], (String[]) params[3], (String) params[4]);
            case 8209:
                params = (Object[]) ObjectSerializer.readValue(stream);
                return connection.getColumns((String) params[0], (String) params[1], (String) params[2], (String) params[3]);
            case 8210:
                params = (Object[]) ObjectSerializer.readValue(stream);
                return connection.getColumnPrivileges((String) params[0], (String) params[1], (String) params[2], (String) params[3]);
            case 8211:
                return connection.getCatalogs();
            case 8212:
                return connection.getSchemas();
            case 8213:
                return connection.getTableTypes();
            case 8214:
                return connection.getTypeInfo();
            case 8215:
                params = (Object[]) ObjectSerializer.readValue(stream);
                // params[3] carries both flags: its elements 0 and 1 become the two boolean
                // arguments.
                boolean[] tmpBool = ((boolean[]) params[3]);
                return connection.getIndexInfo((String) params[0], (String) params[1], (String) params[2], tmpBool[0], tmpBool[1]);
            case 8216:
                params = (Object[]) ObjectSerializer.readValue(stream);
                return connection.getTablePrivileges((String) params[0], (String) params[1], (String) params[2]);
            case 8217:
                params = (Object[]) ObjectSerializer.readValue(stream);
                // The int and boolean arguments each come as one-element arrays at positions 3 and
                // 4.
                return connection.getBestRowIdentifier((String) params[0], (String) params[1], (String) params[2], ((int[]) params[3])[0], ((boolean[]) params[4])[0]);
            case 8224:
                params = (Object[]) ObjectSerializer.readValue(stream);
                // Only three params are read here; the fourth argument is always passed as null,
                // as in the primary-key case below.
                return connection.getVersionColumns((String) params[0], (String) params[1], (String) params[2], null);
            case 8225:
                params = (Object[]) ObjectSerializer.readValue(stream);
                return connection.getPrimaryKeys((String) params[0], (String) params[1], (String) params[2], null);
            case 8226:
                params = (Object[]) ObjectSerializer.readValue(stream);
                return connection.getImportedKeys((String) params[0], (String) params[1], (String) params[2]);
            case 8227:
                params = (Object[]) ObjectSerializer.readValue(stream);
                return connection.getExportedKeys((String) params[0], (String) params[1], (String) params[2]);
            case 8228:
                params = (Object[]) ObjectSerializer.readValue(stream);
                return connection.getCrossReference((String) params[0], (String) params[1], (String) params[2]);
            case 8229:
                params = (Object[]) ObjectSerializer.readValue(stream);
                return connection.getUDTs((String) params[0], (String) params[1], (String) params[2], (int[]) params[3]);
            case 8230:
                params = (Object[]) ObjectSerializer.readValue(stream);
                return connection.getSuperTypes((String) params[0], (String) params[1], (String) params[2]);
            case 8231:
                params = (Object[]) ObjectSerializer.readValue(stream);
                // Only params 0 to 3 are read; the last two arguments are always passed as null.
                return connection.getAttributes((String) params[0], (String) params[1], (String) params[2], (String) params[3], null, null);
            case 8261:
                params = (Object[]) ObjectSerializer.readValue(stream);
                String strProc = ((String) params[0]);
                intValue = (int[]) params[1];
                // The three int arguments come from elements 0, 1 and 2 in order, the same layout
                // createStatement and prepareStatement use below.
                return connection.prepareCall(strProc, intValue[0], intValue[1], intValue[2]);
            case 8256:
                savePoint = connection.newUnnamedSavepoint();
                // A savepoint is answered as {int[]{id}, name}; the rollback and release cases
                // read the name back from index 1 of the same shape.
                return new Object[]{new int[]{savePoint.getId()}, savePoint.getName()};
            case 8257:
                String savePointName = (String) ObjectSerializer.readValue(stream);
                savePoint = connection.newNamedSavepoint(savePointName);
                return new Object[]{new int[]{savePoint.getId()}, savePoint.getName()};
            case 8258:
                params = (Object[]) ObjectSerializer.readValue(stream);
                // A null payload means a plain rollback; otherwise the savepoint is located by the
                // name at index 1, not by the id.
                if (params == null) {
                    connection.rollback();
                } else {
                    savePointName = ((String) params[1]);
                    connection.rollbackToSavepointName(savePointName);
                }
                return null;
            case 8259:
                params = (Object[]) ObjectSerializer.readValue(stream);
                // Release also identifies the savepoint only by the name at index 1.
                savePointName = ((String) params[1]);
                connection.releaseSavepointName(savePointName);
                return null;
            case 8260:
                connection.commit();
                return null;
            case 8193:
                intValue = (int[]) ObjectSerializer.readValue(stream);
                // The three ints are passed in order as createStatement's arguments.
                return connection.createStatement(intValue[0], intValue[1], intValue[2]);
            case 8194:
                params = (Object[]) ObjectSerializer.readValue(stream);
                strProc = ((String) params[0]);
                intValue = (int[]) params[1];
                return connection.prepareStatement(strProc, intValue[0], intValue[1], intValue[2]);
            case 65537:
                return connection.getWarnings();
            default:
                return SQLState.SQLException("Inner Error for call connection function " + func, 393216);
        }
        // Reached only by the cases that break, whose reply is null.
        return null;
    }

    /**
     * 语句相关操作
     *
     * @param func      功能命令号
     * @param stream    网络数据流
     * @param statement 操作对象
     * @return 网络处理结果数据
     * @throws SQLException 异常信息
     */
    public static Object response(int func, ByteArrayBuilder stream, SqlStatement statement) throws SQLException {
        boolean boolValue = false;
        int[] intValue = null;
        Object[] objectValue = null;
        switch (func) {
            case 12289:
                // Assumes the target is a PreparedStatement; any other SqlStatement makes this
                // cast throw ClassCastException.
                return ((PreparedStatement) statement).getMetaData();
            case 4098:
                statement.clearWarnings();
                break;
            case 4099:
                statement.close();
                break;
            case 16385:
                objectValue = (Object[]) ObjectSerializer.readValue(stream);
                // Payload is {int[]{n}, String}; n and the string are passed to runCollect.
                return statement.runCollect(((int[]) objectValue[0])[0], (String) objectValue[1]);
            case 16386:
                objectValue = (Object[]) ObjectSerializer.readValue(stream);
                // Same int[] at index 0, but index 1 is an Object[] passed to executeWith, and the
                // statement must be a PreparedStatementImpl.
                return ((PreparedStatementImpl) statement).executeWith(((int[]) objectValue[0])[0], (Object[]) objectValue[1]);
            case 16387:
                boolValue = ((boolean[]) ObjectSerializer.readValue(stream))[0];
                statement.setEscapeProcessing(boolValue);
                break;
            case 65537:
                return statement.getWarnings();
            case 28673:
                intValue = (int[]) ObjectSerializer.readValue(stream);
                // This case and 28674 require a CallableStatementImpl; this one reads a value by
                // the index in element 0, the next maps a parameter name to its index, boxed as
                // Integer.
                return ((CallableStatementImpl) statement).getColumnValue(intValue[0]);
            case 28674:
                String name = (String) ObjectSerializer.readValue(stream);
                return new Integer(((CallableStatementImpl) statement).findParameterIndex(name));
            default:
                return SQLState.SQLException("Inner Error for call statement function " + func, 393216);
        }
        return null;
    }

    /**
     * 结果集相关操作
     *
     * @param func      功能命令号
     * @param stream    网络数据流
     * @param resultSet 目标结果集
     * @return 网络处理结果数据
     * @throws SQLException 异常信息
     */
    public static Object response(int func, ByteArrayBuilder stream, RowReader resultSet) throws SQLException {
        switch (func) {
            case 4098:
                resultSet.clearWarnings();
                break;
            case 4099:
                resultSet.close();
                break;
            case 20482:
                // Returns the current row without moving the cursor.
                return fetchRow(resultSet);
            case 20483:
                // Payload is {offset, count}: fetchRows uses offset to position the cursor and
                // count to cap the rows returned.
                int[] offlenArray = (int[]) ObjectSerializer.readValue(stream);
                int offset = offlenArray[0];
                int len = offlenArray[1];
                return fetchRows(resultSet, offset, len);
            case 20484:
                resultSet.deleteRow();
                break;
            case 20485:
                Object[] wms = (Object[]) ObjectSerializer.readValue(stream);
                // wms[0] is a boolean[] and wms[1] an Object[] of values, both passed to
                // updateChanged.
                resultSet.updateChanged((boolean[]) wms[0], (Object[]) wms[1]);
                break;
            case 20486:
                resultSet.insertValues((Object[]) ObjectSerializer.readValue(stream));
                break;
            case 20487:
                return resultSet.rowDeleted() ? Boolean.TRUE : Boolean.FALSE;
            case 20488:
                return resultSet.rowInserted() ? Boolean.TRUE : Boolean.FALSE;
            case 20489:
                return resultSet.rowUpdated() ? Boolean.TRUE : Boolean.FALSE;
            case 20496:
                int offsset = (((int[]) ObjectSerializer.readValue(stream)))[0];
                // Row number is element 0 of an int[]; the boolean result of absolute is sent back
                // as Boolean.
                return resultSet.absolute(offsset) ? Boolean.TRUE : Boolean.FALSE;
            case 20497:
                return new Integer(resultSet.getRow());
            case 20498:
                resultSet.beforeFirst();
                break;
            case 20499:
                return resultSet.isLast() ? Boolean.TRUE : Boolean.FALSE;
            case 20500:
                return resultSet.isFirst() ? Boolean.TRUE : Boolean.FALSE;
            case 20501:
                return resultSet.isAfterLast() ? Boolean.TRUE : Boolean.FALSE;
            case 20502:
                return resultSet.isBeforeFirst() ? Boolean.TRUE : Boolean.FALSE;
            case 65537:
                return resultSet.getWarnings();
            default:
                return SQLState.SQLException("Inner Error for call resultSet function " + func, 393216);
        }
        return null;
    }

    /**
     * Positions the cursor by offset, then copies up to rowcount rows into arrays, returning only
     * the rows actually read.
     */
    private static Object[][] fetchRows(RowReader rs, int offset, int rowcount) throws SQLException
    {
        int column_count = rs.getColumnCount();
        // All rowcount row arrays are allocated up front, each sized to the column count, and
        // trimmed later if fewer rows are read.
        Object[][] rows = new Object[rowcount][];
        int row_index = 0;
        for (row_index = 0; row_index < rowcount; row_index++) {
            rows[row_index] = new Object[column_count];
        }
        boolean ok = false;
        // Offset 1 advances one row; above 1 the cursor moves offset rows by repeated next() calls
        // when the fetch direction is 1003, otherwise by one relative() call; 0 keeps the current
        // row; negative values go through relative().
        if (offset == 1) {
            ok = rs.next();
        } else if (offset > 1) {
            if (rs.getFetchDirection() == 1003) {
                // 向前模式，需要通过NEXT不断跳
                do {
                    // Calls next() exactly offset times, e.g. offset 3 gives three calls, and ok
                    // reflects only the last call.
                    ok = rs.next();
                } while (--offset > 0);
            } else {
                ok = rs.relative(offset);
            }
        } else if (offset == 0) {
            // 什么也没做，直接跳过
            ok = true;
        } else {
            ok = rs.relative(offset);
        }
        // Each pass copies columns 1..column_count into 0-based slots, then advances only while
        // fewer than rowcount rows are filled; row_index ends as the number of rows read.
        for (row_index = 0; ok; row_index++) {
            for (int col_index = 0; col_index < column_count; col_index++)
                rows[row_index][col_index] = rs.getObject(col_index + 1);

            if ((row_index + 1) < rowcount) {
                ok = rs.next();
            } else {
                ok = false;
            }
        }
        Object[][] result;

        // If fewer rows were read, e.g. rowcount 5 with only 3 rows left, a 3-element array of the
        // filled rows replaces the preallocated one.
        if (row_index == rows.length) {
            result = rows;
        } else {
            result = new Object[row_index][];
            for (int i = 0; i < row_index; i++) {
                result[i] = rows[i];
            }
        }

        return result;
    }

    private static Object[] fetchRow(RowReader rs) throws SQLException {
        int column_count = rs.getColumnCount();
        Object[] row = new Object[column_count];
        for (int col_index = 0; col_index < column_count; ++col_index) {
            // JDBC column indexes start at 1, hence col_index + 1 for the 0-based slot col_index.
            row[col_index] = rs.getObject(col_index + 1);
        }
        return row;
    }

}
