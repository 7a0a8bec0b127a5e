package com.valsalia.aggregate;

import com.dorlafen.expression.Expression;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectUtil;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * A call of a built-in SQL function: its number (or, for a function called by a name the parser
 * doesn't number, its name) and its arguments. The built-in function library isn't part of this
 * release, so a call is kept, shown and compared, but evaluating it is refused.
 */
public class FunctionExpression implements Expression, Serializable {
    private final int functionId;
    private final String name;
    private final Object[] args;

    public FunctionExpression(int functionId, Object[] args) {
        this.functionId = functionId;
        this.name = null;
        this.args = args;
    }

    public FunctionExpression(String name, Object[] args) {
        this.functionId = -1;
        this.name = name;
        this.args = args;
    }

    /** The call NAME(FIRST, SECOND). */
    public static FunctionExpression newBinaryFunction(String name, Object first, Object second) {
        return new FunctionExpression(name, new Object[] {first, second});
    }

    /** The call NAME(FIRST, SECOND, THIRD). */
    public static FunctionExpression newTernaryFunction(String name, Object first, Object second, Object third) {
        return new FunctionExpression(name, new Object[] {first, second, third});
    }

    /** The call NAME(FIRST, SECOND) with the keyword SUFFIX that the SQL text closes it with. */
    public static FunctionExpression newFunctionWithSuffix(String name, Object first, Object second, String suffix) {
        return new FunctionExpression(name, new Object[] {first, second, suffix});
    }

    /** The call NAME(ARGS), ARGS being the parser's argument list or the one argument. */
    public static FunctionExpression newCall(String name, Object args) {
        if (args instanceof com.dorlafen.global.ObjectArrayList) {
            return new FunctionExpression(name, ((com.dorlafen.global.ObjectArrayList) args).toArray());
        }
        return new FunctionExpression(name, new Object[] {args});
    }

    /** CAST(OPERAND AS TYPENAME(PRECISION, SCALE)); 0 for a length not given. */
    public static FunctionExpression newCast(Object operand, String typeName, int precision, int scale) {
        return new FunctionExpression("CAST", new Object[] {operand, typeName, new Integer(precision), new Integer(scale)});
    }

    /** TRIM(SIDE CHARS FROM OPERAND), SIDE being LEADING, TRAILING or BOTH. */
    public static FunctionExpression newTrim(Object operand, String chars, String side) {
        return new FunctionExpression("TRIM", new Object[] {operand, chars, side});
    }

    public int getFunctionId() {
        return functionId;
    }

    public Object[] getArguments() {
        return args;
    }

    public Object getArgument(int i) {
        return args[i];
    }

    @Override
    public Object evaluate(int mode, String charset) throws SQLException {
        throw ErrorFactory.create("Function " + functionName() + " isn't available in this driver release", 0x42000);
    }

    @Override
    public int evaluateCode(int mode) throws SQLException {
        int size = 0;
        for (int i = 0; i < args.length; i++) {
            size = Math.max(size, Operators.evaluateCode(args[i], mode));
        }
        return size;
    }

    @Override
    public int getSqlType() {
        return Operators.UNKNOWN_TYPE;
    }

    public String functionName() {
        return name != null ? name : "#" + functionId;
    }

    @Override
    public StringBuffer appendTo(StringBuffer sb) {
        sb.append(functionName()).append('(');
        Operators.appendSqlList(sb, args, 0, args.length);
        return sb.append(')');
    }

    @Override
    public Object clone() {
        return name != null ? new FunctionExpression(name, ObjectUtil.copy(args)) : new FunctionExpression(functionId, ObjectUtil.copy(args));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FunctionExpression && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return appendTo(new StringBuffer()).toString();
    }
}
