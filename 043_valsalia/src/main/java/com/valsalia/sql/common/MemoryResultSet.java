package com.valsalia.sql.common;

import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

/**
 * A result held in memory: rows of Object[] under the given columns, as the metadata calls and
 * generated keys give them. The rows are kept in a JDK CachedRowSet, which does the reading,
 * moving and converting; a row shorter than the columns leaves its last columns null.
 */
public class MemoryResultSet implements ResultSet {
    private final CachedRowSet data;
    private final Statement statement;

    public MemoryResultSet(ResultColumn[] columns, ObjectList rows, Statement statement) throws SQLException {
        this.statement = statement;
        RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
        meta.setColumnCount(columns.length);
        for (int i = 0; i < columns.length; i++) {
            ResultColumn column = columns[i];
            meta.setColumnName(i + 1, column.label);
            meta.setColumnLabel(i + 1, column.label);
            meta.setColumnType(i + 1, column.sqlType);
            meta.setNullable(i + 1, column.nullable);
            meta.setPrecision(i + 1, column.precision);
            meta.setScale(i + 1, column.scale);
            meta.setColumnDisplaySize(i + 1, column.displaySize);
            if (column.tableName != null)
                meta.setTableName(i + 1, column.tableName);
            if (column.typeName != null)
                meta.setColumnTypeName(i + 1, column.typeName);
        }
        data = RowSetProvider.newFactory().createCachedRowSet();
        data.setMetaData(meta);
        for (Object row : rows) {
            Object[] values = (Object[]) row;
            data.moveToInsertRow();
            for (int i = 0; i < columns.length; i++)
                data.updateObject(i + 1, i < values.length ? values[i] : null);
            data.insertRow();
        }
        data.moveToCurrentRow();
        data.beforeFirst();
        data.setReadOnly(true);
    }

    public Statement getStatement() throws SQLException {
        return statement;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 0x8003);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    public boolean absolute(int rows) throws SQLException {
        return data.absolute(rows);
    }

    public void afterLast() throws SQLException {
        data.afterLast();
    }

    public void beforeFirst() throws SQLException {
        data.beforeFirst();
    }

    public void cancelRowUpdates() throws SQLException {
        data.cancelRowUpdates();
    }

    public void clearWarnings() throws SQLException {
        data.clearWarnings();
    }

    public void close() throws SQLException {
        data.close();
    }

    public void deleteRow() throws SQLException {
        data.deleteRow();
    }

    public int findColumn(String columnLabel) throws SQLException {
        return data.findColumn(columnLabel);
    }

    public boolean first() throws SQLException {
        return data.first();
    }

    public Array getArray(String columnLabel) throws SQLException {
        return data.getArray(columnLabel);
    }

    public Array getArray(int columnIndex) throws SQLException {
        return data.getArray(columnIndex);
    }

    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        return data.getAsciiStream(columnLabel);
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        return data.getAsciiStream(columnIndex);
    }

    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        return data.getBigDecimal(columnLabel, scale);
    }

    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return data.getBigDecimal(columnLabel);
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        return data.getBigDecimal(columnIndex, scale);
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        return data.getBigDecimal(columnIndex);
    }

    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        return data.getBinaryStream(columnLabel);
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        return data.getBinaryStream(columnIndex);
    }

    public Blob getBlob(String columnLabel) throws SQLException {
        return data.getBlob(columnLabel);
    }

    public Blob getBlob(int columnIndex) throws SQLException {
        return data.getBlob(columnIndex);
    }

    public boolean getBoolean(String columnLabel) throws SQLException {
        return data.getBoolean(columnLabel);
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        return data.getBoolean(columnIndex);
    }

    public byte getByte(String columnLabel) throws SQLException {
        return data.getByte(columnLabel);
    }

    public byte getByte(int columnIndex) throws SQLException {
        return data.getByte(columnIndex);
    }

    public byte[] getBytes(String columnLabel) throws SQLException {
        return data.getBytes(columnLabel);
    }

    public byte[] getBytes(int columnIndex) throws SQLException {
        return data.getBytes(columnIndex);
    }

    public Reader getCharacterStream(String columnLabel) throws SQLException {
        return data.getCharacterStream(columnLabel);
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
        return data.getCharacterStream(columnIndex);
    }

    public Clob getClob(String columnLabel) throws SQLException {
        return data.getClob(columnLabel);
    }

    public Clob getClob(int columnIndex) throws SQLException {
        return data.getClob(columnIndex);
    }

    public int getConcurrency() throws SQLException {
        return data.getConcurrency();
    }

    public String getCursorName() throws SQLException {
        return data.getCursorName();
    }

    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        return data.getDate(columnLabel, cal);
    }

    public Date getDate(String columnLabel) throws SQLException {
        return data.getDate(columnLabel);
    }

    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        return data.getDate(columnIndex, cal);
    }

    public Date getDate(int columnIndex) throws SQLException {
        return data.getDate(columnIndex);
    }

    public double getDouble(String columnLabel) throws SQLException {
        return data.getDouble(columnLabel);
    }

    public double getDouble(int columnIndex) throws SQLException {
        return data.getDouble(columnIndex);
    }

    public int getFetchDirection() throws SQLException {
        return data.getFetchDirection();
    }

    public int getFetchSize() throws SQLException {
        return data.getFetchSize();
    }

    public float getFloat(String columnLabel) throws SQLException {
        return data.getFloat(columnLabel);
    }

    public float getFloat(int columnIndex) throws SQLException {
        return data.getFloat(columnIndex);
    }

    public int getHoldability() throws SQLException {
        return data.getHoldability();
    }

    public int getInt(String columnLabel) throws SQLException {
        return data.getInt(columnLabel);
    }

    public int getInt(int columnIndex) throws SQLException {
        return data.getInt(columnIndex);
    }

    public long getLong(String columnLabel) throws SQLException {
        return data.getLong(columnLabel);
    }

    public long getLong(int columnIndex) throws SQLException {
        return data.getLong(columnIndex);
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        return data.getMetaData();
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return data.getNCharacterStream(columnLabel);
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        return data.getNCharacterStream(columnIndex);
    }

    public NClob getNClob(String columnLabel) throws SQLException {
        return data.getNClob(columnLabel);
    }

    public NClob getNClob(int columnIndex) throws SQLException {
        return data.getNClob(columnIndex);
    }

    public String getNString(String columnLabel) throws SQLException {
        return data.getNString(columnLabel);
    }

    public String getNString(int columnIndex) throws SQLException {
        return data.getNString(columnIndex);
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return data.getObject(columnLabel, type);
    }

    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        return data.getObject(columnLabel, map);
    }

    public Object getObject(String columnLabel) throws SQLException {
        return data.getObject(columnLabel);
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        return data.getObject(columnIndex, type);
    }

    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        return data.getObject(columnIndex, map);
    }

    public Object getObject(int columnIndex) throws SQLException {
        return data.getObject(columnIndex);
    }

    public Ref getRef(String columnLabel) throws SQLException {
        return data.getRef(columnLabel);
    }

    public Ref getRef(int columnIndex) throws SQLException {
        return data.getRef(columnIndex);
    }

    public int getRow() throws SQLException {
        return data.getRow();
    }

    public RowId getRowId(String columnLabel) throws SQLException {
        return data.getRowId(columnLabel);
    }

    public RowId getRowId(int columnIndex) throws SQLException {
        return data.getRowId(columnIndex);
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        return data.getSQLXML(columnLabel);
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        return data.getSQLXML(columnIndex);
    }

    public short getShort(String columnLabel) throws SQLException {
        return data.getShort(columnLabel);
    }

    public short getShort(int columnIndex) throws SQLException {
        return data.getShort(columnIndex);
    }

    public String getString(String columnLabel) throws SQLException {
        return data.getString(columnLabel);
    }

    public String getString(int columnIndex) throws SQLException {
        return data.getString(columnIndex);
    }

    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return data.getTime(columnLabel, cal);
    }

    public Time getTime(String columnLabel) throws SQLException {
        return data.getTime(columnLabel);
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return data.getTime(columnIndex, cal);
    }

    public Time getTime(int columnIndex) throws SQLException {
        return data.getTime(columnIndex);
    }

    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return data.getTimestamp(columnLabel, cal);
    }

    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return data.getTimestamp(columnLabel);
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return data.getTimestamp(columnIndex, cal);
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return data.getTimestamp(columnIndex);
    }

    public int getType() throws SQLException {
        return data.getType();
    }

    public URL getURL(String columnLabel) throws SQLException {
        return data.getURL(columnLabel);
    }

    public URL getURL(int columnIndex) throws SQLException {
        return data.getURL(columnIndex);
    }

    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        return data.getUnicodeStream(columnLabel);
    }

    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        return data.getUnicodeStream(columnIndex);
    }

    public SQLWarning getWarnings() throws SQLException {
        return data.getWarnings();
    }

    public void insertRow() throws SQLException {
        data.insertRow();
    }

    public boolean isAfterLast() throws SQLException {
        return data.isAfterLast();
    }

    public boolean isBeforeFirst() throws SQLException {
        return data.isBeforeFirst();
    }

    public boolean isClosed() throws SQLException {
        return data.isClosed();
    }

    public boolean isFirst() throws SQLException {
        return data.isFirst();
    }

    public boolean isLast() throws SQLException {
        return data.isLast();
    }

    public boolean last() throws SQLException {
        return data.last();
    }

    public void moveToCurrentRow() throws SQLException {
        data.moveToCurrentRow();
    }

    public void moveToInsertRow() throws SQLException {
        data.moveToInsertRow();
    }

    public boolean next() throws SQLException {
        return data.next();
    }

    public boolean previous() throws SQLException {
        return data.previous();
    }

    public void refreshRow() throws SQLException {
        data.refreshRow();
    }

    public boolean relative(int rows) throws SQLException {
        return data.relative(rows);
    }

    public boolean rowDeleted() throws SQLException {
        return data.rowDeleted();
    }

    public boolean rowInserted() throws SQLException {
        return data.rowInserted();
    }

    public boolean rowUpdated() throws SQLException {
        return data.rowUpdated();
    }

    public void setFetchDirection(int direction) throws SQLException {
        data.setFetchDirection(direction);
    }

    public void setFetchSize(int rows) throws SQLException {
        data.setFetchSize(rows);
    }

    public void updateArray(String columnLabel, Array x) throws SQLException {
        data.updateArray(columnLabel, x);
    }

    public void updateArray(int columnIndex, Array x) throws SQLException {
        data.updateArray(columnIndex, x);
    }

    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        data.updateAsciiStream(columnLabel, x, length);
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        data.updateAsciiStream(columnLabel, x, length);
    }

    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        data.updateAsciiStream(columnLabel, x);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        data.updateAsciiStream(columnIndex, x, length);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        data.updateAsciiStream(columnIndex, x, length);
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        data.updateAsciiStream(columnIndex, x);
    }

    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        data.updateBigDecimal(columnLabel, x);
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        data.updateBigDecimal(columnIndex, x);
    }

    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        data.updateBinaryStream(columnLabel, x, length);
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        data.updateBinaryStream(columnLabel, x, length);
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        data.updateBinaryStream(columnLabel, x);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        data.updateBinaryStream(columnIndex, x, length);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        data.updateBinaryStream(columnIndex, x, length);
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        data.updateBinaryStream(columnIndex, x);
    }

    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
        data.updateBlob(columnLabel, x, length);
    }

    public void updateBlob(String columnLabel, InputStream x) throws SQLException {
        data.updateBlob(columnLabel, x);
    }

    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        data.updateBlob(columnLabel, x);
    }

    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        data.updateBlob(columnIndex, x, length);
    }

    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        data.updateBlob(columnIndex, x);
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        data.updateBlob(columnIndex, x);
    }

    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        data.updateBoolean(columnLabel, x);
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        data.updateBoolean(columnIndex, x);
    }

    public void updateByte(String columnLabel, byte x) throws SQLException {
        data.updateByte(columnLabel, x);
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        data.updateByte(columnIndex, x);
    }

    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        data.updateBytes(columnLabel, x);
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        data.updateBytes(columnIndex, x);
    }

    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
        data.updateCharacterStream(columnLabel, x, length);
    }

    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        data.updateCharacterStream(columnLabel, x, length);
    }

    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
        data.updateCharacterStream(columnLabel, x);
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        data.updateCharacterStream(columnIndex, x, length);
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        data.updateCharacterStream(columnIndex, x, length);
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        data.updateCharacterStream(columnIndex, x);
    }

    public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
        data.updateClob(columnLabel, x, length);
    }

    public void updateClob(String columnLabel, Reader x) throws SQLException {
        data.updateClob(columnLabel, x);
    }

    public void updateClob(String columnLabel, Clob x) throws SQLException {
        data.updateClob(columnLabel, x);
    }

    public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
        data.updateClob(columnIndex, x, length);
    }

    public void updateClob(int columnIndex, Reader x) throws SQLException {
        data.updateClob(columnIndex, x);
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException {
        data.updateClob(columnIndex, x);
    }

    public void updateDate(String columnLabel, Date x) throws SQLException {
        data.updateDate(columnLabel, x);
    }

    public void updateDate(int columnIndex, Date x) throws SQLException {
        data.updateDate(columnIndex, x);
    }

    public void updateDouble(String columnLabel, double x) throws SQLException {
        data.updateDouble(columnLabel, x);
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        data.updateDouble(columnIndex, x);
    }

    public void updateFloat(String columnLabel, float x) throws SQLException {
        data.updateFloat(columnLabel, x);
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        data.updateFloat(columnIndex, x);
    }

    public void updateInt(String columnLabel, int length) throws SQLException {
        data.updateInt(columnLabel, length);
    }

    public void updateInt(int columnIndex, int length) throws SQLException {
        data.updateInt(columnIndex, length);
    }

    public void updateLong(String columnLabel, long length) throws SQLException {
        data.updateLong(columnLabel, length);
    }

    public void updateLong(int columnIndex, long length) throws SQLException {
        data.updateLong(columnIndex, length);
    }

    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        data.updateNCharacterStream(columnLabel, x, length);
    }

    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
        data.updateNCharacterStream(columnLabel, x);
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        data.updateNCharacterStream(columnIndex, x, length);
    }

    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        data.updateNCharacterStream(columnIndex, x);
    }

    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
        data.updateNClob(columnLabel, x, length);
    }

    public void updateNClob(String columnLabel, Reader x) throws SQLException {
        data.updateNClob(columnLabel, x);
    }

    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        data.updateNClob(columnLabel, x);
    }

    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        data.updateNClob(columnIndex, x, length);
    }

    public void updateNClob(int columnIndex, Reader x) throws SQLException {
        data.updateNClob(columnIndex, x);
    }

    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        data.updateNClob(columnIndex, x);
    }

    public void updateNString(String columnLabel, String x) throws SQLException {
        data.updateNString(columnLabel, x);
    }

    public void updateNString(int columnIndex, String x) throws SQLException {
        data.updateNString(columnIndex, x);
    }

    public void updateNull(String columnLabel) throws SQLException {
        data.updateNull(columnLabel);
    }

    public void updateNull(int columnIndex) throws SQLException {
        data.updateNull(columnIndex);
    }

    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        data.updateObject(columnLabel, x, scaleOrLength);
    }

    public void updateObject(String columnLabel, Object x) throws SQLException {
        data.updateObject(columnLabel, x);
    }

    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        data.updateObject(columnIndex, x, scaleOrLength);
    }

    public void updateObject(int columnIndex, Object x) throws SQLException {
        data.updateObject(columnIndex, x);
    }

    public void updateRef(String columnLabel, Ref x) throws SQLException {
        data.updateRef(columnLabel, x);
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException {
        data.updateRef(columnIndex, x);
    }

    public void updateRow() throws SQLException {
        data.updateRow();
    }

    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        data.updateRowId(columnLabel, x);
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        data.updateRowId(columnIndex, x);
    }

    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        data.updateSQLXML(columnLabel, x);
    }

    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        data.updateSQLXML(columnIndex, x);
    }

    public void updateShort(String columnLabel, short x) throws SQLException {
        data.updateShort(columnLabel, x);
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        data.updateShort(columnIndex, x);
    }

    public void updateString(String columnLabel, String x) throws SQLException {
        data.updateString(columnLabel, x);
    }

    public void updateString(int columnIndex, String x) throws SQLException {
        data.updateString(columnIndex, x);
    }

    public void updateTime(String columnLabel, Time x) throws SQLException {
        data.updateTime(columnLabel, x);
    }

    public void updateTime(int columnIndex, Time x) throws SQLException {
        data.updateTime(columnIndex, x);
    }

    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        data.updateTimestamp(columnLabel, x);
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        data.updateTimestamp(columnIndex, x);
    }

    public boolean wasNull() throws SQLException {
        return data.wasNull();
    }
}
