package com.valsalia.aggregate;

import com.dorlafen.expression.Expression;
import com.dorlafen.global.ObjectUtil;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Types;

/**
 * An ARRAY[...] value of SQL: its elements, each an expression or a value, and the SQL type of
 * the elements.
 */
public class ArrayValue implements Expression, Serializable {
    private final Object[] elements;
    private final int elementType;

    public ArrayValue(Object[] elements, int elementType) {
        this.elements = elements;
        this.elementType = elementType;
    }

    public Object[] getElements() {
        return elements;
    }

    /** The SQL type of the elements. */
    @Override
    public int getSqlType() {
        return elementType;
    }

    @Override
    public Object evaluate(int mode, String charset) throws SQLException {
        return Operators.evaluateAll(elements, mode, charset);
    }

    @Override
    public int evaluateCode(int mode) throws SQLException {
        return elements.length;
    }

    @Override
    public StringBuffer appendTo(StringBuffer sb) {
        sb.append("ARRAY[");
        Operators.appendSqlList(sb, elements, 0, elements.length);
        return sb.append(']');
    }

    @Override
    public Object clone() {
        return new ArrayValue(ObjectUtil.copy(elements), elementType);
    }

    @Override
    public String toString() {
        return appendTo(new StringBuffer()).toString();
    }

    /** The java.sql.Types code of an array itself. */
    public static int arrayType() {
        return Types.ARRAY;
    }
}
