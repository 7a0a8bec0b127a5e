package com.valsalia.expression;

/**
 * A function of a fixed list of arguments, each of a declared SQL type, as
 * HxttParameterMetaData types a parameter passed to one; only the statement engine's compiler,
 * which is not in this build, would bind a call to one.
 */
public interface MultiArgFunction extends Expression {
    Object[] getArgs();

    /** The java.sql.Types code of each argument, in the order of getArgs. */
    int[] getTypes();
}
