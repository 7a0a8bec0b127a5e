package com.valsalia.sql.remote;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * A result set a server serves over RMI. Besides the ResultSet calls, rows come over in blocks:
 * getRows moves the cursor and returns the rows it passes, getCurrentRow the row it is on, and
 * getObject(value, type) converts a value the way the served driver does.
 */
public interface RemoteResultSetStub extends Remote {
    /**
     * Moves the cursor by offset rows, then returns up to count rows starting there, the cursor left
     * on the last one returned. Past either end no row is returned.
     */
    /**
     * Moves the cursor by offset rows, then returns up to count rows starting there, the cursor left
     * on the last one returned. Past either end no row is returned.
     */
    Object[][] getRows(int offset, int count) throws RemoteException, SQLException;

    /** The values of the row the cursor is on. */
    Object[] getCurrentRow() throws RemoteException, SQLException;

    /** The value converted to the java.sql.Types type, as the served result set would give it. */
    Object getObject(Object value, int sqlType) throws RemoteException, SQLException;

    /** Restores the cursor position written by writeObject. */
    void readObject(ObjectInputStream in) throws RemoteException, IOException, ClassNotFoundException;

    /** Writes the cursor position. */
    void writeObject(ObjectOutputStream out) throws RemoteException, IOException;

    /** The column's ASCII text as bytes. */
    byte[] getAsciiStream(int column) throws RemoteException, SQLException;

    byte[] getBinaryStream(int column) throws RemoteException, SQLException;

    char[] getCharacterStream(int column) throws RemoteException, SQLException;

    void updateAsciiStream(int column, byte[] data) throws RemoteException, SQLException;

    void updateBinaryStream(int column, byte[] data) throws RemoteException, SQLException;

    void updateCharacterStream(int column, char[] data) throws RemoteException, SQLException;

    boolean absolute(int row) throws RemoteException, SQLException;
    void beforeFirst() throws RemoteException, SQLException;
    void cancelRowUpdates() throws RemoteException, SQLException;
    void clearWarnings() throws RemoteException, SQLException;
    void close() throws RemoteException, SQLException;
    void deleteRow() throws RemoteException, SQLException;
    java.sql.Array getArray(int columnIndex) throws RemoteException, SQLException;
    java.math.BigDecimal getBigDecimal(int columnIndex) throws RemoteException, SQLException;
    java.math.BigDecimal getBigDecimal(int columnIndex, int scale) throws RemoteException, SQLException;
    java.sql.Blob getBlob(int columnIndex) throws RemoteException, SQLException;
    boolean getBoolean(int columnIndex) throws RemoteException, SQLException;
    byte getByte(int columnIndex) throws RemoteException, SQLException;
    byte[] getBytes(int columnIndex) throws RemoteException, SQLException;
    java.sql.Clob getClob(int columnIndex) throws RemoteException, SQLException;
    int getConcurrency() throws RemoteException, SQLException;
    String getCursorName() throws RemoteException, SQLException;
    java.sql.Date getDate(int columnIndex) throws RemoteException, SQLException;
    java.sql.Date getDate(int columnIndex, java.util.Calendar cal) throws RemoteException, SQLException;
    double getDouble(int columnIndex) throws RemoteException, SQLException;
    int getFetchDirection() throws RemoteException, SQLException;
    int getFetchSize() throws RemoteException, SQLException;
    float getFloat(int columnIndex) throws RemoteException, SQLException;
    int getInt(int columnIndex) throws RemoteException, SQLException;
    long getLong(int columnIndex) throws RemoteException, SQLException;
    RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException;
    Object getObject(int columnIndex) throws RemoteException, SQLException;
    Object getObject(int columnIndex, java.util.Map map) throws RemoteException, SQLException;
    java.sql.Ref getRef(int columnIndex) throws RemoteException, SQLException;
    int getRow() throws RemoteException, SQLException;
    short getShort(int columnIndex) throws RemoteException, SQLException;
    String getString(int columnIndex) throws RemoteException, SQLException;
    java.sql.Time getTime(int columnIndex) throws RemoteException, SQLException;
    java.sql.Time getTime(int columnIndex, java.util.Calendar cal) throws RemoteException, SQLException;
    java.sql.Timestamp getTimestamp(int columnIndex) throws RemoteException, SQLException;
    java.sql.Timestamp getTimestamp(int columnIndex, java.util.Calendar cal) throws RemoteException, SQLException;
    int getType() throws RemoteException, SQLException;
    java.net.URL getURL(int columnIndex) throws RemoteException, SQLException;
    java.sql.SQLWarning getWarnings() throws RemoteException, SQLException;
    void insertRow() throws RemoteException, SQLException;
    boolean isAfterLast() throws RemoteException, SQLException;
    boolean isBeforeFirst() throws RemoteException, SQLException;
    boolean isFirst() throws RemoteException, SQLException;
    boolean isLast() throws RemoteException, SQLException;
    void moveToInsertRow() throws RemoteException, SQLException;
    void refreshRow() throws RemoteException, SQLException;
    boolean rowDeleted() throws RemoteException, SQLException;
    boolean rowInserted() throws RemoteException, SQLException;
    boolean rowUpdated() throws RemoteException, SQLException;
    void setFetchDirection(int direction) throws RemoteException, SQLException;
    void setFetchSize(int rows) throws RemoteException, SQLException;
    void updateArray(int columnIndex, java.sql.Array x) throws RemoteException, SQLException;
    void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws RemoteException, SQLException;
    void updateBlob(int columnIndex, java.sql.Blob x) throws RemoteException, SQLException;
    void updateBoolean(int columnIndex, boolean x) throws RemoteException, SQLException;
    void updateByte(int columnIndex, byte x) throws RemoteException, SQLException;
    void updateBytes(int columnIndex, byte[] x) throws RemoteException, SQLException;
    void updateClob(int columnIndex, java.sql.Clob x) throws RemoteException, SQLException;
    void updateDate(int columnIndex, java.sql.Date x) throws RemoteException, SQLException;
    void updateDouble(int columnIndex, double x) throws RemoteException, SQLException;
    void updateFloat(int columnIndex, float x) throws RemoteException, SQLException;
    void updateInt(int columnIndex, int x) throws RemoteException, SQLException;
    void updateNull(int columnIndex) throws RemoteException, SQLException;
    void updateObject(int columnIndex, Object x) throws RemoteException, SQLException;
    void updateObject(int columnIndex, Object x, int scaleOrLength) throws RemoteException, SQLException;
    void updateObject(int columnIndex, Object x, java.sql.SQLType targetSqlType) throws RemoteException, SQLException;
    void updateObject(int columnIndex, Object x, java.sql.SQLType targetSqlType, int scaleOrLength) throws RemoteException, SQLException;
    void updateRef(int columnIndex, java.sql.Ref x) throws RemoteException, SQLException;
    void updateRow() throws RemoteException, SQLException;
    void updateShort(int columnIndex, short x) throws RemoteException, SQLException;
    void updateString(int columnIndex, String x) throws RemoteException, SQLException;
    void updateTime(int columnIndex, java.sql.Time x) throws RemoteException, SQLException;
    void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws RemoteException, SQLException;
    int findColumn(String columnLabel) throws RemoteException, SQLException;
    void updateLong(int columnIndex, long x) throws RemoteException, SQLException;
}
