package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

/**
 * Column derived from an existing column.
 */
class DerivedColumn extends Column {
    protected Column source;

    /**
     * Create a derived column from its source column.
     *
     * @param source source column
     * @param parent qualified name
     * @param index  column index
     */
    DerivedColumn(Database database, QualifiedName parent, int index, Column source) {
        super(database, parent, index, source.getName(), source, source.getComment());
        this.source = source;
        // The alternate name is copied only when it differs from the name. getAltName must not
        // return null here.
        if (!source.getAltName().equals(source.getName())) {
            setAltName(source.getAltName());
        }
    }
}
