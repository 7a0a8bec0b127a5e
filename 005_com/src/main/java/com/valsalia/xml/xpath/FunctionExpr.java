/*
 * Evaluates a small set of XPath-style function calls, each identified by an integer id and given
 * at most two argument expressions. An instance is built either from an id directly or from a
 * LocationStep whose joined name is last, position or node. evaluate switches on the id and reads
 * the context object. toText rebuilds the call as name(args) for display.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.Indexable;
import com.dorlafen.global.SqlErrors;
import com.valsalia.xml.ExpressionEvaluator;
import com.valsalia.xml.XmlElement;

import java.sql.SQLException;

public class FunctionExpr implements ExpressionEvaluator {

    private int functionId;
    private ExpressionEvaluator[] arguments;
    public static final int FUNC_LAST = -2;
    public static final int FUNC_POSITION = -3;

    public int getFunctionId() {
        return functionId;
    }

    public FunctionExpr(int functionId) {
        this.functionId = functionId;
    }

    public FunctionExpr(int functionId, ExpressionEvaluator argument) {
        this(functionId);
        if (argument != null) {
            arguments = new ExpressionEvaluator[] {argument};
        }
    }

    /**
     * The step's joined name is compared without regard to case. Any name other than last,
     * position or node throws an SQLException with vendor code 787202, so no other id can be built
     * from a step.
     */
    public FunctionExpr(LocationStep step, ExpressionEvaluator argument) throws SQLException {
        String functionName = step.getJoined();
        if (functionName.equalsIgnoreCase("last")) {
            functionId = FUNC_LAST;
        } else if (functionName.equalsIgnoreCase("position")) {
            functionId = FUNC_POSITION;
        } else if (functionName.equalsIgnoreCase("node")) {
            functionId = 224;
        } else {
            throw SqlErrors.createSqlException(
                "err:FTST0009" + "Please contact us to support Fucntion " + step + ".",
                787202);
        }
        if (argument != null) {
            arguments = new ExpressionEvaluator[] {argument};
        }
    }

    public FunctionExpr(int functionId, ExpressionEvaluator first, ExpressionEvaluator second) {
        this.functionId = functionId;
        arguments = new ExpressionEvaluator[] {first, second};
    }

    public Object evaluate(Object context, XPathOptions options) {
        switch (functionId) {
        case 226: // text()
            // For an Indexable context, its value is wrapped in an XmlElement with an empty name
            // and flags 0. The element's value is then set to its own string form. Any other
            // context falls through to the node() case and is returned unchanged.
            if (context instanceof Indexable) {
                XmlElement element = new XmlElement("", ((Indexable) context).getValue2());
                element.setFlags((byte) 0);
                element.setValue(element.toString());
                return element;
            }
            // Otherwise handled like node()
        case 224: // node()
            return context;
        case FUNC_LAST:
            // An Indexable context yields its length, and any other context counts as a single
            // item. For example, an Indexable holding 4 entries gives 4.
            if (context instanceof Indexable) {
                return new Integer(((Indexable) context).length());
            } else {
                return new Integer(1);
            }
        case FUNC_POSITION:
            // Only an int[] context is understood, and its first slot is the position. Any other
            // context breaks out of the switch and the method returns null.
            if (context instanceof int[]) {
                int[] positions = (int[]) context;
                return new Integer(positions[0]);
            }
            break;
        case 331:
            // With no arguments, the context is reduced to a value through
            // XPathUtils.evaluateToValue. When arguments are present, the result is always TRUE.
            // Ids not handled in this switch return null.
            if (arguments == null) {
                return XPathUtils.evaluateToValue(context, options);
            } else {
                return Boolean.TRUE;
            }
        }
        return null;
    }

    public String toText(boolean display) {
        StringBuffer builder = new StringBuffer();
        String functionName;
        switch (functionId) {
        case 226:
            functionName = "text";
            break;
        case 224:
            functionName = "node";
            break;
        case FUNC_LAST:
            functionName = "last";
            break;
        case FUNC_POSITION:
            functionName = "position";
            break;
        default:
            // Every id other than 226, 224, last and position takes its name from operatorSymbol,
            // including 331, which evaluate handles.
            functionName = XPathUtils.operatorSymbol(functionId);
            break;
        }
        builder.append(functionName);
        builder.append('(');
        if (arguments != null) {
            XPathUtils.appendValue(builder, arguments, display);
        }
        builder.append(')');
        return builder.toString();
    }
}
