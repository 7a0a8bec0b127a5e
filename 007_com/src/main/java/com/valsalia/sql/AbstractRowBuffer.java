/*
 * Holds a fixed number of row slots and a cursor over them. Each row has one value in values, plus
 * a row-by-column grid of cells with matching assigned flags. setSlot and assignValue write into a
 * row, and setRange clears a row range's flags and resets its reusable values. Optional RowData
 * listeners are told to clear each affected row. copyFrom pulls another buffer's current row into
 * row 0. The buffer also keeps a fetch counter, a dirty flag and a chain of SQL warnings, which
 * advance resets together.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.CloneableValue;

import java.sql.SQLWarning;

/**
 * 缓冲区
 */
public abstract class AbstractRowBuffer implements ResultStore {

    private        transient boolean         dirty = false;
    /**
     * Row capacity passed to the constructor; getState returns it and nothing here changes it.
     */
    private             int                    rowCount;
    /** 列数组 */
    public                 int[]                columnTypes;
    /**
     * Current row index: getCurrent, getValue, append and setSlot act on it, and copyFrom moves it
     * to 0.
     */
    private                 int                currentRow;
    public                 Object[]             values = null;
    /**
     * Counter read by getMode: flush adds one, setMode overwrites it, advance sets 0 and copyFrom
     * sets 1.
     */
    private                 int                 fetched;
    /**
     * setPair writes a cell and marks its flag together, while setRange clears only the flags and
     * leaves old cell objects in place.
     */
    public                 Object[][]             cells = null;
    /** 标识位 */
    private                 boolean[][]         assigned = null;
    /** 列列表 */
    protected             RowData[]             listeners;
    /**
     * Head of the chain built by setWarning; reset and advance drop the whole chain.
     */
    private                 SQLWarning             warning = null;
    private transient LazyValue[] lazyValues;

    public LazyValue[] getLazyValues() {
        return lazyValues;
    }

    public void setLazyValues(LazyValue[] values) {
        lazyValues = values;
    }
    /**
     * @return Object
     */
    public final Object getValue(){
        // Reads through getSlot at the current row index, so the result follows setIndex and
        // copyFrom.
        return getSlot(getCount());
    }
    /**
     * getBuffer and getRowId both decode the current-row value from getValue through RowKeyUtil,
     * one as bytes and one as a row id.
     */
    public byte[] getBuffer () {
        return RowKeyUtil.toBytes (getValue());
    }
    public long getRowId () {
        return RowKeyUtil.toRowId (getValue());
    }
    /**
     * @return long
     */
    public long getKeyAt (int delta) {
        // Like getRowId, but for an explicit row index instead of the current row.
        return RowKeyUtil.toRowId (getSlot(delta));
    }
    public boolean hasPending(){
        return dirty;
    }
    public void setPending(boolean dirty){
        this.dirty = dirty;
    }
    public int getState () {
        return rowCount;
    }
    public int[] getIndexes () {
        return columnTypes;
    }
    public final int getLimit () {
        return columnTypes.length;
    }
    public int getCount () {
        return currentRow;
    }
    public void setObject(int ordinal,Object value){
        values[ordinal] = value;
    }
    public final Object getCurrent(){
        return values[currentRow];
    }
    public final Object getItem(int ordinal){
        return values[ordinal];
    }
    public final byte[] getBlock(int ordinal){
        return BytesValue.unwrapBytes(values[ordinal]);
    }
    public final void append (KeyedValue et) {
        put (currentRow,et);
    }
    public void setSlot (int ordinal, Object value) {
        // The value is written to the current row first, then setRange with length 1 clears that
        // row's flags and listener state.
        assignValue(currentRow,value);
        setRange(currentRow, 1);
    }
    public int getMode () {
        return fetched;
    }
    public void setIndex(int mf){
        this.currentRow = mf;
    }
    public void setMode (int mode) {
        fetched = mode;
    }
    public void flush(){
        fetched ++;
    }
    public void setFlag (int y, int x, boolean value) {
        assigned[y][x] = value;
    }
    public boolean contains (int y, int x) {
        return assigned[y][x];
    }
    public Object getPair (int y, int x) {
        return cells[y][x];
    }
    public void setPair (int y, int x, Object val) {
        cells[y][x] = val;
        assigned[y][x] = true;
    }
    public RowData[] getColumns () {
        return listeners;
    }
    public void setColumns (RowData[] columns) {
        this.listeners = columns;
    }
    public AbstractRowBuffer (int rows, int[] col_types) {
        this.rowCount = rows;
        this.columnTypes = col_types;
        this.values = new Object[rows];
        // Both grids are rows by column count; e.g. 10 rows and 3 column types give 10×3 arrays
        // with every flag false.
        this.assigned = new boolean[rows][col_types.length];
        this.cells = new Object[rows][col_types.length];
    }
    public void setRange (int start, int len) {
        if (len == 1) {
            for (int j = 0; j < columnTypes.length; j++) {
                assigned[start][j] = false;
            }
            if (values[start] instanceof ReusableValue) {
                ((ReusableValue)values[start]).reset();
            }
            if(this.listeners != null){
                for (int k = 0; k < listeners.length; k++) {
                    listeners[k].clearValue(start);
                }
            }
        }else{
            // end is exclusive: setRange(2, 3) clears rows 2, 3 and 4, and a len of 0 or less
            // changes nothing.
            int end = len + start;
            for (int i = start; i < end; i++) {
                for (int j = 0; j < columnTypes.length; j++) {
                    assigned[i][j] = false;
                }
                if (values[i] instanceof ReusableValue) {
                    ((ReusableValue)values[i]).reset();
                }
            }
            // Listeners are told only after every row in the range has had its flags cleared.
            if(this.listeners != null){
                for (int i = start; i < end; i++) {
                    for (int k = 0; k < listeners.length; k++) {
                        listeners[k].clearValue(i);
                    }
                }
            }
        }
    }
    public final SQLWarning getWarning () {
        return warning;
    }
    public final void setWarning (SQLWarning w) {
        // The first warning becomes the head; later ones join its chain through setNextWarning, so
        // getWarning returns the first.
        if(this.warning == null){
            this.warning = w;
        } else {
            this.warning.setNextWarning(w);
        }
    }
    public final void reset(){
        warning = null;
    }
    public void advance () {
        warning = null;
        this.listeners = null;
        setMode (0);
        this.dirty = false;
    }
    protected void assignValue(int delta,Object value){
        // An existing slot array of the same length is overwritten in place; otherwise
        // ArgumentUtil.copyArray supplies the slot's new array.
        if (value instanceof Object[]) {
            Object[] arr = (Object[]) value;
            if (values[delta] == null || arr.length != ( (Object[]) values[delta]).length) {
                values[delta] = ArgumentUtil.copyArray (arr);
            } else {
                System.arraycopy (arr, 0, values[delta], 0, arr.length);
            }
        }else if(value == null) {
            values[delta] = null;
        }else if(value instanceof BytesValue && values[delta] instanceof BytesValue) {
            ((BytesValue)getCurrent()).assign((BytesValue) value);
        } else if(values[delta] instanceof ReusableValue){
            ((ReusableValue)values[delta]).set(value);
        }else{
            // Values reaching this branch must be CloneableValue, or the cast throws
            // ClassCastException.
            values[delta] = ( (CloneableValue) value).clone ();
        }
    }
    public void copyFrom (ResultStore buffer) {
        // Always lands in row 0 with mode 1, whatever row this buffer was on.
        this.currentRow = 0;
        setMode (1);
        assignValue(currentRow,buffer.getCurrent());
        // buffer must be an AbstractRowBuffer or the cast fails; its current row must have at
        // least this buffer's column count, and cells are copied by reference.
        System.arraycopy (( (AbstractRowBuffer) buffer).assigned[buffer.getCount()], 0,
                          assigned[currentRow], 0, assigned[currentRow].length);
        System.arraycopy (( (AbstractRowBuffer) buffer).cells[buffer.getCount()], 0, cells[currentRow], 0,
                          cells[currentRow].length);
        if(this.listeners != null){
            for (int i = 0; i < listeners.length; i++) {
                listeners[i].clearValue(currentRow);
            }
        }
    }
}
