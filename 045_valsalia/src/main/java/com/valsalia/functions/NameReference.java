package com.valsalia.functions;

import com.dorlafen.expr.Evaluable;
import com.dorlafen.global.Identifier;
import com.dorlafen.global.SqlException;
import com.valsalia.c.SqlUtil;

import java.sql.SQLException;

/**
 * A bare name in an expression, such as a column's default: a constant where the name is a word
 * with a value (setConstant), else the column it is bound to (ExpressionBinder).
 */
public class NameReference implements Evaluable {
    private final Identifier identifier;
    private boolean constant;
    private Object value;

    public NameReference(Identifier identifier) {
        this.identifier = identifier;
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    public void setConstant(Object value) {
        this.constant = true;
        this.value = value;
    }

    /** Binds the name to what its value is read from. */
    public void setSource(Object source) {
        this.value = source;
    }

    public Object evaluate(int mode, String encoding) throws SQLException {
        if (!constant && value == null) {
            throw SqlException.create("Column not found: " + identifier.getName(), 0x2a000);
        }
        return constant ? value : SqlUtil.evaluate(value, mode, encoding);
    }
}
