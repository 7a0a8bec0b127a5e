/*
 * Cursor node holding one QualifiedName in name, tagged 0xAE.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

class NamedConstant extends CursorBase
{
    protected NamedConstant(QualifiedName expression) {
        type = 0xAE;
        name = expression;
    }

    protected QualifiedName name;
}
