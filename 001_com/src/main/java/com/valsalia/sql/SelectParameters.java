package com.valsalia.sql;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Parameters used for Select SQL commands.
 */
class SelectParameters extends DeleteParameters {

    /**
     * Expression exec tree root inside the Expression array.
     */
    protected transient Object[] values = null;
    /**
     * List of order by items.
     */
    protected transient ArrayList orderColumns = null;
    /**
     * Aggregate functions such as group by, count, sum, avg, min and max.
     */
    protected transient AggregateColumnInfo[] aggregateColumns;
    /**
     * Limit of the max rows to be returned.
     * It's Integer.MAX_VALUE if no limit.
     */
    protected transient int rowLimit;
    /**
     * Indicating whether duplicated rows are allowed in the result rows.
     */
    protected transient boolean distinct;
    /**
     * Reference to column which grouping the rows.
     */
    protected transient Object[] groupBy;
    /**
     * The expression exec tree which can search for the matched groups.
     */
    protected transient Object[] havingValues;
    /**
     * To identify sorting direction per column.
     */
    protected transient boolean[] descendingFlags;
    /**
     * Used by the RowInterface when executing the exec trees.
     */
    protected transient int[][] indexMap4;
    /**
     * Used by the RowInterface when executing the exec trees.
     */
    protected transient int[][] indexMap5;
    /**
     * Used by the RowInterface when executing the exec trees.
     */
    protected transient int[][] indexMap6;
    /**
     * Used to accept the result row.
     */
    protected transient Object[] resultRow = null;
    /**
     * Result rows returned after executing Select query.
     */
    protected transient ArrayList resultRows;
    /**
     * Used to work with the groupRows.
     */
    protected transient Object[] groupRow = null;
    /**
     * Rows returned after executing GROUP BY expression.
     */
    protected transient ArrayList groupRows = null;
    /**
     * Used to work with the havingRows.
     */
    protected transient Object[] havingRow = null;
    /**
     * Rows returned after executing HAVING expression.
     */
    protected transient ArrayList havingRows = null;

    /**
     * @param parameters   Passed on to DeleteParameters.
     * @param infos        TableInfo objects of the queried tables.
     * @param rowLimit     The total maximum rows requested to be returned.
     *                     Integer.MAX_VALUE indicating no limit.
     * @param distinct     Whether duplicated rows are stripped.
     */
    protected SelectParameters(Hashtable parameters,
                               TableInfo[] infos, Object[] values,
                               ArrayList orderColumns,
                               AggregateColumnInfo[] aggregateColumns,
                               Object[] groupBy,
                               Object[] havingValues,
                               boolean[] descendingFlags,
                               int rowLimit,
                               boolean distinct) {
        // infos must not be null. Its length sizes the three index maps and decides whether
        // resultRow gets an extra slot.
        super(parameters, infos);
        this.values = values;
        this.orderColumns = orderColumns;
        this.aggregateColumns = aggregateColumns;
        this.rowLimit = rowLimit;
        this.distinct = distinct;
        this.groupBy = groupBy;
        this.havingValues = havingValues;
        this.descendingFlags = descendingFlags;

        // Built once here for relation ids 4, 5 and 6, so they are not rebuilt per row.
        this.indexMap4 = HxttSQL.toIndexMatrix(infos, 4, 0, infos.length);
        this.indexMap5 = HxttSQL.toIndexMatrix(infos, 5, 0, infos.length);
        this.indexMap6 = HxttSQL.toIndexMatrix(infos, 6, 0, infos.length);
        // One slot per value, plus one trailing slot when aggregates exist or only one table is
        // queried. Example: 3 values on a single table give a row of length 4. values must not be
        // null.
        resultRow = new Object[values.length + ( (aggregateColumns != null) || (infos.length == 1) ? 1 : 0)];
        if (aggregateColumns != null) {
            // Without GROUP BY, aggregation yields a single row, so a capacity of 1 is enough.
            if (groupBy == null) {
                //self buffer because only one aggregate row returned actually
                this.resultRows = new ArrayList(1);
            }
            else {
                this.resultRows = new ArrayList(50);
            }
        }
        else {
            // rowLimit is used directly as the initial capacity, so it must not be negative.
            // Unlimited queries start at 500.
            this.resultRows = ( (rowLimit != Integer.MAX_VALUE)) ?
                    new ArrayList(rowLimit) : new ArrayList(500);
        }


        // groupRow and groupRows exist only with GROUP BY. Otherwise they stay null, and users
        // must check for that.
        if (groupBy != null) {
            this.groupRow = new Object[groupBy.length];
            if (aggregateColumns != null) {
                this.groupRows = new ArrayList(50);
            }
            else {
                this.groupRows = ( (rowLimit != Integer.MAX_VALUE)) ?
                        new ArrayList(rowLimit) : new ArrayList(500);
            }
        }
        // havingRow and havingRows exist only with HAVING. Otherwise they stay null.
        if (havingValues != null) {
            this.havingRow = new Object[havingValues.length];
            if (aggregateColumns != null) {
                this.havingRows = new ArrayList(50);
            }
            else {
                this.havingRows = ( (rowLimit != Integer.MAX_VALUE)) ?
                        new ArrayList(rowLimit) : new ArrayList(500);
            }

        }
    }

    /**
     * Drops every reference, including the parent's state, so the object must not be used after
     * release.
     */
    protected void release() {
        super.release();
        this.values = null;
        this.orderColumns = null;
        this.aggregateColumns = null;
        this.groupBy = null;
        this.havingValues = null;
        this.descendingFlags = null;
        this.indexMap4 = null;
        this.indexMap5 = null;
        this.indexMap6 = null;
        this.resultRow = null;
        this.resultRows = null;
        this.groupRow = null;
        this.groupRows = null;
        this.havingRow = null;
        this.havingRows = null;
    }
}
