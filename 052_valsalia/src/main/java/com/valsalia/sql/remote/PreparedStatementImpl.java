/*
 * Client-side JDBC prepared statement that keeps parameter values in a local array and sends the
 * whole array to the server through executeRemoteWithArgs when executed. Each setter converts its
 * input, or reads a stream or reader fully into a byte or char array first, and then stores it
 * through setParam, which also sets flag bits. checkParams refuses to execute while any parameter
 * has no flag at all. addBatch queues the current array and swaps in fresh arrays, and
 * executeBatch replays the queued SQL strings and parameter arrays one by one. After close the
 * arrays are gone, so any setter that reaches setParam fails.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ArrayUtils;
import com.valsalia.global.Charsets;
import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.BatchUpdateException;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

public class PreparedStatementImpl extends RemoteStatementImpl implements PreparedStatement
{
    /**
     * Handled exactly like setBinaryStream: length bytes are taken raw from x, and a null stream
     * stores a null value.
     */
    public void setUnicodeStream(int parameterIndex,InputStream x,int length) throws SQLException
    {
        if (x==null)
        {
            setParam(parameterIndex,null);
        } else {
            setBinaryStream(parameterIndex, x, length);
        }
    }

    /**
     * Number of parameters, fixed at construction; 0 leaves paramFlags and params null.
     */
    private int paramCount = 0;
    /**
     * True while the parameters must be checked before the next execute; checkParams clears it
     * once a check passes.
     */
    private boolean dirty = false;
    /**
     * One byte per parameter holding bit flags: setParam sets 1 and 4, markParamSet sets 2, and
     * zero means the parameter was never set.
     */
    private byte[] paramFlags;
    /**
     * Values in parameter order, with index 0 for parameter 1; this array itself is what gets sent
     * and what addBatch queues.
     */
    private Object[] params;

    public PreparedStatementImpl(RemoteSession2 session,RemoteConnection2 connection
                                 ,int resultSetType
                                 ,int resultSetConcurrency
                                 ,int resultSetHoldability
                                 ,int parameterCount) throws SQLException
    {
        super(session,connection,resultSetType,resultSetConcurrency,resultSetHoldability);
        this.paramCount = parameterCount;
        initParams();
    }

    /**
     * Allocates new arrays rather than clearing the old ones, so an array already queued by
     * addBatch is not changed.
     */
    private void initParams()
    {
        if (paramCount>0)
        {
            dirty = true;
            paramFlags = new byte[paramCount];
            params = new Object[paramCount];
        }
    }


    /**
     * Stores value at a 1-based index. With no parameters the arrays are null, and the
     * NullPointerException becomes an SQLException. An index outside 1..paramCount, such as 4 with
     * 3 parameters or 0, gives the range message instead.
     */
    private void setParam(int parameterIndex,Object value) throws SQLException
    {
        try
        {
            params[parameterIndex-1] = value;
            paramFlags[parameterIndex-1] |= 1;
            paramFlags[parameterIndex-1] |= 4;
        }
        catch (NullPointerException npe)
        {
            throw SQLState.SQLException("Your statment hasn't any parameter!",139299);
        }
        catch (ArrayIndexOutOfBoundsException ae)
        {
            throw SQLState.SQLException("ParameterIndex is from 1 to "+params.length+", but you have used "+parameterIndex,139299);
        }
    }

    /**
     * Runs only while dirty and fails on the first parameter whose flag byte is 0. Once it passes,
     * later executes skip it until clearParameters or addBatch sets dirty again.
     */
    private void checkParams() throws SQLException
    {
        if (dirty)
        {
            for (int i=0 ; i<params.length ; i++)
            {
                if (paramFlags[i]==0) throw SQLState.SQLException("Please set value for parameter "+(i+1)+".",139299);
            }
            dirty = false;
        }
    }

    /**
     * Sends method id 63 with the given array; a null reply counts as 0 updates, and any other
     * reply must be a Number.
     */
    private int executeWithParams(Object[] params) throws SQLException
    {
        Object ret = executeRemoteWithArgs(63,params);
        return ret==null?0:((Number)ret).intValue();
    }

    /**
     * Sets only bit 2, so checkParams accepts the parameter even though no value is stored; index
     * errors are reported as in setParam.
     */
    protected void markParamSet(int parameterIndex) throws SQLException
    {
        try
        {
            paramFlags[parameterIndex-1] |= 2;
        }
        catch (NullPointerException npe)
        {
            throw SQLState.SQLException("Your statment hasn't any parameter!",139299);
        }
        catch (ArrayIndexOutOfBoundsException ae)
        {
            throw SQLState.SQLException("ParameterIndex is from 1 to "+params.length+", but you have used "+parameterIndex,139299);
        }
    }
    /**
     * The reply to method id 62 is cast to ResultSet, so a reply of any other type raises
     * ClassCastException.
     */
    public ResultSet executeQuery() throws SQLException
    {
        checkOpen();
        checkParams();
        return (ResultSet)executeRemoteWithArgs(62,params);
    }

    public int executeUpdate() throws SQLException
    {
        checkOpen();
        checkParams();
        return executeWithParams(params);
    }

    /**
     * sqlType is not used; the parameter simply holds null.
     */
    public void setNull(int i,int sqlType) throws SQLException
    {
        setParam(i,null);
    }

    public void setBoolean(int i,boolean x) throws SQLException
    {
        setParam(i,x?Boolean.TRUE:Boolean.FALSE);
    }

    public void setByte(int i,byte x) throws SQLException
    {
        setParam(i,new Byte(x));
    }

    public void setShort(int i,short x) throws SQLException
    {
        setParam(i,new Short(x));
    }

    /**
     * int, long and double values go through Charsets.valueOf, while byte, short and float are
     * wrapped directly.
     */
    public void setInt(int i,int x) throws SQLException
    {
        setParam(i,Charsets.valueOf(x));
    }

    public void setLong(int i,long x) throws SQLException
    {
        setParam(i,Charsets.valueOf(x));
    }

    public void setFloat(int i,float x) throws SQLException
    {
        setParam(i,new Float(x));
    }

    public void setDouble(int i,double x) throws SQLException
    {
        setParam(i,Charsets.valueOf(x));
    }

    public void setBigDecimal(int i,BigDecimal x) throws SQLException
    {
        setParam(i,x);
    }

    public void setString(int i,String x) throws SQLException
    {
        setParam(i,x);
    }

    public void setBytes(int i,byte[] x) throws SQLException
    {
        setParam(i,x);
    }

    public void setDate(int i,java.sql.Date x) throws SQLException
    {
        setParam(i,x);
    }

    public void setTime(int i,java.sql.Time x) throws SQLException
    {
        setParam(i,x);
    }

    public void setTimestamp(int i,java.sql.Timestamp x) throws SQLException
    {
        setParam(i,x);
    }

    public void setAsciiStream(int parameterIndex,java.io.InputStream x,int length) throws SQLException
    {
        if (x==null)
        {
            setParam(parameterIndex,null);
        } else {
            setBinaryStream(parameterIndex,x,length);
        }
    }

    /**
     * Reads up to length bytes into an array of exactly length bytes; if the stream ends first,
     * the remaining bytes stay zero. A negative length fails when the array is allocated.
     */
    public void setBinaryStream(int i,java.io.InputStream x,int length) throws SQLException
    {
        if (x==null)
        {
            setParam(i,null);
        } else {
            byte[] b = new byte[length];

            try
            {
                x.readNBytes(b,0,length);
            }
            catch (IOException ioe)
            {
                throw SQLState.SQLException(ioe.toString(),393216);
            }

            setParam(i,b);
        }
    }

    /**
     * Nulls every value and removes only bit 4, leaving bits 1 and 2, so a parameter set earlier
     * still has a nonzero flag when checkParams runs.
     */
    public void clearParameters() throws SQLException
    {
        if (params!=null)
        {
            for (int i=0 ; i<params.length ; i++)
            {
                params[i] = null;
                if ((paramFlags[i]&4)!=0) paramFlags[i] -= 4;
            }

            // Makes checkParams run again on the next execute.
            dirty = true;
        }
    }

    /**
     * Converts a non-null x to the Java type matching targetSqlType before storing it; null values
     * and unlisted type codes are stored unchanged. scale is used only for DECIMAL and NUMERIC.
     */
    public void setObject(int parameterIndex,Object x,int targetSqlType,int scale) throws SQLException
    {
        if (x!=null)
        {
            switch (targetSqlType)
            {
            case Types.BIT:
                if (!(x instanceof Boolean)) x = new Boolean(Charsets.toBoolean(x));
                break;
            case Types.TINYINT:
                if (!(x instanceof Byte)) x = new Byte(Charsets.toByte(x,getRemoteName()));
                break;
            // BIGINT and INTEGER always go through the converter, even when x already has the
            // target type.
            case Types.BIGINT:
                x = Charsets.toLong(x,getRemoteName());
                break;
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.CHAR:
                if (!(x instanceof String)) x = Charsets.toStringValue(x,getRemoteName());
                break;
            case Types.INTEGER:
                x = Charsets.toIntegerObject(x,getRemoteName());
                break;
            case Types.SMALLINT:
            case 1116: // non-standard type code
                if (!(x instanceof Short)) x = new Short(Charsets.toShort(x,getRemoteName()));
                break;

            case Types.DECIMAL:
            case Types.NUMERIC:
                if (!(x instanceof BigDecimal)) x = Charsets.toScaledBigDecimal(x,scale,getRemoteName());
                break;
            case Types.DOUBLE:
            case Types.FLOAT:
                if (!(x instanceof Double)) x = Charsets.toDouble(x,getRemoteName());
                break;
            case Types.REAL:
                if (!(x instanceof Float)) x = Charsets.toFloat(x,getRemoteName());
                break;
            case Types.DATE:
                if (!(x instanceof Date)) x = Charsets.toDate(x,getRemoteName());
                break;
            case Types.TIME:
                if (!(x instanceof Time)) x = Charsets.toTime(x,getRemoteName());
                break;
            case Types.TIMESTAMP:
                if (!(x instanceof Timestamp)) x = Charsets.toTimestamp(x,getRemoteName());
                break;
            case 1115: // non-standard type code
                if (!(x instanceof Character)) x = Charsets.toCharacter(x);
                break;
            case Types.BINARY:
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case 1113: // non-standard binary type codes
            case 1114:
            case 1117:
                if (!(x instanceof byte[])) x = Charsets.toBytes(x,getRemoteName());
                break;
            // Only byte[] input is converted; any other object is stored as given.
            case Types.JAVA_OBJECT:
                if (x instanceof byte[]) x = Charsets.toJavaObject((byte[])x);
                break;
            // byte[] and Blob values are kept as they are; CLOB below likewise keeps char[] and
            // Clob values.
            case Types.BLOB:
                if (!(x instanceof byte[]) && !(x instanceof java.sql.Blob)) x = Charsets.toBlob(x,getRemoteName());
                break;
            case Types.CLOB:
                if (!(x instanceof char[]) && !(x instanceof java.sql.Clob)) x = Charsets.toClob(x,getRemoteName());
                break;
            default:
                break;
            }
        }

        setParam(parameterIndex,x);
    }

    /**
     * Passes scale 0, which matters only for DECIMAL and NUMERIC targets.
     */
    public void setObject(int parameterIndex,Object x,int targetSqlType) throws SQLException
    {
        setObject(parameterIndex, x, targetSqlType, 0);
    }

    public void setObject(int i,Object x) throws SQLException
    {
        setParam(i,x);
    }

    /**
     * True when the server's reply is a ResultSet, false for any other reply, including null.
     */
    public boolean execute() throws SQLException
    {
        checkOpen();
        checkParams();
        return executeRemoteWithArgs(-80298029,params) instanceof ResultSet;
    }

    /**
     * Drops both arrays before closing the base statement; later setters then hit the no-parameter
     * error in setParam.
     */
    public void close() throws SQLException
    {
        if (params!=null)
        {
            paramFlags = null;
            params = null;
        }

        super.close();
    }

    public void setArray(int i,java.sql.Array x) throws SQLException
    {
        setParam(i,x);
    }

    public void setClob(int i,java.sql.Clob x) throws SQLException
    {
        setParam(i,x);
    }

    public void setBlob(int i,java.sql.Blob x) throws SQLException
    {
        setParam(i,x);
    }

    public void setRef(int i,java.sql.Ref x) throws SQLException
    {
        setParam(i,x);
    }

    public void setNull(int i,int x,String s) throws SQLException
    {
        setParam(i,null);
    }

    /**
     * The Calendar is not used; the value is stored as given, and the same holds for the Time and
     * Date overloads below.
     */
    public void setTimestamp(int i,java.sql.Timestamp x,java.util.Calendar c) throws SQLException
    {
        setParam(i,x);
    }

    public void setTime(int i,java.sql.Time x,java.util.Calendar c) throws SQLException
    {
        setParam(i,x);
    }

    public void setDate(int i,java.sql.Date x,java.util.Calendar c) throws SQLException
    {
        setParam(i,x);
    }

    public java.sql.ResultSetMetaData getMetaData() throws SQLException
    {
        checkOpen();
        return session.getResultSetMetaData();
    }

    public java.sql.ParameterMetaData getParameterMetaData() throws SQLException
    {
        return null;
    }

    /**
     * A positive length reads at most that many chars; a length of 0 or below reads until the
     * reader ends.
     */
    public void setCharacterStream(int i,java.io.Reader x,int length) throws SQLException
    {
        if (x==null)
        {
            setParam(i,null);
        } else {
            char[] chars = null;
            try
            {
                if (length>0)
                {
                    chars = new char[length];
                    // count<length means the reader ended early, and the array is then rebuilt
                    // from its first count chars through ArrayUtils.subChars.
                    int count = readChars(x,chars,length);
                    if (count<length) chars = ArrayUtils.subChars(chars,0,count);
                } else {
                    // Reads 1024-char chunks into a growing writer until read returns -1.
                    chars = new char[1024];
                    int count;
                    java.io.CharArrayWriter sb = new java.io.CharArrayWriter(1024);
                    while ((count=x.read(chars))!=-1) sb.write(chars,0,count);
                    chars = sb.toCharArray();
                }

            }
            catch (IOException ioe)
            {
                throw SQLState.SQLException(ioe.toString(),393216);
            }

            setParam(i,chars);
        }
    }

    /**
     * Loops because Reader.read may return fewer chars than asked for. With length 10 and reads of
     * 4 then 6 it returns 10; if the reader ends after 4 it returns 4.
     */
    private static int readChars(Reader x,char[] chars,int length) throws IOException
    {
        int off = 0,count;
        while (off<length && (count=x.read(chars,off,length-off))>=0) off += count;
        return off;
    }

    public void clearBatch() throws SQLException
    {
        super.clearBatch();
    }

    /**
     * Validates the current row and queues its array by reference. It then allocates new arrays so
     * setters for the next row cannot change the queued one; with every flag zero again, each
     * parameter must be set anew.
     */
    public void addBatch() throws SQLException
    {
        checkParams();
        batch.add((Object)params);
        initParams();
        dirty = true;
    }

    /**
     * Runs each queued entry in order: a String goes through executeUpdateRemote and an Object[]
     * through executeWithParams. The batch is cleared in finally, whether the run succeeds or
     * fails.
     */
    public int[] executeBatch() throws SQLException
    {
        checkOpen();
        try
        {
            int[] updatecounts = new int[batch.size()];
            for (int i=0 ; i<batch.size() ; i++)
            {
                try
                {
                    if (batch.get(i) instanceof String)
                    {
                        updatecounts[i] = executeUpdateRemote((String)batch.get(i));
                    } else {
                        updatecounts[i] = executeWithParams((Object[])batch.get(i));
                    }
                }
                catch (SQLException sqle)
                {
                    // Only rows before the failing one have counts; a failure at i=2 gives a
                    // two-element array holding the counts of rows 0 and 1.
                    int[] updatecounts2 = new int[i];
                    System.arraycopy(updatecounts,0,updatecounts2,0,i);
                    BatchUpdateException bue = new BatchUpdateException(sqle.toString(),sqle.getSQLState(),sqle.getErrorCode(),updatecounts2);
                    bue.setNextException(sqle);
                    throw bue;
                }
            }

            return updatecounts;
        }
        finally
        {
            clearBatch();
        }
    }

    public void setURL(int i,URL x) throws SQLException
    {
        setParam(i,x);
    }



    /**
     * The (int) cast keeps the low 32 bits, so a length of 4294967301 becomes 5; the other
     * long-length overloads below cast the same way.
     */
    public void setAsciiStream(int i,java.io.InputStream x,long length) throws SQLException
    {
        setAsciiStream(i,x,(int)length);
    }

    /**
     * With no length given, the stream is read to its end as binary data.
     */
    public void setAsciiStream(int i,java.io.InputStream x) throws SQLException
    {
        setBinaryStream(i,x);
    }

    public void setBinaryStream(int i,java.io.InputStream x,long length) throws SQLException
    {
        setBinaryStream(i,x,(int)length);
    }

    /**
     * Reads the stream to its end.
     */
    public void setBinaryStream(int i,java.io.InputStream x) throws SQLException
    {
        if (x==null)
        {
            setParam(i,null);
        } else {
            try
            {
                setParam(i,x.readAllBytes());
            }
            catch (IOException ioe)
            {
                throw SQLState.SQLException(ioe.toString(),393216);
            }
        }
    }

    public void setCharacterStream(int i,java.io.Reader x,long length) throws SQLException
    {
        setCharacterStream(i,x,(int)length);
    }

    /**
     * A length of 0 reads the reader to its end.
     */
    public void setCharacterStream(int i,java.io.Reader x) throws SQLException
    {
        setCharacterStream(i,x,0);
    }

    public void setNString(int i,String x) throws SQLException
    {
        setString(i,x);
    }

    public void setNCharacterStream(int i,java.io.Reader x,long length) throws SQLException
    {
        setCharacterStream(i,x,(int)length);
    }

    public void setNCharacterStream(int i,java.io.Reader x) throws SQLException
    {
        setCharacterStream(i,x,0);
    }

    public void setClob(int i,java.io.Reader x,long length) throws SQLException
    {
        setCharacterStream(i,x,(int)length);
    }

    public void setClob(int i,java.io.Reader x) throws SQLException
    {
        setCharacterStream(i,x,0);
    }

    /**
     * NClob extends Clob, so the Clob overload stores the value unchanged.
     */
    public void setNClob(int i,java.sql.NClob x) throws SQLException
    {
        setClob(i,x);
    }

    public void setNClob(int i,java.io.Reader x,long length) throws SQLException
    {
        setCharacterStream(i,x,(int)length);
    }

    public void setNClob(int i,java.io.Reader x) throws SQLException
    {
        setCharacterStream(i,x,0);
    }

    public void setBlob(int i,java.io.InputStream x,long length) throws SQLException
    {
        setBinaryStream(i,x,(int)length);
    }

    public void setBlob(int i,java.io.InputStream x) throws SQLException
    {
        setBinaryStream(i,x);
    }

    /**
     * The server has no ROWID or XML type.
     */
    public void setRowId(int i,java.sql.RowId x) throws SQLException
    {
        throw new java.sql.SQLFeatureNotSupportedException("setRowId");
    }

    public void setSQLXML(int i,java.sql.SQLXML x) throws SQLException
    {
        throw new java.sql.SQLFeatureNotSupportedException("setSQLXML");
    }
}
