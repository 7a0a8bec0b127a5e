/*
 * Keeps predicate expressions in the order they were added and checks them against one node.
 * append either adds to an existing chain, changing that chain, or first wraps a single expression
 * in a new chain. evaluate stops at the first predicate that fails.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.Indexable;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlTypes;
import com.valsalia.xml.ExpressionEvaluator;

/** 依次检查的谓词表达式列表 */
public class PredicateChain implements ExpressionEvaluator
{
	private ObjectList predicates=new ObjectList();
	protected int size()
	{
		return predicates.length();
	}
	protected ExpressionEvaluator get(int index)
	{
		return(ExpressionEvaluator)predicates.get3(index);
	}
	protected Object[]toArray()
	{
		Object[]array=new Object[predicates.length()];
		predicates.setElements(array);
		return array;
	}
	
	public PredicateChain(ExpressionEvaluator startIndex)
	{
	    predicates.add(startIndex);
	}
	protected void add(ExpressionEvaluator predicate)
	{
	    predicates.add(predicate);
	}
	public static PredicateChain append(ExpressionEvaluator expr,ExpressionEvaluator addend)
	{
		PredicateChain result;
		if(expr instanceof PredicateChain)result=(PredicateChain)expr;
		else result=new PredicateChain(expr);
		result.add(addend);
		return result;
	}
	/** 返回当前表达式的文本格式 */
	public String toString()
	{
		return toText(false);
	}
	/** 合并operands子表达式 */
	public String toText(boolean indent)
	{
		return XPathUtils.toStringValue(predicates,indent);
	}
	/** 依次检查各谓词；遇到Integer时返回node中按1起始序号对应的值
		@return 有谓词不满足时返回Boolean.FALSE，否则返回Boolean.TRUE
		 */
	public Object evaluate(Object node,XPathOptions engineOptions)
	{
		for(int index=0;index<predicates.length();index++)
		{
		    Object expression = predicates.get3(index);
			// An Integer entry ends the check by selecting the item at that 1-based position, so 2
			// reads getAt(1). Predicates after it are not run. A node that is not Indexable, or a
			// missing item, gives null.
			if(expression instanceof Integer)
			{
				Object result=null;
				if(node instanceof Indexable)
				{
					result=((Indexable)node).getAt(((Number)expression).intValue()-1);
					if(result==SqlTypes.SENTINEL)result=null;
				}
				return result;
			}
			if(!XPathUtils.matchesPredicate(node,expression,engineOptions))
			{
				return Boolean.FALSE;
			}
		}
		return Boolean.TRUE;
	}
}
