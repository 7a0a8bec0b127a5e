/*
 * Builds and maintains indexes over one row source, which may be a cached table, a query, a
 * database table, a table source or one of three other accepted source kinds, and keeps those
 * indexes in step with row changes. prepareSource is the static entry point. It attaches a fetcher
 * to the source on first use, chooses an index class by row count, binds the index, and registers
 * it both in the fetcher's listener list and in the source's tempIndexes under the file name. On
 * the first query or count, initializeResult fills the index by scanning the source in fetchRows,
 * copying each row into the handler the constructor chose, and then sets active. After that, the
 * fire methods write each changed row into the handler and insert or remove its evaluated key in
 * the listening indexes; they do nothing while active is false.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.NamedLock;
import com.valsalia.concurrent.StatementOptions;
import com.valsalia.engine.FieldCodec;
import com.valsalia.engine.RecordLayout;
import com.valsalia.engine.RecordWriter;
import com.valsalia.expr.Evaluator;
import com.valsalia.expr.Expression;
import com.valsalia.expr.Identifier;
import com.valsalia.util.ByteArrays;
import com.valsalia.util.Bytes;
import com.valsalia.util.CharsetTable;
import com.valsalia.util.IntList;
import com.valsalia.util.ObjectList;

import java.sql.SQLException;
import java.sql.Types;

/**
 * 对一个表的数据行，进行索引，缓存，并向其他索引进行同步更新的类。
 */
public class ResultFetcher extends RowIndexCache {

    /**
     * Chosen once by the constructor to match the source kind. writeBytes and writeObjects lock on
     * it and cast it back to its concrete class by sourceKind, and prepareSource hands it to
     * IndexBuilder.bind.
     */
    protected ResultHandler handler = null;
    /**
     * Indexes that receive the fire methods' inserts and removes. prepareSource appends to it
     * while holding this fetcher's monitor, the same monitor the synchronized fire methods hold
     * while iterating; close sets it to null.
     */
    protected ObjectList listeners = new ObjectList();
    /**
     * The order of the instanceof tests in the constructor decides these values. The switches
     * group them: A and E share the cached-table byte writes, B and F share the query writes, and
     * C and G share the object writes.
     */
    private static final int KIND_SOURCE_A = 0; // CachedTable
    private static final int KIND_SOURCE_B = 1; // Query
    private static final int KIND_SOURCE_C = 2; // AbstractDbTable
    private static final int KIND_SOURCE_D = 3; // TableSource
    private static final int KIND_SOURCE_E = 4; // TableStatement
    private static final int KIND_SOURCE_F = 5; // ResultSource
    private static final int KIND_SOURCE_G = 6; // CachedTableReference

    private int sourceKind;
    /**
     * Kept so fetchRows can cast it back by sourceKind and scan its rows; for kinds E, F and G
     * this is the outer object, not the table given to the handler.
     */
    private Object source;
    private int startRow;
    /**
     * False until initializeResult has loaded an index. Every fire method returns at once while it
     * is false, and flushAll clears it again.
     */
    protected boolean active = false;


    /**
     * The tests run in order and the first match wins, so an object that passes two of them takes
     * the earlier kind.
     */
    protected ResultFetcher(Object source, int startRow) throws SQLException {
        this.source = source;
        // Stored one past the given offset, so the row-number scans of kinds A and C start at
        // baseOffset + 1; a baseOffset of 0 reads from row 1. The Query scan does not use it and
        // starts at the query's own start row, and the TableSource scan numbers rows from 1 after
        // its rewind.
        this.startRow = startRow + 1;

        if (source instanceof CachedTable) {
            sourceKind = KIND_SOURCE_A;
            handler = new CachedTableHandler((CachedTable) source);
        } else if (source instanceof Query) {
            sourceKind = KIND_SOURCE_B;
            handler = new QueryHandler((Query) source);
        } else if (source instanceof AbstractDbTable) {
            sourceKind = KIND_SOURCE_C;
            handler = new DbTableHandler((AbstractDbTable) source);
        } else if (source instanceof TableSource) {
            sourceKind = KIND_SOURCE_D;
            handler = new TableHandler((TableSource) source);
        } else if (source instanceof TableStatement) {
            sourceKind = KIND_SOURCE_E;
            handler = new CachedTableHandler(((TableStatement) source).getTable());
        } else if (source instanceof ResultSource) {
            sourceKind = KIND_SOURCE_F;
            handler = new QueryHandler(((ResultSource) source).getTable());
        } else {
            sourceKind = KIND_SOURCE_G;
            handler = new DbTableHandler(((CachedTableReference) source).getTable());
        }
    }

    /**
     * The null check makes a second close do nothing. Because flushAll runs first and leaves
     * active false, later fire calls return before they reach the nulled listener list.
     */
    public synchronized void close() {
        if (listeners != null) {
            flushAll();
            listeners = null;
            indexes = null;
        }
    }

    //重置所有绑定的索引，并停止同步更新。
    public synchronized void flushAll() {
        // The indexes stay in the list and only their contents are reset; no change reaches them
        // until initializeResult sets active again.
        for (int i = 0; i < listeners.size(); i++) {
            ((Index) listeners.get(i)).reset();
        }
        active = false;
    }

    /**
     * 通知索引，"row"行的对象数据已经修改。
     *
     * @param row      行号。
     * @param objects  这一行的所有字段值对象。
     * @throws SQLException 如果失败，抛出异常。
     */
    public synchronized void fireObjectUpdate(int row, Object[] objects, int lob, String fileName) throws SQLException {
        // Before any index has been loaded the whole update is dropped, including the handler
        // write.
        if (!active) {
            return;
        }
        // The row is stored before the loop, so each key is evaluated after the new data is in
        // place. Unlike fireByteUpdate, this method tests no filter: every listening index gets
        // the insert.
        writeObjects(row, objects);

        for (int i = 0; i < listeners.size(); i++) {
            Index index = (Index) listeners.get(i);
            Object value = Evaluator.evaluate(index.getExpression(), lob, fileName);
            index.insert(value, row, lob, fileName);
        }
    }

    /**
     * writeBytes stores only for kinds A, B, E and F. For other kinds the store is skipped, but
     * the listening indexes still get their inserts.
     */
    public synchronized void fireByteUpdate(int row, byte[] record, int offset, int length, int lob, String fileName) throws SQLException {
        if (!active) {
            return;
        }

        //①首先，将这条记录数据，提交到当前表中。
        writeBytes(row, record, offset, length);
        //②然后，将这条记录的所有相关绑定索引列，都提交绑定。
        for (int i = 0; i < listeners.size(); i++) {
            Index index = (Index) listeners.get(i);
            //(getFilter()==null)表示这个索引绑定没有过滤。
            if ((index.getFilter() == null) || (Evaluator.isTrue(index.getFilter(), lob, fileName))) {
                Object value = Evaluator.evaluate(index.getExpression(), lob, fileName);
                index.insert(value, row, lob, fileName);
            }
        }
    }

    /**
     * Takes no lock itself; the active check and the locking happen in the synchronized
     * fireObjectPairAll, which receives this fetcher's own listener list.
     */
    public void fireObjectPair(int rowNum, Object[] oldData, Object[] newData,
                               int lob, String fileName) throws SQLException {
        fireObjectPairAll(listeners, rowNum, oldData, newData, lob, fileName);
    }

    /**
     * Same delegation as fireObjectPair, for byte records; fireBytePairAll does the locking and
     * the active check.
     */
    public void fireBytePair(int rowNum, byte[] oldRecord, int oldOffset, int oldLength,
                             byte[] newRecord, int newOffset, int newLength,
                             int lob, String fileName) throws SQLException {
        fireBytePairAll(listeners, rowNum, oldRecord, oldOffset, oldLength, newRecord, newOffset, newLength, lob, fileName);
    }

    // Object[]的删除。
    public synchronized void fireObjectRows(int rowNum, Object[] rowObjects,
                                            int lob, String fileName) throws SQLException {
        // Removal mirrors fireObjectUpdate. The given values are stored first, then each index's
        // expression is evaluated and that key is removed for rowNum, with no filter test.
        if (!active) {
            return;
        }

        writeObjects(rowNum, rowObjects);
        for (int i = 0; i < listeners.size(); i++) {
            Index index = (Index) listeners.get(i);
            Object value = Evaluator.evaluate(index.getExpression(), lob, fileName);
            index.remove(value, rowNum, lob, fileName);
        }
    }

    /**
     * recordCount is passed to writeBytes in the length position. Each index removes a single key,
     * using startRowNum as the row number.
     */
    public synchronized void fireByteRows(int startRowNum, byte[] records, int startOffset, int recordCount,
                                          int lob, String fileName) throws SQLException {
        if (!active) {
            return;
        }
        //①首先，将这条记录数据，提交到当前表中。
        writeBytes(startRowNum, records, startOffset, recordCount);
        //②然后，将这条记录的所有相关绑定索引列，都解除绑定。
        for (int i = 0; i < listeners.size(); i++) {
            Index index = (Index) listeners.get(i);
            //(getFilter()==null)表示这个索引绑定没有过滤。
            if ((index.getFilter() == null) || (Evaluator.isTrue(index.getFilter(), lob, fileName))) {
                Object value = Evaluator.evaluate(index.getExpression(), lob, fileName);
                index.remove(value, startRowNum, lob, fileName);
            }
        }
    }

    /**
     * Runs as one synchronized step, so no other fire call can slip in between the removal of the
     * old key and the insert of the new one. Example: if row 12's key column changes from 5 to 7,
     * the old data is stored and key 5 is removed for row 12, then the new data is stored and key
     * 7 is inserted for row 12.
     */
    public synchronized void fireObjectPairAll(ObjectList listeners,
                                               int rowNum, Object[] oldData, Object[] newData,
                                               int lob, String fileName) throws SQLException {
        if (!active) {
            return;
        }
        //删除老数据。注意必须使用老数据值进行查找。
        {
            // Each loop runs right after its own data has been stored. Old data precedes the
            // remove loop and new data precedes the insert loop, so each evaluation sees the
            // matching version of the row.
            writeObjects(rowNum, oldData);
            for (int i = 0; i < listeners.size(); i++) {
                Index index = (Index) this.listeners.get(i);
                Object value = Evaluator.evaluate(index.getExpression(), lob, fileName);
                index.remove(value, rowNum, lob, fileName);
            }
        }
        //添加新数据。
        {
            writeObjects(rowNum, newData);
            for (int i = 0; i < listeners.size(); i++) {
                Index index = (Index) this.listeners.get(i);
                Object value = Evaluator.evaluate(index.getExpression(), lob, fileName);
                index.insert(value, rowNum, lob, fileName);
            }
        }
    }

    /**
     * The filter is evaluated separately after each write. A row that moves out of an index's
     * filter only loses its old key, and a row that moves into the filter only gains a new key.
     */
    public synchronized void fireBytePairAll(ObjectList listeners, int rowNum, byte[] oldRecord, int oldOffset, int oldLength,
                                             byte[] newRecord, int newOffset, int newLength,
                                             int lob, String fileName) throws SQLException {
        if (!active) {
            return;
        }
        //删除老数据。注意必须使用老数据值进行查找。
        writeBytes(rowNum, oldRecord, oldOffset, oldLength);
        for (int i = 0; i < listeners.size(); i++) {
            Index index = (Index) this.listeners.get(i);
            //(getFilter()==null)表示这个索引绑定没有过滤。
            if ((index.getFilter() == null) || (Evaluator.isTrue(index.getFilter(), lob, fileName))) {
                index.remove(Evaluator.evaluate(index.getExpression(), lob, fileName), rowNum, lob, fileName);
            }
        }

        //添加新数据。
        writeBytes(rowNum, newRecord, newOffset, newLength);
        for (int i = 0; i < listeners.size(); i++) {
            Index index = (Index) this.listeners.get(i);
            //(getFilter()==null)表示这个索引绑定没有过滤。
            if ((index.getFilter() == null) || (Evaluator.isTrue(index.getFilter(), lob, fileName))) {
                index.insert(Evaluator.evaluate(index.getExpression(), lob, fileName), rowNum, lob, fileName);
            }
        }
    }

    //首次使用时先装载索引数据，再进行查询。
    public synchronized QueryResult getOrCreateResult(Index index, IntList hits, Object[] values, StatementOptions ctx, String fileName) throws SQLException {
        // This unlocked check is only a fast path; initializeResult repeats it while holding the
        // index's lock.
        if (!index.initialized) {
            initializeResult(index, ctx, fileName);
        }
        return index.select(hits, values, ctx.batchSize);

    }

    /**
     * Locks on the index object so two callers cannot load the same index at once; the second
     * caller finds the flag already set and skips the load.
     */
    private void initializeResult(Index index, StatementOptions ctx, String fileName) throws SQLException {
        synchronized (index) {
            if (!index.initialized) {
                // The flag is set before loading, inside the lock on the index, so a second caller
                // does not load again. If fetchRows throws, the index is reset and unmarked so a
                // later call loads it again.
                index.initialized = true;
                boolean loaded = false;
                try {
                    // ctx.batchSize is passed as the position argument, and the non-temp scans
                    // forward it to index.insert.
                    fetchRows(index, ctx, ctx.batchSize, fileName);
                    loaded = true;
                } finally {
                    if (!loaded) {
                        index.reset();
                        index.initialized = false;
                    }
                }
            }
        }
        // This is reached only when no exception escaped the load, including when another caller
        // had already loaded the index. From here on, the fire methods forward row changes to all
        // listeners.
        active = true;
    }

    //首次使用时先装载索引数据，再进行计数。
    protected synchronized int fetchCount(Index index, Object value, StatementOptions ctx, String fileName) throws SQLException {
        if (!index.initialized) {
            initializeResult(index, ctx, fileName);
        }
        return index.fetch(value, ctx.batchSize, fileName);
    }

    /*
    *  固定数据存储操作函数定义。
    */
    protected void writeBytes(int row, byte[] data, int offset, int length) throws SQLException {
        // Only kinds A and E, which use the cached-table handler, and kinds B and F, which use the
        // query handler, store byte records. Kinds C, D and G return without storing.
        synchronized (handler) {
            switch (sourceKind) {
                case KIND_SOURCE_A:
                case KIND_SOURCE_E:
                    CachedTableHandler x = (CachedTableHandler) handler;
                    x.writeBytes(row, data, offset, length);
                    return;
                case KIND_SOURCE_B:
                case KIND_SOURCE_F:
                    QueryHandler y = (QueryHandler) handler;
                    // With offset 0 the whole array is handed over and length is not applied. Any
                    // other offset first copies the span; for example, offset 8 and length 32 give
                    // a 32-byte copy that starts at index 8.
                    if (offset == 0) {
                        y.putBytes(row, data);
                    } else {
                        y.putBytes(row, ByteArrays.slice(data, offset, length));
                    }
                    return;
                default:
                    // 其他数据源不写入字节行数据。
                    return;
            }
        }
    }

    protected void writeObjects(int row, Object[] objects) throws SQLException {
        // Only kinds C and G, which use the database-table handler, and kind D, which uses the
        // table handler, store object rows. For the other kinds the object fire methods update
        // indexes only.
        synchronized (handler) {
            switch (sourceKind) {
                case KIND_SOURCE_C:
                case KIND_SOURCE_G:
                    DbTableHandler m = (DbTableHandler) handler;
                    m.putObjects(row, objects);
                    return;
                case KIND_SOURCE_D:
                    TableHandler z = (TableHandler) handler;
                    z.putObjects(row, objects);
                    return;
                default:
                    // 其他数据源不写入对象行数据。
                    return;
            }
        }
    }

    ////////////////////////////////

    private static void writeRow(RecordWriter output, Object value, byte[] buffer, int destOffset, RecordLayout layout,
                                 boolean isExtRec, String fileName) throws SQLException {
        // Encodes one evaluated key into buffer for the RecordWriter. An ARRAY layout needs an
        // Object[] with one value per field, and any other layout passes the value through whole.
        int rowType = layout.getType();
        if (rowType == Types.ARRAY) {
            byte[] fixBuffer;
            if (isExtRec) {
                // In the extended case the fields are first packed into a scratch array of the
                // full layout length, which is then written into buffer as one unit.
                fixBuffer = new byte[layout.length];
            } else {
                fixBuffer = buffer;
            }

            int[] types = layout.getTypes();
            Object[] recordObjects = (Object[]) value;
            // Field offsets add up field by field: sizes {4, 8, 2} place the fields at 0, 4 and
            // 12. The loop runs over recordObjects.length, so the value array must not be longer
            // than the types and sizes arrays.
            for (int i = 0, writeOffset = 0; i < recordObjects.length; writeOffset += layout.sizes[i], i++) {
                FieldCodec.writeField(types[i], recordObjects[i], fixBuffer, writeOffset,
                        layout.sizes[i], layout.encoding, fileName);
            }

            //当记录较长时，使用扩展记录信息来代替原先记录的位置。
            if (isExtRec) {
                // fetchRows never sets isExtRec for an ARRAY layout, because its test excludes
                // ARRAY. From those calls this branch does not run, and the fields land directly
                // in buffer.
                output.write(isExtRec, -2, false, fixBuffer, buffer, 0, destOffset, layout.encoding);
            }
        } else {
            // A non-array key goes to RecordWriter.write together with the layout's type and the
            // isExtRec flag, and the writer does the encoding.
            output.write(isExtRec, rowType, false, value, buffer, 0, destOffset, layout.encoding);
        }
    }


    ////////////////////////////////


    private void fetchRows(Index index, StatementOptions ctx, int position, String fileName) throws SQLException {
        // Loads every row of the source into index, storing each row in the handler along the way.
        // A TempIndex is filled through a RecordWriter stream and then reloaded from it; any other
        // index gets one insert per row. Kinds E, F and G hand the whole job to the source's feed
        // method.
        switch (sourceKind) {
            case KIND_SOURCE_A:
                CachedTable gs_a = (CachedTable) source;
                // Holds a single row per read, sized from the table's column count and record
                // length.
                RangeHolder req = new RangeHolder(1, gs_a.getColumnCount(), gs_a.getRecordLength());
                // The first count is not forced; the loop forces a recount only when it reaches
                // the last row it knows about.
                int ii = gs_a.count(false, ctx.direction);
                if (index instanceof TempIndex) {
                    TempIndex temp = (TempIndex) index;
                    temp.prepare(fileName);
                    RecordLayout layout = temp.layout;
                    int[] charSets = CharsetTable.DEFAULT;

                    // Example: a 100-byte non-array layout gives isExtRec true, recordLength 20
                    // and bufLength 24, while a 40-byte layout gives recordLength 40 and bufLength
                    // 44. The four extra bytes hold the row number.
                    boolean isExtRec = layout.length > 64 && layout.getType() != Types.ARRAY;
                    int recordLength = isExtRec ? 4 + 16 : layout.length;
                    int bufLength = recordLength + 4;
                    byte[] buffer = new byte[bufLength];
                    // Each entry is bufLength bytes long; the one-element arrays pass the isExtRec
                    // flag, offset 0 and recordLength for the single key slot.
                    RecordWriter output = new RecordWriter(
                            layout.getFieldCount(),
                            bufLength,
                            recordLength,
                            new boolean[]{isExtRec},
                            new int[]{0},
                            new int[]{recordLength},
                            4, charSets, null, new NamedLock(""), ctx, fileName);

                    try {
                    // The bound is refreshed on the last known row, so rows added during the scan
                    // are still read. Example: startRow 1 and a count of 3 read rows 1 and 2; at
                    // row 3 a forced recount of 5 extends the scan to row 5.
                    for (int i = startRow; i <= ii; i++) {
                        if ((i + 1) > ii) {
                            ii = gs_a.count(true, ctx.direction);
                        }

                        // A read that returns zero or less, for example when rows vanished after
                        // the count, ends the scan early.
                        int rt = gs_a.readRecords(null, i, 1, req, 0);
                        if (rt <= 0) {
                            break;
                        }
                        // The row is stored in the handler before its key is evaluated, as in the
                        // fire methods.
                        writeBytes(i, req.buffer, 0, req.lengths[0]);

                        // a利用外部索引建立具有完整性特征的行缓冲区。
                        Object value = Evaluator.evaluate(index.getExpression(), ctx.batchSize, fileName);
                        writeRow(output, value, buffer, recordLength, layout, isExtRec, fileName);

                        // b向记录缓冲器写入一条记录。
                        Bytes.writeBigEndian(i, buffer, recordLength, 4);
                        // The row number now sits in the four bytes after the key, so each
                        // appended entry pairs the key with its row.
                        output.append(buffer, ctx.batchSize);
                    }
                    // The layout is cleared and reloaded only when entries were written, so an
                    // empty source leaves the layout as prepare set it.
                    output.flush(ctx.batchSize);
                    if (output.size() > 0) {
                        layout.clear();
                        layout.load(output);
                        temp.prepare(fileName);
                    }
                    } finally {
                        // The writer is released even when the scan throws; initializeResult then
                        // resets the index.
                        output.release();
                    }
                    charSets = null;
                } else {
                    // The non-temp path inserts each key directly under row number i, passing
                    // position through.
                    for (int i = startRow; i <= ii; i++) {
                        if ((i + 1) > ii) {
                            ii = gs_a.count(true, ctx.direction);
                        }
                        int rt = gs_a.readRecords(null, i, 1, req, 0);
                        if (rt <= 0) {
                            break;
                        }
                        writeBytes(i, req.buffer, 0, req.lengths[0]);

                        Object value = Evaluator.evaluate(index.getExpression(), ctx.batchSize, fileName);
                        index.insert(value, i, position, fileName);
                    }
                }
                break;

            case KIND_SOURCE_B:
                Query gs_b = (Query) source;
                // Uses a cursor of width one; its first position comes from nextRow applied to the
                // query's own start row, not to startRow.
                RowCursor rc = gs_b.openCursor(1);
                rc.positions[0] = gs_b.nextRow(gs_b.getStartRow(), 1);

                if (index instanceof TempIndex) {
                    TempIndex temp = (TempIndex) index;
                    temp.prepare(fileName);
                    RecordLayout layout = temp.layout;
                    int[] charSets = CharsetTable.DEFAULT;

                    boolean isExtRec = layout.length > 64 && layout.getType() != Types.ARRAY;
                    int recordLength = isExtRec ? 4 + 16 : layout.length;
                    int bufLength = recordLength + 4;
                    byte[] buffer = new byte[bufLength];
                    RecordWriter output = new RecordWriter(
                            layout.getFieldCount(),
                            bufLength,
                            recordLength,
                            new boolean[]{isExtRec},
                            new int[]{0},
                            new int[]{recordLength},
                            4, charSets, null, new NamedLock(""), ctx, fileName);

                    try {
                    // The scan ends when advance returns false. Each row is keyed by getRowId
                    // rather than by a counter, so this index's row numbers are the query's row
                    // ids.
                    while (gs_b.advance(null, rc.positions[0], rc, 1, 0)) {
                        int rowId = gs_b.getRowId(rc.positions[0]);
                        QueryHandler h = (QueryHandler) handler;
                        // Stores the cursor's current row in the query handler under that id
                        // before its key is evaluated.
                        h.putCursor(rowId, rc);

                        Object value = Evaluator.evaluate(index.getExpression(), ctx.batchSize, fileName);
                        writeRow(output, value, buffer, recordLength, layout, isExtRec, fileName);
                        // b向记录缓冲器写入一条记录。
                        Bytes.writeBigEndian(rowId, buffer, recordLength, 4);

                        output.append(buffer, ctx.batchSize);
                        // The next position is taken only at the end of each pass, after the
                        // current row has been indexed.
                        rc.positions[0] = gs_b.nextRow(rc.positions[0], 1);
                    }
                    output.flush(ctx.batchSize);
                    if (output.size() > 0) {
                        layout.clear();
                        layout.load(output);
                        temp.prepare(fileName);
                    }
                    } finally {
                        output.release();
                    }
                    charSets = null;
                } else {
                    while (gs_b.advance(null, rc.positions[0], rc, 1, 0)) {
                        int rowId = gs_b.getRowId(rc.positions[0]);
                        QueryHandler h = (QueryHandler) handler;
                        h.putCursor(rowId, rc);

                        Object value = Evaluator.evaluate(index.getExpression(), ctx.batchSize, fileName);
                        index.insert(value, rowId, position, fileName);
                        rc.positions[0] = gs_b.nextRow(rc.positions[0], 1);
                    }
                }

                break;

            case KIND_SOURCE_C:
                AbstractDbTable gs_c = (AbstractDbTable) source;
                // Built without a record length because this source yields object rows; countRows
                // fills bc.rows[0].
                RangeHolder bc = new RangeHolder(1, gs_c.getColumnCount());
                int iii = gs_c.count(false, ctx.direction);
                if (index instanceof TempIndex) {
                    TempIndex temp = (TempIndex) index;
                    temp.prepare(fileName);
                    RecordLayout layout = temp.layout;
                    int[] charSets = CharsetTable.DEFAULT;

                    boolean isExtRec = layout.length > 64 && layout.getType() != Types.ARRAY;
                    int recordLength = isExtRec ? 4 + 16 : layout.length;
                    int bufLength = recordLength + 4;
                    byte[] buffer = new byte[bufLength];
                    RecordWriter output = new RecordWriter(
                            layout.getFieldCount(),
                            bufLength,
                            recordLength,
                            new boolean[]{isExtRec},
                            new int[]{0},
                            new int[]{recordLength},
                            4, charSets, null, new NamedLock(""), ctx, fileName);

                    try {
                    // Same growing bound as kind A, refreshed by a forced count when the scan
                    // reaches the last known row.
                    for (int i = startRow; i <= iii; i++) {
                        if ((i + 1) > iii) {
                            iii = gs_c.count(true, ctx.direction);
                        }

                        // A result of zero or less ends the scan.
                        int rt = gs_c.countRows(null, i, 1, bc, 0);
                        if (rt <= 0) {
                            break;
                        }
                        // Object rows go to the handler through writeObjects, which stores them
                        // for this kind.
                        writeObjects(i, bc.rows[0]);

                        // a利用外部索引建立具有完整性特征的行缓冲区。

                        Object value = Evaluator.evaluate(index.getExpression(), ctx.batchSize, fileName);
                        writeRow(output, value, buffer, recordLength, layout, isExtRec, fileName);

                        // b向记录缓冲器写入一条记录。
                        Bytes.writeBigEndian(i, buffer, recordLength, 4);
                        output.append(buffer, ctx.batchSize);
                    }
                    output.flush(ctx.batchSize);
                    if (output.size() > 0) {
                        layout.clear();
                        layout.load(output);
                        temp.prepare(fileName);
                    }
                    } finally {
                        output.release();
                    }
                    charSets = null;
                } else {
                    for (int i = startRow; i <= iii; i++) {
                        if ((i + 1) > iii) {
                            iii = gs_c.count(true, ctx.direction);
                        }

                        int rt = gs_c.countRows(null, i, 1, bc, 0);
                        if (rt <= 0) {
                            break;
                        }
                        writeObjects(i, bc.rows[0]);

                        Object value = Evaluator.evaluate(index.getExpression(), ctx.batchSize, fileName);
                        index.insert(value, i, position, fileName);
                    }
                }
                break;

            case KIND_SOURCE_D:
                TableSource tableSource = (TableSource) source;

                // 创建顺序数据库的访问器，然后从它们那里获取更新的数据行，并向操作索引对象里添加数据。
                ColumnInfo[] fields = new ColumnInfo[tableSource.getColumnCount()];
                // One array is reused for every row and refilled column by column before each
                // writeObjects call.
                Object[] recordObjects = new Object[fields.length];
                {
                    // Columns are looked up once, before the scan.
                    for (int i = 0; i < fields.length; i++) {
                        fields[i] = tableSource.getColumn(i);
                    }
                }

                // Set only when the index expression is a plain Identifier whose target is a
                // ColumnInfo. In that case each row's key is read straight from that column.
                ColumnInfo filter = null;
                {
                    // 索引对象对应于列对象时，直接读取该列的值。
                    if ((index.getExpression() instanceof Identifier)
                            && (((Identifier) index.getExpression()).getTarget() instanceof ColumnInfo)) {
                        filter = (ColumnInfo) ((Identifier) index.getExpression()).getTarget();
                    }
                }

                // The count is taken before the rewind, and rows are numbered from 1 in scan order
                // whatever startRow holds.
                int j = tableSource.getRowCount(true);
                tableSource.rewind();
                if (index instanceof TempIndex) {
                    TempIndex temp = (TempIndex) index;
                    temp.prepare(fileName);
                    RecordLayout layout = temp.layout;
                    int[] charSets = CharsetTable.DEFAULT;

                    boolean isExtRec = layout.length > 64 && layout.getType() != Types.ARRAY;
                    int recordLength = isExtRec ? 4 + 16 : layout.length;
                    int bufLength = recordLength + 4;
                    byte[] buffer = new byte[bufLength];
                    RecordWriter output = new RecordWriter(
                            layout.getFieldCount(),
                            bufLength,
                            recordLength,
                            new boolean[]{isExtRec},
                            new int[]{0},
                            new int[]{recordLength},
                            4, charSets, null, new NamedLock(""), ctx, fileName);

                    try {
                    for (int i = 1; i <= j; i++) {
                        if ((i + 1) > j) {
                            j = tableSource.getRowCount(true);
                        }

                        // The scan stops when moveNext fails, even if the count promised more
                        // rows.
                        if (!tableSource.moveNext(1)) {
                            break;
                        }

                        Object value;
                        // Without a direct column, every column is read, the row is stored and the
                        // expression is evaluated. With one, only that column is read, and the row
                        // is not written to the handler.
                        if (filter == null) {
                            for (int k = 0; k < recordObjects.length; k++) {
                                recordObjects[k] = tableSource.getValue(fields[k], ctx.batchSize, fileName);
                            }
                            writeObjects(i, recordObjects);

                            value = Evaluator.evaluate(index.getExpression(), ctx.batchSize, fileName);
                        } else {
                            value = tableSource.getValue(filter, ctx.batchSize, fileName);
                        }
                        writeRow(output, value, buffer, recordLength, layout, isExtRec, fileName);

                        // b向记录缓冲器写入一条记录。
                        Bytes.writeBigEndian(i, buffer, recordLength, 4);
                        output.append(buffer, ctx.batchSize);
                    }
                    output.flush(ctx.batchSize);
                    if (output.size() > 0) {
                        layout.clear();
                        layout.load(output);
                        temp.prepare(fileName);
                    }
                    } finally {
                        output.release();
                    }
                    charSets = null;
                } else {
                    for (int i = 1; i <= j; i++) {
                        if ((i + 1) > j) {
                            j = tableSource.getRowCount(true);
                        }

                        if (!tableSource.moveNext(1)) {
                            break;
                        }

                        Object value;
                        if (filter == null) {

                            for (int k = 0; k < recordObjects.length; k++) {
                                recordObjects[k] = tableSource.getValue(fields[k], ctx.batchSize, fileName);
                            }
                            writeObjects(i, recordObjects);

                            value = Evaluator.evaluate(index.getExpression(), ctx.batchSize, fileName);
                        } else {
                            value = tableSource.getValue(filter, ctx.batchSize, fileName);
                        }

                        // The key from either branch is inserted under the scan's row number i.
                        index.insert(value, i, position, fileName);
                    }
                }
                break;

            case KIND_SOURCE_E:
                // Kinds E, F and G all cast the source to IndexFeeder and let feed fill the index;
                // no handler write happens on this path.
                IndexFeeder gs_e = (IndexFeeder) source;
                gs_e.feed(index);
                break;

            case KIND_SOURCE_F:
                IndexFeeder gs_f = (IndexFeeder) source;
                gs_f.feed(index);
                break;

            case KIND_SOURCE_G:
                IndexFeeder gs_g = (IndexFeeder) source;
                gs_g.feed(index);
                break;

            default:
                break;
        }
    }

    protected static int prepareSource(Object source,
                                       int position, String fileName, Object[] fetchObjects, int baseOffset) throws SQLException {
        // Returns the new index's id, or 0 when no index was registered. position 43 selects type
        // 2, positions 96, 98 and 99 return 0 at once, and any other position keeps type 1.
        // fetchObjects[0] holds the key spec and fetchObjects[1] the StatementOptions.
        int type = 1;
        switch (position) {
            case 43:
                type = 2;
                break;
            case 96:
            case 98:
            case 99:
                return 0;
        }
        Index index = null;
        // Three key forms are accepted: an Identifier naming a column, a general Expression, or an
        // Object[] when position is 43. Anything else leaves index null and returns 0.
        Object pack = fetchObjects[0];
        StatementOptions ctx = (StatementOptions) fetchObjects[1];
        if ((pack instanceof Identifier) && (((Identifier) pack).getTarget() instanceof ColumnInfo)) {
            // 1 简单列字段。
            ColumnInfo ref = (ColumnInfo) ((Identifier) pack).getTarget();
            boolean fetchFlag = false;
            // Column types not listed keep fetchFlag false, so no index is built and 0 is
            // returned.
            switch (ref.getSqlType()) {
                case Types.BIT:
                case Types.TINYINT:
                case Types.BIGINT:
                case Types.VARBINARY:
                case Types.BINARY:
                case Types.CHAR:
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.FLOAT:
                case Types.REAL:
                case Types.DOUBLE:
                case Types.VARCHAR:
                case Types.BOOLEAN:
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                case 1112:
                case 1116:
                    fetchFlag = true;
                    break;
                case Types.LONGVARBINARY:
                case Types.LONGVARCHAR:
                    fetchFlag = true;
                    break;
                case Types.JAVA_OBJECT:
                    // JAVA_OBJECT columns are indexed only when the source is an AbstractDbTable.
                    fetchFlag = source instanceof AbstractDbTable;
                    break;
            }

            if (fetchFlag) {
                // The fetcher is created at most once per source under the source's lock, so the
                // first caller's baseOffset fixes startRow for every later index on it.
                synchronized (source) {
                    if (source instanceof TableSource) {
                        if (((TableSource) source).fetcher == null) {
                            ((TableSource) source).fetcher = new ResultFetcher(source, baseOffset);
                        }
                    } else {
                        if (((BaseTable) source).fetcher == null) {
                            ((BaseTable) source).fetcher = new ResultFetcher(source, baseOffset);
                        }
                    }

                    // fileName is the key in tempIndexes; when it is already present, no second
                    // index is built for it.
                    if (((source instanceof TableSource)
                            ? ((TableSource) source).tempIndexes
                            : ((BaseTable) source).tempIndexes)
                            .indexOf(fileName) < 0) {
                        String expression = ref.getName();
                        Object value = new Identifier(expression);
                        // A TableReference source counts through fetchCount, and any other source
                        // through BaseTable.count.
                        long ii = (source instanceof TableReference)
                                ? ((TableReference) source).fetchCount(false)
                                : ((BaseTable) source).count(false, ctx.direction);
                        // The row count picks the index class. Example: with maxMemoryRows 10000,
                        // a count of 9999 uses createHandler and a count of 10000 uses
                        // createRowSink.
                        if (ii < ctx.maxMemoryRows) {
                            index = createHandler(type, value, ctx);
                        } else {
                            index = createRowSink(type, expression, value, ctx);
                        }

                    }
                }
            }
        } else if (pack instanceof Expression) {
            // Its toString becomes the index name, and the compiled form is the indexed value.
            Expression expr = (Expression) pack;
            synchronized (source) {
                if (source instanceof TableSource) {
                    if (((TableSource) source).fetcher == null) {
                        ((TableSource) source).fetcher = new ResultFetcher(source, baseOffset);
                    }
                } else {
                    if (((BaseTable) source).fetcher == null) {
                        ((BaseTable) source).fetcher = new ResultFetcher(source, baseOffset);
                    }
                }

                if (((source instanceof TableSource)
                        ? ((TableSource) source).tempIndexes
                        : ((BaseTable) source).tempIndexes)
                        .indexOf(fileName) < 0) {
                    String expression = expr.toString();
                    Object value = Evaluator.compile(expr);
                    long ii = (source instanceof TableReference)
                            ? ((TableReference) source).fetchCount(false)
                            : ((BaseTable) source).count(false, ctx.direction);
                    if (ii < ctx.maxMemoryRows) {
                        index = createHandler(type, value, ctx);
                    } else {
                        index = createRowSink(type, expression, value, ctx);
                    }
                }
            }
        } else if ((pack instanceof Object[]) && position == 43) {
            synchronized (source) {
                if (source instanceof TableSource) {
                    if (((TableSource) source).fetcher == null) {
                        ((TableSource) source).fetcher = new ResultFetcher(source, baseOffset);
                    }
                } else {
                    if (((BaseTable) source).fetcher == null) {
                        ((BaseTable) source).fetcher = new ResultFetcher(source, baseOffset);
                    }
                }

                if (((source instanceof TableSource)
                        ? ((TableSource) source).tempIndexes
                        : ((BaseTable) source).tempIndexes)
                        .indexOf(fileName) < 0) {
                    // This form carries no textual name, so the index is named by an empty string.
                    String expression = "";
                    Object value = Evaluator.compile(pack);
                    long ii = (source instanceof TableReference)
                            ? ((TableReference) source).fetchCount(false)
                            : ((BaseTable) source).count(false, ctx.direction);
                    if (ii < ctx.maxMemoryRows) {
                        index = createHandler(type, value, ctx);
                    } else {
                        index = createRowSink(type, expression, value, ctx);
                    }
                }
            }
        }


        //  2 索引绑定，并监听事件。
        if (index != null) {
            // Binding happens outside the source lock, so another caller may register the same
            // file name meanwhile.
            if (source instanceof TableSource) {
                ResultHandler handler = ((TableSource) source).fetcher.handler;
                IndexBuilder.bind(handler, source, "temporary index", ((TableSource) source).fetcher, index, index.getExpression(), null);
            } else {
                ResultHandler handler = ((BaseTable) source).fetcher.handler;
                IndexBuilder.bind(handler, source, "temporary index", ((BaseTable) source).fetcher, index, index.getExpression(), null);
            }

            //  3 将索引添加到数据变更监听链中和索引集中。
            ObjectList listeners = new ObjectList(5);
            synchronized (source) {
                // Checked again under the source lock. If another caller registered this file name
                // first, 0 is returned and the index just bound is neither added to the listeners
                // nor stored.
                if (((source instanceof TableSource)
                        ? ((TableSource) source).tempIndexes
                        : ((BaseTable) source).tempIndexes)
                        .indexOf(fileName) >= 0) {
                    return 0;
                }
                if (source instanceof TableSource) {
                    // Adding to the listener list under the fetcher's monitor keeps it from
                    // changing while a synchronized fire method is iterating over it.
                    synchronized (((TableSource) source).fetcher) {
                        ((TableSource) source).fetcher.listeners.add(index);
                    }
                    ((TableSource) source).tempIndexes = IndexMerger.put(((TableSource) source).tempIndexes, fileName, index);
                } else {
                    synchronized (((BaseTable) source).fetcher) {
                        ((BaseTable) source).fetcher.listeners.add(index);
                    }
                    ((BaseTable) source).tempIndexes = IndexMerger.put(((BaseTable) source).tempIndexes, fileName, index);
                }
            }
            // Only this path returns a non-zero id, after the index is both listening and stored
            // under fileName.
            return index.getId();
        } else {
            return 0;
        }
    }

    /**
     * Bit 2 of type selects the sorted variant. Example: type 2 gives 2 & 2 = 2, a
     * SortedTempIndex; type 1 gives 1 & 2 = 0, a TempIndexImpl.
     */
    protected static TempIndex createRowSink(int type, String expression, Object column, StatementOptions context) throws SQLException {
        TempIndex tempIndex;
        if ((type & 2) != 0) {
            tempIndex = new SortedTempIndex(type, expression, column, context);
        } else {
            tempIndex = new TempIndexImpl(type, expression, column, context);
        }
        return tempIndex;
    }

    /**
     * The class is chosen only by ColumnTypes.isVariable on type, which prepareSource sets to 1 or
     * 2; context is accepted but not passed to either constructor.
     */
    protected static Index createHandler(int type, Object column, StatementOptions context) throws SQLException {
        Index index;
        if (ColumnTypes.isVariable(type)) {
            index = new HashIndex(type, column);
        } else {
            index = new ListIndex(column);
        }
        return index;
    }

}
