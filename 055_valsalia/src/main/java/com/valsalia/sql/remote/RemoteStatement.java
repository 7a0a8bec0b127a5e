/*
 * Implements java.sql.PreparedStatement on the client side by collecting parameters locally and
 * shipping them to a RemoteStatementHandle in one remote call per execution. Every setter funnels
 * into setParameter, which records a numeric type code and a value at slot index-1 of three
 * parallel arrays that grow on demand. execute, executeQuery and executeUpdate hand those arrays
 * to the handle, and addBatch first pushes them through setParameters. Stream and reader setters
 * read their input fully into arrays before storing it, and clearParameters, clearBatch and close
 * drop the arrays; a RemoteException from any handle call is turned into an SQLException through
 * SQLState.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class RemoteStatement extends RmiStatement implements java.sql.PreparedStatement{

    //some arrays that will grow as needed
    private byte      [] setFlags;//per-parameter state flags
    /**
     * setFlags, typeCodes and values are parallel: slot k describes parameter k+1, and all three
     * are null until the first setter call and again after a reset.
     */
    private byte      [] typeCodes;//flags what kind of element is in the value-array
    /**
     * Holds the value itself or, for setters with extra arguments, an Object[] bundling the value
     * with its SQL type, scale, type name or Calendar.
     */
    private Object    [] values;

    public RemoteStatement(RemoteConnection connection,
            RemoteStatementHandle  handle){

        super(connection, handle);

    }

    /**
     * Each execution sends the arrays as they stand, which are null if no parameter has been set.
     */
    public ResultSet executeQuery() throws SQLException{

        try{
            RemoteResultSet2 handle;
            handle = ((RemoteStatementHandle) this.handle).executeQuery(
                                        setFlags, typeCodes, values);
            // The remote result set handle is wrapped so the caller gets a plain
            // java.sql.ResultSet.
            return new CachingResultSet(handle);

        }catch(RemoteException e){

            // Every remote failure in this class maps to this same code; only the RemoteException
            // text is kept as the message.
            throw SQLState.SQLException(e.toString(),655616);

        }
    }



    public int executeUpdate() throws SQLException{

        try{

            return ((RemoteStatementHandle) this.handle).
                    executeUpdate(setFlags, typeCodes, values);

        }catch(RemoteException e){

            throw SQLState.SQLException(e.toString(),655616);

        }

    }


    public void setNull(int parameterIndex, int sqlType)
            throws SQLException{

            // The SQL type is stored as the value under code 0, so the handle learns both that the
            // parameter is null and which type it has.
            setParameter((byte) 0, parameterIndex, new Integer(sqlType));
    }



    public void setBoolean(int parameterIndex, boolean x)
            throws SQLException{

            setParameter((byte) 1, parameterIndex, (x ? Boolean.TRUE : Boolean.FALSE));
    }


    public void setByte(int parameterIndex, byte x)
            throws SQLException{

            setParameter((byte) 2, parameterIndex, new Byte(x));
    }



    public void setShort(int parameterIndex, short x)
            throws SQLException{

            setParameter((byte) 3, parameterIndex, new Short(x));
    }



    public void setInt(int parameterIndex, int x) throws SQLException{

            setParameter((byte) 4, parameterIndex, new Integer(x));
    }



    public void setLong(int parameterIndex, long x)
            throws SQLException{

            // Type codes are not in setter order (long is 6, float 5); codes 0 through 28 are each
            // used by exactly one setter path, so a new setter needs a code the handle also
            // understands.
            setParameter((byte) 6, parameterIndex, new Long(x));
    }





    public void setFloat(int parameterIndex, float x)
            throws SQLException{

            setParameter((byte) 5, parameterIndex, new Float(x));
    }



    public void setDouble(int parameterIndex, double x)
            throws SQLException{

            setParameter((byte)7, parameterIndex, new Double(x));
    }


    public void setBigDecimal(int parameterIndex, java.math.BigDecimal x)
            throws SQLException{

            setParameter((byte) 8, parameterIndex, x);
    }


    public void setString(int parameterIndex, String x)
            throws SQLException{

            setParameter((byte) 9, parameterIndex, x);
    }



    public void setBytes(int parameterIndex, byte [] x)
            throws SQLException{

            setParameter((byte) 10, parameterIndex, x);
    }



    public void setDate(int parameterIndex, Date x)
            throws SQLException{

            setParameter((byte)11, parameterIndex, x);
    }



    public void setTime(int parameterIndex, Time x)
            throws SQLException{

            setParameter((byte) 12, parameterIndex, x);
    }



    public void setTimestamp(int parameterIndex, Timestamp x)
            throws SQLException{

            setParameter((byte) 14, parameterIndex, x);
    }



    public void setAsciiStream(int parameterIndex, InputStream x, int length)
            throws SQLException{

        // The whole stream is read eagerly into a buffer of the stated length; a negative length
        // fails here when the array is allocated.
        byte [] buffer = new byte[length];

        try{

            int off = 0;
            // InputStream.read may return fewer bytes than asked, so the loop keeps reading; for
            // length 8 with reads of 5 then 3, off goes 5 then 8 and the loop stops, and a -1
            // result ends it early.
            while(off < length){
                int n = x.read(buffer,off,length - off);
                if(n < 0) break;
                off += n;
            }

        }catch(IOException ioe){

            // An I/O failure while reading maps to a different code from the remote failures.
            throw SQLState.SQLException(ioe.toString(),393216);

        }

            setParameter((byte) 13, parameterIndex, buffer);
    }



    public void setUnicodeStream(int parameterIndex, InputStream x, int length)
            throws SQLException{

            // Unicode streams are stored as raw bytes under the binary code 15; no character
            // decoding happens on this side.
            setBinaryStream(parameterIndex, x, length);
    }



    public void setBinaryStream(int parameterIndex, InputStream x, int length)
            throws SQLException{

        byte [] buffer = new byte[length];

        try{

            int off = 0;
            while(off < length){
                int n = x.read(buffer,off,length - off);
                if(n < 0) break;
                off += n;
            }

        }catch(IOException e){

            throw SQLState.SQLException(e.toString(),393216);

        }

            setParameter((byte) 15, parameterIndex, buffer);
    }



    public void clearParameters()
            throws SQLException{

        try{

            // The local arrays are dropped before the remote call, so they are cleared even if
            // that call fails.
            resetParameterArrays();
            ((RemoteStatementHandle) this.handle).clearParameters();

        }catch(RemoteException e){

            throw SQLState.SQLException(e.toString(),655616);

        }

    }






    public void setObject(int parameterIndex, Object x,
            int targetSqlType, int scale)
            throws SQLException{

            // Code 18 bundles value, target type and scale into one Object[]; the two-argument
            // form below uses 17 and the plain form 16.
            setParameter((byte) 18, parameterIndex,
                    new Object[]{x,new Integer(targetSqlType),new Integer(scale)});
    }



    public void setObject(int parameterIndex, Object x, int targetSqlType)
            throws SQLException{

            setParameter((byte) 17, parameterIndex,
                    new Object[]{x,new Integer(targetSqlType)});
    }



    public void setObject(int parameterIndex, Object x)
            throws SQLException{

            setParameter((byte) 16, parameterIndex, x);
    }





    public boolean execute()
            throws SQLException{

        try{

            return ((RemoteStatementHandle) this.handle).
                                execute(setFlags,typeCodes,values);

        }catch(RemoteException e){

            throw SQLState.SQLException(e.toString(),655616);

        }

    }


    public void close()
            throws SQLException{

        try{

            // Parameters are discarded before the handle closes; a failure in close still leaves
            // them cleared.
            resetParameterArrays();
            this.handle.close();

        }catch(RemoteException e){

            throw SQLState.SQLException(e.toString(),655616);

        }   
    }


    public void setArray(int i, java.sql.Array x)
            throws SQLException{

            setParameter((byte) 19, i, x);
    }

    public void setClob(int i, java.sql.Clob x)
            throws SQLException{

            setParameter((byte) 20, i, x);
    }

    public void setBlob(int i, java.sql.Blob x)
            throws SQLException{

            setParameter((byte) 21, i, x);
    }

    public void setRef(int i, java.sql.Ref x)
            throws SQLException{

            setParameter((byte) 22, i, x);
    }


    public void setNull(int i, int i1, String s)
            throws SQLException{

            // Code 23 stores the SQL type and the type name together.
            setParameter((byte) 23, i, new Object[]{new Integer(i1),s});
    }

    public void setTimestamp(int i, java.sql.Timestamp timestamp, Calendar calendar)
            throws SQLException{

            // The Calendar variants keep the value and Calendar side by side: timestamp 25, time
            // 26, date 24.
            setParameter((byte) 25, i, new Object[]{timestamp,calendar});
    }

    public void setTime(int i, java.sql.Time time, Calendar calendar)
            throws SQLException{

            setParameter((byte) 26, i, new Object[]{time,calendar});
    }


    public void setDate(int i, java.sql.Date date, Calendar calendar)
            throws SQLException{

            setParameter((byte) 24, i, new Object[]{date,calendar});
    }



    public ResultSetMetaData getMetaData()
            throws SQLException{

        try{

            // The handle's metadata is wrapped to present the java.sql.ResultSetMetaData
            // interface.
            return new RemoteResultSetMetaData(
                    ((RemoteStatementHandle) this.handle).getMetaData());

        }catch(RemoteException e){

            throw SQLState.SQLException(e.toString(),655616);

        }
    }

    public void setCharacterStream(int i, java.io.Reader reader, int length)
            throws SQLException{

           char [] buffer = new char[length];

            try{
                int off = 0;
                while(off < length){
                    // Reader.read may also return fewer chars than asked, so this mirrors the
                    // byte-stream loop.
                    int n = reader.read(buffer,off,length - off);
                    if(n < 0) break;
                    off += n;
                }

            }catch(IOException e){

                throw SQLState.SQLException(e.toString(),393216);

            }

            setParameter((byte) 27, i, buffer);

    }



    public void addBatch()
            throws SQLException{

        try{
            
            // The current parameters reach the handle before addBatch so the batch entry sees
            // them; the local arrays are kept afterwards, so the next row starts with the previous
            // row's values unless they are set again.
            sendParameters();
            ((RemoteStatementHandle) this.handle).addBatch();

        }catch(RemoteException e){

            throw SQLState.SQLException(e.toString(),655616);
        }

    }

    public void setURL(int i, java.net.URL url)
            throws SQLException{

            setParameter((byte) 28, i, url);
    }

    public ParameterMetaData getParameterMetaData()
            throws SQLException{

        try{

            // The handle's ParameterMetaData is returned as is, without a wrapper.
            return ((RemoteStatementHandle) this.handle).getParameterMetaData();

        }catch(RemoteException e){

            throw SQLState.SQLException(e.toString(),655616);
        }
    }














    //------------- privates --------------------------------



    private void setParameter(byte typeCode, int index, Object x)
            throws SQLException{

        //grow the arrays if they are missing or too short
        if(setFlags == null || setFlags.length < index){

            //refuse absurdly large parameter indexes instead of allocating huge arrays
            if(index > 30000){

                // Growth is refused for indexes above 30000, so a single call cannot allocate
                // arrays sized by an arbitrary index.
                throw SQLState.SQLException("forbidden attack: you have used parameterIndex "+index,
                            139299);
            }


            //create or extend the arrays
            byte sf[]   = new byte  [index];
            // New arrays are exactly index long; setting parameter 3 then parameter 5 gives length
            // 3, then length 5 with the first three slots copied.
            byte tc[]   = new byte  [index];
            Object[] v  = new Object[index];

            //if there were previous arrays set up, copy them over
            if(setFlags != null){

                // Earlier parameters survive growth; slots never set keep flag 0, type code 0 and
                // a null value.
                System.arraycopy(setFlags,  0, sf, 0, setFlags.length);
                System.arraycopy(typeCodes, 0, tc, 0, typeCodes.length);
                System.arraycopy(values,    0, v,  0, values.length);

            }

            setFlags    = sf;
            typeCodes   = tc;
            values      = v;
        }



        try{

            // Flag 2 marks the slot as set; an index of 0 makes index-1 equal -1, which throws
            // here and is reported below.
            setFlags   [index - 1] = 2;
            typeCodes  [index - 1] = typeCode;
            values     [index - 1] = x;

        }catch(ArrayIndexOutOfBoundsException e){

             // Index errors map to the same code as the oversized-index refusal.
             throw SQLState.SQLException("ParameterIndex is from 1, but you have used "+ index,
                            139299);
        }

    }


    private void sendParameters() throws SQLException{

        // With no parameters set nothing is sent, so the handle keeps whatever it held.
        if(setFlags != null){


            try{

                ((RemoteStatementHandle) this.handle).setParameters(setFlags,typeCodes,values);

            }catch(RemoteException e){

                throw SQLState.SQLException(e.toString(),655616);
            }

        }

    }


    private void resetParameterArrays() throws SQLException{

        // Nulling all three together keeps them parallel; the next setter recreates them at the
        // needed size.
        setFlags = null;
        typeCodes = null;
        values = null;
    }


    public void clearBatch() throws SQLException{

        // Local parameters go first, then the inherited batch clearing runs.
        resetParameterArrays();
        super.clearBatch();

    }

    public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
        // Row ids cannot be sent and are rejected outright.
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setNString(int parameterIndex, String value) throws SQLException {
        // National-character strings travel as ordinary strings under code 9.
        setString(parameterIndex, value);
    }

    public void setNCharacterStream(int parameterIndex, java.io.Reader value, long length) throws SQLException {
        // The long length is narrowed to int and handed to the int-length reader path.
        setCharacterStream(parameterIndex, value, (int) length);
    }

    public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException {
        // An NClob is stored as a Clob under code 20.
        setClob(parameterIndex, value);
    }

    public void setClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
        // A Clob given as a reader is stored as a char array under code 27, not as a Clob object.
        setCharacterStream(parameterIndex, reader, (int) length);
    }

    public void setBlob(int parameterIndex, java.io.InputStream inputStream, long length) throws SQLException {
        setBinaryStream(parameterIndex, inputStream, (int) length);
    }

    public void setNClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
        setCharacterStream(parameterIndex, reader, (int) length);
    }

    public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
        setAsciiStream(parameterIndex, x, (int) length);
    }

    public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
        setBinaryStream(parameterIndex, x, (int) length);
    }

    public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
        setCharacterStream(parameterIndex, reader, (int) length);
    }

    public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws SQLException {
        // The length-less stream setters read everything through JdbcStreams.readAll and store it
        // as bytes (code 10) or a string (code 9) rather than under the stream codes.
        setBytes(parameterIndex, com.valsalia.global.JdbcStreams.readAll(x));
    }

    public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws SQLException {
        setBytes(parameterIndex, com.valsalia.global.JdbcStreams.readAll(x));
    }

    public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws SQLException {
        setString(parameterIndex, com.valsalia.global.JdbcStreams.readAll(reader));
    }

    public void setNCharacterStream(int parameterIndex, java.io.Reader value) throws SQLException {
        setString(parameterIndex, com.valsalia.global.JdbcStreams.readAll(value));
    }

    public void setClob(int parameterIndex, java.io.Reader reader) throws SQLException {
        setString(parameterIndex, com.valsalia.global.JdbcStreams.readAll(reader));
    }

    public void setBlob(int parameterIndex, java.io.InputStream inputStream) throws SQLException {
        setBytes(parameterIndex, com.valsalia.global.JdbcStreams.readAll(inputStream));
    }

    public void setNClob(int parameterIndex, java.io.Reader reader) throws SQLException {
        setString(parameterIndex, com.valsalia.global.JdbcStreams.readAll(reader));
    }
}
