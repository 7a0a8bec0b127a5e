package com.valsalia.sql;

import com.valsalia.expr.Operand;

/**
 * The built-in tables of the INFORMATION_SCHEMA schema. This release has none: create gives null
 * for every name, and the connection looks the name up as a file.
 */
public abstract class InformationSchemaTable implements TableCursor {
    static InformationSchemaTable create(AbstractConnection connection, Operand name) {
        return null;
    }
}
