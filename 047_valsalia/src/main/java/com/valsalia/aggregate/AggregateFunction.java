/*
 * Represents one SQL aggregate call (its kind code, DISTINCT flag and argument expression)
 * together with the running state that computes it for one group of rows. A call is built from a
 * name or kind code by create. Rows enter through updateFrom, which evaluates the argument for a
 * row index and passes the value to accumulateValue, and getObject turns the running state into
 * the final value. DISTINCT calls and the list-building kinds collect values in an ObjectArrayList
 * kept in values; the other kinds keep count, result and, for the deviation kinds, a sum of
 * squares. For partial aggregation, encodeState writes one row's state into a byte block,
 * mergeState and restoreState read blocks back into the running fields, and flushState writes
 * those fields out and clears them, using a StateStore that the first writeState call creates. The
 * SQL text built by appendAggregate also drives toString and hashCode.
 */
package com.valsalia.aggregate;

import com.valsalia.concurrent.Workset;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ConversionErrors;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ValueConverter;
import com.valsalia.global.ValueSource;
import com.valsalia.xml.Sequence;
import com.valsalia.xml.XmlFragment;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Holds the definition and the running state of an aggregate function.
 */
public final class AggregateFunction
        implements ValueSource, Serializable {

    /**
     * Names indexed by kind code: each TYPE_* constant from 0 to 13 equals the position of its
     * name here, so nameOf and typeOf convert between the two, and a new kind needs a name
     * appended at the position matching its constant.
     */
    private final static String FUNCTION_NAMES[] = {
        "MAX",
        "MIN",
        "AVG",
        "COUNT",
        "SUM",
        "STD",
        "STDDEV",
        "FIRST",
        "LAST",
        "GROUP_CONCAT",
        "GROUPING",
        "XMLAGG",
        "ARRAY_AGG",
        "STRING_AGG"};

    /**
     * Built once from FUNCTION_NAMES; typeOf uses it, and create treats any negative kind it gets
     * as not being an aggregate call.
     */
    private static com.valsalia.global.NameIndex functionIndex = com.valsalia.global.NameIndex.create(FUNCTION_NAMES, true);

    protected final static int TYPE_MAX = 0;

    protected final static int TYPE_MIN = 1;

    protected final static int TYPE_AVG = 2;

    /**
     * COUNT(*) is stored with a null argument
     */
    public final static int TYPE_COUNT = 3;

    protected final static int TYPE_SUM = 4;

    protected final static int TYPE_STD = 5;

    protected final static int TYPE_STDDEV = 6;

    protected final static int TYPE_FIRST = 7;

    protected final static int TYPE_LAST = 8;

    protected final static int TYPE_GROUP_CONCAT = 9;

    public final static int TYPE_GROUPING = 10;

    protected final static int TYPE_XMLAGG = 11;

    protected final static int TYPE_ARRAY_AGG = 12;

    protected final static int TYPE_STRING_AGG = 13;

    /**
     * Not a name position: accumulateValue just stores each value as result, encodeState writes
     * that result, getValueAt reads the argument as an Integer and getSqlType reports INTEGER.
     */
    protected final static int TYPE_UNKNOWN = -1;

    /**
     * Converts a function name to its kind code through functionIndex; a negative return makes
     * create give null.
     */
    protected static int typeOf(String name) {
        return functionIndex.lookup(name);
    }

    /**
     * Inverse of typeOf; the type must be a position in FUNCTION_NAMES (0 to 13), so TYPE_UNKNOWN
     * has no name here.
     */
    protected static String nameOf(int type) {
        return FUNCTION_NAMES[type];
    }

    /**
     * This method creates an aggregate function object by function name.
     * @param name function name
     * @param distinct use distinct
     * @param arguments arguments of function
     * @return aggregate function object, or null if it is not an aggregate call
     * @throws SQLException on an invalid parameter list
     */
    public static AggregateFunction createByName(String name, boolean distinct,
            Object arguments[]) throws SQLException {
        // A name that gives a negative kind makes create return null without looking at the
        // arguments.
        return create(typeOf(name), distinct, arguments);
    }

    /**
     * This method creates an aggregate function object by function type.
     * MAX, MIN, FIRST and LAST with more than one argument give null.
     * @param type function type
     * @param distinct use distinct
     * @param arguments arguments of function
     * @return aggregate function object, or null if it is not an aggregate call
     * @throws SQLException on an invalid parameter list
     */
    public static AggregateFunction create(int type, boolean distinct,
            Object arguments[]) throws SQLException {
        // Negative kinds skip every check below and fall through to the null return.
        if (type >= 0) {
            switch (type) {
            case TYPE_STRING_AGG:
                // STRING_AGG keeps its expression and optional separator
                if (arguments.length == 1 || arguments.length == 2) {
                    return new AggregateFunction(type, distinct, arguments);
                }
                break;
            default:
                break;
            }

            // Every other kind with exactly one argument keeps that single element; for
            // GROUP_CONCAT and XMLAGG that element is itself the Object[] which appendAggregate
            // and getObject index by slot.
            if (arguments.length == 1) {
                return new AggregateFunction(type, distinct, arguments[0]);
            }

            // Reached with an argument count other than one: MAX, MIN, FIRST and LAST give null,
            // every other kind throws error 139299 naming the call. Example: SUM(a, b) throws,
            // while MAX(a, b) returns null.
            switch (type) {
            case TYPE_MAX:
            case TYPE_MIN:
            case TYPE_FIRST:
            case TYPE_LAST:
                break;
            default:
                throw ConversionErrors.create("aggregate function "
                        + nameOf(type)
                        + "("
                        + ExpressionHelper.appendList(new StringBuffer(),
                        arguments, 0, arguments.length)
                        + ") has an error parameters list",
                        139299);
            }
        }

        return null;
    }

    /**
     * type, distinct and argument are transient, yet writeFields and readFields write and read
     * them explicitly, so they still survive serialization.
     */
    private transient int type = TYPE_UNKNOWN;

    private transient boolean distinct = false;

    private transient Object argument = null; // Object[] for GROUP_CONCAT, XMLAGG and STRING_AGG

    /**
     * When true, getObject returns result unchanged; setResult sets it and only reset clears it.
     * Being non-transient, it goes through defaultWriteObject together with accumulator.
     */
    private boolean hasResult;
    /**
     * Holds the values seen by MAX and MIN (nulls included), the non-null values for AVG, SUM and
     * STD, or the summed 0/1 flags for COUNT; it is transient, so a deserialized instance starts
     * at 0.
     */
    private transient int count = 0; // number of accumulated rows
    /**
     * Running sum for SUM, AVG and STD, the current pick for MAX, MIN, FIRST and LAST, or the
     * fixed value once hasResult is set.
     */
    private transient Object result = null;
    /**
     * Its shape depends on the kind and on usesAccumulator, so every cast of it must agree with
     * those two.
     */
    private transient Object values = null; // ObjectArrayList in accumulator mode, sum of squares for STD/STDDEV, Object[] for GROUPING
    /**
     * Created by the first writeState call; mergeState, copyState, restoreState and the
     * non-collecting branch of flushState use it directly, so on this instance a writeState call
     * has to come before them.
     */
    private StateStore accumulator = null; // stores partial states in byte blocks

    /**
     * This method determines the type of aggregate function
     * @return type of aggregate function
     */
    public int getType() {
        return type;
    }

    /**
     * @return whether function is distinct style
     */
    public boolean isDistinct() {
        return distinct;
    }

    /**
     * @return internal argument record reference
     */
    public Object getArgument() {
        return argument;
    }

    /**
     * Set argument for main query reference
     * @param argument function argument
     */
    public void setArgument(Object argument) {
        // Replacing the argument also changes toString, hashCode and equals, which are all derived
        // from it; the running state is left as it was.
        this.argument = argument;
    }

    /**
     * This method resets the accumulated state
     */
    public void reset() {
        // Clears only the running state; type, distinct, argument and the state store stay, so the
        // same instance can start a new group.
        hasResult = false;
        count = 0;
        result = values = null;
    }

    /**
     * Always add a new object of AggregateFunction
     * @param type function type
     * @param distinct is distinct mode
     * @param argument object of column or expression
     */
    public AggregateFunction(int type, boolean distinct,
            Object argument) {
        // Only the definition is set here: the running state starts empty (count 0, no result, no
        // fixed result) and the state store is made on the first writeState.
        this.type = type;
        this.distinct = distinct;
        this.argument = argument;
    }

    /**
     * This will deep clone function if underlying argument is clonable
     * @return an deep copy of function or expression
     */
    @Override
    public Object clone() {
        // The copy has the same kind and DISTINCT flag and a deep-copied argument, but none of the
        // running state, fixed result or state store.
        return new AggregateFunction(this.type, this.distinct,
                ValueConverter.deepCopy(this.argument));
    }

    /**
     * Just format this function and will not to clone it
     * @return string representation of aggregate function
     */
    @Override
    public String toString() {
        // Display form: passes false, so each argument is written with ExpressionHelper.append
        // rather than appendSql.
        return appendAggregate(
                new StringBuffer(),
                this.type,
                this.distinct,
                this.argument, false).toString();
    }

    /**
     * @return hash value of the SQL string of this aggregated function
     */
    @Override
    public int hashCode() {
        // Hash of the SQL form from appendTo, so two calls with the same SQL text hash alike.
        return appendTo(new StringBuffer()).toString().hashCode();
    }

    /**
     * Append SQL format string of function object into specified
     * StringBuffer
     * @param sb StringBuffer which will store result
     * @return same object of input StringBuffer
     */
    @Override
    public StringBuffer appendTo(StringBuffer sb) {
        // SQL form: passes true, so the arguments are written with ExpressionHelper.appendSql.
        return appendAggregate(
                sb,
                this.type,
                this.distinct,
                this.argument, true);
    }

    /**
     * Writes NAME( then an optional DISTINCT keyword, the arguments in the layout of the kind, and
     * the closing parenthesis; sql picks appendSql or append for every expression. Example: a
     * distinct SUM over x gives SUM(DISTINCT followed by the text of x and ).
     */
    private final static StringBuffer appendAggregate(
            StringBuffer sb,
            int type,
            boolean distinct, Object argument, boolean sql) {
        sb.append(nameOf(type));
        sb.append('(');

        // COUNT with a null argument returns COUNT(*) at once, so the DISTINCT keyword is never
        // written for it.
        if (type == TYPE_COUNT && argument == null) { // count(*)
            return sb.append("*)");
        }

        if (distinct) {
            sb.append("DISTINCT ");
        }

        switch (type) {
        // Argument slots: [0] expression array, [1] ORDER BY list or null, [2] separator or null.
        case TYPE_GROUP_CONCAT: {
            Object oo[] = (Object[]) argument;
            Object ww[] = (Object[]) oo[0];
            if (sql) {
                ExpressionHelper.appendSqlList(sb, ww, 0, ww.length);
            }
            else {
                ExpressionHelper.appendList(sb, ww, 0, ww.length);
            }

            if (oo[1] != null) {
                sb.append(" ORDER BY ");
                Object orders[] = (Object[]) oo[1];
                if (orders != null) {
                    for (int i = 0; i < orders.length; i++) {
                        Object expr;
                        boolean desc;
                        // An order entry wrapped in an Object[] means descending with the
                        // expression in its slot 0; a bare expression means ascending.
                        if (orders[i] instanceof Object[]) {
                            expr = ((Object[]) orders[i])[0];
                            desc = true;
                        }
                        else {
                            expr = orders[i];
                            desc = false;
                        }

                        if (i > 0) {
                            sb.append(',');
                        }

                        if (sql) {
                            ExpressionHelper.appendSql(sb, expr);
                        }
                        else {
                            ExpressionHelper.append(sb, expr, true);
                        }

                        if (desc) {
                            sb.append(" DESC");
                        }
                    }
                }
            }

            // The separator slot is written whole as expression text after the SEPARATOR keyword.
            if (oo[2] != null) {
                // separator
                sb.append(" SEPARATOR ");

                if (sql) {
                    ExpressionHelper.appendSql(sb, oo[2]);
                }
                else {
                    ExpressionHelper.append(sb, oo[2], true);
                }
            }
            break;
        }

        // XMLAGG uses slot 0 as one expression and slot 1 as an ORDER BY list in the same form as
        // GROUP_CONCAT.
        case TYPE_XMLAGG: {
            Object oo[] = (Object[]) argument;
            Object expr = oo[0];
            if (sql) {
                ExpressionHelper.appendSql(sb, expr);
            }
            else {
                ExpressionHelper.append(sb, expr, true);
            }

            if (oo[1] != null) {
                sb.append(" ORDER BY ");
                // oo is reused for the order list; the expression in slot 0 was already taken out.
                oo = (Object[]) oo[1];
                if (oo != null) {
                    for (int i = 0; i < oo.length; i++) {
                        Object item;
                        boolean desc;
                        if (oo[i] instanceof Object[]) {
                            item = ((Object[]) oo[i])[0];
                            desc = true;
                        }
                        else {
                            item = oo[i];
                            desc = false;
                        }

                        if (i > 0) {
                            sb.append(',');
                        }

                        if (sql) {
                            ExpressionHelper.appendSql(sb, item);
                        }
                        else {
                            ExpressionHelper.append(sb, item, true);
                        }

                        if (desc) {
                            sb.append(" DESC");
                        }
                    }
                }
            }
            break;
        }

        case TYPE_STRING_AGG: {
             // STRING_AGG holds the raw argument array (expression, then the optional separator),
             // written as a plain list with no ORDER BY or SEPARATOR keywords.
             Object[] oo = (Object[]) argument;
             if (sql) {
                 ExpressionHelper.appendSqlList(sb, oo, 0, oo.length);
             }
             else {
                 ExpressionHelper.appendList(sb, oo, 0, oo.length);
             }
             break;
        }

        default:
            // Every other kind has one expression, which for COUNT(*) was already handled above.
            if (sql) {
                ExpressionHelper.appendSql(sb, argument);
            }
            else {
                ExpressionHelper.append(sb, argument, true);
            }
            break;
        }

        return sb.append(')');
    }

    /**
     * Judge two function are equal.
     * @param o object of other function
     * @return whether argument value and flags are equal for two object
     */
    @Override
    public boolean equals(Object o) {
        // Unwraps any number of ExpressionWrapper layers, so a wrapped call compares equal to the
        // bare one.
        while (o instanceof ExpressionWrapper) {
            o = ((ExpressionWrapper) o).unwrap();
        }

        // Compares only the definition (kind, DISTINCT flag and argument through
        // ValueConverter.valuesEqual); count, result and values are ignored.
        if (o instanceof AggregateFunction) {
            AggregateFunction a = (AggregateFunction) o;
            return this.getType() == a.getType()
                    && this.distinct == a.distinct
                    && ValueConverter.valuesEqual(
                    this.argument, a.argument, false);
        }
        else {
            return false;
        }
    }

    /**
     * Sets a fixed result which evaluate returns directly
     * @param result the result to evaluate
     */
    public void setResult(Object result) {
        // From here on getObject returns this value until reset; getObject also calls this itself
        // for the list-building kinds, so their sorting and joining are done once.
        this.result = result;
        this.hasResult = true;
    }

    /**
     * Computes the final value of the current group from the running state, kind by kind. Kinds
     * without their own return (non-distinct MAX, MIN, FIRST, LAST and SUM, TYPE_UNKNOWN, and AVG
     * with no values) fall to the end and return result as accumulated.
     */
    @Override
    public Object getObject(int outterIndex, final String context) throws
            SQLException {
        if (this.hasResult) {
            return this.result;
        }

        switch (this.type) {
        case TYPE_AVG:
            // With DISTINCT the list holds each distinct non-null number once; result is rebuilt
            // by folding them with opcode 1051, the same one accumulateValue uses, and count
            // becomes the list size so the step below applies. Example: rows 2, 2, 4 give the list
            // [2, 4] and count 2.
            if (this.distinct) { // sum the distinct values
                ObjectArrayList ooo = (ObjectArrayList) this.values;
                if (ooo == null || ooo.size() == 0) {
                    return null;
                }
                result = null;
                for (int i = 0; i < ooo.size(); i++) {
                    result = (Number) ExpressionHelper.arithmetic(
                            1051,
                            (Number) result,
                            (Number) ooo.getElement(i));
                }
                count = ooo.size();
            }

            // With count 0 (no non-null values) the opcode 1054 step with count is skipped and the
            // result field is returned, which is null after reset.
            if (count > 0) {
                return (Number) ExpressionHelper.arithmetic(
                        1054,
                        (Number) result,
                        ValueConverter.boxInt(count));
            }
            break;
        case TYPE_COUNT:
            // DISTINCT COUNT returns null, not 0, when no non-null value was seen, and otherwise
            // the number of distinct values; without DISTINCT, count is returned, which is 0 for
            // an empty group.
            if (this.distinct) {
                ObjectArrayList ooo = (ObjectArrayList) this.values;
                if (ooo == null || ooo.size() == 0) {
                    return null;
                }
                count = ooo.size();
            }
            return ValueConverter.boxInt(count);
        case TYPE_SUM:
            // Rebuilds result from the distinct list the same way as AVG; without DISTINCT the
            // accumulated result is returned, null when every value was null.
            if (this.distinct) {
                ObjectArrayList ooo = (ObjectArrayList) this.values;
                if (ooo == null || ooo.size() == 0) {
                    return null;
                }

                result = null;
                for (int i = 0; i < ooo.size(); i++) {
                    result = (Number) ExpressionHelper.arithmetic(
                            1051,
                            (Number) result,
                            (Number) ooo.getElement(i));
                }
            }
            break;
        case TYPE_MAX:
        case TYPE_MIN:
        case TYPE_FIRST:
        case TYPE_LAST:
            // The distinct list is replayed through a fresh non-distinct instance; for FIRST and
            // LAST the order is the order in which values first entered the list.
            if (this.distinct) {
                return evaluateDistinct(outterIndex, context);
            }
            break;
        case TYPE_STD:
        case TYPE_STDDEV:
            if (this.distinct) {
                return evaluateDistinct(outterIndex, context);
            }
            // Needs at least two non-null values, otherwise null. Example: values 2 and 4 give
            // count 2, result 6 and values 20; then big is 36 / 2 = 18, (20 - 18) / 2 = 1 and the
            // square root is 1.0.
            if (count > 1 && result != null) {
                // variance = (sum(x^2) - sum(x)^2 / n) / n

                // maintain all significant digits
                BigDecimal big = ValueConverter.toBigDecimal(this.result,
                        context), base = big;
                // Both divisions use the scale of the sum plus 10 digits, rounded half up; a sum
                // of scale 2 is divided at scale 12, and a scale above Short.MAX_VALUE is used as
                // it is.
                int scale = base.scale();
                scale = (scale > Short.MAX_VALUE) ? scale : scale + 10;
                big = big.multiply(big).divide(
                        BigDecimal.valueOf(count),
                        scale, BigDecimal.ROUND_HALF_UP);
                double d = ValueConverter.toBigDecimal(this.values, context).subtract(
                        big).divide(
                        BigDecimal.valueOf(count),
                        scale, BigDecimal.ROUND_HALF_UP).doubleValue();

                // Rounding both quotients can leave the difference just below zero; it is clamped
                // to 0 before Math.sqrt, which would give NaN for a negative input.
                if (d < 0) {
                    return new Double(0);
                }

                d = Math.sqrt(d);
                return new Double(d);
            }
            return null;
        case TYPE_GROUP_CONCAT: {
            // ww is the list of concatenated expressions, so each collected entry is a row array
            // of ww.length values.
            Object oo[] = (Object[]) this.argument;
            Object ww[] = (Object[]) oo[0];

            ObjectArrayList ooo = (ObjectArrayList) this.values;
            if (ooo != null) {
                ooo.removeObject(new Object[ww.length]);
            }

            if (ooo == null || ooo.size() == 0) {
                return null;
            }

            // Each ORDER BY item is matched to its position among the concatenated expressions,
            // and items not among them are dropped, because the sort only sees the collected row
            // arrays. Example: expressions [a, b] with ORDER BY b DESC, c give matched [1] and
            // reverted [true].
            oo = (Object[]) oo[1];
            if (oo != null) {
                int matched[] = new int[oo.length];
                boolean reverted[] = new boolean[oo.length];
                int matchedCount = 0;
                for (int j = 0; j < oo.length; j++) {
                    Object expr;
                    boolean desc;
                    if (oo[j] instanceof Object[]) {
                        expr = ((Object[]) oo[j])[0];
                        desc = true;
                    }
                    else {
                        expr = oo[j];
                        desc = false;
                    }

                    int loc = ArrayUtil.indexOf(ww, expr);
                    if (loc >= 0) {
                        matched[matchedCount] = loc;
                        reverted[matchedCount] = desc;
                        matchedCount++;
                    }
                }

                // with distinct, skip sorting when the order is the plain ascending column order
                if (this.distinct) {
                    // Example: expressions [a, b] with DISTINCT and ORDER BY a, b give matched [0,
                    // 1] with no descending flag, so the loop runs to the end and sorting is
                    // skipped.
                    int i = 0;
                    for (i = 0; i < matchedCount; i++) {
                        if (matched[i] != i || reverted[i]) {
                            break;
                        }
                    }
                    if (i == matchedCount) { // all in order
                        matchedCount = 0;
                    }
                }

                // do sort
                if (matchedCount > 0) {
                    // The arrays are trimmed to the matched count, so sortByFlags only sees real
                    // sort keys.
                    if (matchedCount != matched.length) {
                        matched = ArrayUtil.subArray(matched,
                                                     0, matchedCount);
                        reverted = ArrayUtil.subFlags(reverted,
                                                          0, matchedCount);
                    }
                    ooo.sortByFlags(matched, reverted, context);
                }
            }

            oo = (Object[]) this.argument;
            // Only the first character of the separator is used, with ',' when it is null or
            // empty; a separator of "; " gives ';'.
            String sep = (String) oo[2];
            char delimeter = ((sep != null && sep.length() != 0)
                              ? sep.charAt(0)
                              : ',');

            StringBuffer sb = new StringBuffer(2048);
            for (int i = 0; i < ooo.size(); i++) {
                Object ww2[] = (Object[]) ooo.getElement(i);

                if (i > 0) {
                    sb.append(delimeter);
                }

                // One expression prints its value; several print as {v1,v2} with commas inside the
                // braces whatever the separator.
                if (ww.length == 1) {
                    sb.append(ValueConverter.toStr(ww2[0], context));
                }
                else {
                    sb.append('{');
                    for (int j = 0; j < ww2.length; j++) {
                        if (j > 0) {
                            sb.append(',');
                        }
                        sb.append(ValueConverter.toStr(ww2[j], context));
                    }
                    sb.append('}');
                }
            }

            // Cached as a fixed result, so later calls return the string without sorting again.
            this.setResult(sb.toString());
            break;
        }
        case TYPE_GROUPING: {
            // With no GROUPING state set yet the answer is 0.
            if (this.values == null) {
                return com.valsalia.global.Constants.INTEGER_ZERO;
            }

            // values holds [bit mask, another AggregateFunction]; the answer is 1 when the mask
            // shares a bit with that function's integer result and 0 otherwise. Example: mask 2
            // with result 3 gives 2 and so 1, while mask 4 with result 3 gives 0.
            Object oo[] = (Object[]) this.values;

            return (ValueConverter.toInt(oo[0], context)
                    & ValueConverter.toInt(((AggregateFunction)
                    oo[1]).result, context)) == 0
                    ? com.valsalia.global.Constants.INTEGER_ZERO
                    : com.valsalia.global.Constants.INTEGER_ONE;
        }
        case TYPE_XMLAGG: {
            Object oo[] = (Object[]) this.argument;
            // Same slot layout and ORDER BY matching as GROUP_CONCAT, with each collected entry a
            // row array of ww.length values.
            Object ww[] = (Object[]) oo[0];

            ObjectArrayList ooo = (ObjectArrayList) this.values;
            if (ooo != null) {
                ooo.removeObject(new Object[ww.length]);
            }

            if (ooo == null || ooo.size() == 0) {
                return null;
            }

            oo = (Object[]) oo[1];
            if (oo != null) {
                int matched[] = new int[oo.length];
                boolean reverted[] = new boolean[oo.length];
                int matchedCount = 0;
                for (int j = 0; j < oo.length; j++) {
                    Object expr;
                    boolean desc;
                    if (oo[j] instanceof Object[]) {
                        expr = ((Object[]) oo[j])[0];
                        desc = true;
                    }
                    else {
                        expr = oo[j];
                        desc = false;
                    }

                    int loc = ArrayUtil.indexOf(ww, expr);
                    if (loc >= 0) {
                        matched[matchedCount] = loc;
                        reverted[matchedCount] = desc;
                        matchedCount++;
                    }
                }

                // with distinct, skip sorting when the order is the plain ascending column order
                if (this.distinct) {
                    int i = 0;
                    for (i = 0; i < matchedCount; i++) {
                        if (matched[i] != i || reverted[i]) {
                            break;
                        }
                    }
                    if (i == matchedCount) { // all in order
                        matchedCount = 0;
                    }
                }

                // do sort
                if (matchedCount > 0) {
                    if (matchedCount != matched.length) {
                        matched = ArrayUtil.subArray(matched,
                                0, matchedCount);
                        reverted = ArrayUtil.subFlags(reverted,
                                0, matchedCount);
                    }
                    ooo.sortByFlags(matched, reverted, context);
                }
            }

            // Every value of every row goes through XmlAggregator.append into ooo2, and the
            // fragment it returns is passed into the next call.
            ObjectArrayList ooo2 = new ObjectArrayList();
            XmlFragment fragment = null;
            for (int i = 0; i < ooo.size(); i++) {
                Object ww2[] = (Object[]) ooo.getElement(i);
                for (int j = 0; j < ww2.length; j++) {
                    fragment = XmlAggregator.append(
                                ooo2, fragment, ww2[j], context);
                }
            }

            // Only the last fragment returned is checked: when it has an encoding but no version,
            // its version is set to "1.0".
            if (fragment != null && fragment.encoding != null
                && fragment.version == null) {
                fragment.version = "1.0";
            }

            this.setResult(new Sequence(ooo2));
            break;
        }
        case TYPE_ARRAY_AGG: {
            ObjectArrayList ooo = (ObjectArrayList) this.values;

            // ARRAY_AGG keeps nulls, so a group of only null values still yields an array; null
            // comes back only when nothing was collected.
            if (ooo == null || ooo.size() == 0) {
                return null;
            }

            this.setResult(ooo.toArray());
            break;
        }
        case TYPE_STRING_AGG: {
            Object oo[] = (Object[]) this.argument;

            ObjectArrayList ooo = (ObjectArrayList) this.values;
            if (ooo == null || ooo.size() == 0) {
                return null;
            }

            // The separator defaults to ","; a second argument is converted through
            // ExpressionHelper.convert for this row index and, unlike GROUP_CONCAT, used whole,
            // and a null separator joins the values with nothing between them. Example: values x
            // and y with " | " give "x | y".
            String sep = ",";
            if (oo.length == 2) {
                sep = (String) ExpressionHelper.convert(
                        12,
                        oo[1], outterIndex, context);
            }

            StringBuffer sb = new StringBuffer(2048);
            for (int i = 0; i < ooo.size(); i++) {
                Object ooo2 = ooo.getElement(i);

                if (i > 0 && sep != null) {
                    sb.append(sep);
                }

                sb.append(ValueConverter.toStr(ooo2, context));
            }

            this.setResult(sb.toString());
            break;
        }
        }

        // Returns result as accumulated, or as just cached by setResult for the list-building
        // kinds.
        return this.result;
    }

    /**
     * This method replaces the temporary values
     * @param values ObjectArray content
     */
    protected void setValues(Object values) {
        // Replaces the state with no check; its shape has to match what getObject casts for the
        // current kind, e.g. an Object[] of mask and function for GROUPING.
        this.values = values;
    }

    /**
     * Replays each collected distinct value into a temporary non-distinct instance of the same
     * kind and returns its value, so MAX over the list {3, 7} matches MAX over rows 3, 7, 7. The
     * temporary instance has a null argument, which is fine because accumulateValue never
     * evaluates it.
     */
    private Object evaluateDistinct(int outterIndex, final String context) throws SQLException {
        AggregateFunction f = new AggregateFunction(this.type, false, null);
        ObjectArrayList ooo = (ObjectArrayList) this.values;
        for (int i = 0; ooo != null && i < ooo.size(); i++) {
            f.accumulateValue(ooo.getElement(i), outterIndex, context);
        }
        return f.getObject(outterIndex, context);
    }

    /**
     * Return true if we should use accumulator to calculate aggregate
     * @return whether values are collected in a list
     */
    private boolean usesAccumulator() {
        // Collecting mode applies whenever DISTINCT is set, and for kinds whose result needs every
        // value; it decides whether state lives in values as a list or in count and result.
        return (this.distinct
                || this.type == TYPE_GROUP_CONCAT
                || this.type == TYPE_XMLAGG
                || this.type == TYPE_ARRAY_AGG
                || this.type == TYPE_STRING_AGG);
    }

    /**
     * Writes a state object into the byte block, creating the store on first use
     * @param value value
     * @param source byte block
     * @param index offset in the byte block
     * @param workset work context
     * @throws SQLException on error
     */
    private synchronized void writeState(Object value, byte[] source, int index, Workset workset) throws
            SQLException {
        // synchronized, so concurrent first calls create one StateStore, bound to the workset of
        // whichever caller gets here first.
        if (this.accumulator == null) {
            this.accumulator = new StateStore(true, workset);
        }

        this.accumulator.write(value, source, index);
    }

    /**
     * Evaluates the argument for the current row and accumulates it.
     * @param outterIndex row index used for evaluation
     * @param context conversion context
     * @throws SQLException any internal database error
     */
    public void updateFrom(int outterIndex, final String context) throws
            SQLException {
        // Picks the expression for this kind, evaluates it for the row at outterIndex, maps it for
        // COUNT and hands it to accumulateValue.
        Object obj;

        switch (this.type) { // compute column's value
        case TYPE_GROUP_CONCAT:
        case TYPE_XMLAGG:
        case TYPE_STRING_AGG:
            // The array-argument kinds evaluate only slot 0: the expression array for GROUP_CONCAT
            // and XMLAGG, the expression for STRING_AGG.
            obj = ((Object[]) this.argument)[0];
            break;
        default:
            obj = this.argument;
        }

        // evaluate argument if it is column
        obj = ExpressionHelper.evaluate(obj, outterIndex, context);

        // a null argument means COUNT(*)
        if (this.type == TYPE_COUNT) {
            // Non-distinct COUNT turns each non-null value into 1 so accumulateValue can sum them;
            // DISTINCT keeps the real value so the list holds distinct values; a null value stays
            // null and counts nothing.
            if (this.argument == null) {
                obj = com.valsalia.global.Constants.INTEGER_ONE;
            }
            else {
                // COUNT(any_thing_not_null) --> COUNT(*)
                if (obj != null && !this.distinct) {
                    obj = com.valsalia.global.Constants.INTEGER_ONE;
                }
            }
        }

        this.accumulateValue(obj, outterIndex, context);
    }

    /**
     * Builds the partial state of the single row at w.recordIndex and writes it into output,
     * without changing the function's running fields; mergeState reads the same layouts back.
     * Example: a STD row with value 3 is written as [1, 3, 9].
     */
    protected static void encodeState(
            AggregateFunction function,
            int offset,
            byte[] output, int outputOffset, int outputLength,
            Workset w
            ) throws SQLException {
        if (function.usesAccumulator()) {
            // Collecting kinds write a one-element list, so mergeState can loop over it just like
            // a list flushed for many rows.
            ObjectArrayList ooo = new ObjectArrayList();
            
            switch (function.type) { // compute column's value
            case TYPE_GROUP_CONCAT:
            case TYPE_XMLAGG:
                // GROUP_CONCAT and XMLAGG evaluate the whole expression array into one row array.
                ooo.add(ExpressionHelper.evaluateArray((Object[]) ((Object[]) function.argument)[0], w.recordIndex, w.context));
                break;
            case TYPE_STRING_AGG:
                ooo.add(ExpressionHelper.evaluate(((Object[]) function.argument)[0], w.recordIndex, w.context));
                break;
            default:
                ooo.add(ExpressionHelper.evaluate(function.argument, w.recordIndex, w.context));
            }

            function.writeState(
                ooo, output, outputOffset, w);
        }
        else if (function.getType()
                == AggregateFunction.TYPE_UNKNOWN) {
            // TYPE_UNKNOWN writes its current result, not a value taken from the row.
            ValueCodec.write(offset,
                    function.result,
                    output, outputOffset, outputLength,
                    w.context);
        }
        else { // partial state per function type
            switch (function.getType()) {
            // COUNT writes 1 or 0 for the row, and accumulateValue adds these up during the merge.
            case TYPE_COUNT: {
                Object obj;

                // count(*)
                if (function.getArgument() == null) {
                    obj = com.valsalia.global.Constants.INTEGER_ONE;
                }
                else {
                    // complex expression or column, we will convert it into column or value
                    obj = ExpressionHelper.evaluate(function.getArgument(), w.recordIndex, w.context);
                    if (obj != null) {
                        // count(non-null value or column) counts one
                        obj = com.valsalia.global.Constants.INTEGER_ONE;
                    }
                    else {
                        // count(null) counts nothing
                        obj = com.valsalia.global.Constants.INTEGER_ZERO;
                    }
                }

                ValueCodec.write(offset,
                        obj,
                        output, outputOffset, outputLength,
                        w.context);
                break;
            }
            // A null value counts 0, so the merge skips it as AVG's divisor does.
            case TYPE_SUM:
            case TYPE_AVG:
                // complex expression or column, we will convert it into column or value
                Object args[] = new Object[2];

                // result
                args[1] = ExpressionHelper.evaluate(
                        function.getArgument(), w.recordIndex, w.context);
                // count
                args[0] = args[1] == null ? com.valsalia.global.Constants.INTEGER_ZERO
                        : com.valsalia.global.Constants.INTEGER_ONE;
                function.writeState(
                        args, output, outputOffset, w);
                break;
            // A single value is written through ValueCodec, and the merge feeds it to
            // accumulateValue to compare or choose.
            case TYPE_MAX:
            case TYPE_MIN:
            case TYPE_FIRST:
            case TYPE_LAST:
                // complex expression or column, we will convert it into column or value
                Object obj = ExpressionHelper.evaluate(
                        function.getArgument(), w.recordIndex, w.context);
                ValueCodec.write(offset,
                        obj,
                        output, outputOffset, outputLength,
                        w.context);
                break;
            // GROUPING writes no partial state.
            case TYPE_GROUPING:
                break;
            case TYPE_STD:
            case TYPE_STDDEV:
                // complex expression or column, we will convert it into column or value
                args = new Object[3];

                // sum
                obj = ExpressionHelper.evaluate(
                        function.getArgument(), w.recordIndex, w.context);
                args[1] = obj;
                // count
                args[0] = obj == null ? com.valsalia.global.Constants.INTEGER_ZERO
                        : com.valsalia.global.Constants.INTEGER_ONE;
                // sum of squares
                obj = ValueConverter.toBigDecimal(obj, w.context);
                if (obj != null) {
                    obj = ((BigDecimal) obj).multiply((BigDecimal) obj);
                }
                args[2] = obj;
                // write values state in one time
                function.writeState(
                        args, output, outputOffset, w);
            default:
                break;
            }
        }
    }

    /**
     * Folds one partial state from input into the running fields, as counterpart of encodeState
     * and flushState. Collecting kinds replay each stored element through accumulateValue, which
     * is where DISTINCT removes repeats across blocks.
     */
    protected void mergeState(
            int offset, final byte[] input, int inputOffset,
            int inputLength, int recordNo,
            final String context
            ) throws SQLException {
        Object obj;
        if (this.usesAccumulator()) {
            ObjectArrayList ooo = (ObjectArrayList) this.accumulator.fetch(
                    input, inputOffset);
            for (int i = 0; i < ooo.size(); i++) {
                accumulateValue(ooo.getElement(i),
                                    recordNo, context);
            }
        }
        else {
            switch (this.type) {
            case TYPE_AVG:
            case TYPE_SUM:
                 // Example: local count 2 and sum 5 with incoming [1, 3] give count 3 and sum 8 as
                 // a BigDecimal; incoming [0, null] leaves the state as it was.
                 Object ww[] = (Object[]) this.accumulator.fetch(
                        input, inputOffset);
                // nothing summed yet, take initial count and result
                if (count == 0) {
                    count = ((Number) ww[0]).intValue();
                    result = ww[1];
                }
                else if (((Number) ww[0]).intValue() > 0) {
                    // sum merge
                    count += ((Number) ww[0]).intValue();
                    if (result == null) {
                        result = ww[1];
                    }
                    else if (ww[1] != null) {
                        // big decimal sum
                        result = ValueConverter.toBigDecimal(result, context).
                                add(
                                ValueConverter.toBigDecimal(ww[1], context));
                    }
                }
                break;
            case TYPE_STD:
            case TYPE_STDDEV:
                ww = (Object[]) this.accumulator.fetch(
                        input, inputOffset);
                // Same scheme as SUM, with the sum of squares in values added up alongside the
                // sum.
                if (this.count == 0) {
                    this.count = ((Number) ww[0]).intValue();
                    this.result = ww[1];
                    this.values = ww[2];
                }
                else if (((Number) ww[0]).intValue() > 0) {
                    // sum merge
                    this.count += ((Number) ww[0]).intValue();
                    if (this.result == null) {
                        this.result = ww[1];
                        this.values = ww[2];
                    }
                    else if (ww[1] != null) {
                        // big decimal sums
                        this.result = ValueConverter.toBigDecimal(this.result, context).add(
                                ValueConverter.toBigDecimal(ww[1], context));
                        this.values = ValueConverter.toBigDecimal(this.values, context).add(
                                ValueConverter.toBigDecimal(ww[2], context));
                    }
                }
                break;
            default:
                // Other kinds store a bare value; reading it back into accumulateValue lets COUNT
                // add its 0 or 1, MAX and MIN compare, and FIRST and LAST choose.
                obj = ValueCodec.read(
                        offset, input, inputOffset, inputLength, context);
                accumulateValue(obj, recordNo, context);
            }
        }
    }

    /**
     * For collecting kinds and SUM, AVG, STD and STDDEV, reads the state at inputOffset through
     * the store and writes it back at the same place in the same block; other kinds are left
     * untouched.
     */
    protected void copyState(
            final int offset, final byte inputBlock[], final int inputOffset, final int inputLength, final int recordNo
            ) throws SQLException {
        if (this.usesAccumulator()) {
            this.accumulator.write(this.accumulator.read(inputBlock, inputOffset),
                                     inputBlock, inputOffset);
        }
        else {
            switch (this.type) {
            case TYPE_SUM:
            case TYPE_AVG:
            case TYPE_STD:
            case TYPE_STDDEV:
                this.accumulator.write(this.accumulator.read(
                        inputBlock, inputOffset), inputBlock, inputOffset);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Replaces, rather than merges, the running state with the one stored at inputOffset.
     */
    protected void restoreState(
            int offset, final byte[] input, int inputOffset,
            int inputLength,
            final String context
            ) throws SQLException {
        if (this.usesAccumulator()) {
            // Collecting kinds reset first and then load the stored list; a null input leaves them
            // empty.
            this.reset();

            if (input != null) {
                this.values = this.accumulator.read(input, inputOffset);
            }
        }
        else {
            Object ww[];
            switch (this.type) {
            case TYPE_AVG:
            case TYPE_SUM:
                 ww = (Object[]) this.accumulator.read(
                        input, inputOffset);
                count = ((Number) ww[0]).intValue();
                result = ww[1];
                break;
            case TYPE_STD:
            case TYPE_STDDEV:
                ww = (Object[]) this.accumulator.read(
                        input, inputOffset);
                this.count = ((Number) ww[0]).intValue();
                this.result = ww[1];
                this.values = ww[2];
                break;
            default:
                // Other kinds load the decoded value as a fixed result, so getObject returns it
                // directly.
                this.setResult(
                        ValueCodec.read(offset,
                                input, inputOffset, inputLength, context));
            }
        }
    }

    /**
     * Writes the running state of a group into output and clears it, so the same instance can take
     * the next group.
     */
    protected void flushState(
            int offset,
            final byte[] output, int outputOffset, int outputLength,
            int inputRecordNo,
            final String context,
            final Workset w
            ) throws SQLException {
        if (this.usesAccumulator()) {
            // writeState also creates the store when this is its first use, and values is cleared
            // so the next group collects from scratch.
            this.writeState(this.values, output, outputOffset, w);
            this.values = null;
        }
        else {
            switch (this.type) {
            case TYPE_AVG:
            case TYPE_SUM:
                Object args[] = new Object[2];
                // count
                args[0] = ValueConverter.boxInt(count); // count
                // sum
                args[1] = result;
                this.accumulator.write(args, output, outputOffset);
                count = 0;
                result = null;
                break;
            case TYPE_STD:
            case TYPE_STDDEV:
                args = new Object[3];
                // count
                args[0] = ValueConverter.boxInt(count); // count
                args[1] = result; // sum
                args[2] = values;
                this.accumulator.write(args, output, outputOffset);
                count = 0;
                result = null;
                values = null;
                break;
            default:
                // Other kinds write their finished value from getObject, and their running fields
                // are not cleared here.
                ValueCodec.write(offset, getObject(inputRecordNo, context),
                        output, outputOffset, outputLength, context);
            }
        }
    }

    /**
     * Evaluate one value into temp result
     * @param obj new column or value
     * @param offset row index used for comparisons
     * @param context conversion context
     * @throws SQLException any internal database error
     * @see #setResult
     * @see #updateFrom
     */
    private void accumulateValue(Object obj, int offset, final String context) throws
            SQLException {
        // only numeric aggregates convert their input
        switch (this.type) {
        // Only AVG, SUM, STD and STDDEV reach the default branch, where a non-Number value becomes
        // a BigDecimal; every other kind takes the value as it is.
        case TYPE_GROUPING:
        case TYPE_GROUP_CONCAT:
        case TYPE_MAX:
        case TYPE_MIN:
        case TYPE_FIRST:
        case TYPE_LAST:
        case TYPE_COUNT:
        case TYPE_XMLAGG:
        case TYPE_ARRAY_AGG:
        case TYPE_STRING_AGG:
        case TYPE_UNKNOWN:
            break;
        default:
            if (obj != null && !(obj instanceof Number)) {
                // switch java.lang.Object value to BigDecimal
                obj = ValueConverter.toBigDecimal(obj, context);
            }
            break;
        }

        if (this.usesAccumulator()) {
            if (this.values == null) {
                // The list is created on the first value of a group.
                this.values = new ObjectArrayList();
            }

            ObjectArrayList ooo = (ObjectArrayList) this.values;
            switch (this.type) {
            case TYPE_XMLAGG:
                if (obj != null) {
                    if (this.distinct) {
                        // With DISTINCT, addIfAbsent keeps one copy of each value, compared under
                        // the conversion context.
                        ooo.addIfAbsent(obj, context);
                    }
                    else {
                        ooo.add(obj);
                    }
                }
                break;

            case TYPE_ARRAY_AGG:
                // null values are kept in result
                if (this.distinct) {
                    ooo.addIfAbsent(obj, context);
                }
                else {
                    ooo.add(obj);
                }
                break;

            case TYPE_STRING_AGG:
            case TYPE_GROUP_CONCAT:
                if (obj != null) {
                    if (this.distinct) {
                        ooo.addIfAbsent(obj, context);
                    }
                    else {
                        ooo.add(obj);
                    }
                }
                break;

            // Numeric and pick kinds collect only under DISTINCT, so each non-null value is kept
            // once and getObject recomputes from the list.
            case TYPE_AVG:
            case TYPE_SUM:
            case TYPE_MAX:
            case TYPE_MIN:
            case TYPE_FIRST:
            case TYPE_LAST:
            case TYPE_STD:
            case TYPE_STDDEV:
                if (obj != null) {
                    ooo.addIfAbsent(obj, context);
                }
                break;

            case TYPE_COUNT:
                if (obj != null) {
                    // only distinct count will use it
                    ooo.addIfAbsent(obj, context);
                }
                break;
            default:
                break;
            }
        }
        else {
            switch (this.type) {
            // TYPE_UNKNOWN and GROUPING just keep the latest value.
            case TYPE_UNKNOWN:
            case TYPE_GROUPING:
                result = obj;
                break;

            case TYPE_MAX:
                // The count makes the first value, even a null, the starting pick; later values
                // replace it when ExpressionHelper.compare with code 1032 returns true for
                // (result, value). MIN below does the same with code 1031.
                count++;
                if (count == 1 || (Boolean) ExpressionHelper.compare(
                        1032,
                        this.result, obj, offset, context)) {
                    this.result = obj;
                }
                break;

            case TYPE_MIN:
                count++;
                if (count == 1 || (Boolean) ExpressionHelper.compare(
                        1031,
                        this.result, obj, offset, context)) {
                    this.result = obj;
                }
                break;

            case TYPE_FIRST:
                // Keeps the first non-null value, since a null result lets the next value in: rows
                // null, 5, 7 give 5.
                if (this.result == null) {
                    this.result = obj;
                }
                break;

            case TYPE_LAST:
                // Overwrites on every value, nulls included: rows 5, 7, null give null.
                this.result = obj;
                break;

            case TYPE_COUNT:
                if (obj != null) {
                    // Expects an Integer, which is 1 or 0 from updateFrom and encodeState, or a
                    // distinct value only in collecting mode; null adds nothing.
                    count += ((Integer) obj).intValue();
                }
                break;

            // standard deviation keeps the sum and the sum of squares
            case TYPE_STDDEV:
            case TYPE_STD: {
                Number n = (Number) obj;
                if (n == null) {
                    break;
                }
                count++;

                // Example: values 2 then 4 give result 2 and values 4, then result 6 and values 4
                // + 16 = 20.
                if (count == 1) { // set
                    this.result = ValueConverter.toBigDecimal(n, context);
                    this.values = ((BigDecimal) this.result).multiply(
                            (BigDecimal) this.result); // x*x
                }
                else { // append
                    BigDecimal val = ValueConverter.toBigDecimal(n, context);
                    this.result = ValueConverter.toBigDecimal(this.result, context).add(
                            val); // sum add
                    // sum of x*x
                    this.values = ValueConverter.toBigDecimal(this.values, context).add(
                            val.multiply(val));
                }

                break;
            }

            // compute average (AVG)
            case TYPE_AVG:
                // skip null
                Number n = (Number) obj;
                if (n == null) {
                    break;
                }
                count++;

                // The first value is kept when ExpressionHelper.isExactNumeric accepts it and
                // otherwise becomes a BigDecimal; later values are folded into it with
                // ExpressionHelper.arithmetic opcode 1051.
                if (count == 1) { // set
                    this.result = n;
                    if (!ExpressionHelper.isExactNumeric(this.result)) {
                        // promote to big decimal
                        this.result = ValueConverter.toBigDecimal(
                                this.result, context);
                    }
                }
                else { // add
                    this.result = (Number) ExpressionHelper.arithmetic(
                            1051,
                            (Number) this.result, n);
                }
                break;

            // Same folding as AVG; count only tells whether a value is the first one, because
            // getObject returns result directly for SUM.
            case TYPE_SUM:
                n = (Number) obj;
                if (n == null) {
                    break;
                }
                count++;

                if (count == 1) {
                    this.result = n;
                    if (!ExpressionHelper.isExactNumeric(this.result)) {
                        // promote to big decimal
                        this.result = ValueConverter.toBigDecimal(
                                this.result, context);
                    }
                }
                else {
                    this.result = (Number) ExpressionHelper.arithmetic(
                            1051,
                            (Number) this.result, n);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Returns an integer attribute of the result column; for TYPE_UNKNOWN
     * the argument holds it directly
     * @param columnIndex column number index
     * @return attribute value
     * @throws SQLException on error
     */
    @Override
    public int getValueAt(int columnIndex) throws SQLException {
        // TYPE_UNKNOWN returns its Integer argument; the numeric and list-building kinds and
        // DISTINCT COUNT return the fixed 4; every other kind asks ExpressionHelper.attributeOf
        // with the SQL type and the argument.
        switch (this.type) {
        case TYPE_UNKNOWN:
            return ((Integer) this.argument).intValue();
        case TYPE_AVG:
        case TYPE_SUM:
        case TYPE_STD:
        case TYPE_STDDEV:
        case TYPE_GROUP_CONCAT:
        case TYPE_XMLAGG:
        case TYPE_ARRAY_AGG:
        case TYPE_STRING_AGG:
            return 4;
        case TYPE_COUNT:
            if (this.distinct) {
                return 4;
            }
            break;
        default:
            break;
        }

        return ExpressionHelper.attributeOf(this.getSqlType(), this.argument, columnIndex);
    }

    /**
     *
     * @return java.sql.type int value
     */
    @Override
    public int getSqlType() {
        // Fixed types for the kinds listed; MAX, MIN, FIRST and LAST take the argument's own type.
        switch (this.getType()) {
        case TYPE_COUNT:
        case TYPE_UNKNOWN:
        case TYPE_GROUPING:
            return java.sql.Types.INTEGER;
        case TYPE_ARRAY_AGG:
            return java.sql.Types.ARRAY;
        case TYPE_GROUP_CONCAT:
        case TYPE_STRING_AGG:
            return java.sql.Types.VARCHAR;
        case TYPE_XMLAGG:
            return java.sql.Types.SQLXML;
        case TYPE_AVG:
            return java.sql.Types.DECIMAL;
        case TYPE_STD:
        case TYPE_STDDEV:
            return java.sql.Types.DECIMAL;
        default:
            break;
        }

        // The argument's SQL type comes from TypeMapper.sqlTypeOf.
        int dt = com.valsalia.sql.common.TypeMapper.sqlTypeOf(
                this.getArgument());
        switch (this.type) {
        case TYPE_MAX:
        case TYPE_MIN:
        case TYPE_FIRST:
        case TYPE_LAST:
            return dt;
        }

        // Only SUM gets this far: the integer family (BIGINT, 1116, INTEGER, SMALLINT, TINYINT)
        // widens to BIGINT and every other type becomes DECIMAL, so SUM over a SMALLINT column is
        // BIGINT and over a DOUBLE column DECIMAL.
        switch (dt) {
        case java.sql.Types.BIGINT:
        case 1116:
        case java.sql.Types.INTEGER:
        case java.sql.Types.SMALLINT:
        case java.sql.Types.TINYINT:
            dt = java.sql.Types.BIGINT;
            break;
        default:
            dt = java.sql.Types.DECIMAL;
            break;
        }

        return dt;
    }

    // writes type, distinct flag and argument
    private void writeFields(ObjectOutputStream s) throws IOException {
        // Written in the order readFields expects: kind, DISTINCT flag, argument.
        s.writeInt(this.type);
        s.writeBoolean(this.distinct);
        s.writeObject(this.argument);
    }

    private void readFields(ObjectInputStream s) throws IOException,
            ClassNotFoundException {
        this.type = s.readInt();
        this.distinct = s.readBoolean();
        this.argument = s.readObject();
    }

    private void writeObject(ObjectOutputStream s) throws IOException {
        // defaultWriteObject covers the non-transient hasResult and accumulator; count, result and
        // values are not written, so a read instance starts with count 0 and null result and
        // values.
        s.defaultWriteObject();
        writeFields(s);
    }

    private void readObject(ObjectInputStream s) throws IOException,
            ClassNotFoundException {
        // Reads the default fields first and then the explicit ones, mirroring writeObject.
        s.defaultReadObject();
        readFields(s);
    }
}
