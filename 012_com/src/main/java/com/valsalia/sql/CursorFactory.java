/*
 * Defines the one call that builds a Cursor from a query context, field, value, pattern text,
 * condition type, execution context and description.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public interface CursorFactory {
    public Cursor createCursor( 
                    QueryContext answer, 
                    FieldInfo fieldInfo, 
                    Object value,
                    String regexp, 
                    int condType,
                    com.valsalia.storage.ExecContext c,
                    String description
            ) throws SQLException;
}
