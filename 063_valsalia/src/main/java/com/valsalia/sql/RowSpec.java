package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.QualifiedName;

class RowSpec extends ClauseBase {
    protected QualifiedName table;
    protected Boolean flag;
    protected ObjectArrayList keys2, extraKeys;
    protected Object extra;

    protected RowSpec(QualifiedName table,
                      Boolean flag, Object keys, Object extra) {
        this.type = 65;
        this.table = table;
        this.flag = flag;
        this.extra = extra;

        // keys is either a single list or a pair of lists.
        if (keys instanceof ObjectArrayList) {
            this.keys2 = (ObjectArrayList) keys;
        } else if (keys instanceof Object[]) {
            Object[] keys2 = (Object[]) keys;
            this.keys2 = (ObjectArrayList) keys2[0];
            this.extraKeys = (ObjectArrayList) keys2[1];
        }

    }
}
