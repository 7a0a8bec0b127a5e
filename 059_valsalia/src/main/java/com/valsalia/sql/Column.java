package com.valsalia.sql;

import com.valsalia.sql.common.Identifier;
import com.valsalia.sql.common.IdentifierAttributes;
import com.valsalia.sql.common.QualifiedName;

/**
 * A column of a table or result: an identifier whose code is its 0-based index, kept with the
 * row source its values are read from.
 */
public class Column extends Identifier {
    /** The table, join or result set the column's values come from. */
    protected Object rowSource;

    public Column(QualifiedName owner, int index, String name, int type, int know, int capacity, int size, int scale, String comment) {
        super(owner, index, name, type, know, capacity, size, scale, comment);
    }

    public Column(Object rowSource, QualifiedName owner, int index, String name, IdentifierAttributes source, String comment) {
        super(owner, index, name, source);
        this.rowSource = rowSource;
        setComment(comment);
    }

    /** The column's position, 0-based. */
    public int getIndex() {
        return getCode();
    }
}
