package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.valsalia.expr.Expression;

/**
 * A derived table the parser reads in a FROM list: the SQL it stands for, its column aliases, its
 * columns, and the parser context and statement text it was read in.
 */
public class CreateClause implements Expression {
    public String sql;
    public ObjectList aliases;
    public ObjectList columns;
    public Object context;
    public String statementSql;

    public CreateClause(String sql, ObjectList aliases, ObjectList columns, Object context, String statementSql) {
        this.sql = sql;
        this.aliases = aliases;
        this.columns = columns;
        this.context = context;
        this.statementSql = statementSql;
    }
}
