package com.valsalia.encoder;

import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.TypeNames;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * Applies an operator token to a left and a right operand. Token 35 (IN) holds its value list
 * on the right: slot 0 is the reverse (NOT IN) flag, the values follow from slot 1.
 */
public class BinaryOperation implements Expression, Placeholder, Serializable {
    public int operator;

    public Object left;

    public Object right;

    public BinaryOperation(int operator, Object left, Object right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    /**
     * Builds operand IN (values), or NOT IN when reverse is Boolean.TRUE.
     */
    public static BinaryOperation create(Object operand, Object reverse, Object[] values) {
        Object[] list = new Object[values.length + 1];
        list[0] = reverse;
        System.arraycopy(values, 0, list, 1, values.length);
        return new BinaryOperation(35, operand, list);
    }

    /**
     * Resolves the operand that an index condition with this operator compares against.
     */
    public static Object evaluate(int operator, Object operand, int order, String table) throws SQLException {
        return ExpressionOperators.resolve(operand, order, table);
    }

    public Object evaluate(int order, String table) throws SQLException {
        Object value = ExpressionOperators.resolve(this.left, order, table);
        if (this.operator == 35) {
            if (value == null) {
                return null;
            }
            Object[] list = (Object[]) this.right;
            boolean found = false;
            for (int i = 1; i < list.length && !found; i++) {
                Object equal = ExpressionOperators.operate(25, value,
                        ExpressionOperators.resolve(list[i], order, table), order, table);
                found = Boolean.TRUE.equals(equal);
            }
            return found != Boolean.TRUE.equals(list[0]) ? Boolean.TRUE : Boolean.FALSE;
        }
        return ExpressionOperators.operate(this.operator, value,
                ExpressionOperators.resolve(this.right, order, table), order, table);
    }

    public int getPrecision(int sqlType) throws SQLException {
        return ExpressionOperators.getTotalLength(getSqlType(), new Object[] {this.left, this.right}, sqlType, this);
    }

    public int getSqlType() {
        int type = ExpressionOperators.toBaseType(this.operator);
        if (type == -80298029) {
            type = ExpressionOperators.unifyTypes(TypeNames.sqlTypeOf(this.left), TypeNames.sqlTypeOf(this.right));
        }
        return type;
    }

    public boolean containsParameter() {
        return ExpressionOperators.isUnresolved(this.left) || ExpressionOperators.isUnresolved(this.right);
    }

    public boolean equals(Object o) {
        while (o instanceof ColumnRef) {
            o = ((ColumnRef) o).getTarget();
        }
        if (o instanceof BinaryOperation && this.operator == ((BinaryOperation) o).operator) {
            BinaryOperation other = (BinaryOperation) o;
            return ValueConverter.isEqualValue(this.left, other.left) && ValueConverter.isEqualValue(this.right, other.right);
        }
        return false;
    }

    public int hashCode() {
        return appendTo(new StringBuffer()).toString().hashCode();
    }

    public String toString() {
        return append(new StringBuffer(), false).toString();
    }

    public StringBuffer appendTo(StringBuffer buffer) {
        return append(buffer, true);
    }

    private StringBuffer append(StringBuffer buffer, boolean isStmtExpr) {
        int precedence = ExpressionOperators.getPrecedence(this.operator);
        appendOperand(buffer, precedence, this.left, isStmtExpr);
        if (this.operator == 35) {
            Object[] list = (Object[]) this.right;
            buffer.append(Boolean.TRUE.equals(list[0]) ? " NOT IN (" : " IN (");
            for (int i = 1; i < list.length; i++) {
                if (i > 1) {
                    buffer.append(',');
                }
                appendOperand(buffer, 0, list[i], isStmtExpr);
            }
            return buffer.append(')');
        }
        switch (this.operator) {
            case 58:
            case 59:
                buffer.append(' ').append(ExpressionOperators.operatorSymbol(this.operator)).append(' ');
                break;
            default:
                buffer.append(ExpressionOperators.operatorSymbol(this.operator));
        }
        // The right side binds at the same precedence only inside parentheses: a - (b - c).
        appendOperand(buffer, precedence + 1, this.right, isStmtExpr);
        return buffer;
    }

    /**
     * Writes an operand, in parentheses when it is an operation that binds looser than
     * precedence. isStmtExpr writes expressions in their statement form, else in their plain text.
     */
    public static void appendOperand(StringBuffer buffer, int precedence, Object operand, boolean isStmtExpr) {
        int own = Integer.MAX_VALUE;
        if (operand instanceof BinaryOperation) {
            own = ExpressionOperators.getPrecedence(((BinaryOperation) operand).operator);
        }
        else if (operand instanceof Operation) {
            own = ExpressionOperators.getPrecedence(((Operation) operand).operator);
        }
        boolean group = own < precedence;
        if (group) {
            buffer.append('(');
        }
        if (isStmtExpr || !(operand instanceof Expression)) {
            ExpressionOperators.appendValue(buffer, operand);
        }
        else {
            buffer.append(operand.toString());
        }
        if (group) {
            buffer.append(')');
        }
    }
}
