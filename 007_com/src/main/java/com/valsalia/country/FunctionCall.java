package com.valsalia.country;

import com.valsalia.sql.ExtendedFunctionInterface;

import java.sql.SQLException;

/** A call of a function that a registered extension (Operators.registerFunction) accepts. */
public class FunctionCall implements Expression {
    private final ExtendedFunctionInterface extension;
    private final String name;
    private final Object[] parameters;

    public FunctionCall(ExtendedFunctionInterface extension, String name, Object[] parameters) {
        this.extension = extension;
        this.name = name;
        this.parameters = parameters;
    }

    public Object[] getParameters() {
        return parameters;
    }

    public Object evaluate(int mode, String encoding) throws SQLException {
        Object[] values = null;
        if (parameters != null) {
            values = new Object[parameters.length];
            for (int i = 0; i < values.length; i++)
                values[i] = parameters[i] instanceof Expression
                        ? ((Expression) parameters[i]).evaluate(mode, encoding) : parameters[i];
        }
        return extension.evaluate(name, values);
    }

    /** Appends name(arg, ...); quoted puts string arguments in single quotes. */
    public static StringBuffer appendCall(StringBuffer buffer, String name, Object[] params, boolean quoted) {
        buffer.append(name).append('(');
        for (int i = 0; params != null && i < params.length; i++) {
            if (i > 0)
                buffer.append(',');
            if (params[i] instanceof Expression)
                ((Expression) params[i]).appendTo(buffer);
            else if (quoted && params[i] instanceof String)
                buffer.append('\'').append(((String) params[i]).replace("'", "''")).append('\'');
            else
                buffer.append(params[i]);
        }
        return buffer.append(')');
    }

    public StringBuffer appendTo(StringBuffer buffer) {
        return appendCall(buffer, name, parameters, true);
    }
}
