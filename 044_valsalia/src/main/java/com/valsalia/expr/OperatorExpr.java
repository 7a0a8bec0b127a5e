package com.valsalia.expr;

import com.valsalia.global.DateUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * A <code>OperatorExpr</code> object contains one or more operand objects,
 * and a operator constant describing how to manipulate the operands.
 */

public class OperatorExpr
        implements Expression, Operator, Serializable {
    /**
     * Evaluation operation code, which specifies how to
     * combine the operands.
     */
    public int op = -19720829; // undefined marker

    /**
     * The operands the operation is applied to, left to right.
     */
    public Object[] operands = null;

    /**
     * operands must hold at least one element: evaluate, render and size all read operands[0].
     */
    protected OperatorExpr(int op, Object[] operands) {
        this.op = op;
        this.operands = operands;
    }

/****************************** Evaluating Logic **********************************/

    public boolean equals(Object object) {
        // ColumnRef wrappers are unwrapped so a reference to an equal expression compares equal.
        while (object instanceof ColumnRef)
            object = ((ColumnRef) object).getSource();
        if (object instanceof OperatorExpr) {
            if (op == ((OperatorExpr) object).op) {
                OperatorExpr ex = (OperatorExpr) object;
                return DateUtil.equalArrays(operands, ex.operands);
            }
        }
        return false;
    }

    /**
     * Evaluates the operands left to right, folding them with the operator.
     */
    public final Object evaluate(int row, String enc) throws SQLException {
        // Left fold over the operands: a, b, c evaluate as op(op(a, b), c), recomputed on every
        // call for the given row.
        Object value = ExprUtil.evaluateValue(operands[0], row, enc);
        for (int i = 1; i < operands.length; ++i) {
            value = ExprUtil.apply(op, value,
                    ExprUtil.evaluateValue(operands[i], row, enc),
                    row, enc);
        }

        return value;
    }

    /**
     * return memory needed(in bytes) to keep expression in memory.
     */
    public int getByteSize(int enc)
            throws SQLException {
        int dataType = size();
        return ExprUtil.sizeOfOperands(dataType, operands, enc, this);
    }

    /**
     * Prints the <code>OperatorExpr</code> for debugging.
     */
    public String toString() {
        return render(false);
    }

    public String getKeyName() {
        return render(true);
    }

    private String render(boolean rendArgs) {
        String symbol = ExprUtil.opSymbol(op);
        int pre = ExprUtil.precedenceOf(op);
        // Each operand is rendered relative to this operator's precedence.
        String expr = ExprUtil.renderOperand(pre, operands[0], rendArgs);

        for (int i = 1; i < operands.length; ++i) {
            String s = ExprUtil.renderOperand(pre, operands[i], rendArgs);
            // Operators 58 and 59 get spaces around their symbol. All others are joined to their
            // operands with no spaces.
            switch (op) {
                case 58:
                case 59:
                    expr += " " + symbol + " " + s;
                    break;
                default:
                    expr += symbol + s;
                    break;
            }
        }


        return expr;
    }

    public int hashCode() {
        return getKeyName().hashCode();
    }

    /**
     * Get operation's precedence. See <code>ExprUtil.precedenceOf()</code>.
     */
    public int getPrecedence() {
        return ExprUtil.precedenceOf(op);
    }

    /**
     * Tests if this expression contains aggregates.
     */
    public boolean containsAggregate() {
        // True as soon as any operand contains an aggregate.
        for (int i = 0; i < operands.length; ++i)
            if (ExprUtil.containsAggregate(operands[i]))
                return true;
        return false;
    }

/**
     * Nullable when any operand is a null value.
     */
    public boolean isNullable() {
        for (int i = 0; i < operands.length; ++i)
            if (ExprUtil.isNullValue(operands[i]))
                return true;
        return false;
    }

/****************************** Object Streaming **********************************/

    public final int size() {
        // hashOp returns the undefined marker when the operator has no fixed result type.
        int colType = ExprUtil.hashOp(op);

        if (colType == -19720829) {
            // No fixed result type for the operator: combine the operand types.
            colType = ExprUtil.typeOf(operands[0]);
            for (int i = 1; i < operands.length; ++i)
                colType = ExprUtil.combineHash(colType, ExprUtil.typeOf(operands[i]));
        }

        return colType;
    }

    /**
     * Writes the operator and its operands to a stream.
     */
    private void writeState(ObjectOutputStream oo)
            throws IOException {
        // The layout is op, then the operand count, then the operands. readState mirrors this
        // order exactly.
        oo.writeInt(op);
        //write operands
        oo.writeInt(operands.length);
        for (int i = 0; i < operands.length; i++)
            oo.writeObject(operands[i]);
    }

    /**
     * Reads an <code>OperatorExpr</code> element stored in a stream.
     */
    private void readState(ObjectInputStream oi)
            throws IOException, ClassNotFoundException {
        op = oi.readInt();
        //read operands
        operands = new Object[oi.readInt()];
        for (int i = 0; i < operands.length; i++)
            operands[i] = oi.readObject();

    }
}
