/*
 * Holds a fixed block of row slots for a result cursor. Each row has one value in rowValues plus a
 * per-column grid of elements with matching "assigned" flags. Writes go through assignValue, which
 * stores into the slot, reuses an existing array or byte holder, or hands the value to a Listener
 * slot. setRange then clears the row's flags and notifies that Listener and every column handler.
 * The current row index set by setRowCount drives getLock, addEntry and setAt, and flush resets
 * cursor state but leaves row data in place.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.CopyableObject;

import java.sql.SQLWarning;

public abstract class AbstractRowSet implements ResultCursor {
    /**
     * Reported by isClosed and set by setClosed; flush turns it back to false.
     */
    private transient boolean aborted = false;

    private int rowCount;

    /**
     * Counter exposed through getFlags and setFlags; resetCursor increments it, flush sets it to 0
     * and copyFrom sets it to 1.
     */
    private int fetchcount;

    /**
     * Index of the current row, set by setRowCount and returned by getRowCount; copyFrom resets it
     * to 0.
     */
    private int currentRow;

    private int columnCount;

    /**
     * 每一行的值.
     */
    public Object[] rowValues = null;

    /**
     * Values indexed [row][column]; setObjectAt writes here and marks the same cell in
     * rowAssigned.
     */
    public Object[][] rowElements = (Object[][]) null;

    /**
     * 对应rowElements中的元素是否已设置.
     */
    private boolean[][] rowAssigned = (boolean[][]) null;

    protected LazyCell[] columnHandlers;

    private SQLWarning warnings = null;

    public final Object getAttachment() {
        return getCachedObject(getRowCount());
    }

    public byte[] getBytes() {
        return NumericBytes.objectToBytes(getAttachment());
    }

    public long getOffset() {
        return NumericBytes.toLong(getAttachment());
    }
    
    public long getLong(int i) {
        return NumericBytes.toLong(getCachedObject(getRowCount()));
    }    

    public boolean isClosed() {
        return this.aborted;
    }

    public void setClosed(boolean flag) {
        this.aborted = flag;
    }

    public int getPosition() {
        return this.rowCount;
    }

    public int getFetchSize() {
        return columnCount;
    }

    public int getRowCount() {
        return this.currentRow;
    }

    public void putObject(int columnIndex, Object value) {
        rowValues[columnIndex] = value;
    }

    public final Object getLock() {
        // assignValue also uses this current-row slot as the target when copying one ValueBytes
        // into another.
        return rowValues[this.currentRow];
    }

    public final Object getObject(int columnIndex) {
        return rowValues[columnIndex];
    }

    public final byte[] createBytes(int columnIndex) {
        return ValueBytes.toBytes(rowValues[columnIndex]);
    }

    public final void addEntry(ValueWrapper value) {
        setAt(this.currentRow, value);
    }

    /**
     * Stores the value in the current row's slot through assignValue, then clears that row's flags
     * and notifies as setRange(currentRow, 1) does.
     */
    public void setAt(int columnIndex, Object val4) {
        assignValue(this.currentRow, val4);
        setRange(this.currentRow, 1);
    }

    public int getFlags() {
        return this.fetchcount;
    }

    public void setRowCount(int rowNum) {
        this.currentRow = rowNum;
    }

    public void setFlags(int flags) {
        this.fetchcount = flags;
    }

    public void resetCursor() {
        this.fetchcount++;
    }

    public void setFlag(int rowNum, int columnNum, boolean flag) {
        this.rowAssigned[rowNum][columnNum] = flag;
    }

    public boolean hasRange(int recordIndex, int position) {
        return this.rowAssigned[recordIndex][position];
    }

    public Object getObjectAt(int rowNum, int columnNum) {
        return this.rowElements[rowNum][columnNum];
    }

    public void setObjectAt(int rowNum, int columnNum, Object value) {
        this.rowElements[rowNum][columnNum] = value;
        this.rowAssigned[rowNum][columnNum] = true;
    }

    public LazyCell[] getColumns() {
        return columnHandlers;
    }
    
    public void setColumns(LazyCell[] handlers) {
    	columnHandlers = handlers;
    }    

    /**
     * The first argument sizes the row dimension of all three arrays and is what getPosition
     * returns; the second is the column count per row and is what getFetchSize returns. For
     * example (4, 3) gives four value slots and two 4 by 3 grids.
     */
    public AbstractRowSet(int fetchSize, int rows) {
        this.rowCount = fetchSize;
        this.columnCount = rows;
        this.rowValues = new Object[fetchSize];
        this.rowAssigned = new boolean[fetchSize][columnCount];
        this.rowElements = new Object[fetchSize][columnCount];
    }

    /**
     * 清除从rowNum开始rows行的设置标记, 并通知各行的监听者和列处理器.
     */
    public void setRange(int rowNum, int rows) {
        // With one row the flags, the Listener's onEnd and each handler's clearFlag run for that
        // row only; otherwise rows rowNum to rowNum+rows-1 are covered, e.g. (2, 3) touches rows
        // 2, 3 and 4.
        if (rows == 1) {
            for (int i = 0; i < this.columnCount; i++)
                this.rowAssigned[rowNum][i] = false;
            if (rowValues[rowNum] instanceof Listener) ((Listener) rowValues[rowNum]).onEnd();
            if (null != columnHandlers) for (int i = 0; i < columnHandlers.length; i++)
                columnHandlers[i].clearFlag(rowNum);
        } else {
            // In the multi-row path every row's flags are cleared and onEnd called before any
            // column handler sees clearFlag.
            int last_i = rows + rowNum;
            for (int i = rowNum; i < last_i; i++) {
                for (int j = 0; j < this.columnCount; j++)
                    this.rowAssigned[i][j] = false;
                if (rowValues[i] instanceof Listener) ((Listener) rowValues[i]).onEnd();
            }
            for (int i = rowNum; i < last_i; i++) {
                if (null != columnHandlers) for (int j = 0; j < columnHandlers.length; j++)
                    columnHandlers[j].clearFlag(i);
            }
        }
    }

    public final SQLWarning getWarnings() {
        return this.warnings;
    }

    /**
     * 如果Warning已经存在, 则将Warning放在前一个的Warning链中.
     * 
     * @param warning
     */
    public final void setWarnings(final SQLWarning warning) {
        // The first warning stays at the head and later ones go to its setNextWarning, so
        // getWarnings returns the whole chain until clearWarnings or flush.
        if (this.warnings == null) this.warnings = warning;
        else this.warnings.setNextWarning(warning);
    }

    public final void clearWarnings() {
        this.warnings = null;
    }

    /**
     * Row values, elements and assigned flags survive; only warnings, column handlers, the flag
     * counter and the closed state are reset.
     */
    public void flush() {
        this.warnings = null;
        columnHandlers = null;
        setFlags(0);
        aborted = false;
    }

    /**
     * 把值复制到指定行.
     * 
     * @param rowNum
     *            行的下标.
     * @param val4 存储的值.
     */
    protected void assignValue(int rowNum, Object val4) {
        // Checks run in order: arrays, null, a ValueBytes into an existing ValueBytes (copied into
        // the holder getLock returns), then a Listener slot, which receives the value through
        // onData instead of being replaced. An array is copied in place when the slot holds an
        // array of equal length, otherwise a fresh copy replaces it; a non-null slot must then be
        // an Object[] for the length check.
        if (val4 instanceof Object[]) {
            Object[] valss = (Object[]) val4;
            if (rowValues[rowNum] == null || valss.length != ((Object[]) rowValues[rowNum]).length) {
                rowValues[rowNum] = ArrayUtil.copyOf(valss);
            } else System.arraycopy(valss, 0, rowValues[rowNum], 0, valss.length);
        } else if (val4 == null) {
            rowValues[rowNum] = null;
        } else if (val4 instanceof ValueBytes && rowValues[rowNum] instanceof ValueBytes) {
            // 字节
            ((ValueBytes) getLock()).copyFrom((ValueBytes) val4);
        } else if (rowValues[rowNum] instanceof Listener) {
            ((Listener) rowValues[rowNum]).onData(val4);
        } else {
            // Any other value must be a CopyableObject and is stored as its clone, so the caller
            // keeps its original.
            rowValues[rowNum] = ((CopyableObject) val4).clone();
        }
    }

    /**
     * 把另一个ResultCursor的当前行复制为本对象的第一行.
     * 
     * @param data 来源.
     */
    public void copyFrom(ResultCursor data) {
        // The copied row becomes current row 0 and the flag counter is set to 1 before copying.
        currentRow = 0;
        this.setFlags(1);
        this.assignValue(currentRow, data.getLock());
        // The source must be an AbstractRowSet; its current row's flags and elements are copied
        // over row 0, taking as many columns as this set has, so the source needs at least that
        // many. Unlike setAt, the copied flags are kept and only the column handlers are told to
        // clear row 0.
        System.arraycopy(((AbstractRowSet) data).rowAssigned[ data.getRowCount()], 0, rowAssigned[currentRow], 0, rowAssigned[currentRow].length);
        System.arraycopy(((AbstractRowSet) data).rowElements[ data.getRowCount()], 0, rowElements[currentRow], 0, rowElements[currentRow].length);
        
        if (null != columnHandlers)  for (int j = 0; j < columnHandlers.length; j++)
            columnHandlers[j].clearFlag(currentRow);
    }
}
