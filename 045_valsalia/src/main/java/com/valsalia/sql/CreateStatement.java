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
}
