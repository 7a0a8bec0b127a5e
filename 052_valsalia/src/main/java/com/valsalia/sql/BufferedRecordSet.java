package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.QualifiedName;

/**
 * Record set that holds a table name, a flag, extra data and up to two buffered row lists. type is
 * always 65.
 */
class BufferedRecordSet extends CursorBase {

    protected QualifiedName tableInfo;
    protected Boolean flagValue;
    protected ObjectList primaryRows;
    protected ObjectList secondaryRows;
    protected Object extraInfo;

    /**
     * For a single list, secondaryRows stays null. Any other type of rows leaves both lists null.
     */
    protected BufferedRecordSet(QualifiedName info, Boolean flag, Object rows, Object extra) {
        type = 65;
        tableInfo= info;
        flagValue = flag;
        extraInfo = extra;
        // rows is either a single list or a pair of lists
        if (rows instanceof ObjectList) {
            primaryRows= (ObjectList)rows;
        } else if (rows instanceof Object[]) {
            Object[] lists= (Object[])rows;
            primaryRows= (ObjectList)lists[0];
            secondaryRows = (ObjectList)lists[1];
        }

    }

}
