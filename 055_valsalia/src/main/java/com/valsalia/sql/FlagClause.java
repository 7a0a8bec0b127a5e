/*
 * Clause with kind code 68 that pairs a table with a Boolean flag, which may be null.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.TableInfo;

class FlagClause extends Clause {
    protected TableInfo table;
    protected Boolean flag;

    protected FlagClause(TableInfo table, Boolean flag) {
        super();
        kind = 68;
        this.table = table;
        this.flag = flag;
    }

}
