/*
 * Represents a call to a named function supplied by an ExtendedFunctionInterface, with its
 * argument expressions. The constructor asks that function for the result type code and the
 * declared parameter types. evaluate then resolves or converts each argument for the current row
 * and passes the values to the function by name. toString and getKeyName both render the call as
 * name(args), and custom serialization writes only the name and the arguments.
 */
package com.valsalia.expr;

import com.valsalia.global.DateUtil;
import com.valsalia.sql.ExtendedFunctionInterface;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Locale;

public final class ArrayLiteral implements Expression, Serializable {
    private ExtendedFunctionInterface function = null;
    private String name = null;

    private Object[] args = null;
    /**
     * type and paramTypes are fetched from the function at construction. A null paramTypes makes
     * evaluate resolve the arguments without any conversion.
     */
    private int type;
    private int[] paramTypes;

    public Object[] getArgs() {
        return args;
    }

    public int[] getParamTypes() {
        return paramTypes;
    }

    /**
     * function must be non-null, because it is queried for this name right away.
     */
    protected ArrayLiteral(ExtendedFunctionInterface function, String name, Object[] args) {
        this.function = function;
        this.name = name;
        this.args = args;
        this.type = function.getType(name);
        this.paramTypes = function.getParameterTypes(name);
    }

    @Override
    public String toString() {
        return formatCall(name, args, false);
    }

    @Override
    public int hashCode() {
        // Upper- then lower-casing with Locale.ROOT gives one hash for names that differ only in
        // case, which matches the case-insensitive name test in equals. The arguments do not enter
        // the hash.
        return name.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String getKeyName() {
        return formatCall(name, args, true);
    }

    /**
     * The flag is passed through to ExprUtil.formatList: true for getKeyName, false for toString.
     * A null argument array renders as empty parentheses, e.g. "f()".
     */
    private static final String formatCall(String string, Object[] objects, boolean bool) {
        return (string
                   + "("
                   + ExprUtil.formatList(objects, 0, objects == null ? 0 : objects.length, bool)
                   + ")"
               );
    }

    @Override
    public boolean equals(Object other) {
        // Follows any chain of ColumnRef sources, so a ColumnRef whose source is an equal call
        // compares equal.
        for (; other instanceof ColumnRef; other = ((ColumnRef) other).getSource()) {
        }
        if (!(other instanceof ArrayLiteral))
            return false;
        ArrayLiteral extFun = (ArrayLiteral) other;
        if (!name.equalsIgnoreCase(extFun.name))
            return false;
        return DateUtil.sameValue(args, extFun.args);
    }

    @Override
    public Object evaluate(int i, String string) throws SQLException {
        Object[] objects;
        // A null args array sends null to the function. Otherwise argument n is converted to
        // paramTypes[n] when that entry exists and is non-zero, and is only evaluated when it does
        // not. E.g. paramTypes {12, 0} with three arguments converts the first and evaluates the
        // other two.
        if (args == null) objects = null;
        else if (paramTypes == null)
            objects = ExprUtil.evalOperands(args, i, string);
        else {
            objects = new Object[args.length];
            for (int index = 0; index < args.length; index++) {
                if (index < paramTypes.length && paramTypes[index] != 0)
                    objects[index] = ExprUtil.convert(paramTypes[index], args[index], i, string);
                else
                    objects[index] = ExprUtil.evalOperand(args[index], i, string);
            }
        }
        return function.evaluate(name, objects);
    }

    @Override
    public int getByteSize(int i) throws SQLException {
        // A positive size mapped from the cached type code wins; otherwise the function's own
        // estimate for this name is used.
        int typeSize = ExprUtil.toSize(size());
        if (typeSize > 0) return typeSize;
        return function.estimateValueSize(name);
    }

    /**
     * Returns the cached result type code, not a length; getByteSize maps it through
     * ExprUtil.toSize.
     */
    public int size() {
        return type;
    }

    /**
     * Writes the name, then the argument count (0 for null args), then each argument. An argument
     * that is not Serializable is written as its toString text, so it reads back as a String.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(name);
        int i = args == null ? 0 : args.length;
        out.writeInt(i);
        for (int index = 0; index < i; index++) {
            if (args[index] == null)
                out.writeObject(null);
            else if (args[index] instanceof Serializable)
                out.writeObject(args[index]);
            else
                out.writeObject(args[index].toString());
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        name = (String) in.readObject();
        int i = in.readInt();
        // A count of 0 leaves args null, so an empty array and a null array both read back as
        // null.
        if (i > 0) {
            args = new Object[i];
            for (int index = 0; index < i; index++)
                args[index] = in.readObject();
        }
    }
}
