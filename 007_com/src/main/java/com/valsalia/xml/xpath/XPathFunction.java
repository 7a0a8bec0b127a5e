/*
 * Expression node for a small set of XPath functions, each identified by an integer id. The
 * LocationStep constructor maps the names last, position and node to ids and rejects any other
 * name with an exception. evaluate() computes a result from the target alone, and
 * toExpressionString() renders the call as name(args).
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.TreeNode;
import com.valsalia.xml.Expression;
import com.valsalia.xml.XmlNode;

import java.sql.SQLException;

public class XPathFunction implements Expression {
    private int functionId;
    private Expression[] arguments;
    /**
     * Negative ids, used for the two functions that this class names itself.
     */
    public static final int FN_LAST = -2;
    public static final int FN_POSITION = -3;

    public int getFunctionId() {
		return functionId;
	}

	public XPathFunction(int functionId) {
    	this.functionId = functionId;
    }

    /**
     * A null argument leaves arguments null, which evaluate and toExpressionString treat as a call
     * with no arguments.
     */
    public XPathFunction(int functionId, Expression argument) {
        this(functionId);
        if (argument != null) {
            arguments = new Expression[] { argument };
        }
    }

    public XPathFunction(LocationStep step, Expression argument) throws SQLException {
        String name = step.getPath();
        // Names are compared ignoring case, so "LAST" and "Position" are accepted too.
        if (name.equalsIgnoreCase("last")) {
            functionId = FN_LAST;
        } else if (name.equalsIgnoreCase("position")) {
            functionId = FN_POSITION;
        } else if (name.equalsIgnoreCase("node")) {
            // node()
            functionId = 224;
        } else {
            throw ExceptionFactory.create("err:FTST0009" + "Please contact us to support Fucntion " + step + ".", 787202);
        }
        if (argument != null) {
            arguments = new Expression[] {argument};
        }
    }

    public XPathFunction(int functionId, Expression arg1, Expression arg2) {
        this.functionId = functionId;
        arguments = new Expression[] {arg1, arg2};
    }

    public Object evaluate(Object target, XPathOptions context) {
        Object result = null;
        switch (functionId) {
        // last() is the target's child count, so a TreeNode with 4 children gives 4; any other
        // target counts as 1.
        case FN_LAST:
            if (target instanceof TreeNode) {
                result = new Integer(((TreeNode)target).getChildCount());
            } else {
                result = new Integer(1);
            }
            break;
        case 331:
            // Without arguments the target is unwrapped through XPathUtils with the context; with
            // arguments the result is TRUE and the arguments are not evaluated.
            if (arguments == null) {
                result = XPathUtils.unwrapValue(target, context);
            } else {
                result = Boolean.TRUE;
            }
            break;
        case 226:
            // text()
            if (target instanceof TreeNode) {
                // Builds an unnamed node of type 0 holding the target's value, then replaces that
                // value with the node's own string form.
                XmlNode text_node = new XmlNode("", ((TreeNode)target).getValue());
                text_node.setNodeType((byte) 0);
                text_node.setValue(text_node.toString());
                result = text_node;
                break;
            }
            // any other target is returned unchanged, as for node()
        case 224:
            result = target;
            break;
        case FN_POSITION:
            // position() reads the first element of an int[] target; any other target gives null,
            // as do ids that match no case.
            if (target instanceof int[]) {
                int[] positions = (int[])target;
                result = new Integer(positions[0]);
            }
            break;
        }
        return result;
    }

    public String toExpressionString(boolean xpath) {
        StringBuffer buffer = new StringBuffer();
        String name;
        switch (functionId)
        {
        case FN_LAST:
            name = "last";
            break;
        case 224:
            name = "node";
            break;
        case 226:
            name = "text";
            break;
        case FN_POSITION:
            name = "position";
            break;
        default:
            // Ids without a fixed name here, such as 331, get their name from
            // XPathUtils.operatorName.
            name = XPathUtils.operatorName(functionId);
            break;
        }
        buffer.append(name);
        buffer.append('(');
        // With no arguments the output is just the name and empty parentheses, for example
        // "last()".
        if (arguments != null) {
            XPathUtils.appendValue(buffer, arguments, xpath);
        }
        buffer.append(')');
        return buffer.toString();
    }
}
