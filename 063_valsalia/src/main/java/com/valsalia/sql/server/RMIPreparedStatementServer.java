/*
 * Runs prepared SQL for a remote client. Each execute call carries the parameter bindings as three
 * parallel arrays. setParameters walks the arrays and binds each flagged entry by its numeric type
 * code through setParameterValue. The statement then runs within the same remote call. Query
 * results and metadata are wrapped in further RMI server objects, while parameter metadata is
 * returned as it is. The class inherits the plain statement operations from RMIStatementServer,
 * which receives the same driver statement.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemotePreparedStatement;
import com.valsalia.sql.remote.RemoteResultSet;
import com.valsalia.sql.remote.RemoteResultSetMetaData;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.server.Unreferenced;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * The driver statement is passed to the superclass and also kept here under its PreparedStatement
 * type. Both layers therefore act on the same object.
 */
public class RMIPreparedStatementServer
        extends RMIStatementServer
        implements RemotePreparedStatement, Unreferenced {

    /**
     * This is the same object the superclass holds, typed so that parameter setters and
     * no-argument execute methods can be called.
     */
    private PreparedStatement statement;

    public RMIPreparedStatementServer(PreparedStatement statement)
            throws RemoteException {
        super(statement);
        this.statement = statement;
    }

    /**
     * This overrides the inherited handling so that the statement is closed once no client
     * references it. A failed close is ignored because no caller is left to receive it.
     */
    public void unreferenced() {
        try {
            statement.close();
        } catch (SQLException e) {
            // the client is gone; nothing to report to
        }
        Runtime.getRuntime().gc();
    }

    /**
     * flags, types and values are parallel arrays: entry i is JDBC parameter i+1. types and values
     * must be at least as long as flags wherever a flag is 2. For example, flags {2,0}, types
     * {4,9}, values {Integer 7, "x"} binds only setInt(1, 7). Parameter 2 keeps whatever value was
     * bound to it earlier.
     */
    public void setParameters(byte[] flags, byte[] types, Object[] values)
            throws RemoteException, SQLException {

        // A null flags array binds nothing, so the statement runs with its current bindings.
        if (flags != null) {
            for (int i = 0; i < flags.length; i++) {
                if (flags[i] == (byte) 2) { //如果参数标识为2则转递参数
                    setParameterValue(i + 1, types[i], values[i]);
                }
            }
        }
    }

    // Applies one parameter to the statement according to its type code.
    private void setParameterValue(int paramIndex, byte type, Object value)
            throws SQLException {

        // Each type code fixes the Java class expected in value. A mismatch throws
        // ClassCastException, which is unchecked and is not an SQLException. A code with no case
        // below binds nothing and raises no error.
        switch (type) {
            case 0: {
                // For code 0 the value is not data but the java.sql.Types code that setNull needs.
                statement.setNull(paramIndex, ((Integer) value).intValue());
                break;
            }
            case 1: {
                statement.setBoolean(paramIndex, ((Boolean) value).booleanValue());
                break;
            }
            case 2: {
                statement.setByte(paramIndex, ((Byte) value).byteValue());
                break;
            }
            case 3: {
                statement.setShort(paramIndex, ((Short) value).shortValue());
                break;
            }
            case 4: {
                statement.setInt(paramIndex, ((Integer) value).intValue());
                break;
            }
            case 5: {
                statement.setFloat(paramIndex, ((Float) value).floatValue());
                break;
            }
            case 6: {
                statement.setLong(paramIndex, ((Long) value).longValue());
                break;
            }
            case 7: {
                statement.setDouble(paramIndex, ((Double) value).doubleValue());
                break;
            }
            case 8: {
                statement.setBigDecimal(paramIndex, (BigDecimal) value);
                break;
            }
            case 9: {
                statement.setString(paramIndex, (String) value);
                break;
            }
            case 10: {
                statement.setBytes(paramIndex, (byte[]) value);
                break;
            }
            case 11: {
                statement.setDate(paramIndex, (Date) value);
                break;
            }
            case 12: {
                statement.setTime(paramIndex, (Time) value);
                break;
            }
            case 13: {
                // Codes 13 and 15 send the whole stream content as a byte array. It is replayed
                // through an in-memory stream whose declared length is the array length.
                byte[] buffer = (byte[]) value;
                statement.setAsciiStream(paramIndex, new ByteArrayInputStream(buffer), buffer.length);
                break;
            }
            case 14: {
                statement.setTimestamp(paramIndex, (Timestamp) value);
                break;
            }
            case 15: {
                byte[] buffer = (byte[]) value;
                statement.setBinaryStream(paramIndex, new ByteArrayInputStream(buffer), buffer.length);
                break;
            }
            case 16: {
                statement.setObject(paramIndex, value);
                break;
            }
            case 17: {
                // Code 17 packs the value and the target SQL type into a two-element array. Code
                // 18 adds a scale as a third Integer.
                Object[] items = (Object[]) value;
                statement.setObject(paramIndex, items[0], ((Integer) items[1]).intValue());
                break;
            }

            case 18: {
                Object[] items = (Object[]) value;
                statement.setObject(paramIndex, items[0], ((Integer) items[1]).intValue(),
                        ((Integer) items[2]).intValue());
                break;
            }
            case 19: {
                statement.setArray(paramIndex, (Array) value);
                break;
            }
            case 20: {
                statement.setClob(paramIndex, (Clob) value);

                break;
            }
            case 21: {
                statement.setBlob(paramIndex, (Blob) value);
                break;
            }
            case 22: {
                statement.setRef(paramIndex, (Ref) value);
                break;
            }

            case 23: {
                // Code 23 packs the SQL type code and the type name used by setNull for
                // user-defined and REF types.
                Object[] items = (Object[]) value;
                statement.setNull(paramIndex, ((Integer) items[0]).intValue(), (String) items[1]);
                break;
            }

            case 24: {
                Object[] items = (Object[]) value;
                // Codes 24 to 26 pair the value with the Calendar that the driver uses to
                // interpret it.
                statement.setDate(paramIndex, (Date) items[0], (Calendar) items[1]);
                break;

            }

            case 25: {
                Object[] items = (Object[]) value;
                statement.setTimestamp(paramIndex, (Timestamp) items[0], (Calendar) items[1]);
                break;
            }

            case 26: {
                Object[] items = (Object[]) value;
                statement.setTime(paramIndex, (Time) items[0], (Calendar) items[1]);
                break;
            }

            case 27: {
                // For code 27 character data arrives as a char array and is read back through a
                // reader whose length is the array length.
                char[] buffer = (char[]) value;
                statement.setCharacterStream(paramIndex, new CharArrayReader(buffer), buffer.length);
                break;
            }

            case 28: {
                statement.setURL(paramIndex, (URL) value);
                break;
            }

        }

    }

    /**
     * Binding and execution happen in one remote call, which saves the client a separate round
     * trip. The result set is wrapped so that rows are fetched through its own remote object.
     */
    public RemoteResultSet executeQuery(byte[] flags, byte[] types,
                                        Object[] values)
            throws RemoteException, SQLException {
        setParameters(flags, types, values);
        return new RMIResultSetServer(statement.executeQuery());
    }

    public int executeUpdate(byte[] flags, byte[] types, Object[] values)
            throws RemoteException, SQLException {
        setParameters(flags, types, values);
        return statement.executeUpdate();
    }

    /**
     * This clears every binding on the driver statement, including those that earlier
     * setParameters calls left in place.
     */
    public void clearParameters() throws RemoteException, SQLException {
        statement.clearParameters();
    }

    public boolean execute(byte[] flags, byte[] types, Object[] values)
            throws RemoteException, SQLException {
        setParameters(flags, types, values);
        return statement.execute();
    }

    public RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException {
        return new RMIResultSetMetaDataServer(statement.getMetaData());
    }

    /**
     * This adds the statement's current bindings to the batch. The client has to bind them first
     * through a separate setParameters call, because this method takes no parameter arrays.
     */
    public void addBatch() throws RemoteException, SQLException {
        statement.addBatch();
    }

    /**
     * This result is returned as it is rather than wrapped, unlike getMetaData above.
     */
    public ParameterMetaData getParameterMetaData()
            throws RemoteException, SQLException {
        return statement.getParameterMetaData();
    }


}
