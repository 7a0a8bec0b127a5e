/*
 * Keeps a flat list of operands joined by one operator code, so a chain such as a+b+c is one node
 * rather than nested pairs. BinaryExpr.create calls appendTo to add an operand to an existing
 * list. flatten unpacks any UnaryExpr, BinaryExpr or NaryExpr with the same code into its parts,
 * so that code is never nested inside the list. toText prints the operands with the spaced symbol
 * between them, and evaluate folds them from left to right.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.ObjectList;
import com.valsalia.xml.ExpressionEvaluator;

/**
* 表示数个操作数通过同一操作符连接得到的表达式.
*    例如a+b+c
	 */
public class NaryExpr implements ExpressionEvaluator
{
	/** 操作码 */
	protected int opCode;
	protected Object[] operands=null;
	public NaryExpr(int opCode,Object[] operands)
	{
	    this.opCode=opCode;
	    this.operands=operands;
	}
	/** 操作符相同时合并并返回true，否则返回false */
	protected boolean appendTo(int opCode,Object left,boolean atStart)
	{
		// On a match, temp first receives the flattened new operand. With atStart false the old
		// operands are then put in front of it; with atStart true they go after it. With operands
		// [a,b] and new c, false gives [a,b,c] and true gives [c,a,b].
		if(opCode==this.opCode)
		{
			ObjectList temp=new ObjectList();
			flatten(temp,opCode,left);
			if(atStart)temp.addAllArray(operands);
			else temp.insertRange(0,operands,0,operands.length);
			operands=temp.toArray();
			return true;
		}
		return false;
	}
	/** 递归展开操作码与opCode相同的子表达式 */
	private static void flatten(ObjectList list,int opCode,Object expr)
	{
		// A UnaryExpr with the matching code is unwrapped to its single operand. Only a node with
		// another code, or a value that is not one of the three expression types, is added whole.
		if(expr instanceof UnaryExpr)
		{
			UnaryExpr u=(UnaryExpr)expr;
			if(u.opCode==opCode)flatten(list,opCode,u.operand);
			else list.addAllArray(new Object[]{expr});
		}else if(expr instanceof BinaryExpr)
		{
			BinaryExpr b=(BinaryExpr)expr;
			if(b.opCode==opCode)
			{
				flatten(list,opCode,b.left);
				flatten(list,opCode,b.right);
			}
			else list.addAllArray(new Object[]{expr});
		}else if(expr instanceof NaryExpr)
		{
			NaryExpr n=(NaryExpr)expr;
			if(n.opCode==opCode)
			{
				for(int index=0;index<n.operands.length;index++)flatten(list,opCode,n.operands[index]);
			}
			else list.addAllArray(new Object[]{expr});
		}
		else list.addAllArray(new Object[]{expr});
	}
	/** 返回当前表达式的文本格式 */
	public String toString()
	{
		StringBuffer result=new StringBuffer();
		return toText(false);
	}
	/** 以XPath格式返回当前表达式 */
	public String toText(boolean verbose)
	{
		StringBuffer result=new StringBuffer();
		for(int index=0;index<operands.length;index++)
		{
			if(index>0)
			{
				result.append(' ');result.append(XPathUtils.operatorSymbol(opCode));result.append(' ');
			}
			XPathUtils.appendValue(result,operands[index],verbose);
		}
		return result.toString();
	}
	/** 从左至右依次计算合并后的值；操作码12与21时跳过值为null的操作数 */
	public Object evaluate(Object node,XPathOptions engineOptions)
	{
		// The first operand (under 12 and 21 the first non-null one) seeds a left-to-right fold. Under 11 and 22 any null gives null; under
		// 12 and 21 null operands are skipped, so values 1, null, 2 fold as evaluateOperator(1,
		// 2). Other codes pass null on.
		int start=1;
		Object result1=XPathUtils.evaluateExpression(node,(ExpressionEvaluator)operands[0],engineOptions);
		// If every operand is null under 12 or 21, start runs past the end, the loop below never
		// runs and null is returned.
		if(result1==null)switch(opCode)
		{
    	case 11:
        case 22:return null;
        case 12:
        case 21:
            while(result1==null&&start<operands.length)result1=XPathUtils.evaluateExpression(node,(ExpressionEvaluator)operands[start++],engineOptions);
		}
		Object matchResult;
		for(int index=start;index<operands.length;index++)
		{
		    matchResult=XPathUtils.evaluateExpression(node,(ExpressionEvaluator)operands[index],engineOptions);
			if(matchResult==null)switch(opCode)
			{
	    	case 11:
	        case 22:return null;
	        case 12:
	        case 21:continue;
			}
			result1=XPathUtils.evaluateOperator(opCode,result1,matchResult,engineOptions);
		}
		return result1;
	}
}
