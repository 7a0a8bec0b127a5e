package com.valsalia.sql;

import com.valsalia.aggregate.ExprUtil;
import com.valsalia.collect.IntList;
import com.valsalia.collect.ObjectList;
import com.valsalia.concurrent.OpenOptions;

import java.sql.SQLException;

/**
 * The temporary indexes of a statement (StatementBase.getOrCreateIndex) and the row context their
 * expressions are evaluated over: a record table's FileContext, a keyed table's RowHandle or an
 * object-row table's TableCursor. A row a statement inserts, updates or deletes before it is
 * written is put into the context and its value added to or removed from every index whose filter
 * it meets; the three record sets call it in their own terms (BufferedRecordSet: records,
 * RecordCache: keys, RowCursor: entries). Written from those callers, StatementBase,
 * IndexedQueryPlanner and AbstractTable (in no file).
 */
public class TableFile {
    protected FilterSource context;
    protected ObjectList indexes;
    private StatementBase statement;

    protected TableFile(StatementBase statement, int capacity) throws SQLException {
        this.statement = statement;
        AbstractTable table = statement.getSessionHandle();
        if (table instanceof IndexHost) {
            context = new FileContext((IndexHost) table);
        } else if (table instanceof RowHandler) {
            context = new RowHandle((RowHandler) table);
        } else if (table instanceof DatabaseConnection) {
            context = new TableCursor((DatabaseConnection) table);
        }
        indexes = new ObjectList(capacity);
    }

    /**
     * A temporary index of expression's values, kept sorted with the rows of each value
     * (IndexScanCursor); the key mode is not kept.
     */
    protected static ResultSetBase createIndex(int keyMode, Object expression, OpenOptions options) {
        return new IndexScanCursor(expression);
    }

    /** A temporary index whose rows are only those that meet its definition's filter, set after. */
    protected static FilteredIndex createFilteredIndex(int keyMode, String text, Object expression, OpenOptions options) {
        return new FilteredIndex(expression);
    }

    /**
     * Opens the temporary index of a result set's rows named by the expression text name, in its
     * index table, for a lookup of values (IndexedQueryPlanner.setParamValue).
     */
    protected static void openIndex(IndexedQueryPlanner planner, int mode, String name, Object[] values, int flags)
            throws SQLException {
        OpenOptions options = planner.session;
        ResultSetBase index = createIndex(4, SelectExpressionParser.parseSelectExpression(1, name,
                options.pageCacheSize, options.encoding), options);
        IndexMaintainer.buildIndex(planner, planner, name, planner.queryExecutor, index, index.getValue(),
                index.getDefaultValue());
        planner.indexTable.put(name, index);
    }

    /**
     * A table's function on a named index (AbstractTable.dispatchFunction): the type of the index
     * of that name in its handle table, 0 when it has none (a table opens no temporary index
     * outside a statement; its statements open theirs through getOrCreateIndex).
     */
    protected static int execute(AbstractTable table, int function, String name, Object[] args, int flags) {
        HandleTable handles = table.handleTable;
        int i = handles == null ? -1 : handles.indexOf(name);
        return i < 0 ? 0 : ((ResultSetBase) handles.get(i)).getType();
    }

    /** The rows of index that meet condition for the searched keys, as IndexHost.getIndexEntry reads them. */
    protected IntList findRows(ResultSetBase index, ColumnDef condition, Object[] keys, OpenOptions options,
            String cursorName) throws SQLException {
        return index.createRef(condition, keys, 0);
    }

    /** Drops every index. */
    protected void close() {
        clear();
    }

    // ------------------------------------------------------------------ the row in the context

    /** Adds (add) or removes row's value of every index whose filter the context's row meets. */
    private void change(boolean add, int row, int options, String encoding) throws SQLException {
        for (int i = 0; i < indexes.size(); i++) {
            ResultSetBase index = (ResultSetBase) indexes.get(i);
            Object filter = index.getDefaultValue();
            if (filter != null && !ExprUtil.isTrue(filter, options, encoding))
                continue;
            Object value = ExprUtil.evaluate(index.getValue(), options, encoding);
            if (add)
                index.setValue(value, row, options, encoding);
            else
                index.updateValue(value, row, options, encoding);
        }
    }

    /** Empties and releases every index; the statement builds them again when next asked. */
    protected void clear() {
        for (int i = 0; i < indexes.size(); i++)
            ((ResultSetBase) indexes.get(i)).reset();
        indexes.clear();
        if (statement != null && statement.cacheMap != null)
            statement.cacheMap.clear();
    }

    // ------------------------------------------------------------------ records (BufferedRecordSet)

    protected void touchRecord(int record, byte[] data, int offset, int length) {
        ((FileContext) context).setKey(record, data, offset, length);
    }

    protected void insertRecord(int record, byte[] data, int offset, int length, int options, String encoding)
            throws SQLException {
        touchRecord(record, data, offset, length);
        change(true, record, options, encoding);
    }

    protected void deleteRecord(int record, byte[] data, int offset, int length, int options, String encoding)
            throws SQLException {
        touchRecord(record, data, offset, length);
        change(false, record, options, encoding);
    }

    /** The record's old image leaves the indexes and its new one enters them. */
    protected void replaceRecord(int record, byte[] old, int oldOffset, int oldLength, byte[] data, int offset,
            int length, int options, String encoding) throws SQLException {
        deleteRecord(record, old, oldOffset, oldLength, options, encoding);
        insertRecord(record, data, offset, length, options, encoding);
    }

    protected void reset() {
        clear();
    }

    /** The first record of index holding key, 0 for none. */
    protected int fetchRows(ResultSetBase index, Object key, OpenOptions options, String encoding)
            throws SQLException {
        return index.sizeOf(key, options.contextId, encoding);
    }

    // ------------------------------------------------------------------ keys (RecordCache)

    protected void indexKey(int row, byte[] values, int offset, int length) {
        ((RowHandle) context).setRowKey(null, offset == 0 && length == values.length ? values
                : com.valsalia.collect.ArrayOps.copyRange(values, offset, length, (byte) 0));
    }

    protected void insertKey(int row, byte[] values, int offset, int length, int options, String encoding)
            throws SQLException {
        indexKey(row, values, offset, length);
        change(true, row, options, encoding);
    }

    protected void removeKey(int row, byte[] values, int offset, int length, int options, String encoding)
            throws SQLException {
        indexKey(row, values, offset, length);
        change(false, row, options, encoding);
    }

    protected void updateKey(int row, byte[] old, int oldOffset, int oldLength, byte[] values, int offset,
            int length, int options, String encoding) throws SQLException {
        removeKey(row, old, oldOffset, oldLength, options, encoding);
        insertKey(row, values, offset, length, options, encoding);
    }

    protected int findKey(ResultSetBase index, Object key, OpenOptions options, String encoding)
            throws SQLException {
        return index.sizeOf(key, options.contextId, encoding);
    }

    // ------------------------------------------------------------------ object rows (RowCursor)

    protected void putEntry(int row, Object[] values) {
        ((TableCursor) context).setRow(row, values);
    }

    protected void addEntry(int row, Object[] values, int options, String encoding) throws SQLException {
        putEntry(row, values);
        change(true, row, options, encoding);
    }

    protected void removeEntry(int row, Object[] values, int options, String encoding) throws SQLException {
        putEntry(row, values);
        change(false, row, options, encoding);
    }

    protected void updateEntry(int row, Object[] old, Object[] values, int options, String encoding)
            throws SQLException {
        removeEntry(row, old, options, encoding);
        addEntry(row, values, options, encoding);
    }

    protected int search(ResultSetBase index, Object key, OpenOptions options, String encoding)
            throws SQLException {
        return index.sizeOf(key, options.contextId, encoding);
    }
}
