/*
 * Column metadata built from another ColumnMeta2, keeping a reference to it and taking its name
 * only when that name differs from its type name.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

class SubstitutedColumn extends ColumnMeta2 {
    protected ColumnMeta2 source;

    SubstitutedColumn(ColumnSource widget, QualifiedName fields, int col, ColumnMeta2 source) {
        super(widget, fields, col, source.getTypeName(), source, source.getAlias());
        this.source = source;
        if (!source.getName().equals(source.getTypeName())) {
            setName(source.getName());
        }
    }
}
