package com.valsalia.encoder;

import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.RecordCursor;
import com.valsalia.sql.common.TypeNames;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A call of a built-in SQL function, known by its function id. The library holds the functions
 * the engine builds itself: SQRT (id 23), which the standard deviation of the aggregates takes.
 */
public class Function implements Expression, Placeholder, Serializable {
    public static final int SQRT = 23;

    private final int functionId;

    private final Object[] args;

    private transient RecordCursor cursor;

    public Function(int functionId, Object[] args) {
        this.functionId = functionId;
        this.args = args == null ? new Object[0] : args;
    }

    /**
     * The id of a built-in function name, any case; ExpressionOperators.NOT_FOUND for other names.
     */
    public static int functionId(String name) {
        if ("SQRT".equalsIgnoreCase(name)) {
            return SQRT;
        }
        return ExpressionOperators.NOT_FOUND;
    }

    /**
     * Checks the arguments of a call, null for none, and returns them.
     */
    public static Object[] prepareArgs(int functionId, Object[] args) throws SQLException {
        int count = args == null ? 0 : args.length;
        switch (functionId) {
            case SQRT:
                if (count != 1) {
                    throw SQLState.SQLException("SQRT takes one argument, not " + count + ".", 213251);
                }
                break;
        }
        return args;
    }

    /** A call whose arguments hold nothing left to resolve. */
    public static boolean isConstant(Function function) {
        return !ExpressionOperators.isUnresolved(function.args);
    }

    /** A call whose value only its arguments decide, so it may be computed once. */
    public static boolean isFoldable(Function function) {
        return function.functionId == SQRT;
    }

    /** A call without arguments. */
    public static boolean isSimple(Function function) {
        return function.args.length == 0;
    }

    /** The kind of function, its id. */
    public int getFunctionType() {
        return this.functionId;
    }

    /** Binds a function that reads the current row to the cursor it reads. */
    public void bind(RecordCursor cursor) {
        this.cursor = cursor;
    }

    public int getFunctionId() {
        return this.functionId;
    }

    public Object[] getArgs() {
        return this.args;
    }

    public Object evaluate(int order, String table) throws SQLException {
        Object[] values = ExpressionOperators.resolveArray(this.args, order, table);
        switch (this.functionId) {
            case SQRT:
                if (values[0] == null) {
                    return null;
                }
                if (!(values[0] instanceof Number)) {
                    throw SQLState.SQLException(TypeNames.typeName(values[0]) + " type can't do SQRT.", 139264);
                }
                return ValueConverter.valueOfDouble(Math.sqrt(ExpressionOperators.toDouble((Number) values[0])));
            default:
                throw SQLState.SQLException("Unknown function id " + this.functionId + ".", 213251);
        }
    }

    public int getPrecision(int sqlType) throws SQLException {
        return ExpressionOperators.getFixedSize(getSqlType());
    }

    public int getSqlType() {
        switch (this.functionId) {
            case SQRT:
                return Types.DOUBLE;
            default:
                return -80298029;
        }
    }

    public boolean containsParameter() {
        return ExpressionOperators.isUnresolved(this.args);
    }

    private String name() {
        switch (this.functionId) {
            case SQRT:
                return "SQRT";
            default:
                return "FUNCTION" + this.functionId;
        }
    }

    public StringBuffer appendTo(StringBuffer buffer) {
        buffer.append(name()).append('(');
        for (int i = 0; i < this.args.length; i++) {
            if (i > 0) {
                buffer.append(',');
            }
            ExpressionOperators.appendValue(buffer, this.args[i]);
        }
        return buffer.append(')');
    }

    public String toString() {
        return appendTo(new StringBuffer()).toString();
    }

    public boolean equals(Object o) {
        return o instanceof Function && ((Function) o).functionId == this.functionId
                && ValueConverter.arraysEqual(this.args, ((Function) o).args);
    }

    public int hashCode() {
        return toString().hashCode();
    }
}
