/*
 * Connects parsed XPath expressions to XmlElement and Indexable trees. It parses a path string
 * into evaluator steps, classifies and renders steps and operator codes, and evaluates one step
 * against an item. It also reads, writes or detaches values along a LocationStep, one step index
 * (mark) per recursion. collectNodes and collectMatches walk a tree depth-first and build a plan
 * of distinct LocationSteps, de-duplicated through a cache keyed by each step's joined text, while
 * world gathers the plan indexes of steps they flag absolute. bindVariables fills one slot per
 * context step, and bindChildAt and bindSlots write such values back through setPathValue,
 * storePathValue and getPathValue. Every method is static, and all shared state lives in the plan
 * list, cache map, IntList and LocationStep flags that callers pass in.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.ColumnMap;
import com.dorlafen.global.CompoundName;
import com.dorlafen.global.IntList;
import com.dorlafen.global.Indexable;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.SqlTypes;
import com.dorlafen.global.TextSource;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.global.ValueList;
import com.dorlafen.json.Countable;
import com.dorlafen.json.JsonArray;
import com.dorlafen.json.JsonHelper;
import com.dorlafen.json.JsonObject;
import com.valsalia.value.ExpressionOps;
import com.valsalia.sql.ParserPool;
import com.valsalia.xml.AttributeDecl2;
import com.valsalia.xml.ElementWithAttributes;
import com.valsalia.xml.ExpressionEvaluator;
import com.valsalia.xml.NameTest;
import com.valsalia.xml.PathSelector;
import com.valsalia.xml.QName;
import com.valsalia.xml.TextRenderer;
import com.valsalia.xml.XmlElement;

import java.sql.SQLException;

/**
 * Holds only static methods and no fields, so each call works solely on its arguments and on the
 * objects they reference.
 */
public class XPathUtils
{

    /**
     * 一个xpath是否最后一步是属性
     */
    public static boolean isLastStepAttribute(ExpressionEvaluator[] parts) {
        // Only the final evaluator decides. An empty array throws ArrayIndexOutOfBoundsException,
        // because length - 1 is then -1.
        return isAttributeTest(parts[parts.length - 1]);
    }

    public static boolean isAttributeTest(Object part) {
        if (part instanceof LocationStep) {
            LocationStep ls = (LocationStep) part;
            return ls.isTruthy();
        }
        if (part instanceof UnaryExpr) {
            return ((UnaryExpr) part).isLocationPath();
        }
        if (part instanceof PredicatedExpr) {
            return ((PredicatedExpr) part).isNodeSet();
        }
        if (part instanceof String) {
            // The length check keeps charAt from failing on an empty string.
            return ((String) part).length() > 0
                    && ((String) part).charAt(0) == '@';
        }
        if (part instanceof QName) {
            return isAttributeTest(((QName) part).asText());
        }
        return false;
    }

    /**
     * Collects the flattened text of part2 into a fresh buffer through appendValue. For example,
     * an ObjectList holding "a" and "b" gives "a,b".
     */
    public static String toStringValue(Object part2, boolean bAttribute) {
        StringBuffer buf = new StringBuffer();
        appendValue(buf, part2, bAttribute);
        return buf.toString();
    }

    public static void appendValue(StringBuffer buf, Object part2,
            boolean bAttribute) {
        // Lists and arrays are flattened recursively with a comma between siblings, nested ones
        // included, so {"x", {"y", "z"}} becomes "x,y,z". Null elements add no text but still get
        // their separator, so {"a", null, "b"} gives "a,,b".
        if (part2 instanceof ObjectList) {
            ObjectList jl = ((ObjectList) part2);
            for (int i = 0; i < jl.size(); i++) {
                if (i > 0)
                    buf.append(',');
                appendValue(buf, jl.get(i), bAttribute);
            }
        } else if (part2 instanceof Object[]) {
            Object[] arr = (Object[]) part2;
            for (int i = 0; i < arr.length; i++) {
                if (i > 0)
                    buf.append(',');
                appendValue(buf, arr[i], bAttribute);
            }
        } else if (part2 instanceof TextRenderer) {
            // A TextRenderer receives the attribute flag so it can choose how to render itself;
            // any other non-null value uses its toString.
            buf.append(((TextRenderer) part2).toText(bAttribute));
        } else if (part2 != null) {
            buf.append(part2.toString());
        }
    }

    /**
     * Reduces an expression to the bare name it tests. Wrappers (PredicatedExpr, UnaryExpr) are
     * peeled recursively until a String, QName or CompoundName is reached. Anything unrecognised
     * falls back to toString, so a null obj, or a UnaryExpr whose operand is null, throws
     * NullPointerException.
     */
    public static String stringValue(Object obj, boolean bAttribute) {
        if (obj instanceof String) {
            return (String) obj;
        }
        if (obj instanceof QName) {
            return ((QName) obj).asText();
        }
        if (obj instanceof PredicatedExpr) {
            return stringValue(((PredicatedExpr) obj).getBaseExpr(), bAttribute);
        }
        if (obj instanceof CompoundName) {
            // Only the first part (index 0) of a compound name is used.
            return ((CompoundName) obj).getPartString(0);
        }
        if (obj instanceof FunctionExpr) {
            // A function call has no single name, so it is reported as the wildcard "*".
            return "*";
        }
        if (obj instanceof UnaryExpr) {
            UnaryExpr ue = (UnaryExpr) obj;
            ExpressionEvaluator part2;
            switch (ue.opCode) {
            case 31: // /
            case 32: // //
            case 101: // *
                part2 = ue.operand;
                break;

            default:
                part2 = ue.operand;
            }
            if (ue.opCode == 76 && bAttribute) {
                part2 = ue.operand;
            }
            return stringValue(part2, bAttribute);
        }

        return obj.toString();
    }

    /**
     * Turns an XPath string into the array of evaluators for its steps. Any exception other than
     * SQLException escapes the catch below unchanged.
     */
    public static ExpressionEvaluator[] parseXPath(String xpath)
            throws SQLException {
        try {
            PredicateChain results = null;
            // Trimming first makes a whitespace-only string count as blank.
            if (xpath != null)
                xpath = xpath.trim();
            // A null or blank path does not reach the parser. It becomes a single UnaryExpr(32,
            // null), which operatorSymbol renders as "//".
            if (xpath == null || xpath.length() == 0) {
                results = new PredicateChain(new UnaryExpr(32, null));
            } else {
                results = new XPathStatement().executeQuery(xpath);
            }
            // Exactly one parsed expression is expected. This exception is raised inside the try,
            // so it also passes through the catch below.
            if (results.size() > 1)
                throw SqlErrors.createSqlException(
                        "Met more than one xpath single expression in " + xpath, 270337);
            ExpressionEvaluator ee = results.get(0);
            // A ConstantNode that holds an evaluator array already carries the split steps, so
            // that array is returned as is. Any other single expression is wrapped in a
            // one-element array.
            if (ee instanceof ConstantNode
                    && ((ConstantNode) ee).value instanceof ExpressionEvaluator[]) {
                return (ExpressionEvaluator[]) ((ConstantNode) ee).value;
            }
            return new ExpressionEvaluator[] { ee };
        } catch (SQLException xpw) {
            // SQLExceptions with the three listed codes are rethrown unchanged. Every other
            // SQLException is replaced by a new one with code 270337 and its message prefixed with
            // "Invalid xpath: ".
            switch (xpw.getErrorCode()) {
            case 787201:
            case 787202:
            case 787203:
                throw xpw;
            default:
                SQLException sx = SqlErrors.createSqlException("Invalid xpath: "
                        + xpw.getMessage(), 270337);
                throw sx;
            }
        }
    }

    /**
     * Maps an operator code to its function code; unmapped codes are negated.
     */
    private static int toFunctionCode(int opCode) {
        // Paired operator codes map to the same function code, so 53 and 63 both give 1032, and 55
        // and 65 both give 1031. Both forms of each comparison therefore evaluate alike.
        switch (opCode) {
        case 12: // or
            return 1043;

        case 11: // and
            return 1042;

        case 1: // +
            return 1051;

        case 3: // *
            return 1053;

        case 4:
            return 1054;

        case 6:
            return 1055;

        case 53: // <
        case 63:
            return 1032;

        case 54: // <=
        case 64:
            return 1034;

        case 55: // >
        case 65:
            return 1031;

        case 56: // >=
        case 66:
            return 1033;

        case 52: // !=
        case 62:
            return 1035;

        case 21: // union
            return 1011;

        case 22: // intersect
            return 1013;

        case 51: // ==
        case 61:
            return 1036;
        }
        // Every mapped result is positive, so negating a positive unmapped code keeps it apart
        // from them. For example, 2 gives -2.
        return -opCode;
    }

    /**
     * Renders an operator code as display text. Codes not listed come back as "unknown " plus the
     * number, so 99 gives "unknown 99". Code 331 renders as an empty string, and 101 shares "*"
     * with 3.
     */
    public static String operatorSymbol(int operator) {
        switch (operator) {
        case 76: // @
            return "@";
        case 31: // /
            return "/";
        case 32: // //
            return "//";
        case 1: // +
            return "+";
        case 2:// =
            return "=";
        case 331:
            return "";
        case 21:
            return "UNION";
        case 51: // ==
        case 61:
            return "==";
        case 52: // !=
            return "!=";
        case 62: // !=
            return "!=";
        case 53: // <
        case 63:
            return "<";
        case 54: // <=
        case 64:
            return "<=";
        case 55: // >
        case 65:
            return ">";
        case 56: // >=
        case 66:
            return ">=";
        case 3: // *
        case 101:
            return "*";
        case 11: // and
            return "AND";
        case 12: // or
            return "OR";
        case 22:
            return "INTERSECT";
        case 201:
            return "document-node";
        case 219: // empty-sequence()
            return "empty-sequence";
        case 229:
            return "attribute";
        }
        return "unknown " + operator;
    }

    public static Object evaluateOperator(int operator, Object value1,
            Object value2, XPathOptions xc) {
        // Only the codes listed here are evaluated. Every other code, including 4 and 6, which
        // toFunctionCode does map, returns null without reaching ExpressionOps.
        switch (operator) {
        case 11: // and
        case 12: // or
        case 1: // +
        case 21: // union
        case 22: // intersect
        case 3: // *
        case 51: // ==
        case 61:
        case 52: // !=
        case 62:
        case 53: // <
        case 63:
        case 54: // <=
        case 64:
        case 55: // >
        case 65:
        case 56: // >=
        case 66:

            try {
                // The operator code is converted to its function code, and xc.maxDepth is passed
                // through. An SQLException from evaluation is turned into null, so callers see a
                // failed evaluation and a null result the same way.
                return ExpressionOps.applyOperator(
                        toFunctionCode(operator), value1, value2, xc.maxDepth, null);
            } catch (SQLException e) {
                return null;
            }
        }

        return null;
    }

    public static LocationStep createStep(
                                         String text) {

        LocationStep result = null;
        // The axis lookup runs before the '@' check, so a token that is recognised as an axis is
        // never treated as an attribute.
        int axis = XPathContext.keyToCode(text);
        if (axis > 0) {
            // give the axis name a step
            result = new LocationStep(text);
            result.setKind(axis);
            result.setTruthValue(Boolean.FALSE);
        } else {
            // The length test lets an empty token fall through to a plain, non-truthy name step.
            if ((text.length() > 0) && (text.charAt(0) == '@')) {
                result = new LocationStep(text.substring(1));
                result.setTruthValue(Boolean.TRUE);
            } else {
                // just a name
                result = new LocationStep(text);
                result.setTruthValue(Boolean.FALSE);
            }
        }
        return result;
    }

    /**
     * Builds the candidate step for elem, then returns the step already registered under the same
     * joined key if there is one. Identical paths found in several places therefore share one
     * LocationStep and one plan entry.
     */
    private static LocationStep resolveStep(TextSource elem, int index,
            LocationStep seed, ObjectList plan, ObjectHashMap cache,
            XPathOptions pdocs) {
        LocationStep elementStep = createChildStep(elem, index, seed, plan,
                pdocs);
        return registerStep(plan, cache, elementStep, pdocs);
    }

    private static LocationStep createChildStep(TextSource elem, int i,
            LocationStep seed, ObjectList plan, XPathOptions pdocs) {
        LocationStep elementStep;
        // Without a seed, the step starts from the label and the sibling index i. With a seed, it
        // is built from plan.size(), the seed, the label and the options' separator.
        if (seed == null)
            elementStep = new LocationStep(elem.getLabel(), i);
        else
            elementStep = new LocationStep(plan.size(), seed, elem.getLabel(),
                    pdocs.separator);
        // A step with an empty label is marked at once.
        if (elem.getLabel().length() == 0)
            elementStep.setMarked(true);
        return elementStep;
    }

    private static LocationStep registerStep(ObjectList plan,
            ObjectHashMap cache, LocationStep step, XPathOptions pdocs) {
        // The cache key is the step's joined text. The first step registered under a key is kept
        // and appended to plan, so plan holds each distinct key once, in discovery order. A later
        // duplicate is dropped, and the cached instance is returned in its place.
        String key = step.getJoined();
        LocationStep result = (LocationStep) cache.get(key);
        if (result == null) {
            result = step;
            cache.put(key, result);
            plan.add(result);
        }
        return result;
    }

    private static void registerAttribute(ObjectList plan, ObjectHashMap cache,
            String name, int i, XPathOptions pdocs) {
        // Attribute steps are stored under "@" plus the joined text, so an attribute and a child
        // step with the same joined text get separate cache entries. A repeated attribute name is
        // ignored, and unlike registerStep nothing is returned.
        LocationStep attributeStep = new LocationStep(name, i);
        attributeStep.setTruthValue(Boolean.TRUE);
        String attributeKey = "@" + attributeStep.getJoined();
        if (cache.get(attributeKey) == null) {
            cache.put(attributeKey, attributeStep);
            plan.add(attributeStep);
        }
    }

    /**
     * Walks root depth-first and registers a LocationStep for each labelled child of the kinds
     * listed below. Descent only happens while ctx.context.allowNull is set. A child of kind 33
     * keeps the same level and the others add one, and a call returns once level reaches
     * pdocs.bufferSize. After each recursion the child's step is marked if the plan grew beneath
     * it.
     */
    protected static void collectMatches(XPathContext ctx, ObjectList plan,
            ObjectHashMap cache, IntList world, Indexable root, int rootLen,
            XPathOptions pdocs, LocationStep seed, int level) {
        LocationStep activeSeed = seed;
        // When root itself is of kind 33 and the seed is not yet absolute, the seed's plan index
        // is added to world and the seed is flagged absolute. This only happens while world has
        // fewer than pdocs.indentSize entries, which caps how many indexes it collects. The seed
        // is dereferenced here, so it must be non-null whenever allowNull is set and root is of
        // kind 33.
        if (ctx.context.allowNull && root.get2() == 33 &&
                !activeSeed.isAbsolute()) {
            if (world.getSize() < pdocs.indentSize) {
                world.add(plan.indexOf(activeSeed));
                activeSeed.setAbsolute(true);
            }
        }
        // At the top level only an absolute seed is kept; otherwise top-level children start new
        // paths with no seed. The seed is dereferenced at level 0, so it must not be null there.
        if (level == 0 && !activeSeed.isAbsolute())
            activeSeed = null;
        // The depth cap is tested after the absolute bookkeeping above, so a root sitting exactly
        // at the cap can still be recorded in world.
        if (level >= pdocs.bufferSize) {
            return;
        }
        plan.size();
        // Only a top-level XmlElement contributes attribute steps. The schema's declared
        // attributes come first, then the NameTest values from provide(), either a ValueList of
        // them or a single one, each registered with its position.
        if (level == 0 && root instanceof XmlElement) {
            // register the element's attributes as steps
            XmlElement xe = (XmlElement) root;
            ElementWithAttributes schema = xe.getSchema();
            if (schema instanceof ElementWithAttributes) {
                AttributeDecl2[] attribs = ((ElementWithAttributes) schema).attributes;
                for (int i = 0; i < attribs.length; i++) {
                    registerAttribute(plan, cache, attribs[i].asText(), i,
                            pdocs);
                }
            }
            Object retval = xe.provide();
            if (retval != null) {
                if (retval instanceof ValueList) {
                    ValueList vals = (ValueList) retval;
                    for (int prop = 0; prop < vals.length(); prop++) {
                        NameTest lt = (NameTest) vals.get(prop);
                        registerAttribute(plan, cache, lt.asText(), prop, pdocs);
                    }
                } else {
                    NameTest lt = (NameTest) retval;
                    registerAttribute(plan, cache, lt.asText(), 0, pdocs);
                }
            }
        }

        boolean hasChildElements = false;
        // Children are read by index until the SENTINEL object ends the sequence, and rootLen also
        // bounds the count. rootLen is passed unchanged to every recursion.
        for (int i = 0; i < rootLen; i++) {
            Object child = root.getAt(i);
            if (child == SqlTypes.SENTINEL)
                break;
            if (child instanceof Indexable) {
                Indexable x = (Indexable) child;
                // Only children of kinds -94, 31, 32, 33 and 35 are walked. Other Indexables and
                // non-null plain values only set hasChildElements.
                switch (x.get2()) {
                case -94:
                case 31:
                case 32:
                case 33:
                case 35:
                    // A child that is not a TextSource, or whose label is empty, keeps the current
                    // seed, so its descendants attach to the parent's path.
                    LocationStep currentStep = activeSeed;
                    if (child instanceof TextSource) {
                        TextSource news = (TextSource) child;
                        if (news.getLabel().length() > 0) {
                            // At level 0 the child's step starts a path of its own (null seed);
                            // deeper down it is built on activeSeed.
                            currentStep = resolveStep(news, i, level == 0 ? null
                                    : activeSeed, plan, cache, pdocs);
                        }
                    }
                    if (ctx.context.allowNull) {
                        // The plan size and the marked flag are captured before recursing, so the
                        // step is marked only when the recursion registered new steps.
                        int old = plan.size();
                        boolean preMarked = currentStep != null
                                && currentStep.isMarked();
                        collectMatches(ctx, plan, cache, world,
                                (Indexable) child, rootLen, pdocs, currentStep,
                                level + (x.get2() == 33 ? 0 : 1));
                        if (!preMarked && currentStep != null
                                && old < plan.size())
                            currentStep.setMarked(true);
                    }
                    break;
                default:
                    hasChildElements = true;
                }
            } else if (child != null) {
                hasChildElements = true;
            }
        }
    }

    /**
     * Starts a walk by seeding the plan from root's direct children and handing their
     * grandchildren to collectMatches at level + 1. It differs from collectMatches in several
     * ways. It uses a fixed depth cap of 3. A labelled root below level 0 becomes the seed and
     * marks the incoming seed. Kind 33 children are flagged absolute and recorded in world. The
     * child scan stops early once a non-path child has been seen.
     */
    private static void collectNodes(XPathContext ctx, ObjectList plan,
            ObjectHashMap cache, IntList world, Indexable root, int rootLen,
            XPathOptions pdocs, LocationStep seed, int level) {
        LocationStep activeSeed = seed;
        if (root instanceof TextSource && level != 0) {
            TextSource news = (TextSource) root;
            if (news.getLabel().length() > 0) {
                // The incoming seed is about to gain a child step, so it is marked before that
                // step is resolved.
                if (activeSeed != null)
                    activeSeed.setMarked(true);
                activeSeed = resolveStep(news, 0, activeSeed, plan, cache,
                        pdocs);
            }
        }

        if (level >= 3) {
            return;
        }
        // endIndex is the plan size before this root's children are registered; if any are added,
        // the seed is marked at the end.
        int endIndex = plan.size();
        if (level == 0 && root instanceof XmlElement) {
            XmlElement xe = (XmlElement) root;
            ElementWithAttributes schema = xe.getSchema();
            if (schema instanceof ElementWithAttributes) {
                AttributeDecl2[] attribs = ((ElementWithAttributes) schema).attributes;
                for (int i = 0; i < attribs.length; i++) {
                    registerAttribute(plan, cache, attribs[i].asText(), i,
                            pdocs);
                }
            }
            Object retval = xe.provide();
            if (retval != null) {
                if (retval instanceof ValueList) {
                    ValueList vals = (ValueList) retval;
                    for (int prop = 0; prop < vals.length(); prop++) {
                        NameTest lt = (NameTest) vals.get(prop);
                        registerAttribute(plan, cache, lt.asText(), prop, pdocs);
                    }
                } else {
                    NameTest lt = (NameTest) retval;
                    registerAttribute(plan, cache, lt.asText(), 0, pdocs);
                }
            }
        }

        boolean hasChildElements = false;
        for (int i = 0; i < rootLen; i++) {
            Object child = root.getAt(i);
            if (child == SqlTypes.SENTINEL)
                break;
            if (child instanceof Indexable) {
                Indexable x = (Indexable) child;

                switch (x.get2()) {
                case -94:
                case 31:
                case 32:
                case 35:
                    // A non-TextSource child of these kinds counts as a plain child. A TextSource
                    // with an empty label is skipped without setting hasChildElements.
                    if (child instanceof TextSource) {
                        TextSource news = (TextSource) child;
                        if (news.getLabel().length() > 0) {
                            LocationStep currentStep = resolveStep(news, i,
                                    activeSeed, plan, cache, pdocs);
                            // old is read after resolveStep, so only steps added by the grandchild
                            // walk below mark currentStep.
                            int old = plan.size();
                            if (ctx.context.allowNull) {
                                // Grandchildren are read until SENTINEL, with no other bound. Each
                                // Indexable grandchild is walked by collectMatches with
                                // currentStep as its seed.
                                for (int k = 0;; k++) {
                                    Object grand = x.getAt(k);
                                    if (grand == SqlTypes.SENTINEL)
                                        break;
                                    if (grand instanceof Indexable) {
                                        collectMatches(ctx, plan, cache, world,
                                                (Indexable) grand, rootLen,
                                                pdocs, currentStep, level + 1);
                                    }
                                }
                            }
                            if (old < plan.size())
                                currentStep.setMarked(true);
                        }
                        break;
                    }
                    hasChildElements = true;
                    break;

                case 33:
                    if (child instanceof TextSource) {
                        TextSource news = (TextSource) child;
                        if (news.getLabel().length() > 0) {
                            LocationStep currentStep = resolveStep(news, i,
                                    activeSeed, plan, cache, pdocs);
                            int old = plan.size();
                            // Children of kind 33 are descended into only while world has room
                            // below pdocs.indentSize. The check is made once per child, before its
                            // grandchildren are walked.
                            if (ctx.context.allowNull
                                    && world.getSize() < pdocs.indentSize) {
                                for (int k = 0;; k++) {
                                    Object grand = x.getAt(k);
                                    if (grand == SqlTypes.SENTINEL)
                                        break;
                                    if (grand instanceof Indexable) {
                                        // The step is recorded once, before its first Indexable
                                        // grandchild is walked; the absolute flag then stops later
                                        // grandchildren from adding it again. The index used is
                                        // old - 1, the last plan entry right after resolveStep.
                                        if (!currentStep.isAbsolute()) {
                                            world.add(old - 1);
                                            currentStep.setAbsolute(true);
                                        }
                                        collectMatches(ctx, plan, cache, world,
                                                (Indexable) grand, rootLen,
                                                pdocs, currentStep, level + 1);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    hasChildElements = true;
                    break;
                default:
                    hasChildElements = true;
                }
            } else if (child != null) {
                hasChildElements = true;
            }
            // Once a plain child has been seen, the scan stops at the first index above 10. For
            // example, with a plain child at index 3 the loop ends after index 11, so at most
            // twelve children are inspected.
            if (hasChildElements && i > 10) {
                break;
            }
        }
        // The seed is marked if anything was registered below this root, attribute steps included.
        if (activeSeed != null && endIndex < plan.size()) {
            activeSeed.setMarked(true);
        }
    }

    /**
     * Builds one value per context step for item, in four passes. Slot 0 always gets item itself.
     * The steps at currentPosition and fieldPosition are evaluated when their kinds are 100002 and
     * 100003. For an XmlElement, attribute slots are filled through nameIndex, and for an
     * Indexable, child slots through plainIndex. Slots with no match stay null, and a later pass
     * overwrites an earlier one for the same slot.
     */
    public static Object[] bindVariables(Object item, XPathContext ctx)
            throws SQLException {
        // ctx.steps must be non-empty, because slot 0 is written unconditionally.
        Object[] results = new Object[ctx.steps.length];
        results[0] = item;

        // A negative position means the context has no such step.
        if (ctx.currentPosition >= 0
                && ctx.steps[ctx.currentPosition].getKind() == 100002) {
            results[ctx.currentPosition] = evaluateExpression(item,
                    ctx.steps[ctx.currentPosition], ctx.context);
        }
        if (ctx.fieldPosition >= 0
                && ctx.steps[ctx.fieldPosition].getKind() == 100003) {
            results[ctx.fieldPosition] = evaluateExpression(item,
                    ctx.steps[ctx.fieldPosition], ctx.context);
        }
        if (ctx.nameIndex.size() > 0 && item instanceof XmlElement) {
            bindFromNames(results, (XmlElement) item, ctx.nameIndex);
        }
        if (item instanceof Indexable) {
            Indexable ni = (Indexable) item;
            if (ctx.plainIndex.size() > 0) {
                // For kind 32, children are matched by their label alone.
                switch (ni.get2()) {
                case 32:
                    for (int i = 0;; i++) {
                        Object elem = ni.getAt(i);
                        if (elem == SqlTypes.SENTINEL)
                            break;
                        if (elem instanceof TextSource) {
                            String jo = ((TextSource) elem).getLabel();
                            int idx = ctx.plainIndex.get(jo);
                            if (idx >= 0) {
                                results[idx] = elem;
                            }
                        }
                    }
                    break;
                default:
                    // For any other kind, an unlabelled child is looked up by its 1-based
                    // position. For example, the third child (i = 2) is looked up as "__child__3".
                    for (int i = 0;; i++) {
                        Object elem = ni.getAt(i);
                        if (elem == SqlTypes.SENTINEL)
                            break;
                        if (elem instanceof TextSource) {
                            String jo = ((TextSource) elem).getLabel();
                            // unnamed children are addressed by position
                            if (jo.length() == 0)
                                jo = "__child__" + (i + 1);
                            int idx = ctx.plainIndex.get(jo);
                            if (idx >= 0) {
                                results[idx] = elem;
                            }
                        }
                    }
                }
            }
        }
        return results;
    }

    /**
     * Fills the slots named in nameIndex with attribute values. Each schema attribute's
     * defaultValue comes first, and attributes without one are skipped. The values of the
     * NameTests from provide() come next and overwrite the defaults for the same name. A name
     * whose lookup returns a negative slot is ignored.
     */
    private static void bindFromNames(Object[] results, XmlElement item,
            ColumnMap nameIndex) {
        ElementWithAttributes schema = item.getSchema();
        if (schema instanceof ElementWithAttributes) {
            AttributeDecl2[] attribs = ((ElementWithAttributes) schema).attributes;
            for (int i = 0; i < attribs.length; i++) {
                if (attribs[i].defaultValue == null)
                    continue;
                int slot = nameIndex.get(attribs[i].asText());
                if (slot >= 0) {
                    results[slot] = attribs[i].defaultValue;
                }
            }
        }
        Object retval = item.provide();
        if (retval != null) {
            if (retval instanceof ValueList) {
                ValueList vals = (ValueList) retval;
                for (int prop = 0; prop < vals.length(); prop++) {
                    NameTest lt = (NameTest) vals.get(prop);
                    int slot = nameIndex.get(lt.asText());
                    if (slot >= 0) {
                        results[slot] = lt.getValue();
                    }
                }
            } else {
                NameTest lt = (NameTest) retval;
                int slot = nameIndex.get(lt.asText());
                if (slot >= 0) {
                    results[slot] = lt.getValue();
                }
            }
        }
    }

    /**
     * Fills slots the same way as bindFromNames, but takes each slot from an ObjectHashMap whose
     * values are expected to be Numbers. A missing name or a non-Number value is skipped, and the
     * slot is the Number's intValue.
     */
    private static void bindFromIndexes(Object[] results, XmlElement item,
            ObjectHashMap nameIndex) {
        ElementWithAttributes schema = item.getSchema();
        if (schema instanceof ElementWithAttributes) {
            AttributeDecl2[] attribs = ((ElementWithAttributes) schema).attributes;
            for (int i = 0; i < attribs.length; i++) {
                if (attribs[i].defaultValue == null)
                    continue;
                Object value = nameIndex.get(attribs[i].asText());
                if (value instanceof Number) {
                    results[((Number) value).intValue()] = attribs[i].defaultValue;
                }
            }
        }
        Object retval = item.provide();
        if (retval != null) {
            if (retval instanceof ValueList) {
                ValueList vals = (ValueList) retval;
                for (int prop = 0; prop < vals.length(); prop++) {
                    NameTest lt = (NameTest) vals.get(prop);
                    Object value = nameIndex.get(lt.asText());
                    if (value instanceof Number) {
                        results[((Number) value).intValue()] = lt.getValue();
                    }
                }
            } else {
                NameTest lt = (NameTest) retval;
                Object value = nameIndex.get(lt.asText());
                if (value instanceof Number) {
                    results[((Number) value).intValue()] = lt.getValue();
                }
            }
        }
    }

    /**
     * A node whose value is a single XmlElement only answers to index 0, and the node is then
     * cleared. In a ValueList, delete chooses between removing the entry and setting it to null.
     * Negative or out-of-range indexes, and nodes without elements, are ignored.
     */
    public static void removeChildAt(Indexable io, long idx, boolean delete) {
        if (idx < 0 || !JsonHelper.hasElements(io))
            return;

        if (io.getValue2() instanceof XmlElement && idx == 0) {
            io.clear();
        } else if (io.getValue2() instanceof ValueList) {
            ValueList vals = (ValueList) io.getValue2();
            if (vals.length() > idx) {
                if (delete)
                    vals.removeAt(idx);
                else
                    vals.setAt(idx, null);
            }
        }
    }

    /**
     * Sends results to the child element at idx through bindElement, addressing children the way
     * removeChildAt does. A single XmlElement value answers to index 0; otherwise the ValueList
     * entry at idx is used when it is an XmlElement. Non-element entries are left alone.
     */
    public static void bindChildAt(Indexable io, long idx, XPathContext ctx,
            Object[] results) throws SQLException {
        if (!JsonHelper.hasElements(io))
            return;

        if (io.getValue2() instanceof XmlElement && idx == 0) {
            bindElement((XmlElement) io.getValue2(), ctx, results);

        } else if (io.getValue2() instanceof ValueList) {
            ValueList vals = (ValueList) io.getValue2();
            if (vals.getAt(idx) instanceof XmlElement) {
                bindElement((XmlElement) vals.getAt(idx), ctx, results);
            }
        }
    }

    private static void bindElement(XmlElement item, XPathContext ctx,
            Object[] results) throws SQLException {
        // Nothing is written unless item's name matches ctx.path. results must be no longer than
        // ctx.steps, which holds for arrays built by bindVariables.
        if (item.matchesName(ctx.path, ctx.context)) {
            for (int j = 0; j < results.length; j++) {
                setPathValue(item, ctx.steps[j], results[j], ctx.context, 0);
            }
        }
    }

    // Walks the steps of the path from the given level, creating missing
    // child elements, and stores the value at the last step.
    public static void setPathValue(XmlElement item, LocationStep lw,
            Object target, XPathOptions xc, int mark) throws SQLException {
        // Making a truthy, leaf node?
        if (lw.isTruthy() && lw.getStepCount() - 2 == mark) {
            // An attribute step ends one level early. When mark is the second-to-last step, item
            // is the owning element and the last name becomes an attribute holding the target
            // converted to a string. For example, on a three-step path that ends in an attribute,
            // the attribute is written at mark 1.
            item.putAttribute(lw.nameAt(lw.getStepCount() - 1),
                    ValueConverter.toString2(target, null), lw.count(), xc);
            return;

        }
        // Step 1: Create and/or locate the next level in the xpath
        XmlElement choice = null;
        // An element with no children gets a new child named after the step key, set as its only
        // value.
        if (!JsonHelper.hasElements(item)) {
            // create a new sub node
            choice = item.createChild(stringValue(lw.keyAt(mark),false));
            item.setValue(choice);
        } else if (item.getValue() instanceof XmlElement) {
            // We check if a sub element can meet the need.
            XmlElement xe = (XmlElement) item.getValue();
            // A single existing child is reused when it satisfies the step key as a predicate.
            // Otherwise the value becomes an ObjectList holding the old child followed by the new
            // one.
            if (matchesPredicate(xe, lw.keyAt(mark), xc)) {
                choice = xe;
            } else {
                // create a new sub node
                ObjectList vals = new ObjectList();
                vals.add(xe);
                item.setValue(vals);
                choice = item.createChild(stringValue(lw.keyAt(mark),false));
                vals.add(choice);
            }
        } else if (item.getValue() instanceof ValueList) {
            // In a list, the first element that satisfies the key is reused; a new child is
            // appended only when none does.
            ValueList vals = (ValueList) item.getValue();
            for (int i = 0; i < vals.length(); i++) {
                if (vals.get(i) instanceof XmlElement) {
                    XmlElement xe = (XmlElement) vals.get(i);
                    if (matchesPredicate(xe, lw.keyAt(mark), xc)) {
                        choice = xe;
                        break;
                    }
                }
            }
            if (choice == null) {
                choice = item.createChild(stringValue(lw.keyAt(mark),false));
                vals.add(choice);
            }
        }

        // At the last step of a non-attribute path, the target becomes the chosen child's value.
        // Otherwise the walk recurses into that child at mark + 1.
        if (!lw.isTruthy() && lw.getStepCount() - 1 == mark) {
            choice.setValue(target);

        } else {
            // It is not leaf,step into it
            setPathValue(choice, lw, target, xc, mark + 1);
        }
    }

    /**
     * indexList, lockedParts and resultFlags are parallel arrays, read up to indexList.length, and
     * nothing happens unless item's name matches ctx.path. When resultFlags[j] is set, the last
     * key of lockedParts[j] is stored along ctx.steps[indexList[j]] through storePathValue.
     * Otherwise the value found along that step is detached by getPathValue and rewritten along
     * lockedParts[j]. A null detached value writes nothing.
     */
    protected static void bindSlots(XmlElement item, XPathContext ctx,
            int[] indexList, LocationStep[] lockedParts, boolean[] resultFlags)
            throws SQLException {
        if (item.matchesName(ctx.path, ctx.context)) {
            for (int j = 0; j < indexList.length; j++) {
                if (resultFlags[j]) {
                    storePathValue(item, ctx.steps[indexList[j]], lockedParts[j]
                            .keyAt(lockedParts[j].getStepCount() - 1), ctx.context, 0);
                } else {
                    Object target = getPathValue(item, ctx.steps[indexList[j]],
                            ctx.context, 0);
                    if (target != null) {
                        setPathValue(item, lockedParts[j], target, ctx.context, 0);
                    }
                }
            }
        }
    }

    /**
     * Walks existing children only and never creates any; a missing child at any level ends the
     * walk with nothing written. The attribute case writes the target's name text as an attribute
     * on the owner. At the last element step, the matched child is renamed to a QName built from
     * the target text.
     */
    private static void storePathValue(XmlElement item, LocationStep lw,
            Object target, XPathOptions xc, int mark) {
        if (lw.isTruthy() && lw.getStepCount() - 2 == mark) {
            item.putAttribute(lw.nameAt(lw.getStepCount() - 1),
                    stringValue(target, true), lw.count(), xc);
            return;
        }

        if (!JsonHelper.hasElements(item))
            return;
        // We locate the child matching the step
        XmlElement choice = null;
        if (item.getValue() instanceof XmlElement) {
            XmlElement xe = (XmlElement) item.getValue();
            if (matchesPredicate(xe, lw.keyAt(mark), xc))
                choice = xe;

        } else if (item.getValue() instanceof ValueList) {
            ValueList vals = (ValueList) item.getValue();
            for (int i = 0; i < vals.length(); i++) {
                if (vals.get(i) instanceof XmlElement) {
                    XmlElement xe = (XmlElement) vals.get(i);
                    if (matchesPredicate(xe, lw.keyAt(mark), xc)) {
                        choice = xe;
                        break;
                    }
                }
            }
        }

        if (choice != null) {
            if (!lw.isTruthy() && lw.getStepCount() - 1 == mark) {
                choice.setNameObject(new QName(stringValue(target, true)));
            } else {
                storePathValue(choice, lw, target, xc, mark + 1);
            }
        }
    }

    /**
     * When item's name matches testName, detaches the value addressed by lw through getPathValue
     * and discards what it returns.
     */
    protected static void updateMatchingChild(XmlElement item, String testName,
            LocationStep lw, XPathOptions xc) {
        if (item.matchesName(testName, xc)) {
            getPathValue(item, lw, xc, 0);
        }
    }

    // Detaches and returns the value addressed by the path from the given level.
    public static Object getPathValue(XmlElement item, LocationStep lw,
            XPathOptions xc, int mark) {
        // Unlike setPathValue, the attribute case here fires when mark is the last step. The
        // attribute is removed from item, and whatever removeAttribute returns is passed back.
        if (lw.isTruthy() && lw.getStepCount() - 1 == mark) {
            return item.removeAttribute(lw.nameAt(lw.getStepCount() - 1),
                    lw.count(), xc);
        }
        // Only the step at mark is examined against item's direct value; the method does not
        // recurse.
        if (item.getValue() == null)
            return null;
        // We locate the child matching the step
        if (item.getValue() instanceof XmlElement) {
            // A single matching child is detached by nulling item's value, and the child element
            // itself is returned.
            if (matchesPredicate((XmlElement) item.getValue(), lw.keyAt(mark), xc)) {
                Object target = item.getValue();
                item.setValue(null);
                return target;
            }
        } else if (item.getValue() instanceof ValueList) {
            ValueList vals = (ValueList) item.getValue();
            for (int i = 0; i < vals.length(); i++) {
                if (vals.get(i) instanceof XmlElement) {
                    XmlElement xe = (XmlElement) vals.get(i);
                    if (matchesPredicate(xe, lw.keyAt(mark), xc)) {
                        // In a list, the first matching element is removed, and its value, not the
                        // element, is returned.
                        vals.removeIndex(i);
                        return xe.getValue();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the value of the child that findChild finds for key, passing bCI through as its
     * flag, or null when no child is found.
     */
    private static Object findChildValue(XmlElement bNode, String key,
            boolean bCI) {
        XmlElement xe = bNode.findChild(key, bCI);
        return xe != null ? xe.getValue() : null;
    }

    /**
     * The child value is parsed only when it is a String. A missing or non-String value gives
     * defaultValue, and a non-numeric String throws NumberFormatException. pd.trimText is used as
     * the lookup flag.
     */
    public static int getIntAttribute(XmlElement dict, String key,
            int defaultValue, XPathOptions pd) {
        Object o = findChildValue(dict, key, pd.trimText);
        return o instanceof String ? Integer.parseInt((String) o)
                : defaultValue;
    }

    /**
     * Returns defaultValue unless the child value is a String.
     */
    public static String getStringAttribute(XmlElement dict, String key,
            String defaultValue, XPathOptions pd) {
        Object o = findChildValue(dict, key, pd.trimText);
        return o instanceof String ? (String) o : defaultValue;
    }

    /**
     * Looks up two levels: first the child named key, then the text of that child's own entry
     * named child, read through getChildText. Returns null when the first child is missing.
     */
    public static String findAttributeValue(XmlElement self, String key,
            String child, XPathOptions pd) {
        XmlElement xe = self.findChild(key, pd.trimText);
        return xe != null ? getChildText(xe, child, pd) : null;
    }

    /**
     * A missing value gives 0; a present value must parse as an int.
     */
    public static int getIntValue(XmlElement self, String key, String child,
            XPathOptions pd) {
        String o = findAttributeValue(self, key, child, pd);
        return o != null ? Integer.parseInt(o) : 0;
    }

    /**
     * A missing value gives -1, so callers can tell a missing value apart from a stored 0.
     */
    public static int getIntValueOrMinusOne(XmlElement self, String key,
            String child, XPathOptions pd) {
        String o = findAttributeValue(self, key, child, pd);
        return o != null ? Integer.parseInt(o) : -1;
    }

    /**
     * Only the exact, case-sensitive text "true" counts. null or any other text gives false.
     */
    public static boolean isTrueAttribute(XmlElement self, String key,
            String child, XPathOptions pd) {
        return "true".equals(findAttributeValue(self, key, child, pd));
    }

    /**
     * Reads the text stored under key at position 0 through getStringValue.
     */
    public static String getChildText(XmlElement xe, String key,
            XPathOptions xc) {
        return xe.getStringValue(key, 0, xc);
    }

    /**
     * Parses the child text as an int, falling back to defaultValue when it is missing.
     * Non-numeric text throws NumberFormatException.
     */
    public static int getChildInt(XmlElement xe, String key, XPathOptions xc,
            int defaultValue) {
        String o = getChildText(xe, key, xc);
        return o != null ? Integer.parseInt(o) : defaultValue;
    }

    /**
     * A missing child text gives 0.
     */
    public static int getChildIntOrZero(XmlElement xe, String key,
            XPathOptions xc) {
        String o = getChildText(xe, key, xc);
        return o != null ? Integer.parseInt(o) : 0;
    }

    /**
     * A missing child text gives -1.
     */
    public static int getChildIntOrMinusOne(XmlElement xe, String key,
            XPathOptions xc) {
        String o = getChildText(xe, key, xc);
        return o != null ? Integer.parseInt(o) : -1;
    }

    /**
     * Only the exact text "true" counts; a missing child gives false.
     */
    public static boolean isChildTrue(XmlElement xe, String key,
            XPathOptions xc) {
        return "true".equals(getChildText(xe, key, xc));
    }

    /**
     * Peels PredicatedExpr wrappers and returns true only for a UnaryExpr with op code 31, which
     * operatorSymbol renders as "/". Any other value, null included, gives false.
     */
    public static boolean isSingleStepPath(Object rootNode) {
        if (rootNode instanceof PredicatedExpr) {
            return isSingleStepPath(((PredicatedExpr) rootNode).getBaseExpr());
        }
        if (rootNode instanceof UnaryExpr) {
            UnaryExpr ue = (UnaryExpr) rootNode;
            return ue.opCode == 31;
        }
        return false;
    }

    public static XmlElement selectNodes(XmlElement root,
                                         ExpressionEvaluator[] args,
                                         XPathOptions xc,
                                         ParserPool parserPool,
                                         boolean canCache){
        // a bare step without operand over the root itself keeps the root
        if (args.length != 1
                || !(args[0] instanceof UnaryExpr)
                || ((UnaryExpr) args[0]).operand != null
                || JsonHelper.errorCodeFor(root.get2()) != 2009
                        && (!XPathContext.isSelf(root.asText()) || xc.allowNull)) {
            // Because && binds tighter than ||, the selector is skipped only for a single
            // UnaryExpr without an operand. Even then it is skipped only when root's kind maps to
            // error code 2009, or when root's text is a self name and allowNull is off.
            PathSelector ne = new PathSelector(root, args, xc,
                    parserPool.getConfig(), canCache);
            // The first fetch returns SENTINEL when nothing was selected; null is returned only if
            // the selector also provides nothing.
            Object io = ne.fetch(0L);
            if (io == SqlTypes.SENTINEL && ne.provide() == null) {
                return null;
            }
            // A second fetch of SENTINEL means exactly one result. That result replaces root when
            // it is an XmlElement of size 2 whose value has Indexable "__columns__" and "__rows__"
            // entries.
            if (ne.fetch(1L) == SqlTypes.SENTINEL
                    && io instanceof XmlElement
                    && ((XmlElement) io).getSize() == 2
                    && JsonHelper.getMatchedValue(((XmlElement) io).getValue(),
                            "__columns__", true) instanceof Indexable
                    && JsonHelper.getMatchedValue(((XmlElement) io).getValue(),
                            "__rows__", true) instanceof Indexable) {
                root = (XmlElement) io;
            } else if (io != root) {
                root = ne;
            } else {
                // When the only result is root itself, roots of kinds 31 and 32 with content still
                // return the selector. Any other kind, or an empty root, returns root unchanged.
                switch (root.get2()) {
                case 32:// //
                case 31:// /
                    if (!root.isEmpty()) {
                        root = ne;
                    }
                    break;
                }
            }
        }
        return root;

    }

    public static XmlElement findMatchingChild(XmlElement parent,
                                               String key,
                                               String keyName,
                                               String name1,
                                               String keyRange,
                                               String name2,
                                               XPathOptions xc) {
        // Finds, detaches and returns the first child element named key whose text under keyName
        // equals name1 and whose text under keyRange equals name2. Texts are compared with
        // equalsOptionalCase, using xc.trimText as its flag. A single child value is detached by
        // nulling parent's value, and a list entry by removing it. Returns null when nothing
        // matches.
        if (parent.getValue() instanceof XmlElement) {
            XmlElement choice = (XmlElement) parent.getValue();
            if (choice.matchesName(key, xc)
                && com.dorlafen.global.TextUtils.equalsOptionalCase(name1, getChildText(choice, keyName, xc), xc.trimText)
                && com.dorlafen.global.TextUtils.equalsOptionalCase(name2, getChildText(choice, keyRange, xc), xc.trimText)) {
                parent.setValue(null);
                return choice;
            }
        }else if(parent.getValue() instanceof ValueList){
            ValueList vals=(ValueList)parent.getValue();
            for (int i = 0; i < vals.length(); i++) {
                Object o=vals.get(i);
                if (o instanceof XmlElement) {
                    XmlElement choice=(XmlElement)o;
                    if (choice.matchesName(key, xc)
                            && com.dorlafen.global.TextUtils.equalsOptionalCase(name1,
                                    getChildText(choice, keyName, xc), xc.trimText)
                            && com.dorlafen.global.TextUtils.equalsOptionalCase(name2,
                                    getChildText(choice, keyRange, xc), xc.trimText)) {
                        vals.removeIndex(i);
                        return choice;
                    }
                }
            }

        }
        return null;
    }

    public static Object evaluateToValue(Object o, XPathOptions xc) {
        // Only ConstantNode is transformed, by unwrapping its value recursively. For example, a
        // ConstantNode holding a ConstantNode of "a" gives "a". Everything else is returned
        // unchanged.
        if (o instanceof String || o instanceof Number
                || o instanceof ObjectHashMap || o instanceof Indexable)
            return o;
        if (o instanceof ConstantNode) {
            ConstantNode cn = (ConstantNode) o;
            return evaluateToValue(cn.value, xc);
        }
        return o;
    }

    public static Object evaluateWithFlags(Object item, ExpressionEvaluator ev,
            int flags) {
        // Evaluates with fresh options built from "", 100 and true. Only the bit with value 8 is
        // read from flags, and it sets trimText, so flags 9 and 8 behave alike while 1 leaves
        // trimText false.
        XPathOptions xc = new XPathOptions("", 100, true);

        xc.trimText = (flags & 8) != 0;

        return evaluateExpression(item, ev, xc);
    }

    public static Object evaluateExpression(Object item, ExpressionEvaluator ev,
            XPathOptions xc) {
        Object results = null;
        // Kinds of 100001 and above are resolved by XPathContext. An attribute step yields null
        // unless the item is an XmlElement.
        if (ev instanceof LocationStep) {
            // A LocationStep is resolved here instead of through its own evaluate; every other
            // evaluator evaluates itself against item.
            LocationStep lw = (LocationStep) ev;
            if (lw.getKind() >= 100001) {
                // special step kinds are resolved by the context
                return XPathContext.resolveStep(item, lw.getKind(), xc.trimText);
            }
            // Both the attribute and the child case use only the step's first name. In the child
            // case, lw also serves as the Countable that remembers the matched position.
            if (lw.isTruthy()) {
                // @attr. Match one single attribute if any
                if (item instanceof XmlElement) {
                    results = ((XmlElement) item).selectAttribute(
                            lw.nameAt(0), lw, xc.trimText);
                }
            } else {
                // xyz. Match one single child
                results = findMatch(item, lw.nameAt(0), lw, xc.trimText);
            }
        } else {
            results = ev.evaluate(item, xc);
        }

        return results;
    }

    /**
     * Looks up one child named testName in target, using countable to remember the position of the
     * last hit so the next call can try it first. Kind 32 nodes are searched by JsonNode.lookup,
     * and kind 31 first tries the remembered position, then scans. Kind 33 collects, from each
     * child of kind 31 or 32, its first matching grandchild into a JsonArray. Other Indexables
     * return the first matching child, maps use getAndTouch, and a lone TextSource matches itself
     * at position 0.
     */
    public static Object findMatch(Object target, String testName,
            Countable countable, boolean trimText) {
        Object results = null;
        ObjectList out = null;
        if (target instanceof Indexable) {
            Indexable io = (Indexable) target;
            switch (io.get2()) {
            case 32:
                // A kind 32 target must be a JsonNode, because it is cast without a check.
                Object value = ((com.dorlafen.json.JsonNode) target).lookup(testName,
                        trimText);
                if (value != null)
                    results = value;

                break;

            default:
                int location = countable.count();
                // try the remembered position first
                if (io.get2() == 31) {
                    // If the entry at the remembered position matches, the scan is skipped. For
                    // example, with a count of 3 and a match at child 3, that child is returned at
                    // once. On a miss, the full scan below runs from index 0.
                    Object name = io.getAt(location);
                    if(JsonHelper.matchesKey(name, testName, trimText)){
                        countable.setCount(location);
                        results = name;
                        break;
                    }
                }
                for (int i = 0;; i++) {
                    Object child = io.getAt(i);
                    if (child == SqlTypes.SENTINEL)
                        break;
                    // For kind 33 a hit does not end the scan. Each child adds at most one
                    // grandchild, and countable is not updated.
                    if (io.get2() == 33) {
                        if (!(child instanceof Indexable))
                            continue;
                        Indexable x = (Indexable) child;
                        switch (x.get2()) {
                        case 31:
                        case 32:
                            for (int k = 0;; k++) {
                                Object grand = x.getAt(k);
                                if (grand == SqlTypes.SENTINEL)
                                    break;
                                if (JsonHelper.matchesKey(grand, testName, trimText)) {
                                    if (out == null)
                                        out = new ObjectList();
                                    out.add(grand);
                                    break;
                                }
                            }
                            break;
                        default:
                            break;
                        }
                    } else if (JsonHelper.matchesKey(child, testName, trimText)) {
                        countable.setCount(i);
                        results = child;
                        break;
                    }
                }

                // The array is built only when at least one grandchild matched; otherwise the
                // result stays null.
                if (out != null) {
                    results = new JsonArray(out);
                }
                break;
            }
        } else if (target instanceof ObjectHashMap) {
            // Indexed map access
            results = ((ObjectHashMap) target).getAndTouch(testName, trimText);
        } else if (target instanceof TextSource) {
            if (JsonHelper.matchesKey(target, testName, trimText)) {
                countable.setCount(0);
                results = target;
            }
        }
        return results;
    }

    public static boolean matchesPredicate(Object item, Object filter,
            XPathOptions xc) {
        // An evaluator filter matches only when it evaluates to Boolean.TRUE; a result that is
        // itself an evaluator counts as no match. A ValueList is a conjunction of its entries and
        // is true when empty. Any other filter, plain strings and null included, never matches.
        if (filter instanceof ExpressionEvaluator) {
            Object value = ((ExpressionEvaluator) filter).evaluate(item, xc);
            return (value instanceof ExpressionEvaluator) ? false : Boolean.TRUE
                    .equals(value);
        }
        if (filter instanceof ValueList) {
            ValueList foo = (ValueList) filter;
            for (int i = 0; i < foo.length(); i++) {
                if (!matchesPredicate(item, foo.get(i), xc))
                    return false;
            }
            return true;
        }

        return false;
    }
}
