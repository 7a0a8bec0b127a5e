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

    public boolean absolute(int row) throws RemoteException, SQLException {
        return target.absolute(row);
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

    public int findColumn(String columnLabel) throws RemoteException, SQLException {
        return target.findColumn(columnLabel);
    }

    public java.sql.Array getArray(int columnIndex) throws RemoteException, SQLException {
        return SerialValues.array(target.getArray(columnIndex));
    }

    public java.math.BigDecimal getBigDecimal(int columnIndex) throws RemoteException, SQLException {
        return target.getBigDecimal(columnIndex);
    }

    public java.math.BigDecimal getBigDecimal(int columnIndex, int scale) throws RemoteException, SQLException {
        return target.getBigDecimal(columnIndex, scale);
    }

    public java.sql.Blob getBlob(int columnIndex) throws RemoteException, SQLException {
        return SerialValues.blob(target.getBlob(columnIndex));
    }

    public boolean getBoolean(int columnIndex) throws RemoteException, SQLException {
        return target.getBoolean(columnIndex);
    }

    public byte getByte(int columnIndex) throws RemoteException, SQLException {
        return target.getByte(columnIndex);
    }

    public byte[] getBytes(int columnIndex) throws RemoteException, SQLException {
        return target.getBytes(columnIndex);
    }

    public java.sql.Clob getClob(int columnIndex) throws RemoteException, SQLException {
        return SerialValues.clob(target.getClob(columnIndex));
    }

    public int getConcurrency() throws RemoteException, SQLException {
        return target.getConcurrency();
    }

    public String getCursorName() throws RemoteException, SQLException {
        return target.getCursorName();
    }

    public java.sql.Date getDate(int columnIndex) throws RemoteException, SQLException {
        return target.getDate(columnIndex);
    }

    public java.sql.Date getDate(int columnIndex, java.util.Calendar cal) throws RemoteException, SQLException {
        return target.getDate(columnIndex, cal);
    }

    public double getDouble(int columnIndex) throws RemoteException, SQLException {
        return target.getDouble(columnIndex);
    }

    public int getFetchDirection() throws RemoteException, SQLException {
        return target.getFetchDirection();
    }

    public int getFetchSize() throws RemoteException, SQLException {
        return target.getFetchSize();
    }

    public float getFloat(int columnIndex) throws RemoteException, SQLException {
        return target.getFloat(columnIndex);
    }

    public int getInt(int columnIndex) throws RemoteException, SQLException {
        return target.getInt(columnIndex);
    }

    public long getLong(int columnIndex) throws RemoteException, SQLException {
        return target.getLong(columnIndex);
    }

    public RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException {
        return new RemoteResultSetMetaDataServer(target.getMetaData());
    }

    public Object getObject(int columnIndex) throws RemoteException, SQLException {
        return SerialValues.value(target.getObject(columnIndex));
    }

    public Object getObject(int columnIndex, java.util.Map map) throws RemoteException, SQLException {
        return SerialValues.value(target.getObject(columnIndex, map));
    }

    public java.sql.Ref getRef(int columnIndex) throws RemoteException, SQLException {
        return SerialValues.ref(target.getRef(columnIndex));
    }

    public int getRow() throws RemoteException, SQLException {
        return target.getRow();
    }

    public short getShort(int columnIndex) throws RemoteException, SQLException {
        return target.getShort(columnIndex);
    }

    public String getString(int columnIndex) throws RemoteException, SQLException {
        return target.getString(columnIndex);
    }

    public java.sql.Time getTime(int columnIndex) throws RemoteException, SQLException {
        return target.getTime(columnIndex);
    }

    public java.sql.Time getTime(int columnIndex, java.util.Calendar cal) throws RemoteException, SQLException {
        return target.getTime(columnIndex, cal);
    }

    public java.sql.Timestamp getTimestamp(int columnIndex) throws RemoteException, SQLException {
        return target.getTimestamp(columnIndex);
    }

    public java.sql.Timestamp getTimestamp(int columnIndex, java.util.Calendar cal) throws RemoteException, SQLException {
        return target.getTimestamp(columnIndex, cal);
    }

    public int getType() throws RemoteException, SQLException {
        return target.getType();
    }

    public java.net.URL getURL(int columnIndex) throws RemoteException, SQLException {
        return target.getURL(columnIndex);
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

    public void setFetchDirection(int direction) throws RemoteException, SQLException {
        target.setFetchDirection(direction);
    }

    public void setFetchSize(int rows) throws RemoteException, SQLException {
        target.setFetchSize(rows);
    }

    public void updateArray(int columnIndex, java.sql.Array x) throws RemoteException, SQLException {
        target.updateArray(columnIndex, x);
    }

    public void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws RemoteException, SQLException {
        target.updateBigDecimal(columnIndex, x);
    }

    public void updateBlob(int columnIndex, java.sql.Blob x) throws RemoteException, SQLException {
        target.updateBlob(columnIndex, x);
    }

    public void updateBoolean(int columnIndex, boolean x) throws RemoteException, SQLException {
        target.updateBoolean(columnIndex, x);
    }

    public void updateByte(int columnIndex, byte x) throws RemoteException, SQLException {
        target.updateByte(columnIndex, x);
    }

    public void updateBytes(int columnIndex, byte[] x) throws RemoteException, SQLException {
        target.updateBytes(columnIndex, x);
    }

    public void updateClob(int columnIndex, java.sql.Clob x) throws RemoteException, SQLException {
        target.updateClob(columnIndex, x);
    }

    public void updateDate(int columnIndex, java.sql.Date x) throws RemoteException, SQLException {
        target.updateDate(columnIndex, x);
    }

    public void updateDouble(int columnIndex, double x) throws RemoteException, SQLException {
        target.updateDouble(columnIndex, x);
    }

    public void updateFloat(int columnIndex, float x) throws RemoteException, SQLException {
        target.updateFloat(columnIndex, x);
    }

    public void updateInt(int columnIndex, int x) throws RemoteException, SQLException {
        target.updateInt(columnIndex, x);
    }

    public void updateLong(int columnIndex, long x) throws RemoteException, SQLException {
        target.updateLong(columnIndex, x);
    }

    public void updateNull(int columnIndex) throws RemoteException, SQLException {
        target.updateNull(columnIndex);
    }

    public void updateObject(int columnIndex, Object x) throws RemoteException, SQLException {
        target.updateObject(columnIndex, x);
    }

    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws RemoteException, SQLException {
        target.updateObject(columnIndex, x, scaleOrLength);
    }

    public void updateObject(int columnIndex, Object x, java.sql.SQLType targetSqlType) throws RemoteException, SQLException {
        target.updateObject(columnIndex, x, targetSqlType);
    }

    public void updateObject(int columnIndex, Object x, java.sql.SQLType targetSqlType, int scaleOrLength) throws RemoteException, SQLException {
        target.updateObject(columnIndex, x, targetSqlType, scaleOrLength);
    }

    public void updateRef(int columnIndex, java.sql.Ref x) throws RemoteException, SQLException {
        target.updateRef(columnIndex, x);
    }

    public void updateRow() throws RemoteException, SQLException {
        target.updateRow();
    }

    public void updateShort(int columnIndex, short x) throws RemoteException, SQLException {
        target.updateShort(columnIndex, x);
    }

    public void updateString(int columnIndex, String x) throws RemoteException, SQLException {
        target.updateString(columnIndex, x);
    }

    public void updateTime(int columnIndex, java.sql.Time x) throws RemoteException, SQLException {
        target.updateTime(columnIndex, x);
    }

    public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws RemoteException, SQLException {
        target.updateTimestamp(columnIndex, x);
    }

}
