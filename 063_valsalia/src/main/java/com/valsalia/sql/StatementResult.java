package com.valsalia.sql;

import com.valsalia.expr.CursorState;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.ArrayResultSet;
import com.valsalia.sql.common.ColumnDescriptor;

import java.sql.SQLException;

/**
 * The result set of a statement's query, and of the lists the tables and VALUES build (missing
 * from the first commit, written from its callers: QueryPlanner, BaseStatement, CallInterface,
 * the row sets over a result, TableHandle, AbstractTable and ValuesInsert). Its rows are the list
 * the planner fills; a streaming query's cursor fills it as the rows are read, a batch of the
 * statement's fetch size at a time. The socket server finds a result by its id.
 */
public class StatementResult extends ArrayResultSet {
    private static int lastId;

    private final int resultId;
    private final int columnCount;
    private BaseStatement statement;
    private BaseRowSet[] sources;
    private Object[] columns;
    private boolean includeDeleted;
    private int knownRegionNo;
    private String line;
    private CursorState cursor;
    private int resultType = TYPE_SCROLL_INSENSITIVE;
    /** All rows are in the list: the query was fetched at once, or its cursor has run out. */
    private boolean done = true;
    /** The statement keeps the sources, so closing the result leaves them open. */
    protected boolean secure;

    /** Rows computed before the result is made; each caller makes it read only. */
    public StatementResult(Object[] columns, ObjectArrayList rows, boolean readOnly, int flags, String charset) {
        super(descriptors(columns, charset), rows, flags, charset);
        this.columnCount = columns.length;
        this.resultId = nextId();
    }

    /** The rows of a query over its sources; hasConditions is whether the query has a WHERE. */
    public StatementResult(BaseStatement statement, BaseRowSet[] sources, SubQueryExpression[] cursorSlots, Object[] columns,
            ObjectArrayList rows, boolean includeDeleted, boolean hasConditions, int knownRegionNo, String line) {
        this(columns, rows, true, 0, statement.connection.getCharset());
        this.statement = statement;
        this.sources = sources;
        this.columns = columns;
        this.includeDeleted = includeDeleted;
        this.knownRegionNo = knownRegionNo;
        this.line = line;
        setStatement(statement);
    }

    private static synchronized int nextId() {
        return ++lastId;
    }

    private static ColumnDescriptor[] descriptors(Object[] columns, String charset) {
        ColumnDescriptor[] result = new ColumnDescriptor[columns.length];
        for (int i = 0; i < columns.length; i++)
            result[i] = ColumnInfo.fromObject(columns[i], charset);
        return result;
    }

    public int getResultId() {
        return resultId;
    }

    public ObjectArrayList getRows() {
        return rows;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setResultType(int type) {
        resultType = type;
    }

    public int getType() {
        return resultType;
    }

    /** The cursor that reads the rows not yet in the list. */
    protected void setCursor(CursorState cursor) {
        this.cursor = cursor;
        this.done = false;
    }

    /** Reads the first batch of a streaming query. */
    protected void prepare() throws SQLException {
        fetch();
    }

    /** The planner has put every row into the list and closes the cursor itself. */
    protected void finish() {
        cursor = null;
        done = true;
    }

    /** The rows go into the table target: all are read first, so none of them is read back. */
    public void setTarget(BaseRowSet target) throws SQLException {
        fetchAll();
    }

    private void fetchAll() throws SQLException {
        while (!done)
            fetch();
    }

    /** The planner's batch readers fill the list up to a row count: the next batch, within maxRows. */
    private void fetch() throws SQLException {
        if (done)
            return;
        int batch = statement.getFetchSize() > 0 ? statement.getFetchSize() : cursor.maxRows;
        int count = (int) Math.min((long) rows.size() + batch, cursor.maxRows);
        boolean emptyAggregateRow = cursor.aggregateFlags != null && cursor.filters == null;
        if (cursor instanceof CachedRow)
            QueryPlanner.fetchBatch(sources, columns, rows, (CachedRow) cursor, count, includeDeleted, emptyAggregateRow, knownRegionNo, line);
        else
            QueryPlanner.fetchCursorBatch(sources, columns, rows, (ScrollCursor) cursor, count, emptyAggregateRow, knownRegionNo, line);
        if (rows.size() < count || rows.size() >= cursor.maxRows)
            done = true;
    }

    protected boolean moveTo(int n) throws SQLException {
        while (!done && n >= rows.size())
            fetch();
        return super.moveTo(n);
    }

    public boolean last() throws SQLException {
        fetchAll();
        return super.last();
    }

    public void afterLast() throws SQLException {
        fetchAll();
        super.afterLast();
    }

    public boolean absolute(int n) throws SQLException {
        if (n < 0)
            fetchAll();
        return super.absolute(n);
    }

    public boolean isLast() throws SQLException {
        if (!done && row + 1 >= rows.size())
            fetch();
        return super.isLast();
    }

    /** The number of rows; all rows are read first. */
    public int countRows(boolean force) throws SQLException {
        fetchAll();
        return rows.size();
    }

    public void insertRowValues(Object[] values) throws SQLException {
        throw readOnly();
    }

    public void updateRowValues(boolean[] changed, Object[] values) throws SQLException {
        throw readOnly();
    }

    /** A streaming result owns its cursor, and its sources unless the statement keeps them. */
    public void close() throws SQLException {
        super.close();
        if (cursor != null) {
            try {
                cursor.close();
                if (!secure)
                    for (int i = 0; i < sources.length; i++)
                        sources[i].closeResources(-1);
            } catch (SQLException e) {
            }
            cursor = null;
        }
    }
}
