/*
 * Implements a JDBC PreparedStatement whose parameter values live in row arrays on the
 * ParsedStatement that the connection returns for the SQL text, with flags and values pointing at
 * the row now being filled. Setters convert their argument and store it through setParam, which
 * also marks the parameter's flag byte. Streams, readers, Clobs and Blobs are read fully into
 * arrays first. The execute methods run checkParamsSet and then pass a request code, the holder
 * and execArg to executeRequest. addBatch records the current row index in the batch list and
 * moves the setters to the next row, growing the rows in steps of 100. executeBatch replays those
 * ranges, and clearBatch returns to row 0.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.BatchState;
import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.ByteBuilder;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.IntList;
import com.valsalia.collect.RowCache;
import com.valsalia.collect.TextWriter;
import com.valsalia.collect.TypeConverter;
import com.valsalia.sql.common.ResultSetMetaDataImpl;
import com.valsalia.sql.common.SqlTypes;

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
import java.util.Arrays;
import java.util.Calendar;

public class ParameterizedStatement extends StatementImpl implements PreparedStatement{
    /**
     * Cached parse result from the connection; its batch field holds the parameter rows, so this
     * object only keeps pointers into them. close sets it to null.
     */
    protected ParsedStatement statementHolder=null;
    /**
     * True when the current row may have unset parameters. bindBatch and clearParameters set it; a
     * passing checkParamsSet clears it, so later executes skip the scan.
     */
    private boolean dirty = false;
    /**
     * Parameter count of the parsed statement; when 0, no rows are allocated and flags and values
     * stay null.
     */
    private int paramCount = 0;
    /**
     * One byte per parameter of the current row: setParam sets bits 1 and 4, markBound sets bit 2,
     * and clearParameters removes bit 4; a byte of 0 means never set or bound.
     */
    protected byte[] flags;
    /**
     * Values of the current row, indexed from 0 while callers pass 1-based indexes.
     */
    private Object[] values;
    /**
     * Argument given to the constructor, passed unchanged to every executeRequest call.
     */
    private Object execArg;
    /**
     * Stored as raw bytes with no character decoding, by the same path as setBinaryStream.
     */
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        if (x == null) {
            setParam(parameterIndex, null);
        } else {
            setBinaryStream(parameterIndex, x, length);
        }
    }

    public int getParamCount() {
        return paramCount;
    }

    protected Object[] getValues() {
        return values;
    }

    /**
     * Points flags and values at row batchCount, which ensureBatchCapacity must already have
     * allocated, and marks the row dirty so the next execute or addBatch checks it; does nothing
     * when there are no parameters.
     */
    private void bindBatch(int batchCount) {
        if (paramCount > 0) {
            dirty = true;
            flags = statementHolder.batch.flagRows[batchCount];
            values = statementHolder.batch.valueRows[batchCount];
        }
    }

    /**
     * Makes sure rows 0..batchCount exist by growing to batchCount+100 rows and copying the old
     * row references; e.g. with 100 rows, a request for row 100 grows to 200 and rows 100..199 get
     * fresh zeroed arrays of paramCount entries.
     */
    private void ensureBatchCapacity(int batchCount) {
        if (paramCount > 0) {
            int n = statementHolder.batch.valueRows == null ? 0 :
                statementHolder.batch.valueRows.length;
            if (n < batchCount + 1) {
                int m = batchCount + 100;
                byte[][] br = new byte[m][];
                Object[][] vr = new Object[br.length][];
                if (n > 0) {
                    System.arraycopy(statementHolder.batch.flagRows, 0, br, 0, n);
                    System.arraycopy(statementHolder.batch.valueRows, 0, vr, 0, n);
                }
                for (int i = n; i < m; i++) {
                    br[i] = new byte[paramCount];
                    vr[i] = new Object[paramCount];
                }
                statementHolder.batch.flagRows = br;
                statementHolder.batch.valueRows = vr;
            }
        }
    }

    /**
     * The batch state is created once per ParsedStatement and batching is set only at that time.
     */
    public ParameterizedStatement(RemoteConnection conn, String cmd,
                                     int resultSetType,
                                     int resultSetConcurrency,
                                     int resultSetHoldability,
                                     Object arg) throws SQLException {

        super(conn, resultSetType, resultSetConcurrency,
              resultSetHoldability);
        statementHolder = conn.getCachedResult(cmd, false);
        if (statementHolder.batch == null) {
            statementHolder.batching = true;
            statementHolder.batch = new BatchState();
            // Callable statements make sure the variable cache exists and build every cursor up
            // front.
            if (this instanceof CallableStatement) {
                if (statementHolder.variables == null) { //first extract
                    statementHolder.variables = new RowCache(32, true);
                }
                for (int j = 0; j < statementHolder.cursors.length; j++) {
                    statementHolder.getCursor(j, this);
                }
            }
        }
        else {
            // An existing batch state is reused with its rows; only the count restarts.
            statementHolder.batch.count = 0;
        }
        this.paramCount = statementHolder.parsedStatement.count;
        // Capacity must come before bindBatch so that row 0 exists when the setters are first
        // used.
        ensureBatchCapacity(0); //ignore when no parameters.
        bindBatch(0);
        execArg = arg;
        // A prepared or callable statement is poolable when created (java.sql.Statement).
        this.setPoolable(true);
    }

    public ResultSet executeQuery() throws SQLException {
        checkOpen();
        checkParamsSet();
        // Request code 74 is used here, and its result is cast straight to ResultSet.
        return (ResultSet) executeRequest(74, statementHolder, null, execArg);
    }

    public int executeUpdate() throws SQLException {
        checkOpen();
        checkParamsSet();
        Object i = executeRequest(76, statementHolder, null, execArg);
        // A null request result is reported as an update count of 0.
        return i==null?0:((Number) i).intValue();
    }

    /**
     * Binds params[i] to parameter i+1, runs functionId and returns what the request left in the
     * inherited results list. Unlike the execute methods it skips checkParamsSet, so parameters
     * absent from params keep the current row's values.
     */
    protected Object[] runWith(int functionId, Object[] params) throws
        SQLException {
        checkOpen();
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                setParam(i + 1, params[i]);
            }
        }
        executeRequest(functionId, statementHolder, null, execArg);
        return results.toArray();
    }

    /**
     * Marks a 1-based parameter as bound (bit 2) without storing a value, which is enough to pass
     * checkParamsSet. A null flags array means the statement has no parameters; an index outside
     * 1..paramCount, e.g. 5 with three parameters, reports 'from 1 to 3, but you have used 5'.
     */
    protected void markBound(int parameterIndex) throws SQLException {
        try {
            byte[] f = flags;
            f[--parameterIndex] |= 2;
        }
        catch (NullPointerException x) {
            throw ErrorFactory.create("Your statment hasn't any parameter!",
                                      139299);
        }
        catch (ArrayIndexOutOfBoundsException x) {
            throw ErrorFactory.create("ParameterIndex is from 1 to " +values.length+", but you have used "+
                                      (++parameterIndex),
                                      139299);
        }
    }

    /**
     * Store used by every setter: turns the 1-based index into 0-based, sets bits 1 and 4 and
     * stores x, with the same two errors as markBound.
     */
    private void setParam(int parameterIndex, Object x) throws SQLException {
        try {
            --parameterIndex;
            flags[parameterIndex] |= 1 | 4;
            values[parameterIndex] = x;
        }
        catch (NullPointerException x1) {
            throw ErrorFactory.create("Your statment hasn't any parameter!",
                                      139299);
        }
        catch (ArrayIndexOutOfBoundsException x1) {
            throw ErrorFactory.create("ParameterIndex is from 1 to " +values.length+", but you have used "+
                                      (++parameterIndex),
                                      139299);
        }
    }

    /**
     * The SQL type is ignored; only a null value is stored.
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
        setParam(parameterIndex, TypeConverter.integerObjectOf(x));
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        setParam(parameterIndex, TypeConverter.longObjectOf(x) );
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        setParam(parameterIndex, new Float(x) );
    }

    public void setDouble(int parameterIndex, double x) throws SQLException {
        setParam(parameterIndex, TypeConverter.doubleObjectOf(x));
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x) throws
        SQLException {
        setParam(parameterIndex, x);
    }

    public void setString(int parameterIndex, String x) throws SQLException {
        setParam(parameterIndex, x);
    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        setParam(parameterIndex, x);
    }

    public void setDate(int parameterIndex, Date x) throws SQLException {
        // Passes the statement's calendar from getCalendar, so the three-argument form does the
        // conversion.
        setDate(parameterIndex, x, getCalendar());
    }

    public void setTime(int parameterIndex, Time x) throws SQLException {
        setTime(parameterIndex, x, getCalendar());
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws
        SQLException {
        setTimestamp(parameterIndex, x, getCalendar());
    }

    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws
        SQLException {
        if (x == null) {
            setParam(parameterIndex, null);
        }
        else {
            setBinaryStream(parameterIndex, x, length);
        }
    }

    public void setBinaryStream(int parameterIndex, InputStream x,
                                int length) throws SQLException {
        // A non-negative length reads at most that many bytes, e.g. length 10 on a 6-byte stream
        // stores 6 bytes; a negative length reads to the end of the stream. Read failures become
        // SQLExceptions through ErrorFactory.
        if (x == null) {
            setParam(parameterIndex, null);
        }
        else if (length >= 0) {
            byte[] buf = new byte[length];
            try {
                int pos = 0, actual;
                // read may return fewer bytes than asked, so the loop runs until the length is
                // filled or read returns -1.
                while (pos < length && 0 <= (actual = x.read(buf, pos, length - pos))) {
                    pos += actual;
                }
                if (pos < length) {
                    // Trims the buffer when the stream ended early, so the stored array holds only
                    // the bytes read.
                    buf = Arrays.copyOf(buf, pos);
                }
            }
            catch (IOException e) {
                throw ErrorFactory.create(e, 393216);
            }
            setParam(parameterIndex, buf);
        }
        else {
            // Unknown length: 1024-byte chunks go into a growing builder until end of stream.
            byte[] buf = new byte[1024];
            ByteBuilder bb = new ByteBuilder(4096);
            try {
                int actual;
                while ( (actual = x.read(buf)) >= 0) {
                    bb.write(buf, 0, actual);
                }
            }
            catch (IOException e) {
                throw ErrorFactory.create(e, 393216);
            }
            setParam(parameterIndex, bb.toByteArray());
        }
    }

    /**
     * Nulls every value and drops bit 4, but bits 1 and 2 stay. checkParamsSet rejects only a flag
     * byte of 0, so it still accepts previously set parameters, which are now null.
     */
    public void clearParameters() throws SQLException {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                values[i] = null;
                if ( (flags[i] & 4) != 0) {
                    flags[i] -= 4;
                }
            }
            // Forces the next checkParamsSet to scan again.
            dirty = true;
        }
    }

    /**
     * Scans only when dirty; the first parameter whose flag byte is 0 throws with its 1-based
     * number. dirty is only ever set while values is non-null, so the loop never meets a null
     * array.
     */
    private void checkParamsSet() throws SQLException {
        if (dirty) {
            for (int i = 0; i < values.length; i++) {
                if (flags[i] == 0) {
                    throw ErrorFactory.create("Please set value for parameter " +
                        (i + 1) + ".", 139299);
                }
            }
            dirty = false;
        }
    }

    /**
     * Converts x to the Java type matching targetSqlType before storing; a null x skips conversion
     * and stores null. scale is a stream length in the Reader and InputStream cases and a decimal
     * scale for DECIMAL and NUMERIC.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws
        SQLException {
        if (x != null) {
            switch (targetSqlType) {
                case Types.LONGVARCHAR:
                    // A Reader is read as a character stream with scale as its length; any other
                    // value falls through to the string conversion below.
                    if (x instanceof Reader) {
                        setCharacterStream(parameterIndex, (Reader) x, scale);
                        return;
                    }
                    //fall through
                case Types.CHAR:
                case Types.VARCHAR:
                    if (! (x instanceof String)) {
                        x = TypeConverter.toStringValue(x, this.getEncoding());
                    }
                    break;
                case Types.CLOB:
                    if (x instanceof Reader) {
                        setCharacterStream(parameterIndex, (Reader) x, scale);
                        return;
                    }
                    else if (! (x instanceof char[] || x instanceof Clob)) {
                        x = SqlTypes.toClob(x, this.getEncoding());
                    }
                    break;
                // BIGINT, like INTEGER, converts even when x already has the target type.
                case Types.BIGINT:
                    x = TypeConverter.toLongObject(x, this.getEncoding());
                    break;
                case Types.BIT:
                    if (!(x instanceof Boolean)) {
                        x = TypeConverter.toBoolean(x);
                    }
                    break;
                case Types.TINYINT:
                    if (! (x instanceof Byte)) {
                        x = new Byte(TypeConverter.toByte(x, this.getEncoding()));
                    }
                    break;
                case Types.BLOB:
                    // An InputStream is read into bytes; byte[] and Blob values are kept as they
                    // are, and anything else becomes a Blob.
                    if (x instanceof InputStream) {
                        setBinaryStream(parameterIndex, (InputStream) x, scale);
                        return;
                    }
                    else if (! (x instanceof byte[] || x instanceof Blob)) {
                        x = SqlTypes.toBlob(x, this.getEncoding());
                    }
                    break;
                case Types.LONGVARBINARY:
                case Types.BINARY:
                case Types.VARBINARY:
                case 1113: //driver-specific type codes
                case 1114:
                case 1117:
                    // These binary types read an InputStream into bytes and convert anything other
                    // than byte[].
                    if (x instanceof InputStream) {
                        setBinaryStream(parameterIndex, (InputStream) x, scale);
                        return;
                    }
                    else if (! (x instanceof byte[])) {
                        x = TypeConverter.toBytes(x, this.getEncoding());
                    }
                    break;
                case 1115: //driver-specific type code
                    if (! (x instanceof Character)) {
                        x = TypeConverter.toCharacter(x);
                    }
                    break;
                case Types.TIME:
                    if (! (x instanceof Time)) {
                        x = TypeConverter.toTime(x, this.getEncoding(), null);
                    }
                    break;
                case Types.DATE:
                    if (! (x instanceof Date)) {
                        x = TypeConverter.toSqlDate(x,this.getEncoding(), null);
                    }
                    break;
                case Types.TIMESTAMP:
                    if (! (x instanceof Timestamp)) {
                        x = TypeConverter.toTimestamp(x, this.getEncoding(), null);
                    }
                    break;
                case Types.REAL:
                    if (! (x instanceof Float)) {
                        x = TypeConverter.toFloatObject(x, this.getEncoding());
                    }
                    break;
                case Types.DOUBLE:
                case Types.FLOAT:
                    if (! (x instanceof Double)) {
                        x = TypeConverter.toDoubleObject(x, this.getEncoding(),null);
                    }
                    break;
                case Types.DECIMAL:
                case Types.NUMERIC:
                    if (! (x instanceof BigDecimal)) {
                        // scale is passed on; through the three-argument setObject it is 0.
                        x = TypeConverter.toScaledBigDecimal(x, scale, this.getEncoding());
                    }
                    break;
                case Types.INTEGER:
                    x = TypeConverter.toIntegerObject(x, this.getEncoding());
                    break;
                case Types.SMALLINT:
                case 1116: //driver-specific type code
                    if (! (x instanceof Short)) {
                        x = new Short(TypeConverter.toShort(x, this.getEncoding()));
                    }
                    break;
                case 1118: //driver-specific type code
                case Types.JAVA_OBJECT:
                    x = TypeConverter.deserialize(x);
                    break;
                case Types.NULL:
                // Types.NULL and unlisted types store x unchanged.
                default:
                    break;
            }
        }
        setParam( parameterIndex, x);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType) throws
        SQLException {
        int scale;
        // Default scale is 0 for NUMERIC and DECIMAL and -1 otherwise; -1 makes the stream cases
        // read to the end, e.g. a Reader given with LONGVARCHAR is read fully.
        switch(targetSqlType){
            case Types.NUMERIC:
            case Types.DECIMAL:
                scale = 0;
                break;
            default:
                scale = -1;
        }
            setObject(parameterIndex, x, targetSqlType, scale);
    }

    //common objects, such as String...
    public void setObject(int parameterIndex, Object x) throws SQLException {
        // No conversion: x is stored with whatever Java type it has.
        setParam(parameterIndex, x);
    }

    public boolean execute() throws SQLException {
        checkOpen();
        checkParamsSet();
        // True only when the request result is a ResultSet; update counts and null give false.
        return executeRequest(-80298029, statementHolder, null, execArg) instanceof ResultSet;
    }

    /**
     * After super.close, unregisters this statement from its ParsedStatement and drops the row
     * pointers; a second call finds statementHolder null and skips the unregister.
     */
    public void close() throws SQLException {
        super.close();
        if (statementHolder != null) {
            StatementRegistry.unregister(statementHolder, getStatementId());
            statementHolder = null;
            flags = null;
            values = null;
        }
    }

    /**
     * Builds the first cursor; metadata comes only from a BlockNode, using its query's column
     * values, and any other node gives null.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        PlanBase node = statementHolder.getCursor(0, this);
        if (node instanceof BlockNode) {
            Object[] columns = ( (BlockNode) node).query.values;
            return new ResultSetMetaDataImpl( ( (BlockNode) node).isConstant,
                                             ResultValue.fromObjects(columns, this.getEncoding()) );
        }
        return null;
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws
        SQLException {
        // Converted with cal at set time; the two-argument form passes getCalendar().
        setParam(parameterIndex,TypeConverter.toTimestampWithCalendar(x,cal,null,null,false));
    }

    public void setTime(int parameterIndex, Time x, Calendar cal) throws
        SQLException {
        setParam(parameterIndex, TypeConverter.toTimeWithCalendar(x,cal,null,null,false));
    }

    public void setDate(int parameterIndex, Date x, Calendar cal) throws
        SQLException {
        setParam(parameterIndex, TypeConverter.toSqlDateWithCalendar(x,cal,null,null,false));
    }

    public void setArray(int parameterIndex, Array x) throws SQLException {
        setParam(parameterIndex, x);
    }

    public void setClob(int parameterIndex, Clob x) throws SQLException {
        if (x == null) {
            setParam(parameterIndex,  null);
        }
        else {
            // Copies the whole Clob text into a String; Clob positions start at 1, and the long
            // length is cast to int.
            setParam(parameterIndex, x.getSubString(1, (int) x.length()));
        }
    }

    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        if (x == null) {
            setParam(parameterIndex,  null); 
        }
        else {
            // Copies every Blob byte from position 1, with the long length cast to int.
            setParam(parameterIndex, x.getBytes(1, (int) x.length()));
        }
    }

    public void setRef(int parameterIndex, Ref x) throws SQLException {
        setParam(parameterIndex, x);
    }

    public void setNull(int parameterIndex, int sqlType, String typeName) throws
        SQLException {
        setParam(parameterIndex, null);
    }

    /**
     * Stores a char[]. A non-negative length reads up to that many chars and trims on an early
     * end, e.g. length 8 on 'abc' leaves 3 chars; a negative length reads 512-char chunks into a
     * TextWriter until the end.
     */
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws
        SQLException {
        if (reader == null) {
            setParam(parameterIndex,  null);
        }
        else {
            char[] ccc = new char[length >= 0 ? length : 512];
            try {
                if (length >= 0) {
                    int pos = 0, actual;
                    while (pos < length && 0 <= (actual = reader.read(ccc, pos, length - pos))) {
                        pos += actual;
                    }
                    if (pos < length) {
                        ccc = ArrayOps.copyRange(ccc, 0, pos);
                    }
                }
                else {
                    TextWriter tw = new TextWriter(1024);
                    int actual;
                    while ( (actual = reader.read(ccc)) != -1) {
                        tw.write(ccc, 0, actual);
                    }
                    ccc = tw.toCharArray();
                }
            }
            catch (IOException x) {
                throw ErrorFactory.create(x, 393216);
            }
            setParam( parameterIndex, ccc);
        }
    }

    public void clearBatch() throws SQLException {
        super.clearBatch();
        // Rows stay allocated for reuse; the count restarts and setters point at row 0 again.
        statementHolder.batch.count = 0;
        bindBatch(0);

    }

    /**
     * Consecutive parameter rows merge into one int[]{first,last} entry in batch, while a
     * String entry starts a new run. Three calls from count 0 leave {0,2} and count 3.
     */
    public void addBatch() throws SQLException {
        // The current row must pass checkParamsSet before it is recorded.
        checkParamsSet();

        int[] mm = null;
        if (batch.size() > 0) {
            Object o = batch.get(batch.size() - 1);
            if (o instanceof int[]) {
                mm = (int[]) o;
                mm[1] = statementHolder.batch.count;
            }
        }
        if (mm == null) {
            mm = new int[] {
                statementHolder.batch.count, statementHolder.batch.count};
            batch.add(mm);
        }
        // After counting the row, the setters move to the next row, which is allocated if needed.
        // A fresh row has all-zero flags, so every parameter must be set again; a row reused after
        // clearBatch keeps its earlier flags and values.
        statementHolder.batch.count++;

        ensureBatchCapacity(statementHolder.batch.count);
        bindBatch(statementHolder.batch.count);
    }

    /**
     * Replays the batch list in order. Each int[] range goes to one request with code 76 and
     * params {range, null}, and its counts come back in params[1]; each String runs through
     * executeUpdateInternal. Counts are concatenated, e.g. range {0,2} and then one String give
     * four counts.
     */
    public int[] executeBatch() throws SQLException {
        checkOpen();
        Object[] params = null;
        int c0 = this.results.size();
        try {
            statementHolder.batch.count = 0;
            int[] n;
            if (batch.size() == 1) {
                Object cmd = batch.get(0);
                if (cmd instanceof int[]) {
                    params = new Object[] {
                        (int[]) cmd, null};
                    //run in batch
                    executeRequest(76, statementHolder, params, execArg);
                    n = (int[]) params[1];
                    // Cleared after success, so the error path can tell whether a range request
                    // was in progress.
                    params = null;
                }
                else {
                    n = new int[] {
                        executeUpdateInternal( (String) cmd, execArg)};
                }
            }
            else { //mix
                IntList c = new IntList();
                for (int i = 0; i < batch.size(); i++) {
                    Object cmd = batch.get(i);
                    if (cmd instanceof int[]) {
                        params = new Object[] {
                            (int[]) cmd, null};
                        //run in batch
                        executeRequest(76, statementHolder, params, execArg);
                        c.addAll((int[]) params[1]);
                        params = null;
                    }
                    else {
                        c.add(executeUpdateInternal( (String) cmd, execArg));
                    }
                }
                n = c.toArray();
            }
            statementHolder.batch.count = 0;
            bindBatch(0);
            return n;
        }
        catch (SQLException x) {
            int[] n;
            // With no range request in progress, counts are rebuilt from the results added since
            // c0, with 0 for entries that are not Numbers; otherwise the failed request's
            // params[1] is used.
            if (params == null) {
                n = new int[this.results.size() - c0];
                for (int i = 0; i < n.length; i++) {
                    Object o = results.get(c0 + i);
                    if (o instanceof Number) {
                        n[i] = ( (Number) o).intValue();
                    }
                }
            }
            else {
                n = (int[]) params[1];
            }
            BatchUpdateException ex = new BatchUpdateException(x.toString(), x.getSQLState(), x.
                getErrorCode(), n);
            // The original exception is chained so callers can reach its details.
            ex.setNextException(x);
            throw ex;
        }
        finally {
            // Runs on success and on failure, so clearBatch always resets the count and puts the
            // setters back on row 0.
            this.clearBatch();
        }
    }

    public void setURL(int parameterIndex, URL x) throws SQLException {
        setParam(parameterIndex, x);
    }

    public ParameterMetaData getParameterMetaData() throws SQLException {
        // Builds every cursor before handing them over with the parameter count.
        for (int j = 0; j < statementHolder.cursors.length; j++) {
            statementHolder.getCursor(j, this);
        }
        return new HxttParameterMetaData(statementHolder.cursors, this.paramCount);
    }

    // JDBC 4 setters: a long length is taken as an int, no length reads to the end of the stream
    // (a negative length to setBinaryStream/setCharacterStream), national strings as strings.
    private static int toLength(long length) throws SQLException {
        // E.g. 3000000000L is rejected while 2147483647L passes.
        if (length > Integer.MAX_VALUE) {
            throw ErrorFactory.create("Length " + length + " is too large.", 393216);
        }
        return (int) length;
    }

    public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
        // Always throws SQLFeatureNotSupportedException.
        throw new java.sql.SQLFeatureNotSupportedException("setRowId");
    }

    public void setNString(int parameterIndex, String value) throws SQLException {
        setString(parameterIndex, value);
    }

    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        setCharacterStream(parameterIndex, value, toLength(length));
    }

    public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException {
        setClob(parameterIndex, value);
    }

    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        setCharacterStream(parameterIndex, reader, toLength(length));
    }

    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        setBinaryStream(parameterIndex, inputStream, toLength(length));
    }

    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        setCharacterStream(parameterIndex, reader, toLength(length));
    }

    public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException {
        // The whole XML is read with getString and stored as a string; null stores null.
        setString(parameterIndex, xmlObject == null ? null : xmlObject.getString());
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        // Goes through the int setAsciiStream, so the data is stored as raw bytes.
        setAsciiStream(parameterIndex, x, toLength(length));
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        setBinaryStream(parameterIndex, x, toLength(length));
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        setCharacterStream(parameterIndex, reader, toLength(length));
    }

    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        setBinaryStream(parameterIndex, x, -1);
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        setBinaryStream(parameterIndex, x, -1);
    }

    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        setCharacterStream(parameterIndex, reader, -1);
    }

    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        setCharacterStream(parameterIndex, value, -1);
    }

    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        setCharacterStream(parameterIndex, reader, -1);
    }

    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        setBinaryStream(parameterIndex, inputStream, -1);
    }

    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        setCharacterStream(parameterIndex, reader, -1);
    }
}
