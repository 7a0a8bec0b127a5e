/*
 * Implements JDBC CallableStatement on top of PreparedStatementImpl. At construction, each
 * IndexKeyOption found among the statement's parameters becomes a nested procedure call. For each
 * one, its metadata is fetched, its parameter count is checked and a CallableHolder is stored in
 * procParams. fetchProcedureOutput runs one nested call: it copies a slice of the current batch
 * row into the nested statement, executes it, and writes values and the return value back into
 * this statement's parameter buffer. Typed getters read a raw slot through getColumnValue and
 * convert it with ValueConverter. Named setters and getters first resolve the name to a 1-based
 * index with findParameterIndex.
 */
package com.valsalia.sql;

import com.valsalia.cache.Placeholder;
import com.valsalia.global.BucketTable;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;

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

/**
 * Named access only works for names held in paramsByName, either this statement's own or a nested
 * procedure statement's; any other name fails in findParameterIndex before a setter or getter
 * runs.
 */
public class CallableStatementImpl extends PreparedStatementImpl implements
        CallableStatement {

    /**
     * Maps a parameter name to its Placeholder. It is created on first use by getOrCreateParam and
     * is null until then.
     */
    private BucketTable paramsByName;
    /**
     * Maps each IndexKeyOption taken from the statement's parameters to the CallableHolder that
     * runs it. It stays null until the first registration and is set back to null by close.
     */
    protected BucketTable procParams;
    /**
     * Raw value from the most recent successful getColumnValue, which wasNull reads; close resets
     * it to null.
     */
    private Object lastValue = null;

    /**
     * After super returns, statement.parameters is scanned in order and each IndexKeyOption entry
     * is registered. A parameter-count mismatch in any nested procedure therefore makes
     * construction throw.
     */
    public CallableStatementImpl(AbstractConnection con, String strsql, int rsType,
            int rsConcur, int rsHoldability) throws SQLException {
        super(con, strsql, rsType, rsConcur, rsHoldability, null);
        int i = 0;
        for (; i < statement.parameters.length; i++)
            if (statement.parameters[i] instanceof IndexKeyOption)
                registerProcedure((IndexKeyOption) statement.parameters[i]);
    }

    /**
     * Turns a name into the 1-based index the index-based methods expect. This statement's own
     * names are checked first. Otherwise each nested procedure with key columns is searched, and a
     * hit is shifted by the index of that procedure's first key column. Example: a nested
     * parameter at index 1, in a procedure whose first key column has index 4, resolves to 4 + 1 +
     * 1 = 6.
     */
    protected int findParameterIndex(String name) throws SQLException {
        if (paramsByName != null) {
            Placeholder p = (Placeholder) paramsByName.get(name);
            if (p != null)
                return p.getIndex() + 1;
        }
        if (procParams != null) {
            Object[] keys = procParams.keys();
            for (int i = 0; i < keys.length; i++) {
                // A procedure without keyColumns has no slice in this statement's parameters, so
                // its names can't be mapped to an index here and it is skipped.
                if (((IndexKeyOption) keys[i]).keyColumns == null)
                    continue;
                int offset = ((IndexKeyOption) keys[i]).keyColumns[0].getIndex();
                CallableHolder holder = (CallableHolder) procParams.get(keys[i]);
                if (holder.callable.paramsByName != null) {
                    Placeholder p = (Placeholder) holder.callable.paramsByName
                            .get(name);
                    if (p != null)
                        return offset + p.getIndex() + 1;
                }
            }
        }
        // Reached when no table knows the name, including when both paramsByName and procParams
        // are still null, as after close.
        throw SQLState.SQLException("An invalid parameter name " + name,
                139299);
    }

    /**
     * Returns the Placeholder for a name, creating it the first time with the next free index
     * taken from statement.descriptor.index, which is then advanced. Asking again for the same
     * name returns the same Placeholder and uses up no further index. Example: with
     * descriptor.index at 2, new names a then b get indexes 2 and 3, and findParameterIndex
     * reports them as 3 and 4.
     */
    protected Placeholder getOrCreateParam(String name) {
        if (paramsByName == null) {
            paramsByName = new BucketTable(100, true);
        }
        Placeholder p = (Placeholder) paramsByName.get(name);
        if (p == null) {
            p = new Placeholder(statement.descriptor.index++);
            p.setName(name);
            paramsByName.put(name, p);
        }
        return p;
    }

    /**
     * Looks up the procedure named by keyName in the connection's current catalog. Its declared
     * parameter count must equal the option's key count; for example, a three-parameter procedure
     * given two keys throws. Only then is a CallableHolder built from the metadata's SQL and
     * stored under the option, with procParams created on first need.
     */
    private void registerProcedure(IndexKeyOption indexOption)
            throws SQLException {
        CallableMetaData p = connection.getProcedureMetaData(connection.getCatalog(), null,
                indexOption.keyName);
        if (p.paramMetaData.getParameterCount() != indexOption.getKeyCount())
            throw SQLState.SQLException(
                    "Call Stored procedure with wrong parameter count.",
                    270337);
        CallableHolder holder = new CallableHolder(connection, this, p.sql);
        if (procParams == null) {
            procParams = new BucketTable(100, true);
        }
        procParams.put(indexOption, holder);
    }

    /**
     * Calls the nested procedure and copies its parameter and return values
     * back into this statement's parameter buffer.
     *
     * @param row receives the procedure's result values
     * @param indexOption the procedure call within this statement
     * @param mode execution mode passed to the connection
     */
    protected void fetchProcedureOutput(ObjectArrayList row,
            IndexKeyOption indexOption, int mode) throws SQLException {
        // Size before the call. The procedure's return value is the first element executeStatements
        // appends after this point.
        int prevSize = row.size();
        // The holder is the one registerProcedure stored for this exact option during
        // construction.
        CallableHolder holder = (CallableHolder) procParams.get(indexOption);
        if (indexOption.keyColumns != null) {
            int offset = indexOption.keyColumns[0].getIndex();
            // prepare input and output values
            holder.callable.setObject(1, null);
            // The slice width is the width of the nested statement's row 0; source slots start at
            // offset in this statement's current batch row, batchCount. Flags and values are both
            // copied. Example: offset 2 and width 3 copy slots 2, 3 and 4 into slots 0, 1 and 2.
            for (int i = 0; i < holder.callable.paramBuffer.flagRows[0].length; i++) {
                holder.callable.paramBuffer.flagRows[0][i] = paramBuffer.flagRows[paramBuffer.batchCount][offset
                        + i];
                holder.callable.paramBuffer.valueRows[0][i] = paramBuffer.valueRows[paramBuffer.batchCount][offset
                        + i];
            }
        }
        // call procedure
        connection.executeStatements(row, holder.callable, mode,
                holder.callable.statement, holder.callable.paramBuffer, null);

        // After the call only values, not flags, are copied back over the same slice, so whatever
        // the nested call left in its row 0 replaces the inputs in this statement's current batch
        // row.
        if (indexOption.keyColumns != null) {
            int offset = indexOption.keyColumns[0].getIndex();
            // update parameterBuffer according to output parameter value.
            for (int i = 0; i < holder.callable.paramBuffer.flagRows[0].length; i++) {
                paramBuffer.valueRows[paramBuffer.batchCount][offset + i] = holder.callable.paramBuffer.valueRows[0][i];
            }
        }
        // Done only when keyRef is set. The element found at prevSize goes into the slot keyRef
        // points at; any further elements the call appended stay in row for the caller.
        if (indexOption.keyRef != null) {
            int pos = indexOption.keyRef.getIndex();
            // store the procedure's return value in the parameter buffer.
            paramBuffer.valueRows[paramBuffer.batchCount][pos] = row
                    .get(prevSize);
        }
    }

    /**
     * Closes every nested procedure statement, then drops both name tables and lastValue, and only
     * then lets the parent close. From here on every named lookup throws.
     */
    public void close() throws SQLException {
        if (procParams != null) {
            Object[] keys = procParams.values();
            for (int i = 0; i < keys.length; i++) {
                ((CallableHolder) keys[i]).closeCallable();
                // This clears only the slot of the array returned by values(); the table itself is
                // emptied by clear below.
                keys[i] = null;
            }
            procParams.clear();
            procParams = null;
        }
        if (paramsByName != null) {
            paramsByName.clear();
            paramsByName = null;
        }
        lastValue = null;
        super.close();
    }

    /**
     * Reads 1-based slot columnIndex from getParamValues() and keeps it for wasNull. A
     * NullPointerException is reported as no current row. An index outside the array, such as 0,
     * which becomes -1, is reported as an invalid column index. On either failure lastValue keeps
     * its earlier value.
     */
    protected Object getColumnValue(int columnIndex) throws SQLException {
        try {
            lastValue = getParamValues()[columnIndex - 1];
            return lastValue;
        } catch (NullPointerException e) {
            throw SQLState.SQLException(
                    "Please move the cursor to a data row first!",
                    139264);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw SQLState.SQLException("Invalid column index: " + columnIndex,
                    139299);
        }
    }

    /**
     * Registering an out parameter only marks the index as set through markParamSet; the scale and
     * typeName overloads end up doing exactly this too.
     */
    public void registerOutParameter(int parameterIndex, int sqlType)
            throws SQLException {
        markParamSet(parameterIndex);
    }

    public void registerOutParameter(int parameterIndex, int sqlType, int scale)
            throws SQLException {
        registerOutParameter(parameterIndex, sqlType);
    }

    /**
     * Reflects the raw slot read last by any getter, before conversion, and is true after close
     * until the next read.
     */
    public boolean wasNull() throws SQLException {
        return lastValue == null;
    }

    /**
     * Each typed getter reads the raw slot with getColumnValue and passes it, with the text from
     * getCurrentSql(), to the matching ValueConverter method.
     */
    public String getString(int parameterIndex) throws SQLException {
        return ValueConverter.asString(getColumnValue(parameterIndex),
                getCurrentSql());
    }

    /**
     * The only ValueConverter call in this class made without the current SQL text.
     */
    public boolean getBoolean(int parameterIndex) throws SQLException {
        return ValueConverter.toBoolean(getColumnValue(parameterIndex));
    }

    public byte getByte(int parameterIndex) throws SQLException {
        return ValueConverter.toByte(getColumnValue(parameterIndex),
                getCurrentSql());
    }

    public short getShort(int parameterIndex) throws SQLException {
        return ValueConverter.toShort(getColumnValue(parameterIndex),
                getCurrentSql());
    }

    public int getInt(int parameterIndex) throws SQLException {
        return ValueConverter.toInt(getColumnValue(parameterIndex),
                getCurrentSql());
    }

    public long getLong(int parameterIndex) throws SQLException {
        return ValueConverter.toLong(getColumnValue(parameterIndex),
                getCurrentSql());
    }

    public float getFloat(int parameterIndex) throws SQLException {
        return ValueConverter.toFloatValue(getColumnValue(parameterIndex),
                getCurrentSql());
    }

    public double getDouble(int parameterIndex) throws SQLException {
        return ValueConverter.toDoubleValue(getColumnValue(parameterIndex),
                getCurrentSql());
    }

    /**
     * This scale form passes the scale to toScaledBigDecimal; the one-argument form further down
     * uses toBigDecimal instead.
     */
    public BigDecimal getBigDecimal(int parameterIndex, int scale)
            throws SQLException {
        return ValueConverter.toScaledBigDecimal(getColumnValue(parameterIndex),
                scale, getCurrentSql());
    }

    public byte[] getBytes(int parameterIndex) throws SQLException {
        return ValueConverter
                .toBytes(getColumnValue(parameterIndex), getCurrentSql());
    }

    public Date getDate(int parameterIndex) throws SQLException {
        return ValueConverter
                .toDate(getColumnValue(parameterIndex), getCurrentSql());
    }

    public Time getTime(int parameterIndex) throws SQLException {
        return ValueConverter
                .toTime(getColumnValue(parameterIndex), getCurrentSql());
    }

    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        return ValueConverter.toTimestamp(getColumnValue(parameterIndex),
                getCurrentSql());
    }

    /**
     * No conversion: the caller gets whatever object is stored in the slot.
     */
    public Object getObject(int parameterIndex) throws SQLException {
        return getColumnValue(parameterIndex);
    }

    public void registerOutParameter(int parameterIndex, int sqlType,
            String typeName) throws SQLException {
        markParamSet(parameterIndex);
    }

    /**
     * The Calendar variants pass cal on to the ValueConverter method along with the raw value and
     * the SQL text.
     */
    public Timestamp getTimestamp(int parameterIndex, Calendar cal)
            throws SQLException {
        return ValueConverter.toTimestampWithCalendar(getColumnValue(parameterIndex),
                cal, getCurrentSql());
    }

    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        return ValueConverter.toDateWithCalendar(getColumnValue(parameterIndex),
                cal, getCurrentSql());
    }

    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        return ValueConverter.toTimeWithCalendar(getColumnValue(parameterIndex),
                cal, getCurrentSql());
    }

    /**
     * A null slot gives null and a stored java.sql.Array is returned as is; any other value throws
     * with its class name and text in the message.
     */
    public java.sql.Array getArray(int i) throws SQLException {
        Object value = getColumnValue(i);
        if (value == null)
            return null;
        if (value instanceof Array)
            return (Array) value;
        throw SQLState.SQLException("Failed to get a java.sql.Array object from "
                + value.getClass().getName() + ": " + value,
                139264);
    }

    public Clob getClob(int parameterIndex) throws SQLException {
        return ValueConverter.toClob(getColumnValue(parameterIndex),
                getCurrentSql());
    }

    public Blob getBlob(int parameterIndex) throws SQLException {
        return ValueConverter.toBlob(getColumnValue(parameterIndex),
                getCurrentSql());
    }

    /**
     * Same checks as getArray, for java.sql.Ref values.
     */
    public Ref getRef(int i) throws SQLException {
        Object value = getColumnValue(i);
        if (value == null)
            return null;
        if (value instanceof Ref)
            return (Ref) value;
        throw SQLState.SQLException("Failed to get a java.sql.Ref value  from "
                + value.getClass().getName() + ": " + value,
                139264);
    }

    /**
     * Gives the same raw slot value as getObject(int).
     */
    public Object getObject(int i, Map map) throws SQLException {
        return getColumnValue(i);
    }

    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        return ValueConverter.toBigDecimal(getColumnValue(parameterIndex),
                getCurrentSql());
    }

    /**
     * The name is resolved first, so an unknown name throws before any index is marked.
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

    /**
     * Conversion to java.net.URL is left entirely to ValueConverter.toURL.
     */
    public java.net.URL getURL(int parameterIndex) throws SQLException {
        return ValueConverter.toURL(getColumnValue(parameterIndex),
                getCurrentSql());
    }

    /**
     * Each named setter has this shape: resolve the name to its 1-based index, which may lie
     * inside a nested procedure's slice, and let the index setter do the work.
     */
    public void setURL(String parameterName, java.net.URL val)
            throws SQLException {
        setURL(findParameterIndex(parameterName), val);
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

    public void setDate(String parameterName, Date x) throws SQLException {
        setDate(findParameterIndex(parameterName), x);
    }

    public void setTime(String parameterName, Time x) throws SQLException {
        setTime(findParameterIndex(parameterName), x);
    }

    public void setTimestamp(String parameterName, Timestamp x)
            throws SQLException {
        setTimestamp(findParameterIndex(parameterName), x);
    }

    /**
     * The int-length stream setters resolve to the int overloads of the parent; the long-length
     * ones further down resolve to the long overloads.
     */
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

    public void setDate(String parameterName, Date x, Calendar cal)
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

    /**
     * typeName is passed through unchanged to the index form of setNull.
     */
    public void setNull(String parameterName, int sqlType, String typeName)
            throws SQLException {
        setNull(findParameterIndex(parameterName), sqlType, typeName);
    }

    /**
     * Named getters mirror the setters: resolve, then call the index getter, which also updates
     * lastValue.
     */
    public String getString(String parameterName) throws SQLException {
        return getString(findParameterIndex(parameterName));
    }

    public boolean getBoolean(String parameterName) throws SQLException {
        return getBoolean(findParameterIndex(parameterName));
    }

    public byte getByte(String parameterName) throws SQLException {
        return getByte(findParameterIndex(parameterName));
    }

    public short getShort(String parameterName) throws SQLException {
        return getShort(findParameterIndex(parameterName));
    }

    public int getInt(String parameterName) throws SQLException {
        return getInt(findParameterIndex(parameterName));
    }

    public long getLong(String parameterName) throws SQLException {
        return getLong(findParameterIndex(parameterName));
    }

    public float getFloat(String parameterName) throws SQLException {
        return getFloat(findParameterIndex(parameterName));
    }

    public double getDouble(String parameterName) throws SQLException {
        return getDouble(findParameterIndex(parameterName));
    }

    public byte[] getBytes(String parameterName) throws SQLException {
        return getBytes(findParameterIndex(parameterName));
    }

    public Date getDate(String parameterName) throws SQLException {
        return getDate(findParameterIndex(parameterName));
    }

    public Time getTime(String parameterName) throws SQLException {
        return getTime(findParameterIndex(parameterName));
    }

    public Timestamp getTimestamp(String parameterName) throws SQLException {
        return getTimestamp(findParameterIndex(parameterName));
    }

    public Object getObject(String parameterName) throws SQLException {
        return getObject(findParameterIndex(parameterName));
    }

    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        return getBigDecimal(findParameterIndex(parameterName));
    }

    public Object getObject(String parameterName, Map map) throws SQLException {
        return getObject(findParameterIndex(parameterName), map);
    }

    public Ref getRef(String parameterName) throws SQLException {
        return getRef(findParameterIndex(parameterName));
    }

    public Blob getBlob(String parameterName) throws SQLException {
        return getBlob(findParameterIndex(parameterName));
    }

    public Clob getClob(String parameterName) throws SQLException {
        return getClob(findParameterIndex(parameterName));
    }

    public Array getArray(String parameterName) throws SQLException {
        return getArray(findParameterIndex(parameterName));
    }

    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        return getDate(findParameterIndex(parameterName), cal);
    }

    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        return getTime(findParameterIndex(parameterName), cal);
    }

    public Timestamp getTimestamp(String parameterName, Calendar cal)
            throws SQLException {
        return getTimestamp(findParameterIndex(parameterName), cal);
    }

    public URL getURL(String parameterName) throws SQLException {
        return getURL(findParameterIndex(parameterName));
    }

    /**
     * The reader is built from getString, so the value first goes through ValueConverter.asString;
     * a null value gives a null reader.
     */
    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        String value = getString(parameterIndex);
        return value == null ? null : new java.io.StringReader(value);
    }

    public Reader getCharacterStream(String parameterName) throws SQLException {
        return getCharacterStream(findParameterIndex(parameterName));
    }

    /**
     * The national-character variants reuse the plain character methods with no extra handling.
     */
    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        return getCharacterStream(parameterIndex);
    }

    public Reader getNCharacterStream(String parameterName) throws SQLException {
        return getCharacterStream(findParameterIndex(parameterName));
    }

    public String getNString(int parameterIndex) throws SQLException {
        return getString(parameterIndex);
    }

    public String getNString(String parameterName) throws SQLException {
        return getString(findParameterIndex(parameterName));
    }

    public java.sql.NClob getNClob(int parameterIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    /**
     * The name is resolved before the unsupported call, so an unknown name gives the invalid-name
     * SQLException rather than SQLFeatureNotSupportedException. The RowId and SQLXML named getters
     * behave the same way.
     */
    public java.sql.NClob getNClob(String parameterName) throws SQLException {
        return getNClob(findParameterIndex(parameterName));
    }

    public java.sql.RowId getRowId(int parameterIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.sql.RowId getRowId(String parameterName) throws SQLException {
        return getRowId(findParameterIndex(parameterName));
    }

    public java.sql.SQLXML getSQLXML(int parameterIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.sql.SQLXML getSQLXML(String parameterName) throws SQLException {
        return getSQLXML(findParameterIndex(parameterName));
    }

    /** The parameter's value when it is of the asked type; no other conversion is made. */
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        // Goes through getObject(int), so lastValue is updated even when the type check then
        // fails.
        Object value = getObject(parameterIndex);
        // type.cast(null) returns null, so a null slot comes back as null whatever type is
        // requested.
        if (value == null || type.isInstance(value))
            return type.cast(value);
        // Built directly with new SQLException rather than through SQLState.SQLException like the
        // other failures in this class.
        throw new SQLException("Can't convert " + value.getClass().getName() + " to " + type.getName());
    }

    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        return getObject(findParameterIndex(parameterName), type);
    }

    /**
     * The long-length and no-length stream setters delegate the same way as the int-length ones.
     */
    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        setAsciiStream(findParameterIndex(parameterName), x, length);
    }

    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        setAsciiStream(findParameterIndex(parameterName), x);
    }

    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        setBinaryStream(findParameterIndex(parameterName), x, length);
    }

    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        setBinaryStream(findParameterIndex(parameterName), x);
    }

    /**
     * Blob, Clob and NClob values, whether objects or streams, are only looked up by name here;
     * the index setters decide how they are stored.
     */
    public void setBlob(String parameterName, Blob x) throws SQLException {
        setBlob(findParameterIndex(parameterName), x);
    }

    public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
        setBlob(findParameterIndex(parameterName), inputStream, length);
    }

    public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
        setBlob(findParameterIndex(parameterName), inputStream);
    }

    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        setCharacterStream(findParameterIndex(parameterName), reader, length);
    }

    public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
        setCharacterStream(findParameterIndex(parameterName), reader);
    }

    public void setClob(String parameterName, Clob x) throws SQLException {
        setClob(findParameterIndex(parameterName), x);
    }

    public void setClob(String parameterName, Reader reader, long length) throws SQLException {
        setClob(findParameterIndex(parameterName), reader, length);
    }

    public void setClob(String parameterName, Reader reader) throws SQLException {
        setClob(findParameterIndex(parameterName), reader);
    }

    public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
        setNCharacterStream(findParameterIndex(parameterName), value, length);
    }

    public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
        setNCharacterStream(findParameterIndex(parameterName), value);
    }

    public void setNClob(String parameterName, java.sql.NClob value) throws SQLException {
        setNClob(findParameterIndex(parameterName), value);
    }

    public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
        setNClob(findParameterIndex(parameterName), reader, length);
    }

    public void setNClob(String parameterName, Reader reader) throws SQLException {
        setNClob(findParameterIndex(parameterName), reader);
    }

    public void setNString(String parameterName, String value) throws SQLException {
        setNString(findParameterIndex(parameterName), value);
    }

    /**
     * Whether a RowId or SQLXML value is accepted is decided by the index setter; only the name
     * lookup happens here.
     */
    public void setRowId(String parameterName, java.sql.RowId x) throws SQLException {
        setRowId(findParameterIndex(parameterName), x);
    }

    public void setSQLXML(String parameterName, java.sql.SQLXML xmlObject) throws SQLException {
        setSQLXML(findParameterIndex(parameterName), xmlObject);
    }

} // class
