package com.valsalia.sql;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * One parsed SQL statement, as the connection executes it: its kind (a SymbolID code), the text of
 * a COMMENT statement, and a result known without running it.
 */
public class SqlStatement {
    /** The statement's kind, a SymbolID code such as SymbolID.UPDATE. */
    public int type;
    /** The text a COMMENT statement returns. */
    public String comment;
    /** Boolean.TRUE: describe the statement instead of running it; another value: the cached result is returned. */
    public Object constantResult;
    /** The node the statement was parsed from. */
    public Object source;
    /** The statement's name, where the SQL gives one. */
    public String name;
    /** The statement's own SQL text. */
    public String sql;
    /** The clauses and the subqueries standing for lists the parser collected for the statement. */
    public Object[] clauses;
    public ListMerger[] items;

    /**
     * The SQL command of a SymbolID code, for messages: DROP_TABLE gives "DROP TABLE"; a code
     * SymbolID doesn't name gives the number.
     */
    public static String commandName(int type) {
        Field[] fields = SymbolID.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
                try {
                    if (f.getInt(null) == type) {
                        return f.getName().replace('_', ' ');
                    }
                } catch (IllegalAccessException e) {
                    // public static fields are always readable
                }
            }
        }
        return String.valueOf(type);
    }
}
