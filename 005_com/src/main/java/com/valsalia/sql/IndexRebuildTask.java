/*
 * Passes 120 and a qualified name to NodeValue and keeps a list of indexes. collectRows first adds
 * the base rows, then one row per list entry holding "REINDEX", "INDEX_FILE", the entry and
 * target.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.QualifiedName;

class IndexRebuildTask extends NodeValue {
    protected ObjectList indexList;

    protected IndexRebuildTask(QualifiedName qualifiedname, ObjectList recordorder) {
        super(120, qualifiedname);
        indexList = recordorder;
    }

    protected void collectRows(ObjectList recordset) {
        super.collectRows(recordset);
        // A null list adds nothing beyond the base rows.
        if (indexList == null)
            return;
        for (int i = 0; i < indexList.size(); i++) {
            Object aobj[] = {
                    "REINDEX", "INDEX_FILE", indexList.get(i), target
            };
            recordset.add(aobj);
        }
    }
}
