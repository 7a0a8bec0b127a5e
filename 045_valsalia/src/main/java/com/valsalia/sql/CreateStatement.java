package com.valsalia.sql;

import com.dorlafen.global.ObjectList;

/**
 * A constraint of a CREATE TABLE as the parser makes it: its kind (SymbolID.PRIMARY_KEY,
 * SymbolID.CHECK with its condition as source, SymbolID.FOREIGN_KEY with the table, columns and
 * action it references, or the parser's 94), its name (null where none is given) and its columns.
 */
public class CreateStatement extends SqlStatement {
    public ObjectList columns;
    public String referencedTable;
    public ObjectList referencedColumns;
    public int referenceAction;

    public CreateStatement(int type, String name, ObjectList columns) {
        this.type = type;
        this.name = name;
        this.columns = columns;
    }

    /** The constraints or columns items as one comma-separated list of their SQL text (after prefix, where given). */
    public static String buildColumnList(String prefix, ObjectList items) {
        StringBuilder list = new StringBuilder(prefix == null ? "" : prefix);
        for (int i = 0; i < items.size(); i++) {
            list.append(i > 0 ? ", " : "").append(items.get(i));
        }
        return list.toString();
    }

    /** The ALTER TABLE that adds the list to the table name. */
    public static String buildAlterSql(com.valsalia.expr.Operand name, String list) {
        return "ALTER TABLE [" + name.getName() + "] ADD " + list;
    }
}
