package com.valsalia.sql.rmi;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Remote side of a result set, as RMIResultSetServer_Stub forwards it and RmiResultSetClient
 * calls it: cursor moves, column reads (streams travel as byte and char arrays), updates.
 */
public interface RemoteResultSet extends Remote {

    boolean absolute(int row)
        throws RemoteException, SQLException;

    void afterLast()
        throws RemoteException, SQLException;

    void beforeFirst()
        throws RemoteException, SQLException;

    void cancelRowUpdates()
        throws RemoteException, SQLException;

    void clearWarnings()
        throws RemoteException, SQLException;

    void close()
        throws RemoteException, SQLException;

    void deleteRow()
        throws RemoteException, SQLException;

    int findColumn(String columnName)
        throws RemoteException, SQLException;

    boolean first()
        throws RemoteException, SQLException;

    Array getArray(int columnIndex)
        throws RemoteException, SQLException;

    byte[] getAsciiStream(int columnIndex)
        throws RemoteException, SQLException;

    BigDecimal getBigDecimal(int columnIndex)
        throws RemoteException, SQLException;

    byte[] getBinaryStream(int columnIndex)
        throws RemoteException, SQLException;

    Blob getBlob(int columnIndex)
        throws RemoteException, SQLException;

    boolean getBoolean(int columnIndex)
        throws RemoteException, SQLException;

    byte getByte(int columnIndex)
        throws RemoteException, SQLException;

    byte[] getBytes(int columnIndex)
        throws RemoteException, SQLException;

    char[] getCharacterStream(int columnIndex)
        throws RemoteException, SQLException;

    Clob getClob(int columnIndex)
        throws RemoteException, SQLException;

    int getConcurrency()
        throws RemoteException, SQLException;

    String getCursorName()
        throws RemoteException, SQLException;

    Date getDate(int columnIndex)
        throws RemoteException, SQLException;

    Date getDate(int columnIndex, Calendar calendar)
        throws RemoteException, SQLException;

    double getDouble(int columnIndex)
        throws RemoteException, SQLException;

    int getFetchDirection()
        throws RemoteException, SQLException;

    int getFetchSize()
        throws RemoteException, SQLException;

    float getFloat(int columnIndex)
        throws RemoteException, SQLException;

    int getInt(int columnIndex)
        throws RemoteException, SQLException;

    long getLong(int columnIndex)
        throws RemoteException, SQLException;

    RemoteResultSetMetaData getMetaData()
        throws RemoteException, SQLException;

    Object getObject(int columnIndex)
        throws RemoteException, SQLException;

    Object getObject(int columnIndex, Map map)
        throws RemoteException, SQLException;

    Ref getRef(int columnIndex)
        throws RemoteException, SQLException;

    int getRow()
        throws RemoteException, SQLException;

    short getShort(int columnIndex)
        throws RemoteException, SQLException;

    RemoteStatement getStatement()
        throws RemoteException, SQLException;

    String getString(int columnIndex)
        throws RemoteException, SQLException;

    Time getTime(int columnIndex)
        throws RemoteException, SQLException;

    Timestamp getTimestamp(int columnIndex)
        throws RemoteException, SQLException;

    int getType()
        throws RemoteException, SQLException;

    URL getURL(int columnIndex)
        throws RemoteException, SQLException;

    SQLWarning getWarnings()
        throws RemoteException, SQLException;

    void insertRow()
        throws RemoteException, SQLException;

    boolean isAfterLast()
        throws RemoteException, SQLException;

    boolean isBeforeFirst()
        throws RemoteException, SQLException;

    boolean isFirst()
        throws RemoteException, SQLException;

    boolean isLast()
        throws RemoteException, SQLException;

    boolean last()
        throws RemoteException, SQLException;

    void moveToCurrentRow()
        throws RemoteException, SQLException;

    void moveToInsertRow()
        throws RemoteException, SQLException;

    boolean next()
        throws RemoteException, SQLException;

    boolean previous()
        throws RemoteException, SQLException;

    void readObject(ObjectInputStream stream)
        throws IOException, ClassNotFoundException, RemoteException;

    void refreshRow()
        throws RemoteException, SQLException;

    boolean relative(int rows)
        throws RemoteException, SQLException;

    boolean rowDeleted()
        throws RemoteException, SQLException;

    boolean rowInserted()
        throws RemoteException, SQLException;

    boolean rowUpdated()
        throws RemoteException, SQLException;

    void setFetchDirection(int direction)
        throws RemoteException, SQLException;

    void setFetchSize(int rows)
        throws RemoteException, SQLException;

    void updateArray(int columnIndex, Array value)
        throws RemoteException, SQLException;

    void updateAsciiStream(int columnIndex, byte[] value)
        throws RemoteException, SQLException;

    void updateBigDecimal(int columnIndex, BigDecimal value)
        throws RemoteException, SQLException;

    void updateBinaryStream(int columnIndex, byte[] value)
        throws RemoteException, SQLException;

    void updateBlob(int columnIndex, Blob value)
        throws RemoteException, SQLException;

    void updateBoolean(int columnIndex, boolean value)
        throws RemoteException, SQLException;

    void updateByte(int columnIndex, byte value)
        throws RemoteException, SQLException;

    void updateBytes(int columnIndex, byte[] value)
        throws RemoteException, SQLException;

    void updateCharacterStream(int columnIndex, char[] value)
        throws RemoteException, SQLException;

    void updateClob(int columnIndex, Clob value)
        throws RemoteException, SQLException;

    void updateDate(int columnIndex, Date value)
        throws RemoteException, SQLException;

    void updateFloat(int columnIndex, float value)
        throws RemoteException, SQLException;

    void updateInt(int columnIndex, int value)
        throws RemoteException, SQLException;

    void updateLong(int columnIndex, long value)
        throws RemoteException, SQLException;

    void updateNull(int columnIndex)
        throws RemoteException, SQLException;

    void updateObject(int columnIndex, Object value)
        throws RemoteException, SQLException;

    void updateObject(int columnIndex, Object value, int scale)
        throws RemoteException, SQLException;

    void updateRef(int columnIndex, Ref value)
        throws RemoteException, SQLException;

    void updateRow()
        throws RemoteException, SQLException;

    void updateShort(int columnIndex, short value)
        throws RemoteException, SQLException;

    void updateString(int columnIndex, String value)
        throws RemoteException, SQLException;

    void updateTime(int columnIndex, Time value)
        throws RemoteException, SQLException;

    void updateTimestamp(int columnIndex, Timestamp value)
        throws RemoteException, SQLException;

    boolean wasNull()
        throws RemoteException, SQLException;

    void writeObject(ObjectOutputStream stream)
        throws IOException, RemoteException;
}
