package com.valsalia.sql;

import com.dorlafen.global.TableRef;
import com.dorlafen.sql.AbstractColumn;

import java.sql.SQLException;

/**
 * A table column as a statement reads it: it takes the column's definition and gives the value
 * the column holds in its owner's current row.
 */
public abstract class BaseColumn extends StatementColumn {
    private CacheBase owner;
    protected final TableRef table;
    private final AbstractColumn linked;
    private final AbstractColumn base;
    private final String accessMode;

    protected BaseColumn(CacheBase owner, TableRef table, int position, AbstractColumn linked, AbstractColumn base,
            String accessMode) {
        this.owner = owner;
        this.table = table;
        this.linked = linked == base ? null : linked;
        this.base = base;
        this.accessMode = accessMode;
        copyFrom(base);
        setPosition(position);
    }

    public AbstractColumn getBaseColumn() {
        return base;
    }

    /** The column this one stands for when it isn't the table column itself, or null. */
    public AbstractColumn getLinkedColumn() {
        return linked;
    }

    public int getColumnWidth() {
        return base.getDisplaySize();
    }

    public void bind(CacheBase owner) {
        this.owner = owner;
    }

    /** The value at this column's position of the owner's current row, when the row is an array. */
    public Object evaluate(int opening, String charset) throws SQLException {
        Object row = owner == null ? null : owner.getRow();
        if (row instanceof Object[]) {
            Object[] values = (Object[]) row;
            return getPosition() < values.length ? values[getPosition()] : null;
        }
        return null;
    }
}
