/*
 * Cursor node carrying one QualifiedName, tagged with type code 0xAD.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

class ConstantExpression extends CursorBase
{
    protected ConstantExpression(QualifiedName expression) {
        type = 0xAD;
        this.expression = expression;
    }

    protected QualifiedName expression;
}
