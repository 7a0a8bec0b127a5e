/*
 * Clause node of type 65 holding a table name, a Boolean flag, an extra value and one or two key
 * lists.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.QualifiedName;

class RowSpec extends ClauseBase {
    protected QualifiedName table;
    protected Boolean flag;
    protected ObjectArrayList keys, extraKeys;
    protected Object extra;

    protected RowSpec(QualifiedName table,
                      Boolean flag, Object keys, Object extra) {
        this.type = 65;
        this.table = table;
        this.flag = flag;
        this.extra = extra;

        // keys is either a single list or a pair of lists.
        if (keys instanceof ObjectArrayList) {
            this.keys = (ObjectArrayList) keys;
        } else if (keys instanceof Object[]) {
            // An Object[] supplies keys from element 0 and extraKeys from element 1; any other
            // keys value, null included, leaves both lists null.
            Object[] keyLists = (Object[]) keys;
            this.keys = (ObjectArrayList) keyLists[0];
            this.extraKeys = (ObjectArrayList) keyLists[1];
        }

    }
}
