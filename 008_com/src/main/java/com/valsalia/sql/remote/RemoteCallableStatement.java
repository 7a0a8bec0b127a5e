/*
 * Implements the JDBC callable-statement interface on top of the inherited prepared-statement
 * class by reading output parameter values from its `remote` handle. Each index-based getter calls
 * `fetchValue`, which checks that the statement is open, asks `remote` for the raw value, passes
 * it through the inherited `wrapResult` and stores the result in `lastValue`. The getter then
 * converts that value with `ValueConverter` or `SqlTypeUtil`, using the statement's date format.
 * Every name-based method resolves the name to an index through `remote.findParameterIndex` and
 * then calls the index-based form; name-based setters reuse the inherited index setters. The only
 * state kept here is `lastValue`, which `wasNull` reads and `close` clears.
 */
package com.valsalia.sql.remote;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.sql.SqlTypeUtil;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The index-based setters, `checkOpen`, `checkParameterIndex`, `wrapResult`, `getDateFormat`,
 * `getCalendar` and the `remote` handle are all inherited, so this class only adds output reads
 * and name-to-index forwarding.
 */
public class RemoteCallableStatement extends RemotePreparedStatement implements
		CallableStatement {

	/**
	 * Holds the value produced by the most recent `fetchValue` call, after wrapping. `wasNull`
	 * answers from it, so it stays null until the first fetch and again after `close`.
	 */
	private Object lastValue = null;

	/**
	 * Forwards every argument to the superclass unchanged, including `parameterCount`, and passes
	 * null as the last superclass argument; this class does no setup of its own.
	 */
	public RemoteCallableStatement(RemoteClient conn,
			SocketDriverConnection conn2, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability, int parameterCount)
			throws SQLException {
		super(conn, conn2, resultSetType, resultSetConcurrency,
				resultSetHoldability, parameterCount, null);
	}

	/**
	 * `lastValue` is cleared before `super.close()` runs, so the reference is dropped even if the
	 * superclass close throws.
	 */
	@Override
	public void close() throws SQLException {
		this.lastValue = null;
		super.close();
	}

	/**
	 * `checkOpen` runs before the remote lookup, so a name-based call on a closed statement fails
	 * here before any name is sent to `remote`. An index-based getter reached through this path
	 * calls `checkOpen` again inside `fetchValue`.
	 */
	private int findParameterIndex(String parameterName) throws SQLException {
		checkOpen();
		return remote.findParameterIndex(parameterName);
	}

	/**
	 * Every output getter in this class except `getRowId` and `getSQLXML` routes through here. As
	 * a result, each read replaces `lastValue`, and `wasNull` always describes the last parameter
	 * read, whichever getter read it.
	 */
	private Object fetchValue(int parameterIndex) throws SQLException {
		checkOpen();
		// The raw value is stored before conversion. If wrapResult throws, wasNull reports on
		// the unconverted value. If this line itself throws, the value from the previous fetch
		// stays in place.
		lastValue = remote.getParameterValue(parameterIndex);
		lastValue = wrapResult(lastValue);
		return lastValue;
	}

	/**
	 * Only validates the index through the inherited `checkParameterIndex`; `sqlType` is not
	 * stored. Later getters therefore convert whatever value `remote` returns for that index.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType)
			throws SQLException {
		checkParameterIndex(parameterIndex);
	}

	/**
	 * Drops `scale` and reuses the two-argument form, so it performs the same index check and
	 * nothing more.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, int scale)
			throws SQLException {
		registerOutParameter(parameterIndex, sqlType);
	}

	/**
	 * Reflects only the latest fetch, as in the JDBC contract. For example, `getInt(1)` on a null
	 * value returns whatever `ValueConverter.toInt` makes of null, and `wasNull()` then returns
	 * true. A following `getInt(2)` on the value 5 makes `wasNull()` false again.
	 */
	public boolean wasNull() throws SQLException {
		return (lastValue == null);
	}

	/**
	 * Fetches and wraps the value before converting it to a string with the statement's date
	 * format, so dates come back formatted as that format defines.
	 */
	public String getString(int parameterIndex) throws SQLException {
		return (ValueConverter.toStringValue(fetchValue(parameterIndex),
				getDateFormat()));
	}

	public boolean getBoolean(int parameterIndex) throws SQLException {
		return (ValueConverter.toBoolean(fetchValue(parameterIndex),
				getDateFormat()));
	}

	public byte getByte(int parameterIndex) throws SQLException {
		return (ValueConverter.toByte(fetchValue(parameterIndex),
				getDateFormat()));
	}

	public short getShort(int parameterIndex) throws SQLException {
		return (ValueConverter.toShort(fetchValue(parameterIndex),
				getDateFormat()));
	}

	public int getInt(int parameterIndex) throws SQLException {
		return (ValueConverter.toInt(fetchValue(parameterIndex), getDateFormat()));
	}

	public long getLong(int parameterIndex) throws SQLException {
		return (ValueConverter
				.toLong(fetchValue(parameterIndex), getDateFormat()));
	}

	public float getFloat(int parameterIndex) throws SQLException {
		return (ValueConverter
				.toFloat(fetchValue(parameterIndex), getDateFormat()));
	}

	public double getDouble(int parameterIndex) throws SQLException {
		return (ValueConverter.toDoubleWithFormats(fetchValue(parameterIndex),
				getDateFormat(), null));
	}

	/**
	 * The caller's `scale` goes straight to `ValueConverter.toScaledBigDecimal`; the scale-free
	 * overload further down uses `toBigDecimal` instead.
	 */
	public BigDecimal getBigDecimal(int parameterIndex, int scale)
			throws SQLException {
		return (ValueConverter.toScaledBigDecimal(fetchValue(parameterIndex),
				scale, getDateFormat()));
	}

	public byte[] getBytes(int parameterIndex) throws SQLException {
		return (ValueConverter
				.toBytes(fetchValue(parameterIndex), getDateFormat()));
	}

	/**
	 * Takes the statement's calendar from the inherited `getCalendar` and defers to the calendar
	 * overload, so both forms share one conversion path. The same pattern applies to `getTime` and
	 * `getTimestamp` below.
	 */
	public java.sql.Date getDate(int parameterIndex) throws SQLException {
		return (getDate(parameterIndex, getCalendar()));
	}

	public Time getTime(int parameterIndex) throws SQLException {
		return (getTime(parameterIndex, getCalendar()));
	}

	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		return (getTimestamp(parameterIndex, getCalendar()));
	}

	/**
	 * Returns the wrapped value without type conversion. It still updates `lastValue`, so
	 * `wasNull` stays accurate after this call.
	 */
	public Object getObject(int parameterIndex) throws SQLException {
		return (fetchValue(parameterIndex));
	}

	/**
	 * The calendar argument is passed straight to `ValueConverter` together with the date format;
	 * the trailing null and true arguments are fixed for all three temporal getters.
	 */
	public Timestamp getTimestamp(int parameterIndex, Calendar cal)
			throws SQLException {
		return (ValueConverter.toTimestampWithCalendar(fetchValue(parameterIndex), cal,
				getDateFormat(), null, true));
	}

	public java.sql.Date getDate(int parameterIndex, Calendar cal)
			throws SQLException {
		return (ValueConverter.toDateWithCalendar(fetchValue(parameterIndex), cal,
				getDateFormat(), null, true));
	}

	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		return (ValueConverter.toTimeWithCalendar(fetchValue(parameterIndex), cal,
				getDateFormat(), null, true));
	}

	/**
	 * Like the other index overloads, this one only checks the index; `sqlType` and `typeName` are
	 * not kept.
	 */
	public void registerOutParameter(int paramIndex, int sqlType,
			String typeName) throws SQLException {
		checkParameterIndex(paramIndex);
	}

	/**
	 * A null value returns null, and `wasNull` then reports true. A value that already implements
	 * `java.sql.Array` is returned as is. Anything else raises an `SQLException`.
	 */
	public java.sql.Array getArray(int parameterIndex) throws SQLException {
		Object o = fetchValue(parameterIndex);

		if (o == null) {
			return null;
		}

		if (o instanceof java.sql.Array) {
			return (java.sql.Array) o;
		}

		// The message names the runtime class of the value and the value itself, built through
		// string concatenation.
		throw SqlErrors.create(
				"Failed to get a java.sql.Array object from "
						+ o.getClass().getName() + ": " + o,
				139264);
	}

	/**
	 * Conversion to a Clob is delegated to `SqlTypeUtil` with the date format, so a non-Clob value
	 * such as a string may still be converted there.
	 */
	public java.sql.Clob getClob(int parameterIndex) throws SQLException {
		return SqlTypeUtil.toClob(fetchValue(parameterIndex), getDateFormat());
	}

	public java.sql.Blob getBlob(int parameterIndex) throws SQLException {
		return SqlTypeUtil.toBlob(fetchValue(parameterIndex), getDateFormat());
	}

	/**
	 * Follows the same three cases as `getArray`: null gives null, an existing `Ref` is returned,
	 * and anything else raises an exception.
	 */
	public java.sql.Ref getRef(int parameterIndex) throws SQLException {
		Object o = fetchValue(parameterIndex);

		if (o == null) {
			return null;
		}

		if (o instanceof java.sql.Ref) {
			return (java.sql.Ref) o;
		}

		throw SqlErrors.create(
				"Failed to get a java.sql.Ref value " + " from "
						+ o.getClass().getName() + ": " + o,
				139264);
	}

	/**
	 * The `map` argument is not consulted; the result is the same wrapped value that
	 * `getObject(int)` returns.
	 */
	public Object getObject(int parameterIndex, Map map) throws SQLException {
		return (fetchValue(parameterIndex));
	}

	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		return (ValueConverter.toBigDecimal(fetchValue(parameterIndex),
				getDateFormat()));
	}

	/**
	 * Resolving the name first means that an unknown name or a closed statement fails in
	 * `findParameterIndex` before any index check runs.
	 */
	public void registerOutParameter(String parameterName, int sqlType)
			throws SQLException {
		registerOutParameter(findParameterIndex(parameterName), sqlType);
	}

	public void registerOutParameter(String parameterName, int sqlType,
			int scale) throws SQLException {
		registerOutParameter(findParameterIndex(parameterName), sqlType, scale);
	}

	public void registerOutParameter(String parameterName, int sqlType,
			String typeName) throws SQLException {
		registerOutParameter(findParameterIndex(parameterName), sqlType,
				typeName);
	}

	public URL getURL(int parameterIndex) throws SQLException {
		return (SqlTypeUtil.toUrl(fetchValue(parameterIndex), getDateFormat()));
	}

	/**
	 * The name-based setters from here on each resolve the name to an index and call the inherited
	 * index setter. For example, `setInt("qty", 7)` becomes `setInt(2, 7)` if `remote` maps "qty"
	 * to 2.
	 */
	public void setURL(String parameterName, URL url) throws SQLException {
		setURL(findParameterIndex(parameterName), url);
	}

	public void setNull(String parameterName, int sqlType) throws SQLException {
		setNull(findParameterIndex(parameterName), sqlType);
	}

	public void setBoolean(String parameterName, boolean x) throws SQLException {
		setBoolean(findParameterIndex(parameterName), x);
	}

	public void setByte(String parameterName, byte x) throws SQLException {
		setByte(findParameterIndex(parameterName), x);
	}

	public void setShort(String parameterName, short x) throws SQLException {
		setShort(findParameterIndex(parameterName), x);
	}

	public void setInt(String parameterName, int x) throws SQLException {
		setInt(findParameterIndex(parameterName), x);
	}

	public void setLong(String parameterName, long x) throws SQLException {
		setLong(findParameterIndex(parameterName), x);
	}

	public void setFloat(String parameterName, float x) throws SQLException {
		setFloat(findParameterIndex(parameterName), x);
	}

	public void setDouble(String parameterName, double x) throws SQLException {
		setDouble(findParameterIndex(parameterName), x);
	}

	public void setBigDecimal(String parameterName, BigDecimal x)
			throws SQLException {
		setBigDecimal(findParameterIndex(parameterName), x);
	}

	public void setString(String parameterName, String x) throws SQLException {
		setString(findParameterIndex(parameterName), x);
	}

	public void setBytes(String parameterName, byte[] x) throws SQLException {
		setBytes(findParameterIndex(parameterName), x);
	}

	/**
	 * Routes through the name-and-calendar overload with the statement's calendar, so the name is
	 * looked up once, in that overload, and not here. The same holds for `setTime` and
	 * `setTimestamp` below.
	 */
	public void setDate(String parameterName, java.sql.Date x)
			throws SQLException {
		setDate(parameterName, x, getCalendar());
	}

	public void setTime(String parameterName, Time x) throws SQLException {
		setTime(parameterName, x, getCalendar());
	}

	public void setTimestamp(String parameterName, Timestamp x)
			throws SQLException {
		setTimestamp(parameterName, x, getCalendar());
	}

	public void setAsciiStream(String parameterName, InputStream x, int length)
			throws SQLException {
		setAsciiStream(findParameterIndex(parameterName), x, length);
	}

	public void setBinaryStream(String parameterName, InputStream x, int length)
			throws SQLException {
		setBinaryStream(findParameterIndex(parameterName), x, length);
	}

	public void setObject(String parameterName, Object x, int targetSqlType,
			int scale) throws SQLException {
		setObject(findParameterIndex(parameterName), x, targetSqlType, scale);
	}

	public void setObject(String parameterName, Object x, int targetSqlType)
			throws SQLException {
		setObject(findParameterIndex(parameterName), x, targetSqlType);
	}

	public void setObject(String parameterName, Object x) throws SQLException {
		setObject(findParameterIndex(parameterName), x);
	}

	public void setCharacterStream(String parameterName, Reader reader,
			int length) throws SQLException {
		setCharacterStream(findParameterIndex(parameterName), reader, length);
	}

	/**
	 * This is where the name lookup happens for all three date forms; the inherited index setter
	 * receives the calendar unchanged.
	 */
	public void setDate(String parameterName, java.sql.Date x, Calendar cal)
			throws SQLException {
		setDate(findParameterIndex(parameterName), x, cal);
	}

	public void setTime(String parameterName, Time x, Calendar cal)
			throws SQLException {
		setTime(findParameterIndex(parameterName), x, cal);
	}

	public void setTimestamp(String parameterName, Timestamp x, Calendar cal)
			throws SQLException {
		setTimestamp(findParameterIndex(parameterName), x, cal);
	}

	public void setNull(String parameterName, int sqlType, String typeName)
			throws SQLException {
		setNull(findParameterIndex(parameterName), sqlType, typeName);
	}

	/**
	 * For example, `getString("code")` resolves to index 3, then `getString(3)` fetches, wraps and
	 * stores the value. The open check therefore runs twice: once in the lookup and once in
	 * `fetchValue`.
	 */
	public String getString(String parameterName) throws SQLException {
		return (getString(findParameterIndex(parameterName)));
	}

	public boolean getBoolean(String parameterName) throws SQLException {
		return (getBoolean(findParameterIndex(parameterName)));
	}

	public byte getByte(String parameterName) throws SQLException {
		return (getByte(findParameterIndex(parameterName)));
	}

	public short getShort(String parameterName) throws SQLException {
		return (getShort(findParameterIndex(parameterName)));
	}

	public int getInt(String parameterName) throws SQLException {
		return (getInt(findParameterIndex(parameterName)));
	}

	public long getLong(String parameterName) throws SQLException {
		return (getLong(findParameterIndex(parameterName)));
	}

	public float getFloat(String parameterName) throws SQLException {
		return (getFloat(findParameterIndex(parameterName)));
	}

	public double getDouble(String parameterName) throws SQLException {
		return (getDouble(findParameterIndex(parameterName)));
	}

	public byte[] getBytes(String parameterName) throws SQLException {
		return (getBytes(findParameterIndex(parameterName)));
	}

	/**
	 * The call resolves the name, then `getDate(int)` adds the default calendar, and then
	 * `getDate(int, Calendar)` fetches. This gives three hops with a single fetch.
	 */
	public java.sql.Date getDate(String parameterName) throws SQLException {
		return (getDate(findParameterIndex(parameterName)));
	}

	public Time getTime(String parameterName) throws SQLException {
		return (getTime(findParameterIndex(parameterName)));
	}

	public Timestamp getTimestamp(String parameterName) throws SQLException {
		return (getTimestamp(findParameterIndex(parameterName)));
	}

	public Object getObject(String parameterName) throws SQLException {
		return (getObject(findParameterIndex(parameterName)));
	}

	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		return (getBigDecimal(findParameterIndex(parameterName)));
	}

	public Object getObject(String parameterName, Map map) throws SQLException {
		return (getObject(findParameterIndex(parameterName), map));
	}

	public Ref getRef(String parameterName) throws SQLException {
		return (getRef(findParameterIndex(parameterName)));
	}

	public Blob getBlob(String parameterName) throws SQLException {
		return (getBlob(findParameterIndex(parameterName)));
	}

	public Clob getClob(String parameterName) throws SQLException {
		return (getClob(findParameterIndex(parameterName)));
	}

	public Array getArray(String parameterName) throws SQLException {
		return (getArray(findParameterIndex(parameterName)));
	}

	public java.sql.Date getDate(String parameterName, Calendar cal)
			throws SQLException {
		return (getDate(findParameterIndex(parameterName), cal));
	}

	public Time getTime(String parameterName, Calendar cal) throws SQLException {
		return (getTime(findParameterIndex(parameterName), cal));
	}

	public Timestamp getTimestamp(String parameterName, Calendar cal)
			throws SQLException {
		return (getTimestamp(findParameterIndex(parameterName), cal));
	}

	public URL getURL(String parameterName) throws SQLException {
		return (getURL(findParameterIndex(parameterName)));
	}

	/**
	 * Always throws, with a fixed message and numeric code. No fetch happens, so `lastValue` and
	 * `wasNull` are left as they were.
	 */
	public RowId getRowId(int parameterIndex) throws SQLException {
		throw SqlErrors.create(
				"CallableStatement.getRowId(int parameterIndex) isn't supported now.",
				40960);
	}

	/**
	 * The name is resolved before the unsupported error is raised, so an unknown name or a closed
	 * statement surfaces as the lookup failure.
	 */
	public RowId getRowId(String parameterName) throws SQLException {
		return (getRowId(findParameterIndex(parameterName)));
	}

	public void setRowId(String parameterName, RowId x) throws SQLException {
		setRowId(findParameterIndex(parameterName), x);
	}

	public void setNString(String parameterName, String value)
			throws SQLException {
		setNString(findParameterIndex(parameterName), value);
	}

	public void setNCharacterStream(String parameterName, Reader value,
			long length) throws SQLException {
		setNCharacterStream(findParameterIndex(parameterName), value, length);
	}

	public void setNClob(String parameterName, NClob value) throws SQLException {
		setNClob(findParameterIndex(parameterName), value);
	}

	public void setClob(String parameterName, Reader reader, long length)
			throws SQLException {
		setClob(findParameterIndex(parameterName), reader, length);
	}

	public void setBlob(String parameterName, InputStream inputStream,
			long length) throws SQLException {
		setBlob(findParameterIndex(parameterName), inputStream, length);
	}

	public void setNClob(String parameterName, Reader reader, long length)
			throws SQLException {
		setNClob(findParameterIndex(parameterName), reader, length);
	}

	/**
	 * Conversion is left to `SqlTypeUtil.toNClob`, which receives the wrapped value and the date
	 * format.
	 */
	public NClob getNClob(int parameterIndex) throws SQLException {
		return (SqlTypeUtil.toNClob(fetchValue(parameterIndex),
				getDateFormat()));
	}

	public NClob getNClob(String parameterName) throws SQLException {
		return (getNClob(findParameterIndex(parameterName)));
	}

	public void setSQLXML(String parameterName, SQLXML xmlObject)
			throws SQLException {
		setSQLXML(findParameterIndex(parameterName), xmlObject);
	}

	/**
	 * Like `getRowId`, this always throws without touching `lastValue`.
	 */
	public SQLXML getSQLXML(int parameterIndex) throws SQLException {
		throw SqlErrors.create(
				"CallableStatement.getSQLXML( parameterIndex) isn't supported now.",
				40960);
	}

	public SQLXML getSQLXML(String parameterName) throws SQLException {
		return (getSQLXML(findParameterIndex(parameterName)));
	}

	/**
	 * Uses the same conversion as `getString(int)`; national strings are not handled separately.
	 */
	public String getNString(int parameterIndex) throws SQLException {
		return (ValueConverter.toStringValue(fetchValue(parameterIndex),
				getDateFormat()));
	}

	public String getNString(String parameterName) throws SQLException {
		return (getNString(findParameterIndex(parameterName)));
	}

	/**
	 * Both character-stream getters use `SqlTypeUtil.toReader`, so national and ordinary streams
	 * produce the same result.
	 */
	public Reader getNCharacterStream(int parameterIndex) throws SQLException {
		return (SqlTypeUtil.toReader(fetchValue(parameterIndex),
				getDateFormat()));
	}

	public Reader getNCharacterStream(String parameterName) throws SQLException {
		return (getNCharacterStream(findParameterIndex(parameterName)));
	}

	public Reader getCharacterStream(int parameterIndex) throws SQLException {
		return (SqlTypeUtil.toReader(fetchValue(parameterIndex),
				getDateFormat()));
	}

	public Reader getCharacterStream(String parameterName) throws SQLException {
		return (getCharacterStream(findParameterIndex(parameterName)));
	}

	public void setBlob(String parameterName, Blob x) throws SQLException {
		setBlob(findParameterIndex(parameterName), x);
	}

	public void setClob(String parameterName, Clob x) throws SQLException {
		setClob(findParameterIndex(parameterName), x);
	}

	public void setAsciiStream(String parameterName, InputStream x, long length)
			throws SQLException {
		setAsciiStream(findParameterIndex(parameterName), x, length);
	}

	public void setBinaryStream(String parameterName, InputStream x, long length)
			throws SQLException {
		setBinaryStream(findParameterIndex(parameterName), x, length);
	}

	public void setCharacterStream(String parameterName, Reader reader,
			long length) throws SQLException {
		setCharacterStream(findParameterIndex(parameterName), reader, length);
	}

	/**
	 * The stream setters without a length resolve the name and forward to the inherited no-length
	 * index setters; how the stream is read is decided there.
	 */
	public void setAsciiStream(String parameterName, InputStream x)
			throws SQLException {
		setAsciiStream(findParameterIndex(parameterName), x);

	}

	public void setBinaryStream(String parameterName, InputStream x)
			throws SQLException {
		setBinaryStream(findParameterIndex(parameterName), x);

	}

	public void setCharacterStream(String parameterName, Reader reader)
			throws SQLException {
		setCharacterStream(findParameterIndex(parameterName), reader);

	}

	public void setNCharacterStream(String parameterName, Reader value)
			throws SQLException {
		setNCharacterStream(findParameterIndex(parameterName), value);
	}

	public void setClob(String parameterName, Reader reader)
			throws SQLException {
		setClob(findParameterIndex(parameterName), reader);

	}

	public void setBlob(String parameterName, InputStream inputStream)
			throws SQLException {
		setBlob(findParameterIndex(parameterName), inputStream);

	}

	public void setNClob(String parameterName, Reader reader)
			throws SQLException {
		setNClob(findParameterIndex(parameterName), reader);

	}

	/**
	 * The value is fetched, and `lastValue` is updated, before the cast. A failed cast therefore
	 * still leaves `wasNull` describing the fetched value.
	 */
	@Override
	public Object getObject(int parameterIndex, Class type)
			throws SQLException {
		Object o = fetchValue(parameterIndex);
		try {
			// `Class.cast` returns null for a null value without throwing, so a null output
			// parameter gives null for any requested type.
			return type.cast(o);
		} catch (ClassCastException e) {
			// Converts the `ClassCastException` into an `SQLException`. The message names only the
			// requested type, and the original exception is not passed on.
			throw SqlErrors.create(
					"Unable to cast to " + type.toString(),
					217353);
		}

	};

	/**
	 * Despite the parameter's name, this is a parameter name; it is resolved to an index before
	 * the cast form runs.
	 */
	@Override
	public Object getObject(String parameterIndex, Class type)
			throws SQLException {
		return getObject(findParameterIndex(parameterIndex), type);
	}

	/**
	 * Each `SQLType` overload replaces the type with `getVendorTypeNumber()`, which is unboxed to
	 * an int. A type whose vendor number is null therefore throws a `NullPointerException` before
	 * any delegation.
	 */
	@Override
	public void setObject(String parameterIndex, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
		setObject(parameterIndex, x, targetSqlType.getVendorTypeNumber(), scaleOrLength);
	}

	@Override
	public void setObject(String parameterIndex, Object x, SQLType targetSqlType) throws SQLException {
		setObject(parameterIndex, x, targetSqlType.getVendorTypeNumber());
	}

	/**
	 * Converts the `SQLType` to its vendor number and reuses the int form, so only the index check
	 * results.
	 */
	@Override
	public void registerOutParameter(int parameterIndex, SQLType sqlType) throws SQLException {
		registerOutParameter(parameterIndex, sqlType.getVendorTypeNumber());
	}

	@Override
	public void registerOutParameter(int parameterIndex, SQLType sqlType, int scale) throws SQLException {
		registerOutParameter(parameterIndex, sqlType.getVendorTypeNumber(), scale);
	}

	@Override
	public void registerOutParameter(int parameterIndex, SQLType sqlType, String typeName) throws SQLException {
		registerOutParameter(parameterIndex, sqlType.getVendorTypeNumber(), typeName);
	}

	/**
	 * Passes the name to the int-type name overload, which performs the lookup. An unknown name
	 * fails there, after the vendor number has been read.
	 */
	@Override
	public void registerOutParameter(String parameterIndex, SQLType sqlType) throws SQLException {
		registerOutParameter(parameterIndex, sqlType.getVendorTypeNumber());
	}

	@Override
	public void registerOutParameter(String parameterIndex, SQLType sqlType, int scale) throws SQLException {
		registerOutParameter(parameterIndex, sqlType.getVendorTypeNumber(), scale);
	}

	@Override
	public void registerOutParameter(String parameterIndex, SQLType sqlType, String typeName) throws SQLException {
		registerOutParameter(parameterIndex, sqlType.getVendorTypeNumber(), typeName);
	}

}
