/*
 * Works on one row addressed by an int record number and hands almost every operation to the
 * ConnectionHandle in connection, usually together with the RowHandle in statement. Byte-array
 * keys are converted to and from that number with NumberBytes, so getBytes, setBytes,
 * fetchRecordValue, setBytesFlag, setObject and setKey all deal in encoded record numbers.
 * getLength asks the connection for the current record number and is reused by getBytes,
 * writeValue, fetchRow, setFlag and isNullValue. canUpdate always reports false.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The handle class to manipulate one single data row in database.
 */
public class RecordHandle extends RecordBase {
    /**
     * Transient, so it is left out of serialization; getHandle returns it, and most connection
     * calls pass it along.
     */
    protected transient RowHandle statement = null;

    protected boolean canUpdate() throws SQLException {
        return false;
    }

    protected RecordHandle(ConnectionHandle connection, String tableName) {
        super(connection, tableName);
    }

    protected TableHandle getHandle() {
        return statement;
    }

    protected void writeValue(com.valsalia.data.RecordWriter poutf8, byte[] stmx, int flag)
            throws SQLException {
        // Passes the current record number to the writer along with the bytes and flag.
        poutf8.write(getLength(), stmx, flag);
    }

    /**
     * Returns the current record number as bytes.
     */
    public byte[] getBytes() throws SQLException {
        return com.valsalia.global.NumberBytes.toBytes(getLength());
    }

    public int getLength() throws SQLException {
        return ((ConnectionHandle) connection).getRecordNumber(statement);
    }

    public void release() {
        ((ConnectionHandle) connection).release(statement);
    }

    public void flush() throws SQLException {
        ((ConnectionHandle) connection).flush(statement);
    }

    public boolean hasValueAt(int id) throws SQLException {
        return ((ConnectionHandle) connection).hasValueAt(statement, id);
    }

    /**
     * Sets a new record number for the current record.
     * 
     * @param key
     *            The new record number as bytes.
     * @return true if success, false if failed
     */
    public boolean setBytes(byte[] key) throws SQLException {
        // Decodes the bytes into a record number and uses option 1, the same option setValue uses.
        return setInt(com.valsalia.global.NumberBytes.toInt(key), 1);
    }

    public boolean setValue(com.valsalia.keys.RecordKey value) throws SQLException {
        return setInt(value.intValue(), 1);
    }

    /**
     * Sets a new record number for the current record.
     * 
     * @param key
     *            The new record number.
     * @return true if success, false if failed
     */
    protected boolean setInt(int key, int setOption) throws SQLException {
        return ((ConnectionHandle) connection).setRecordNumber(key, statement, setOption);
    }

    protected byte[] fetchRecordValue(byte[] key, int[] fields,
            Object[] memo, Object[] pop, int[] boiler, boolean reader, int funnel)
            throws SQLException {
        // Returns the caller's key unchanged when the connection fetches the row, or null when
        // fetchRow reports false.
        return fetchRowInternal(com.valsalia.global.NumberBytes.toInt(key), fields,
                memo, pop, boiler, reader, funnel) ? key : null;
    }

    protected boolean fetchRow(int[] fields, Object[] memo, Object[] pop,
            int[] boiler, boolean reader, int funnel) throws SQLException {
        // Fetches the row at the current record number.
        return fetchRowInternal(getLength(), fields, memo, pop, boiler, reader,
                funnel);
    }

    private boolean fetchRowInternal(int stmx, int[] fields, Object[] memo,
            Object[] pop, int[] boiler, boolean reader, int funnel)
            throws SQLException {
        return ((ConnectionHandle) connection).fetchRow(statement, stmx, fields, memo, pop, boiler,
                reader, funnel);
    }

    protected int fillFrom(int[] cmp, ResultSet parser) throws SQLException {
        return ((ConnectionHandle) connection).fill(cmp, parser);
    }

    protected byte[] fetchBlob(int[] fields, Object[] pop, Object[] binder)
            throws SQLException {
        // Returns the connection's updateRow result encoded with NumberBytes.
        return com.valsalia.global.NumberBytes.toBytes(((ConnectionHandle) connection).updateRow(fields, pop, binder));
    }

    protected void updateRow(int[] cmp, Object[] merge, Object[] pop)
            throws SQLException {
        ((ConnectionHandle) connection).updateRow(cmp, merge, pop);
    }

    protected boolean setBytesFlag(byte[] stmx, boolean flag)
            throws SQLException {
        // This setter decodes the given bytes, while setFlag uses the current record number; both
        // end in setFlagInternal.
        return setFlagInternal(com.valsalia.global.NumberBytes.toInt(stmx), flag);
    }

    protected boolean setFlag(boolean flag) throws SQLException {
        return setFlagInternal(getLength(), flag);
    }

    private boolean setFlagInternal(int stmx, boolean flag)
            throws SQLException {
        return ((ConnectionHandle) connection).setFlag(stmx, flag);
    }

    public Object getObject(ValueSource sourceKey, int criteria, String fieldKey)
            throws SQLException {
        // Casts sourceKey to FieldValueSource, so any other ValueSource raises ClassCastException.
        return ((ConnectionHandle) connection).getObject(statement, (FieldValueSource) sourceKey, criteria, fieldKey);
    }

    public boolean isNullValue() throws SQLException {
        // Checks for null by the current record number alone; the statement is not passed.
        return ((ConnectionHandle) connection).isNull(getLength());
    }

    protected boolean setObject(Object rest, byte[] ctor) throws SQLException {
        // The target record is the number decoded from ctor.
        return ((ConnectionHandle) connection).setObject(rest, com.valsalia.global.NumberBytes.toInt(ctor));
    }

    protected boolean setKey(Object foo, byte[] ctor) throws SQLException {
        return ((ConnectionHandle) connection).setKey(foo, com.valsalia.global.NumberBytes.toInt(ctor));
    }
}
