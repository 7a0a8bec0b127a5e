package com.valsalia.sql;

import com.valsalia.sql.common.ObjectName;

/**
 * The built-in tables of the INFORMATION_SCHEMA schema, as BaseConnection opens one before it looks
 * for a table file. This release has none: create gives null for every name, and the connection
 * looks the name up as a file.
 */
abstract class InformationSchema extends AbstractRowSet2 {
    private InformationSchema(String name) {
        super(name);
    }

    static InformationSchema create(BaseConnection connection, ObjectName name) {
        return null;
    }
}
