package com.valsalia.sql;

/**
 * Pairs a column filter with its row buffer.
 */
class CursorHolder {
        protected ColumnFilter owner = null;
        /**
         * handle is transient, while owner is not.
         */
        protected transient ResultLayout handle = null;
        protected CursorHolder(ColumnFilter owner,ResultLayout handle) {
            this.owner =owner;
            this.handle = handle;
        }
    }
