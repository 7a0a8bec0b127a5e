package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.valsalia.table.TableInfo;

/**
 * Builds the UPDATE statements a table change leaves to run after it, from the statement's own
 * assignments: each is a ColumnValue whose value is its SQL expression as the statement gave it.
 */
public final class SqlBuilder {
    private SqlBuilder() {
    }

    /** The assignments as groups of one UPDATE each; with no head, one group of them all. */
    public static ObjectArrayList[] toGroups(ObjectArrayList head, ObjectArrayList assignments) {
        if (assignments == null || assignments.size() == 0) {
            return new ObjectArrayList[0];
        }
        ObjectArrayList group = new ObjectArrayList(assignments.size());
        if (head != null) {
            group.appendAll(head);
        }
        group.appendAll(assignments);
        return new ObjectArrayList[] {group};
    }

    /** UPDATE statements of the groups joined by ';', or null when there are none. */
    public static String buildUpdate(TableInfo table, ObjectArrayList[] groups) {
        if (groups == null) {
            return null;
        }
        StringBuilder sql = new StringBuilder();
        for (ObjectArrayList group : groups) {
            if (group == null || group.size() == 0) {
                continue;
            }
            if (sql.length() > 0) {
                sql.append(';');
            }
            sql.append("UPDATE ").append(quote(table.toString())).append(" SET ");
            for (int i = 0; i < group.size(); i++) {
                ColumnValue cv = (ColumnValue) group.get(i);
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(quote(cv.getName())).append('=').append(cv.getValue());
            }
        }
        return sql.length() == 0 ? null : sql.toString();
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
