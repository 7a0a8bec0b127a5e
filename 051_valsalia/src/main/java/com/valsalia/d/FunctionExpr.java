package com.valsalia.d;

/**
 * A function call by the parser's function id with its arguments. Index functions (ids 66 and 74)
 * read the row of the table they are configured with.
 */
public class FunctionExpr extends Expr {
    private final int functionId;
    private final ExprList arguments;
    private int mode;
    private Object rows;

    public FunctionExpr(int functionId, ExprList arguments) {
        this.functionId = functionId;
        this.arguments = arguments;
    }

    public static boolean isIndexFunction(FunctionExpr function) {
        return function.functionId == 66 || function.functionId == 74;
    }

    public int getFunctionId() {
        return functionId;
    }

    public ExprList getArguments() {
        return arguments;
    }

    /** Sets the mode the function runs in and the row holder it reads. */
    public void configure(int mode, Object rows) {
        this.mode = mode;
        this.rows = rows;
    }
}
