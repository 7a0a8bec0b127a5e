/*
 * Models one call of a named function in an expression, keeping the function, the name and the
 * argument operands, and caching the result type and parameter types the function reports for that
 * name. evaluate turns each argument into a value, by its declared parameter type where one is
 * given and by plain conversion otherwise, then hands the array to the function. toString,
 * hashCode and appendTo all render through appendCall. writeArgs and readArgs carry only the name
 * and the arguments.
 */
package com.valsalia.expr;

import com.valsalia.global.ObjectArrayUtil;
import com.valsalia.sql.ExtendedFunctionInterface;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Locale;

/**
 * A call to a function.
 */public final class FunctionCall implements Operand, Serializable {

    private ExtendedFunctionInterface function = null;
    private String name = null;
    private Object[] args = null;
    private int type;
    private int[] paramTypes;

    public Object[] getArgs() {
        return args;
    }

    public int[] getParamTypes() {
        return paramTypes;
    }

    protected FunctionCall( ExtendedFunctionInterface f,
                         String name, Object[] args ) {
        this.function = f;
        this.name = name;
        this.args = args;
        // f is dereferenced here, so it must not be null; type and paramTypes are fixed from this
        // point on.
        type = f.getType(name);
        paramTypes = f.getParameterTypes(name);
    }

    public String toString() {
        return appendCall( new StringBuffer(), name,
                                     args, false ).toString();
    }

    public int hashCode() {
        // Lower-casing the name makes names that differ only in case hash alike, in step with the
        // equalsIgnoreCase check in equals.
        return appendCall( new StringBuffer(), name.toUpperCase( Locale.ROOT ).toLowerCase( Locale.ROOT ),
                                     args, true ).toString().hashCode();
    }

    public StringBuffer appendTo( StringBuffer buf ) {
        return appendCall( buf, name, args, true );
    }

    /**
     * typed selects ParamUtil.appendTyped over appendPlain; null args still yield the bare
     * parentheses, e.g. "f()".
     */
    private static final StringBuffer appendCall( StringBuffer sb, String name,
                                          Object[] args, boolean typed ) {
        sb.append( name );
        sb.append( '(' );
        if ( args != null ) {
            if ( typed )
                ParamUtil.appendTyped( sb, args, 0, args.length );
            else
                ParamUtil.appendPlain( sb, args, 0, args.length );
        }
        return sb.append( ')' );
    }

    public boolean equals( Object o ) {
        // Peels any number of nested Wrapper layers so a wrapped call compares by its inner value.
        while ( o instanceof Wrapper )
            o = ((Wrapper) o).getValue();
        if ( o instanceof FunctionCall ) {
            FunctionCall fc = (FunctionCall) o;
            if ( name.equalsIgnoreCase( fc.name ) )
                return ObjectArrayUtil.equal( args, fc.args );
        }
        return false;
    }

    public Object evaluate( int col, String charset ) throws SQLException {
        Object[] args2;
        if ( args == null )
            args2 = null;
        else if ( paramTypes == null )
            args2 = ParamUtil.evaluateAll( args, col, charset );
        else {
            args2 = new Object[args.length];
            for ( int i = 0; i < args.length; i++ ) {
                // Indexes past the end of paramTypes, or with a zero entry, fall back to plain
                // conversion; e.g. two args with a one-entry paramTypes get arg 0 typed and arg 1
                // converted.
                if ( i < paramTypes.length && paramTypes[i] != 0 )
                    args2[i] = ParamUtil.evaluateAs( paramTypes[i], args[i], col, charset );
                else
                    args2[i] = ParamUtil.convert( args[i], col, charset );
            }
        }
        return function.evaluate( name, args2 );
    }

    public int compare( int col ) throws SQLException {
        // Returns a size rather than an ordering: the fixed size for the result type when
        // positive, otherwise the function's estimate for this name.
        int size = ParamUtil.valueSize( getType() );
        if ( size > 0 )
            return size;
        return function.estimateValueSize( name );
    }

    public int getType() {
        return type;
    }

    private void writeArgs(ObjectOutputStream out) throws IOException {
        out.writeObject(name);
        // A null and an empty args array are both written as length 0, and readArgs then leaves
        // args unassigned.
        int len = args == null ? 0 : args.length;
        out.writeInt(len);
        for (int i = 0; i < len; i++) {
            if (args[i] == null) {
                out.writeObject(null);
            } else if (args[i] instanceof Serializable) {
                out.writeObject(args[i]);
            } else {
                //在作为参数时，不能使用不可序列化的参数的对象，改写成其toString，事实上这么做也是完全合理的
                out.writeObject(args[i].toString());
            }
        }
    }

    private void readArgs(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        // Only name and args are restored here; function, type and paramTypes are not read.
        name = (String) in.readObject();
        int len = in.readInt();
        if (len > 0) {
            args = new Object[len];
            for (int i = 0; i < len; i++) {
                args[i] = in.readObject();
            }
        }
    }
}
