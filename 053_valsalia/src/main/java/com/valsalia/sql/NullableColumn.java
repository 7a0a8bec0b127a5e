/*
 * Statement of type 11 pairing a column name with a Boolean null flag, which may itself be null.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnName;

class NullableColumn extends AbstractStatement {
    protected ColumnName content;
    protected Boolean nullFlag;
    protected NullableColumn(ColumnName dname, Boolean nu) {
        type = 11;
        this.content = dname;
        this.nullFlag = nu;
    }
}
