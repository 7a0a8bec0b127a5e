package com.valsalia.expr;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * One operator over three or more operands, as ValueOps.simplifyOperation leaves it when its
 * operands do not fold to fewer (two give a Predicate): it evaluates as the operator applied from
 * the left, "a op b op c", and is written, typed and sized as Predicate writes, types and sizes its
 * two sides. Written from its callers in ValueOps (simplifyOperation, toOperandList,
 * containsColumnRef).
 */
public final class OperatorExpr implements RecordSource, Expression, Serializable {
    private static final long serialVersionUID = 1L;

    final int operator;

    final Object[] operands;

    OperatorExpr(int operator, Object[] operands) {
        this.operator = operator;
        this.operands = operands;
    }

    public Object[] getOperands() {
        return operands;
    }

    public Object eval(int valueType, String encoding) throws SQLException {
        Object result = ValueOps.convertValue(operands[0], valueType, encoding);
        for (int i = 1; i < operands.length; i++)
            result = ValueOps.binaryOperation(operator, result,
                    ValueOps.convertValue(operands[i], valueType, encoding), encoding);
        return result;
    }

    public int getValueLength(int valueType) throws SQLException {
        return ValueOps.getTotalLength(size(), operands, valueType, this);
    }

    /** The operator's result type, or the common type of all operands when it has none. */
    public int size() {
        int result = ValueOps.operatorResultType(operator);
        if (result == -19720829) {
            result = ValueOps.getSqlType(operands[0]);
            for (int i = 1; i < operands.length; i++)
                result = ValueOps.commonType(result, ValueOps.getSqlType(operands[i]));
        }
        return result;
    }

    public int getType() {
        return ValueOps.operatorPrecedence(operator);
    }

    public boolean isParameterized() {
        for (int i = 0; i < operands.length; i++)
            if (ValueOps.isUnknown(operands[i]))
                return true;
        return false;
    }

    public String toString() {
        return format(false);
    }

    public String getKeyName() {
        return format(true);
    }

    public int hashCode() {
        return getKeyName().hashCode();
    }

    /** Codes 0x35 and 0x36 are written with spaces around the symbol, as Predicate writes them. */
    private String format(boolean withType) {
        String symbol = ValueOps.operatorSymbol(operator);
        if (operator == 0x35 || operator == 0x36)
            symbol = " " + symbol + " ";
        int precedence = ValueOps.operatorPrecedence(operator);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < operands.length; i++) {
            if (i > 0)
                text.append(symbol);
            text.append(ValueOps.formatOperand(precedence, operands[i], withType));
        }
        return text.toString();
    }
}
