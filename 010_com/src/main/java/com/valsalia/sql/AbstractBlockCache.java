/*
 * Abstract table base that reads and writes rows in blocks, with the layout supplied by subclasses
 * through getRecordSize, locateBlock, readInto, toIndex and the write and lock hooks. Row buffers
 * are pooled in one map keyed by short char strings: getCursor looks buffers up there, and
 * releaseBuffer puts them back. The same map is the lock for the lazily computed block size.
 * fetchRow is the common read step: it resets a buffer, reads one key into it through readInto and
 * reports whether anything arrived, and filterRows and evaluateRows loop over key lists calling
 * it. A single RowHandle loader is made lazily and shared by setCurrentKey and loadEntries.
 */
package com.valsalia.sql;

import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.LongList;
import com.valsalia.aggregate.ColumnSet;
import com.valsalia.aggregate.Operators;
import com.valsalia.storage.RangeLock;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.VfsEntry;
import java.sql.SQLException;

public abstract class AbstractBlockCache extends BaseTable{
    /**
     * Rows per buffer; 0 means not yet computed, and computeBlockSize fills it on first use.
     */
    protected int blockSize = 0;
    /**
     * Pool of reusable row buffers, also the monitor that guards the first computation of
     * blockSize.
     */
    private EncodingMap cache = new EncodingMap();

    protected abstract long locateBlock(AbstractTableAccess f, long i, long x) throws SQLException;

    /**
     * Converts the value to a long position and hands it to fetchBlockAt with the other arguments
     * unchanged.
     */
    protected final RangeLock acquireLock(Object k, Object value, boolean autoCreate, int op) throws SQLException {
        long pos = ValueUtil.toLongValue(value);
        return fetchBlockAt(k, pos, autoCreate, op);
    }

    protected abstract RangeLock fetchBlockAt(Object keyObject, long pos, boolean autoCreate, int op) throws SQLException;

    /**
     * Returns true only when readInto set the buffer's state above 0; the buffer must be a
     * LongColumn, since it is cast before the read.
     */
    protected final boolean fetchRow(AbstractTableAccess file, Object keyObject, ResultTable p, int index, StorageConfig config) throws SQLException {
        try {
            // The buffer is reused, so its cursor, state and first index rows are reset before
            // each read; otherwise a read that finds nothing could leave an earlier row looking
            // valid.
            p.currentRow = 0;
            p.state = 0;
            p.clearRange(0, index);
            long pos = ValueUtil.toLongValue(keyObject);
            readInto(file,pos,(LongColumn) p,index,config);
            if (p.state == 0) {
                // nothing was read: seed the first key with the next free index
                ((LongColumn) p).keys[0] = nextIndex(config.blockLimit);
            }
            return p.state > 0;
        } catch (NullPointerException x) {
            throw ErrorFactory.create("Maybe you are trying to access a closed table " + describeState(), 393216);
        }
    }

    protected abstract int getRecordSize() ;

    protected abstract void readInto(AbstractTableAccess table, long pointer, LongColumn p, int index, StorageConfig config) throws SQLException;

    protected abstract long updateRows(BlockTableAccess cursor, long position, Object keyObject, Object[] oldValues, Object[] newValues, int[] columns, boolean countOnly, StorageConfig config, String unused) throws SQLException;

    protected abstract boolean lockRow(BlockTableAccess cursor, long keyValue, boolean waitOldData, StorageConfig config, String unused) throws SQLException;

    protected AbstractBlockCache(String name, String parameter, int options, int binaryObjectCount, int height, int operators) throws SQLException {
        super(name, parameter, options, binaryObjectCount, height, operators);
    }

    /**
     * Same mapping as readKey but from an arbitrary value: the value becomes a long and toIndex
     * turns it into a record number.
     */
    protected final long computeRecordNumber(Object value) throws SQLException {
        return this.toIndex(ValueUtil.toLongValue(value));
    }

    protected abstract long toIndex(long offset) throws SQLException;

    /**
     * Reads the long at the buffer's current position and maps it to a record number with toIndex.
     */
    protected long readKey(ResultTable p) throws SQLException {
        return this.toIndex(p.currentLong());
    }

    @Override
    protected BaseResult createResult(AbstractTableAccess file, ComparisonNode tree, Object indexObject, String keyName, StorageConfig config) throws SQLException {
        BaseResult result = super.createResult(file, tree, indexObject, keyName, config);
        if (result.getCount() > 0) {
            LongList list = new LongList(result.getCount());
            result.reset();
            while (result.hasNext()) {
            	list.add(locateBlock(file, this.getBaseOffset(), result.currentValue()));
            }
            result = new BitStringValue(keyName, list, tree.width);
        }
        return result;
    }

    /**
     * Reads each candidate key into a one-row buffer with no file. A key is kept only when the
     * read succeeded, the row is not deleted and the condition holds. evaluateRows does the same
     * without the deleted check.
     */
    protected BaseResult filterRows(BaseResult container, String keyName, ResultTable p, ComparisonNode tree, int op, StorageConfig config, String prefixes) throws SQLException {
        LongList array = new LongList(1000L);
        container.reset();
        LongColumn q = (LongColumn)p;
        while(container.hasNext()){
            // A one-row read with no file; only the row state and keys[0] feed the checks that
            // follow.
            boolean noError = this.fetchRow(null, container.nextValue(),q , 1, config);
            if (noError && !this.isNullRow(q) && Operators.matches(tree, op, prefixes)) {
                array.add(container.currentValue());
            }
        }
        return new BitStringValue(keyName, array, container.type);
    }

    /**
     * Returns the matching keys as a LongList typed as Object; rows marked deleted are kept when
     * the condition holds.
     */
    public Object evaluateRows(ResultTable p, BaseResult keyList, ColumnSet condition, int op, StorageConfig config, String columnName) throws SQLException {
        LongColumn r = (LongColumn) p;
        LongList array = new LongList(200L);
        
        keyList.reset();
        while(keyList.hasNext()){
        	boolean noError = this.fetchRow(null,keyList.nextValue(), r, 1, config);
            if (noError && Operators.matches(condition, op, columnName)) {
                array.add(keyList.currentValue());
            }
        }
        return array;
    }

    protected abstract long writeRows(BlockTableAccess cursor, long position, Column[] columns, Object[] valueLists, ResultHolder prev, StorageConfig config, String unused) throws SQLException;

    /**
     * The ObjectHandle is only built when listeners exist, so without listeners the call costs one
     * check.
     */
    protected final void enqueueEvent(long blockIndex, Object info) {
        if (this.hasListeners()) {
        	fireEvent(new ObjectHandle(blockIndex, info, null));
        }
    }

    /**
     * Worked examples: record size 40 grows from 8 while (b+1)*40 < 512, stopping at 12 because
     * 13*40 = 520; then 480 % 512 is not below 384, so 12 stays. Record size 100 stays 8 in the
     * first loop (900 >= 512); 800 % 512 = 288 < 384, so it grows to 9, where 900 % 512 = 388 ends
     * the loop. A negative record size gives 30.
     */
    protected int computeBlockSize() throws SQLException {
        if (this.blockSize == 0) {
            synchronized (cache) {
                // Checked again under the lock so two threads that both saw 0 do not both compute
                // it.
                if (this.blockSize == 0) {
                    if (getRecordSize() < 0) {
                        this.blockSize = 30;
                    } else {
                        this.blockSize = 8;
                        while (true) {
                            // First loop: the largest count, starting from 8, whose records
                            // together stay below 512 bytes.
                            if ((blockSize + 1) * getRecordSize() < 512) {
                                blockSize++;
                            } else {
                                break;
                            }
                        }

                        // Second loop: when the record size is not within 8 bytes of a multiple of
                        // 512, adds rows until the last partial 512-byte unit holds at least 384
                        // bytes, capped at 50 rows.
                        while (getRecordSize() % 512 > 8
                            && blockSize * getRecordSize() % 512 < 384
                            && blockSize < 50) {
                            blockSize++;
                        }
                    }
                }
            }
        }
        return blockSize;
    }

    /**
     * An index of 0 or below means one block's worth of rows from computeBlockSize.
     */
    public ResultTable getCursor(AbstractTableAccess f, int index) throws SQLException {
        if (index <= 0) {
            index = computeBlockSize();
        }
        // The lookup key is three chars: row count, column count and record size, each cast to
        // char, so values above 65535 wrap.
        StringBuffer keyBuffer = new StringBuffer(3);
        keyBuffer.append((char) index);
        keyBuffer.append(  (char) getColumnCount(f));
        keyBuffer.append((char) getRecordSize());
        String key = keyBuffer.toString();
        LongColumn p = null;
        synchronized (cache) {
            p = (LongColumn)cache.get(key);
            if (p == null) {
                // The buffer class depends on the table type: 10 gives a ListenedTable, 16 an
                // IntArrayRow, 12, 14, 18 and 20 a LongColumn without record size, and any other a
                // LongColumn sized by record size.
                switch(f.options.type) {
                    case 10:
                        p = new ListenedTable(index,getColumnCount(f),getRecordSize());
                        break;
                    case 12:
                    case 14:
                    case 18:
                    case 20:
                        p = new LongColumn(index,getColumnCount(f));

                        break;
                    case 16:
                        p = new IntArrayRow(index,getColumnCount(f),getRecordSize());
                        break;
                    default:
                        p = new LongColumn(index,getColumnCount(f),getRecordSize());
                }
            }
        }
        return p;
    }

    /**
     * Null is ignored; the buffer is reset before it is pooled, and the pool is trimmed once it
     * holds more than 50 entries.
     */
    protected final void releaseBuffer(ResultTable p) {
        if (p != null) {
            p.reset();
            StringBuffer keyBuffer = new StringBuffer(3);
            // The release key has two chars only: row count and column count.
            keyBuffer.append((char) p.rowCount);
            keyBuffer.append( (char)p.columnCount);
            String key = keyBuffer.toString();
            synchronized (cache) {
                if(cache.size()>50){
                    cache.trim();
                }
                cache.put(key, p);
            }
        }
    }

    private RowHandle loader = null;

    /**
     * Returns null until setCurrentKey or loadEntries has created the loader.
     */
    protected final ValueFetcher getFetcher() {
        return loader;
    }

    /** Makes row ID (its record VALUE) the current row, as an index's keys are read from it; the loader is made on the first call, as in loadEntries. */
    protected final void setCurrentKey(long id, Object value) {
        if (loader == null) {
            loader = new RowHandle(this);
        }
        loader.setValue(id, value);
    }

    /**
     * The loader is created on the first call and reused afterwards. Registration repeats on every
     * call with the index's key expression and its extra expression (getUserData, getExtraData).
     */
    protected void loadEntries(FileSetResource fl, VfsEntry d, NodeCache r, int openMode) throws SQLException {
        if (loader == null) {
            loader = new RowHandle(this);
        }
        ConnectionUtil.register(loader,this,d.toString(),fl,r,r.getUserData(),r.getExtraData());
    }

    /**
     * Position passed to locateBlock in createResult; 0 unless a subclass overrides it.
     */
    protected long getBaseOffset() {
        return 0;
    }

    protected boolean isFirstBlock(long id) {
        return id == 0;
    }

    /**
     * One above what allocateId(false, blockLimit) returns; fetchRow seeds keys[0] with it when a
     * read finds nothing.
     */
    protected long nextIndex(int blockLimit) throws SQLException {
        long nextPart = allocateId(false, blockLimit);
        return nextPart + 1;
    }

    /**
     * True when id is above allocateId(true, blockLimit).
     */
    protected boolean exceedsLimit(long id, StorageConfig p) throws SQLException {
        return id > allocateId(true, p.blockLimit);
    }

}
