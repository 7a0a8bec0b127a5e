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

    boolean absolute(int a0) throws RemoteException, SQLException;
    void beforeFirst() throws RemoteException, SQLException;
    void cancelRowUpdates() throws RemoteException, SQLException;
    void clearWarnings() throws RemoteException, SQLException;
    void close() throws RemoteException, SQLException;
    void deleteRow() throws RemoteException, SQLException;
    java.sql.Array getArray(int a0) throws RemoteException, SQLException;
    java.math.BigDecimal getBigDecimal(int a0) throws RemoteException, SQLException;
    java.math.BigDecimal getBigDecimal(int a0, int a1) throws RemoteException, SQLException;
    java.sql.Blob getBlob(int a0) throws RemoteException, SQLException;
    boolean getBoolean(int a0) throws RemoteException, SQLException;
    byte getByte(int a0) throws RemoteException, SQLException;
    byte[] getBytes(int a0) throws RemoteException, SQLException;
    java.sql.Clob getClob(int a0) throws RemoteException, SQLException;
    int getConcurrency() throws RemoteException, SQLException;
    String getCursorName() throws RemoteException, SQLException;
    java.sql.Date getDate(int a0) throws RemoteException, SQLException;
    java.sql.Date getDate(int a0, java.util.Calendar a1) throws RemoteException, SQLException;
    double getDouble(int a0) throws RemoteException, SQLException;
    int getFetchDirection() throws RemoteException, SQLException;
    int getFetchSize() throws RemoteException, SQLException;
    float getFloat(int a0) throws RemoteException, SQLException;
    int getInt(int a0) throws RemoteException, SQLException;
    long getLong(int a0) throws RemoteException, SQLException;
    RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException;
    Object getObject(int a0) throws RemoteException, SQLException;
    Object getObject(int a0, java.util.Map a1) throws RemoteException, SQLException;
    java.sql.Ref getRef(int a0) throws RemoteException, SQLException;
    int getRow() throws RemoteException, SQLException;
    short getShort(int a0) throws RemoteException, SQLException;
    String getString(int a0) throws RemoteException, SQLException;
    java.sql.Time getTime(int a0) throws RemoteException, SQLException;
    java.sql.Time getTime(int a0, java.util.Calendar a1) throws RemoteException, SQLException;
    java.sql.Timestamp getTimestamp(int a0) throws RemoteException, SQLException;
    java.sql.Timestamp getTimestamp(int a0, java.util.Calendar a1) throws RemoteException, SQLException;
    int getType() throws RemoteException, SQLException;
    java.net.URL getURL(int a0) throws RemoteException, SQLException;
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
    void setFetchDirection(int a0) throws RemoteException, SQLException;
    void setFetchSize(int a0) throws RemoteException, SQLException;
    void updateArray(int a0, java.sql.Array a1) throws RemoteException, SQLException;
    void updateBigDecimal(int a0, java.math.BigDecimal a1) throws RemoteException, SQLException;
    void updateBlob(int a0, java.sql.Blob a1) throws RemoteException, SQLException;
    void updateBoolean(int a0, boolean a1) throws RemoteException, SQLException;
    void updateByte(int a0, byte a1) throws RemoteException, SQLException;
    void updateBytes(int a0, byte[] a1) throws RemoteException, SQLException;
    void updateClob(int a0, java.sql.Clob a1) throws RemoteException, SQLException;
    void updateDate(int a0, java.sql.Date a1) throws RemoteException, SQLException;
    void updateDouble(int a0, double a1) throws RemoteException, SQLException;
    void updateFloat(int a0, float a1) throws RemoteException, SQLException;
    void updateInt(int a0, int a1) throws RemoteException, SQLException;
    void updateNull(int a0) throws RemoteException, SQLException;
    void updateObject(int a0, Object a1) throws RemoteException, SQLException;
    void updateObject(int a0, Object a1, int a2) throws RemoteException, SQLException;
    void updateObject(int a0, Object a1, java.sql.SQLType a2) throws RemoteException, SQLException;
    void updateObject(int a0, Object a1, java.sql.SQLType a2, int a3) throws RemoteException, SQLException;
    void updateRef(int a0, java.sql.Ref a1) throws RemoteException, SQLException;
    void updateRow() throws RemoteException, SQLException;
    void updateShort(int a0, short a1) throws RemoteException, SQLException;
    void updateString(int a0, String a1) throws RemoteException, SQLException;
    void updateTime(int a0, java.sql.Time a1) throws RemoteException, SQLException;
    void updateTimestamp(int a0, java.sql.Timestamp a1) throws RemoteException, SQLException;
    int findColumn(String a0) throws RemoteException, SQLException;
    void updateLong(int a0, long a1) throws RemoteException, SQLException;
}
