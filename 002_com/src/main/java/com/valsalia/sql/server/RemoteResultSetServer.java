package com.valsalia.sql.server;

import com.valsalia.collect.TypeConverter;
import com.valsalia.sql.remote.RemoteResultSetStub;
import com.valsalia.sql.remote.RemoteResultSetMetaData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Serves a result set of a served connection over RMI. Rows go out in blocks through getRows, each
 * value made fit to cross by value.
 */
class RemoteResultSetServer extends UnicastRemoteObject implements RemoteResultSetStub {
    private final ResultSet target;

    RemoteResultSetServer(ResultSet target) throws RemoteException {
        this.target = target;
    }

    public Object[] getCurrentRow() throws RemoteException, SQLException {
        int n = target.getMetaData().getColumnCount();
        Object[] row = new Object[n];
        for (int i = 0; i < n; i++)
            row[i] = SerialValues.value(target.getObject(i + 1));
        return row;
    }

    public synchronized Object[][] getRows(int offset, int count) throws RemoteException, SQLException {
        java.util.ArrayList<Object[]> rows = new java.util.ArrayList<>();
        boolean on;
        if (offset == 1)
            on = target.next();
        else if (offset == -1)
            on = target.previous();
        else
            on = target.relative(offset);
        while (on) {
            rows.add(getCurrentRow());
            if (rows.size() >= count)
                break;
            on = target.next();
        }
        return rows.toArray(new Object[rows.size()][]);
    }

    /** The value converted as the result set's getters convert it. */
    /** The value converted as the result set's getters convert it. */
    public Object getObject(Object value, int sqlType) throws RemoteException, SQLException {
        if (value == null)
            return null;
        switch (sqlType) {
        case Types.BIT:
        case Types.BOOLEAN:
            return TypeConverter.toBoolean(value);
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
            return TypeConverter.toIntegerObject(value, null);
        case Types.BIGINT:
            return TypeConverter.toLongObject(value, null);
        case Types.REAL:
            return TypeConverter.toFloatObject(value, null);
        case Types.FLOAT:
        case Types.DOUBLE:
            return TypeConverter.toDoubleObject(value, null, null);
        case Types.NUMERIC:
        case Types.DECIMAL:
            return TypeConverter.toBigDecimal(value, null);
        case Types.DATE:
            return TypeConverter.toSqlDate(value, null, null);
        case Types.TIME:
            return TypeConverter.toTime(value, null, null);
        case Types.TIMESTAMP:
            return TypeConverter.toTimestamp(value, null, null);
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
            return TypeConverter.toStringValue(value, null);
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            return TypeConverter.toBytes(value, null);
        case Types.BLOB:
            return new javax.sql.rowset.serial.SerialBlob(TypeConverter.toBytes(value, null));
        case Types.CLOB:
            return new javax.sql.rowset.serial.SerialClob(TypeConverter.toStringValue(value, null).toCharArray());
        default:
            return SerialValues.value(value);
        }
    }

    /** Sets the cursor on the row number read from the stream. */
    public void readObject(ObjectInputStream in) throws RemoteException, IOException, ClassNotFoundException {
        int row = in.readInt();
        try {
            if (row == 0)
                target.beforeFirst();
            else
                target.absolute(row);
        } catch (SQLException e) {
            throw new IOException(e.toString());
        }
    }

    /** Writes the row number of the cursor. */
    public void writeObject(ObjectOutputStream out) throws RemoteException, IOException {
        try {
            out.writeInt(target.getRow());
        } catch (SQLException e) {
            throw new IOException(e.toString());
        }
    }

    public byte[] getAsciiStream(int column) throws RemoteException, SQLException {
        return com.valsalia.sql.common.JdbcValues.readBytes(target.getAsciiStream(column), -1);
    }

    public byte[] getBinaryStream(int column) throws RemoteException, SQLException {
        return com.valsalia.sql.common.JdbcValues.readBytes(target.getBinaryStream(column), -1);
    }

    public char[] getCharacterStream(int column) throws RemoteException, SQLException {
        String s = com.valsalia.sql.common.JdbcValues.readText(target.getCharacterStream(column), -1);
        return s == null ? null : s.toCharArray();
    }

    public void updateAsciiStream(int column, byte[] data) throws RemoteException, SQLException {
        target.updateString(column, data == null ? null : new String(data, java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    public void updateBinaryStream(int column, byte[] data) throws RemoteException, SQLException {
        target.updateBytes(column, data);
    }

    public void updateCharacterStream(int column, char[] data) throws RemoteException, SQLException {
        target.updateString(column, data == null ? null : new String(data));
    }

    public boolean absolute(int a0) throws RemoteException, SQLException {
        return target.absolute(a0);
    }

    public void beforeFirst() throws RemoteException, SQLException {
        target.beforeFirst();
    }

    public void cancelRowUpdates() throws RemoteException, SQLException {
        target.cancelRowUpdates();
    }

    public void clearWarnings() throws RemoteException, SQLException {
        target.clearWarnings();
    }

    public void close() throws RemoteException, SQLException {
        target.close();
    }

    public void deleteRow() throws RemoteException, SQLException {
        target.deleteRow();
    }

    public int findColumn(String a0) throws RemoteException, SQLException {
        return target.findColumn(a0);
    }

    public java.sql.Array getArray(int a0) throws RemoteException, SQLException {
        return SerialValues.array(target.getArray(a0));
    }

    public java.math.BigDecimal getBigDecimal(int a0) throws RemoteException, SQLException {
        return target.getBigDecimal(a0);
    }

    public java.math.BigDecimal getBigDecimal(int a0, int a1) throws RemoteException, SQLException {
        return target.getBigDecimal(a0, a1);
    }

    public java.sql.Blob getBlob(int a0) throws RemoteException, SQLException {
        return SerialValues.blob(target.getBlob(a0));
    }

    public boolean getBoolean(int a0) throws RemoteException, SQLException {
        return target.getBoolean(a0);
    }

    public byte getByte(int a0) throws RemoteException, SQLException {
        return target.getByte(a0);
    }

    public byte[] getBytes(int a0) throws RemoteException, SQLException {
        return target.getBytes(a0);
    }

    public java.sql.Clob getClob(int a0) throws RemoteException, SQLException {
        return SerialValues.clob(target.getClob(a0));
    }

    public int getConcurrency() throws RemoteException, SQLException {
        return target.getConcurrency();
    }

    public String getCursorName() throws RemoteException, SQLException {
        return target.getCursorName();
    }

    public java.sql.Date getDate(int a0) throws RemoteException, SQLException {
        return target.getDate(a0);
    }

    public java.sql.Date getDate(int a0, java.util.Calendar a1) throws RemoteException, SQLException {
        return target.getDate(a0, a1);
    }

    public double getDouble(int a0) throws RemoteException, SQLException {
        return target.getDouble(a0);
    }

    public int getFetchDirection() throws RemoteException, SQLException {
        return target.getFetchDirection();
    }

    public int getFetchSize() throws RemoteException, SQLException {
        return target.getFetchSize();
    }

    public float getFloat(int a0) throws RemoteException, SQLException {
        return target.getFloat(a0);
    }

    public int getInt(int a0) throws RemoteException, SQLException {
        return target.getInt(a0);
    }

    public long getLong(int a0) throws RemoteException, SQLException {
        return target.getLong(a0);
    }

    public RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException {
        return new RemoteResultSetMetaDataServer(target.getMetaData());
    }

    public Object getObject(int a0) throws RemoteException, SQLException {
        return SerialValues.value(target.getObject(a0));
    }

    public Object getObject(int a0, java.util.Map a1) throws RemoteException, SQLException {
        return SerialValues.value(target.getObject(a0, a1));
    }

    public java.sql.Ref getRef(int a0) throws RemoteException, SQLException {
        return SerialValues.ref(target.getRef(a0));
    }

    public int getRow() throws RemoteException, SQLException {
        return target.getRow();
    }

    public short getShort(int a0) throws RemoteException, SQLException {
        return target.getShort(a0);
    }

    public String getString(int a0) throws RemoteException, SQLException {
        return target.getString(a0);
    }

    public java.sql.Time getTime(int a0) throws RemoteException, SQLException {
        return target.getTime(a0);
    }

    public java.sql.Time getTime(int a0, java.util.Calendar a1) throws RemoteException, SQLException {
        return target.getTime(a0, a1);
    }

    public java.sql.Timestamp getTimestamp(int a0) throws RemoteException, SQLException {
        return target.getTimestamp(a0);
    }

    public java.sql.Timestamp getTimestamp(int a0, java.util.Calendar a1) throws RemoteException, SQLException {
        return target.getTimestamp(a0, a1);
    }

    public int getType() throws RemoteException, SQLException {
        return target.getType();
    }

    public java.net.URL getURL(int a0) throws RemoteException, SQLException {
        return target.getURL(a0);
    }

    public java.sql.SQLWarning getWarnings() throws RemoteException, SQLException {
        return target.getWarnings();
    }

    public void insertRow() throws RemoteException, SQLException {
        target.insertRow();
    }

    public boolean isAfterLast() throws RemoteException, SQLException {
        return target.isAfterLast();
    }

    public boolean isBeforeFirst() throws RemoteException, SQLException {
        return target.isBeforeFirst();
    }

    public boolean isFirst() throws RemoteException, SQLException {
        return target.isFirst();
    }

    public boolean isLast() throws RemoteException, SQLException {
        return target.isLast();
    }

    public void moveToInsertRow() throws RemoteException, SQLException {
        target.moveToInsertRow();
    }

    public void refreshRow() throws RemoteException, SQLException {
        target.refreshRow();
    }

    public boolean rowDeleted() throws RemoteException, SQLException {
        return target.rowDeleted();
    }

    public boolean rowInserted() throws RemoteException, SQLException {
        return target.rowInserted();
    }

    public boolean rowUpdated() throws RemoteException, SQLException {
        return target.rowUpdated();
    }

    public void setFetchDirection(int a0) throws RemoteException, SQLException {
        target.setFetchDirection(a0);
    }

    public void setFetchSize(int a0) throws RemoteException, SQLException {
        target.setFetchSize(a0);
    }

    public void updateArray(int a0, java.sql.Array a1) throws RemoteException, SQLException {
        target.updateArray(a0, a1);
    }

    public void updateBigDecimal(int a0, java.math.BigDecimal a1) throws RemoteException, SQLException {
        target.updateBigDecimal(a0, a1);
    }

    public void updateBlob(int a0, java.sql.Blob a1) throws RemoteException, SQLException {
        target.updateBlob(a0, a1);
    }

    public void updateBoolean(int a0, boolean a1) throws RemoteException, SQLException {
        target.updateBoolean(a0, a1);
    }

    public void updateByte(int a0, byte a1) throws RemoteException, SQLException {
        target.updateByte(a0, a1);
    }

    public void updateBytes(int a0, byte[] a1) throws RemoteException, SQLException {
        target.updateBytes(a0, a1);
    }

    public void updateClob(int a0, java.sql.Clob a1) throws RemoteException, SQLException {
        target.updateClob(a0, a1);
    }

    public void updateDate(int a0, java.sql.Date a1) throws RemoteException, SQLException {
        target.updateDate(a0, a1);
    }

    public void updateDouble(int a0, double a1) throws RemoteException, SQLException {
        target.updateDouble(a0, a1);
    }

    public void updateFloat(int a0, float a1) throws RemoteException, SQLException {
        target.updateFloat(a0, a1);
    }

    public void updateInt(int a0, int a1) throws RemoteException, SQLException {
        target.updateInt(a0, a1);
    }

    public void updateLong(int a0, long a1) throws RemoteException, SQLException {
        target.updateLong(a0, a1);
    }

    public void updateNull(int a0) throws RemoteException, SQLException {
        target.updateNull(a0);
    }

    public void updateObject(int a0, Object a1) throws RemoteException, SQLException {
        target.updateObject(a0, a1);
    }

    public void updateObject(int a0, Object a1, int a2) throws RemoteException, SQLException {
        target.updateObject(a0, a1, a2);
    }

    public void updateObject(int a0, Object a1, java.sql.SQLType a2) throws RemoteException, SQLException {
        target.updateObject(a0, a1, a2);
    }

    public void updateObject(int a0, Object a1, java.sql.SQLType a2, int a3) throws RemoteException, SQLException {
        target.updateObject(a0, a1, a2, a3);
    }

    public void updateRef(int a0, java.sql.Ref a1) throws RemoteException, SQLException {
        target.updateRef(a0, a1);
    }

    public void updateRow() throws RemoteException, SQLException {
        target.updateRow();
    }

    public void updateShort(int a0, short a1) throws RemoteException, SQLException {
        target.updateShort(a0, a1);
    }

    public void updateString(int a0, String a1) throws RemoteException, SQLException {
        target.updateString(a0, a1);
    }

    public void updateTime(int a0, java.sql.Time a1) throws RemoteException, SQLException {
        target.updateTime(a0, a1);
    }

    public void updateTimestamp(int a0, java.sql.Timestamp a1) throws RemoteException, SQLException {
        target.updateTimestamp(a0, a1);
    }

}
