/*
 * Holds a ColumnMeta name, a Boolean ifExists and AlterSpec settings, and sets the inherited
 * opCode to 8 on construction.
 */
package com.valsalia.sql;

import com.valsalia.global.AlterSpec;
import com.valsalia.sql.common.ColumnMeta;

class SequenceOptions extends ExpressionBase {
    protected ColumnMeta name;
    protected Boolean ifExists;
    protected AlterSpec settings;

    protected SequenceOptions(ColumnMeta name, Boolean ifExists,
                              AlterSpec settings) {
        this.opCode = 8;
        this.name = name;
        this.ifExists = ifExists;
        this.settings = settings;
    }
}
