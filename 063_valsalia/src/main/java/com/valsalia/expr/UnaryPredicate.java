/*
 * Represents an operator applied to one operand and identified by an integer code. evaluate
 * computes the operand for the row and passes the value, with the table alias, to
 * ExpressionUtil.applyUnary. The formatter places the operator symbol before or after the operand
 * depending on the code, and SqlPredicate.appendOperand wraps lower-precedence operands in
 * parentheses. hashCode comes from the canonical SQL text, and equals requires the same code and
 * an equal operand after unwrapping Wrapper layers.
 */
package com.valsalia.expr;

import com.valsalia.global.ObjectUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * Represents a SQL <tt>unary expression</tt> or <tt>predicate</tt>
 * constructed from a single operand.
 */
public class UnaryPredicate
implements Expression,PrecedenceAware,Serializable
{
    /**
     * Starts at the value that hashKey tests operatorKey against; the constructor always
     * overwrites it.
     */
    public int operator = -19720829;
    public Object operand = null;

    protected UnaryPredicate(int kind,Object op)
    {
        this.operator = kind;
        operand = op;
    }
    
    public boolean equals(Object anObject)
    {
        for(;anObject instanceof Wrapper;anObject=((Wrapper)anObject).unwrap());
        if(anObject instanceof UnaryPredicate && operator==((UnaryPredicate)anObject).operator)
            return ObjectUtils.equal(operand,((UnaryPredicate)anObject).operand); 
        return false;
    }

    public final Object evaluate(int rowIndex,String tableAlias) throws SQLException
    {
        return ExpressionUtil.applyUnary(operator,ExpressionUtil.evaluate(operand,rowIndex,tableAlias),tableAlias);
    }
    
	public int estimateSize(int rowIndex) throws SQLException
	{
	    return ExpressionUtil.estimateSize(hashKey(),operand,rowIndex);
	}
    
    public String toString()
    {
        return appendSqlFormatted(new StringBuffer(),false).toString();
    }

    public int hashCode()
    {
        return appendSql(new StringBuffer()).toString().hashCode();
    }
    
    public StringBuffer appendSql(StringBuffer buffer)
    {
        return appendSqlFormatted(buffer,true);
    }
    
    private StringBuffer appendSqlFormatted(StringBuffer buffer,boolean canonical)
    {
        final String tranOperator=ExpressionUtil.operatorSymbol(operator);
        int precedence=ExpressionUtil.precedenceOf(operator);
        
        // Codes 23 and 24 are written as a prefix with no space, 141 and 142 as a suffix after the
        // operand, and any other code as symbol, space, operand.
        switch(operator)
        {
        case 23:
        case 24:
            buffer.append(tranOperator);
            return SqlPredicate.appendOperand(buffer, precedence, operand,canonical);
        case 141:
        case 142:
            SqlPredicate.appendOperand(buffer, precedence, operand,canonical);
            buffer.append(tranOperator);
            break;
        default:
            buffer.append(tranOperator);
            buffer.append(' ');
            return SqlPredicate.appendOperand(buffer, precedence, operand,canonical);
        } 
        return buffer;
    }

    public int precedence()
    {
        return ExpressionUtil.precedenceOf(operator);
    }

    public boolean isPredicate()
    {
        // Counts as a condition only when ExpressionUtil.isNull holds for the operand.
        return ExpressionUtil.isNull(operand);
    }

    public final int hashKey()
    {
        int key=ExpressionUtil.operatorKey(operator);
        // When operatorKey returns the sentinel for this code, the key falls back to the operand's
        // own hash key.
        if(key==-19720829)
        {
            key=ExpressionUtil.hashKeyOf(operand);
        }
        return key;
    }
    
    private void writeState(ObjectOutputStream stream) throws IOException
    {
        // Writes the code first and then the operand; readState reads them back in the same order.
        stream.writeInt(operator);
        stream.writeObject(operand);
    }

    private void readState(ObjectInputStream stream)throws IOException, ClassNotFoundException
    {
        operator=stream.readInt();
        operand=stream.readObject();
    }
}
