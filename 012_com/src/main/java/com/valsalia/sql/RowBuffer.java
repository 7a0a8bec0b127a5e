/*
 * Stores a cursor's cached rows: values holds one object per row, nulls and extras hold per-cell
 * flags and data, and currentRow picks the row read by the current-row accessors. setValue writes
 * a row, reusing an existing array or LOB in place when it can; setAt follows it with clearRows,
 * which resets null flags, completes any RecordSink and notifies each RowListener. Subclasses
 * supply getObject and fillEntry, and warnings form a chain that reset or clearWarnings discard.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.Copyable;

import java.sql.SQLWarning;

/**
 * 行数据缓冲.
 */
public abstract class RowBuffer {

    public transient boolean modified = false;
    public int rowCount; //最多缓存数量
    public int columnCount; //列数
    public int currentRow; //当前行
    public Object[] values = null; //数据
    public int state;
    public Object[][] extras = (Object[][]) null;
    public boolean[][] nulls = (boolean[][]) null;
    protected RowListener[] listeners;
    private SQLWarning warnings = null;

    /**
     * 取指定行对象
     *
     * @param recordIndex
     * @return
     */
    public abstract Object getObject(int recordIndex);

    /**
     * 取当前行对象.
     *
     * @return
     */
    public final Object getCurrent() {
        // Delegates to the subclass with currentRow; getBytes and getLong convert this same
        // object.
        return getObject(currentRow);
    }

    /**
     * 转为字节数组。
     *
     * @return
     */
    public byte[] getBytes() {
    	return ValueConverter.objectToBytes(getCurrent());
    }
    
    public long getLong(){
    	return ValueConverter.toLong(getCurrent());
    }

    /**
     * 取当前行数值. <br><br>
     * @return Object*/
    public final Object getRaw() {
        return values[currentRow];
    }

    /**
     * 取指定行数值. <br><br>
     * @param recordIndex
     * @return Object*/
    public final Object getRawAt(int recordIndex) {
        return values[recordIndex];
    }

    /**
     * 取指定行数值. <br><br>
     * @param recordIndex
     * @return byte[]*/
    public final byte[] getBytesAt(int recordIndex) {
    	// Unlike getRawAt, converts the stored value through LobValue.toBytes.
    	return LobValue.toBytes(values[recordIndex]);
    }
    /**
     * 将指定行数值填入到参数中. <br><br>
     * @param recordIndex
     * @param value*/
    protected abstract void fillEntry(int recordIndex, CachedRow value);

    /**
     * 将指定当前行数值填入到参数value中. <br><br>
     * @param value*/
    protected final void fillCurrent(CachedRow value) {
        fillEntry(currentRow, value);
    }

    /**
     * 行数据变更. <br><br>
     * @param recordIndex
     * @param value*/
    protected void setAt(int recordIndex, Object value) {
        // setValue writes first, then clearRows resets the row's null flags, completes a
        // RecordSink and notifies listeners, so a sink sees accept before complete.
        setValue(recordIndex, value);
        clearRows(recordIndex, 1);
    }

    /**
     * 构造函数. <br><br>
     * @param rows
     * @param fieldCount*/
    public RowBuffer(int rows, int fieldCount) {
        rowCount = rows;
        columnCount = fieldCount;
        // One value per row, either an array or a single object, plus null flags and extra data
        // per cell; all start empty or false.
        values = new Object[rows]; //只区分Array和对象即可
        nulls = new boolean[rows][fieldCount];
        extras = new Object[rows][fieldCount];
    }

    /**
     * 释放指定行数据. <br><br>
     * @param recordIndex
     * @param rows*/
    public void clearRows(int recordIndex, int rows) {
        int j;
        int until;

        // Both branches reset null flags, complete any RecordSink and notify listeners, but the
        // multi-row branch notifies only after every row is cleared. Example: recordIndex 2 with
        // rows 3 clears rows 2, 3 and 4, while rows 0 clears nothing.
        if (rows == 1) {
            for (j = 0; j < columnCount; j++) {
                nulls[recordIndex][j] = false; //null清除
            }

            if (values[recordIndex] instanceof RecordSink) {
                ((RecordSink) values[recordIndex]).complete();
            }

            if (listeners != null) { // 如果一处修改，那么处处修改
                for (j = 0; j < listeners.length; j++) {
                    listeners[j].rowChanged(recordIndex);
                }
            }
        } else {
            until = recordIndex + rows;

            for (j = recordIndex; j < until; j++) {
                for (int k = 0; k < columnCount; k++) {
                    nulls[j][k] = false;
                }

                if (values[j] instanceof RecordSink) {
                    ((RecordSink) values[j]).complete();
                }
            }

            if (listeners != null) { //清除系列数据
                for (j = recordIndex; j < until; j++) {
                    for (int k = 0; k < listeners.length; k++) {
                        listeners[k].rowChanged(j);
                    }
                }
            }
        }
    }

    /**
     * 获取本地警告. <br><br>
     * @return SQLWarning*/
    protected SQLWarning getWarnings() {
        return warnings;
    }

    /**
     * 增加警告。 <br><br>
     * @param warning*/
    public void addWarning(SQLWarning warning) {
    	// The first warning becomes the head; later ones go to setNextWarning on that head, which
    	// adds them at the end of the chain.
    	if(warnings == null)
    		warnings = warning;
    	else
    		warnings.setNextWarning(warning);
    }

    /**
     * 清除警告. <br>
     */
    protected void clearWarnings() {
        warnings = null;
    }

    /**
     * 重置警告、事件监听器和状态. <br><br>
     * */
    protected void reset() {
        // Values, null flags and currentRow are left as they are.
        warnings = null;
        listeners = null;
        state = 0;
        modified = false;
    }

    /**
     * 设置指定行数值。 <br><br>
     * @param recordIndex
     * @param newValue*/
    protected void setValue(int recordIndex, Object newValue) {
        Object oldValue;

        // Example: if row 0 holds a 3-element array and a new 3-element array arrives, its
        // elements are copied in place; a 4-element array instead replaces the row with a copy
        // from ArrayUtil.copy.
        if (newValue instanceof Object[]) {
            Object[] asValue = (Object[]) newValue;

            if ((values[recordIndex] instanceof Object[])
                    && (asValue.length == ((Object[]) values[recordIndex]).length)) {
                System.arraycopy(asValue, 0, values[recordIndex], 0,
                        asValue.length);
            } else {
                values[recordIndex] = ArrayUtil.copy(asValue);
            }
        } else if (newValue == null) {
            // Null replaces whatever the row held, including a RecordSink or LobValue.
            values[recordIndex] = null;
        } else if ((newValue instanceof LobValue) && (values[recordIndex] instanceof LobValue)) {
            // An existing LobValue takes the new content in place rather than being swapped out.
            oldValue = this.getRawAt(recordIndex);
            ((LobValue) oldValue).copyFrom((LobValue) newValue);
        } else if ((values[recordIndex] instanceof RecordSink)) {
        	((RecordSink)values[recordIndex]).accept(newValue);
        } else {
            // Any other value must implement Copyable, or the cast throws ClassCastException.
            values[recordIndex] = ((Copyable) newValue).clone();
        }
    }


    /**
     * 导入
     */
    protected void copyFrom(RowBuffer row) {
        // Always loads the source's current row into row 0 and sets state to 1.
        currentRow = 0;
        state = 1;
        setValue(currentRow, row.getRaw());
        // Copies as many flags as this buffer has columns, so the source needs at least that many;
        // clearRows is not called, so the copied null flags are kept.
        System.arraycopy(row.nulls[row.currentRow], 0, nulls[currentRow], 0,
                nulls[currentRow].length);
        System.arraycopy(row.extras[row.currentRow], 0, extras[currentRow], 0,
                extras[currentRow].length);

        if (listeners != null) { //清除数据
            for (int j = 0; j < listeners.length; j++) {
                listeners[j].rowChanged(currentRow);
            }
        }
    }
}
