/*
 * Wraps a call to a named function of an ExtendedFunctionInterface as an expression node. The
 * constructor asks that interface once for the result type and the per-parameter types. getType,
 * estimateSize and evaluate then reuse those cached values. evaluate computes each argument for
 * the given row, converts it where a parameter type is declared, and hands the array to the
 * interface by name. Custom serialization writes only the name and the arguments.
 */
package com.valsalia.expr;

import com.valsalia.global.ObjectUtils;
import com.valsalia.sql.ExtendedFunctionInterface;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Locale;

/**
 * Represents a call to a function provided by an ExtendedFunctionInterface.
 */
public final class FunctionCall implements Expression, Serializable
{
	private ExtendedFunctionInterface function = null;
	private String functionName = null;
	private Object[] arguments = null;
    private int type;
    private int[] parameterTypes;
    
    public Object[ ] getArguments()
    {
        return  arguments;
    }
    
    public int[ ]  getParameterTypes()
    {
        return parameterTypes;
    }

	protected FunctionCall(ExtendedFunctionInterface function, String functionName, Object[] arguments)
	{
		this.function = function;
		this.functionName = functionName;
		this.arguments = arguments;
		this.type = function.getType(functionName);
        this.parameterTypes=function.getParameterTypes(functionName);
	}
	
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
        buffer.append(functionName);
        buffer.append('(');
        if(arguments!=null)
            ExpressionUtil.appendTextList(buffer,arguments,0,arguments.length);
        buffer.append(')');
        return buffer.toString();
	}
	
    public int hashCode()
    {
        StringBuffer buffer = appendSql(new StringBuffer());
        // appendSql writes the name first, so this span is exactly the name; replacing it with a
        // case-folded copy makes calls whose names differ only in case hash the same, matching the
        // equalsIgnoreCase test in equals.
        buffer.replace(0, functionName.length(), functionName.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT));
        return buffer.toString().hashCode();
    }
    
    public StringBuffer appendSql(StringBuffer buffer)
    {
        buffer.append(functionName);
        buffer.append('(');
        if(arguments!=null)
            ExpressionUtil.appendSqlList(buffer,arguments,0,arguments.length);
        buffer.append(')');
        return buffer;
    }

	public boolean equals(Object anObject)
	{
        // Strips any chain of Wrapper layers so that a wrapped call compares by its innermost
        // expression.
        for(;anObject instanceof Wrapper;anObject=((Wrapper)anObject).unwrap());
		if(anObject instanceof FunctionCall)
		{
			FunctionCall fc = (FunctionCall)anObject;
			if(functionName.equalsIgnoreCase(fc.functionName))
				return ObjectUtils.equal(arguments,fc.arguments);
		}
		return false;
	}

	public Object evaluate(int rowIndex,String tableAlias)throws SQLException
	{
        // Stays null when there are no arguments, so the function receives a null array rather
        // than an empty one.
        Object[] tmp=null;
        
		if(arguments!=null)
        {
            if(this.parameterTypes==null)
    		    tmp=ExpressionUtil.evaluateArray(arguments,rowIndex,tableAlias);
            else
            {
                tmp=new Object[arguments.length];
                for(int i=0;i<arguments.length;i++)
                {
                    // A zero entry, or an argument past the end of parameterTypes, is evaluated
                    // without conversion; e.g. parameterTypes {k, 0} with three arguments converts
                    // only the first.
                    if(i<parameterTypes.length && parameterTypes[i]!=0)
                        tmp[i]=ExpressionUtil.evaluateAs(parameterTypes[i],arguments[i] ,rowIndex,tableAlias);
                    else  
                        tmp[i]=ExpressionUtil.evaluate(arguments[i] ,rowIndex,tableAlias);
                }
            }
        }
       return function.evaluate(functionName,tmp);
	}


	public int estimateSize(int rowIndex)throws SQLException
	{
	    // A positive default precision for the cached result type wins; otherwise the function
	    // itself estimates the value size.
	    int i=ExpressionUtil.getDefaultPrecision(getType());
        if(i>0) return i;
	    return function.estimateValueSize(functionName);
	}

    public int getType()
    {
        return type;
    }
    
    private void writeObject(ObjectOutputStream stream) throws IOException
    {
        writeState(stream);
    }

    private void readObject(ObjectInputStream stream) throws IOException,ClassNotFoundException
    {
        readState(stream);
    }

    private void writeState(ObjectOutputStream stream)  throws IOException
    {
        
    	stream.writeObject(functionName);
        // A null arguments array is written as count 0, the same as an empty one.
        int length=arguments==null? 0 : arguments.length;
    	stream.writeInt(length);
        for(int i=0;i<length;i++)
        {
            // Arguments that are not Serializable are replaced by their toString text, so they
            // read back as String values.
            if(arguments[i]==null)
                stream.writeObject(null);
            else if(arguments[i] instanceof Serializable)
                stream.writeObject(arguments[i]);
            else
                stream.writeObject(arguments[i].toString());
        }
    }
    
    private void readState(ObjectInputStream stream) throws IOException,ClassNotFoundException
    {
        functionName=(String)stream.readObject();
        int length=stream.readInt();
        // With a count of 0 the loop is skipped and arguments keeps its default null.
        if(length>0)
        {
        	arguments=new Object[length];
             for(int i=0;i<length;i++)
                 arguments[i]=stream.readObject();
        }
    }
}
