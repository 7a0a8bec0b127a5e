package com.valsalia.sql;

import com.valsalia.collect.ObjectList;
import com.valsalia.sql.common.ColumnDef;

/**
 * The index statement that a CREATE TABLE or ALTER TABLE of a file table runs after the file is
 * defined: its primary key and unique constraints, as ConstraintDef.splitConstraints groups them
 * (0 primary key, 1 unique), become the indexes of one index file named after the table, each
 * named by its constraint or its columns joined by '_' and keyed on its columns joined by '+':
 * CREATE INDEX "id","a_b" of "t" ON "t" ("id" PRIMARY KEY,"a"+"b" UNIQUE). Foreign keys and checks
 * give no index. Written from TextDatabaseMetaData (in no file).
 */
public final class DdlBuilder {
    private DdlBuilder() {
    }

    /** The statement, or null when the table has no primary key or unique constraint. */
    public static String buildSql(ColumnDef table, ObjectList[] constraints) {
        if (constraints == null)
            return null;
        StringBuffer names = new StringBuffer();
        StringBuffer keys = new StringBuffer();
        for (int group = 0; group <= 1; group++) {
            for (int i = 0; constraints[group] != null && i < constraints[group].size(); i++) {
                ConstraintDef constraint = (ConstraintDef) constraints[group].get(i);
                StringBuffer name = new StringBuffer();
                if (keys.length() > 0) {
                    names.append(',');
                    keys.append(',');
                }
                for (int k = 0; k < constraint.columns.size(); k++) {
                    name.append(k > 0 ? "_" : "").append(constraint.columns.get(k));
                    keys.append(k > 0 ? "+" : "").append('"').append(constraint.columns.get(k)).append('"');
                }
                names.append('"').append(constraint.name != null ? constraint.name : name.toString()).append('"');
                keys.append(group == 0 ? " PRIMARY KEY" : " UNIQUE");
            }
        }
        if (keys.length() == 0)
            return null;
        String target = (table.getQualifier() != null ? "\"" + table.getQualifier() + "\"." : "")
                + "\"" + table.getName() + "\"";
        return "CREATE INDEX " + names + " of \"" + table.getName() + "\" ON " + target + " (" + keys + ")";
    }
}
