/*
 * Compiles XPath text into Expression arrays, evaluates steps, operators and predicates against
 * XmlNode and TreeNode trees, and reads, writes or detaches values along LocationStep paths.
 * compile turns the PredicateList produced by XPathStatement into an Expression[]. collectMatches
 * and collectMatchesRecursive walk a tree and fill three shared structures: an ExprList of steps,
 * a SymbolTable keyed by step key, and an IntList of absolute step positions. buildArgumentArray
 * then maps a root node's attributes and children into an array indexed like TableContext.steps.
 * setNodeValue, setNodeValueRecursive and getNodeValue each handle one level of a LocationStep per
 * call, from level 0 up to getDepth()-1, while the remaining helpers read child elements and
 * attributes as strings, ints or booleans with defaults.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.TreeNode;
import com.dorlafen.global.IntList;
import com.dorlafen.global.NameIndex;
import com.dorlafen.global.NamedNode;
import com.dorlafen.global.Sentinels;
import com.dorlafen.global.SymbolTable;
import com.dorlafen.global.ValueUtil;
import com.dorlafen.json.JsonCursor;
import com.dorlafen.json.JsonList;
import com.dorlafen.json.JsonObject;
import com.dorlafen.json.JsonObject;
import com.dorlafen.json.JsonUtils;
import com.valsalia.country.Operators;
import com.valsalia.sql.ParserPool;
import com.valsalia.xml.AttDef;
import com.valsalia.xml.AttributeNameTest;
import com.valsalia.xml.ElementAttributes;
import com.valsalia.xml.Expression;
import com.valsalia.xml.Formatter;
import com.valsalia.xml.PathWalker;
import com.valsalia.xml.QualifiedName;
import com.valsalia.xml.XmlNode;

import java.sql.SQLException;

/**
 * XPath parsing, compilation, and evaluation utilities.
 */
public class XPathUtils
{
    /**
     * Only the last expression is examined, and an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static  boolean testLastStep(Expression[] exprs)
    {
        return isTruthy(exprs[exprs.length - 1]);
    }
    /**
     * Returns a flag that depends on the type. A LocationStep reports isAttribute, a SingleOpExpr
     * reports isAttributeAxis, and a FilterExpression reports isNodeSet. A string counts only when
     * it starts with '@', and a QualifiedName is judged by its qualified-name text. Anything else,
     * including null, gives false.
     */
    public static  boolean isTruthy(Object expr)
    {
        String text;
        if (expr instanceof LocationStep)
        {
            return ((LocationStep)expr).isAttribute();
        }
        if (expr instanceof SingleOpExpr)
        {
            return ((SingleOpExpr)expr).isAttributeAxis();
        }
        if (expr instanceof FilterExpression)
        {
            return ((FilterExpression)expr).isNodeSet();
        }
        if (expr instanceof String)
        {
            text = (String)expr;
            // An empty string gives false without reaching charAt(0). For example, "@id" gives
            // true and "id" gives false.
            return text.length() > 0 && text.charAt(0) == '@';
        }
        if (expr instanceof QualifiedName)
        {
            // Recurses once with the qualified-name string, so the result comes from the String
            // case above; a null name gives false.
            return isTruthy(((QualifiedName)expr).getQualifiedName());
        }
        return false;
    }
    /**
     * Renders the value into a fresh buffer through appendValue, so a null value gives the empty
     * string.
     */
    public static  String toStringValue(Object value, boolean ignoreCase)
    {
        StringBuffer buffer = new StringBuffer();
        appendValue(buffer, value, ignoreCase);
        return buffer.toString();
    }
    /**
     * Flattens ExprList and Object[] values recursively into comma-separated text, lets a
     * Formatter render itself using the ignoreCase flag, and uses toString for anything else. A
     * null item appends nothing but still gets its separating comma, so the items a, null and b
     * give "a,,b".
     */
    public static  void appendValue(StringBuffer buffer, Object value, boolean ignoreCase)
    {
        if (value instanceof ExprList)
        {
            ExprList items = (ExprList)value;
            for (int i = 0; i < items.size(); i++)
            {
                if (i > 0)
                {
                    buffer.append(',');
                }
                appendValue(buffer, items.get(i), ignoreCase);
            }
        }
        else if (value instanceof Object[])
        {
            Object[] elements = (Object[])value;
            for (int i = 0; i < elements.length; i++)
            {
                if (i > 0)
                {
                    buffer.append(',');
                }
                appendValue(buffer, elements[i], ignoreCase);
            }
        }
        else if (value instanceof Formatter)
        {
            // Formatter is tested before the generic branch, so its own format output replaces
            // toString.
            buffer.append(((Formatter)value).format(ignoreCase));
        }
        else if (value != null)
        {
            buffer.append(value.toString());
        }
    }
    /**
     * Reduces an expression or name to its plain name text. Strings pass through, a QualifiedName
     * gives its qualified name, and a FilterExpression is unwrapped to its inner expression. A
     * ColumnRef gives its first name, any XPathFunction becomes "*", and a SingleOpExpr recurses
     * into its operand. Every other value uses toString, so a null value throws
     * NullPointerException.
     */
    public static  String stringValue(Object value, boolean deep)
    {
        if (value instanceof String)
        {
            return (String)value;
        }
        if (value instanceof QualifiedName)
        {
            return ((QualifiedName)value).getQualifiedName();
        }
        if (value instanceof FilterExpression)
        {
            return stringValue(((FilterExpression)value).getExpr(), deep);
        }
        if (value instanceof ColumnRef)
        {
            return ((ColumnRef)value).getNameAt(0);
        }
        if (value instanceof XPathFunction)
        {
            return "*";
        }
        if (value instanceof SingleOpExpr)
        {
            SingleOpExpr op = (SingleOpExpr)value;
            Expression target;
            switch (op.op)
            {
                case 31:
                case 32:
                case 101:
                    target = op.operand;
                    break;
                default:
                    target = op.operand;
                    break;
            }
            if (op.op == 76 && deep)
            {
                target = op.operand;
            }
            return stringValue(target, deep);
        }
        return value.toString();
    }
    /**
     * Trims the text, parses it with a new XPathStatement and accepts exactly one top-level
     * expression. Null or blank input compiles to a SingleOpExpr with op 32 and no operand;
     * operatorName renders op 32 as "//".
     */
    public static  Expression[] compile(String xpath) throws SQLException
    {
        PredicateList filters;
        try
        {
            if (xpath != null)
            {
                // Whitespace is dropped first, so a string of only spaces counts as empty.
                xpath = xpath.trim();
            }
            if (xpath == null || xpath.length() == 0)
            {
                filters = new PredicateList(new SingleOpExpr(32, null));
            }
            else
            {
                XPathStatement parser = new XPathStatement();
                filters = parser.parseExpression(xpath);
            }
            // Two or more expressions are rejected with code 270337, the same code the catch block
            // below uses for invalid xpath text.
            if (filters.size() > 1)
            {
                throw ExceptionFactory.create("Met more than one xpath single expression in " + xpath, 270337);
            }
            Expression first = filters.get(0);
            // When the single expression is a ValueNode already holding an Expression[], that
            // stored array is returned directly instead of being wrapped in a one-element array.
            if (first instanceof ValueNode)
            {
                ValueNode v = (ValueNode)first;
                if (v.value instanceof Expression[])
                {
                    return (Expression[])v.value;
                }
            }
            return new Expression[] { first };
        }
        catch (SQLException e)
        {
            // Three error codes pass through unchanged. Any other SQLException, including the one
            // thrown above for several expressions, is replaced by a new exception with code
            // 270337 and the message prefixed by "Invalid xpath: ".
            switch (e.getErrorCode())
            {
                case 787201:
                case 787202:
                case 787203:
                    break;
                default:
                    e = ExceptionFactory.create("Invalid xpath: " + e.getMessage(), 270337);
                    break;
            }
            throw e;
        }
    }
    /**
     * Translates local operator codes into the codes that Operators.applyOperator takes. Both
     * comparison families, 51-56 and 61-66, map to the same targets pair by pair. An unlisted code
     * comes back negated, so 2 gives -2.
     */
    private static  int mapOperatorCode(int op)
    {
        switch (op)
        {
            case 1:
                return 1051;
            case 3:
                return 1053;
            case 4:
                return 1054;
            case 6:
                return 1055;
            case 11:
                return 1042;
            case 12:
                return 1043;
            case 21:
                return 1011;
            case 22:
                return 1013;
            case 51:
            case 61:
                return 1036;
            case 52:
            case 62:
                return 1035;
            case 53:
            case 63:
                return 1032;
            case 54:
            case 64:
                return 1034;
            case 55:
            case 65:
                return 1031;
            case 56:
            case 66:
                return 1033;
            default:
                return -op;
        }
    }
    /**
     * Gives the display symbol or keyword for a code. Codes 3 and 101 both render as "*", 331
     * renders as the empty string, and an unlisted code such as 7 gives "unknown 7".
     */
    public static  String operatorName(int op)
    {
        switch (op)
        {
            case 1:
                return "+";
            case 2:
                return "=";
            case 3:
                return "*";
            case 11:
                return "AND";
            case 12:
                return "OR";
            case 21:
                return "UNION";
            case 22:
                return "INTERSECT";
            case 31:
                return "/";
            case 32:
                return "//";
            case 51:
            case 61:
                return "==";
            case 52:
            case 62:
                return "!=";
            case 53:
            case 63:
                return "<";
            case 54:
            case 64:
                return "<=";
            case 55:
            case 65:
                return ">";
            case 56:
            case 66:
                return ">=";
            case 76:
                return "@";
            case 101:
                return "*";
            case 201:
                return "document-node";
            case 219:
                return "empty-sequence";
            case 229:
                return "attribute";
            case 331:
                return "";
            default:
                return "unknown " + op;
        }
    }
    /**
     * Handles the codes that operatorName renders as +, *, AND, OR, UNION, INTERSECT and the six
     * comparisons. Each is mapped by mapOperatorCode and applied by Operators.applyOperator using
     * ctx.mode. Any other code, and any SQLException raised by the operator, gives null.
     */
    public static  Object evaluateOperator(int op, Object left, Object right, XPathOptions ctx)
    {
        switch (op)
        {
            case 1:
            case 3:
            case 11:
            case 12:
            case 21:
            case 22:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
                try
                {
                    return Operators.applyOperator(mapOperatorCode(op), left, right, ctx.mode, null);
                }
                catch (SQLException e)
                {
                    return null;
                }
            default:
                return null;
        }
    }
    /**
     * Builds a LocationStep in one of three ways. A name that TableContext.specialNameCode maps to
     * a positive code keeps its full text and takes that code as its kind. A name starting with
     * '@' loses the '@' and gets its attribute cache set to TRUE. Any other name, including an
     * empty one, becomes a step with the attribute cache set to FALSE. The special check runs
     * first, so a special name never goes through the '@' branch.
     */
    public static  LocationStep createStep(String name)
    {
        LocationStep step = null;
        int kind = TableContext.specialNameCode(name);
        if (kind > 0)
        {
            step = new LocationStep(name); 
            step.setKind(kind);
            step.setAttributeCache(Boolean.FALSE);
        } else if (name.length() > 0 && name.charAt(0) == '@')
        {
            step = new LocationStep(name.substring(1));
            step.setAttributeCache(Boolean.TRUE); 
        }
        else
        {
            step = new LocationStep(name);
            step.setAttributeCache(Boolean.FALSE);
        }
        return step;
    }
    /**
     * Builds the step for a named node and registers it. If a step with the same key is already
     * registered, that step is returned instead, so repeated names share one LocationStep.
     */
    private static  LocationStep resolveNodeWithParent(NamedNode node, int index, LocationStep parent, ExprList steps, SymbolTable names, XPathOptions ctx)
    {
        return registerStep(steps, names, createNodeStep(node, index, parent, steps, ctx), ctx);
    }
    /**
     * A root-level step (no parent) carries the child index. A nested step carries its future
     * position in steps together with ctx.hyphenForName.
     */
    private static  LocationStep createNodeStep(NamedNode node, int index, LocationStep parent, ExprList steps, XPathOptions ctx)
    {
        LocationStep step = null;
        if (parent == null)
        {
            step = new LocationStep(node.getName(), index);
        }
        else
        {
            // steps.size() is the position the step will take if registerStep adds it. If a step
            // with an equal key already exists, this new step is dropped.
            step = new LocationStep(steps.size(), parent, node.getName(), ctx.hyphenForName);
        }
        // A node with an empty name has its step marked referenced as soon as it is created.
        if (node.getName().length() == 0)
        {
            step.setReferenced(true);
        }
        return step;
    }
    /**
     * Deduplicates by getKey. The first step with a given key is stored in both names and steps,
     * and later steps with that key give way to it. The two must stay paired, because callers find
     * a step's position with steps.indexOf on the step this method returns.
     */
    private static  LocationStep registerStep(ExprList steps, SymbolTable names, LocationStep step, XPathOptions ctx)
    {
        LocationStep existing = (LocationStep)names.get(step.getKey());
        if (existing == null)
        {
            existing = step;
            names.put(existing.getKey(), existing);
            steps.add(existing);
        }
        return existing;
    }
    /**
     * Adds an attribute step under the key "@" followed by the step's own key, and returns
     * nothing. A repeated key keeps the first step and its index, so a later duplicate attribute
     * name is ignored.
     */
    private static  void registerAttributeStep(ExprList steps, SymbolTable names, String attributeName, int index, XPathOptions ctx)
    {
        LocationStep step = new LocationStep(attributeName, index);
        step.setAttributeCache(Boolean.TRUE);
        String key = "@" + step.getKey();
        if (names.get(key) == null)
        {
            names.put(key, step);
            steps.add(step);
        }
    }
    /**
     * Registers a LocationStep in steps/names for every named child reachable from node, and
     * records in absoluteSteps the steps that sit over a type 33 container. Returns true when a
     * child of an unlisted kind was met, or when the loop ended at index 0 because the first slot
     * was Sentinels.END or childCount was 0.
     */
    protected static  boolean collectMatches(
        TableContext context,
        ExprList steps,
        SymbolTable names,
        IntList absoluteSteps,
        TreeNode node,
        int childCount,
        XPathOptions ctx,
        LocationStep parent,
        int depth)
    {
        LocationStep currentParent = parent;
        // In recursive mode a parent over a type 33 node is marked absolute once. Its position
        // goes into absoluteSteps, and that list never grows past ctx.maxStuffColumnCount entries.
        if (context.context.stuffAutomatically && node.getType() == 33 && currentParent != null && !currentParent.isAbsolute()
            && absoluteSteps.size() < ctx.maxStuffColumnCount)
        {
            absoluteSteps.add(steps.indexOf(currentParent));
            currentParent.setAbsolute(true);
        }
        // At depth 0 a parent that is not absolute is dropped, so unnamed children at this level
        // pass no parent down. An absolute parent is kept and handed to those children.
        if (depth == 0 && currentParent != null && !currentParent.isAbsolute())
        {
            currentParent = null;
        }
        // Depth limit: with maxStuffLevel 2, calls at depth 0 and 1 scan their children and a call
        // at depth 2 returns false at once. The absolute marking above runs before this check, so
        // it still applies at the limit.
        if (depth >= ctx.maxStuffLevel)
        {
            return false;
        }
        // Only the depth-0 call registers attribute steps. The schema's declared attributes come
        // first with their schema positions, then the element's own attribute name tests with
        // their positions in that list. A name already registered from the schema keeps its schema
        // index.
        if (depth == 0 && node instanceof XmlNode)
        {
            XmlNode element = (XmlNode)node;
            ElementAttributes schema = element.getSchema();
            // The instanceof test also skips a null schema.
            if (schema instanceof ElementAttributes)
            {
                AttDef[] attrs = schema.attributes;
                for (int i = 0; i < attrs.length; i++)
                {
                    registerAttributeStep(steps, names, attrs[i].getName(), i, ctx);
                }
            }
            // getChildren holds either a single AttributeNameTest, which gets index 0, or an
            // ExprList of them.
            Object children = element.getChildren();
            if (children != null)
            {
                if (children instanceof ExprList)
                {
                    ExprList list = (ExprList)children;
                    for (int i = 0; i < list.size(); i++)
                    {
                        registerAttributeStep(steps, names, ((AttributeNameTest)list.get(i)).getName(), i, ctx);
                    }
                }
                else
                {
                    registerAttributeStep(steps, names, ((AttributeNameTest)children).getName(), 0, ctx);
                }
            }
        }
        boolean hasUnknown = false;
        // index is declared outside the loop so that the return value can tell whether the scan
        // stopped at once, either because childCount was 0 or because the first slot was END.
        int index = 0;
        for (; index < childCount; index++)
        {
            Object child = node.getChild(index);
            if (child == Sentinels.END)
            {
                break;
            }
            if (child instanceof TreeNode)
            {
                TreeNode exprChild = (TreeNode)child;
                // Only the five listed type codes are walked. Any other TreeNode type, or a
                // non-null child that is not a TreeNode, sets hasUnknown. Null children are
                // skipped without effect.
                switch (exprChild.getType())
                {
                    case -94:
                    case 31:
                    case 32:
                    case 33:
                    case 35:
                        // An unnamed child, or a child with an empty name, inherits currentParent
                        // instead of getting its own step.
                        LocationStep current = currentParent;
                        if (child instanceof NamedNode)
                        {
                            NamedNode named = (NamedNode)child;
                            if (named.getName().length() > 0)
                            {
                                // At depth 0 the new step is built with no parent and so carries
                                // its child index.
                                current = resolveNodeWithParent(
                                    named,
                                    index,
                                    depth == 0 ? null : currentParent,
                                    steps,
                                    names,
                                    ctx);
                            }
                        }
                        // The walk descends only in stuffAutomatically mode; otherwise only the
                        // named children at this level are registered.
                        if (context.context.stuffAutomatically)
                        {
                            int before = steps.size();
                            // The flag is read before descending so the check after the call can
                            // see whether new steps appeared below current. For example, with 5
                            // steps before and 7 after, current becomes referenced.
                            boolean wasReferenced = current != null && current.isReferenced();
                            // The same childCount is passed to every nested call, so each nested
                            // node is scanned for at most that many slots. A type 33 child is
                            // descended without raising depth, so nested type 33 nodes do not
                            // count against maxStuffLevel. The nested call's return value is
                            // ignored.
                            collectMatches(
                                context,
                                steps,
                                names,
                                absoluteSteps,
                                exprChild,
                                childCount,
                                ctx,
                                current,
                                depth + (exprChild.getType() == 33 ? 0 : 1));
                            if (!wasReferenced && current != null && before < steps.size())
                            {
                                current.setReferenced(true);
                            }
                        }
                        break;
                    default:
                        hasUnknown = true;
                        break;
                }
            }
            else if (child != null)
            {
                hasUnknown = true;
            }
        }
        // For example, three named type 32 children with childCount 3 give false, while childCount
        // 0, or END in the first slot, gives true.
        return hasUnknown || index == 0;
    }
    /**
     * Registers steps below a node in the same shared structures as collectMatches, with three
     * differences. The node itself gets a step when it is named and below depth 0. The depth limit
     * is fixed at 3 instead of ctx.maxStuffLevel. Named children get steps under the current
     * parent and, in stuffAutomatically mode, each of their TreeNode children is walked by
     * collectMatches at depth+1. Nothing is returned.
     */
    private static  void collectMatchesRecursive(
        TableContext context,
        ExprList steps,
        SymbolTable names,
        IntList absoluteSteps,
        TreeNode node,
        int childCount,
        XPathOptions ctx,
        LocationStep parent,
        int depth)
    {
        LocationStep currentParent = parent;
        // The node's own step is created with child index 0 under the incoming parent, and that
        // parent is marked referenced because it now has a child step.
        if (node instanceof NamedNode && depth != 0 && ((NamedNode)node).getName().length() > 0)
        {
            if (currentParent != null)
            {
                currentParent.setReferenced(true);
            }
            currentParent = resolveNodeWithParent((NamedNode)node, 0, currentParent, steps, names, ctx);
        }
        // The node's step is registered before this check, so a node at depth 3 still gets a step
        // but none of its children are visited.
        if (depth >= 3)
        {
            return;
        }
        // The starting size lets the end of the method mark currentParent referenced if anything
        // was added below it, including attribute steps registered at depth 0.
        int startSize = steps.size();
        if (depth == 0 && node instanceof XmlNode)
        {
            XmlNode element = (XmlNode)node;
            ElementAttributes schema = element.getSchema();
            if (schema instanceof ElementAttributes)
            {
                AttDef[] attrs = schema.attributes;
                for (int i = 0; i < attrs.length; i++)
                {
                    registerAttributeStep(steps, names, attrs[i].getName(), i, ctx);
                }
            }
            Object children = element.getChildren();
            if (children != null)
            {
                if (children instanceof ExprList)
                {
                    ExprList list = (ExprList)children;
                    for (int i = 0; i < list.size(); i++)
                    {
                        registerAttributeStep(steps, names, ((AttributeNameTest)list.get(i)).getName(), i, ctx);
                    }
                }
                else
                {
                    registerAttributeStep(steps, names, ((AttributeNameTest)children).getName(), 0, ctx);
                }
            }
        }
        boolean hasUnknown = false;
        Object child;
        for (int index = 0; index < childCount; index++)
        {
            child = node.getChild(index);
            if (child == Sentinels.END)
            {
                break;
            }
            if (child instanceof TreeNode)
            {
                TreeNode exprChild = (TreeNode)child;
                switch (exprChild.getType())
                {
                    case -94:
                    case 31:
                    case 32:
                    case 35:
                        // A named child with an empty name is passed over without effect, while an
                        // unnamed TreeNode of these types sets hasUnknown.
                        if (child instanceof NamedNode)
                        {
                            NamedNode named = (NamedNode)child;
                            if (named.getName().length() > 0)
                            {
                                LocationStep namedParent = resolveNodeWithParent(
                                    named,
                                    index,
                                    currentParent,
                                    steps,
                                    names,
                                    ctx);
                                // The size is taken after the child's own step is registered, so
                                // namedParent is marked referenced only when collectMatches adds
                                // steps for grandchildren.
                                int before = steps.size();
                                if (context.context.stuffAutomatically)
                                {
                                    // Grandchildren are read until Sentinels.END, without the
                                    // childCount limit. Each TreeNode grandchild is walked by
                                    // collectMatches with namedParent as its parent.
                                    for (int i = 0; (child = exprChild.getChild(i)) != Sentinels.END; i++)
                                    {
                                        if (child instanceof TreeNode)
                                        {
                                            collectMatches(
                                                context,
                                                steps,
                                                names,
                                                absoluteSteps,
                                                (TreeNode)child,
                                                childCount,
                                                ctx,
                                                namedParent,
                                                depth + 1);
                                        }
                                    }
                                }
                                if (before < steps.size())
                                {
                                    namedParent.setReferenced(true);
                                }
                            }
                        }
                        else
                        {
                            hasUnknown = true;
                        }
                        break;
                    case 33:
                        if (child instanceof NamedNode)
                        {
                            NamedNode named = (NamedNode)child;
                            if (named.getName().length() > 0)
                            {
                                LocationStep namedParent = resolveNodeWithParent(
                                    named,
                                    index,
                                    currentParent,
                                    steps,
                                    names,
                                    ctx);
                                int before = steps.size();
                                // The capacity of absoluteSteps is checked once before the loop.
                                // namedParent is marked absolute only when it has at least one
                                // TreeNode grandchild, and its position in steps is recorded
                                // before the first grandchild is walked.
                                if (context.context.stuffAutomatically && absoluteSteps.size() < ctx.maxStuffColumnCount)
                                {
                                    for (int i = 0; (child = exprChild.getChild(i)) != Sentinels.END; i++)
                                    {
                                        if (child instanceof TreeNode)
                                        {
                                            if (!namedParent.isAbsolute())
                                            {
                                                // The position of namedParent in steps is recorded.
                                                absoluteSteps.add(steps.indexOf(namedParent));
                                                namedParent.setAbsolute(true);
                                            }
                                            collectMatches(
                                                context,
                                                steps,
                                                names,
                                                absoluteSteps,
                                                (TreeNode)child,
                                                childCount,
                                                ctx,
                                                namedParent,
                                                depth + 1);
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            hasUnknown = true;
                        }
                        break;
                    default:
                        hasUnknown = true;
                        break;
                }
            }
            else if (child != null)
            {
                hasUnknown = true;
            }
            // Past index 10, any unknown child seen so far ends the scan. For example, an unknown
            // child at index 3 lets scanning continue until index 11 has been processed, and the
            // loop then stops.
            if (hasUnknown && index > 10)
            {
                break;
            }
        }
        if (currentParent != null && startSize < steps.size())
        {
            currentParent.setReferenced(true);
        }
    }
    /**
     * Builds one value for each entry of context.steps. Slot 0 is the root itself. The row and
     * column slots are evaluated when their steps have the matching special kinds. Declared and
     * actual attributes are placed by context.nameIndex, and named children by context.indexMap. A
     * later stage overwrites an earlier one that used the same slot, slots that nothing matches
     * stay null, and an empty steps array makes the slot-0 store throw.
     */
    public static  Object[] buildArgumentArray(Object root, TableContext context) throws SQLException
    {
        Object[] result = new Object[context.steps.length];
        result[0] = root;
        // A negative rowIndex or colIndex skips that slot, as does a step whose kind is not the
        // expected special code.
        if (context.rowIndex >= 0 && context.steps[context.rowIndex].getKind() == 100002)
        {
            result[context.rowIndex] = evaluateExpression(root, context.steps[context.rowIndex], context.context);
        }
        if (context.colIndex >= 0 && context.steps[context.colIndex].getKind() == 100003)
        {
            result[context.colIndex] = evaluateExpression(root, context.steps[context.colIndex], context.context);
        }
        if (context.nameIndex.size() > 0 && root instanceof XmlNode)
        {
            fillArrayByName(result, (XmlNode)root, context.nameIndex);
        }
        if (root instanceof TreeNode)
        {
            TreeNode node = (TreeNode)root;
            if (context.indexMap.size() > 0)
            {
                Object child;
                // For a type 32 root each child's name is looked up as it is. For other types an
                // empty name is replaced by "__child__" plus its 1-based position, so the third
                // nameless child is looked up as "__child__3".
                switch (node.getType())
                {
                    case 32:
                        for (int i = 0; (child = node.getChild(i)) != Sentinels.END; i++)
                        {
                            if (child instanceof NamedNode)
                            {
                                NamedNode named = (NamedNode)child;
                                // The lookup uses both the node's hashCode and its name, and a
                                // negative result leaves the slot untouched.
                                int idx = context.indexMap.indexOf(named.hashCode(), named.getName());
                                if (idx >= 0)
                                {
                                    result[idx] = child;
                                }
                            }
                        }
                        break;
                    default:
                        for (int i = 0; (child = node.getChild(i)) != Sentinels.END; i++)
                        {
                            if (child instanceof NamedNode)
                            {
                                NamedNode named = (NamedNode)child;
                                String name = named.getName();
                                if (name.length() == 0)
                                {
                                    name = "__child__" + (i + 1);
                                }
                                int idx = context.indexMap.indexOf(named.hashCode(), name);
                                if (idx >= 0)
                                {
                                    result[idx] = child;
                                }
                            }
                        }
                        break;
                }
            }
        }
        return result;
    }
    /**
     * Places declared defaults first and then the element's own attribute values, each into the
     * slot that names.indexOf returns, so a value present on the element overwrites its default.
     * Declared attributes with a null default are skipped.
     */
    private static  void fillArrayByName(Object[] values, XmlNode node, NameIndex names)
    {
        ElementAttributes schema = node.getSchema();
        if (schema instanceof ElementAttributes)
        {
            AttDef[] attrs = schema.attributes;
            for (int i = 0; i < attrs.length; i++)
            {
                if (attrs[i].defaultValue != null)
                {
                    int idx = names.indexOf(attrs[i].hashCode(), attrs[i].getName());
                    if (idx >= 0)
                    {
                        values[idx] = attrs[i].defaultValue;
                    }
                }
            }
        }
        Object children = node.getChildren();
        if (children != null)
        {
            if (children instanceof ExprList)
            {
                ExprList list = (ExprList)children;
                for (int i = 0; i < list.size(); i++)
                {
                    AttributeNameTest attr = (AttributeNameTest)list.get(i);
                    int idx = names.indexOf(attr.hashCode(), attr.getName());
                    if (idx >= 0)
                    {
                        values[idx] = attr.getTrueValue();
                    }
                }
            }
            else
            {
                AttributeNameTest attr = (AttributeNameTest)children;
                int idx = names.indexOf(attr.hashCode(), attr.getName());
                if (idx >= 0)
                {
                    values[idx] = attr.getTrueValue();
                }
            }
        }
    }
    /**
     * Places values the same way as fillArrayByName, but takes slot numbers from a SymbolTable
     * that maps names to Number values. Names whose entry is not a Number, including missing
     * names, are ignored.
     */
    private static  void fillArrayByIndex(Object[] values, XmlNode node, SymbolTable index)
    {
        ElementAttributes schema = node.getSchema();
        if (schema instanceof ElementAttributes)
        {
            AttDef[] attrs = schema.attributes;
            for (int i = 0; i < attrs.length; i++)
            {
                if (attrs[i].defaultValue != null)
                {
                    Object idx = index.get(attrs[i].getName());
                    if (idx instanceof Number)
                    {
                        values[((Number)idx).intValue()] = attrs[i].defaultValue;
                    }
                }
            }
        }
        Object children = node.getChildren();
        if (children != null)
        {
            if (children instanceof ExprList)
            {
                ExprList list = (ExprList)children;
                for (int i = 0; i < list.size(); i++)
                {
                    AttributeNameTest attr = (AttributeNameTest)list.get(i);
                    Object idx = index.get(attr.getName());
                    if (idx instanceof Number)
                    {
                        values[((Number)idx).intValue()] = attr.getTrueValue();
                    }
                }
            }
            else
            {
                AttributeNameTest attr = (AttributeNameTest)children;
                Object idx = index.get(attr.getName());
                if (idx instanceof Number)
                {
                    values[((Number)idx).intValue()] = attr.getTrueValue();
                }
            }
        }
    }
    /**
     * Clears or removes one child slot of a container. When the value is an XmlNode, only index 0
     * is accepted, and it calls clear on the container itself. When the value is an ExprList, an
     * in-range index is removed if remove is true and set to null otherwise. Negative indexes and
     * non-containers are ignored.
     */
    public static  void removeChildAt(TreeNode node, long index, boolean remove)
    {
        if (index < 0 || !JsonUtils.isContainer(node))
        {
            return;
        }
        if (node.getValue() instanceof XmlNode && index == 0)
        {
            node.clear();
        }
        else if (node.getValue() instanceof ExprList)
        {
            ExprList list = (ExprList)node.getValue();
            // For a list of 3 entries, index 3 or higher does nothing.
            if (list.size() > index)
            {
                if (remove)
                {
                    list.removeAt(index);
                }
                else
                {
                    list.setAt(index, null);
                }
            }
        }
    }
    /**
     * Finds the XmlNode at a position of a container and writes values into it through
     * fillFromNode. For index 0 that is the container's XmlNode value; otherwise it is the list
     * entry at index. A list entry that is not an XmlNode, or any other value, leaves everything
     * unchanged.
     */
    public static  void fillFromChild(TreeNode parent, long index, TableContext context, Object[] values)
        throws SQLException
    {
        if (!JsonUtils.isContainer(parent))
        {
            return ;
        }
        if (parent.getValue() instanceof XmlNode && index == 0)
        {
            fillFromNode((XmlNode)parent.getValue(), context, values);
        }
        else if (parent.getValue() instanceof ExprList)
        {
            ExprList list = (ExprList)parent.getValue();
            if (list.getAt(index) instanceof XmlNode)
            {
                fillFromNode((XmlNode)list.getAt(index), context, values);
            }
        }
    }
    /**
     * Writes only when the node's name matches context.tableName. values[i] is written along
     * context.steps[i], so values must not be longer than steps.
     */
    private static  void fillFromNode(XmlNode node, TableContext context, Object[] values) throws SQLException
    {
        if (node.matchesName(context.tableName, context.context))
        {
            for (int i = 0; i < values.length; i++)
            {
                setNodeValue(node, context.steps[i], values[i], context.context, 0);
            }
        }
    }

    // Walks the path from the given level, creating missing child elements, and stores the value at its end.
    public static void setNodeValue(XmlNode target, LocationStep path, Object value, XPathOptions ctx, int level) throws SQLException
    {
        // An attribute at the last level is written as text through ValueUtil.toText, together
        // with the step's index, instead of creating a child element.
        if ( path.isAttribute() && (path.getDepth()-1 == level) )
        {
            target.updateAttribute(path.getNameAt(path.getDepth()-1), ValueUtil.toText(value, null), path.getIndex(), ctx);
        }
        else
        {
            XmlNode node = null;
            // The child name for this level is the path's expression at level, reduced to text by
            // stringValue.
            String childName = stringValue(path.getExprAt(level), false);
            // A target that is not an object node gets a new child that becomes its whole value.
            if ( !JsonUtils.isObjectNode(target) )
            {
                node = target.createSibling(childName);
                target.setValue(node);
            }
            else if ( target.getContent() instanceof XmlNode )
            {
                XmlNode child = (XmlNode)target.getContent();
                // A lone child with a different name is turned into a two-entry list holding that
                // child and the new one, so the existing child is kept.
                if ( JsonUtils.matchesNode(child, childName, ctx.ignoreCase) )
                {
                    node = child;
                }
                else
                {
                    ExprList list = new ExprList();
                    list.add(child);
                    target.setValue(list);
                    node = target.createSibling(childName);
                    list.add(node);
                }
            }
            else if ( target.getContent() instanceof ExprList )
            {
                ExprList list = (ExprList)target.getContent();
                // The first matching element in the list is reused, and a new child is appended
                // only when none matches.
                for (int i=0; i<list.size(); i++)
                {
                    if ( list.get(i) instanceof XmlNode )
                    {
                        XmlNode child = (XmlNode)list.get(i);
                        if ( JsonUtils.matchesNode(child, childName, ctx.ignoreCase) )
                        {
                            node = child;
                            break;
                        }
                    }
                }
                if ( node == null )
                {
                    node = target.createSibling(childName);
                    list.add(node);
                }
            }
            // For an attribute path a/b/@c of depth 3, level 0 finds or creates a, level 1 finds
            // or creates b and recurses, and level 2 writes attribute c on b in the first branch.
            // For an element path, the call at level depth-1 sets the value on the child it found
            // or created.
            if ( !path.isAttribute() && (path.getDepth()-1 == level) )
                node.setValue(value);
            else
                setNodeValue(node, path, value, ctx, level+1);
        }
    }

    /**
     * For each i, works on the node found along root.steps[fromIndexes[i]]. When fromNodes[i] is
     * true, an element found there is renamed to, or an attribute there is set to, the string of
     * the last expression of fromPaths[i]. Otherwise the value is detached by getNodeValue and, if
     * it is not null, written along fromPaths[i]. fromPaths and fromNodes must be at least as long
     * as fromIndexes.
     */
    protected static void setNodeValues(XmlNode target, TableContext root, int[] fromIndexes, LocationStep[] fromPaths, boolean[] fromNodes) throws SQLException
    {
        if ( target.matchesName(root.tableName, root.context) )
        {
            for ( int i=0; i<fromIndexes.length; i++ )
            {
                if ( fromNodes[i] )
                {
                    setNodeValueRecursive(target, root.steps[fromIndexes[i]], fromPaths[i].getExprAt(fromPaths[i].getDepth()-1), root.context, 0);
                }
                else
                {
                    Object val = getNodeValue(target, root.steps[fromIndexes[i]], root.context, 0);
                    if ( val != null )
                        setNodeValue(target, fromPaths[i], val, root.context, 0);
                }
            }
        }
    }

    /**
     * On a name match, detaches the node or attribute at path through getNodeValue and discards
     * the returned value; nothing is written.
     */
    protected static void setNodeByPath(XmlNode target, String nodeName, LocationStep path, XPathOptions ctx )
    {
        if ( target.matchesName(nodeName, ctx) )
        {
            getNodeValue(target, path, ctx, 0);
        }
    }

    // Sets the attribute or element at the end of the path to the text of the value.
    private static void setNodeValueRecursive(XmlNode target, LocationStep path, Object value, XPathOptions ctx, int level)
    {
        if ( path.isAttribute() && (path.getDepth()-1 == level) )
        {
            // The attribute receives stringValue of the value with deep set, not ValueUtil.toText
            // as in setNodeValue.
            target.updateAttribute(path.getNameAt(path.getDepth()-1), stringValue(value, true), path.getIndex(), ctx);
        }
        else if ( JsonUtils.isObjectNode(target) )
        {
            XmlNode node = null;
            String name = stringValue(path.getExprAt(level), false);
            if ( target.getContent() instanceof XmlNode )
            {
                XmlNode child = (XmlNode)target.getContent();
                if ( JsonUtils.matchesNode(child, name, ctx.ignoreCase) )
                    node = child;
            }
            else if ( target.getContent() instanceof ExprList )
            {
                ExprList list = (ExprList)target.getContent();
                for (int i=0; i<list.size(); i++)
                {
                    Object obj = list.get(i);
                    if ( (obj instanceof XmlNode) && JsonUtils.matchesNode((XmlNode)obj, name, ctx.ignoreCase) )
                    {
                        node = (XmlNode)obj;
                        break;
                    }
                }
            }

            if ( node != null )
            {
                // At the last element level the matched child is renamed to the value's string
                // instead of receiving new content.
                if ( !path.isAttribute() && (path.getDepth()-1 == level) )
                    node.setName(new QualifiedName(stringValue(value, true)));
                else
                    setNodeValueRecursive(node, path, value, ctx, level+1);
            }
        }
    }

    // Detaches the node or attribute at the end of the path and returns its value.
    public static Object getNodeValue(XmlNode target, LocationStep path, XPathOptions ctx, int level)
    {
        if ( path.isAttribute() && (path.getDepth()-1 == level) )
            return target.removeAttribute(path.getNameAt(path.getDepth()-1), path.getIndex(), ctx );

        // A null content gives null without reading the path name.
        if ( target.getContent() != null )
        {
            String name = stringValue(path.getExprAt(level), false);
            if ( target.getContent() instanceof XmlNode )
            {
                if ( JsonUtils.matchesNode((XmlNode)target.getContent(), name, ctx.ignoreCase) )
                {
                    // A lone matching child below the last level is recursed into. At the last
                    // level the child element itself is returned and the target's content is set
                    // to null.
                    if ( path.getDepth()-1 > level )
                        return getNodeValue((XmlNode)target.getContent(), path, ctx, level+1);
                    Object result = target.getContent();
                    target.setValue(null);
                    return result;
                }
            }
            else if ( target.getContent() instanceof ExprList )
            {
                ExprList list = (ExprList)target.getContent();
                for (int i=0; i<list.size(); i++)
                {
                    Object obj = list.get(i);
                    if ( obj instanceof XmlNode )
                    {
                        XmlNode xmlNode = (XmlNode)obj;
                        if ( JsonUtils.matchesNode(xmlNode, name, ctx.ignoreCase) )
                        {
                            if ( path.getDepth()-1 > level )
                                return getNodeValue(xmlNode, path, ctx, level+1);
                            // A list match at the last level is removed from the list and its
                            // content is returned. At each level only the first matching entry is
                            // followed, so the result is null if that entry's subtree has no match
                            // even when a later entry would.
                            list.remove(i);
                            return xmlNode.getContent();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the content of the child element that findChildElement gives for name, or null when
     * there is none.
     */
    private static Object findChildValue(XmlNode node, String name, boolean ignoreCase)
    {
        XmlNode child = node.findChildElement(name, ignoreCase);
        return child == null ? null : child.getContent();
    }
    /**
     * Only string content is parsed, and any other content gives defaultValue. Non-numeric text
     * throws NumberFormatException.
     */
    public static int getIntValue(XmlNode node, String name,  int defaultValue, XPathOptions ctx)
    {
        Object value = findChildValue(node, name, ctx.ignoreCase);
        if ( value instanceof String ) 
            return Integer.parseInt((String)value); 
        return defaultValue;
    }
    /**
     * Content that is not a string, including a missing child, gives defaultValue.
     */
    public static String getStringValue(XmlNode node, String name, String defaultValue, XPathOptions ctx)
    {
        Object value = findChildValue(node, name, ctx.ignoreCase);
        if ( value instanceof String ) 
            return (String)value; 
        return defaultValue;
    }
    /**
     * Reads path through getStringAttribute with index 0.
     */
    public static  String getTextValue(XmlNode node, String path, XPathOptions ctx)
    {
        return node.getStringAttribute(path, 0, ctx);
    }
    /**
     * Gives null when no child element matches name.
     */
    public static  String getPathValue(XmlNode node, String name, String path, XPathOptions ctx)
    {
        XmlNode child = node.findChildElement(name, ctx.ignoreCase); 
        return (child != null) ? getTextValue(child, path, ctx) : null;
    }
    /**
     * Null text gives defaultValue, and non-numeric text throws NumberFormatException.
     */
    public static  int getIntTextValue(XmlNode node, String path, XPathOptions ctx, int defaultValue)
    {
        String value = getTextValue(node, path, ctx);
        return value != null ? Integer.parseInt(value) : defaultValue;
    }
    public static  int getIntTextOrZero(XmlNode node, String path, XPathOptions ctx)
    {
        return getIntTextValue(node, path, ctx, 0);
    }
    public static  int getIntTextOrMinusOne(XmlNode node, String path, XPathOptions ctx)
    {
        return getIntTextValue(node, path, ctx, -1);
    }
    /**
     * A missing child or value gives 0, while the variant below gives -1 for the same case.
     */
    public static  int getIntPathValue(XmlNode node, String name, String path, XPathOptions ctx)
    {
        String value = getPathValue(node, name, path, ctx);
        return value != null ? Integer.parseInt(value) : 0;
    }
    public static  int getIntPathOrMinusOne(XmlNode node, String name, String path, XPathOptions ctx)
    {
        String value = getPathValue(node, name, path, ctx);
        return value != null ? Integer.parseInt(value) : -1;
    }
    /**
     * Only the exact lowercase text "true" gives true, so "TRUE", "1" and a missing value all give
     * false.
     */
    public static  boolean getBooleanPathValue(XmlNode node, String name, String path, XPathOptions ctx)
    {
        return "true".equals(getPathValue(node, name, path, ctx));
    }
    public static  boolean getBooleanText(XmlNode node, String path, XPathOptions ctx)
    {
        return "true".equals(getTextValue(node, path, ctx));
    }

    /**
     * True only for a SingleOpExpr with op 31, which operatorName renders as "/", possibly wrapped
     * in any number of FilterExpressions.
     */
    public static  boolean isPathExpression(Object expr)
    {
        if (expr instanceof FilterExpression)
        {
            return isPathExpression(((FilterExpression)expr).getExpr());
        }
        else if (expr instanceof SingleOpExpr)
        {
            return ((SingleOpExpr)expr).op == 31;
        }
        return false;
    }

    /**
     * Returns target unchanged when paths is a single SingleOpExpr with no operand and either
     * target's type code maps to 2009 or target has a self name outside stuffAutomatically mode.
     * In every other case a PathWalker evaluates paths from target, and the branches below choose
     * between the walker, a fetched node and target.
     */
    public static  XmlNode evaluateNodes(XmlNode target, Expression[] paths, XPathOptions ctx, ParserPool parserPool, boolean deep)
    {
        if ( paths.length != 1 || !(paths[0] instanceof SingleOpExpr) || ((SingleOpExpr)paths[0]).operand != null 
            || ( com.dorlafen.sql.TypeUtil.typeCodeOf(target.getNodeType()) != 2009 
                && (!TableContext.isSelfName(target.getNameText()) || ctx.stuffAutomatically) ) )
        {
            PathWalker evaluator = new PathWalker(target, paths, ctx, parserPool.getExecutor(), deep );

            // fetch(0L) reads the first result, and END together with no children means the walk
            // produced nothing.
            Object value = evaluator.fetch(0L);
            if ( value == Sentinels.END && evaluator.getChildren() == null)
            {
                // With no result the last container reached is used. That gives null when there
                // was none, the container itself when it is an XmlNode, and the walker for any
                // other TreeNode.
                TreeNode last = evaluator.getLastContainer();
                if ( last == null )
                    return null;
                else if ( last instanceof XmlNode )
                    target = (XmlNode)evaluator.getLastContainer();
                else 
                    target = evaluator;
            }
            // a single node holding both "__columns__" and "__rows__" is returned as it is
            else if ( value instanceof XmlNode && evaluator.fetch(1L) == Sentinels.END && ((XmlNode)value).getLength()==2
                && JsonUtils.getMember(((XmlNode)value).getContent(), "__columns__", true) instanceof TreeNode
                && JsonUtils.getMember(((XmlNode)value).getContent(), "__rows__", true) instanceof TreeNode )
            {
                target = (XmlNode) value;
            }
            else if ( value != target )
            {
                target = evaluator;
            }
            else
            {
                // When the walk returned target itself, a non-empty type 31 or 32 target is
                // replaced by the walker, while an empty one or any other type stays as target.
                switch ( target.getNodeType() )
                {
                    case 31:
                    case 32:
                        if ( !target.isEmptyValue() )
                            target = evaluator;
                        break;
                    default:
                        break;
                }
            }
        }
        return target;
    }

    /**
     * Detaches and returns the first child element whose name matches path and whose nameAtt and
     * stateAtt texts equal nameValue and stateValue under ctx.ignoreCase. A lone child is detached
     * by setting the root's content to null and a list entry by removing it. Returns null when
     * nothing matches.
     */
    public static  XmlNode removeMatchingChild(XmlNode root, String path, String nameAtt, String nameValue, String stateAtt, String stateValue, XPathOptions ctx)
    {
        if ( root.getContent() instanceof XmlNode )
        {
            XmlNode child = (XmlNode)root.getContent();
            if ( child.matchesName(path, ctx) && com.dorlafen.sql.TypeUtil.valuesEqual(nameValue, getTextValue(child, nameAtt, ctx), ctx.ignoreCase) 
                && com.dorlafen.sql.TypeUtil.valuesEqual(stateValue, getTextValue(child, stateAtt, ctx), ctx.ignoreCase) )
            {
                root.setValue(null);
                return child;
            }
        }
        else if ( root.getContent() instanceof ExprList )
        {
            ExprList list = (ExprList)root.getContent();
            for ( int i=0; i<list.size(); i++ )
            {
                Object child = list.get(i);
                if ( child instanceof XmlNode )
                {
                    XmlNode node = (XmlNode)child;
                    if ( node.matchesName(path, ctx) && com.dorlafen.sql.TypeUtil.valuesEqual(nameValue, getTextValue(node, nameAtt, ctx), ctx.ignoreCase) 
                        && com.dorlafen.sql.TypeUtil.valuesEqual(stateValue, getTextValue(node, stateAtt, ctx), ctx.ignoreCase) )
                    {
                        list.remove(i);
                        return node;
                    }
                }
            }
        }
        return null;
    }
    /**
     * LocationSteps are resolved here instead of through their own evaluate. Kinds of 100001 and
     * above go to TableContext.resolveSpecial. Attribute steps read their first name from a
     * JsonObject target, and any other target gives null. Element steps go through selectByName,
     * which may store a new index in the step. Every other expression evaluates itself against
     * target.
     */
    public static  Object evaluateExpression(Object target, Expression expr, XPathOptions ctx)
    {
        Object value = null;
        if (expr instanceof LocationStep)
        {
            LocationStep step = (LocationStep) expr;
            if (step.getKind() >= 100001)
            {
                return TableContext.resolveSpecial(target, step.getKind(), ctx.ignoreCase);
            } 
            if ( step.isAttribute() )
            {
                if ( target instanceof JsonObject ) 
                    value = ((JsonObject)target).getValue(step.getNameAt(0), step, ctx.ignoreCase);
            } 
            else
                value = selectByName(target, step.getNameAt(0), step, ctx.ignoreCase);
            return value;
        } 
        return expr.evaluate(target, ctx );
    }

    /**
     * Uses a fresh XPathOptions and changes only ignoreCase, which is taken from the bit with
     * value 8. For example, flags 9 ignore case and flags 1 do not.
     */
    public static  Object evaluateWithFlags(Object node, Expression expr, int flags)
    {
        XPathOptions ctx = new XPathOptions("", 100, true);
        ctx.ignoreCase = (flags & 8) != 0;
        return evaluateExpression(node, expr, ctx);
    }
    /**
     * Strings, numbers, SymbolTables and TreeNodes are returned first, exactly as given. Any other
     * ValueNode is unwrapped recursively, so nested wrappers reduce to their innermost value, and
     * all remaining values pass through.
     */
    public static  Object unwrapValue(Object value, XPathOptions ctx)
    {
        if (!(value instanceof String) && !(value instanceof Number) && !(value instanceof SymbolTable)
            && !(value instanceof TreeNode))
        {
            if (value instanceof ValueNode)
            {
                return unwrapValue(((ValueNode) value).value, ctx);
            }
            return value;
        }
        return value;
    }

    /**
     * An Expression key matches only when it evaluates to exactly Boolean.TRUE. An Expression
     * result counts as no match. An ExprList key needs every entry to match, so an empty list
     * matches. Any other key, including null, fails.
     */
    public static boolean matchesPredicate(Object obj, Object key, XPathOptions ctx)
    {
        if ( key instanceof Expression )
        {
            Object val = ((Expression)key).evaluate(obj, ctx);
            if ( val instanceof Expression )
                return false;

            return Boolean.TRUE.equals(val);
        }
        else if ( key instanceof ExprList )
        {
            ExprList list = (ExprList)key;
            for ( int j=0; j<list.size(); j++)
            {
                Object ele = list.get(j);
                // Recursion allows nested ExprLists mixed with expressions, and the first entry
                // that fails ends the check.
                if ( !matchesPredicate(obj, ele, ctx) )
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Looks up name in target and records the matched position in p. A type 32 TreeNode is
     * searched with JsonObject.getValue, other TreeNodes by scanning their children, and a
     * SymbolTable with lookup. Any other NamedNode matches only itself, at position 0. Returns
     * null when nothing matches.
     */
    public static Object selectByName(Object target, String name, JsonCursor p, boolean ignoreCase)
    {
        Object result = null;
        if ( target instanceof TreeNode )
        {
            TreeNode container = (TreeNode)target;
            switch ( container.getType() ) {

                case 32:
                {
                    // The type 32 container is read as a JsonObject, and p is left untouched.
                    Object value = ((JsonObject)target).getValue(name, null, ignoreCase );
                    if ( value != null ) 
                        result = value;
                }
                break;
                default: 
                {
                    // For a type 31 container the slot at p's current index is tried first, so a
                    // lookup repeated at the same position needs no scan.
                    int valueIndex = p.getIndex();
                    Object select;
                    if ( container.getType() == 31 )
                    {
                        select = container.getChild(valueIndex);
                        if ( JsonUtils.matchesValue(select, name, ignoreCase) )
                        {
                            p.setIndex(valueIndex);
                            result = select;
                            // This break leaves the switch and skips the scan below.
                            break;
                        }
                    }
                    // matches found inside the children of a container of type 33
                    ExprList match = null;

                    // Children are read until Sentinels.END. In a type 33 container, each column
                    // of type 31 or 32 adds its first matching entry to match and p is not
                    // updated. In other containers the first matching child is taken and its
                    // position goes to p.
                    for (int col = 0; (select = container.getChild(col) ) != Sentinels.END; col++) 
                    {
                        if ( container.getType() == 33 )
                        {
                            if ( select instanceof TreeNode )
                            {
                                TreeNode container_col = (TreeNode)select;
                                switch ( container_col.getType() )
                                {
                                    case 31:
                                    case 32:
                                        for (int j=0; (select = container_col.getChild(j)) != Sentinels.END; j++)
                                        {
                                            if ( JsonUtils.matchesValue(select, name, ignoreCase ) )
                                            {
                                                if ( match == null )
                                                    match = new ExprList();
                                                match.add(select);
                                                break;
                                            }
                                        }
                                        break;
                                }
                            }
                            continue;
                        }

                        if ( JsonUtils.matchesValue(select, name, ignoreCase) )
                        {
                            p.setIndex(col);
                            result = select;
                            break;
                        }
                    } 
                    // Matches from several columns are returned together as one JsonList; for
                    // example, matches in the first and third of three columns give two entries. A
                    // type 33 container with no match gives null.
                    if ( match != null )
                        result = new JsonList(match);
                }

                break;
            }
        }
        else if ( target instanceof SymbolTable ) 
        {
            // The SymbolTable lookup uses ignoreCase and leaves p untouched.
            result = ((SymbolTable)target).lookup(name, ignoreCase);
        }
        else
        {
            if ( target instanceof NamedNode && JsonUtils.matchesValue(target, name, ignoreCase ) ) 
            {
                p.setIndex(0);
                result = target;
            }
        }
        return result;
    }

}
