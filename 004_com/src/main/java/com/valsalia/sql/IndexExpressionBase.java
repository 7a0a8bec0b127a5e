package com.valsalia.sql;

import com.dorlafen.global.Coerce;
import com.dorlafen.global.StringCodec;
import com.valsalia.expression.Expressions;

import java.sql.SQLException;

/**
 * An index tag as the engine sees it, or the definition of one to be created: its key and FOR
 * expressions (as stored and as parsed), key length, order, uniqueness and name, and the key it
 * makes of a row.
 */
public class IndexExpressionBase {
    /** The key expression as the index file stores it. */
    public String expression;
    /** The FOR (filter) expression as stored, or null. */
    public String secondExpression;
    /** The parsed key expression, or null while it isn't parsed. */
    public Object parsedExpression;
    /** The parsed FOR expression, or null. */
    public Object parsedSecondExpression;
    public int keyLength;
    /** descending[0] is whether the keys run in descending order. */
    public boolean[] descending = {false};
    /** 1 lets keys repeat, 2 keeps them unique, 3 is a candidate (primary) key. */
    public int kind = 1;
    /** The tag's name as stored: a String or its bytes. */
    private Object tag;

    protected void setTag(Object tag) {
        this.tag = tag;
    }

    /** The tag's name; stored bytes are decoded with the charset. */
    public String getName(String charset) {
        if (tag instanceof byte[]) {
            byte[] name = (byte[]) tag;
            return StringCodec.decodeString(name, 0, name.length, charset);
        }
        return (String) tag;
    }

    /** Takes the expressions, key length, order, kind and name of another tag. */
    public void copyFrom(IndexExpressionBase other) {
        expression = other.expression;
        secondExpression = other.secondExpression;
        parsedExpression = other.parsedExpression;
        parsedSecondExpression = other.parsedSecondExpression;
        keyLength = other.keyLength;
        descending = (boolean[]) other.descending.clone();
        kind = other.kind;
        tag = other.tag;
    }

    /** Parses the key and FOR expressions of a new definition. */
    public void initialize() throws SQLException {
        if (parsedExpression == null && expression != null) {
            parsedExpression = ExpressionParser.parse(2, expression, 32, null);
        }
        if (parsedSecondExpression == null && secondExpression != null) {
            parsedSecondExpression = ExpressionParser.parse(2, secondExpression, 32, null);
        }
    }

    /**
     * The key bytes of the record the key expression is bound to: its value as text. An index
     * file's tag stores its own key form instead.
     */
    public byte[] calculateIndexValue(Object row, String alias) throws SQLException {
        return Coerce.toBytes(Expressions.evaluate(parsedExpression, 1, null), null);
    }

    @Override
    public String toString() {
        return expression;
    }
}
