package com.valsalia.sql;

/**
 * A derived table of a query: the state of a FROM item that is read from one of the subquery
 * results its holder keeps (resultList.entries), with the columns it shows. ResultSetCursor opens
 * one as its table.
 */
class DerivedTable extends WrappedTable {
    /** The columns of the derived table. */
    protected Object[] columns;
    /** The holder whose subquery results the table reads. */
    protected ResourceHolder resultList;
    /** Whether the query reads a column of the query that holds it (ConnectionUtil.bindReferences). */
    protected boolean correlated;

    protected DerivedTable(ResourceHolder resultList) {
        super(resultList);
        this.resultList = resultList;
    }
}
