/*
 * Implements JDBC PreparedStatement over a statement prepared once in the constructor, keeping
 * parameter values in a Query buffer that holds one flag row and one value row per batch entry.
 * Setters convert input and write into the current row through paramFlags and paramValues, which
 * alias arrays inside paramBuffer. Each execute call first checks that every parameter of the
 * current row is set, then hands the statement, buffer and context to dispatch. addBatch moves to
 * the next row, executeBatch replays the entries in order, and clearBatch returns to row 0.
 */
package com.valsalia.sql;

import com.valsalia.cache.Query;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.SQLState;
import com.valsalia.global.StrBuilder;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.ResultSetMetaDataImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.CallableStatement;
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
import java.util.Calendar;

public class PreparedStatementImpl extends SqlStatement implements
		PreparedStatement {
	/**
	 * Prepared handle; close sets it to null, which also marks the parameter storage as released.
	 */
	protected StatementHolder statement = null;
	/**
	 * True when the current row must be rechecked by checkParamsSet; set by loadRow and
	 * clearParameters, cleared after a passing check, and never set by setParam.
	 */
	private boolean dirty = false;
	/**
	 * Number of parameters from the prepared descriptor; every flag and value row has this length.
	 */
	private int paramCount = 0;
	/**
	 * Flags of the current row, one byte per parameter: setParam sets bits 1 and 4, markParamSet
	 * sets bit 2, and clearParameters removes only bit 4.
	 */
	protected byte[] paramFlags;
	/**
	 * Same array object as paramBuffer.valueRows for the current row, so writes land directly in
	 * the buffer.
	 */
	private Object[] paramValues;
	protected Query paramBuffer;
	/**
	 * Passed unchanged to every dispatch and runUpdate call.
	 */
	private Object context;

	/**
	 * Stores the raw bytes, not decoded text; a null stream stores a null value.
	 */
	public void setUnicodeStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		if (x == null) {
			setParam(parameterIndex, null);
		} else {
			setBinaryStream(parameterIndex, x, length);
		}
	}

	public int getParamCount() {
		return paramCount;
	}

	protected Object[] getParamValues() {
		return paramValues;
	}

	/**
	 * Points the current-row fields at row batch without copying. With no parameters they stay
	 * null, so every setter reports the no-parameter error.
	 */
	private void loadRow(final int batch) {
		if (paramCount > 0) {
			dirty = true;
			paramFlags = paramBuffer.flagRows[batch];
			paramValues = paramBuffer.valueRows[batch];
		}
	}

	/**
	 * Makes row index batch exist by allocating batch + 100 rows, with fresh zeroed rows past the
	 * old length; e.g. batch 0 with no rows gives 100 rows, batch 100 with 100 rows gives 200. Old
	 * row arrays move over by reference, so the current-row aliases stay valid.
	 */
	private void ensureCapacity(final int batch) {
		if (paramCount > 0) {
			// 如果参数缓冲区的大小不够，使用批量
			int oldLen = (paramBuffer.valueRows == null) ? 0
					: paramBuffer.valueRows.length;
			if (oldLen < (batch + 1)) { // 需要额外的行
				int extraLength = batch + 100;
				byte[][] fs = new byte[extraLength][];
				Object[][] os = new Object[fs.length][];
				if (oldLen > 0) {// 将原有数据拷贝到新数组里
					System.arraycopy(paramBuffer.flagRows, 0, fs, 0, oldLen);
					System.arraycopy(paramBuffer.valueRows, 0, os, 0, oldLen);
				}
				for (int i = oldLen; i < extraLength; i++) {
					fs[i] = new byte[paramCount];
					os[i] = new Object[paramCount];
				}
				paramBuffer.flagRows = fs;
				paramBuffer.valueRows = os;
			}
		}
	}

	/**
	 * Prepares the SQL, opens a resource per declared parameter only for callable statements, then
	 * sets up row 0 as the current row.
	 */
	protected PreparedStatementImpl(AbstractConnection connection, String sql,
			int resultSetType, int resultSetConcurrency,
			int resultSetHoldability, Object context) throws SQLException {
		super(connection, resultSetType, resultSetConcurrency, resultSetHoldability);

		statement = prepare(0, sql);

		statement.closed = true;

		paramBuffer = new Query();
		if (this instanceof CallableStatement) {
			for (int i = 0; i < statement.parameters.length; i++) {
				connection.getOrOpenResource(this, paramBuffer, statement, i,
						connection.getDatabasePath());
			}
		}
		// Must precede ensureCapacity, which sizes each new row by paramCount.
		paramCount = statement.descriptor.index;
		ensureCapacity(0);
		loadRow(0);
		this.context = context;
	}

	/**
	 * The dispatch result is cast, so a null result is returned as null.
	 */
	public ResultSet executeQuery() throws SQLException {
		this.ensureOpen();

		checkParamsSet();

		return (ResultSet) dispatch(62, statement,
				this.paramBuffer, context);
	}

	public int executeUpdate() throws SQLException {
		this.ensureOpen();

		checkParamsSet();

		return doExecuteUpdate();
	}

	/**
	 * Binds objs[i] to parameter i + 1, dispatches with the given method code and returns the
	 * superclass's lastResults rather than the dispatch result. It does not call checkParamsSet; a
	 * null objs keeps the current values.
	 */
	protected Object[] executeWith(int method, Object[] objs)
			throws SQLException {
		this.ensureOpen();
		if (objs != null) {
			for (int i = 0; i < objs.length; i++) {
				this.setParam(i + 1, objs[i]);
			}
		}
		dispatch(method, statement, paramBuffer, context);
		return super.lastResults;
	}

	/**
	 * A null dispatch result counts as 0 rows; any other result must be a Number.
	 */
	private int doExecuteUpdate() throws SQLException {
		Object ret = dispatch(63, statement,
				paramBuffer, context);
		return (ret == null) ? 0 : ((Number) ret).intValue();
	}

	/**
	 * Sets only bit 2, marking the parameter as set without storing a value; index errors are
	 * reported as in setParam.
	 */
	protected void markParamSet(int parameterIndex) throws SQLException {
		try {
			paramFlags[--parameterIndex] |= 2;
		} catch (NullPointerException e) {
			throw SQLState.SQLException(
					"Your statment hasn't any parameter!", 139299);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw SQLState.SQLException("ParameterIndex is from 1 to "
					+ paramValues.length + ", but you have used "
					+ (++parameterIndex), 139299);
		}
	}

	/**
	 * Takes a 1-based index, decremented in place for array access and incremented back for the
	 * message: with three parameters, index 4 or 0 gives "ParameterIndex is from 1 to 3, but you
	 * have used 4" (or 0). Without parameters the arrays are null, giving the no-parameter error.
	 */
	private void setParam(int parameterIndex, Object value)
			throws SQLException {
		try {
			paramFlags[--parameterIndex] |= 1;
			paramFlags[parameterIndex] |= 4;

			paramValues[parameterIndex] = value;
		} catch (NullPointerException e) {
			throw SQLState.SQLException(
					"Your statment hasn't any parameter!", 139299);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw SQLState.SQLException("ParameterIndex is from 1 to "
					+ paramValues.length + ", but you have used "
					+ (++parameterIndex), 139299);
		}
	}

	/**
	 * sqlType is ignored; a null value is stored.
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		setParam(parameterIndex, null);
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		setParam(parameterIndex, x ? Boolean.TRUE : Boolean.FALSE);
	}

	public void setByte(int parameterIndex, byte x) throws SQLException {
		setParam(parameterIndex, new Byte(x));
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		setParam(parameterIndex, new Short(x));
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		setParam(parameterIndex, ValueConverter.boxInt(x));
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		setParam(parameterIndex, ValueConverter.boxLong(x));
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		setParam(parameterIndex, new Float(x));
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		setParam(parameterIndex, ValueConverter.doubleObject(x));
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x)
			throws SQLException {
		setParam(parameterIndex, x);
	}

	public void setString(int parameterIndex, String x) throws SQLException {
		setParam(parameterIndex, x);
	}

	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		setParam(parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x) throws SQLException {
		setParam(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x) throws SQLException {
		setParam(parameterIndex, x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x)
			throws SQLException {
		setParam(parameterIndex, x);
	}

	public void setAsciiStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		if (x == null) {
			setParam(parameterIndex, null);
		} else {
			setBinaryStream(parameterIndex, x, length);
		}
	}

	/**
	 * The buffer is exactly length bytes and is filled by repeated read calls until it is full or
	 * the stream ends.
	 */
	public void setBinaryStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		if (x == null) {
			setParam(parameterIndex, null);
		} else {
			// If the stream ends early the tail stays zero, so length 10 over a 4-byte stream
			// stores 4 data bytes and 6 zeros; a negative length fails at allocation.
			byte[] b = new byte[length];
			try {
				int n = 0;
				while (n < length) {
					int r = x.read(b, n, length - n);
					if (r < 0)
						break;
					n += r;
				}
			} catch (IOException e) {
				throw SQLState.SQLException(e.toString(), 393216);
			}
			setParam(parameterIndex, b);
		}
	}

	/**
	 * Nulls each value of the current row and drops bit 4 only; bits 1 and 2 remain, so
	 * checkParamsSet, which rejects only all-zero flags, still accepts a parameter set earlier.
	 * Other batch rows are untouched.
	 */
	public void clearParameters() throws SQLException {
		if (this.paramValues != null) {
			for (int i = 0; i < paramValues.length; i++) {
				paramValues[i] = null;
				if ((paramFlags[i] & 4) != 0) {
					paramFlags[i] -= 4;
				}
			}
			this.dirty = true;
		}
	}

	/**
	 * Scans only when dirty, reporting the first parameter with all-zero flags by its 1-based
	 * number; a full pass clears dirty so later executes skip the scan until the row changes.
	 */
	private void checkParamsSet() throws SQLException {
		if (this.dirty) {
			for (int i = 0; i < paramValues.length; i++) {
				if (paramFlags[i] == 0) {
					throw SQLState.SQLException("Please set value for parameter "
							+ (i+1) + ".", 139299);
				}
			}
			this.dirty = false;
		}
	}

	/*
	 * 按目标SQL类型转换参数值；1113-1117 为驱动自定义的类型代码
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType,
			int scale) throws SQLException {
		// A null x skips conversion. Values already of the target class are kept, except for
		// INTEGER and BIGINT, which always pass through the converter; scale matters only for
		// DECIMAL or NUMERIC input that is not yet a BigDecimal. JAVA_OBJECT deserializes byte
		// arrays and passes other objects through, and unlisted type codes store x unchanged.
		if (x != null) {
			switch (targetSqlType) {
			case Types.TINYINT:
				if (!(x instanceof Byte)) {
					x = new Byte(ValueConverter.toByte(x, getCurrentSql()));
				}
				break;
			case Types.SMALLINT:
			case 1116:
				if (!(x instanceof Short)) {
					x = new Short(ValueConverter.toShort(x, getCurrentSql()));
				}
				break;
			case Types.INTEGER:
				x = ValueConverter.toIntegerObject(x, getCurrentSql());
				break;
			case Types.BIGINT:
				x = ValueConverter.toLongObject(x, getCurrentSql());
				break;
			case Types.REAL:
				if (!(x instanceof Float)) {
					x = ValueConverter.toFloatObject(x, getCurrentSql());
				}
				break;
			case Types.FLOAT:
			case Types.DOUBLE:
				if (!(x instanceof Double)) {
					x = ValueConverter.toDoubleObject(x, getCurrentSql());
				}
				break;
			case Types.BIT:
				if (!(x instanceof Boolean)) {
					x = new Boolean(ValueConverter.toBoolean(x));
				}
				break;
			case Types.VARCHAR:
			case Types.CHAR:
			case Types.LONGVARCHAR:
				if (!(x instanceof String)) {
					x = ValueConverter.asString(x, getCurrentSql());
				}
				break;
			case 1115:
				if (!(x instanceof Character)) {
					x = ValueConverter.toCharacter(x);
				}
				break;
			case Types.DATE:
				if (!(x instanceof Date)) {
					x = ValueConverter.toDate(x, getCurrentSql());
				}
				break;
			case Types.TIME:
				if (!(x instanceof Time)) {
					x = ValueConverter.toTime(x, getCurrentSql());
				}
				break;
			case Types.TIMESTAMP:
				if (!(x instanceof Timestamp)) {
					x = ValueConverter.toTimestamp(x, getCurrentSql());
				}
				break;
			case Types.BLOB:
				if (!(x instanceof byte[] || x instanceof Blob)) {
					x = ValueConverter.toBlob(x, getCurrentSql());
				}
				break;
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BINARY:
			case 1113:
			case 1114:
			case 1117:
				if (!(x instanceof byte[])) {
					x = ValueConverter.toBytes(x, getCurrentSql());
				}
				break;
			case Types.CLOB:
				if (!(x instanceof char[] || x instanceof Clob)) {
					x = ValueConverter.toClob(x, getCurrentSql());
				}
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				if (!(x instanceof BigDecimal)) {
					x = ValueConverter.toScaledBigDecimal(x, scale, getCurrentSql());
				}
				break;
			case Types.JAVA_OBJECT:
				if (x instanceof byte[]) {
					x = ValueConverter.deserialize((byte[]) x);
				}
				break;
			default:
				break;
			}
		}
		setParam(parameterIndex, x);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType)
			throws SQLException {
		setObject(parameterIndex, x, targetSqlType, 0);
	}

	/**
	 * Unlike the typed overload, stores x with no conversion.
	 */
	public void setObject(int parameterIndex, Object x) throws SQLException {
		setParam(parameterIndex, x);
	}

	/**
	 * Dispatches with code -80298029 and returns true only when the result is a ResultSet; a null
	 * or count result gives false.
	 */
	public boolean execute() throws SQLException {
		this.ensureOpen();

		checkParamsSet();

		return dispatch(-80298029, statement, paramBuffer, context) instanceof ResultSet;
	}

	/**
	 * Releases the statement and buffer only while statement is non-null, so a second close goes
	 * straight to super.close().
	 */
	public void close() throws SQLException {
		if (statement != null) {
			statement.releaseCache();

			this.statement = null;

			paramBuffer.release();
			paramBuffer = null;
			paramFlags = null;
			paramValues = null;
		}
		super.close();
	}

	/**
	 * The handle is cast to ResultBuffer, and its charData becomes the column list through
	 * Row.toColumns, paired with the plan node's leaf.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		this.ensureOpen();
		// Returns null unless the handler is a PlanNode.
		ResourceHolder holder = connection.getOrOpenResource(this, paramBuffer, statement, 0, getCurrentSql());
		if (holder instanceof PlanNode) {
			Object[] args = ((ResultBuffer)holder.handle).charData;
			return new ResultSetMetaDataImpl(((PlanNode)holder).leaf, Row.toColumns(args, getCurrentSql()));
		}
		return null;
	}

	public void setArray(int i, Array x) throws SQLException {
		setParam(i, x);
	}

	public void setClob(int i, Clob x) throws SQLException {
		setParam(i, x);
	}

	public void setBlob(int i, Blob x) throws SQLException {
		setParam(i, x);
	}

	public void setRef(int i, Ref x) throws SQLException {
		setParam(i, x);
	}

	public void setNull(int parameterIndex, int sqlType, String typeName)
			throws SQLException {
		setParam(parameterIndex, null);
	}

	/**
	 * The Calendar is ignored; the value is stored as given, as in the other Calendar overloads
	 * below.
	 */
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
			throws SQLException {
		setParam(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x, Calendar cal)
			throws SQLException {
		setParam(parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x, Calendar cal)
			throws SQLException {
		setParam(parameterIndex, x);
	}

	/**
	 * Stores a char[]: a positive length reads at most that many chars and trims the array if the
	 * reader ends early, e.g. length 10 over 6 chars gives 6 chars; a length of zero or less reads
	 * the whole reader in 1024-char chunks.
	 */
	public void setCharacterStream(int parameterIndex, Reader reader, int length)
			throws SQLException {
		if (reader == null) {
			setParam(parameterIndex, null);
		} else {
			char[] char1 = null;	
			try {
				if (length > 0) {
					char1 = new char[length];
					int amountRead = readFully(reader, char1, length);
					if (amountRead < length) {
						char1 = ArrayUtil.copyChars(char1, 0, amountRead);
					}
				} else {
					char1 = new char[1024];
					StrBuilder sb = new StrBuilder(1024);
					int read;
					while ((read = reader.read(char1)) != -1) {
						sb.append(char1, 0, read);
					}
					char1 = sb.toCharArray();
				}
			} catch (IOException e) {
				 throw SQLState.SQLException(e.toString(),
		         393216);
			}
			setParam(parameterIndex, char1);
		}
	}

	/**
	 * Loops because one read may return fewer chars; returns the count read, below len only at end
	 * of stream.
	 */
	private static int readFully(Reader reader, char[] ac, int len)
			throws IOException {
		int i;
		for (i = 0; i < len;) {
			int j = reader.read(ac, i, len - i);
			if (j < 0)
				break;
			i += j;
		}
		return i;
	}

	/**
	 * Returns to row 0 and makes it current; stored values and flags in the rows are kept.
	 */
	public void clearBatch() throws SQLException {
		super.clearBatch();
		paramBuffer.batchCount = 0;
		loadRow(paramBuffer.batchCount);
	}

	/**
	 * Validates the current row, adds the shared paramBuffer itself to the batch list, then grows
	 * storage before loadRow points at the next row. Fresh rows start with zero flags and loadRow
	 * sets dirty, so every parameter must be set again before the next addBatch or execute.
	 */
	public void addBatch() throws SQLException {
		checkParamsSet();
		batch.add(paramBuffer);
		paramBuffer.batchCount += 1;

		ensureCapacity(paramBuffer.batchCount);
		loadRow(paramBuffer.batchCount);
	}

	/**
	 * Runs entries in insertion order, String entries through runUpdate and buffer entries through
	 * doExecuteUpdate, advancing batchCount after each buffer entry. The first failure throws a
	 * BatchUpdateException holding the counts of earlier entries (a failure at entry 2 gives two
	 * counts) with the cause chained; the finally block clears the batch either way.
	 */
	public int[] executeBatch() throws SQLException {
		this.ensureOpen();
		try {
			int[] is = new int[batch.size()];

			paramBuffer.batchCount = 0;
			for (int i = 0; i < batch.size(); i++) {
				try {
					if (batch.get(i) instanceof String) {
						is[i] = runUpdate((String) batch.get(i), context);
					} else {
						is[i] = doExecuteUpdate();
						paramBuffer.batchCount += 1;
					}
				} catch (SQLException e) {
					int[] is2 = new int[i];
					System.arraycopy(is, 0, is2, 0, i);

					BatchUpdateException be = new BatchUpdateException(
							e.toString(), e.getSQLState(), e.getErrorCode(),
							is2);
					be.setNextException(e);
					throw be;
				}
			}
			paramBuffer.batchCount = 0;
			loadRow(paramBuffer.batchCount);
			return is;
		} finally {
			clearBatch();
		}
	}

	public void setURL(int parameterIndex, URL x) throws SQLException {
		setParam(parameterIndex, x);
	}

	/**
	 * Opens a resource only for each empty cacheEntries slot and reuses filled ones, then builds
	 * the metadata from the entries and paramCount.
	 */
	public ParameterMetaData getParameterMetaData() throws SQLException {		
		for (int i = 0; i < statement.cacheEntries.length; i++) {
			if (statement.cacheEntries[i] == null) {
				statement.cacheEntries[i] = connection.getOrOpenResource(this,
						paramBuffer, statement, i, getCurrentSql());
			}
		}
		return ParameterMetaDataFactory.createParameterMetaData(statement.cacheEntries, paramCount);
	}

	public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void setNString(int parameterIndex, String value) throws SQLException {
		setString(parameterIndex, value);
	}

	/**
	 * The long length is narrowed by an int cast, so values beyond the int range wrap; the other
	 * long-length overloads below do the same.
	 */
	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		setCharacterStream(parameterIndex, value, (int) length);
	}

	public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException {
		setClob(parameterIndex, value);
	}

	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		setCharacterStream(parameterIndex, reader, (int) length);
	}

	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		setBinaryStream(parameterIndex, inputStream, (int) length);
	}

	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		setCharacterStream(parameterIndex, reader, (int) length);
	}

	public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		setAsciiStream(parameterIndex, x, (int) length);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		setBinaryStream(parameterIndex, x, (int) length);
	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		setCharacterStream(parameterIndex, reader, (int) length);
	}

	/**
	 * Reads the whole stream and stores bytes; the reader-based overloads below without a length
	 * store a String, whereas setCharacterStream with a length stores a char[].
	 */
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		setBytes(parameterIndex, com.valsalia.global.JdbcStreams.readAll(x));
	}

	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		setBytes(parameterIndex, com.valsalia.global.JdbcStreams.readAll(x));
	}

	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		setString(parameterIndex, com.valsalia.global.JdbcStreams.readAll(reader));
	}

	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
		setString(parameterIndex, com.valsalia.global.JdbcStreams.readAll(value));
	}

	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		setString(parameterIndex, com.valsalia.global.JdbcStreams.readAll(reader));
	}

	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		setBytes(parameterIndex, com.valsalia.global.JdbcStreams.readAll(inputStream));
	}

	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		setString(parameterIndex, com.valsalia.global.JdbcStreams.readAll(reader));
	}
}
