package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.TableRef;

/**
 * A table constraint from CREATE or ALTER TABLE: its kind, name and columns, and for a foreign
 * key the referenced table and columns and the cascade rules. parse sorts constraints into five
 * groups: 0 primary key, 1 unique, 2 index, 3 foreign key, 4 check.
 */
public class ConstraintDef {
    /** The kind of an index kept over from a table's existing indexes. */
    public static final int INDEX = 1972082910;

    public final int kind;
    public final String name;
    public final ObjectArrayList columns;
    public String referencedTable;
    public ObjectArrayList referencedColumns;
    public int ruleFlags;
    public Object index;

    public ConstraintDef(int kind, String name, ObjectArrayList columns) {
        this.kind = kind;
        this.name = name;
        this.columns = columns;
    }

    /** The group of the constraint: its kind for kinds 0 to 4, 2 for an index. */
    public int group() {
        return kind >= 0 && kind <= 4 ? kind : 2;
    }

    public static ObjectArrayList[] parse(Object context, ObjectArrayList constraints) {
        ObjectArrayList[] groups = new ObjectArrayList[5];
        for (int i = 0; i < constraints.size(); i++) {
            ConstraintDef c = (ConstraintDef) constraints.get(i);
            if (groups[c.group()] == null) {
                groups[c.group()] = new ObjectArrayList();
            }
            groups[c.group()].add(c);
        }
        return groups;
    }

    /**
     * The ALTER TABLE statement that adds the primary key, unique and index constraints, or null
     * when there are none.
     */
    public static String buildSql(TableRef table, ObjectArrayList[] constraints) {
        if (constraints == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String[] words = {"PRIMARY KEY", "UNIQUE", "INDEX"};
        for (int g = 0; g < 3; g++) {
            for (int i = 0; constraints[g] != null && i < constraints[g].size(); i++) {
                ConstraintDef c = (ConstraintDef) constraints[g].get(i);
                sb.append(sb.length() == 0 ? "alter table " + TableRef.qualify(table, table.getTableName()) + " add " : ", add ");
                if (c.name != null) {
                    sb.append("constraint \"").append(c.name).append("\" ");
                }
                sb.append(words[g]).append(" (");
                for (int k = 0; k < c.columns.size(); k++) {
                    sb.append(k > 0 ? ", " : "").append('"').append(c.columns.get(k)).append('"');
                }
                sb.append(')');
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }
}
