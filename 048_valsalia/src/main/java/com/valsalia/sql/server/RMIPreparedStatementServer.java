package com.valsalia.sql.server;

import com.valsalia.sql.rmi.RemotePreparedStatement;
import com.valsalia.sql.rmi.RemoteResultSet;
import com.valsalia.sql.rmi.RemoteResultSetMetaData;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.rmi.server.Unreferenced;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

/**
 * Server side of a remote prepared statement. Each call is forwarded to the wrapped driver
 * statement. Arguments that cannot cross RMI as streams arrive as arrays and are turned back into
 * streams here.
 */
public class RMIPreparedStatementServer extends RMIStatementServer implements RemotePreparedStatement, Unreferenced
{
	/**
	 * This is the same object handed to the superclass, kept with its PreparedStatement type so
	 * the parameter calls need no cast.
	 */
	private PreparedStatement preparedStatement;

	public RMIPreparedStatementServer(PreparedStatement preparedStatement) throws RemoteException
	{
		super(preparedStatement);
		this.preparedStatement = preparedStatement;
	}

	/**
	 * The RMI runtime calls this once no client holds a reference. It closes the wrapped statement,
	 * as the superclass does, and then asks the JVM for a collection.
	 */
	public void unreferenced()
	{
		super.unreferenced();
		Runtime.getRuntime().gc();
	}

	/**
	 * Add a set of parameters to the batch.
	 * 
	 * @exception SQLException
	 *                if a database-access error occurs.
	 * 
	 */

	public void addBatch() throws RemoteException, SQLException
	{
		preparedStatement.addBatch();
	}

	public void clearParameters() throws RemoteException, SQLException
	{
		preparedStatement.clearParameters();
	}

	public boolean execute() throws RemoteException, SQLException
	{
		return preparedStatement.execute();
	}

	/**
	 * Each call wraps the new result set in its own RMIResultSetServer, so the client gets a
	 * remote reference to it instead of a copy of the rows.
	 */
	public RemoteResultSet executeQuery() throws RemoteException, SQLException
	{
		return new RMIResultSetServer(preparedStatement.executeQuery());
	}

	public int executeUpdate() throws RemoteException, SQLException
	{
		return preparedStatement.executeUpdate();
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */

	public void setArray(int i, Array x) throws RemoteException, SQLException
	{
		preparedStatement.setArray(i, x);
	}

	/**
	 * The client sends the stream's contents as bytes. The whole array is wrapped, but the driver
	 * is told to read length bytes, so length should not exceed the array size. A null array makes
	 * the ByteArrayInputStream constructor throw NullPointerException before the driver is
	 * reached.
	 */
	public void setAsciiStream(int parameterIndex, byte[] byteArray, int length) throws RemoteException, SQLException
	{
		ByteArrayInputStream x = new ByteArrayInputStream(byteArray);
		preparedStatement.setAsciiStream(parameterIndex, x, length);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */

	public void setBigDecimal(int parameterIndex, BigDecimal x)
			throws RemoteException, SQLException
	{
		preparedStatement.setBigDecimal(parameterIndex, x);
	}

	/**
	 * This works like setAsciiStream: a null array throws NullPointerException here, and length,
	 * not the array size, is passed on.
	 */
	public void setBinaryStream(int parameterIndex, byte[] byteArray, int length)
			throws RemoteException, SQLException
	{
		ByteArrayInputStream x = new ByteArrayInputStream(byteArray);
		preparedStatement.setBinaryStream(parameterIndex, x, length);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */

	public void setBlob(int i, Blob x) throws RemoteException, SQLException
	{
		preparedStatement.setBlob(i, x);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */

	public void setBoolean(int parameterIndex, boolean x)
			throws RemoteException, SQLException
	{
		preparedStatement.setBoolean(parameterIndex, x);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */

	public void setByte(int parameterIndex, byte x) throws RemoteException,
			SQLException
	{
		preparedStatement.setByte(parameterIndex, x);
	}

	public void setBytes(int parameterIndex, byte[] x)
			throws RemoteException, SQLException
	{
		preparedStatement.setBytes(parameterIndex, x);
	}

	/**
	 * The characters arrive as an array and are read back through a CharArrayReader, with length
	 * telling the driver how many to take. A null array throws NullPointerException in the
	 * reader's constructor.
	 */
	public void setCharacterStream(int parameterIndex, char[] x, int length)
			throws RemoteException, SQLException
	{
		CharArrayReader reader=new CharArrayReader(x);
		preparedStatement.setCharacterStream(parameterIndex, reader, length);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */

	public void setClob(int i, Clob x) throws RemoteException, SQLException
	{
		preparedStatement.setClob(i, x);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */

	public void setDate(int parameterIndex, Date x)
			throws RemoteException, SQLException
	{
		preparedStatement.setDate(parameterIndex, x);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */

	public void setDate(int parameterIndex, Date x, Calendar cal)
			throws RemoteException, SQLException
	{
		preparedStatement.setDate(parameterIndex, x, cal);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */

	public void setDouble(int parameterIndex, double x)
			throws RemoteException, SQLException
	{
		preparedStatement.setDouble(parameterIndex, x);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */

	public void setFloat(int parameterIndex, float x) throws RemoteException,
			SQLException
	{
		preparedStatement.setFloat(parameterIndex, x);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */

	public void setInt(int parameterIndex, int x) throws RemoteException,
			SQLException
	{
		preparedStatement.setInt(parameterIndex, x);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */

	public void setLong(int parameterIndex, long x) throws RemoteException,
			SQLException
	{
		preparedStatement.setLong(parameterIndex, x);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */

	public void setNull(int parameterIndex, int sqlType)
			throws RemoteException, SQLException
	{
		preparedStatement.setNull(parameterIndex, sqlType);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */

	public void setNull(int paramIndex, int sqlType, String typeName)
			throws RemoteException, SQLException
	{
		preparedStatement.setNull(paramIndex, sqlType, typeName);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */

	public void setObject(int parameterIndex, Object x)
			throws RemoteException, SQLException
	{
		preparedStatement.setObject(parameterIndex, x);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */

	public void setObject(int parameterIndex, Object x, int targetSqlType)
			throws RemoteException, SQLException
	{
		preparedStatement.setObject(parameterIndex, x, targetSqlType);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */

	public void setObject(int parameterIndex, Object x, int targetSqlType,
			int scale) throws RemoteException, SQLException
	{
		preparedStatement.setObject(parameterIndex, x, targetSqlType, scale);
	}

	public void setRef(int i, Ref x) throws RemoteException, SQLException
	{
		preparedStatement.setRef(i, x);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */

	public void setShort(int parameterIndex, short x) throws RemoteException,
			SQLException
	{
		preparedStatement.setShort(parameterIndex, x);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */

	public void setString(int parameterIndex, String x)
			throws RemoteException, SQLException
	{
		preparedStatement.setString(parameterIndex, x);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */

	public void setTime(int parameterIndex, Time x)
			throws RemoteException, SQLException
	{
		preparedStatement.setTime(parameterIndex, x);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */

	public void setTime(int parameterIndex, Time x, Calendar cal)
			throws RemoteException, SQLException
	{
		preparedStatement.setTime(parameterIndex, x, cal);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */

	public void setTimestamp(int parameterIndex, java.sql.Timestamp x)
			throws RemoteException, SQLException
	{
		preparedStatement.setTimestamp(parameterIndex, x);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */

	public void setTimestamp(int parameterIndex, java.sql.Timestamp x,
			Calendar cal) throws RemoteException, SQLException
	{
		preparedStatement.setTimestamp(parameterIndex, x, cal);
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */

	public void setURL(int parameterIndex, java.net.URL x)
			throws RemoteException, SQLException
	{
		preparedStatement.setURL(parameterIndex, x);
	}

	/**
 * @exception SQLException if a database-access error occurs.
 */
	public RemoteResultSetMetaData getMetaData() throws RemoteException,
			SQLException
	{
		// This is wrapped like the result set, so the client reads column metadata through remote
		// calls.
		return new RMIResultSetMetaDataServer(preparedStatement.getMetaData());
	}

	/**
	 * @exception SQLException
	 *                if a database-access error occurs.
	 */
	public ParameterMetaData getParameterMetaData() throws RemoteException,
			SQLException
	{
		// This is returned without a wrapper. RMI copies a non-remote return value by
		// serialization, so the driver's object must be serializable to reach the client.
		return preparedStatement.getParameterMetaData();
	}
}
