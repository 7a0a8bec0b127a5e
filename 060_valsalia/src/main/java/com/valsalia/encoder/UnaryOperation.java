package com.valsalia.encoder;

import com.valsalia.sql.common.TypeNames;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * Applies a one-operand operator token (sign, NOT, bitwise complement, IS [NOT] NULL) to an
 * operand whose value is not known yet.
 */
public class UnaryOperation implements Expression, Placeholder, Serializable {
    public int operator;

    public Object operand;

    public UnaryOperation(int operator, Object operand) {
        this.operator = operator;
        this.operand = operand;
    }

    public Object evaluate(int order, String table) throws SQLException {
        return ExpressionOperators.evaluateUnary(this.operator,
                ExpressionOperators.resolve(this.operand, order, table), table);
    }

    public int getPrecision(int sqlType) throws SQLException {
        return ExpressionOperators.getTotalLength(getSqlType(), new Object[] {this.operand}, sqlType, this);
    }

    public int getSqlType() {
        int type = ExpressionOperators.toBaseType(this.operator);
        return type == -80298029 ? TypeNames.sqlTypeOf(this.operand) : type;
    }

    public boolean containsParameter() {
        return ExpressionOperators.isUnresolved(this.operand);
    }

    public boolean equals(Object o) {
        return o instanceof UnaryOperation && this.operator == ((UnaryOperation) o).operator
                && String.valueOf(this.operand).equals(String.valueOf(((UnaryOperation) o).operand));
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
        String symbol = ExpressionOperators.operatorSymbol(this.operator);
        switch (this.operator) {
            case 149:
            case 150:
                BinaryOperation.appendOperand(buffer, precedence, this.operand, isStmtExpr);
                return buffer.append(' ').append(symbol);
            case 60:
                buffer.append(symbol).append(' ');
                break;
            default:
                buffer.append(symbol);
        }
        BinaryOperation.appendOperand(buffer, precedence, this.operand, isStmtExpr);
        return buffer;
    }
}
