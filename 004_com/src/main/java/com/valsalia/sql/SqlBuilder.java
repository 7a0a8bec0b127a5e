package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.valsalia.msg.Request;

/**
 * The CREATE INDEX statements of the keys a CREATE TABLE or ALTER TABLE declares.
 */
public final class SqlBuilder {
    private SqlBuilder() {
    }

    /**
     * One statement for each list of column names, the index named by the table and its columns;
     * null when there are none.
     */
    public static String buildSql(Request request, ObjectList[] indices) {
        if (indices == null) {
            return null;
        }
        StringBuilder sql = new StringBuilder();
        for (int i = 0; i < indices.length; i++) {
            ObjectList columns = indices[i];
            if (columns == null || columns.size() == 0) {
                continue;
            }
            StringBuilder name = new StringBuilder(request.getTableName());
            StringBuilder list = new StringBuilder();
            for (int j = 0; j < columns.size(); j++) {
                name.append('_').append(columns.get(j));
                list.append(j > 0 ? "," : "").append('"').append(columns.get(j)).append('"');
            }
            if (sql.length() > 0) {
                sql.append(';');
            }
            sql.append("CREATE INDEX \"").append(name).append("\" ON \"");
            if (request.getDbName() != null) {
                sql.append(request.getDbName()).append("\".\"");
            }
            sql.append(request.getTableName()).append("\" (").append(list).append(')');
        }
        return sql.length() == 0 ? null : sql.toString();
    }

    /** The index definitions of an ALTER TABLE, with the tables' own lists before them. */
    public static ObjectList[] toIndexLists(ObjectList[] indices, ObjectList definitions) {
        int n = indices == null ? 0 : indices.length;
        ObjectList[] result = new ObjectList[n + definitions.size()];
        for (int i = 0; i < n; i++) {
            result[i] = indices[i];
        }
        for (int i = 0; i < definitions.size(); i++) {
            result[n + i] = (ObjectList) definitions.get(i);
        }
        return result;
    }
}
