/*
 * Implements the JDBC PreparedStatement on top of BaseStatement: the SQL is prepared once in the
 * constructor, and each setter stores a value into the current parameter row. Parameter rows live
 * in a RowBuffer, and parameterTypes and parameterValues point at the arrays of the row at
 * batch.index, so addBatch just moves on to the next row, either reusing a kept row or appending a
 * new one. The execute methods first check that every parameter of the current row is set or
 * stream-marked, then pass the statement and the buffer to dispatch with an operation code.
 * executeBatch walks pendingBatch in order, advancing the row index for each parameter entry, and
 * clears the batch in a finally block whether or not the batch succeeds.
 */
package com.valsalia.sql;

import com.valsalia.expr.RowBuffer;
import com.valsalia.expr.ValueOps;
import com.valsalia.global.SQLState;
import com.valsalia.util.CharArrays;
import com.valsalia.util.CharBuilder;
import com.valsalia.util.ValueConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Plug in this class to support <code>PreparedStatement</code>.
 */
public class PreparedStatementImpl
				extends BaseStatement
				implements PreparedStatement {

	/**
	 * Statement.
	 */
	private SqlStatement statement = null;

	/**
	 * Whether the parameters must be checked before execution.
	 */
	private boolean parametersDirty = false;

	/**
	 * How many parameters at all?
	 */
	private int parameterCount = 0;

	/**
	 * Parameter states: 0 = not set, 2 = value set, 3 = marked by markParameterAsStream.
	 */
	protected byte[] parameterTypes;

	/**
	 * Values of parameters.
	 */
	private Object[] parameterValues;

	/**
	 * One parameter row per batch entry: bytes[i] and values[i] hold the states and values of row
	 * i, and index marks the row the setters write to. extendBatch only appends rows and
	 * clearBatch keeps them, so later batches reuse them.
	 */
	private RowBuffer batch;

	/**
	 * @deprecated
	 */
	public void setUnicodeStream (int i, InputStream in, int length)
					throws SQLException {
		// A null stream stores SQL NULL; otherwise the bytes are read and stored exactly as
		// setBinaryStream does.
		if(in == null) {
			setParameter (i, null);
		} else {
			setBinaryStream (i, in, length);
		}
	}

	protected Object[] getParameterValues () {
		// Returns the live array of the current row, not a copy, so writes through it change the
		// pending parameters.
		return parameterValues;
	}

	/**
	 * Sets state 3 for a 1-based index; unlike state 2, it survives clearParameters, so the
	 * parameter keeps counting as set.
	 */
	protected void markParameterAsStream (int i) throws SQLException {
		try {
			// The pre-decrement happens before the bounds check, so in the catch below i is
			// already 0-based and i+1 gives back the caller's index: index 5 with three parameters
			// reports "from 1 to 3, but you have used 5".
			parameterTypes[--i] = 3;
		} catch(NullPointerException e) {
			// The arrays are null when the statement has no parameters, because extendBatch then
			// allocates nothing.
			throw SQLState.SQLException (
				"Your statment hasn't any parameter!",
				139299);
		} catch(ArrayIndexOutOfBoundsException e) {
			throw SQLState.SQLException (
				"ParameterIndex is from 1 to "+parameterValues.length+", but you have used "+(i+1),
				139299);
		}
	}

	/**
	 * Makes row i current by pointing the parameter arrays at its stored arrays. The read of
	 * batch.bytes[i] throws before anything is assigned when row i does not exist yet, and
	 * nextBatchRow relies on that. With no parameters it does nothing.
	 */
	private void loadBatchRow (int i) {
		if (parameterCount > 0) {
			parameterTypes = batch.bytes [i];
			parameterValues = batch.values [i];
		}
	}

	/**
	 * Appends a fresh row with every state at 0: it grows both row arrays by one, copies the
	 * existing rows and makes the new arrays current. For example, with two rows stored, i is 2,
	 * the arrays grow to length 3 and the new row lands at slot 2. The dirty flag is set because
	 * nothing in the new row is set yet.
	 */
	private void extendBatch() {
		if (parameterCount > 0) {
			parametersDirty = true;	
			parameterTypes = new byte [parameterCount];
			parameterValues = new Object [parameterCount];
			int i = 0;
			if (batch.values != null) {
				i = batch.values.length;
			}
			byte[][] bytes = new byte[i+1][];
			Object[][] values = new Object [bytes.length][];
			if (i > 0) {
				System.arraycopy (batch.bytes, 0, bytes, 0, i);
				System.arraycopy (batch.values, 0, values, 0, i);
			}
			batch.bytes = bytes;
			batch.values = values;
			batch.bytes [i] = parameterTypes;
			batch.values[i] = parameterValues;
		}
	}

	/**
	 * Advances batch.index; a row kept from an earlier batch is reused with the values it still
	 * holds, otherwise the out-of-range read falls through to appending a new row at exactly that
	 * index.
	 */
	private void nextBatchRow() {
		try {
			loadBatchRow (++batch.index);
		} catch(IndexOutOfBoundsException i) {
			extendBatch();
		}
	}

	public PreparedStatementImpl (
		AbstractConnection conn, 
		String sql, 
		int resultSetType, 
		int resultSetConcurrency, 
		int resultSetHoldability) 
				throws SQLException {
		super (conn, resultSetType, resultSetConcurrency, resultSetHoldability);
		// Parses the SQL once; parameterCount comes from the parsed query and sizes every
		// parameter row.
		this.statement = prepareRequest (0, sql);
		this.statement.closed = true;
		this.parameterCount = statement.parsedQuery.parameterCount;
		this.batch = new RowBuffer();
		// Creates row 0 so the setters have arrays to write into before any addBatch.
		this.extendBatch();
	}

	public ResultSet executeQuery() throws SQLException {
		checkNotClosed();
		checkParametersSet();
		return (ResultSet)dispatch (57, statement, batch);
	}

	public int executeUpdate() throws SQLException {
		checkNotClosed();
		checkParametersSet();
		return doExecuteUpdate ();
	}

	/**
	 * Shared by executeUpdate and executeBatch; a null dispatch result counts as 0 rows, and any
	 * other result is read as a Number.
	 */
	private int doExecuteUpdate() throws SQLException {
		Object result = dispatch (58, statement, batch);
		if (result == null) return 0;
		return ((Number)result).intValue();
	}

	/**
	 * Converts the 1-based index, then stores the value and state 2; an out-of-range index fails
	 * on the first store, so neither array changes. Index 0 becomes -1 and is reported as "used
	 * 0".
	 */
	private void setParameter (int index, Object value) throws SQLException {
		try {
			parameterValues[--index] = value;
			parameterTypes[index] = 2;
		} catch(NullPointerException e) {
			throw SQLState.SQLException (
				"Your statment hasn't any parameter!",
				139299);
		} catch(ArrayIndexOutOfBoundsException e) {
			throw SQLState.SQLException (
				"ParameterIndex is from 1 to "+parameterValues.length+", but you have used "+(index+1),
				139299);
		}
	}

	public void setNull (int index, int sqlType) 
					throws SQLException {
		setParameter (index, null);
	}

	public void setBoolean (int index, boolean x) 
					throws SQLException {
		setParameter (index, ValueOps.boxBoolean(x));
	}

	public void setByte (int index, byte x) 
					throws SQLException {
		setParameter (index, new Byte (x));
	}

	public void setShort (int index, short x) 
					throws SQLException {
		setParameter (index, new Short (x));
	}

	public void setInt (int index, int x) 
					throws SQLException {
		setParameter (index, new Integer (x));
	}

	public void setLong (int index, long x) 
					throws SQLException {
		setParameter (index, new Long (x));
	}

	public void setFloat (int index, float x) 
					throws SQLException {
		setParameter (index, new Float (x));
	}

	public void setDouble (int index, double x) 
					throws SQLException {
		setParameter (index, new Double (x));
	}

	public void setBigDecimal (int index, BigDecimal x) 
					throws SQLException {
		setParameter (index, x);
	}

	public void setString (int index, String x) 
					throws SQLException {
		setParameter (index, x);
	}

	public void setBytes (int index, byte[] x) throws SQLException {
		setParameter (index, x);
	}

	public void setDate (int index, Date x) 
					throws SQLException {
		setParameter (index, x);
	}

	public void setTime (int index, Time x) 
					throws SQLException {
		setParameter (index, x);
	}

	public void setTimestamp (int index, Timestamp x) 
					throws SQLException {
		setParameter (index, x);
	}

	/**
	 * ASCII streams are stored as raw bytes, with no decoding into text.
	 */
	public void setAsciiStream (int index, InputStream x, int length)
					throws SQLException {
		if(x == null) {
			setParameter (index, null);
		} else {
			setBinaryStream (index, x, length);
		}
	}

	/**
	 * Reads at most length bytes; readNBytes stops only at length or at end of stream, and a short
	 * read is trimmed, so length 100 with 40 bytes available stores a 40-byte array.
	 */
	public void setBinaryStream (int index, InputStream x, int length)
					throws SQLException {
		if(x == null) {
			setParameter (index, null);
		} else {
			byte[] bytes = new byte [length];
			try {
				int n = x.readNBytes (bytes, 0, length);
				if (n < length) {
					bytes = Arrays.copyOf (bytes, n);
				}
			} catch(IOException e) {
				// I/O failures surface as an SQLException carrying the exception text.
				throw SQLState.SQLException (
					e.toString(),
					393216);
			}
			setParameter (index, bytes);
		}
	}

	/**
	 * Nulls the values and turns state 2 back to 0 in the current row only; state 3 entries stay,
	 * and other rows kept in the batch are untouched. The dirty flag makes the next execution
	 * check again.
	 */
	public void clearParameters() throws SQLException {
		if (parameterValues != null) {
			int i = 0;
			for (; i<parameterValues.length; i++) {
				parameterValues[i] = null;
				if (parameterTypes[i] == 2) {
					parameterTypes[i] = 0;
				}
			}
			parametersDirty = true;
		}
	}

	/**
	 * Scans only when something has changed since the last successful check, and throws on the
	 * first state-0 parameter, so with parameters 2 and 3 unset the message names 2. On failure
	 * the flag stays set, so later calls check again.
	 */
	private void checkParametersSet() throws SQLException {
		if (parametersDirty) {
			int i=0;
			for (; i<parameterValues.length; i++) {
				if (parameterTypes[i]==0) {
					throw SQLState.SQLException (
						"Please set value for parameter " + (i+1) + ".",
						139299);
				}
			}
			parametersDirty = false;
		}
	}

	/**
	 * Converts a non-null value to the Java class for targetSqlType only when it is not already
	 * that class; null values and unlisted types are stored unchanged. scale matters only for
	 * NUMERIC and DECIMAL.
	 */
	public void setObject (int index, Object x, int targetSqlType, int scale) 
					throws SQLException {
		if(x != null) {
			switch (targetSqlType) {
				case Types.BIT:
					if(!(x instanceof Boolean)) {
						x = new Boolean (ValueConverter.getBoolean (x));
					}
					break;

				case Types.TINYINT:
					if(!(x instanceof Byte)) {
						x = new Byte (ValueConverter.getByte (x, getCommandText()));
					}
					break;

				case Types.SMALLINT:
					if(!(x instanceof Short)) {
						x = new Short (ValueConverter.getShort (x, getCommandText()));
					}
					break;

				case Types.INTEGER:
					if(!(x instanceof Integer)) {
						x = new Integer (ValueConverter.getInt (x, getCommandText()));
					}
					break;

				case Types.BIGINT:
					if(!(x instanceof Long)) {
						x = new Long (ValueConverter.getLong (x, getCommandText()));
					}
					break;

				case Types.DOUBLE:
				// DOUBLE and FLOAT both map to Double, while REAL maps to Float.
				case Types.FLOAT:
					if(!(x instanceof Double)) {
						x = new Double (ValueConverter.getDouble (x, getCommandText()));
					}
					break;

				case Types.REAL:
					if(!(x instanceof Float)) {
						x = new Float (ValueConverter.getFloat (x, getCommandText()));
					}
					break;

				case Types.BINARY:
				case Types.VARBINARY:
				case Types.LONGVARBINARY:
					if (!(x instanceof byte[])) {
						x = ValueConverter.getBytes (x, getCommandText());
					}
					break;

				case Types.LONGVARCHAR:
				case Types.VARCHAR:
					if(!(x instanceof String)) {
						x = ValueConverter.getString (x, getCommandText());
					}
					break;

				case Types.CHAR:
					if(!(x instanceof Character)) {
						x = ValueConverter.getCharacter (x);
					}
					break;

				case Types.NUMERIC:
				case Types.DECIMAL:
					if(!(x instanceof BigDecimal)) {
						x = ValueConverter.getScaledBigDecimal (x, scale, getCommandText());
					}
					break;

				case Types.DATE:
					if(!(x instanceof Date)) {
						x = ValueConverter.getDate (x);
					}
					break;

				case Types.TIME:
					if(!(x instanceof Time)) {
						x = ValueConverter.getTime (x);
					}
					break;

				case Types.TIMESTAMP:
					if(!(x instanceof Timestamp)) {
						x = ValueConverter.getTimestamp (x);
					}
					break;

				case Types.BLOB:
					// BLOB accepts raw bytes or a Blob as they are.
					if (!(x instanceof byte[]) && !(x instanceof Blob)) {
						x = ValueConverter.getBlob (x, getCommandText());
					}
					break;

				case Types.JAVA_OBJECT:
					// JAVA_OBJECT deserializes byte arrays; any other object is stored as given.
					if(x instanceof byte[]) {
						x = ValueConverter.deserialize ((byte[])x);
					}
					break;

				case Types.CLOB:
					// CLOB keeps a char[], the form setCharacterStream produces, or a Clob.
					if (!(x instanceof char[]) && !(x instanceof Clob)) {
						x = ValueConverter.getClob (x, getCommandText());
					}
					break;
			}
		}
		setParameter (index, x);
	}

	public void setObject (int index, Object x, int targetSqlType) 
					throws SQLException {
		// Scale 0 only affects NUMERIC and DECIMAL conversions.
		setObject (index, x, targetSqlType, 0);
	}

	public void setObject (int index, Object x) 
					throws SQLException {
		// Stores x with no conversion at all.
		setParameter (index, x);
	}

	/**
	 * Executes the statement.
	 * 
	 * @return true if the execution produced a <code>ResultSet</code>
	 * @exception SQLException 
	 */
	public boolean execute() throws SQLException {
		checkNotClosed();
		checkParametersSet();
		// Returns true only when dispatch returns a ResultSet; an update count or null gives
		// false.
		return dispatch (-19720829, statement, batch) 
						instanceof ResultSet;
	}

	/**
	 * Releases the prepared statement and its parameter buffers,
	 * then closes the statement.
	 * 
	 * @exception SQLException 
	 */
	public void close() throws SQLException {
		// A second close skips the release because statement is already null, while super.close
		// runs every time.
		if (statement != null) {
			statement.release();
			statement = null;
			batch.clear();
			batch = null;
			parameterTypes = null;
			parameterValues = null;
		}
		super.close();
	}

	void resetState() throws SQLException {
		// do nothing
	}

	public void setArray (int index, Array x) throws SQLException {
		setParameter (index, x);
	}

	public void setClob (int index, Clob x) throws SQLException {
		setParameter (index, x);
	}

	public void setBlob (int index, Blob x) throws SQLException {
		setParameter (index, x);
	}

	public void setRef (int index, Ref x) throws SQLException {
		setParameter (index, x);
	}

	public void setNull (int index, int type, String name) throws SQLException {
		// ignore typename
		setParameter (index, null);
	}

	public void setTimestamp (int index, Timestamp x, Calendar c) throws SQLException {
		// ignore calendar
		setParameter (index, x);
	}

	public void setTime (int index, Time x, Calendar c) throws SQLException {
		// ignore calendar
		setParameter (index, x);
	}

	public void setDate (int index, Date x, Calendar c) throws SQLException {
		// ignore calendar
		setParameter (index, x);
	}

	/**
	 * Returns the metadata of the result columns, or null when the
	 * statement does not resolve to a result.
	 * 
	 * @exception SQLException 
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		checkNotClosed();
		// Resolves the statement without executing it; only a TreeNode result carries columns, and
		// its leaf flag becomes the metadata's read-only flag.
		PooledResource para = connection.resolveParameter (this, batch, statement, 0, getCommandText());
		if(para instanceof TreeNode) {
			Object[] foo = para.columns;
			return new ResultSetMetaDataImpl (((TreeNode)para).leaf, ColumnInfo.fromArray (foo, getCommandText()));
		} else {
			return null;
		}
	}

	/**
	 * Stores the text as a char[], not a String. A positive length reads at most that many chars
	 * and trims a short read; zero or a negative length reads the whole reader.
	 */
	public void setCharacterStream (int index, Reader reader, int length)
					throws SQLException {
		if (reader == null) {
			setParameter (index, null);
		} else {
			char[] bytes = null;
			try {
				if (length > 0) {
					bytes = new char [length];
					int x = readFully (reader, bytes, length);
					if (x < length) {
						bytes = CharArrays.copyOf (bytes, x);
					}
				} else {
					final int arrLen = 1024;
					final char[] buf = new char [arrLen];
					CharBuilder foo = new CharBuilder (arrLen);
					int x;
					// read returns -1 only at end of stream, and each chunk may be shorter than
					// the 1024-char buffer.
					while((x = reader.read (buf)) != -1) {
						foo.append (buf, 0, x);
					}
					bytes = foo.toCharArray();
				}
			} catch(IOException i) {
				throw SQLState.SQLException (i.toString(), 393216);
			}
			setParameter (index, bytes);
		}
	}

	/**
	 * Reads up to <code>len</code> chars, stopping early at the end of
	 * the stream, and returns the number of chars read.
	 */
	private static int readFully (Reader reader, char[] bytes, int len) throws IOException {
		// Loops because one read call may return fewer chars than asked for; with len 10, a read
		// of 6 followed by -1 returns 6.
		int read = 0;
		while(read < len) {
			int n = reader.read (bytes, read, len - read);
			if(n < 0) {
				break;
			}
			read += n;
		}
		return read;
	}

	/**
	 * Clears the batch.
	 */
	public void clearBatch() throws SQLException {
		super.clearBatch();
		// Row buffers are kept for reuse by nextBatchRow. The index goes back to 0 and row 0 becomes current.
		batch.index = 0;	// reset
		loadBatchRow (0);
	}

	/**
	 * Adds the current parameter set to the batch and starts a new one.
	 */
	public void addBatch() throws SQLException {
		// Checks the current row before queuing it, so an incomplete row is never added.
		checkParametersSet();
		// The same RowBuffer object is queued for every parameter row; the entries differ only by
		// position, which executeBatch matches to rows through batch.index.
		pendingBatch.add (batch);
		nextBatchRow();
		// A reused row keeps its old states, so this flag forces the next row to be checked.
		parametersDirty = true;
	}

	public int[] executeBatch() throws SQLException {
		checkNotClosed();
		try {
			// One count per pending entry, in the order the entries were added.
			int[] result = new int [pendingBatch.size()];
			batch.index = 0;
			for(int i=0; i<pendingBatch.size(); i++) {
				try {
					if(pendingBatch.get (i) instanceof String) {
						// String entries run as their own SQL text and do not advance the row
						// index.
						result [i] = executeUpdateInternal ((String)pendingBatch.get (i));
					} else {
						result [i] = doExecuteUpdate ();
						// Advances the row only for parameter entries, keeping rows matched to the
						// order in which addBatch queued them.
						batch.index++;	// bump
					}
				} catch(SQLException e) {
					// Reports the counts of the entries that succeeded before i: a failure at the
					// third entry (i = 2) yields two counts, and the original exception is
					// chained.
					int[] partialResult = new int [i];
					System.arraycopy (result, 0, partialResult, 0, i);
					BatchUpdateException b = new BatchUpdateException (e.toString(), e.getSQLState(), e.getErrorCode(), partialResult);
					b.setNextException (e);
					throw b;
				}
			}
			batch.index = 0;
			return result;
		} finally {
			// Runs on success and on failure alike, leaving row 0 current.
			clearBatch();
		}
	}

	public void setURL (int index, URL x) throws SQLException {
		setParameter (index, x);
	}

	/**
	 * Parameter metadata is not available.
	 * @return null
	 * @exception SQLException 
	 */
	public ParameterMetaData getParameterMetaData() throws SQLException {
		return null;
	}

	public void setAsciiStream (int index, InputStream x, long length) throws SQLException {
		setAsciiStream (index, x, (int) length);
	}

	public void setAsciiStream (int index, InputStream x) throws SQLException {
		setBinaryStream (index, x);
	}

	public void setBinaryStream (int index, InputStream x, long length) throws SQLException {
		setBinaryStream (index, x, (int) length);
	}

	/**
	 * Reads the stream to its end with no length limit and stores the bytes through setBytes.
	 */
	public void setBinaryStream (int index, InputStream x) throws SQLException {
		if (x == null) {
			setParameter (index, null);
		} else {
			try {
				setBytes (index, x.readAllBytes ());
			} catch (IOException e) {
				throw SQLState.SQLException (e.toString(), 393216);
			}
		}
	}

	public void setCharacterStream (int index, Reader reader, long length) throws SQLException {
		setCharacterStream (index, reader, (int) length);
	}

	public void setCharacterStream (int index, Reader reader) throws SQLException {
		// Length 0 reads the whole reader.
		setCharacterStream (index, reader, 0);
	}

	public void setBlob (int index, InputStream x, long length) throws SQLException {
		setBinaryStream (index, x, length);
	}

	public void setBlob (int index, InputStream x) throws SQLException {
		setBinaryStream (index, x);
	}

	public void setClob (int index, Reader reader, long length) throws SQLException {
		setCharacterStream (index, reader, length);
	}

	public void setClob (int index, Reader reader) throws SQLException {
		setCharacterStream (index, reader);
	}

	public void setNString (int index, String x) throws SQLException {
		setString (index, x);
	}

	public void setNCharacterStream (int index, Reader reader, long length) throws SQLException {
		setCharacterStream (index, reader, length);
	}

	public void setNCharacterStream (int index, Reader reader) throws SQLException {
		setCharacterStream (index, reader);
	}

	public void setNClob (int index, java.sql.NClob x) throws SQLException {
		setClob (index, x);
	}

	public void setNClob (int index, Reader reader, long length) throws SQLException {
		setCharacterStream (index, reader, length);
	}

	public void setNClob (int index, Reader reader) throws SQLException {
		setCharacterStream (index, reader);
	}

	public void setRowId (int index, java.sql.RowId x) throws SQLException {
		// RowId and SQLXML parameters are rejected outright.
		throw new java.sql.SQLFeatureNotSupportedException ("setRowId");
	}

	public void setSQLXML (int index, java.sql.SQLXML x) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException ("setSQLXML");
	}
}
