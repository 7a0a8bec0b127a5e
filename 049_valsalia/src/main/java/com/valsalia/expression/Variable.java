package com.valsalia.expression;

import com.valsalia.global.SQLState;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * A parameter marker (?) of a statement, or a named parameter of a callable statement: its
 * position among the statement's markers and its name, with the value of that position in the
 * parameter set it is bound to. The parser's actions take it where a marker stands (a CALL's
 * result and arguments, a stream to load), RemoteCallableStatement numbers and names it, and
 * BaseConnection binds and evaluates it. Written from those callers.
 */
public class Variable implements Expression, Serializable {
    private static final long serialVersionUID = 1L;

    private final int index;
    private String name;
    private transient ParamSet params;

    public Variable(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The position among the statement's markers, from 0. */
    public int getIndex() {
        return index;
    }

    /** Reads its value from these parameters from now on. */
    public void bind(ParamSet params) {
        this.params = params;
    }

    /** The value set for this marker in the bound parameters' current row. */
    public Object evaluate(int flags, String encoding) throws SQLException {
        if (params == null || params.values == null || index >= params.values[params.row].length)
            throw SQLState.SQLException("No value specified for parameter " + (name != null ? name : String.valueOf(index + 1)), 139299);
        return params.values[params.row][index];
    }

    public int compare(int flags) throws SQLException {
        return Evaluator.getValueSize(evaluate(flags, null), flags);
    }

    public String toString() {
        return name != null ? ":" + name : "?";
    }
}
