/*
 * Applies one operator code to one operand and handles the case where that operand stands for a
 * location step. make and fromArgs build nodes, dropping or cancelling some codes. For codes 31,
 * 32 and 76, evaluate turns the operand into a LocationStep once and caches it. evaluateStep then
 * looks up that step's first part in the context value.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.Indexable;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlTypes;
import com.dorlafen.global.TextSource2;
import com.dorlafen.json.JsonArray;
import com.dorlafen.json.JsonHelper;
import com.valsalia.xml.ExpressionEvaluator;

/** 表示一个由unaryOperator运算符作用于operand操作数所形成的表达式。 */
public class UnaryExpr implements ExpressionEvaluator
{
	public int opCode;
	public ExpressionEvaluator operand;

	/** 由operand得到的LocationStep缓存 */
	private Object cachedStep;
	public static ExpressionEvaluator make(int unaryOperator,ExpressionEvaluator operand)
	{
	    switch(unaryOperator)
	    {
	        // Code 1 yields the operand itself. Code 2 applied to a code-2 node returns that
	        // node's operand, so the two cancel.
	        case 1:return operand;
	        case 2: if(operand instanceof UnaryExpr)
	        {
	        	//两个相同的运算符2相互抵消
	        	UnaryExpr u=(UnaryExpr)operand;
	        	if(u.opCode==unaryOperator)return u.operand;
	        }
	    }
	    return new UnaryExpr(unaryOperator,operand);
	}
	/**	将解析后的(运算符,操作数)列表转化为表达式。
	    首项可为表达式；列表只有一项时首项为运算符。
	 */
    public static ExpressionEvaluator fromArgs(ObjectList args)
    {
    	// Arguments come as operator-operand pairs, optionally led by one expression, so n
    	// arguments give (n+1)/2 results. [e, 2, x] gives e and a code-2 node over x; [2, x] gives
    	// one node. These nodes come from the constructor, so make's reductions do not apply.
    	ExpressionEvaluator[] results=new ExpressionEvaluator[(args.length()+1)/2];
    	int resultIndex=0;
    	int argIndex=0;
    	Object first=args.get3(argIndex);
    	if(first instanceof ExpressionEvaluator)
    	{
    		results[resultIndex++]=(ExpressionEvaluator)first;
    		argIndex++;
	    }else if(args.length()==1)//只有一个运算符
    	{
    		results[resultIndex++]=new UnaryExpr(((Number)first).intValue(),null);
    		argIndex++;
    	}
    	while(resultIndex<results.length)
    	{
    		int unaryOperator=((Number)args.get3(argIndex)).intValue();
    		ExpressionEvaluator operand=(ExpressionEvaluator)args.get3(argIndex+1);
	        ExpressionEvaluator result;
    		if(operand instanceof PredicatedExpr)
    		{
    			PredicatedExpr p=(PredicatedExpr)operand;
    			p.setBaseExpr(new UnaryExpr(unaryOperator,p.getBaseExpr()));//运算符只作用于基础表达式
    			result=p;
    		}else if(operand instanceof FunctionExpr)
    		{
    			result=operand;
    		}else
    		{
    			result=new UnaryExpr(unaryOperator,operand);
    		}
    		results[resultIndex++]=result;
    		argIndex+=2;
    	}
    	return results.length==1?results[0]:new ConstantNode(results);
    }
	protected UnaryExpr(int unaryOperator,ExpressionEvaluator operand)
	{
	    this.opCode=unaryOperator;
	    this.operand=operand;
	    switch(unaryOperator)
	    {
	    case 76://将LocationStep操作数标记为真值
	    	if(operand instanceof LocationStep)
	    	{
	    		LocationStep l=(LocationStep)operand;
	    		// The step object itself is changed, so every other holder of the same
	    		// LocationStep also sees it as truthy.
	    		if(!l.isTruthy())l.setTruthValue(Boolean.TRUE);
	    	}
	    }
	}
	/** 返回当前表达式的文本格式，如"-1" */
	public String toString()
	{
		return toText(false);
	}
	/** 返回当前表达式的XPath格式 */
	public String toText(boolean indent)
	{
		StringBuffer result=new StringBuffer();
		switch(opCode)
		{
		case 31:
		case 32:
		case 101:
		    break;
		default: result.append(XPathUtils.operatorSymbol(opCode));
		}
		XPathUtils.appendValue(result,operand,indent);
		return result.toString();
	}
	/** 是否已尝试由operand建立cachedStep */
	private boolean evaluated;
	/** 返回已求出值的表达式。 */
	public Object evaluate(Object context,XPathOptions xpathOptions)
	{
	    switch(opCode)
    	{
    	case 31:
    	case 32:
	    case 76://针对LocationStep定位步
	    	if(operand==null)return context;
	    	// The step is resolved only on the first call. evaluateToValue is not given the
	    	// context, so its first String result serves every later context.
	    	if(cachedStep instanceof LocationStep);
	    	else if(!evaluated)
	    	{
	    		evaluated=true;
		    	if(operand instanceof LocationStep)
		    	{
		    		cachedStep=operand;
		    	}else if(operand instanceof TextSource2)
		    	{
		    		cachedStep=new LocationStep(((TextSource2)operand).asText());
		    	}else
		    	{
			    	Object step=XPathUtils.evaluateToValue(operand,xpathOptions);
		    		if(step instanceof String)cachedStep=new LocationStep((String)step);
		    	}
	    	}
	    	
	    	if(cachedStep instanceof LocationStep);else
	    	{
	    		if(operand instanceof ExpressionEvaluator)return((ExpressionEvaluator)operand).evaluate(context,xpathOptions);
	    		return null;
	    	}
	    	Object simpleResult=evaluateStep(context,(LocationStep)cachedStep,xpathOptions);
	    	if(simpleResult!=null)return simpleResult;
	    	break;
    	case 101:
    		return context;
		// Codes other than 31, 32, 76 and 101 return the operand's value from
		// XPathUtils.evaluateExpression, without the code being applied here.
		default:
		    return XPathUtils.evaluateExpression(context,operand,xpathOptions);
    	}
		return null;
	}
	/** 在context上按step的首个名称查找
	@param step 定位步（可能为null）
	 */
	public static Object evaluateStep(Object context,LocationStep step,XPathOptions xpathOptions)
	{
		if(step==null)return context;
		String fieldName=step.getPartString(0);
		if(fieldName.length()==0 || "*".equals(fieldName))return context;
		// A truthy step on a JsonArray is matched against the array as a whole.
		if(step.isTruthy() && context instanceof JsonArray)
		{
			return XPathUtils.findMatch(context,step.getPartString(0),step,xpathOptions.trimText);
		}
		// A TextSource2 context that matches the name is returned itself; if it does not match,
		// the lookup goes on below.
		if(context instanceof TextSource2)
		{
			if(JsonHelper.matches((TextSource2)context,fieldName,xpathOptions.trimText))return context;
		}
		int childStep=XPathContext.keyToCode(fieldName);
		// Key codes above 100001, except 100002, are resolved by XPathContext. Every other key is
		// looked up according to the context's kind.
		if(childStep>100001 && childStep!=100002)
		{
			return XPathContext.resolveStep(context,childStep,xpathOptions.trimText);
		}else
		{
		    if(context instanceof Indexable)switch(((Indexable)context).get2())
		    {
		    case -93:
		    case -92:
			case 31:
			case 32:
			case 34:
			case 35:
			    return XPathUtils.findMatch(context,fieldName,step,true);
		    case 33://收集各元素中的匹配结果
	    	{
	    		ObjectList achildnodes=null;
	    		Object match;
	    		int currentIndex=0;
		    	// Items are read until JsonHelper.getAt returns SENTINEL, and null matches are
		    	// left out. The list is made only on the first hit, so no hit gives null.
		    	while((match=JsonHelper.getAt(context,currentIndex++))!=SqlTypes.SENTINEL)
	    		{
	    			match=XPathUtils.findMatch(match,fieldName,step,true);
	    			if(match!=null)
	    			{
	    				if(achildnodes==null)
	    				{
	    					achildnodes=new ObjectList();
	    					achildnodes.setFormat((byte)33);
	    				}
	    				achildnodes.add(match);
	    			}
	    		}
	    		if(achildnodes==null)return null;
	    		if(achildnodes.length()==1)return achildnodes.get3(0);//只有一个匹配时直接返回
	    		return achildnodes;
	    	}
			}
		    return null;
		}
	}
	/** 是否为定位步表达式 */
	public boolean isLocationPath()
	{
		switch(opCode)
    	{
    	case 31:
    	case 32:
    	case 101:
	    	// Codes 31 and 32 count only when their operand is itself a UnaryExpr that is a
	    	// location path; 101 never counts.
	    	if((opCode==31 || opCode==32) && operand instanceof UnaryExpr)return((UnaryExpr)operand).isLocationPath();
	    	return false;
	    case 76:
			return true;
		default:
			return false;
    	}
	}
}
