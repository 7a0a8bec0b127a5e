package com.valsalia.sql;

import java.sql.SQLException;

/** A table source that gives its column of a name, as CursorUtil.bindExpression binds a reference. */
public interface ColumnContainer {
    com.valsalia.country.Expression resolveColumn(String name) throws SQLException;
}
