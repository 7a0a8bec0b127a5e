package com.valsalia.expression;

/**
 * A function of a variable number of arguments, each given a SQL type where it is called, as
 * HxttParameterMetaData types a parameter passed to one; only the statement engine's compiler,
 * which is not in this build, would bind a call to one.
 */
public interface VarArgFunction extends Expression {
    Object[] getArgs();

    /** The java.sql.Types code of each argument, in the order of getArgs. */
    int[] getTypes();
}
