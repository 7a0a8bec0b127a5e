package com.valsalia.sql;

class ColumnHolder extends BaseIndex {
    protected com.valsalia.sql.common.ConnectionInfo info;
    protected Boolean flag;

    /**
     * Stores info and flag as given. type is fixed at 9.
     */
    protected ColumnHolder(com.valsalia.sql.common.ConnectionInfo info, Boolean flag) {
        type = 9;
        this.info = info;
        this.flag = flag;
    }
}
