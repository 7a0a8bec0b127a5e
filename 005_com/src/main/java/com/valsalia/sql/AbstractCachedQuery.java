/*
 * Serves index lookups for query conditions and keeps their cursors per request string in an
 * optional EntryCache. execute looks in the cache first and otherwise calls computeResult, which
 * asks the subclass hooks canUseIndex and buildResult. It stores only results of non-negated
 * conditions. The static helpers turn a condition's right-hand side into either an evaluated value
 * or an IndexedValues key (KeyEncoder or ParamEncoder) for the index at a given position.
 * clearCaches empties the caches of the queries found in a list of indexes.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.SqlErrors;
import com.valsalia.value.ExprNode;
import com.valsalia.value.ExpressionOps;
import com.valsalia.value.FunctionCall;

public abstract class AbstractCachedQuery extends ByteArrayComparator implements
        TableMetaData, ResultProvider {

    private String[] columnNames;
    /**
     * Set to the literal form of the column names by setColumnNames, or directly by setExpression;
     * whichever call runs last wins.
     */
    private String expression;
    private transient String tableName;
    private int count;
    /**
     * Maps a column name to its position; findIndex returns -1 while this map is still null.
     */
    protected transient com.dorlafen.global.ColumnMap nameIndex = null;

    public final String getColumnName(int column) {
        return this.columnNames[column];
    }

    public final String getTableName() {
        return this.expression;
    }

    /**
     * Keeps the given array itself rather than a copy, and overwrites any expression set earlier
     * with the literal string form of the names.
     */
    protected final void setColumnNames(
            String[] columnNames) throws
            SQLException {
        this.columnNames = columnNames;
        this.expression = ExpressionOps.toLiteralString(columnNames);
    }

    public final void setExpression(String expression) {
        this.expression = expression;
    }

    public final String getSchemaName() {
        return this.tableName;
    }

    public final void setAlias(String tableName) {
        this.tableName = tableName;
    }

    public final int getIndexCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getColumnType(int column) {
        return column;
    }

    public int findColumn(String columnName) {
        return findIndex(columnName);
    }

    public final int findIndex(String columnName) {
        try {
            return nameIndex.get(columnName);
        }
        catch (NullPointerException ex) {
            return -1;
        }
    }

    /**
     * Looks up a column named after the call, e.g. with nameOf giving F and name x the lookup is
     * "F(x)". The function code is returned only when that column sits at position 0 and the call
     * is supported; every other case gives -1.
     */
    public int findFunctionIndex(String name) {
        if (getData() instanceof FunctionCall) {
            FunctionCall fc = (FunctionCall) getData();
            if (fc.isSupported() &&
                findColumn(FunctionCall.nameOf(fc.getCode()) + "(" +
                           name + ")") == 0) {
                return fc.getCode();
            }
        }
        return -1;
    }

    /**
     * Stays null unless the constructor saw a page size of 4096; every use checks for null, so
     * caching is off otherwise.
     */
    protected transient EntryCache cache = null;

    protected AbstractCachedQuery(com.valsalia.concurrent.StorageConfig IConfig) {
        if (IConfig.pageSize == 4096) {
            cache = new EntryCache(IConfig.maxCacheSize);
        }
    }

    public void clearCache() {
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * clear cached results
     *
     * @param indexes ObjectList
     */
    public static void clearCaches(com.dorlafen.global.ObjectList indexes) throws SQLException {
        // An IndexedCursor entry is first unwrapped to its index, so caches are cleared both for
        // bare queries and for cursors over them; entries of other types are skipped.
        for (int i = 0; i < indexes.length(); i++) {
            Object attachObject = indexes.get3(i);
            if (attachObject instanceof IndexedCursor) {
                attachObject = ( (IndexedCursor) attachObject).index;
            }
            if (attachObject instanceof AbstractCachedQuery) {
                ( (AbstractCachedQuery) attachObject).clearCache();
            }
        }
    }

    /**
     * Searches the items matching the condition; results of non-negated
     * conditions are kept in the cache when there is one.
     *
     * @param hs
     * @param condition
     *            Condition
     * @param nested
     * @param request
     * @param serialId
     * @return AbstractCursor
     * @throws SQLException
     */
    public AbstractCursor execute(RowSource hs,
                                        Condition condition, Object nested,
                                        String request,
                                        com.valsalia.concurrent.StorageConfig IConfig, String serialId) throws SQLException {
        // The cache is asked by request string together with the condition's negated flag; with no
        // cache, every call recomputes.
        AbstractCursor index = (cache == null) ? null
                : cache.get(request, condition.negated);
        if (index == null) {
            index = computeResult(hs, condition, nested, request, IConfig, serialId);
            // Only non-negated results are stored, under the request string.
            if ( !condition.negated && cache != null) {
                cache.put(request, index);
            }
        }
        return index;
    }

    protected AbstractCursor computeResult(RowSource hs,
            Condition condition, Object nested,
            String request,
            com.valsalia.concurrent.StorageConfig IConfig, String serialId) throws SQLException {
        // nested must be an IndexedValues or null, because any other type fails this cast.
        IndexedValues index = (IndexedValues) nested;
        if (canUseIndex(index, serialId)) {
            return buildResult(hs, condition, index, request, IConfig, serialId);
        }
        // When the subclass rejects the key, an empty bitmap result tagged with the request is
        // returned.
        return BitmapResult.empty(request);
    }

    protected abstract boolean canUseIndex(IndexedValues index, String serialId) throws
            SQLException;

    protected abstract AbstractCursor buildResult(RowSource hs,
            Condition condition, IndexedValues index,
            String request, com.valsalia.concurrent.StorageConfig IConfig,
            String serialId) throws SQLException;

    public int getParamCount() {
        return 65;
    }

    /**
     *
     * @param indexes NamedObjectList
     * @param index int
     * @param condition Condition
     * @param IConfig StorageConfig
     * @param serialId String
     * @throws SQLException
     * @return Object
     */
    protected static Object resolveIndexValue(NamedObjectList indexes,
                                              int index, Condition condition,
                                              com.valsalia.concurrent.StorageConfig IConfig, String serialId) throws SQLException
    {
        Object ret = null;
        // Modes 1 and 2 need a key for the index: an IndexedValues already on the right side is
        // used as is, and otherwise one is built. Every other mode evaluates the right side to a
        // single value of the index's parameter type, or of type 96 when no index matched.
        switch (condition.mode) {
            case 1:
            case 2: {
                if (condition.right instanceof IndexedValues) {
                    ret = (IndexedValues) condition.right;
                }
                else {
                    // The cast requires the item at this position to be an AbstractCachedQuery.
                    Object filter = indexes.getItem(index);
                    ret = AbstractCachedQuery.buildIndexedCondition(
                            condition.opCode,
                            (AbstractCachedQuery) filter,
                            condition.right, serialId);
                }
                break;
            }
            default: {
                int type;
                if (index >= 0) {
                    final ResultProvider reader = (ResultProvider) indexes.
                            getItem(index);
                    type = reader.getParamCount();
                }
                else {
                    type = 96;
                }
                ret = ExprNode.evaluate(condition.opCode, condition.right, type, serialId);
                // The evaluated value is then adjusted to the precision that the condition and
                // type call for.
                ret = Condition.adjustPrecision(condition, ret, type, serialId);
                break;
            }
        }
        return ret;
    }

    /**
     *
     * @param condType int
     * @param filter AbstractCachedQuery
     * @param condValue Object
     * @param serialId String
     * @throws SQLException
     * @return IndexedValues
     */
    protected static IndexedValues buildIndexedCondition(int condType,
            AbstractCachedQuery filter,
            Object condValue, String serialId) throws SQLException {
        // Each index column gets one evaluated value. A single-column index evaluates the whole
        // condValue. A multi-column index needs an Object[] and evaluates element i for column i,
        // e.g. two columns with {5, "a"} give {eval(5), eval("a")}. Anything else raises error
        // 393216. With zero columns the loop does nothing and empty arrays reach the encoder.
        int allColumns = filter.getColumnCount();
        int[] indexes = new int[allColumns];
        Object[] values = new Object[allColumns];
        for (int i = 0; i < allColumns; i++) {
            indexes[i] = i;
            if (indexes.length == 1) {
                values[i] = ExprNode.evaluate(condType, condValue, filter
                         .getParamCount(), serialId);
            }
            else if (condValue instanceof Object[]) {
                Object[] objects = (Object[]) condValue;
                values[i] = ExprNode.evaluate(condType, objects[i], filter
                                                .getParamCount(), serialId);
            }
            else {
                throw SqlErrors.createSqlException("Inner error on query optimization with index expression",
                        393216);
            }
        }
        // A full key of an index without a filter (a partial index) uses KeyEncoder. Otherwise
        // ParamEncoder gets the same condition type for each column.
        if (filter.getIndexCount() == allColumns && filter.getMeta() == null) {
            return new KeyEncoder(condType, indexes, values,
                                         filter.getParamCount());
        }
        // one condition type per column
        int[] types = new int[allColumns];
        // Rebuilds the column positions 0..n-1 and gives every column the same condType.
        for (int i = 0; i < allColumns; i++) {
            types[i] = condType;
            indexes[i] = i;
        }
        return new ParamEncoder(types, indexes, values,
                filter.getParamCount());
    }

}
