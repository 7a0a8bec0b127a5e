/*
 * Cursor subtype that holds a column's type reference and its nullability, and sets the inherited
 * type code to 8.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

class ColumnMeta extends CursorBase {

	protected QualifiedName typeRef;
	protected Boolean nullable;

	protected ColumnMeta(QualifiedName typeRef, Boolean nullable) {
        type = 8;
        this.typeRef = typeRef;
        this.nullable = nullable;
    }
}
