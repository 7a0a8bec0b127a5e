/*
 * Declares the RMI remote contract for a result set that lives on the server: a client calls
 * through a stub, so every method declares RemoteException next to SQLException. The methods
 * mirror java.sql.ResultSet cursor movement, getters, updaters and row-state queries, but
 * stream-shaped columns cross the wire as whole byte or char arrays, because RMI passes plain
 * arguments and results by value through serialization. RemoteStatement.executeQuery in this
 * document receives an instance of this interface from its statement handle and wraps it in a
 * CachingResultSet. getCurrentRow and getRows return whole rows per call, so a client can take
 * many values in one round trip instead of one call per getter.
 */
package com.valsalia.sql.remote;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Calendar;
import java.util.Map;

/**
 * Extending java.rmi.Remote marks this as a remote interface, so implementations can be exported
 * and called from another JVM.
 */
public interface RemoteResultSet2 extends Remote{


    /**
     * Returns every value of the row under the cursor in one remote call, sparing one round trip
     * per column getter.
     */
    public Object [] getCurrentRow() throws RemoteException,
                        java.rmi.RemoteException,SQLException;
    /**
    * Fetches numRows rows starting at the zero-based row startRowZeroBased.
    */
    public Object [][] getRows(int startRowZeroBased,
                                int numRows) throws RemoteException,
                        java.rmi.RemoteException,SQLException;


    
    /**
     * Takes the map as a plain Object and puts it first, so this is a distinct overload from
     * getObject(int, Map) further down; the argument order decides which one a caller binds to.
     */
    public Object getObject(Object map, int columnIndex)
                    throws RemoteException,
                        java.rmi.RemoteException,SQLException;

    /**
     * Each cursor move is its own remote call, so a loop of next() costs one network round trip
     * per row unless rows are fetched in blocks with getRows.
     */
    public boolean next() throws RemoteException,
                        java.rmi.RemoteException,SQLException;



    public void close() throws RemoteException,
                        java.rmi.RemoteException,SQLException;

    public boolean wasNull() throws RemoteException,
                        java.rmi.RemoteException,SQLException;

    public String getString(int columnIndex) throws RemoteException,
                        java.rmi.RemoteException,SQLException;

    public boolean getBoolean(int columnIndex) throws RemoteException,
                        java.rmi.RemoteException,SQLException;

    public byte getByte(int columnIndex) throws RemoteException,
                        java.rmi.RemoteException,SQLException;

    public short getShort(int columnIndex) throws RemoteException,
                        java.rmi.RemoteException,SQLException;

    public int getInt(int columnIndex) throws RemoteException,
                        java.rmi.RemoteException,SQLException;

    public long getLong(int columnIndex) throws RemoteException,
                        java.rmi.RemoteException,SQLException;

    public float getFloat(int columnIndex) throws RemoteException,
                        java.rmi.RemoteException,SQLException;

    public double getDouble(int columnIndex) throws RemoteException,
                        java.rmi.RemoteException,SQLException;

    /**
     * Column bytes come back as one array, so the full value is held in memory on the client.
     */
    public byte [] getBytes(int columnIndex) throws RemoteException,
                        java.rmi.RemoteException,SQLException;

    public java.math.BigDecimal getBigDecimal(int columnIndex)
                throws RemoteException,SQLException;

    public java.math.BigDecimal getBigDecimal(
            int columnIndex, int scale)
            throws RemoteException,SQLException;

    public java.sql.Date getDate(int columnIndex) throws RemoteException,
                        java.rmi.RemoteException,SQLException;

    public java.sql.Time getTime(int columnIndex) throws RemoteException,
                        java.rmi.RemoteException,SQLException;

    public java.sql.Timestamp getTimestamp(int columnIndex)
                         throws RemoteException,
                        java.rmi.RemoteException,SQLException;

    /**
     * Unlike ResultSet.getAsciiStream this returns the column's content as a byte array rather
     * than an InputStream, since an open stream cannot be handed across RMI by value.
     */
    public byte [] getAsciiStream(int columnIndex) throws RemoteException,
                        java.rmi.RemoteException,SQLException;

    /**
     * Same as getAsciiStream: the binary content arrives as a byte array, read in full on the
     * server.
     */
    public byte [] getBinaryStream(int columnIndex) throws RemoteException,
                        java.rmi.RemoteException,SQLException;

    public SQLWarning getWarnings() throws RemoteException,
                        java.rmi.RemoteException,SQLException;

    public void clearWarnings() throws RemoteException,
                        java.rmi.RemoteException,SQLException;

    public String getCursorName() throws RemoteException,
                        java.rmi.RemoteException,SQLException;

    /**
     * Metadata comes back in this package's own RemoteMetaData type instead of
     * java.sql.ResultSetMetaData.
     */
    public RemoteMetaData getMetaData() throws RemoteException,
                        java.rmi.RemoteException,SQLException;

    public Object getObject(int columnIndex) throws RemoteException,
                        java.rmi.RemoteException,SQLException;

    public int findColumn(String columnName) throws RemoteException,
                        java.rmi.RemoteException,SQLException;

    /**
     * The character content is returned as a char array in place of a Reader, for the same
     * by-value reason as the byte-stream getters.
     */
    public char [] getCharacterStream(int columnIndex)
                            throws RemoteException,
                        java.rmi.RemoteException,SQLException;




    /**
     * Array, Blob, Clob and Ref results go back through RMI marshalling, so the returned objects
     * must be serializable or remote, or the call fails with a marshalling error.
     */
    public java.sql.Array getArray(int i)
                throws RemoteException,SQLException;

    public java.sql.Blob getBlob(int i) throws RemoteException,SQLException;

    public java.sql.Clob getClob(int i) throws RemoteException,SQLException;

    public java.sql.Ref getRef(int i) throws RemoteException,SQLException;








    /**
     * Standard-order overload taking a typed Map; compare getObject(Object, int) above.
     */
    public Object getObject(int i, Map map)
                throws RemoteException,SQLException;

    public java.sql.Date getDate(int columnIndex, Calendar cal)
                throws RemoteException,SQLException;





    /**
     * The row-editing calls from here to insertRow act on the server-side cursor; each is one
     * remote call.
     */
    public void moveToCurrentRow()
                throws RemoteException,SQLException;

    public void moveToInsertRow()
                throws RemoteException,SQLException;

    public void cancelRowUpdates()
                throws RemoteException,SQLException;

    public void refreshRow()
                throws RemoteException,SQLException;

    public void deleteRow()
                throws RemoteException,SQLException;

    public void updateRow()
                throws RemoteException,SQLException;

    public void insertRow()
                throws RemoteException,SQLException;

    /**
     * scaleOrLength follows the ResultSet.updateObject meaning: decimal digits for numeric types,
     * length for stream types.
     */
    public void updateObject(int columnIndex, Object x, int scaleOrLength)
                throws RemoteException,SQLException;

    public void updateObject(int columnIndex, Object x)
                throws RemoteException,SQLException;

    /**
     * Updater counterparts of the array-returning stream getters: the new content is passed whole
     * as a char or byte array rather than as a Reader or InputStream.
     */
    public void updateCharacterStream(int columnIndex, char[] x)
                throws RemoteException,SQLException;

    public void updateBinaryStream(int columnIndex, byte[] x)
                throws RemoteException,SQLException;

    public void updateAsciiStream(int columnIndex, byte[] x)
                throws RemoteException,SQLException;

    public void updateTimestamp(int columnIndex, java.sql.Timestamp x)
                throws RemoteException,SQLException;

    public void updateTime(int columnIndex, java.sql.Time x)
                throws RemoteException,SQLException;

    public void updateDate(int columnIndex, java.sql.Date x)
                throws RemoteException,SQLException;

    public void updateString(int columnIndex, String x)
                throws RemoteException,SQLException;

    public void updateBigDecimal(int columnIndex, java.math.BigDecimal x)
                throws RemoteException,SQLException;

    public void updateDouble(int columnIndex, double x)
                throws RemoteException,SQLException;

    public void updateFloat(int columnIndex, float x)
                throws RemoteException,SQLException;

    public void updateLong(int columnIndex, long x)
                throws RemoteException,SQLException;

    public void updateInt(int columnIndex, int x)
                throws RemoteException,SQLException;

    public void updateShort(int columnIndex, short x)
                throws RemoteException,SQLException;

    public void updateByte(int columnIndex, byte x)
                throws RemoteException,SQLException;

    public void updateBytes(int columnIndex, byte[] x)
                throws RemoteException,SQLException;

    public void updateBoolean(int columnIndex, boolean x)
                throws RemoteException,SQLException;

    public void updateNull(int columnIndex)
                throws RemoteException,SQLException;


    public boolean rowDeleted()
                throws RemoteException,SQLException;

    public boolean rowInserted()
                throws RemoteException,SQLException;

    public boolean rowUpdated()
                throws RemoteException,SQLException;


    public int getConcurrency()
                throws RemoteException,SQLException;

    public int getType()
                throws RemoteException,SQLException;


    /**
     * Fetch size and direction are hints passed to the server-side result set.
     */
    public int getFetchSize()
                throws RemoteException,SQLException;

    public void setFetchSize(int rows)
                throws RemoteException,SQLException;


    public int getFetchDirection()
                throws RemoteException,SQLException;

    public void setFetchDirection(int direction)
                throws RemoteException,SQLException;


    /**
     * Scrolling calls from here to beforeFirst move the server cursor; whether they succeed
     * depends on the result set type reported by getType.
     */
    public boolean previous()
                throws RemoteException,SQLException;

    public boolean relative (int n)
                throws RemoteException,SQLException;

    public boolean absolute (int n)
                throws RemoteException,SQLException;

    public int getRow()
                throws RemoteException,SQLException;

    public boolean last()
                throws RemoteException,SQLException;

    public boolean first()
                throws RemoteException,SQLException;

    public void afterLast()
                throws RemoteException,SQLException;

    public void beforeFirst()
                throws RemoteException,SQLException;


    /**
     * Position queries are remote calls too, so polling them in a loop costs a round trip each.
     */
    public boolean isLast()
                throws RemoteException,SQLException;

    public boolean isFirst()
                throws RemoteException,SQLException;

    public boolean isAfterLast()
                throws RemoteException,SQLException;

    public boolean isBeforeFirst()
                throws RemoteException,SQLException;





    /**
     * Declared as a public remote method, so it is not the private readObject hook that Java
     * serialization looks for; it runs only when called explicitly.
     */
    public void readObject(ObjectInputStream ois)
                    throws RemoteException,IOException,ClassNotFoundException;

    /**
     * Likewise an ordinary remote method, not the private writeObject serialization hook.
     */
    public void writeObject(ObjectOutputStream oos)
                    throws RemoteException,IOException;




    /**
     * JDBC 3 additions; i is the column index as in the other getters and updaters.
     */
    public URL getURL(int i)
                    throws RemoteException,SQLException;

    public void updateRef(int i, Ref x)
                    throws RemoteException,SQLException;

    public void updateBlob(int i, Blob x)
                    throws RemoteException,SQLException;

    public void updateClob(int i, Clob x)
                    throws RemoteException,SQLException;

    public void updateArray(int i, java.sql.Array x)
                    throws RemoteException,SQLException;

}
