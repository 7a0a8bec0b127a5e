/*
 * Cursor that hands its row work to a NativeDriver over a single ByteRowBuffer. The buffer field
 * starts null and is set only by loadRow, from the driver's row factory. moveTo, binding, release,
 * reset and openCursor then pass that buffer to the driver, and getBuffer exposes it to
 * BaseCursor. Bound objects and LOB streams, as well as convertAndRun's key, are converted to byte
 * arrays before reaching the driver.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.ByteWriter;
import com.valsalia.lob.LobSource;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 如果希望要逐行取数据，可以使用这个类. <br>
 */
public class RowCursor extends BaseCursor {

    /**
     * 行缓冲对象 *
     */
    private transient ByteRowBuffer row = null;

    //-------------------------------------------------------------------------
    //
    // ctor
    //
    //-------------------------------------------------------------------------
    /**
     * 由驱动器创建这个类
     *
     * @param driver
     * @param path
     */
    protected RowCursor(NativeDriver driver, String path) {
        super(driver, path);
    }


    //-------------------------------------------------------------------------
    //
    // 以下是SQL数据类型值版BaseCursor的在必要的虚函数实现
    //
    //-------------------------------------------------------------------------

    @Override
    protected RowBuffer getBuffer() {
        return row;
    }

    /**
     * 子类实现
     *
     * @param recordIndex
     * @throws SQLException
     */
    @Override
    protected void loadRow(int recordIndex) throws SQLException {
        // Replaces the buffer with one created by the driver's row factory for this record; the
        // cast requires that factory to return a ByteRowBuffer.
        row = (ByteRowBuffer) driver.getRowFactory().createRow(driver, recordIndex);
    }

    /**
     * 子类实现
     *
     * @return
     */
    @Override
    protected int getTypeCode() {
        // -2 is the value of java.sql.Types.BINARY.
        return -2;
    }

    /**
     * 子类实现
     *
     * @throws SQLException
     */
    @Override
    public void releaseRow() throws SQLException {
        ((NativeDriver) driver).release(row);
    }

    /**
     * 子类实现
     *
     * @throws SQLException
     */
    @Override
    public void resetRow() throws SQLException {
        ((NativeDriver) driver).reset(row);
    }

    /**
     * 子类实现
     *
     * @param timeoutMS
     * @return
     * @throws SQLException
     */
    @Override
    public boolean moveTo(long timeoutMS) throws SQLException {
        // The driver moves this buffer, and its result is returned unchanged.
        return ((NativeDriver) driver).moveTo(row, timeoutMS);
    }

    /**
     * 子类实现
     *
     * @param value
     * @return
     * @throws SQLException
     */
    @Override
    public boolean bindObject(Object value) throws SQLException {
        // Any object is first converted to bytes by ValueConverter.objectToBytes; bindStream does
        // the same with the LOB's bytes.
        return bindBytes(ValueConverter.objectToBytes(value), 1);
    }

    /***
     * 子类实现
     * 
     * @param lob
     * @return
     * @throws SQLException
     */
    @Override
    public boolean bindStream(LobSource lob) throws SQLException {
        return bindBytes(lob.toBytes(), 1);
    }

    private boolean bindBytes(byte[] bytes, int isField) throws SQLException {
        // Both callers pass isField as 1, and the driver's result is returned unchanged.
        return ((NativeDriver) driver).bind(bytes, row, isField);
    }


    //-------------------------------------------------------------------------
    //
    // 以下是工厂方法
    //
    //-------------------------------------------------------------------------

    @Override
    protected int fetchFromResultSet(SqlTypes[] columns, ResultSet rs) throws SQLException {
        // Fetch calls go straight to the driver; this class adds no conversion.
        return ((NativeDriver) driver).fetchFromResultSet(columns, rs);
    }

    @Override
    protected Object fetchValues(SqlTypes[] columns, Object[] values, ValueReceiver receive) throws SQLException {
        return ((NativeDriver) driver).fetchValues(columns, values, receive);
    }

    @Override
    protected Object convertAndRun(Object key, Object tableId, Object[] whereValues, Object[] databaseId, int[] fields, boolean excludeObject) throws SQLException {
        try {
            // Only the key is converted to bytes; the other arguments are passed as given.
            return ((NativeDriver) driver).convertAndRun(ValueConverter.objectToBytes(key), tableId, whereValues, databaseId, fields, excludeObject);
        } finally {
            // Runs in finally, so state goes back to 0 even when the driver throws; the row must
            // already be loaded at this point.
            row.state = 0;
        }
    }


    //-------------------------------------------------------------------------
    //
    // 以下是BaseCursor的在必要的虚函数实现
    //
    //-------------------------------------------------------------------------

    /**
     * 子类实现
     *
     * @param field
     * @param row
     * @param businessId
     * @return
     */
    @Override
    public Object openCursor(ColumnInfo field, int row, String businessId) throws SQLException {
        // 以下调用在NativeDriver中实现
        return ((NativeDriver) driver).openCursor(this.row, (NativeColumnInfo) field, row, businessId);
    }


    //-------------------------------------------------------------------------
    //
    // 子类必须实现的虚函数
    //
    //-------------------------------------------------------------------------

    /**
     * @param stream
     * @param bytes
     * @param length
     * @throws SQLException
     */
    @Override
    protected void writeBytes(ByteWriter stream, byte[] bytes, int length) throws SQLException {
        // Writes the bytes of the buffer's current row, converted by RowBuffer.getBytes.
        stream.write(getBuffer().getBytes(), bytes, length);
    }
}
