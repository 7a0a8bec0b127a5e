/*
 * An XPath function call node, identified by an int kind and holding up to two argument
 * expressions. The PathStep constructor maps the names last, position and node to kinds and
 * rejects any other name. evaluate applies the kind to the current node, and format prints it back
 * as name(args).
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.XItem;
import com.valsalia.xml.XPathExpr;
import com.valsalia.xml.XmlElement;

import java.sql.SQLException;

public class XPathFunction implements XPathExpr{
	public static final int FN_LAST = -2;
	public static final int FN_POSITION = -3;
	private int kind;
	private XPathExpr[] args;
	public int getKind() {
		return kind;
	}

	public XPathFunction(int kind) {
		this.kind = kind;
	}
	
	/**
	 * @param param 只有一个参数
	 */
	public XPathFunction(int code, XPathExpr param) {
		this(code);
		if(param != null) {
			args = new XPathExpr[]{param};
		}
	}
	
	/**
	 * 这个构造函数用于把一个PathStep转为XPathFunction
	 * @param lock
	 */
	public XPathFunction(PathStep lock,XPathExpr param) throws SQLException{
		String key = lock.getJoined();
		
		if (key.equalsIgnoreCase("last")) {
			this.kind = XPathFunction.FN_LAST;
		} 
		else if (key.equalsIgnoreCase("position")) {
			this.kind = XPathFunction.FN_POSITION;
		} 
		else if(key.equalsIgnoreCase("node")){
			this.kind = 224;
		}
		else{
			// Any other function name fails with error code 787202, and the message includes the
			// step text.
			throw ErrorFactory.createException("err:FTST0009" + "Please contact us to support Fucntion " + lock + ".",
					787202);
		}
		
		if(param != null) {
			args = new XPathExpr[]{param};
		}
	}

	public XPathFunction(int code, XPathExpr param,
			XPathExpr param2) {
		this.kind = code;
		this.args = new XPathExpr[]{param, param2} ;
	}

	@Override
	public Object evaluate(Object node, XPathContext ctx) {
		switch(kind) {
		// For an XItem, text() wraps its value in a new element of type 0 whose text is set from
		// that element's string form.
		case 226:
			 if(node instanceof XItem){
				 XmlElement element =  new XmlElement("", ((XItem)node).getValue());
				 element.setType((byte)0);
				 element.setText(element.toString());
				 return element;
			 }
			 // 不是XItem时按node()处理
		case 224:
			return node;
			
		case 331:
			// With no argument this resolves the node's value through XPathEvaluator; with an
			// argument it returns TRUE without evaluating it.
			return (args == null ? XPathEvaluator.resolveValue(node, ctx) : Boolean.TRUE);

		case FN_LAST:
			// last() is the item count of an XItem node and 1 for any other node, so a three-item
			// list gives 3.
			return (node instanceof XItem ?
					new Integer(((XItem)node).size()) :
					new Integer(1));
			
		case FN_POSITION:
			// position() expects an int array holding the position in slot 0; any other node gives
			// null.
			if(! (node instanceof int[])){
				break;
			}
			else{
				int[] positionAndTotal = (int[])node;
				return new Integer(positionAndTotal[0]);
			}
			
		}
		return null;
	}

	@Override
	public String format(boolean isHTML) {
		StringBuffer sb = new StringBuffer();
		String func ="";
		switch(kind){
		case FN_LAST:
			func = "last";
			break;
		case FN_POSITION:
			func = "position";
			break;
		case 224:
			func = "node";
			break;
		case 226:
			func = "text";
			break;
		// Other kinds, including 331, take their name from XPathEvaluator.opToString.
		default: func = XPathEvaluator.opToString(kind);
		}
		sb.append(func);		
		sb.append('(');
		if(args != null) XPathEvaluator.appendValue(sb, args, isHTML);
		sb.append(')');
		return sb.toString();
	}
}
