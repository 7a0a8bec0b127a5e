/*
 * Holds one operator code with a left and a right sub-expression, and builds, prints and evaluates
 * that pair. create is the entry point: for codes 1, 3, 11, 12, 21, 22 and 84 it first tries to
 * fold the new operand into a NaryExpr on either side, and for code 83 it tries to extend an
 * earlier code-83 node, making a new BinaryExpr only when neither applies. evaluate gets both
 * operand values through XPathUtils and passes them to XPathUtils.evaluateOperator.
 */
package com.valsalia.xml.xpath;

import com.valsalia.xml.ExpressionEvaluator;

/**
* 表示有左操作数和右操作数通过二元操作符连接得到的表达式.
	 */
public class BinaryExpr implements ExpressionEvaluator
{
	/** 操作码 */
	protected int opCode;
	protected ExpressionEvaluator left;
	protected ExpressionEvaluator right;

	/** 返回当前二元表达式的XPath值 */
	public String toString()
	{
		return toText(false);
	}
	/** 以XPath格式返回当前表达式   */
	public String toText(boolean verbose)
	{
		StringBuffer result=new StringBuffer();
		XPathUtils.appendValue(result,left,verbose);
		switch(opCode)
		{
		// Codes 11, 12, 21 and 22 print a space on each side of the symbol. Codes 83 and 84 wrap
		// the right operand as " ( " … ")* ". Every other code prints its symbol with no spaces.
		case 11:case 12:case 21:case 22:
			result.append(' ');result.append(XPathUtils.operatorSymbol(opCode));result.append(' ');
			break;
		case 83:result.append(" ( ");break;
		case 84:result.append(" ( ");break;
		default: result.append(XPathUtils.operatorSymbol(opCode));
		}
		XPathUtils.appendValue(result,right,verbose);
		switch(opCode)
		{
	    case 83:result.append(")* ");break;
	    case 84:result.append(")* ");break;
		}
		return result.toString();
	}
	public static ExpressionEvaluator create(int opCode,ExpressionEvaluator left,ExpressionEvaluator right)
	{
	    switch(opCode)
		{
	    case 1:case 3:case 11:case 12:case 21:case 22:case 84:
	    	if(left instanceof NaryExpr)
	    	{
		        NaryExpr nary=(NaryExpr)left;
	    		if(nary.appendTo(opCode,right,false))return nary;
	    	}else if(right instanceof NaryExpr)
		    {
				NaryExpr nary=(NaryExpr)right;
				if(nary.appendTo(opCode,left,true))return nary;
		    }
	    	break;
	    // A code-83 node on the left is kept and changed in place. Its right side becomes a
	    // code-84 node of its old right and the new operand, so 83(a,b) followed by c gives 83(a,
	    // 84(b,c)).
	    case 83:if(left instanceof BinaryExpr)
	    	{
		        BinaryExpr start=(BinaryExpr)left;
		        if(start.opCode==83)
		        { 
		        	start.right=BinaryExpr.create(84,start.right,right);
		        	return start;
		        }
	    	}
		}
	    return new BinaryExpr(opCode,left,right);
	}
	public BinaryExpr(int opCode,ExpressionEvaluator left,ExpressionEvaluator right)
	{
		this.opCode=opCode;
		this.left=left;
	    this.right=right;
	}
	/** 对操作码11与22，任一操作数为null时结果为null。 */
	public Object evaluate(Object context,XPathOptions xpathOptions)
	{
		Object lvalue=XPathUtils.evaluateExpression(context,left,xpathOptions);
		// Under 11 or 22 the right operand is never evaluated when the left value is null.
		if(lvalue==null)switch(opCode)
		{
    	case 11:
        case 22:return null;
		}
		Object rvalue=XPathUtils.evaluateExpression(context,right,xpathOptions);
		if(rvalue==null)switch(opCode)
		{
    	case 11:
        case 22:return null;
		}
		lvalue=XPathUtils.evaluateOperator(opCode,lvalue,rvalue,xpathOptions);
		return lvalue;
    }
}
