/*
 * Base for tables that can be queried but not changed: the insert, update and delete overrides
 * throw with code 40960. It keeps an Evaluator owner and a store of named index entries. That
 * store is used both to answer executeUpdate and to choose between a full scan and an index
 * expression in findCursor. getRowCount ignores the search flags and delegates to countRows, and
 * the page size is fixed at 4096.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.dorlafen.global.LongArrayList;
import com.dorlafen.global.MutableInt;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.sql.Column;
import com.dorlafen.io.ConnectionSettings;

/**
 * Base of read-only tables.
 */
public abstract class ReadOnlyTable extends BaseTable implements Estimable {
    private Evaluator owner;
    private transient NamedValueStore indexes = null;

    @Override
    public long getRowCount(boolean originMode, int searchFlags) throws SQLException {
        return countRows(originMode);
    }

    @Override
    public int getPageSize() {
        return 4096;
    }

    @Override
    public Evaluator getEvaluator() {
        return this.owner;
    }

    @Override
    public void setEvaluator(Evaluator owner) {
        this.owner = owner;
    }

    @Override
    public NamedValueStore getIndexes() {
        return this.indexes;
    }

    @Override
    public void setIndexes(NamedValueStore indexes) {
        this.indexes = indexes;
    }

    protected ReadOnlyTable(String alias, ConnectionSettings con) {
        super(alias, con);
    }

    @Override
    protected int executeUpdate(int flags, String indexName, Object[] propertyIndexes) throws SQLException {
        // Without an index store nothing is reported and 0 is returned.
        if (indexes == null) {
            return 0;
        }

        // get index by name.
        int key = indexes.lookupIndex(indexName);

        // An unknown name with property indexes given is evaluated once, which may register the
        // entry, and then looked up again.
        if (key < 0 && propertyIndexes != null) {
            Evaluator.evaluate(this, flags, indexName, propertyIndexes, 0);
            key = indexes.lookupIndex(indexName);
        }

        if (key < 0) {
            // Lookup codes -1 and -2 give 2 and other negatives give 0; a found entry reports its
            // ChangeSet kind.
            return (key == -2 || key == -1 ? 2 : 0);
        }
        return ((ChangeSet) indexes.getValue(key)).getKind();
    }

    @Override
    protected AbstractCursor findCursor(FilterCondition condition) throws SQLException {
        // Requires an index store set through setIndexes before any lookup.
        String alias = null;

        // fetch index.
        int index = indexes.lookupIndex(condition.keyName);
        Object lValue = BaseQuery.evaluateOperand(indexes, index, condition, getSettings(), alias);
        String marker = FilterCondition.render(condition, lValue);

        ResultRows result = null;
        // Codes -1 and -2 mean no usable index, so RowScanner checks every row against the
        // condition.
        if (index == -2 || index == -1) {
            result = RowScanner.scan(this, condition, lValue, marker, getSettings());
        } else if (index >= 0) {
            ResultRows e = ((Expression) indexes.getValue(index)).evaluate(this, condition, lValue, marker, getSettings(), alias);
            // keep only the rows that also pass the row condition
            if ((condition.state & 1) != 0) {
                // Each candidate is positioned by key, skipped if its record is empty and tested
                // with checkCondition; positions of kept rows form a new ScanResult with the same
                // marker and source.
                LongArrayList matcheds = new LongArrayList(1000L);
                MutableInt found = new MutableInt();
                for (e.seek(found); e.advance(found);) {
                    if (moveToKey(e.read(found)) && !isCurrentRecordEmpty()
                            && AbstractTable.checkCondition(condition, getSettings(), alias)) {
                        matcheds.onValue(e.readPosition(found));
                    }
                }

                e = new ScanResult(marker, matcheds, e.source);
            }

            result = e;
        } else {
            // Any other negative lookup code fails with 393216.
            throw SqlErrors.create("Inner error on query with index expression", 393216);
        }

        return result.getCursor(condition.marker);
    }

    @Override
    protected Object insertRow(Column[] columns, Object[] values, ResultHolder generatedKeys) throws SQLException {
        throw SqlErrors.create("Can not insert row for read-only table.", 40960);
    }

    @Override
    protected int insertRows(Column[] columns, ResultSet values) throws SQLException {
        throw SqlErrors.create("Can not insert rows for read-only table.", 40960);
    }

    @Override
    protected Object updateRow(Object rowId, Object oldRowId, Object[] settings, Object[] oldValues, int[] types, boolean record) throws SQLException {
        throw SqlErrors.create("Can not update row for read-only table.", 40960);
    }

    @Override
    protected boolean deleteRow(Object rowId, boolean record) throws SQLException {
        throw SqlErrors.create("Can not delete row for read-only table.", 40960);
    }
}
