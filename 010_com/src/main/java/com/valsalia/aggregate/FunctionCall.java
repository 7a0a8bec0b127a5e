/*
 * Wraps a call to a named function supplied by an ExtendedFunctionInterface, holding the
 * unevaluated argument expressions together with the result type and parameter types that the
 * provider reports for that name at construction. To evaluate, each argument is evaluated for the
 * given row, converted to its declared parameter type where one is declared, and the values go to
 * the provider keyed by the function name. The text form, hash code and equality all rest on the
 * function name plus the arguments; equality ignores the case of the name and unwraps NamedValue
 * wrappers first. Custom serialization writes only the name and the arguments.
 */
package com.valsalia.aggregate;

import com.dorlafen.expression.Expression;
import com.dorlafen.expression.ExpressionEvaluator;
import com.dorlafen.global.ObjectUtil;
import com.valsalia.sql.ExtendedFunctionInterface;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Locale;

public final class FunctionCall implements Expression, Serializable {

    /**
     * Provider that answers every type, size and evaluation question for this call, always keyed
     * by functionName.
     */
    private ExtendedFunctionInterface function = null;

    private String functionName = null;

    private Object[] args = null;

    public Object[] getArgs() {
 		  return args;
    }

    /**
     * May return null when the provider declares no parameter types, in which case evaluate passes
     * every argument through without conversion.
     */
    public int[] getParameterTypes() {
 		  return parameterTypes;
    }

    private int type;
    private int[] parameterTypes;

    /**
     * The result type and parameter types are fetched from the provider once here, so getSqlType
     * and evaluate do not ask it again for each row.
     */
    protected FunctionCall(ExtendedFunctionInterface function, String functionName, Object[] args) {
    		this.function=function;
    		this.functionName=functionName;
    		this.args = args;
    		this.type = function.getType(functionName);
    		parameterTypes = function.getParameterTypes(functionName);
    }


    @Override
    public Object clone(){
    		// Goes back through the constructor, so the clone shares the provider, repeats the
    		// type lookups and receives the arguments as returned by ObjectUtil.copy.
    		return new FunctionCall(function,functionName, ObjectUtil.copy(args));
    }

    @Override
    public String toString() {
        // Uses the plain, unquoted argument form, while appendTo and hashCode use the quoted form.
        return appendCall(new StringBuffer(),functionName,args,false).toString();
    }

    @Override
    public int hashCode() {
        // The name is normalized to lower case in the root locale so that names differing only in
        // case, such as "Sum" and "SUM", both hash as "sum(...)", which keeps hashCode consistent
        // with the case-insensitive name check in equals.
        return appendCall(new StringBuffer(),functionName.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT),args,true).toString().hashCode();
    }

    @Override
    public StringBuffer appendTo(StringBuffer b) {
        return appendCall(b,functionName,args,true);
    }

    /**
     * Renders the call as name(args); a null argument array still gives "name()", and quote
     * selects whether the whole argument range goes through Operators.appendQuoted or
     * Operators.appendPlain.
     */
    protected final static StringBuffer appendCall(StringBuffer b,String functionName,Object[] args,boolean quote){
        b.append(functionName);
        b.append('(');
        if (args != null) {
            if (quote) {
                Operators.appendQuoted(b, args, 0, args.length);
            } else {
                Operators.appendPlain(b, args, 0, args.length);
            }
        }
        b.append(')');
        return b;
    }

    @Override
    public boolean equals(Object other) {
        // Unwraps any depth of NamedValue wrappers, so a call compares equal to an alias whose
        // value is an equal call.
        while (other instanceof NamedValue) {
            other = ( (NamedValue) other).getValue();
        }
        if (!(other instanceof FunctionCall)) {
            return false;
        }
        FunctionCall otherFunctionCall=((FunctionCall)other);
        if (!this.functionName.equalsIgnoreCase(otherFunctionCall.functionName)) {
            return false;
        } else {
            return ObjectUtil.valuesEqual(this.args, otherFunctionCall.args, false);
        }
    }

    @Override
    public Object evaluate(int rowID, String timeZone) throws SQLException {
    		Object[] argsValue;
    		if(args==null){
    			argsValue=null;
        }else if(parameterTypes==null){
        	argsValue = Operators.evaluateAll(args, rowID, timeZone);
        }else{
        	argsValue=new Object[args.length];
        	for (int i = 0; i < args.length; i++) {
				// arguments without a declared type are passed as evaluated
				if(i>=parameterTypes.length||parameterTypes[i]==0){
					argsValue[i] = Operators.evaluate(args[i], rowID,timeZone);
				}else{
					argsValue[i] = ExpressionEvaluator.evaluateAs(parameterTypes[i], args[i], rowID, timeZone);
				}
			}
        }
		return function.evaluate(functionName, argsValue);
    }

    @Override
    public int evaluateCode(int rowID) throws SQLException {
    	// Prefers the fixed display size of the result type; when Operators reports none (zero or
    	// less), the provider's own size estimate for this function is used instead, and rowID
    	// plays no part.
    	int typeCode=Operators.displaySize(getSqlType());
    	if(typeCode>0){
    		return typeCode;
    	}else{
    		return function.estimateValueSize(functionName);
    	}
    }

	@Override
	public int getSqlType() {
		return type;
	}

    /**
     * Writes the name, then the argument count, then each argument; arguments that are not
     * Serializable are written as their toString text and so come back as Strings, and a null
     * argument array is written as a count of zero.
     */
    private void writeState(ObjectOutputStream out) throws IOException {
    	out.writeObject(functionName);
        int l = (args == null ? 0 : args.length);
        out.writeInt(l);
        for(int i=0;i<l;++i){
        	if(args[i]==null){
        		out.writeObject(null);	
        	}
        	else if(args[i] instanceof Serializable){
        		out.writeObject(args[i]);
        	}else{
        		out.writeObject(args[i].toString());
        	}
        }
    }

    /**
     * Must read in the same order writeState writes; with a count of zero the args field is left
     * untouched, and only the name and arguments are restored.
     */
    private void readState(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
    	functionName=(String)in.readObject();
    	int l=in.readInt();
    	if(l>0){
    		args=new Object[l];
    		for(int i=0;i<l;++i){
    			args[i]=in.readObject();
    		}
    	}
    }

    /**
     * These serialization hooks delegate to writeState and readState without calling default field
     * serialization, so no other field is written or read.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
    	writeState(out);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    	readState(in);
    }
}
