/*
 * Records a table, its alias, an option list and a temporary flag on an AbstractColumns node of
 * kind 4.
 */
package com.valsalia.sql;

import com.valsalia.util.ArrayObjectList;

class ObjectRef extends AbstractColumns {

    protected FileInfo table;
    protected String alias;
    protected ArrayObjectList options;
    protected Boolean temporary;

    protected ObjectRef(FileInfo table, String alias, ArrayObjectList options, Boolean temporary) {
        this.kind = 4;
        this.table = table;
        this.alias = alias;
        this.options = options;
        this.temporary = temporary;
    }
}
