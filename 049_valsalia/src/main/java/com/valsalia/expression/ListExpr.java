/*
 * Applies one operator left to right across a list of operands, folding ((a op b) op c) for
 * operands {a, b, c}. Rendering places the operator symbol between operands and passes the
 * operator's precedence to Predicate.appendOperand. The SQL type comes from the operator, or else
 * from the common type of all operands. Equality unwraps ExprWrapper targets and then compares the
 * operator and the operands.
 */
package com.valsalia.expression;

import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.HashUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class ListExpr
        implements Expression, Precedable, Serializable {
    /**
     * -80298029 is the initial operator value; getSqlType treats that same code from
     * Evaluator.toSqlType as no fixed type.
     */
    public int operator = -80298029;
    public Object operands[] = null;

    protected ListExpr(int operator, Object operands[]) {
        this.operator = operator;
        this.operands = operands;
    }

    public boolean equals(Object obj) {
        while (obj instanceof ExprWrapper)
            obj = ((ExprWrapper) obj).getTarget();

        if (obj instanceof ListExpr) {
            ListExpr list = (ListExpr) obj;
            if (operator == list.operator) {
                return ValueConverter.valuesEqual(operands, list.operands);
            }
        }
        return false;
    }

    /**
     * Needs at least one operand; a single operand evaluates to its own converted value with no
     * operator applied.
     */
    public final Object evaluate(int work, String encoding) throws SQLException {
        Object value = Evaluator.convertValue(operands[0], work, encoding);
        for (int i = 1; i < operands.length; i++) {
            value = Evaluator.applyOperator(operator, value,
                    Evaluator.convertValue(operands[i], work, encoding),
                    work, encoding);
        }
        return value;
    }

    public int compare(int work) throws SQLException {
        return Evaluator.getTotalLength(getSqlType(), operands, work, this);
    }

    public String toString() {
        return appendExpr(new StringBuffer(), false).toString();
    }

    public int hashCode() {
        return appendSql(new StringBuffer()).toString().hashCode();
    }

    public StringBuffer appendSql(StringBuffer buf) {
        return appendExpr(buf, true);
    }

    private StringBuffer appendExpr(StringBuffer buf, boolean isSql) {
        String op = Evaluator.operatorSymbol(operator);
        int weight = Evaluator.operatorPrecedence(operator);
        Predicate.appendOperand(buf, weight, operands[0], isSql);
        for (int i = 1; i < operands.length; i++) {
            // Operators 59 and 60 get a space on each side of their symbol, and all other
            // operators are written with no spaces.
            switch (operator) {
                case 59:
                case 60:
                    buf.append(' ');
                    break;
            }
            buf.append(op);
            switch (operator) {
                case 59:
                case 60:
                    buf.append(' ');
                    break;
            }
            Predicate.appendOperand(buf, weight, operands[i], isSql);
        }
        return buf;
    }

    public int getPrecedence() {
        return Evaluator.operatorPrecedence(operator);
    }

    /**
     * Returns true when any operand holds an unresolved part, as judged by
     * Evaluator.hasUnresolved.
     */
    public boolean isBooleanOperator() {
        for (int i = 0; i < operands.length; i++) {
            if (Evaluator.hasUnresolved(operands[i]))
                return true;
        }
        return false;
    }

    public final int getSqlType() {
        int expectingType = Evaluator.toSqlType(operator);
        // When the operator fixes no type, operand types are folded pairwise with
        // Evaluator.commonType, from left to right.
        if (expectingType == -80298029) {
            expectingType = HashUtil.sqlTypeOf(operands[0]);
            for (int i = 1; i < operands.length; i++) {
                expectingType = Evaluator.commonType(expectingType,
                        HashUtil.sqlTypeOf(operands[i]));
            }
        }
        return expectingType;
    }

    /**
     * Writes the operator, the operand count, then each operand; readFields reads them back in
     * that order and sizes the array from the count.
     */
    private void writeFields(ObjectOutputStream out) throws IOException {
        out.writeInt(operator);
        out.writeInt(operands.length);
        for (int i = 0; i < operands.length; i++) {
            out.writeObject(operands[i]);
        }
    }

    private void readFields(ObjectInputStream in) throws IOException, ClassNotFoundException {
        operator = in.readInt();
        operands = new Object[in.readInt()];
        for (int i = 0; i < operands.length; i++) {
            operands[i] = in.readObject();
        }
    }
}
