package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.TableInfo;

/**
 * A table constraint: a primary key, a unique key, an index, a foreign key or a check, on named
 * columns.
 */
public class Constraint {
    public static final int PRIMARY_KEY = 138;
    public static final int UNIQUE = 139;
    public static final int INDEX = 140;
    public static final int FOREIGN_KEY = 141;
    public static final int CHECK = 142;

    public final int kind;
    public String name;
    public ObjectList columns;
    /** For a foreign key: the table and columns it refers to. */
    public String referencedTable;
    public ObjectList referencedColumns;
    /** For a foreign key: bit 1 cascades updates, bit 2 cascades deletes. */
    public int actions;
    /** For an index kept from a table: its definition, whose type says primary, unique or plain. */
    public IndexDefinition index;

    public Constraint(int kind, String name, ObjectList columns) {
        this.kind = kind;
        this.name = name;
        this.columns = columns;
    }

    /**
     * Sorts constraints by kind into the five lists primary keys, unique keys, indexes, foreign
     * keys and checks, added to into when it is given.
     */
    public static ObjectList[] split(ObjectList[] into, ObjectList constraints) {
        ObjectList[] result = into != null ? into : new ObjectList[5];
        for (int i = 0; i < constraints.size(); i++) {
            Constraint c = (Constraint) constraints.get(i);
            int slot;
            switch (c.kind) {
                case PRIMARY_KEY:
                    slot = 0;
                    break;
                case UNIQUE:
                    slot = 1;
                    break;
                case INDEX:
                    slot = 2;
                    break;
                case FOREIGN_KEY:
                    slot = 3;
                    break;
                default:
                    slot = 4;
                    break;
            }
            if (result[slot] == null) {
                result[slot] = new ObjectList();
            }
            result[slot].add(c);
        }
        return result;
    }

    /**
     * The statements that give table its primary key, unique keys and indexes, separated by
     * semicolons; null when there are none. Foreign keys and checks are not among them.
     */
    public static String toSql(TableInfo table, ObjectList[] metadata) {
        if (metadata == null) {
            return null;
        }
        StringBuilder sql = new StringBuilder();
        for (int slot = 0; slot < 3 && slot < metadata.length; slot++) {
            if (metadata[slot] == null) {
                continue;
            }
            for (int i = 0; i < metadata[slot].size(); i++) {
                Constraint c = (Constraint) metadata[slot].get(i);
                int type = c.index != null ? c.index.type : slot == 0 ? 3 : slot == 1 ? 2 : 1;
                if (sql.length() > 0) {
                    sql.append(';');
                }
                if (type == 3) {
                    sql.append("ALTER TABLE ").append(quote(table.getTable()));
                    if (c.name != null) {
                        sql.append(" ADD CONSTRAINT ").append(quote(c.name)).append(" PRIMARY KEY ");
                    } else {
                        sql.append(" ADD PRIMARY KEY ");
                    }
                } else {
                    sql.append(type == 2 ? "CREATE UNIQUE INDEX " : "CREATE INDEX ");
                    if (c.name != null) {
                        sql.append(quote(c.name)).append(' ');
                    }
                    sql.append("ON ").append(quote(table.getTable())).append(' ');
                }
                sql.append('(');
                for (int j = 0; j < c.columns.size(); j++) {
                    if (j > 0) {
                        sql.append(',');
                    }
                    sql.append(quote((String) c.columns.get(j)));
                }
                sql.append(')');
            }
        }
        return sql.length() == 0 ? null : sql.toString();
    }

    private static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }
}
