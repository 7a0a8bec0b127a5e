/*
 * Represents a one-operand expression: an operator code applied to an operand that is a plain
 * value or a nested expression. evaluate resolves the operand for the row and hands the value to
 * ExprUtil.evaluateUnary. size uses the operator's fixed size when getOpSize gives one, and the
 * operand's size otherwise. equals follows ColumnRef sources and compares operator and operand,
 * and hashCode hashes the key rendering.
 */
package com.valsalia.expr;

import com.valsalia.global.DateUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class UnaryExpr implements Expression, Operator, Serializable {
    public int operator = -19720829;
    public Object operand = null;

    protected UnaryExpr(int operator, Object operand) {
        this.operator = operator;
        this.operand = operand;
    }

    @Override
    public boolean equals(Object other) {
        // Follows any chain of ColumnRef sources before comparing.
        for (; other instanceof ColumnRef; other = ((ColumnRef) other).getSource()) {
        }
        if (!(other instanceof UnaryExpr) || operator != ((UnaryExpr) other).operator) {
            return false;
        }
        UnaryExpr unaryExpr = (UnaryExpr) other;
        return DateUtil.sameValue(operand, unaryExpr.operand);
    }

    @Override
    public final Object evaluate(int i, String string) throws SQLException {
        return ExprUtil.evaluateUnary(operator, ExprUtil.evalOperand(operand, i, string), string);
    }

    @Override
    public int getByteSize(int i) throws SQLException {
        return ExprUtil.computeSize(size(), operand, i);
    }

    @Override
    public String toString() {
        return formatUnary(false);
    }

    @Override
    public String getKeyName() {
        return formatUnary(true);
    }

    private String formatUnary(boolean getKeyName) {
        String string = ExprUtil.opSymbol(operator);
        int i = ExprUtil.precedence(operator);
        String operandText = ExprUtil.formatTyped(i, operand, getKeyName);
        // Codes 23 and 24 are written right before the operand, and 142 and 143 after it with a
        // space. Every other code goes before it with a space.
        switch (operator) {
            case 24:
            case 23:
                return (string + operandText);
            case 142:
            case 143:
                return (operandText + " " + string);
            default:
                return (string + " " + operandText);
        }
    }

    @Override
    public int hashCode() {
        return getKeyName().hashCode();
    }

    @Override
    public int getPrecedence() {
        return ExprUtil.precedence(operator);
    }

    @Override
    public boolean isNullable() {
        // Nullability depends only on the operand, whatever the operator code.
        return ExprUtil.isNullValue(operand);
    }

    /**
     * When getOpSize returns the same number the operator field is initialized with, the operand's
     * own size is used.
     */
    public final int size() {
        int i = ExprUtil.getOpSize(operator);
        if (i == -19720829)
            i = ExprUtil.byteSize(operand);
        return i;
    }

    /**
     * Writes the operator code first and then the operand, the order in which readFields reads
     * them back.
     */
    private void writeFields(ObjectOutputStream out) throws IOException {
        out.writeInt(operator);
        out.writeObject(operand);
    }

    private void readFields(ObjectInputStream in) throws IOException, ClassNotFoundException {
        operator = in.readInt();
        operand = in.readObject();
    }
}
