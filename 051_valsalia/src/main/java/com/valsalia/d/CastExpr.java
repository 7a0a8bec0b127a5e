package com.valsalia.d;

/**
 * An operand converted to a java.sql.Types type.
 */
public class CastExpr extends Expr {
    private final Object operand;
    public final int sqlType;

    public CastExpr(Object operand, int sqlType) {
        this.operand = operand;
        this.sqlType = sqlType;
    }

    public Object getOperand() {
        return operand;
    }
}
