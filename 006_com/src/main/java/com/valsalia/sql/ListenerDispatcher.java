/*
 * Keeps temporary indexes on a row source in step with that source's rows. The constructor sorts
 * the source into one of seven kinds and picks a handler that holds one current row. Every path
 * loads a row into that handler and then asks each listener stream to compute its key with
 * RowUtil.convert. Inserts reach listeners through checkDuplicate and updates through updateKey; a
 * change runs updateKey with the old row before checkDuplicate with the new one. Nothing is
 * dispatched until execute or fetchValue first fills a stream from the whole source through
 * fetchRows, and executeStatement builds one dispatcher per target and registers streams on it by
 * name.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.DefaultKeyHolder;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.ScheduledTask;
import com.valsalia.data.ByteWriter;
import com.valsalia.data.DbValue;
import com.dorlafen.syntax.SyntaxNode;
import com.valsalia.data.RowSource;
import com.valsalia.data.RowUtil;
import com.valsalia.data.ValueEncoder;

import java.sql.SQLException;

public class ListenerDispatcher extends AbstractListener {
    /**
     * These codes match the values the constructor stores in kind, one per source class in the
     * order it tests them. They are also the cases that writeStream, writeArrays and fetchRows
     * switch on.
     */
    private static final int TYPE_LOCAL_TABLE = 0;
    private static final int TYPE_TABLE3 = 1;
    private static final int TYPE_TABLE2 = 2;
    private static final int TYPE_FUNCTION = 3;
    private static final int TYPE_CURSOR = 4;
    private static final int TYPE_CACHED = 5;
    private static final int TYPE_LOADER = 6;
    /**
     * Chosen once in the constructor, so it must keep agreeing with the classes of source and
     * handler for the casts in the switches to hold.
     */
    private int kind;
    private Object source;
    /**
     * The counted walks in fetchRows begin at this row number; the positional walk for kind 1 does
     * not use it.
     */
    private int startRow;
    /**
     * Holds the single current row: every dispatch and fetch path writes a row into it just before
     * converting keys, and the write methods lock on it.
     */
    protected ResultReader handler = null;
    /**
     * Streams registered by executeStatement, walked in order by every dispatch; close sets it to
     * null.
     */
    protected ObjectArrayList listeners = new ObjectArrayList();
    /**
     * Stays false until the first fill of a stream; while false, every dispatch method returns
     * without touching the handler or the listeners.
     */
    protected boolean active = false;

    /**
     * Tests the runtime class of source in this order; anything matching none of the first five
     * tests is cast to ResultSetLoader, so a source of any other class fails that cast. Kinds 4, 5
     * and 6 wrap the object their cursor, cached table or loader exposes, so they reuse the
     * handler classes of kinds 0, 1 and 2.
     */
    protected ListenerDispatcher(Object source, int start) throws SQLException {
        this.source = source;
        // Example: start 0 gives startRow 1, and with rowCount 3 the counted walks in fetchRows
        // visit rows 1, 2 and 3.
        this.startRow = start + 1;
        if(source instanceof ExtendedTable) {
            kind = 0;
            handler = new TableRef((ExtendedTable)source);
        } else if(source instanceof RowIdTable) {
            kind = 1;
            handler = new TableRowRef((RowIdTable)source);
        } else if(source instanceof RowNumberTable) {
            kind = 2;
            handler = new RowAccessor((RowNumberTable)source);
        } else if(source instanceof FunctionExpression) {
            kind = 3;
            handler = new FunctionCursor((FunctionExpression)source);
        } else if(source instanceof ResultSetCursor) {
            kind = 4;
            handler = new TableRef(((ResultSetCursor)source).getHandler());
        } else if(source instanceof CachedTable) {
            kind = 5;
            handler = new TableRowRef(((CachedTable)source).getEngine());
        } else {
            kind = 6;
            handler = new RowAccessor(((ResultSetLoader)source).getTable());
        }
    }

    /**
     * The null check makes a second close do nothing. deactivate must run first because it walks
     * the list that is cleared next.
     */
    public synchronized void close() {
        if(listeners != null) {
            deactivate();
            this.listeners = null;
            source = null;
        }
    }

    /**
     * Listeners stay registered after this. active becomes true again only when a later lookup
     * fills a stream that is not yet filled.
     */
    public synchronized void deactivate() {
        for(int i = 0; i < this.listeners.size(); ++i) {
            ((BaseStream)this.listeners.get(i)).deactivate();
        }

        this.active = false;
    }

    /**
     * Insert path for Object[] rows: it loads the row, then every listener computes its key and
     * records the row through checkDuplicate. Unlike the stream path, no listener filter is
     * consulted here.
     */
    public synchronized void dispatchArrays(int row, Object[] values, int flags, String name) throws SQLException {
        if(this.active) {
            writeArrays(row, values);

            for(int i = 0; i < this.listeners.size(); ++i) {
                BaseStream stream = (BaseStream)this.listeners.get(i);
                Object key = RowUtil.convert(stream.getOwner(), flags, name);
                stream.checkDuplicate(key, row, flags, name);
            }
        }

    }

    /**
     * Any value that is neither BinaryContent nor byte[] is treated as Object[]. Other types fail
     * the cast.
     */
    public void dispatchValue(int row, Object value, int flags, String name) throws SQLException {
        // byte[] is wrapped as BinaryContent, so it ends on the same insert path as a stream,
        // filter check included.
        if(value instanceof BinaryContent) {
            dispatchStream(row, (BinaryContent)value, flags, name);
        } else if(value instanceof byte[]) {
            dispatchBytes(row, (byte[])value, flags, name);
        } else {
            dispatchArrays(row, (Object[])value, flags, name);
        }

    }

    public void dispatchBytes(int row, byte[] bytes, int flags, String name) throws SQLException {
        dispatchStream(row, new BinaryContent(bytes), flags, name);
    }

    /**
     * Insert path for binary rows. A listener whose filter is set and does not match the flags and
     * name is skipped for this row; every other listener gets its key computed and checkDuplicate
     * called.
     */
    public synchronized void dispatchStream(int row, BinaryContent value, int flags, String name) throws SQLException {
        if(this.active) {
            writeStream(row, value);

            for(int i = 0; i < this.listeners.size(); ++i) {
                BaseStream stream = (BaseStream)this.listeners.get(i);
                if(stream.getFilter() == null || RowUtil.matches(stream.getFilter(), flags, name)) {
                    Object key = RowUtil.convert(stream.getOwner(), flags, name);
                    stream.checkDuplicate(key, row, flags, name);
                }
            }
        }

    }

    /**
     * Uses the same type routing as dispatchValue, but each branch ends in updateKey rather than
     * checkDuplicate.
     */
    public void dispatchUpdateValue(int row, Object value, int flags, String name) throws SQLException {
        if(value instanceof BinaryContent) {
            dispatchUpdateStream(row, (BinaryContent)value, flags, name);
        } else if(value instanceof byte[]) {
            dispatchUpdateBytes(row, (byte[])value, flags, name);
        } else {
            dispatchUpdateArrays(row, (Object[])value, flags, name);
        }

    }

    public synchronized void dispatchUpdateBytes(int row, byte[] bytes, int flags, String name) throws SQLException {
        dispatchUpdateStream(row, new BinaryContent(bytes), flags, name);
    }

    /**
     * Runs the same load and filter steps as dispatchStream, calling updateKey on each matching
     * listener.
     */
    public synchronized void dispatchUpdateStream(int row, BinaryContent value, int flags, String name) throws SQLException {
        if(this.active) {
            writeStream(row, value);
            for(int i = 0; i < this.listeners.size(); ++i) {
                BaseStream stream = (BaseStream)this.listeners.get(i);
                if(stream.getFilter() == null || RowUtil.matches(stream.getFilter(), flags, name)) {
                    Object key = RowUtil.convert(stream.getOwner(), flags, name);
                    stream.updateKey(key, row, flags, name);
                }
            }
        }

    }

    /**
     * Array counterpart of dispatchUpdateStream; like the other array paths, it does no filter
     * check.
     */
    public synchronized void dispatchUpdateArrays(int row, Object[] values, int flags, String name) throws SQLException {
        if(this.active) {
            writeArrays(row, values);
            for(int i = 0; i < this.listeners.size(); ++i) {
                BaseStream stream = (BaseStream)this.listeners.get(i);
                Object key = RowUtil.convert(stream.getOwner(), flags, name);
                stream.updateKey(key, row, flags, name);
            }
        }

    }

    /**
     * If either side is a BinaryContent, both are cast to it, so old and new values must be the
     * same kind.
     */
    public void dispatchPairValue(int row, Object oldValue, Object newValue, int flags, String name) throws SQLException {
        // Both sides are tested together. Either side being byte[] sends both to
        // dispatchPairBytes, and both are cast to Object[] only when neither side is BinaryContent
        // or byte[], so pairing byte[] with Object[] fails a cast.
        if(!(oldValue instanceof BinaryContent) && !(newValue instanceof BinaryContent)) {
            if(!(oldValue instanceof byte[]) && !(newValue instanceof byte[])) {
                dispatchPairArrays(row, (Object[])oldValue, (Object[])newValue, flags, name);
            } else {
                dispatchPairBytes(row, (byte[])oldValue, (byte[])newValue, flags, name);
            }
        } else {
            dispatchPairStreams(row, (BinaryContent)oldValue, (BinaryContent)newValue, flags, name);
        }

    }

    /**
     * Passes the pair on with the full listener list as targets.
     */
    public void dispatchPairArrays(int row, Object[] oldValues, Object[] newValues, int flags, String name) throws SQLException {
        this.dispatchPairArraysTo(this.listeners, row, oldValues, newValues, flags, name);
    }

    public void dispatchPairStreams(int row, BinaryContent oldValue, BinaryContent newValue, int flags, String name) throws SQLException {
        this.dispatchPairStreamsTo(this.listeners, row, oldValue, newValue, flags, name);
    }

    public void dispatchPairBytes(int row, byte[] oldBytes, byte[] newBytes, int flags, String name) throws SQLException {
        this.dispatchPairStreamsTo(this.listeners, row, new BinaryContent(oldBytes), new BinaryContent(newBytes), flags, name);
    }

    /**
     * Handles a change in two passes. The old row is loaded and each listener gets updateKey with
     * a key computed from it; then the new row is loaded and each listener gets checkDuplicate.
     * The order matters because convert works on whichever row was loaded last.
     */
    public synchronized void dispatchPairArraysTo(ObjectArrayList targets, int row, Object[] oldValues, Object[] newValues, int flags, String name) throws SQLException {
        if(this.active) {
            writeArrays(row, oldValues);

            int i;
            BaseStream stream;
            Object key;
            for(i = 0; i < targets.size(); ++i) {
                stream = (BaseStream)this.listeners.get(i);
                key = RowUtil.convert(stream.getOwner(), flags, name);
                stream.updateKey(key, row, flags, name);
            }

            // The new row replaces the old one in the handler only after every old key has been
            // handled.
            writeArrays(row, newValues);

            for(i = 0; i < targets.size(); ++i) {
                stream = (BaseStream)this.listeners.get(i);
                key = RowUtil.convert(stream.getOwner(), flags, name);
                stream.checkDuplicate(key, row, flags, name);
            }
        }

    }

    /**
     * Stream counterpart of dispatchPairArraysTo. In each pass it skips any listener whose filter
     * is set and does not match.
     */
    public synchronized void dispatchPairStreamsTo(ObjectArrayList targets, int row, BinaryContent oldValue, BinaryContent newValue, int flags, String name) throws SQLException {
        if(this.active) {
            writeStream(row, oldValue);

            int i;
            BaseStream stream;
            Object key;
            for(i = 0; i < targets.size(); ++i) {
                stream = (BaseStream)this.listeners.get(i);
                if(stream.getFilter() == null || RowUtil.matches(stream.getFilter(), flags, name)) {
                    key = RowUtil.convert(stream.getOwner(), flags, name);
                    stream.updateKey(key, row, flags, name);
                }
            }

            writeStream(row, newValue);

            for(i = 0; i < targets.size(); ++i) {
                stream = (BaseStream)this.listeners.get(i);
                if(stream.getFilter() == null || RowUtil.matches(stream.getFilter(), flags, name)) {
                    key = RowUtil.convert(stream.getOwner(), flags, name);
                    stream.checkDuplicate(key, row, flags, name);
                }
            }
        }

    }

    /**
     * On first use it fills the stream from the whole source, then answers the lookup from it with
     * the connection's flags. The lock on this dispatcher keeps lookups and dispatches from
     * interleaving.
     */
    public synchronized com.dorlafen.global.IntList execute(BaseStream stream, RowSource rowSource, Object[] values, ConnectionConfig config, String name) throws SQLException {
        if(!stream.initialized) {
            this.ensureInitialized(stream, config, name);
        }

        return stream.findMatchingRows(rowSource, values, config.flags);
    }

    /**
     * The stream is checked again under its own lock so that only one caller fills it. The flag is
     * set before fetchRows runs, so if filling throws, later calls still skip the fill.
     */
    private void ensureInitialized(BaseStream stream, ConnectionConfig config, String name) throws SQLException {
        synchronized(stream) {
            if(!stream.initialized) {
                stream.initialized = true;
                this.fetchRows(stream, config, config.flags, name);
            }
        }

        // This is set on every call, so dispatching starts with the first fill of any stream.
        this.active = true;
    }

    /**
     * Single-value counterpart of execute: the same lazy fill, then findRow.
     */
    protected synchronized int fetchValue(BaseStream stream, Object value, ConnectionConfig config, String name) throws SQLException {
        if(!stream.initialized) {
            this.ensureInitialized(stream, config, name);
        }

        return stream.findRow(value, config.flags, name);
    }

    /**
     * Because the bytes go through writeStream, only kinds 0, 1, 4 and 5 load them into the
     * handler.
     */
    protected void writeBytes(int row, byte[] bytes) throws SQLException {
        writeStream(row, new BinaryContent(bytes));
    }

    /**
     * Kinds 0 and 4 bind the value to a TableRef, and kinds 1 and 5 seek a TableRowRef with it.
     * For other kinds the handler is left unchanged. The lock keeps two loads from overlapping.
     */
    protected void writeStream(int row, BinaryContent value) throws SQLException {
        synchronized(this.handler) {
            switch(this.kind) {
                case 0:
                case 4:
                    ((TableRef)this.handler).bind(row, value);
                    break;
                case 1:
                case 5:
                    ((TableRowRef)this.handler).seekIndex(row, value);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Any value that is not byte[] is cast to Object[], so other types fail the cast.
     */
    protected void writeValue(int row, Object value) throws SQLException {
        if(value instanceof byte[]) {
            this.writeBytes(row, (byte[])value);
        } else {
            this.writeArrays(row, (Object[])value);
        }

    }

    /**
     * Array counterpart of writeStream. Kinds 2 and 6 set a RowAccessor row and kind 3 sets a
     * FunctionCursor row; other kinds leave the handler unchanged.
     */
    protected void writeArrays(int row, Object[] values) throws SQLException {
        synchronized(this.handler) {
            switch(this.kind) {
                case 2:
                case 6:
                    ((RowAccessor)this.handler).setRow(row, values);
                    break;
                case 3:
                    ((FunctionCursor)this.handler).setRow(row, values);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Writes one key into the first keyLength bytes of record. Keys of type 2003
     * (java.sql.Types.ARRAY) are encoded element by element, each at its own fixed width from
     * storage.keyLengths; every other type takes one addColumn call.
     */
    private static void writeRecord(ByteWriter writer, Object value, byte[] record, int keyLength, BaseTable storage, boolean longKey, String name) throws SQLException {
        int sqlType = storage.getSqlType();
        if(sqlType != 2003) {
            writer.addColumn(longKey, sqlType, false, value, record, 0, keyLength, storage.padByte);
        } else {
            // fetchRows never passes longKey as true for type 2003, so there the elements go
            // straight into record. The separate buffer of storage.keyLength bytes serves only a
            // true longKey, and its contents are then added as type -2 (BINARY).
            byte[] buffer = longKey?new byte[storage.keyLength]:record;
            int[] columnTypes = storage.getColumnTypes();
            Object[] values = (Object[])value;
            int offset = 0;

            // Example: keyLengths {4, 8} put element 0 at offset 0 and element 1 at offset 4,
            // filling 12 bytes. values may not have more elements than columnTypes and keyLengths.
            for(int i = 0; i < values.length; ++i) {
                ValueEncoder.encode(columnTypes[i], values[i], buffer, offset, storage.keyLengths[i], storage.padByte, name);
                offset += storage.keyLengths[i];
            }

            if(longKey) {
                writer.addColumn(longKey, -2, false, buffer, record, 0, keyLength, storage.padByte);
            }
        }

    }

    /**
     * Fills a stream from the whole source. A TempIndexStream gets key-and-row records written
     * to its storage. Any other stream gets checkDuplicate once per row.
     */
    private void fetchRows(BaseStream stream, ConnectionConfig config, int flags, String name) throws SQLException {
        // Kinds 0, 2 and 3 count rows and walk them by number from startRow. Kind 1 walks records
        // by position from the root and takes each row number from the record. Kinds 4 to 6 hand
        // the stream to their source.
        switch(this.kind) {
            case 0: {
                ExtendedTable table = (ExtendedTable)this.source;
                // Reused for every row: each fetch below reads one row into locator.blocks[0].
                IntBlockBuffer locator = new IntBlockBuffer(1, table.getRowTotal(), table.getRowLimit());
                int rowCount = table.computeRowCount(false, config.lockTimeout);
                if(stream instanceof TempIndexStream) {
                    ((TempIndexStream)stream).prepare(name);
                    BaseTable storage = ((TempIndexStream)stream).storage;
                    int[] columnIds = DefaultKeyHolder.EMPTY_INT_ARRAY;
                    // Keys longer than 64 bytes, except ARRAY keys, are written as a 20-byte
                    // long-key column instead of in full.
                    boolean longKey = storage.keyLength > 64 && storage.getSqlType() != 2003;
                    // Example: storage.keyLength 100 gives longKey, keyLength 20 and a 24-byte
                    // record with the row at offset 20; storage.keyLength 16 gives a 20-byte
                    // record.
                    int keyLength = longKey?20:storage.keyLength;
                    // each record is the key followed by a 4-byte row number
                    int recordLength = keyLength + 4;
                    // The same record array is overwritten for each row before it is emitted.
                    byte[] record = new byte[recordLength];
                    ByteWriter writer = new ByteWriter(storage.getFormat(), recordLength, keyLength, new boolean[]{longKey}, new int[]{0}, new int[]{keyLength}, 4, columnIds, null, new ScheduledTask(""), config, name);
                    // The finally block closes the writer even when a row fails partway.
                    try {

                    for(int row = this.startRow; row <= rowCount; ++row) {
                        // Once row reaches the last counted row, the count is taken again with
                        // true, so rows added during the walk are still visited. Example: rowCount
                        // 3 and a recount of 5 carry the loop on to row 5.
                        if(row + 1 > rowCount) {
                            rowCount = table.computeRowCount(true, config.lockTimeout);
                        }

                        // A fetch that returns no row ends the walk early, even before rowCount is
                        // reached.
                        if(table.fetchRows(null, row, 1, locator, config) <= 0) {
                            break;
                        }

                        // Loading the row first lets convert read this row's key.
                        this.writeStream(row, locator.blocks[0]);
                        Object key = RowUtil.convert(stream.getOwner(), config.flags, name);
                        writeRecord(writer, key, record, keyLength, storage, longKey, name);
                        // The row number goes into the 4 bytes after the key.
                        ByteUtils.writeInt(row, record, keyLength, 4);
                        writer.emit(record, config.flags);
                    }

                    writer.finish(config.flags);
                    // Storage is cleared and flushed only when at least one record was emitted;
                    // prepare then runs again, after its first run before the walk.
                    if(writer.getCount() > 0) {
                        storage.clearCache();
                        storage.flush(writer);
                        ((TempIndexStream)stream).prepare(name);
                    }

                    } finally {
                        writer.close();
                    }
                    Object value = null;
                } else {
                    // Same counted walk and recount as the storage branch, without a writer.
                    for(int row = this.startRow; row <= rowCount; ++row) {
                        if(row + 1 > rowCount) {
                            rowCount = table.computeRowCount(true, config.lockTimeout);
                        }

                        if(table.fetchRows(null, row, 1, locator, config) <= 0) {
                            break;
                        }

                        this.writeStream(row, locator.blocks[0]);
                        Object key = RowUtil.convert(stream.getOwner(), config.flags, name);
                        stream.checkDuplicate(key, row, flags, name);
                    }
                }
                break;
            }
            case 1: {
                RowIdTable table = (RowIdTable)this.source;
                SlotBuffer position = table.getRowBuffer(1);
                // position.slots[0] holds the current record locator; it starts from the root
                // record and is moved on with locateRecord after each row.
                position.slots[0] = table.locateRecord((AbstractStatement)null, table.getRootRecord(), 1);
                if(stream instanceof TempIndexStream) {
                    ((TempIndexStream)stream).prepare(name);
                    BaseTable storage = ((TempIndexStream)stream).storage;
                    int[] columnIds = DefaultKeyHolder.EMPTY_INT_ARRAY;
                    boolean longKey = storage.keyLength > 64 && storage.getSqlType() != 2003;
                    int keyLength = longKey?20:storage.keyLength;
                    int recordLength = keyLength + 4;
                    byte[] record = new byte[recordLength];
                    ByteWriter writer = new ByteWriter(storage.getFormat(), recordLength, keyLength, new boolean[]{longKey}, new int[]{0}, new int[]{keyLength}, 4, columnIds, null, new ScheduledTask(""), config, name);
                    try {

                    // Ends when fetchRecord reports no further record. The row number is decoded
                    // from the locator, not counted.
                    while(table.fetchRecord(null, position.slots[0], position, 1, 0)) {
                        int row = table.decodeInt(position.slots[0]);
                        ((TableRowRef)this.handler).seekIndex(row, position);
                        Object key = RowUtil.convert(stream.getOwner(), config.flags, name);
                        writeRecord(writer, key, record, keyLength, storage, longKey, name);
                        ByteUtils.writeInt(row, record, keyLength, 4);
                        writer.emit(record, config.flags);
                        position.slots[0] = table.locateRecord((AbstractStatement)null, position.slots[0], 1);
                    }

                    writer.finish(config.flags);
                    if(writer.getCount() > 0) {
                        storage.clearCache();
                        storage.flush(writer);
                        ((TempIndexStream)stream).prepare(name);
                    }

                    } finally {
                        writer.close();
                    }
                    Object value = null;
                } else {
                    while(table.fetchRecord(null, position.slots[0], position, 1, 0)) {
                        int row = table.decodeInt(position.slots[0]);
                        ((TableRowRef)this.handler).seekIndex(row, position);
                        Object key = RowUtil.convert(stream.getOwner(), config.flags, name);
                        stream.checkDuplicate(key, row, flags, name);
                        position.slots[0] = table.locateRecord((AbstractStatement)null, position.slots[0], 1);
                    }
                }
                break;
            }
            case 2: {
                RowNumberTable table = (RowNumberTable)this.source;
                // Each fetch below puts one row into cursor.rows[0].
                PageCursor cursor = new PageCursor(1, table.getRowTotal());
                int rowCount = table.computeRowCount(false, config.lockTimeout);
                if(stream instanceof TempIndexStream) {
                    ((TempIndexStream)stream).prepare(name);
                    BaseTable storage = ((TempIndexStream)stream).storage;
                    int[] columnIds = DefaultKeyHolder.EMPTY_INT_ARRAY;
                    boolean longKey = storage.keyLength > 64 && storage.getSqlType() != 2003;
                    int keyLength = longKey?20:storage.keyLength;
                    int recordLength = keyLength + 4;
                    byte[] record = new byte[recordLength];
                    ByteWriter writer = new ByteWriter(storage.getFormat(), recordLength, keyLength, new boolean[]{longKey}, new int[]{0}, new int[]{keyLength}, 4, columnIds, null, new ScheduledTask(""), config, name);
                    try {

                    for(int row = this.startRow; row <= rowCount; ++row) {
                        if(row + 1 > rowCount) {
                            rowCount = table.computeRowCount(true, config.lockTimeout);
                        }

                        if(table.fetchRecords(null, row, 1, cursor, 0) <= 0) {
                            break;
                        }

                        // writeValue sends an Object[] row to writeArrays, which fills the
                        // RowAccessor for this kind.
                        this.writeValue(row, cursor.rows[0]);
                        Object key = RowUtil.convert(stream.getOwner(), config.flags, name);
                        writeRecord(writer, key, record, keyLength, storage, longKey, name);
                        ByteUtils.writeInt(row, record, keyLength, 4);
                        writer.emit(record, config.flags);
                    }

                    writer.finish(config.flags);
                    if(writer.getCount() > 0) {
                        storage.clearCache();
                        storage.flush(writer);
                        ((TempIndexStream)stream).prepare(name);
                    }

                    } finally {
                        writer.close();
                    }
                    Object value = null;
                } else {
                    for(int row = this.startRow; row <= rowCount; ++row) {
                        if(row + 1 > rowCount) {
                            rowCount = table.computeRowCount(true, config.lockTimeout);
                        }

                        if(table.fetchRecords(null, row, 1, cursor, 0) <= 0) {
                            break;
                        }

                        this.writeValue(row, cursor.rows[0]);
                        Object key = RowUtil.convert(stream.getOwner(), config.flags, name);
                        stream.checkDuplicate(key, row, flags, name);
                    }
                }
                break;
            }
            case 3: {
                FunctionExpression function = (FunctionExpression)this.source;
                ColumnFactory[] factories;
                // The column factories of every function column are fetched once and reused for
                // every row.
                ColumnFactory[] args = factories = new ColumnFactory[function.getColumnCount()];
                // One array is shared by all rows, so writeArrays receives the same array each
                // time with new contents.
                Object[] argValues = new Object[args.length];

                for(int i = 0; i < args.length; ++i) {
                    args[i] = function.columnAt(i);
                }

                ColumnFactory column = null;
                // When the owner wraps a ColumnFactory, the key is read straight from the function
                // and the handler is not loaded.
                if(stream.getOwner() instanceof DbValue && ((DbValue)stream.getOwner()).getValue() instanceof ColumnFactory) {
                    column = (ColumnFactory)((DbValue)stream.getOwner()).getValue();
                }

                // The count is forced with true and the function rewound; each moveRelative(1)
                // below then steps onto the next row, starting with the first.
                int rowCount = function.countRows(true);
                function.moveBeforeFirst();
                if(stream instanceof TempIndexStream) {
                    ((TempIndexStream)stream).prepare(name);
                    BaseTable storage = ((TempIndexStream)stream).storage;
                    int[] columnIds = DefaultKeyHolder.EMPTY_INT_ARRAY;
                    boolean longKey = storage.keyLength > 64 && storage.getSqlType() != 2003;
                    int keyLength = longKey?20:storage.keyLength;
                    int recordLength = keyLength + 4;
                    byte[] record = new byte[recordLength];
                    ByteWriter writer = new ByteWriter(storage.getFormat(), recordLength, keyLength, new boolean[]{longKey}, new int[]{0}, new int[]{keyLength}, 4, columnIds, null, new ScheduledTask(""), config, name);
                    try {

                    for(int row = this.startRow; row <= rowCount; ++row) {
                        if(row + 1 > rowCount) {
                            rowCount = function.countRows(true);
                        }

                        // A failed step ends the walk.
                        if(!function.moveRelative(1)) {
                            break;
                        }

                        Object key;
                        // Without a direct column, every column is read, loaded into the handler,
                        // and the key is converted from it.
                        if(column == null) {
                            for(int i = 0; i < argValues.length; ++i) {
                                argValues[i] = function.readValue(args[i], config.flags, name);
                            }

                            this.writeArrays(row, argValues);
                            key = RowUtil.convert(stream.getOwner(), config.flags, name);
                        } else {
                            key = function.readValue(column, config.flags, name);
                        }

                        writeRecord(writer, key, record, keyLength, storage, longKey, name);
                        ByteUtils.writeInt(row, record, keyLength, 4);
                        writer.emit(record, config.flags);
                    }

                    writer.finish(config.flags);
                    if(writer.getCount() > 0) {
                        storage.clearCache();
                        storage.flush(writer);
                        ((TempIndexStream)stream).prepare(name);
                    }

                    } finally {
                        writer.close();
                    }
                    Object value = null;
                } else {
                    // Same walk as the storage branch, ending each row in checkDuplicate.
                    for(int row = this.startRow; row <= rowCount; ++row) {
                        if(row + 1 > rowCount) {
                            rowCount = function.countRows(true);
                        }

                        if(!function.moveRelative(1)) {
                            break;
                        }

                        Object key;
                        if(column == null) {
                            for(int i = 0; i < argValues.length; ++i) {
                                argValues[i] = function.readValue(args[i], config.flags, name);
                            }

                            this.writeArrays(row, argValues);
                            key = RowUtil.convert(stream.getOwner(), config.flags, name);
                        } else {
                            key = function.readValue(column, config.flags, name);
                        }

                        stream.checkDuplicate(key, row, flags, name);
                    }
                }
                break;
            }
            // For these kinds the source must be the buffering cursor of its kind, which writes the
            // records itself.
            case 4:
                ((ScrollableResultSet)this.source).flushPendingRows(stream);
                break;
            case 5:
                ((OverlayRecordCursor)this.source).flushRecords(stream);
                break;
            case 6:
                ((BufferedRowSet)this.source).flushRecords(stream);
                break;
            default:
                break;
        }

    }

    /**
     * Adds a named temporary index over target for the expression in args[0], using the
     * ConnectionConfig in args[1]. The expression may be a column, a syntax node, or an Object[]
     * (with command 1082 only). Returns the new stream's flags, or 0 for commands 1091 to 1093,
     * for an expression that cannot be indexed, or for a name already registered.
     */
    protected static int executeStatement(Object target, int command, String name, Object[] args, int start) throws SQLException {
        int indexKind = 1;
        // Command 1082 picks indexKind 2, which createWrapper maps to IndexQueryRequest. Commands
        // 1091 to 1093 return before args is read, and any other command uses 1.
        switch(command) {
            case 1082:
                indexKind = 2;
                break;
            case 1091:
            case 1092:
            case 1093:
                return 0;
            default:
                break;
        }

        Object expression = args[0];
        ConnectionConfig config = (ConnectionConfig)args[1];
        BaseStream stream = null;
        // Only a DbValue wrapping a ColumnFactory takes this path, and its value is then cast to
        // Column.
        if(expression instanceof DbValue && ((DbValue)expression).getValue() instanceof ColumnFactory) {
            Column column = (Column)((DbValue)expression).getValue();
            boolean indexable = false;
            // Type codes here follow java.sql.Types. Type 2000 can be indexed only when the target
            // is an RowNumberTable; any code not listed leaves the column unindexed.
            switch(column.getSqlType()) {
                case -7:
                case -6:
                case -5:
                case -3:
                case -2:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 12:
                case 16:
                case 91:
                case 92:
                case 93:
                case 1112:
                case 1116:
                    indexable = true;
                    break;
                // Codes -4 and -1 are indexable as well.
                case -4:
                case -1:
                    indexable = true;
                    break;
                case 2000:
                    indexable = target instanceof RowNumberTable;
                    break;
                default:
                    break;
            }

            if(indexable) {
                // Under the target lock, one dispatcher is created per target: in engine for
                // functions and in reader for tables.
                synchronized(target) {
                    if(target instanceof FunctionExpression) {
                        if(((FunctionExpression)target).engine == null) {
                            ((FunctionExpression)target).engine = new ListenerDispatcher(target, start);
                        }
                    } else if(((AbstractTable)target).reader == null) {
                        ((AbstractTable)target).reader = new ListenerDispatcher(target, start);
                    }

                    // A name already in the map leaves stream null, so nothing is added and 0 is
                    // returned.
                    if((target instanceof FunctionExpression ? ((FunctionExpression)target).functions : ((AbstractTable)target).indexMap).indexOf(name) < 0) {
                        String text = column.getStringValue();
                        DbValue owner = new DbValue(text);
                        // The owner carries the column text and a clone of the column rather than
                        // the column itself.
                        owner.setValue(column.clone());
                        int rowCount = target instanceof AbstractExpression?((AbstractExpression)target).countRows(false):((AbstractTable)target).computeRowCount(false, config.lockTimeout);
                        // Sources with fewer rows than config.maxSize get an in-memory stream from
                        // createHandler, and larger ones get a storage-backed one from
                        // createWrapper. Example: with maxSize 1000, 999 rows picks createHandler
                        // and 1000 rows picks createWrapper.
                        if(rowCount < config.maxSize) {
                            stream = createHandler(indexKind, owner, config);
                        } else {
                            stream = createWrapper(indexKind, text, owner, config);
                        }
                    }
                }
            }
        } else if(expression instanceof SyntaxNode) {
            SyntaxNode lob = (SyntaxNode)expression;
            synchronized(target) {
                if(target instanceof FunctionExpression) {
                    if(((FunctionExpression)target).engine == null) {
                        ((FunctionExpression)target).engine = new ListenerDispatcher(target, start);
                    }
                } else if(((AbstractTable)target).reader == null) {
                    ((AbstractTable)target).reader = new ListenerDispatcher(target, start);
                }

                if((target instanceof FunctionExpression ? ((FunctionExpression)target).functions : ((AbstractTable)target).indexMap).indexOf(name) < 0) {
                    String text = lob.toString();
                    // The syntax node's text names the index, and a clone of the node becomes the
                    // owner.
                    Object owner = Equality.cloneValue(lob);
                    int rowCount = target instanceof AbstractExpression?((AbstractExpression)target).countRows(false):((AbstractTable)target).computeRowCount(false, config.lockTimeout);
                    if(rowCount < config.maxSize) {
                        stream = createHandler(indexKind, owner, config);
                    } else {
                        stream = createWrapper(indexKind, text, owner, config);
                    }
                }
            }
        } else if(expression instanceof Object[] && command == 1082) {
            synchronized(target) {
                if(target instanceof FunctionExpression) {
                    if(((FunctionExpression)target).engine == null) {
                        ((FunctionExpression)target).engine = new ListenerDispatcher(target, start);
                    }
                } else if(((AbstractTable)target).reader == null) {
                    ((AbstractTable)target).reader = new ListenerDispatcher(target, start);
                }

                if((target instanceof FunctionExpression ? ((FunctionExpression)target).functions : ((AbstractTable)target).indexMap).indexOf(name) < 0) {
                    String text = "";
                    Object owner = Equality.cloneValue(expression);
                    int rowCount = target instanceof AbstractExpression?((AbstractExpression)target).countRows(false):((AbstractTable)target).computeRowCount(false, config.lockTimeout);
                    if(rowCount < config.maxSize) {
                        stream = createHandler(indexKind, owner, config);
                    } else {
                        stream = createWrapper(indexKind, text, owner, config);
                    }
                }
            }
        }

        if(stream != null) {
            if(target instanceof FunctionExpression) {
                // Analysis runs after the target lock is released and before the stream is
                // registered.
                ColumnKeys.analyzeIndexExpr(((FunctionExpression)target).engine.handler, target, "temporary index", ((FunctionExpression)target).engine, stream, stream.getOwner(), null);
            } else {
                ColumnKeys.analyzeIndexExpr(((AbstractTable)target).reader.handler, target, "temporary index", ((AbstractTable)target).reader, stream, stream.getOwner(), null);
            }

            new ObjectArrayList(5);
            Object dispatcher = target instanceof FunctionExpression ? (Object)((FunctionExpression)target).engine : (Object)((AbstractTable)target).reader;
            synchronized(dispatcher) {
                // The name is checked again under the dispatcher lock because another call may
                // have registered it since the check under the target lock. In that case this call
                // returns 0 and its stream is not added.
                if((target instanceof FunctionExpression ? ((FunctionExpression)target).functions : ((AbstractTable)target).indexMap).indexOf(name) >= 0) {
                    return 0;
                }

                // The stream goes into listeners so that dispatches reach it, and into the name
                // map so that later calls find the name.
                if(target instanceof FunctionExpression) {
                    ((FunctionExpression)target).engine.listeners.add(stream);
                    ((FunctionExpression)target).functions = ColumnIndexMap.add(((FunctionExpression)target).functions, name, stream);
                } else {
                    ((AbstractTable)target).reader.listeners.add(stream);
                    ((AbstractTable)target).indexMap = ColumnIndexMap.add(((AbstractTable)target).indexMap, name, stream);
                }
            }

            return stream.getFlags();
        } else {
            return 0;
        }
    }

    /**
     * Bit 2 of kind selects IndexQueryRequest, so indexKind 2 gives that and indexKind 1 gives a
     * SortedIndexBuilder.
     */
    protected static TempIndexStream createWrapper(int kind, String text, Object owner, ConnectionConfig config) throws SQLException {
        if((kind & 2) != 0) {
            return new IndexQueryRequest(kind, text, owner, config);
        }
        return new SortedIndexBuilder(kind, text, owner, config);
    }

    /**
     * IndexTypeChecker decides whether kind means a unique index; otherwise the result is a plain
     * IndexScan over the owner.
     */
    protected static BaseStream createHandler(int kind, Object owner, ConnectionConfig config) throws SQLException {
        if(IndexTypeChecker.isUniqueKind(kind)) {
            return new UniqueIndex(kind, owner);
        }
        return new IndexScan(owner);
    }
}
