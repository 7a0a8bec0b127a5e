/*
 * Declares the row state a cursor fills while it fetches, all reached by index: the current row
 * and its id, slots and pairs, column data, buffers, warnings and mode flags. In ResultCursor's
 * scans, slot 0 holds the scan position. It is set with setLong and handed back through getSlot(0)
 * to checkRow or readRow, and getRowId and getCurrent then give the id and values of the row just
 * read.
 */
package com.valsalia.sql;

import java.sql.SQLWarning;

/**
 * Holds the row state filled while a cursor fetches rows.
 */
public interface ResultStore {
    public Object getValue();
    public SQLWarning getWarning();
    public void setWarning(SQLWarning sqlWarning);
    public void reset();
    public boolean hasPending();
    public void setPending(boolean pending);
    public RowData[] getColumns();
    public void setColumns(RowData []columns);
    public int getCount();
    public void setIndex(int index);
    public int getState();
    public int getLimit();
    public int []getIndexes();
    public int getMode();
    public void setMode(int mode);
    public void flush();
    public byte []getBuffer();
    public long getRowId();
    /**
     * ResultCursor's result-set scan reads getKeyAt(0) to work out the next scan position.
     */
    public long getKeyAt(int index);
    public void advance();
    public void setRange(int start, int end);
    public Object getCurrent();
    public Object getItem(int index);
    public Object getSlot(int index);
    public void put(int index, KeyedValue value);
    public void append(KeyedValue value);
    public void setLong(int index, long value);
    public void setValue(int index, Object value);
    public void setObject(int index, Object value);
    public void copyFrom(ResultStore src);
    public void setFlag(int index, int mask, boolean value);
    public boolean contains(int index, int keyCtx);
    public Object getPair(int index, int k);
    public void setPair(int index, int k, Object value);
    public byte []getBlock(int index);
    public void setSlot(int index, Object value);
    /** The expressions over this store's rows alone that the planner wrapped (CursorUtil). */
    public LazyValue[] getLazyValues();
    public void setLazyValues(LazyValue[] values);
}
