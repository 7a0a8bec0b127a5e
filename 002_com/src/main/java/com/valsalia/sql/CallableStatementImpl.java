/*
 * Implements a JDBC CallableStatement over ParameterizedStatement. Every getter reads the current
 * value row through getColumnValue, which also keeps the value in current so wasNull can answer,
 * and then converts it with TypeConverter or SqlTypes using the statement's encoding. OUT
 * registration only marks a parameter as bound, and each by-name method turns the name into an
 * index with parameterIndex before using the index form. The constructor registers one
 * CallableStatementHolder per ParamInfo expression. executeCallable later finds that holder,
 * copies the argument slice of the current batch row into it, runs it and copies the values back.
 */
package com.valsalia.sql;

import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.RowCache;
import com.valsalia.collect.TypeConverter;
import com.valsalia.sql.common.SqlTypes;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

public class CallableStatementImpl
	extends ParameterizedStatement
	implements CallableStatement
{
	/**
	 * Value most recently returned by getColumnValue, which wasNull tests. It starts null and
	 * close resets it, so wasNull is true before any read, and a read that throws leaves it
	 * unchanged.
	 */
	private Object current = null;

	//out parameters are only marked as bound
	public void registerOutParameter(int parameterIndex,int sqlType) throws SQLException
	{
		// The SQL type is not stored. markBound only records that the index has been bound, and
		// that is all OUT registration does here.
		markBound( parameterIndex );
	}

	//out parameters are only marked as bound
	public void registerOutParameter(int parameterIndex,int sqlType,int scale) throws SQLException
	{
		// The scale is dropped and the call goes to the two-argument form, so the result is the
		// same markBound.
		registerOutParameter(parameterIndex,sqlType);
	}

	public boolean wasNull() throws SQLException
	{
		// Answers for the last successful read through any getter, typed or by name, since they
		// all pass through getColumnValue. A converted primitive such as the result of getInt
		// gives no sign of null by itself.
		return current == null;
	}

	public String getString(int cv) throws SQLException
	{
		// Each typed getter hands the raw value and the statement's encoding to TypeConverter, and
		// that conversion decides what a null or unconvertible value yields.
		return TypeConverter.toStringValue( getColumnValue( cv ), getEncoding() );
	}

	public boolean getBoolean(int cv) throws SQLException
	{
		return TypeConverter.toBooleanValue( getColumnValue( cv ) );
	}

	public byte getByte(int cv) throws SQLException
	{
		return TypeConverter.toByte( getColumnValue( cv ), getEncoding() );
	}

	public short getShort(int cv) throws SQLException
	{
		return TypeConverter.toShort( getColumnValue( cv ), getEncoding() );
	}

	public int getInt(int cv) throws SQLException
	{
		return TypeConverter.toInt( getColumnValue( cv ), getEncoding() );
	}

	public long getLong(int cv) throws SQLException
	{
		return TypeConverter.toLong( getColumnValue( cv ), getEncoding() );
	}

	public float getFloat(int cv) throws SQLException
	{
		return TypeConverter.toFloat( getColumnValue( cv ), getEncoding() );
	}

	public double getDouble(int cv) throws SQLException
	{
		// Unlike the other numeric getters, the double conversion takes an extra third argument,
		// passed here as null.
		return TypeConverter.toDouble( getColumnValue( cv ), getEncoding(),null );
	}

	public BigDecimal getBigDecimal(int cv, int scale) throws SQLException {
		// This scale overload uses a separate conversion that receives the scale, while
		// getBigDecimal without a scale further down uses toBigDecimal.
		return TypeConverter.toScaledBigDecimal( getColumnValue( cv ), scale, getEncoding());
	}

	public byte[] getBytes(int cv) throws SQLException
	{
		return TypeConverter.toBytes( getColumnValue( cv ), getEncoding() );
	}

	public java.sql.Date getDate(int cv) throws SQLException
	{
		// The calendar-less date, time and timestamp getters use getCalendar().
		return getDate( cv, getCalendar() );
	}

	public Time getTime(int cv) throws SQLException
	{
		return getTime( cv, getCalendar() );
	}

	public Timestamp getTimestamp(int cv) throws SQLException
	{
		return getTimestamp( cv, getCalendar() );
	}

	public Object getObject(int cv) throws SQLException
	{
		// Returns the stored value with no conversion. The Map overload and the Class overload of
		// getObject build on this same raw value.
		return  getColumnValue( cv );
	}


	public Timestamp getTimestamp( int cv, Calendar calendar )
		throws SQLException
	{
		// All calendar overloads call the calendar-aware conversions with the same trailing null
		// and true arguments. The calendar-less getters above reach them with getCalendar().
		return TypeConverter.toTimestampWithCalendar( getColumnValue(cv), calendar, getEncoding(),null,true);
	}

	public java.sql.Date getDate( int cv, Calendar calendar )
		throws SQLException
	{
		return TypeConverter.toSqlDateWithCalendar( getColumnValue(cv), calendar, getEncoding(),null,true);
	}

	public Time getTime( int cv, Calendar calendar )
		throws SQLException
	{
		return TypeConverter.toTimeWithCalendar( getColumnValue(cv), calendar, getEncoding(),null,true);
	}

	/**
	 * @param parameterIndex int
	 * @param sqlType int
	 * @param typeName String
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws
		SQLException
	{
	     // The type name is ignored, just as the SQL type is in the other overloads.
	     markBound( parameterIndex );
	}
/**
 * Gets the designated parameter as a java.sql.Array object.
 *
 * @param cv the first parameter is 1, the second is 2, ...
 * @return an Array object, or null for a null value
 * @exception SQLException if the value is not an Array
 */
	public Array getArray(int cv) throws SQLException {
		Object value = getColumnValue(cv);
		// A null value passes through as null. Any object that isn't already a java.sql.Array is
		// not converted; it raises an error naming its class and value, with the same code used
		// for reading when there is no current row.
		if(value == null) return null;
		else if(value instanceof Array) return (Array)value;
		else throw ErrorFactory.create(new StringBuffer().append("Failed to get a java.sql.Array object from ")
.								 append(value.getClass().getName()).append(": ").append(value).toString(),
									139264);
	}

/**
 * Gets the designated parameter as a java.sql.Clob object.
 *
 * @param cv the first parameter is 1, the second is 2, ...
 * @return a Clob object
 * @exception SQLException if the conversion fails
 */
	public Clob getClob(int cv) throws SQLException {
		// Clob, Blob and URL values come from SqlTypes conversions that take the encoding. Array
		// and Ref values, by contrast, must already be of the right type.
		return SqlTypes.toClob(getColumnValue(cv), getEncoding()
);
	}

/**
 * Gets the designated parameter as a java.sql.Blob object.
 *
 * @param cv the first parameter is 1, the second is 2, ...
 * @return a Blob object
 * @exception SQLException if the conversion fails
 */
	public Blob getBlob(int cv) throws SQLException {
		return SqlTypes.toBlob(getColumnValue(cv), getEncoding()
);
	}

/**
 * Gets the designated parameter as a java.sql.Ref object.
 *
 * @param cv the first parameter is 1, the second is 2, ...
 * @return a Ref object, or null for a null value
 * @exception SQLException if the value is not a Ref
 */
	public Ref getRef(int cv) throws SQLException {
		Object value = getColumnValue(cv);
		// Same pattern as getArray: null stays null, a Ref is returned as is, and anything else is
		// an error.
		if(value == null) return null;
		else if(value instanceof Ref) return (Ref)value;
		else throw ErrorFactory.create(new StringBuffer().append("Failed to get a java.sql.Ref value  from ")
			.append(value.getClass().getName()).append(": ").append(value).toString(),
								139264);
	}

/**
 * Gets the value of the designated parameter; the type map is ignored.
 *
 * @param cv the first parameter is 1, the second is 2, ...
 * @return the parameter value
 * @exception SQLException if there is no current row
 */
	public Object getObject(int cv, Map map) throws SQLException {
		return  getColumnValue( cv );
	}

	public BigDecimal getBigDecimal(int cv) throws SQLException {
		return TypeConverter.toBigDecimal( getColumnValue( cv ), getEncoding() );
	}

    /**
     * Registers the OUT parameter named <code>name</code>.
     *
     * @param name the name of the parameter
     * @param sqlType the JDBC type code defined by java.sql.Types
     * @exception SQLException if the parameter name is not found
     */

    public void registerOutParameter(String name, int sqlType) throws SQLException {
        // Named registration resolves the index and ends in markBound, like the index forms.
        registerOutParameter(this.parameterIndex(name), sqlType);
    }

    /**
     * Registers the OUT parameter named <code>name</code> with a scale.
     *
     * @param name the name of the parameter
     * @param sqlType the JDBC type code defined by java.sql.Types
     * @param scale the number of digits to the right of the decimal point
     * @exception SQLException if the parameter name is not found
     */
    public void registerOutParameter(String name, int sqlType, int scale) throws SQLException {
        this.registerOutParameter(this.parameterIndex(name), sqlType, scale);
    }

    /**
     * Registers the OUT parameter named <code>name</code> with a type name.
     *
     * @param name the name of the parameter
     * @param sqlType the JDBC type
     * @param typeName the fully-qualified name of an SQL structured type
     * @exception SQLException if the parameter name is not found
     */
    public void registerOutParameter(String name, int sqlType, String typeName) throws SQLException
    {
        this.registerOutParameter(this.parameterIndex(name), sqlType, typeName);
    }

    /**
     * Get the value of a parameter as a java.net.URL object.
     *
     * @param columnIndex the first column is 1, the second is 2.
     * @return the parameter value as a java.net.URL object
     * @exception SQLException if the conversion fails
     */
    public URL getURL(int columnIndex) throws SQLException
    {
        return SqlTypes.toUrl(getColumnValue(columnIndex), getEncoding());
    }

    /**
     * method to execute callable statement
     */
    protected Object executeCallable( ParamInfo param, int mode ) throws SQLException
    {
        // registerParameter put this holder into statementHolder.variables under the same
        // ParamInfo when the statement was built.
        CallableStatementHolder csh = (CallableStatementHolder)statementHolder.variables.get(param);
        int off;
        if( param.arguments!=null )
        {
            // off is where this call's arguments start in the outer row, namely the index of its
            // first argument. The outer row is the batch row numbered statementHolder.batch.count,
            // and the inner row is always row 0.
            off = param.arguments[0].getIndex();
            // The inner statement's parameter 1 is set through setObject before the loop writes
            // the flag and value slots directly.
            csh.statement.setObject(1, null);
            // Copies as many slots as the inner statement's row has, flags and values alike. For
            // example, with off 3 and an inner row of 2 slots, outer slots 3 and 4 become inner
            // slots 0 and 1.
            for( int j=0;j<csh.statement.statementHolder.batch.flagRows[0].length;j++ )
            {
                csh.statement.statementHolder.batch.flagRows[0][j] = statementHolder.batch.flagRows[statementHolder.batch.count][off+j];
                csh.statement.statementHolder.batch.valueRows[0][j] = statementHolder.batch.valueRows[statementHolder.batch.count][off+j];
            }
        }
        // The inner statement runs through the connection with the caller's mode and its own
        // holder. The result is both returned and, when there is a return-value slot, stored in
        // the outer row.
        Object obj = connection.executeStatement( csh.statement, mode, csh.statement.statementHolder, null, null );
        // After execution only the values are copied back over the same slice, so values the
        // procedure leaves in its parameters replace the outer row's entries. Flags are not copied
        // back.
        if( param.arguments !=null )//write back the values
        {
            off  = param.arguments[0].getIndex();
            for( int j=0;j<csh.statement.statementHolder.batch.flagRows[0].length;j++ )
            {
                statementHolder.batch.valueRows[statementHolder.batch.count][off+j] = csh.statement.statementHolder.batch.valueRows[0][j];
            }
        }
        if( param.returnValue!=null )
        {
            off = param.returnValue.getIndex();
            // The return value goes into the outer current row at the return-value expression's
            // index.
            statementHolder.batch.valueRows[statementHolder.batch.count][off] = obj;
        }
        return obj;
    }

    public void close() throws SQLException
    {
        super.close();
        // Clearing current after the superclass close makes wasNull report true afterwards.
        current = null;
    }

    protected Object getColumnValue( int cv ) throws SQLException
    {
        try
        {
            // cv is 1-based, so cv 1 reads element 0. The value is stored in current only when the
            // read succeeds.
            return current = getValues()[cv-1];
        }
        catch( NullPointerException e )
        {
            // A NullPointerException here is taken to mean there is no current row, for example
            // when getValues() gives null before the cursor is on a data row.
            throw ErrorFactory.create( "Please move the cursor to a data row first!",
                                 139264 );
        }
        catch( ArrayIndexOutOfBoundsException e )
        {
            // Index 0, a negative index, or an index past the row length lands here. With 3
            // values, cv 4 reads element 3 and fails.
            throw ErrorFactory.create("Invalid column index: "+cv,
                                 139299);
        }
    }

    /**
     * Construct callable statement
     * @param bc RemoteConnection
     * @param sql String
     * @throws SQLException
     */
    public CallableStatementImpl( RemoteConnection bc,String sql,int rst,int rsc,int rsh )
        throws SQLException
    {
    	// The superclass builds statementHolder from the SQL, with the result set type,
    	// concurrency and holdability passed through.
    	super( bc,sql,rst,rsc,rsh,null );
        // Registration runs only when the holder has no variables yet. A holder that already has
        // entries keeps them, so procedures are looked up only once per holder.
        if( statementHolder.variables==null ||
            statementHolder.variables.size()==0 )
        {
        	if( statementHolder.variables == null )
                statementHolder.variables = new RowCache( 32,true );
            // Only ParamInfo expressions become procedure calls, and other expressions are left to
            // the superclass.
            for( int j=0;j<statementHolder.expressions.length;j++ )
            {
            	if( statementHolder.expressions[j] instanceof ParamInfo )
                    registerParameter( (ParamInfo)statementHolder.expressions[j] );
            }
        }
    }

    protected int parameterIndex(String p) throws SQLException
    {
       // Every by-name method in this class resolves its name through here, either directly or by
       // way of another named overload.
       return statementHolder.getParameterIndex(p);
    }

    private void registerParameter( ParamInfo mp ) throws SQLException
    {
        // The procedure is looked up in the connection's current catalog, with no schema, by the
        // name held in the ParamInfo.
        ColumnMetaInfo cmi = connection.
            findProcedure( connection.getCatalog(),
                   null,mp.procedureName);
        // The declared parameter count must equal the number of arguments in the call. A procedure
        // declaring 3 parameters called with 2 arguments fails here, before any holder is made.
        if( cmi.getParamCount()!=mp.getArgumentCount() )
        {
            throw ErrorFactory.create( "Call Stored procedure with wrong parameter count.",
                                  270337 );
        }
        // The holder wraps the procedure's own SQL text and is keyed by the ParamInfo, which is
        // how executeCallable finds it.
        CallableStatementHolder csh = new CallableStatementHolder(this.connection,this,cmi.sql);
        statementHolder.variables.put(mp,csh);
    }

    public java.sql.Date getDate(String parameterName) throws SQLException {
        return this.getDate(parameterIndex(parameterName));
    }

    public Time getTime(String parameterName) throws SQLException {
        return this.getTime(parameterIndex(parameterName));
    }

    public Timestamp getTimestamp(String parameterName) throws SQLException {
        return this.getTimestamp(parameterIndex(parameterName));
    }

    public URL getURL(String parameterName) throws SQLException {
        return this.getURL(parameterIndex(parameterName));
    }

    /**
     * From here on, the by-name setters change nothing but the index; the value goes unchanged to
     * the superclass's index setter.
     */
    public void setURL(String parameterName, URL val) throws SQLException {
        this.setURL(parameterIndex(parameterName), val);
    }

    public void setNull(String parameterName, int sqlType) throws SQLException {
        this.setNull(parameterIndex(parameterName), sqlType);
    }

    public void setBoolean(String parameterName, boolean x) throws SQLException {
        this.setBoolean(parameterIndex(parameterName), x);
    }

    public void setByte(String parameterName, byte x) throws SQLException {
        this.setByte(parameterIndex(parameterName), x);
    }

    public void setShort(String parameterName, short x) throws SQLException {
        this.setShort(parameterIndex(parameterName), x);
    }

    public void setInt(String parameterName, int x) throws SQLException {
        this.setInt(parameterIndex(parameterName), x);
    }

    public void setLong(String parameterName, long x) throws SQLException {
        this.setLong(parameterIndex(parameterName), x);
    }

    public void setFloat(String parameterName, float x) throws SQLException {
        this.setFloat(parameterIndex(parameterName), x);
    }

    public void setDouble(String parameterName, double x) throws SQLException {
        this.setDouble(parameterIndex(parameterName), x);
    }

    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        this.setBigDecimal(parameterIndex(parameterName), x);
    }

    public void setString(String parameterName, String x) throws SQLException {
        this.setString(parameterIndex(parameterName), x);
    }

    public void setBytes(String parameterName, byte[] x) throws SQLException {
        this.setBytes(parameterIndex(parameterName), x);
    }

    public void setDate(String parameterName, java.sql.Date x) throws SQLException {
        // This forwards to the named calendar overload with getCalendar(), and that overload
        // resolves the name.
        this.setDate(parameterName, x, getCalendar());
    }

    /**
     * Like setDate, the time and timestamp setters go through the named calendar overload with
     * getCalendar().
     */
    public void setTime(String parameterName, Time x) throws SQLException {
        this.setTime(parameterName, x, getCalendar());
    }

    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        this.setTimestamp(parameterName, x, getCalendar());
    }

    /**
     * Stream setters take int lengths here and long lengths in the JDBC 4 block below, and both
     * pass the length on unchanged.
     */
    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        this.setAsciiStream(parameterIndex(parameterName), x, length);
    }

    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        this.setBinaryStream(parameterIndex(parameterName), x, length);
    }

    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        this.setObject(parameterIndex(parameterName), x, targetSqlType, scale);
    }

    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        this.setObject(parameterIndex(parameterName), x, targetSqlType);
    }

    public void setObject(String parameterName, Object x) throws SQLException {
        this.setObject(parameterIndex(parameterName), x);
    }

    public void setCharacterStream(String parameterName, Reader x, int length) throws SQLException {
        this.setCharacterStream(parameterIndex(parameterName), x, length);
    }

    public void setDate(String parameterName, java.sql.Date x, Calendar cal) throws SQLException {
        this.setDate(parameterIndex(parameterName), x, cal);
    }

    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        this.setTime(parameterIndex(parameterName), x, cal);
    }

    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        this.setTimestamp(parameterIndex(parameterName), x, cal);
    }

    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        this.setNull(parameterIndex(parameterName), sqlType, typeName);
    }

    public String getString(String parameterName) throws SQLException {
        return this.getString(this.parameterIndex(parameterName));
    }

    public boolean getBoolean(String parameterName) throws SQLException {
        return this.getBoolean(this.parameterIndex(parameterName));
    }

    public byte getByte(String parameterName) throws SQLException {
        return this.getByte(this.parameterIndex(parameterName));
    }

    public short getShort(String parameterName) throws SQLException {
        return this.getShort(this.parameterIndex(parameterName));
    }

    public int getInt(String parameterName) throws SQLException {
        return this.getInt(this.parameterIndex(parameterName));
    }

    public long getLong(String parameterName) throws SQLException {
        return this.getLong(this.parameterIndex(parameterName));
    }

    public float getFloat(String parameterName) throws SQLException {
        return this.getFloat(this.parameterIndex(parameterName));
    }

    public double getDouble(String parameterName) throws SQLException {
        return this.getDouble(this.parameterIndex(parameterName));
    }

    public byte[] getBytes(String parameterName) throws SQLException {
        return this.getBytes(this.parameterIndex(parameterName));
    }

    public Object getObject(String parameterName) throws SQLException {
        return this.getObject(this.parameterIndex(parameterName));
    }

    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        return this.getBigDecimal(this.parameterIndex(parameterName));
    }

    public Object getObject(String parameterName, Map map) throws SQLException {
        return this.getObject(this.parameterIndex(parameterName), map);
    }

    public Ref getRef(String parameterName) throws SQLException {
        return this.getRef(this.parameterIndex(parameterName));
    }

    public Blob getBlob(String parameterName) throws SQLException {
        return this.getBlob(this.parameterIndex(parameterName));
    }

    public Clob getClob(String parameterName) throws SQLException {
        return this.getClob(this.parameterIndex(parameterName));
    }

    public Array getArray(String parameterName) throws SQLException {
        return this.getArray(this.parameterIndex(parameterName));
    }

    public java.sql.Date getDate(String parameterName, Calendar cal) throws SQLException {
        return this.getDate(this.parameterIndex(parameterName), cal);
    }

    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        return this.getTime(this.parameterIndex(parameterName), cal);
    }

    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        return this.getTimestamp(this.parameterIndex(parameterName), cal);
    }

    // JDBC 4 members of CallableStatement: named parameters through their index, as the others here.
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        this.setAsciiStream(parameterIndex(parameterName), x);
    }

    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        this.setAsciiStream(parameterIndex(parameterName), x, length);
    }

    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        this.setBinaryStream(parameterIndex(parameterName), x);
    }

    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        this.setBinaryStream(parameterIndex(parameterName), x, length);
    }

    public void setBlob(String parameterName, Blob x) throws SQLException {
        this.setBlob(parameterIndex(parameterName), x);
    }

    public void setBlob(String parameterName, InputStream x) throws SQLException {
        this.setBlob(parameterIndex(parameterName), x);
    }

    public void setBlob(String parameterName, InputStream x, long length) throws SQLException {
        this.setBlob(parameterIndex(parameterName), x, length);
    }

    public void setCharacterStream(String parameterName, Reader x) throws SQLException {
        this.setCharacterStream(parameterIndex(parameterName), x);
    }

    public void setCharacterStream(String parameterName, Reader x, long length) throws SQLException {
        this.setCharacterStream(parameterIndex(parameterName), x, length);
    }

    public void setClob(String parameterName, Clob x) throws SQLException {
        this.setClob(parameterIndex(parameterName), x);
    }

    public void setClob(String parameterName, Reader x) throws SQLException {
        this.setClob(parameterIndex(parameterName), x);
    }

    public void setClob(String parameterName, Reader x, long length) throws SQLException {
        this.setClob(parameterIndex(parameterName), x, length);
    }

    public void setNCharacterStream(String parameterName, Reader x) throws SQLException {
        this.setNCharacterStream(parameterIndex(parameterName), x);
    }

    public void setNCharacterStream(String parameterName, Reader x, long length) throws SQLException {
        this.setNCharacterStream(parameterIndex(parameterName), x, length);
    }

    public void setNClob(String parameterName, java.sql.NClob x) throws SQLException {
        this.setNClob(parameterIndex(parameterName), x);
    }

    public void setNClob(String parameterName, Reader x) throws SQLException {
        this.setNClob(parameterIndex(parameterName), x);
    }

    public void setNClob(String parameterName, Reader x, long length) throws SQLException {
        this.setNClob(parameterIndex(parameterName), x, length);
    }

    public void setNString(String parameterName, String x) throws SQLException {
        this.setNString(parameterIndex(parameterName), x);
    }

    public void setRowId(String parameterName, java.sql.RowId x) throws SQLException {
        this.setRowId(parameterIndex(parameterName), x);
    }

    public void setSQLXML(String parameterName, java.sql.SQLXML x) throws SQLException {
        this.setSQLXML(parameterIndex(parameterName), x);
    }

    /**
     * The reader is built over the whole converted string. A null value gives a null reader rather
     * than an empty one.
     */
    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        String value = getString(parameterIndex);
        return value == null ? null : new java.io.StringReader(value);
    }

    public Reader getCharacterStream(String parameterName) throws SQLException {
        return getCharacterStream(parameterIndex(parameterName));
    }

    /**
     * The national-character getters return the same as their plain counterparts, and no separate
     * national conversion is made.
     */
    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        return getCharacterStream(parameterIndex);
    }

    public Reader getNCharacterStream(String parameterName) throws SQLException {
        return getCharacterStream(parameterIndex(parameterName));
    }

    public String getNString(int parameterIndex) throws SQLException {
        return getString(parameterIndex);
    }

    public String getNString(String parameterName) throws SQLException {
        return getString(parameterIndex(parameterName));
    }

    public java.sql.NClob getNClob(int parameterIndex) throws SQLException {
        // NClob, RowId and SQLXML reads always throw SQLFeatureNotSupportedException. The named
        // forms resolve the name first and then reach the same throw.
        throw new java.sql.SQLFeatureNotSupportedException("getNClob");
    }

    public java.sql.NClob getNClob(String parameterName) throws SQLException {
        return getNClob(parameterIndex(parameterName));
    }

    public java.sql.RowId getRowId(int parameterIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getRowId");
    }

    public java.sql.RowId getRowId(String parameterName) throws SQLException {
        return getRowId(parameterIndex(parameterName));
    }

    public java.sql.SQLXML getSQLXML(int parameterIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getSQLXML");
    }

    public java.sql.SQLXML getSQLXML(String parameterName) throws SQLException {
        return getSQLXML(parameterIndex(parameterName));
    }

    /** The value as getObject gives it, when it is of the type asked for. */
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        Object value = getObject(parameterIndex);
        // No conversion is tried. A null value yields null for any type, and a value is returned
        // only if it is already an instance of type. So an Integer requested as Number.class comes
        // back, but requested as Long.class it raises the error.
        if (value == null || type.isInstance(value)) return type.cast(value);
        throw ErrorFactory.create("Can't convert " + value.getClass().getName() + " to " + type.getName(), 393216);
    }

    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        return getObject(parameterIndex(parameterName), type);
    }
}
