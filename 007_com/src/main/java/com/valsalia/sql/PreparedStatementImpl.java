/*
 * Implements JDBC PreparedStatement over a statement state obtained from the connection. Parameter
 * values live in rows of that state's RowBuffer. paramFlags and paramValues point at the current
 * row, and each setter writes there through setParam. addBatch moves to the next row and records
 * contiguous row ranges in batchSql. Execution checks the parameter flags, then hands the shared
 * state and the session attachment to executeStatement with a mode code. executeBatch runs each
 * recorded range or SQL string, collects the update counts and finally rewinds to row 0 through
 * clearBatch. close returns the state to the connection.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.IntList;
import com.valsalia.country.RowBuffer;
import com.valsalia.xml.DelegatingSequence;
import com.valsalia.xml.XmlNode;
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

/**
 * PreparedStatement的实现
 *
 */
public class PreparedStatementImpl extends BaseStatement
		implements PreparedStatement {

	/**
	 * 记录SQL文
	 */
	protected PreparedStatementState statement = null;

	/**
	 * Set whenever the parameter arrays are repointed or cleared. checkParams scans the flags only
	 * while this is true and resets it after a passing scan, so repeated executes on an unchanged
	 * row skip the scan.
	 */
	private boolean paramsDirty = false;

	/**
	 * Parameter count from the parsed SQL. When it is zero, loadParams and ensureCapacity do
	 * nothing, paramFlags stays null and every setter reports that the statement has no
	 * parameters.
	 */
	private int paramCount = 0;

	/**
	 * The row of statement.buffer.byteRows currently being filled; it belongs to the shared buffer
	 * and is not a copy.
	 */
	protected byte[] paramFlags;// per-parameter flag bits: 1 and 4 set by setParam, 2 by markParamSet

	/**
	 * The current row of statement.buffer.objectRows, indexed from 0 for JDBC parameter index 1;
	 * writes go straight into the shared buffer.
	 */
	private Object[] paramValues;

	/**
	 * The session object from the constructor, passed to every executeStatement call and wrapped
	 * in the ResultHolder of executeBatch.
	 */
	private Object attachment;

	public void setUnicodeStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		// A null stream stores SQL NULL; otherwise the raw bytes are read unchanged, exactly as
		// setBinaryStream does.
		if (x == null)
			setParam(parameterIndex, null);
		else
			setBinaryStream(parameterIndex, x, length);
	}

	public int getParamCount() {
		return this.paramCount;
	}

	protected Object[] getParamValues() {
		return this.paramValues;
	}

	/**
	 * Points paramFlags and paramValues at buffer row batchIndex and marks them dirty, so the next
	 * execute or addBatch checks that row. The row must already exist, which ensureCapacity
	 * provides.
	 */
	private void loadParams(int batchIndex) {
		if (this.paramCount > 0) {
			this.paramsDirty = true;
			this.paramFlags = this.statement.buffer.byteRows[batchIndex];
			this.paramValues = this.statement.buffer.objectRows[batchIndex];
		}
	}

	/**
	 * Grows both row arrays of the buffer together so they keep the same length. Existing rows are
	 * kept and new rows get empty flag and value arrays of paramCount entries. Growth adds 100
	 * spare rows: with 0 rows and batchIndex 0 the buffer gets 100 rows, and reaching batchIndex
	 * 100 grows it to 200.
	 */
	private void ensureCapacity(int batchIndex) {
		if (this.paramCount > 0) {
			int i = this.statement.buffer.objectRows == null ? 0
					: this.statement.buffer.objectRows.length;
			if (i < batchIndex + 1) {
				int newLength = batchIndex + 100;

				byte[][] newb = new byte[newLength][];
				Object[][] newo = new Object[newb.length][];

				if (i > 0) {
					System.arraycopy(this.statement.buffer.byteRows, 0, newb, 0,
							i);
					System.arraycopy(this.statement.buffer.objectRows, 0, newo,
							0, i);
				}
				for (int j = i; j < newLength; j++) {
					newb[j] = new byte[this.paramCount];
					newo[j] = new Object[this.paramCount];
				}
				this.statement.buffer.byteRows = newb;
				this.statement.buffer.objectRows = newo;
			}
		}
	}

	protected PreparedStatementImpl(BaseConnection connection, String sql,
			int type, int concurrency, int holdability, Object session)
			throws SQLException {
		super(connection, type, concurrency, holdability);

		// A null buffer means the state has none yet, so one is created with forward-only set.
		// Otherwise the existing buffer is rewound to row 0 with whatever values its rows still
		// hold.
		this.statement = connection.lookupStatement(sql, false);
		if (this.statement.buffer == null) {
			this.statement.forwardOnly = true;
			this.statement.buffer = new RowBuffer();
			// For callable statements, the state also gets an open-LOB map if it has none, and
			// every result is loaded once through getResult.
			if (this instanceof CallableStatement) {
				if (this.statement.openLobs == null)
					this.statement.openLobs = new com.dorlafen.global.ObjectMap(32, true);
				for (int i = 0; i < this.statement.results.length; i++) {
					this.statement.getResult(i, this);
				}
			}
		} else {
			this.statement.buffer.index = 0;
		}

		// 多批次下，用二维数组表示
		this.paramCount = this.statement.parsed.count;

		// Order matters: the rows must exist before loadParams points the parameter arrays at row
		// 0.
		this.ensureCapacity(0);
		this.loadParams(0);
		this.attachment = session;

		setKeepOpen(true);
	}

	// ----------------------------------------------------------------------
	// Execution apis
	// ----------------------------------------------------------------------

	public ResultSet executeQuery() throws SQLException {
		checkOpen();
		// checkParams runs before execution, so a parameter whose flags were never set fails
		// before anything is run.
		checkParams();
		return (ResultSet) executeStatement(69, this.statement,
				this.attachment);
	}

	public int executeUpdate() throws SQLException {
		checkOpen();
		checkParams();
		Object ret = executeStatement(71, this.statement, this.attachment);
		// A null result is reported as 0 rows.
		return ret == null ? 0 : ((Number) ret).intValue();
	}

	/**
	 * Sets the given arguments as parameters and executes in the given mode.
	 */
	public Object[] executeWithArgs(int type, Object[] args)
			throws SQLException {
		checkOpen();
		// Arguments map to parameters 1..n in order. checkParams is not called here, and an args
		// array longer than the parameter count fails in setParam. The method returns this.results
		// as an array.
		if (args != null)
			for (int i = 0; i < args.length; i++)
				setParam(i + 1, args[i]);
		executeStatement(type, this.statement, this.attachment);
		return this.results.toArray();
	}

	protected void markParamSet(int index) throws SQLException {
		try {
			// The index is made 0-based first. Bit 2 marks the parameter as set without giving it
			// a value, which is enough for checkParams.
			this.paramFlags[--index] |= 2;
		} catch (NullPointerException e) {
			throw ExceptionFactory.newException("Your statment hasn't any parameter!",
					139299);
		} catch (ArrayIndexOutOfBoundsException e) {
			// index was already decremented, so ++index restores the caller's 1-based value in the
			// message. For example, index 5 on a 3-parameter statement reports "from 1 to 3, but
			// you have used 5".
			throw ExceptionFactory.newException("ParameterIndex is from 1 to "
							+ this.paramValues.length + ", but you have used "
							+ (++index), 139299);
		}
	}

	private void setParam(int parameterIndex, Object v) throws SQLException {
		// paramFlags is null when the SQL has no parameters, which surfaces as the
		// NullPointerException below.
		try {
			parameterIndex--;// it's 1 based
			// Bits 1 and 4 are both set; clearParameters later removes only bit 4, so bit 1 keeps
			// the parameter counted as set by checkParams.
			this.paramFlags[parameterIndex] |= 1;
			this.paramFlags[parameterIndex] |= 4;
			this.paramValues[parameterIndex] = v;
		} catch (NullPointerException e) {
			throw ExceptionFactory.newException("Your statment hasn't any parameter!",
					139299);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw ExceptionFactory.newException("ParameterIndex is from 1 to "
							+ this.paramValues.length + ", but you have used "
							+ (++parameterIndex),
					139299);
		}
	}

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
		setParam(parameterIndex, com.dorlafen.global.ValueUtil.integerOf(x));
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		setParam(parameterIndex, com.dorlafen.global.ValueUtil.longOf(x));
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		setParam(parameterIndex, new Float(x));
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		setParam(parameterIndex, com.dorlafen.global.ValueUtil.doubleOf(x));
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
		// Without a calendar, the statement's own calendar from getCalendar is used for the
		// conversion.
		setDate(parameterIndex, x, getCalendar());
	}

	public void setTime(int parameterIndex, Time x) throws SQLException {
		setTime(parameterIndex, x, getCalendar());
	}

	public void setTimestamp(int parameterIndex, Timestamp x)
			throws SQLException {
		setTimestamp(parameterIndex, x, getCalendar());
	}

	public void setAsciiStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		if (x == null)
			setParam(parameterIndex, null);
		else
			setBinaryStream(parameterIndex, x, length);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		if (x == null)
			setParam(parameterIndex, null);
		else if (length >= 0) {
			// A known length allocates exactly that many bytes and reads up to that count in one
			// readNBytes call; length 0 gives an empty array.
			byte[] b = new byte[length];
			try {
				x.readNBytes(b, 0, length);
			} catch (IOException e) {
				throw ExceptionFactory.wrapException(e, 393216);
			}
			setParam(parameterIndex, b);
		} else {
			// A negative length means the length is unknown: the stream is read in 1024-byte
			// chunks until end of stream and the pieces are joined.
			byte[] b = new byte[1024];
			com.dorlafen.global.ByteBuilder bos = new com.dorlafen.global.ByteBuilder(4096);
			int i;
			try {
				while ((i = x.read(b)) >= 0) {
					bos.write(b, 0, i);
				}
			} catch (IOException e) {
				throw ExceptionFactory.wrapException(e, 393216);
			}
			setParam(parameterIndex, bos.toByteArray());
		}
	}

	public void clearParameters() throws SQLException {
		// paramValues is null when there are no parameters. Values become null and bit 4 is
		// removed, but bits 1 and 2 stay. Since checkParams only rejects a flag of 0, a parameter
		// set before this call still passes, now as SQL NULL.
		if (this.paramValues != null) {
			for (int i = 0; i < this.paramValues.length; i++) {
				this.paramValues[i] = null;
				if ((this.paramFlags[i] & 4) != 0)
					this.paramFlags[i] -= 4;
			}
			this.paramsDirty = true;
		}
	}

	private void checkParams() throws SQLException {
		if (this.paramsDirty) {
			for (int index = 0; index < this.paramValues.length; index++) {
				// Only a flag byte of 0 counts as unset; any earlier setter or markParamSet leaves
				// it non-zero.
				if (this.paramFlags[index] == 0)
					throw ExceptionFactory.newException("Please set value for parameter "
							+ (index + 1) + ".", 139299);
			}
			this.paramsDirty = false;
		}
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType,
			int scale) throws SQLException {

		// A null value skips conversion and is stored as SQL NULL whatever the target type.
		if (x != null)
			switch (targetSqlType) {
			case Types.BIT:
				if (!(x instanceof Boolean))
					x = com.dorlafen.global.ValueUtil.toBoolean(x, getDbName());
				break;
			case Types.TINYINT:
				if (!(x instanceof Byte))
					x = new Byte(com.dorlafen.global.ValueUtil.toByte(x, getDbName()));
				break;
			case Types.BIGINT:
				// BIGINT and INTEGER convert every value, even one already of the target type.
				x = com.dorlafen.global.ValueUtil.toLong(x, getDbName());
				break;
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
			case 1113:
			case 1114:
			case 1117:
				// Streams for the binary types are read through setBinaryStream with scale as the
				// length, so -1 from the three-argument overload reads to the end. Other values
				// that are not byte[] are converted.
				if (x instanceof InputStream) {
					setBinaryStream(parameterIndex, (InputStream) x, scale);
					return;
				} else if (!(x instanceof byte[]))
					x = com.dorlafen.global.ValueUtil.toBytes(x, getDbName());
				break;
			case Types.LONGVARCHAR:
				// A Reader is read through setCharacterStream, using scale as its length.
				if (x instanceof Reader) {
					setCharacterStream(parameterIndex, (Reader) x, scale);
					return;
				}
				// otherwise converted like CHAR and VARCHAR
			case Types.CHAR:
			case Types.VARCHAR:
				if (!(x instanceof String))
					x = com.dorlafen.global.ValueUtil.toText(x, getDbName());
				break;
			case Types.NUMERIC:
			case Types.DECIMAL:
				// Scale is passed to the decimal conversion; the three-argument overload supplies
				// 0 here.
				if (!(x instanceof BigDecimal))
					x = com.dorlafen.global.ValueUtil.toBigDecimal(x, scale, getDbName());
				break;
			case Types.INTEGER:
				x = com.dorlafen.global.ValueUtil.toInteger(x, getDbName());
				break;
			case Types.SMALLINT:
			case 1116:
				if (!(x instanceof Short))
					x = new Short(com.dorlafen.global.ValueUtil.toShort(x, getDbName()));
				break;
			case Types.FLOAT:
			case Types.DOUBLE:
				if (!(x instanceof Double))
					x = com.dorlafen.global.ValueUtil.toDouble(x, getDbName(), null);
				break;
			case Types.REAL:
				if (!(x instanceof Float))
					x = com.dorlafen.global.ValueUtil.toFloat(x, getDbName());
				break;
			case Types.DATE:
				if (!(x instanceof Date))
					x = com.dorlafen.global.ValueUtil.toDate(x, getDbName(), null);
				break;
			case Types.TIME:
				if (!(x instanceof Time))
					x = com.dorlafen.global.ValueUtil.toTime(x, getDbName(), null);
				break;
			case Types.TIMESTAMP:
				if (!(x instanceof Timestamp))
					x = com.dorlafen.global.ValueUtil.toTimestamp(x, getDbName(), null);
				break;
			case 1115:
				if (!(x instanceof Character))
					x = com.dorlafen.global.ValueUtil.toCharacter(x);
				break;
			case 1118:
			case Types.JAVA_OBJECT:
				// Always passed through toJavaObject, with no type check first.
				x = com.dorlafen.global.ValueUtil.toJavaObject(x);
				break;
			case 1132:
			case 1133:
			case 1134:
				// JSON values and strings are kept as given; anything else becomes text.
				if (x instanceof com.dorlafen.json.JsonValue || x instanceof String)
					break;
				x = com.dorlafen.global.ValueUtil.toText(x, getDbName());
				break;
			case Types.BLOB:
				if (x instanceof InputStream) {
					setBinaryStream(parameterIndex, (InputStream) x, scale);
					return;
				} else if (!(x instanceof byte[]) && !(x instanceof Blob))
					x = com.dorlafen.sql.LobConverter.toBlobValue(x, getDbName());
				break;
			case Types.CLOB:
				if (x instanceof Reader) {
					setCharacterStream(parameterIndex, (Reader) x, scale);
					return;
				} else if (!(x instanceof char[]) && !(x instanceof Clob))
					x = com.dorlafen.sql.LobConverter.toClobValue(x, getDbName());
				break;
			case Types.SQLXML:
				if (!(x instanceof XmlNode) && !(x instanceof DelegatingSequence)
						&& !(x instanceof String))
					x = com.dorlafen.global.ValueUtil.toText(x, getDbName());
				break;
			default:
				// Unlisted type codes store the value unchanged.
				break;
			}

		setParam(parameterIndex, x);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType)
			throws SQLException {
		// -1 reaches the stream readers as "read to the end". DECIMAL and NUMERIC get 0 instead,
		// so their conversion is asked for scale 0.
		int scale = -1;
		switch (targetSqlType) {
		case Types.DECIMAL:
		case Types.NUMERIC:
			scale = 0;
			break;
		}
		setObject(parameterIndex, x, targetSqlType, scale);
	}

	public void setObject(int parameterIndex, Object x) throws SQLException {
		// No type conversion: the object is stored as given.
		setParam(parameterIndex, x);
	}

	public boolean execute() throws SQLException {
		checkOpen();
		checkParams();
		// Returns true only when executeStatement returns a ResultSet; an update count or null
		// gives false.
		return executeStatement(-80298029, this.statement, this.attachment) instanceof ResultSet;
	}

	public void close() throws SQLException {
		super.close();
		// The state is handed back to the connection with the keep-open flag. Nulling it and the
		// parameter arrays makes a second close skip this block.
		if (this.statement != null) {
			this.connection.releaseStatement(this.statement, isKeepOpen());
			this.statement = null;
			this.paramFlags = null;
			this.paramValues = null;
		}
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		checkOpen();
		// Only result 0 is examined. When it is a StatementState, metadata is built from its child
		// statement's row values; any other result kind yields null.
		ResourceHolder ret = this.statement.getResult(0, this);
		if (ret instanceof StatementState) {
			Object[] rv = ((ChildStatement)ret.resource).rowValues;
			return new com.dorlafen.sql.ResultMetaData(((StatementState)ret).reusable,
					ResultValue.toColumns(rv, getDbName()));
		} else
			return null;
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
			throws SQLException {
		setParam(parameterIndex, com.dorlafen.global.ValueUtil.convertTimestamp(x, cal, null, null,
				false));
	}

	public void setTime(int parameterIndex, Time x, Calendar cal)
			throws SQLException {
		setParam(parameterIndex, com.dorlafen.global.ValueUtil.convertTime(x, cal, null, null,
				false));
	}

	public void setDate(int parameterIndex, Date x, Calendar cal)
			throws SQLException {
		setParam(parameterIndex, com.dorlafen.global.ValueUtil.convertDate(x, cal, null, null,
				false));
	}

	public void setArray(int parameterIndex, Array x) throws SQLException {
		setParam(parameterIndex, x);
	}

	public void setClob(int parameterIndex, Clob x) throws SQLException {
		if (x == null)
			setParam(parameterIndex, null);
		else {
			// JDBC LOB positions start at 1, so this reads the whole value; the long length is
			// cast to int.
			setParam(parameterIndex,
					x.getSubString(1, (int) x.length()));
		}
	}

	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		if (x == null)
			setParam(parameterIndex, null);
		else {
			setParam(parameterIndex,
					x.getBytes(1, (int) x.length()));
		}
	}

	public void setRef(int parameterIndex, Ref x) throws SQLException {
		setParam(parameterIndex, x);
	}

	public void setNull(int parameterIndex, int sqlType, String typeName)
			throws SQLException {
		setParam(parameterIndex, null);
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length)
			throws SQLException {
		if (reader == null)
			setParam(parameterIndex, null);
		else {
			// cb holds the result when the length is known, and serves as a 512-char read chunk
			// otherwise.
			char cb[] = new char[length >= 0 ? length : 512];
			try {
				if (length >= 0) {
					int i = 0, n;
					// Keeps reading until length chars arrive or the reader ends. A short stream
					// is trimmed, e.g. length 10 with 6 chars available stores a 6-char array.
					while (i < length
							&& (n = reader.read(cb, i, length - i)) >= 0)
						i += n;
					if (i < length) {
						cb = ArgumentUtil.subArray(cb, 0, i);
					}
				} else {
					int n;
					com.dorlafen.global.CharArrayBuilder sb = new com.dorlafen.global.CharArrayBuilder(
							1024);
					while ((n = reader.read(cb)) != -1)
						sb.append(cb, 0, n);
					cb = sb.toCharArray();
				}
			} catch (IOException e) {
				throw ExceptionFactory.wrapException(e, 393216);
			}
			// The parameter holds a char[], not a String.
			setParam(parameterIndex, cb);
		}
	}

	// ----------------------------------------------------------------------
	// Batch apis
	// ----------------------------------------------------------------------

	public void clearBatch() throws SQLException {
		// Rewinds to parameter row 0 after the superclass clears the batch list, so the setters
		// write to the first row again.
		super.clearBatch();
		this.statement.buffer.index = 0;
		this.loadParams(0);
	}

	public void addBatch() throws SQLException {
		checkParams();

		int[] ia = null;
		// batchSql mixes SQL strings with int[] {first, last} ranges of parameter rows.
		// Consecutive addBatch calls extend the last range, so three calls give {0, 2}. Any other
		// entry after a range makes the next call start a new range, such as {3, 3}.
		if (this.batchSql.size() > 0) {
			Object last = this.batchSql.get(this.batchSql.size() - 1);
			if (last instanceof int[]) {
				ia = (int[]) last;
				ia[1] = this.statement.buffer.index;
			}
		}
		if (ia == null) {
			ia = new int[] { this.statement.buffer.index,
					this.statement.buffer.index };
			this.batchSql.add(ia);
		}

		// set to next batch
		this.statement.buffer.index++;
		// create new buffer if need
		ensureCapacity(this.statement.buffer.index);
		// point to new parameter buffer
		loadParams(this.statement.buffer.index);
	}

	public int[] executeBatch() throws SQLException {
		checkOpen();

		// md marks how many results existed before this batch, so a failure can report only the
		// counts this batch produced.
		ResultHolder holder = new ResultHolder(this.attachment);
		int md = this.results.size();

		try {
			this.statement.buffer.index = 0;
			// A single entry is run directly. A range sets holder.keyIndex so executeStatement
			// runs those parameter rows, and its counts are read from holder.columnIndexes.
			if (this.batchSql.size() == 1) {
				Object o = this.batchSql.get(0);
				if (o instanceof int[]) {
					holder.keyIndex = (int[]) o;
					executeStatement(71, this.statement, holder);
				} else
					holder.columnIndexes = new int[] { executeUpdateInternal((String) o, this.attachment) };
			} else {
				// With several entries, each range's counts and each string's single count are
				// appended in batch order.
				IntList il = new IntList();
				for (int i = 0; i < this.batchSql.size(); i++) {
					Object o = this.batchSql.get(i);
					if (o instanceof int[]) {
						holder.keyIndex = (int[]) o;
						executeStatement(71, this.statement, holder);
						il.addAll(holder.columnIndexes);
					} else
						il.add(executeUpdateInternal((String) o, this.attachment));
				}
				holder.columnIndexes = il.toArray();
			}
			// This rewind is repeated by clearBatch in the finally block, which runs on success
			// and on failure alike.
			this.statement.buffer.index = 0;
			this.loadParams(0);
			return holder.columnIndexes;
		} catch (java.sql.SQLException e) {
			// No parameter range was run, so counts are rebuilt from results; entries that
			// are not a Number stay 0.
			if (holder.keyIndex == null) {
				holder.columnIndexes = new int[this.results.size() - md];
				for (int i = 0; i < holder.columnIndexes.length; i++) {
					Object o = this.results.get(md + i);
					if (o instanceof Number)
						holder.columnIndexes[i] = ((Number) o).intValue();
				}
			}

			// The counts collected so far go into the BatchUpdateException, and the original
			// exception is kept both in its message and as its next exception.
			BatchUpdateException bue = new BatchUpdateException(e.toString(),
					e.getSQLState(), e.getErrorCode(), holder.columnIndexes);
			bue.setNextException(e);
			throw bue;
		} finally {
			this.clearBatch();
		}
	}

	public void setURL(int parameterIndex, URL x) throws SQLException {
		setParam(parameterIndex, x);
	}

	// ---------------------------- JDBC 3.0 -----------------------------

	public ParameterMetaData getParameterMetaData() throws SQLException {
		// Every result is loaded and stored back into the state's results array before the
		// metadata is built from them and the parameter count.
		for (int i = 0; i < this.statement.results.length; i++) {
			this.statement.results[i] = this.statement.getResult(i, this);
		}
		return ParameterMetaDataLoader.createParameterMetaData(
				statement.results, this.paramCount);
	}

	// ---------------------------- JDBC 4.0 -----------------------------

	public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
		// A RowId is stored as its bytes.
		setParam(parameterIndex, x == null ? null : x.getBytes());
	}

	public void setNString(int parameterIndex, String value) throws SQLException {
		setString(parameterIndex, value);
	}

	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		// The long length goes through toIntLength, so a length above Integer.MAX_VALUE is
		// rejected.
		setCharacterStream(parameterIndex, value, length);
	}

	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
		// -1 reads the reader to its end.
		setCharacterStream(parameterIndex, value, -1);
	}

	public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException {
		setClob(parameterIndex, value);
	}

	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		setCharacterStream(parameterIndex, reader, length);
	}

	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		setCharacterStream(parameterIndex, reader, -1);
	}

	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		setCharacterStream(parameterIndex, reader, length);
	}

	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		setCharacterStream(parameterIndex, reader, -1);
	}

	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		// The long length goes through toIntLength before the bytes are read.
		setBinaryStream(parameterIndex, inputStream, length);
	}

	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		setBinaryStream(parameterIndex, inputStream, -1);
	}

	/** The document's text, as a CLOB parameter. */
	public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException {
		setParam(parameterIndex, xmlObject == null ? null : xmlObject.getString());
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		setAsciiStream(parameterIndex, x, toIntLength(length));
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		setBinaryStream(parameterIndex, x, toIntLength(length));
	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		setCharacterStream(parameterIndex, reader, toIntLength(length));
	}

	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		setAsciiStream(parameterIndex, x, -1);
	}

	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		setBinaryStream(parameterIndex, x, -1);
	}

	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		setCharacterStream(parameterIndex, reader, -1);
	}

	/** A stream length as the int the readers above take; a negative length reads to the end. */
	private static int toIntLength(long length) throws SQLException {
		// Only the upper bound is checked: 3000000000 is rejected, while 2147483647 is used as
		// given.
		if (length > Integer.MAX_VALUE)
			throw ExceptionFactory.create("Stream length " + length + " is too large.", 393216);
		return (int) length;
	}
}
