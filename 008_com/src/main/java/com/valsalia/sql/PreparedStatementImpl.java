/*
 * Implements JDBC prepared statements over a CachedQuery that the connection looks up by SQL text.
 * Parameter values live in rows of flag and value arrays kept in the query's ParameterState;
 * parameterFlags and parameterValues point at the current row, and the setters store through
 * setParameterValue. The execute methods validate that row, then hand the handle and
 * connectionOwner to the inherited executeCachedValue. addBatch records row ranges in batchSql and
 * moves to a fresh row, executeBatch replays the ranges through executeCached, clearBatch rewinds
 * to row 0, and close releases the handle.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.CharStringBuilder;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.json.AbstractJsonNode;
import com.dorlafen.sql.ResultSetMetaDataImpl;
import com.dorlafen.sql.SqlTypeUtil;
import com.valsalia.e.ParameterState;
import com.valsalia.xml.ValueWrapper;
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
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class PreparedStatementImpl extends StatementImpl implements PreparedStatement {
    /**
     * This is the shared query entry from the connection. Its ParameterState owns the batch rows,
     * and close sets this field to null after releasing it.
     */
    protected CachedQuery handle = null;
    /**
     * Set whenever a row is selected or cleared; validateParameters scans only while it is true
     * and then resets it, and setParameterValue never sets it.
     */
    private boolean paramsChanged = false;
    /**
     * Taken from handle.paramSpec.count; at zero no rows are allocated and the current row arrays
     * stay null.
     */
    private int parameterCount = 0;
    /**
     * Flag bytes of the current row: bits 1 and 4 come from setParameterValue, bit 2 from
     * setParameterFlag; any nonzero byte counts as set.
     */
    protected byte[] parameterFlags;
    /**
     * Values of the current row, slot 0 holding JDBC parameter 1; it always belongs to the same
     * row as parameterFlags.
     */
    private Object[] parameterValues;
    /**
     * Passed unchanged to every execution and to the batch ResultHolder.
     */
    private Object connectionOwner;

    /**
     * Treats the stream as raw bytes, exactly like setBinaryStream, with no character decoding.
     */
    @Override
    public void setUnicodeStream(int parameterIndex, InputStream inputStream, int length) throws SQLException {
        if (inputStream == null) {
            this.setParameterValue(parameterIndex, null);
        } else {
            this.setBinaryStream(parameterIndex, inputStream, length);
        }

    }

    public int getParameterCount() {
        return parameterCount;
    }

    protected Object[] getParameterValues() {
        return parameterValues;
    }

    /**
     * Points the current arrays at row n, which ensureBatchCapacity must already have created, and
     * forces the next validation to scan that row.
     */
    private void selectBatchSlot(int n) {
        if (this.parameterCount > 0) {
            this.paramsChanged = true;
            this.parameterFlags = this.handle.paramState.flagRows[n];
            this.parameterValues = this.handle.paramState.valueRows[n];
        }

    }

    /**
     * Grows the row tables to n + 100 rows when fewer than n + 1 exist. It copies the old row
     * references so filled rows survive, and gives each new row fresh arrays of parameterCount
     * entries. For example, 100 rows with n = 100 become 200 rows, and the first call, n = 0 with
     * no rows, makes 100.
     */
    private void ensureBatchCapacity(int n) {
        if (this.parameterCount > 0) {
            int currentRows = this.handle.paramState.valueRows == null ? 0 : this.handle.paramState.valueRows.length;
            if (currentRows < n + 1) {
                int newSize = n + 100;
                byte[][] flagRows = new byte[newSize][];
                Object[][] valueRows = new Object[flagRows.length][];
                if (currentRows > 0) {
                    System.arraycopy(this.handle.paramState.flagRows, 0, flagRows, 0, currentRows);
                    System.arraycopy(this.handle.paramState.valueRows, 0, valueRows, 0, currentRows);
                }

                for (int row = currentRows; row < newSize; ++row) {
                    flagRows[row] = new byte[this.parameterCount];
                    valueRows[row] = new Object[this.parameterCount];
                }

                this.handle.paramState.flagRows = flagRows;
                this.handle.paramState.valueRows = valueRows;
            }
        }

    }

    /**
     * On first use of the cached query this builds the ParameterState, and for callable statements
     * the name map and each parameter's metadata. A reused state only has its batch count reset
     * and keeps its old rows, so row 0 still holds the flags and values left in it. parameterCount
     * must be set before ensureBatchCapacity and selectBatchSlot, because both do nothing while it
     * is zero.
     */
    protected PreparedStatementImpl(BaseConnection baseConnection, String str,
                                    int i, int i1, int i2, Object connectionOwner)
            throws SQLException {
        super(baseConnection, i, i1, i2);
        this.handle = baseConnection.getCachedQuery(str, false);
        if (this.handle.paramState == null) {
            this.handle.newlyCreated = true;
            this.handle.paramState = new ParameterState();
            if (this instanceof CallableStatement) {
                if (this.handle.parameterMap == null) {
                    this.handle.parameterMap = new ObjectHashMap(32, true);
                }

                for (int index = 0; index < this.handle.paramMetas.length; ++index) {
                    this.handle.getParameterMeta(index, this);
                }
            }
        } else {
            this.handle.paramState.batchCount = 0;
        }

        this.parameterCount = this.handle.paramSpec.count;
        this.ensureBatchCapacity(0);
        this.selectBatchSlot(0);
        this.connectionOwner = connectionOwner;
        this.setPoolable(true);
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        this.checkOpen();
        this.validateParameters();
        // The result is cast to ResultSet, so a result of any other type fails with
        // ClassCastException.
        return (ResultSet) this.executeCachedValue(69, this.handle, this.connectionOwner);
    }

    @Override
    public int executeUpdate() throws SQLException {
        this.checkOpen();
        this.validateParameters();
        Object result = this.executeCachedValue(71, this.handle, this.connectionOwner);
        // A null result is reported as zero updated rows.
        return result == null ? 0 : ((Number) result).intValue();
    }

    /**
     * Binds oArr[0] to parameter 1 and so on, then runs with the caller's operation code without
     * calling validateParameters. It returns the inherited items list as an array, and a null oArr
     * binds nothing and keeps the current values.
     */
    public Object[] executeWithArgs(int n, Object[] oArr) throws SQLException {
        this.checkOpen();
        if (oArr != null) {
            for (int index = 0; index < oArr.length; ++index) {
                this.setParameterValue(index + 1, oArr[index]);
            }
        }

        this.executeCachedValue(n, this.handle, this.connectionOwner);
        return this.items.toArray();
    }

    /**
     * Marks a 1-based parameter as set through bit 2 without storing a value, which is enough for
     * validateParameters. A null flag array, as after close or with no parameters, becomes the
     * "hasn't any parameter" error. An out-of-range index reports the valid range, and ++i
     * restores the caller's number, so index 0 reports "used 0".
     */
    protected void setParameterFlag(int i) throws SQLException {
        try {
            byte[] bArr = this.parameterFlags;
            --i;
            byte b = (byte) (bArr[i] | 2);
            bArr[i] = b;
        } catch (NullPointerException e) {
            throw SqlErrors.create("Your statment hasn't any parameter!", 139299);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw SqlErrors.create("ParameterIndex is from 1 to " + this.parameterValues.length +
                    ", but you have used " + ++i, 139299);
        }
    }

    private void setParameterValue(int i, Object object) throws SQLException {
        try {
            // Converts the 1-based JDBC index to an array slot; index 3 writes slot 2.
            --i;
            // bit 1: parameter was set, bit 4: a value is currently held
            byte[] bArr = this.parameterFlags;
            bArr[i] = (byte) (bArr[i] | 1);
            bArr = this.parameterFlags;
            bArr[i] = (byte) (bArr[i] | 4);
            this.parameterValues[i] = object;
        } catch (NullPointerException e) {
            throw SqlErrors.create("Your statment hasn't any parameter!", 139299);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw SqlErrors.create("ParameterIndex is from 1 to " + this.parameterValues.length +
                    ", but you have used " + ++i, 139299);
        }
    }

    /**
     * The SQL type is ignored; the null is stored with the set bits, so it passes validation.
     */
    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        this.setParameterValue(parameterIndex, null);
    }

    @Override
    public void setBoolean(int parameterIndex, boolean b) throws SQLException {
        this.setParameterValue(parameterIndex, b ? Boolean.TRUE : Boolean.FALSE);
    }

    @Override
    public void setByte(int parameterIndex, byte b) throws SQLException {
        this.setParameterValue(parameterIndex, new Byte(b));
    }

    @Override
    public void setShort(int parameterIndex, short n) throws SQLException {
        this.setParameterValue(parameterIndex, new Short(n));
    }

    @Override
    public void setInt(int parameterIndex, int n) throws SQLException {
        this.setParameterValue(parameterIndex, ValueConverter.boxInt(n));
    }

    @Override
    public void setLong(int parameterIndex, long v) throws SQLException {
        this.setParameterValue(parameterIndex, ValueConverter.boxLongAsNumber(v));
    }

    @Override
    public void setFloat(int parameterIndex, float f) throws SQLException {
        this.setParameterValue(parameterIndex, new Float(f));
    }

    @Override
    public void setDouble(int parameterIndex, double d) throws SQLException {
        this.setParameterValue(parameterIndex, ValueConverter.boxDouble(d));
    }

    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal bigDecimal) throws SQLException {
        this.setParameterValue(parameterIndex, bigDecimal);
    }

    @Override
    public void setString(int parameterIndex, String s) throws SQLException {
        this.setParameterValue(parameterIndex, s);
    }

    @Override
    public void setBytes(int parameterIndex, byte[] buf) throws SQLException {
        this.setParameterValue(parameterIndex, buf);
    }

    @Override
    public void setDate(int parameterIndex, Date date) throws SQLException {
        // Uses the inherited session calendar, so the single-argument date, time and timestamp
        // setters convert like their calendar forms.
        this.setDate(parameterIndex, date, this.getSessionCalendar());
    }

    @Override
    public void setTime(int parameterIndex, Time time) throws SQLException {
        this.setTime(parameterIndex, time, this.getSessionCalendar());
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp timestamp) throws SQLException {
        this.setTimestamp(parameterIndex, timestamp, this.getSessionCalendar());
    }

    /**
     * Bytes are stored as read, without any ASCII decoding.
     */
    @Override
    public void setAsciiStream(int parameterIndex, InputStream inputStream, int length) throws SQLException {
        if (inputStream == null) {
            this.setParameterValue(parameterIndex, null);
        } else {
            this.setBinaryStream(parameterIndex, inputStream, length);
        }

    }

    /**
     * A length of zero or more fixes the array size and reads until it is full or read returns
     * zero or less. So length 10 with only 6 bytes available stores 10 bytes, the last 4 zero. A
     * negative length reads 1 KB chunks into a growing buffer until end of stream. An IOException
     * becomes an SQLException.
     */
    @Override
    public void setBinaryStream(int parameterIndex, InputStream inputStream, int length) throws SQLException {
        if (inputStream == null) {
            this.setParameterValue(parameterIndex, null);
        } else {
            int read;
            byte[] buffer;
            if (length >= 0) {
                buffer = new byte[length];

                try {
                    int off = 0;
                    for (int r; off < length && (r = inputStream.read(buffer, off, length - off)) > 0;) off += r;
                } catch (IOException e) {
                    throw SqlErrors.wrap(e, 393216);
                }

                this.setParameterValue(parameterIndex, buffer);
            } else {
                buffer = new byte[1024];
                BinaryBuffer collected = new BinaryBuffer(4096);

                try {
                    // Each chunk adds only the count actually read, so a partial last read adds no
                    // stray bytes.
                    while ((read = inputStream.read(buffer)) >= 0) {
                        collected.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    throw SqlErrors.wrap(e, 393216);
                }

                this.setParameterValue(parameterIndex, collected.toByteArray());
            }
        }

    }

    /**
     * Affects only the current row: values become null and bit 4 is removed, while bits 1 and 2
     * remain, so a parameter set earlier still passes validateParameters. Subtracting 4 only when
     * the bit is present leaves the other bits intact.
     */
    @Override
    public void clearParameters() throws SQLException {
        if (this.parameterValues != null) {
            for (int index = 0; index < this.parameterValues.length; ++index) {
                this.parameterValues[index] = null;
                if ((this.parameterFlags[index] & 4) != 0) {
                    byte[] bArr = this.parameterFlags;
                    bArr[index] = (byte) (bArr[index] - 4);
                }
            }

            this.paramsChanged = true;
        }

    }

    /**
     * Rejects the first parameter whose flag byte is zero; flags {5, 0, 2} name parameter 2 in the
     * error.
     */
    private void validateParameters() throws SQLException {
        if (this.paramsChanged) {
            for (int index = 0; index < this.parameterValues.length; ++index) {
                if (this.parameterFlags[index] == 0) {
                    throw SqlErrors.create("Please set value for parameter " + (index + 1) + ".", 139299);
                }
            }

            this.paramsChanged = false;
        }

    }

    /**
     * Converts the value to the Java type matching the JDBC type code, using the connection
     * charset name for text and byte conversions, then stores it. A null skips conversion, and
     * unlisted codes keep the object unchanged. For the binary, long-text and LOB codes, an
     * InputStream or Reader is read in full by the stream setters, with scaleOrLength as its
     * length.
     */
    @Override
    public void setObject(int parameterIndex, Object object, int targetSqlType, int scaleOrLength) throws SQLException {
        if (object != null) {
            switch (targetSqlType) {
                // NUMERIC and DECIMAL in java.sql.Types; scaleOrLength serves as the scale.
                case 2:
                case 3:
                    if (!(object instanceof BigDecimal)) {
                        object = ValueConverter.toScaledBigDecimal(object, scaleOrLength, this.getCharsetName());
                    }
                    break;
                case 1:
                case 12:
                    if (!(object instanceof String)) {
                        object = ValueConverter.toStringValue(object, this.getCharsetName());
                    }
                    break;
                case -7:
                    if (!(object instanceof Boolean)) {
                        object = ValueConverter.toBooleanObject(object, this.getCharsetName());
                    }
                    break;
                case -6:
                    if (!(object instanceof Byte)) {
                        object = new Byte(ValueConverter.toByte(object, this.getCharsetName()));
                    }
                    break;
                // Long and integer targets convert even when the object already has that type.
                case -5:
                    object = ValueConverter.toLongObject(object, this.getCharsetName());
                    break;
                // Byte arrays pass through; other objects are turned into bytes using the charset
                // name.
                case -4:
                case -3:
                case -2:
                case 1113:
                case 1114:
                case 1117:
                    if (object instanceof InputStream) {
                        this.setBinaryStream(parameterIndex, (InputStream) object, scaleOrLength);
                        return;
                    }

                    if (!(object instanceof byte[])) {
                        object = ValueConverter.toBytes(object, this.getCharsetName());
                    }
                    break;
                case -1:
                    if (object instanceof Reader) {
                        this.setCharacterStream(parameterIndex, (Reader) object, scaleOrLength);
                        return;
                    }

                    if (!(object instanceof String)) {
                        object = ValueConverter.toStringValue(object, this.getCharsetName());
                    }
                    break;
                case 4:
                    object = ValueConverter.toIntegerObject(object, this.getCharsetName());
                    break;
                case 5:
                case 1116:
                    if (!(object instanceof Short)) {
                        object = new Short(ValueConverter.toShort(object, this.getCharsetName()));
                    }
                    break;
                case 6:
                case 8:
                    if (!(object instanceof Double)) {
                        object = ValueConverter.toDoubleObject(object, this.getCharsetName(), null);
                    }
                    break;
                case 7:
                    if (!(object instanceof Float)) {
                        object = ValueConverter.toFloatObject(object, this.getCharsetName());
                    }
                    break;
                case 91:
                    if (!(object instanceof Date)) {
                        object = ValueConverter.toDateWithFormats(object, this.getCharsetName(), null);
                    }
                    break;
                case 92:
                    if (!(object instanceof Time)) {
                        object = ValueConverter.toTimeWithFormats(object, this.getCharsetName(), null);
                    }
                    break;
                case 93:
                    if (!(object instanceof Timestamp)) {
                        object = ValueConverter.toTimestampWithFormats(object, this.getCharsetName(), null);
                    }
                    break;
                case 1115:
                    if (!(object instanceof Character)) {
                        object = ValueConverter.toCharacter(object);
                    }
                    break;
                // The object goes through ValueConverter.deserialize whatever its type.
                case 1118:
                case 2000:
                    object = ValueConverter.deserialize(object);
                    break;
                // These targets keep a JSON node or a string and turn anything else into a string.
                case 1132:
                case 1133:
                case 1134:
                    if (!(object instanceof AbstractJsonNode) && !(object instanceof String)) {
                        object = ValueConverter.toStringValue(object, this.getCharsetName());
                    }
                    break;
                // BLOB keeps a byte[] or Blob; other objects go through SqlTypeUtil.toBlob.
                case 2004:
                    if (object instanceof InputStream) {
                        this.setBinaryStream(parameterIndex, (InputStream) object, scaleOrLength);
                        return;
                    }

                    if (!(object instanceof byte[]) && !(object instanceof Blob)) {
                        object = SqlTypeUtil.toBlob(object, this.getCharsetName());
                    }
                    break;
                // CLOB keeps a char[] or Clob; other objects go through SqlTypeUtil.toClob.
                case 2005:
                    if (object instanceof Reader) {
                        this.setCharacterStream(parameterIndex, (Reader) object, scaleOrLength);
                        return;
                    }

                    if (!(object instanceof char[]) && !(object instanceof Clob)) {
                        object = SqlTypeUtil.toClob(object, this.getCharsetName());
                    }
                    break;
                // SQLXML keeps XmlNode, ValueWrapper or String values; anything else becomes a
                // string.
                case 2009:
                    if (!(object instanceof XmlNode) && !(object instanceof ValueWrapper) && !(object instanceof String)) {
                        object = ValueConverter.toStringValue(object, this.getCharsetName());
                    }
            }
        }

        this.setParameterValue(parameterIndex, object);
    }

    /**
     * Passes scale 0 for NUMERIC and DECIMAL and -1 otherwise; the stream setters treat -1 as
     * reading to end of stream.
     */
    @Override
    public void setObject(int parameterIndex, Object object, int targetSqlType) throws SQLException {
        int scale = -1;
        switch (targetSqlType) {
            case 2:
            case 3:
                scale = 0;
                break;
            default:
                scale = -1;
        }

        this.setObject(parameterIndex, object, targetSqlType, scale);
    }

    /**
     * Stores the object as given, with no type conversion.
     */
    @Override
    public void setObject(int parameterIndex, Object object) throws SQLException {
        this.setParameterValue(parameterIndex, object);
    }

    @Override
    public boolean execute() throws SQLException {
        this.checkOpen();
        this.validateParameters();
        // Returns true only when the execution result is a ResultSet.
        return this.executeCachedValue(-80298029, this.handle, this.connectionOwner) instanceof ResultSet;
    }

    @Override
    public void close() throws SQLException {
        super.close();
        // The handle check makes a second close skip the release; the null arrays make later
        // setters fail with the "hasn't any parameter" error.
        if (this.handle != null) {
            connection.releaseResult(this.handle, this.isPoolable());
            this.handle = null;
            this.parameterFlags = null;
            this.parameterValues = null;
        }

    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        this.checkOpen();
        ParameterMeta meta = this.handle.getParameterMeta(0, this);
        if (meta instanceof ResultParameterMeta) {
            Object[] columns = ((QueryColumns) meta.handle).columns;
            return new ResultSetMetaDataImpl(((ResultParameterMeta) meta).resultSource,
                    SourceColumn.describeColumns(columns, this.getCharsetName()));
        } else {
            return null;
        }
    }

    /**
     * Converts with the given calendar before storing; setTime and setDate below follow the same
     * pattern.
     */
    @Override
    public void setTimestamp(int parameterIndex, Timestamp timestamp, Calendar calendar) throws SQLException {
        this.setParameterValue(parameterIndex,
                ValueConverter.toTimestampWithCalendar(timestamp, calendar, null, null, false));
    }

    @Override
    public void setTime(int parameterIndex, Time time, Calendar calendar) throws SQLException {
        this.setParameterValue(parameterIndex, ValueConverter.toTimeWithCalendar(time, calendar, null, null, false));
    }

    @Override
    public void setDate(int parameterIndex, Date date, Calendar calendar) throws SQLException {
        this.setParameterValue(parameterIndex, ValueConverter.toDateWithCalendar(date, calendar, null, null, false));
    }

    @Override
    public void setArray(int parameterIndex, Array array) throws SQLException {
        this.setParameterValue(parameterIndex, array);
    }

    @Override
    public void setClob(int parameterIndex, Clob clob) throws SQLException {
        if (clob == null) {
            this.setParameterValue(parameterIndex, null);
        } else {
            // Clob positions start at 1, so this reads the whole text; the long length is narrowed
            // to int.
            String text = clob.getSubString(1L, (int) clob.length());
            this.setParameterValue(parameterIndex, text);
        }

    }

    @Override
    public void setBlob(int parameterIndex, Blob blob) throws SQLException {
        if (blob == null) {
            this.setParameterValue(parameterIndex, null);
        } else {
            // Reads the whole Blob from position 1 and stores the bytes, not the Blob.
            byte[] buf = blob.getBytes(1L, (int) blob.length());
            this.setParameterValue(parameterIndex, buf);
        }

    }

    @Override
    public void setRef(int parameterIndex, Ref ref) throws SQLException {
        this.setParameterValue(parameterIndex, ref);
    }

    @Override
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        this.setParameterValue(parameterIndex, null);
    }

    /**
     * A non-negative length reads up to that many chars and trims the array if the stream ends
     * sooner, so length 10 with 6 chars gives a 6-char array. A negative length reads 512-char
     * chunks until -1. The parameter holds a char[], not a String.
     */
    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        if (reader == null) {
            this.setParameterValue(parameterIndex, null);
        } else {
            char[] chars = new char[length >= 0 ? length : 512];

            try {
                if (length >= 0) {
                    int read;
                    int total;
                    for (total = 0; total < length; total += read) {
                        read = reader.read(chars, total, length - total);
                        if (read < 0) {
                            break;
                        }
                    }

                    if (total < length) {
                        chars = ArrayUtil.subChars(chars, 0, total);
                    }
                } else {
                    CharStringBuilder builder = new CharStringBuilder(1024);

                    int count;
                    while ((count = reader.read(chars)) != -1) {
                        builder.appendCharRange(chars, 0, count);
                    }

                    // The builder's contents replace the chunk buffer as the stored array.
                    chars = builder.toCharArray();
                }
            } catch (IOException e) {
                throw SqlErrors.wrap(e, 393216);
            }

            this.setParameterValue(parameterIndex, chars);
        }
    }

    /**
     * Rewinds to row 0 without clearing its contents, so the values left in that row remain.
     */
    @Override
    public void clearBatch() throws SQLException {
        super.clearBatch();
        this.handle.paramState.batchCount = 0;
        this.selectBatchSlot(0);
    }

    @Override
    public void addBatch() throws SQLException {
        this.validateParameters();
        // consecutive parameter rows are stored as a {first, last} range
        Object range = null;
        if (this.batchSql.size() > 0) {
            Object last = this.batchSql.get(this.batchSql.size() - 1);
            if (last instanceof int[]) {
                range = ((int[]) last);
                (((int[]) range))[1] = this.handle.paramState.batchCount;
            }
        }

        if (range == null) {
            range = new int[]{this.handle.paramState.batchCount, this.handle.paramState.batchCount};
            this.batchSql.append(range);
        }

        // The row index equals batchCount, so the next row is created and selected before any
        // setter writes to it; a row never used before starts with all flags zero.
        ++this.handle.paramState.batchCount;
        this.ensureBatchCapacity(this.handle.paramState.batchCount);
        this.selectBatchSlot(this.handle.paramState.batchCount);
    }

    @Override
    public int[] executeBatch() throws SQLException {
        this.checkOpen();
        ResultHolder holder = new ResultHolder(this.connectionOwner);
        // Marks where this batch's results start in items, so counts can be rebuilt on failure.
        int startSize = this.items.size();

        try {
            this.handle.paramState.batchCount = 0;
            int index;
            Object entry;
            if (this.batchSql.size() == 1) {
                entry = this.batchSql.get(0);
                if (entry instanceof int[]) {
                    holder.indexes = ((int[]) entry);
                    this.executeCached(71, this.handle, holder);
                } else {
                    // A lone SQL string returns a one-element count array.
                    holder.offsets = new int[]{this.executeUpdateWith((String) entry, this.connectionOwner)};
                }
            } else {
                IntList counts = new IntList();

                for (index = 0; index < this.batchSql.size(); ++index) {
                    entry = this.batchSql.get(index);
                    if (entry instanceof int[]) {
                        holder.indexes = ((int[]) entry);
                        this.executeCached(71, this.handle, holder);
                        // Each range adds all its counts, keeping them in batch order.
                        counts.addAllInts(holder.offsets);
                    } else {
                        counts.addInt(this.executeUpdateWith((String) entry, this.connectionOwner));
                    }
                }

                holder.offsets = counts.toIntArray();
            }

            this.handle.paramState.batchCount = 0;
            this.selectBatchSlot(0);
            return holder.offsets;
        } catch (SQLException e) {
            // When no range ran, counts are rebuilt from the results appended to items since
            // startSize, with non-numeric entries left as 0.
            if (holder.indexes == null) {
                holder.offsets = new int[this.items.size() - startSize];

                for (int index = 0; index < holder.offsets.length; ++index) {
                    Object value = this.items.get(startSize + index);
                    if (value instanceof Number) {
                        holder.offsets[index] = ((Number) value).intValue();
                    }
                }
            }

            // The original SQLException is chained as the next exception so its details stay
            // reachable.
            BatchUpdateException batchError = new BatchUpdateException(e.toString(), e.getSQLState(), e.getErrorCode(),
                    holder.offsets);
            batchError.setNextException(e);
            throw batchError;
        } finally {
            // Runs on both success and failure, so either outcome ends back at row 0.
            this.clearBatch();
        }
    }

    @Override
    public void setURL(int parameterIndex, URL url) throws SQLException {
        this.setParameterValue(parameterIndex, url);
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        // Refreshes every cached parameter entry before wrapping them with parameterCount.
        for (int index = 0; index < this.handle.paramMetas.length; ++index) {
            this.handle.paramMetas[index] = this.handle.getParameterMeta(index, this);
        }

        return ParamMetaDataHolder.createParamMetaData(this.handle.paramMetas, this.parameterCount);
    }

    @Override
    public void setRowId(int parameterIndex, RowId rowId) throws SQLException {
        // Every call fails; row ids cannot be bound.
        throw SqlErrors.create
                ("PreparedStatement.setRowId(int parameterIndex, RowId x) isn't supported now.", 40960);
    }

    @Override
    public void setNString(int parameterIndex, String value) throws SQLException {
        // No national-character handling: the string is stored as setString stores it.
        this.setString(parameterIndex, value);
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        if (reader == null) {
            this.setParameterValue(parameterIndex, null);
        } else {
            // Same reading rules as setCharacterStream, with the long length narrowed to int for
            // the array and each read.
            char[] chars = new char[length >= 0L ? (int) length : 512];

            try {
                if (length >= 0L) {
                    int read;
                    int total;
                    for (total = 0; (long) total < length; total += read) {
                        read = reader.read(chars, total, (int) (length - (long) total));
                        if (read < 0) {
                            break;
                        }
                    }

                    if ((long) total < length) {
                        chars = ArrayUtil.subChars(chars, 0, total);
                    }
                } else {
                    CharStringBuilder builder = new CharStringBuilder(1024);

                    int count;
                    while ((count = reader.read(chars)) != -1) {
                        builder.appendCharRange(chars, 0, count);
                    }

                    chars = builder.toCharArray();
                }
            } catch (IOException e) {
                throw SqlErrors.wrap(e, 393216);
            }

            this.setParameterValue(parameterIndex, chars);
        }
    }

    @Override
    public void setNClob(int parameterIndex, NClob clob) throws SQLException {
        if (clob == null) {
            this.setParameterValue(parameterIndex, null);
        } else {
            // Streams the NClob's characters with its own length as the limit.
            this.setNCharacterStream(parameterIndex, clob.getCharacterStream(), clob.length());
        }

    }

    @Override
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        // Goes through the long overload, which narrows the length to int.
        this.setCharacterStream(parameterIndex, reader, length);
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        this.setBinaryStream(parameterIndex, inputStream, length);
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        this.setNCharacterStream(parameterIndex, reader, length);
    }

    @Override
    public void setSQLXML(int parameterIndex, SQLXML sqlxml) throws SQLException {
        if (sqlxml == null) {
            this.setParameterValue(parameterIndex, null);
        } else {
            // Reads the XML text to end of stream and stores it as a char[].
            this.setCharacterStream(parameterIndex, sqlxml.getCharacterStream());
        }

    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        if (inputStream == null) {
            this.setParameterValue(parameterIndex, null);
        } else {
            this.setBinaryStream(parameterIndex, inputStream, length);
        }

    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        this.setBinaryStream(parameterIndex, inputStream, (int) length);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        this.setCharacterStream(parameterIndex, reader, (int) length);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream inputStream) throws SQLException {
        if (inputStream == null) {
            this.setParameterValue(parameterIndex, null);
        } else {
            this.setBinaryStream(parameterIndex, inputStream);
        }

    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream inputStream) throws SQLException {
        // A length of -1 selects the read-to-end path.
        this.setBinaryStream(parameterIndex, inputStream, -1);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        this.setCharacterStream(parameterIndex, reader, -1);
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        this.setNCharacterStream(parameterIndex, reader, -1L);
    }

    @Override
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        this.setCharacterStream(parameterIndex, reader);
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        this.setBinaryStream(parameterIndex, inputStream);
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        this.setNCharacterStream(parameterIndex, reader);
    }

    @Override
    public void setObject(int parameterIndex, Object object, SQLType sqlType, int scaleOrLength) throws SQLException {
        // Maps the SQLType to its vendor type number, which for JDBCType is the java.sql.Types
        // code the int overload switches on.
        this.setObject(parameterIndex, object, sqlType.getVendorTypeNumber().intValue(), scaleOrLength);
    }

    @Override
    public void setObject(int parameterIndex, Object object, SQLType sqlType) throws SQLException {
        this.setObject(parameterIndex, object, sqlType.getVendorTypeNumber().intValue());
    }

    @Override
    public long executeLargeUpdate() throws SQLException {
        this.checkOpen();
        this.validateParameters();
        // Same path as executeUpdate with a long count; a null result gives 0.
        Object result = this.executeCachedValue(71, this.handle, this.connectionOwner);
        return result == null ? 0L : ((Number) result).longValue();
    }
}
