package com.valsalia.encoder;

import com.valsalia.sql.ExtendedFunctionInterface;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * A call of a function that a registered ExtendedFunctionInterface provides.
 */
public class ExtendedFunctionCall implements Expression, Placeholder, Serializable {
    private final ExtendedFunctionInterface provider;

    private final String name;

    private final Object[] args;

    public ExtendedFunctionCall(ExtendedFunctionInterface provider, String name, Object[] args) {
        this.provider = provider;
        this.name = name;
        this.args = args;
    }

    /** The argument expressions; null for a call written without parentheses. */
    public Object[] getArgs() {
        return this.args;
    }

    public Object evaluate(int order, String table) throws SQLException {
        return this.provider.evaluate(this.name,
                this.args == null ? null : ExpressionOperators.resolveArray(this.args, order, table));
    }

    public int getPrecision(int sqlType) throws SQLException {
        return this.provider.estimateValueSize(this.name);
    }

    public int getSqlType() {
        return this.provider.getType(this.name);
    }

    public boolean containsParameter() {
        return this.args != null && ExpressionOperators.isUnresolved(this.args);
    }

    public StringBuffer appendTo(StringBuffer buffer) {
        buffer.append(this.name);
        if (this.args != null) {
            buffer.append('(');
            for (int i = 0; i < this.args.length; i++) {
                if (i > 0) {
                    buffer.append(',');
                }
                ExpressionOperators.appendValue(buffer, this.args[i]);
            }
            buffer.append(')');
        }
        return buffer;
    }

    public String toString() {
        return appendTo(new StringBuffer()).toString();
    }
}
