package com.valsalia.sql;

/**
 * Pairs a column filter with its row buffer.
 */
class CursorHolder {
        protected ColumnFilter owner = null;
        /**
         * handle is transient, while owner is not.
         */
        protected transient RowBuffer handle = null;
        protected CursorHolder(ColumnFilter owner,RowBuffer handle) {
            this.owner =owner;
            this.handle = handle;
        }
    }
