package com.valsalia.expr;

import com.valsalia.country.Operators;
import java.sql.SQLException;

/**
 * A parenthesized expression: the value of the expression it encloses, which CursorUtil's
 * reference walk (containsReference) enters.
 */
public class NestedExpression implements com.valsalia.country.Expression {
    public Object inner;

    public NestedExpression(Object inner) {
        this.inner = inner;
    }

    public Object evaluate(int collationMode, String encoding) throws SQLException {
        return Operators.resolve(inner, collationMode, encoding);
    }

    public StringBuffer appendTo(StringBuffer buffer) {
        return Operators.appendValue(buffer.append('('), inner).append(')');
    }
}
