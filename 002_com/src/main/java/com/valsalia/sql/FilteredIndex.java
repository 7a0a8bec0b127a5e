package com.valsalia.sql;

/**
 * A temporary index of a statement that holds only the rows meeting a filter
 * (StatementBase.getOrCreateIndex, for an index file's index with a FOR condition): its
 * definition keeps the filter's text and parsed form, and the filter is the index's default value
 * that TableFile tests each row with. Written from StatementBase (in no file).
 */
class FilteredIndex extends IndexScanCursor {
    protected final Definition definition = new Definition();

    protected static class Definition {
        protected String filterText;
        protected Object filter;
    }

    protected FilteredIndex(Object expression) {
        super(expression);
    }

    protected Object getDefaultValue() {
        return definition.filter;
    }
}
