package com.valsalia.sql;

/**
 * Node kind 68; it carries the target columns and the value to insert.
 */
class ColumnInsertNode extends AbstractNode {

    protected com.dorlafen.global.ObjectArrayList columns;

    protected Object value;

    protected ColumnInsertNode(final com.dorlafen.global.QualifiedName qn, final com.dorlafen.global.ObjectArrayList columns,
            final Object value) {
        super(68, qn);
        this.columns = columns;
        this.value = value;
    }

    @Override
    protected void writeTo(final com.dorlafen.global.ObjectArrayList out) {
        super.writeTo(out);
        // Adds one entry per column, each paired with the statement's name; a null column list adds
        // nothing beyond the base output.
        if (columns != null) {
            for (int i = 0; i < columns.size(); i++) {
                out.append(new Object[] { "INSERT", "COLUMN", columns.get(i), name, });
            }
        }
    }

}
