/*
 * Accumulates one SQL aggregate (MAX, MIN, AVG, COUNT, SUM, STD, STDDEV, FIRST, LAST, GROUP_CONCAT
 * or GROUPING) over the rows of a group and yields its value. Rows enter through accumulate, which
 * converts the operand and passes it to addInput. addInput updates the shared fields count, result
 * and extra according to the type, and evaluate turns them into the final value. DISTINCT
 * aggregates and GROUP_CONCAT instead gather their inputs in an ObjectList kept in extra. Partial
 * states can be parked in a byte buffer slot, as a direct value or as a 4-byte index into the
 * values table, by accumulateStored and saveState, and are brought back by mergeStored and
 * restoreState.
 */
package com.valsalia.expression;

import com.valsalia.global.AlterSpec;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.CharUtil;
import com.valsalia.global.IntHashTable;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ProtocolConstants;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.HashUtil;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/**
 * <p>An aggregate function class. To evaluate an aggregate expression,
 * accumulate the values of each group using the methods in this class.</p>
 */
public final class AggregateFunction implements Expression, Serializable {

    /**
     * Position in this array is the type id: the constants below and the lookup table filled in
     * the static block both depend on this order, so a new name needs its constant at the matching
     * index.
     */
    private static final String[] FUNCTION_NAMES = {
        "MAX", "MIN", "AVG", "COUNT", "SUM", "STD", "STDDEV", "FIRST", "LAST", "GROUP_CONCAT", "GROUPING"
    };

    protected static final int MAX_ID = 0;
    protected static final int MIN_ID = 1;
    protected static final int AVG_ID = 2;
    public static final int COUNT_ID = 3;
    protected static final int SUM_ID = 4;
    protected static final int STD_ID = 5;
    protected static final int STDDEV_ID = 6;
    protected static final int FIRST_ID = 7;
    protected static final int LAST_ID = 8;
    protected static final int GROUP_CONCAT_ID = 9;
    public static final int GROUPING_ID = 10;
    /**
     * NONE_ID marks an accumulator that only carries a value: addInput overwrites result with each
     * input, and compare reads value itself as the slot length.
     */
    protected static final int NONE_ID = -1;
    /**
     * Maps each name in FUNCTION_NAMES to its index. It is created with four times as many buckets
     * as there are names, and it is filled by the static block below, which runs after this
     * initializer because static initializers run in text order.
     */
    private static IntHashTable functionIndex = new IntHashTable(FUNCTION_NAMES.length << 2, true);

    /**
     * create treats a negative result as a name that is not an aggregate.
     */
    protected static int findType(String name) {
        return functionIndex.get(name);
    }

    protected static String nameOf(int type) {
        return FUNCTION_NAMES[type];
    }

    /**
     * Builds an aggregate when name is one of FUNCTION_NAMES and exactly one operand is given.
     * With any other operand count, MAX, MIN, FIRST and LAST return null, while every other known
     * name throws; for example SUM(a, b) throws and MAX(a, b) returns null. Unknown names also
     * return null.
     */
    public static AggregateFunction create(String name, boolean distinct, Object[] operands) throws SQLException {
        int type = findType(name);
        if (type >= 0) {
            if (operands.length == 1) {
                return new AggregateFunction(type, distinct, operands[0]);
            } else if (type != MAX_ID && type != MIN_ID && type != FIRST_ID && type != LAST_ID) {
                throw SQLState.SQLException("aggregate function " + name + "(" + Evaluator.appendLiterals(new StringBuffer(), operands, 0, operands.length) + ")" + " has an error parameters list", 139299);
            }
        }
        return null;
    }

    static {
        for (int i = 0; i < FUNCTION_NAMES.length; i++) {
            functionIndex.put(FUNCTION_NAMES[i], i);
        }
    }

    // --------------------------- Instance members -----------------------------------

    private transient int type = -1;
    private transient boolean distinct = false;
    private transient Object value = null;
    private boolean hasFixedResult;

    public int getType() {
        return type;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object v) {
        value = v;
    }

    /**
     * Clears the per-group accumulator, including a fixed result, so the same instance can start
     * over; type, the DISTINCT flag, the operand and the stored values table are kept.
     */
    public void reset() {
        hasFixedResult = false;
        count = 0;
        result = null;
        extra = null;
    }

    /**
     * em is the operand. It is null for COUNT(*). For GROUP_CONCAT it is an Object[] of
     * {expression array, ORDER BY array or null, separator or null}, as read by appendAggregate
     * and evaluate.
     */
    public AggregateFunction(int type, boolean distinct, Object em) {
        this.type = type;
        this.distinct = distinct;
        value = em;
    }

    public String toString() {
        return appendAggregate(new StringBuffer(), type, distinct, value, false).toString();
    }

    /**
     * Hashes the SQL text, so two aggregates that render the same SQL get the same hash.
     */
    public int hashCode() {
        return appendSql(new StringBuffer()).toString().hashCode();
    }

    public StringBuffer appendSql(StringBuffer buf) {
        return appendAggregate(buf, type, distinct, value, true);
    }

    /**
     * Renders the aggregate as text, and isSql picks the SQL form (appendValue/appendValues) over
     * the literal form. A COUNT with no operand prints as COUNT(*), and DISTINCT is written right
     * after the opening parenthesis.
     */
    private static final StringBuffer appendAggregate(StringBuffer buf, int type, boolean distinct, Object value, boolean isSql) {
        if (type == COUNT_ID && value == null) {
            return buf.append("COUNT(*)");
        } else {
            buf.append(nameOf(type));
            buf.append('(');
            if (distinct)
                buf.append("DISTINCT ");

            if (type == GROUP_CONCAT_ID) {
                Object[] param = (Object[]) value;
                Object[] exprs = (Object[]) param[0];
                // values
                if (isSql)
                    Evaluator.appendValues(buf, exprs, 0, exprs.length);
                else
                    Evaluator.appendLiterals(buf, exprs, 0, exprs.length);

                if (param[1] != null) {
                    // order by
                    buf.append(" ORDER BY ");
                    Object[] args = (Object[]) param[1];
                    if (args != null) {
                        for (int i = 0; i < args.length; i++) {
                            Object arg;
                            boolean desc;
                            // An ORDER BY item wrapped in a one-element Object[] means descending;
                            // for example {a, {b}} renders as ORDER BY a,b DESC.
                            if (args[i] instanceof Object[]) {
                                arg = ((Object[]) args[i])[0];
                                desc = true;
                            } else {
                                arg = args[i];
                                desc = false;
                            }
                            if (i > 0)
                                buf.append(',');
                            if (isSql)
                                Evaluator.appendValue(buf, arg);
                            else
                                Evaluator.appendLiteral(buf, arg, true);
                            if (desc)
                                buf.append(" DESC");
                        }
                    }
                }
                if (param[2] != null) {
                    // the separator
                    buf.append(" SEPARATOR ");
                    if (isSql)
                        Evaluator.appendValue(buf, param[2]);
                    else
                        Evaluator.appendLiteral(buf, param[2], true);
                }
            } else {
                if (isSql)
                    Evaluator.appendValue(buf, value);
                else
                    Evaluator.appendLiteral(buf, value, true);
            }
            return buf.append(')');
        }
    }

    /**
     * Unwraps any chain of ExprWrapper targets first, so a wrapper around an equal aggregate
     * compares equal. Then the type, the DISTINCT flag and the operand must all match.
     */
    public boolean equals(Object obj) {
        while (obj instanceof ExprWrapper)
            obj = ((ExprWrapper) obj).getTarget();

        if (obj instanceof AggregateFunction) {
            AggregateFunction agg = (AggregateFunction) obj;
            if (getType() == agg.getType() && distinct == agg.distinct) {
                return ValueConverter.valuesEqual(value, agg.value);
            }
        }
        return false;
    }

    // ---------------------------- Computing --------------------------------

    // computational variable
    private transient int count = 0;
    /**
     * Running value: the current max, min, first or last value, the sum for SUM and AVG, or the
     * sum of X for STD and STDDEV. It also holds the value given to setFixedResult.
     */
    private transient Object result = null;
    /**
     * Auxiliary state whose meaning depends on the type: the ObjectList of inputs for DISTINCT and
     * GROUP_CONCAT, the sum of X squared for STD and STDDEV, and an Object[] {mask, other
     * aggregate} for GROUPING.
     */
    private transient Object extra = null;

    /**
     * Once this is set, evaluate returns the value unchanged until reset clears the flag.
     */
    public void setFixedResult(Object result) {
        this.result = result;
        hasFixedResult = true;
    }

    public Object evaluate(int type, String encoding) throws SQLException {
        if (hasFixedResult)
            return result;

        switch (this.type) {
        case SUM_ID:
        case AVG_ID: {
            // Distinct values are only collected in extra during accumulation. They are summed
            // here into result, starting from null, and count becomes the number of distinct
            // values.
            if (distinct) {
                ObjectList list = (ObjectList) extra;
                if (list == null || list.size() == 0)
                    return null;

                result = null;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null)
                        result = result == null ? list.get(i) : (Number) Evaluator.applyNumeric(18, (Number) result, (Number) list.get(i));
                }
                // Because addInput never puts null into these lists, the list size is the number
                // of distinct non-null inputs.
                count = list.size();
            }
            if (this.type == SUM_ID)
                return result;
            // AVG combines the total with count through Evaluator.applyNumeric code 20. With no
            // counted input it leaves the switch and returns result as it stands.
            if (count > 0)
                return (Number) Evaluator.applyNumeric(20, (Number) result, ValueConverter.box(count));
        }
        break;

        case COUNT_ID: {
            // DISTINCT COUNT reports the number of unique non-null values in the list, and an
            // absent or empty list gives 0.
            if (distinct) {
                ObjectList list = (ObjectList) extra;
                if (list == null || list.size() == 0)
                    return ValueConverter.box(0);

                count = list.size();
            }
            return ValueConverter.box(count);
        }

        case STD_ID:
        case STDDEV_ID: {
            // Needs at least two non-null inputs; with fewer, the result is null.
            if (count > 1 && result != null) {
                /**
                 * E(X^2)-(E(X))^2 = E((X-E(X))^2)
                 * E((X-E(X))^2) = sigma (X-E(X))^2 / count
                 * E(X) = sigma X / count
                 * E(X^2) = sigma X^2 / count
                 */
                BigDecimal ex = ValueConverter.toBigDecimal(result, encoding);
                // The divisions keep ten more fractional digits than the sum of X has, unless that
                // scale already exceeds Short.MAX_VALUE.
                int scale = ex.scale();
                if (scale <= Short.MAX_VALUE)
                    scale += 10;
                // Worked example for inputs 1 and 3: count 2, sum 4, sum of squares 10. ex2 = 16/2
                // = 8, dev = (10 - 8)/2 = 1, result sqrt(1) = 1.0. Dividing by count rather than
                // count - 1 gives the population deviation.
                BigDecimal ex2 = ex.multiply(ex).divide(BigDecimal.valueOf(count), scale, BigDecimal.ROUND_HALF_UP);
                double dev = ValueConverter.toBigDecimal(extra, encoding).subtract(ex2).
                        divide(BigDecimal.valueOf(count), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
                // A negative dev, which rounding in the divisions can produce, is returned as 0
                // instead of being passed to Math.sqrt, which yields NaN for negatives.
                if (dev < 0)
                    return new Double(0);
                return new Double(Math.sqrt(dev));
            }
            return null;
        }

        case GROUP_CONCAT_ID: {
            Object[] param = (Object[]) value;
            Object[] exprs = (Object[]) param[0];
            ObjectList list = (ObjectList) extra;
            // The key template has one slot per GROUP_CONCAT expression, matching the row arrays
            // stored in the list.
            if (list != null)
                list.setKeyTemplate(new Object[exprs.length]);
            if (list == null || list.size() == 0)
                return null;

            // ORDER BY
            Object[] order = (Object[]) param[1];
            if (order != null) {
                int[] idx = new int[order.length];
                boolean[] desc = new boolean[order.length];
                int count = 0;
                // Each ORDER BY item is mapped to the position of an equal expression among exprs.
                // Items not found there are dropped, so only listed expressions can drive the
                // sort.
                for (int i = 0; i < order.length; i++) {
                    Object arg = order[i];
                    boolean isDesc;
                    if (arg instanceof Object[]) {
                        arg = ((Object[]) arg)[0];
                        isDesc = true;
                    } else {
                        isDesc = false;
                    }
                    int k = ArrayUtil.indexOf(exprs, arg);
                    if (k >= 0) {
                        idx[count] = k;
                        desc[count] = isDesc;
                        count++;
                    }
                }
                // With DISTINCT, sorting is skipped when the kept keys are exactly expressions 0,
                // 1, ... in that order and all ascending. For example, with exprs {a, b}, ORDER BY
                // a skips the sort, while ORDER BY b DESC sorts on index 1 descending.
                if (distinct) {
                    int k;
                    for (k = 0; k < count; k++) {
                        if (idx[k] != k || desc[k])
                            break;
                    }
                    if (k == count)
                        count = 0;
                }
                if (count > 0) {
                    // Trims idx and desc to the kept keys before sorting.
                    if (count != idx.length) {
                        idx = ArrayUtil.subArray(idx, 0, count);
                        desc = (boolean[]) ArrayUtil.growArray(desc, 0, count, count);
                    }
                    list.sortBy(idx, desc, encoding);
                }
            }

            String strSep = (String) param[2];
            // Only the first character of the separator is used, and a null or empty separator
            // falls back to a comma; for example SEPARATOR '; ' joins with ';'.
            char cSep = (strSep == null || strSep.length() == 0) ? ',' : strSep.charAt(0);
            StringBuffer buffer = new StringBuffer(2048);
            for (int i = 0; i < list.size(); i++) {
                Object[] row = (Object[]) list.get(i);
                if (i > 0)
                    buffer.append(cSep);
                // A single expression appends its text; several are written as a parenthesised,
                // comma-separated tuple such as (x,y).
                if (exprs.length == 1)
                    buffer.append(ValueConverter.toText(row[0], encoding));
                else {
                    buffer.append('(');
                    for (int j = 0; j < row.length; j++) {
                        if (j > 0)
                            buffer.append(',');
                        buffer.append(ValueConverter.toText(row[j], encoding));
                    }
                    buffer.append(')');
                }
            }
            // The joined string is cached as the fixed result, so later evaluate calls return it
            // without sorting again until reset.
            setFixedResult(buffer.toString());
            return buffer.toString();
        }

        case GROUPING_ID: {
            // With no extra set, GROUPING gives 0. Otherwise it gives 1 exactly when the mask in
            // param[0] shares a bit with the result of the referenced aggregate; for example mask
            // 2 and result 3 give 2 & 3 = 2, so 1.
            if (extra == null) {
                return ProtocolConstants.ZERO;
            } else {
                Object[] param = (Object[]) extra;
                return (ValueConverter.toLong(param[0], encoding) & ValueConverter.toLong(((AggregateFunction) param[1]).result, encoding)) == 0 ? ProtocolConstants.ZERO : ProtocolConstants.ONE;
            }
        }

        } // end of switch
        // MAX, MIN, FIRST, LAST and NONE return the accumulated value as it stands.
        return result;
    }

    // Sets the auxiliary accumulator state.
    protected void setExtra(Object extra) {
        this.extra = extra;
    }

    /**
     * DISTINCT aggregates and GROUP_CONCAT keep their raw inputs in an ObjectList and store that
     * list by index instead of storing a running value.
     */
    private boolean usesValueList() {
        return distinct || type == GROUP_CONCAT_ID;
    }

    private Object getValueAt(int index) {
        return values.get(index);
    }

    /**
     * Indices start at 1 and grow by one per call, and the table is created on first use. The
     * method is synchronized on this instance, so the increment and put of two callers do not
     * interleave.
     */
    private synchronized int addValue(Object value) {
        valueIndex++;
        if (values == null)
            values = new AlterSpec();
        values.put(valueIndex, value);
        return valueIndex;
    }

    public void accumulate(int work, String encoding) throws SQLException {
        // For GROUP_CONCAT the expression array, not the whole parameter array, is converted, so
        // each input is a row of expression values.
        Object value = this.value;
        if (type == GROUP_CONCAT_ID)
            value = (Object[]) ((Object[]) this.value)[0];

        value = Evaluator.convertValue(value, work, encoding);
        // COUNT(*) counts every row as 1, and plain COUNT turns the value into 1 or 0 by nullness.
        // DISTINCT COUNT keeps the value itself so that addInput can drop duplicates.
        if (type == COUNT_ID) {
            if (this.value == null)
                value = ProtocolConstants.ONE;
            else if (!distinct)
                value = value != null ? ProtocolConstants.ONE : ProtocolConstants.ZERO;
        }

        addInput(value, work, encoding);
    }

    // Writes the partial state of the current row into the buffer.
    protected static void accumulateStored(AggregateFunction v, int ouputType, byte[] writeBuffer, int offset, int size, int work, String encoding) throws SQLException {
        // Value-list types hold the row as a one-element ObjectList and write its index in 4
        // bytes, and mergeStored later replays the list through addInput. A null input stays in
        // the list and is dropped at replay for COUNT, SUM, AVG and GROUP_CONCAT.
        if (v.usesValueList()) {
            ObjectList list = new ObjectList();
            Object value = v.value;
            if (v.type == GROUP_CONCAT_ID)
                value = (Object[]) ((Object[]) value)[0];

            list.add(Evaluator.convertValue(value, work, encoding));

            int index = v.addValue(list);
            CharUtil.writeInt(index, writeBuffer, offset, 4);
        } else {
            switch (v.getType()) {
            // NONE_ID writes whatever result the accumulator already holds, not the current row.
            case NONE_ID: {
                ValueConverter.writeValue(ouputType, v.result, writeBuffer, offset, size, encoding);
            }
            break;
            case COUNT_ID: {
                Object value;
                // Writes 1 for COUNT(*) or a non-null value and 0 otherwise, the same flag that
                // accumulate produces.
                if (v.getValue() == null || Evaluator.convertValue(v.getValue(), work, encoding) != null)
                    value = ProtocolConstants.ONE;
                else
                    value = ProtocolConstants.ZERO;

                ValueConverter.writeValue(ouputType, value, writeBuffer, offset, size, encoding);
            }
            break;
            // GROUPING writes nothing into its slot.
            case GROUPING_ID: {
                break;
            }
            case AVG_ID:
            case SUM_ID: {
                Object value = Evaluator.convertValue(v.getValue(), work, encoding);
                // Stored as {row count 1 (0 for null), value}. mergeStored adds these pairs.
                int index = v.addValue(new Object[]{value == null ? ProtocolConstants.ZERO : ProtocolConstants.ONE, value});
                CharUtil.writeInt(index, writeBuffer, offset, 4);
            }
            break;
            case STD_ID:
            case STDDEV_ID: {
                Object value = Evaluator.convertValue(v.getValue(), work, encoding);

                // Stored as {1, x, x²}; for x=3 that is {1, 3, 9}. A null x is stored as {0, null, null}.
                BigDecimal ex = ValueConverter.toBigDecimal(value, encoding);
                if (ex != null)
                    ex = ex.multiply(ex);

                int index = v.addValue(new Object[]{value == null ? ProtocolConstants.ZERO : ProtocolConstants.ONE, value, ex});
                CharUtil.writeInt(index, writeBuffer, offset, 4);
            }
            break;
            // MAX, MIN, FIRST and LAST store the converted row value directly in the slot, and
            // mergeStored reads it back through addInput.
            default: {
                Object value = Evaluator.convertValue(v.getValue(), work, encoding);
                ValueConverter.writeValue(ouputType, value, writeBuffer, offset, size, encoding);
            }
            }
        }
    }

    // Merges a stored partial state into this accumulator.
    protected void mergeStored(int ouputType, byte[] writeBuffer, int offset, int size, int work, String encoding) throws SQLException {
        // Replays every stored input through addInput, so DISTINCT entries pass through addUnique
        // again against what this accumulator already holds.
        if (usesValueList()) {
            int index = CharUtil.readInt(writeBuffer, offset, 4);
            ObjectList list = (ObjectList) getValueAt(index);
            for (int i = 0; i < list.size(); i++)
                addInput(list.get(i), work, encoding);
        } else {
            switch (type) {
            case AVG_ID:
            case SUM_ID: {
                int index = CharUtil.readInt(writeBuffer, offset, 4);
                Object[] o = (Object[]) getValueAt(index);
                // An empty accumulator adopts the stored pair as is. Otherwise a stored pair that
                // counted rows adds its count, and its sum as BigDecimal; for example count 2 and
                // sum 7 merged with {1, 5} give count 3 and sum 12.
                if (count == 0) {
                    count = ((Number) o[0]).intValue();
                    result = o[1];
                } else {
                    if (((Number) o[0]).intValue() > 0) {
                        count += ((Number) o[0]).intValue();
                        if (result == null)
                            result = o[1];
                        else if (o[1] == null)
                            break;
                        else
                            result = ValueConverter.toBigDecimal(result, encoding).add(ValueConverter.toBigDecimal(o[1], encoding));
                    }
                }
            }
            break;

            /*
             result is sigma X
             extra is sigma X^2
            */
            case STD_ID:
            case STDDEV_ID: {
                int index = CharUtil.readInt(writeBuffer, offset, 4);
                Object[] o = (Object[]) getValueAt(index);
                // Uses the same merge as SUM, carrying the sum of X in result and the sum of X
                // squared in extra; for example {1, 3, 9} merged into count 1, result 1, extra 1
                // gives count 2, result 4, extra 10.
                if (count == 0) {
                    count = ((Number) o[0]).intValue();
                    result = o[1];
                    extra = o[2];
                } else {
                    if (((Number) o[0]).intValue() > 0) {
                        count += ((Number) o[0]).intValue();
                        if (result == null) {
                            result = o[1];
                            extra = o[2];
                        } else if (o[1] == null)
                            break;
                        else {
                            result = ValueConverter.toBigDecimal(result, encoding).add(ValueConverter.toBigDecimal(o[1], encoding));
                            extra = ValueConverter.toBigDecimal(extra, encoding).add(ValueConverter.toBigDecimal(o[2], encoding));
                        }
                    }
                }
            }
            break;
            default: {
                // Other types read the stored value and feed it to addInput, so MAX and MIN
                // compare, FIRST keeps the first non-null value, LAST overwrites, and COUNT adds
                // the stored 1 or 0.
                Object v = ValueConverter.readValue(ouputType, writeBuffer, offset, size, encoding);
                addInput(v, work, encoding);
            }
            }
        }
    }

    protected void restoreState(int ouputType, byte[] writeBuffer, int offset, int size, String encoding) throws SQLException {
        // Value-list types reset first and then take the stored list as extra; a null buffer
        // leaves them empty.
        if (usesValueList()) {
            reset();
            if (writeBuffer != null) {
                int index = CharUtil.readInt(writeBuffer, offset, 4);
                extra = values.fetch(index);
            }
            return;
        }

        // SUM and AVG reload {count, sum}, and STD and STDDEV also reload the sum of squares.
        // Other types read their final value and fix it as the result, so evaluate returns it
        // without recomputing.
        switch (type) {
        case AVG_ID:
        case SUM_ID: {
            int index = CharUtil.readInt(writeBuffer, offset, 4);
            Object[] o = (Object[]) values.fetch(index);
            count = ((Number) o[0]).intValue();
            result = o[1];
        }
        break;

        case STD_ID:
        case STDDEV_ID: {
            int index = CharUtil.readInt(writeBuffer, offset, 4);
            Object[] o = (Object[]) values.fetch(index);
            count = ((Number) o[0]).intValue();
            result = o[1];
            extra = o[2];
        }
        break;
        default: {
            Object o = ValueConverter.readValue(ouputType, writeBuffer, offset, size, encoding);
            setFixedResult(o);
        }
        }
    }

    protected void saveState(int ouputType, byte[] writeBuffer, int offset, int size, int work, String encoding) throws SQLException {
        // Writes this accumulator's state into the slot in the layout that restoreState and
        // mergeStored read, and clears the fields moved into the values table. Value-list types
        // store their list by index and drop extra.
        if (usesValueList()) {
            int index = addValue(extra);
            CharUtil.writeInt(index, writeBuffer, offset, 4);
            extra = null;
            return;
        }

        switch (type) {
        case AVG_ID:
        case SUM_ID: {
            Object[] o = new Object[2];
            o[0] = ValueConverter.box(count);
            o[1] = result;
            int index = addValue(o);
            CharUtil.writeInt(index, writeBuffer, offset, 4);
            count = 0;
            result = null;
        }
        break;

        case STD_ID:
        case STDDEV_ID: {
            Object[] o = new Object[3];
            o[0] = ValueConverter.box(count);
            o[1] = result;
            o[2] = extra;
            int index = addValue(o);
            CharUtil.writeInt(index, writeBuffer, offset, 4);
            count = 0;
            result = null;
            extra = null;
        }
        break;
        // Other types write their evaluated final value directly and leave count and result as
        // they are.
        default: {
            Object o = evaluate(work, encoding);
            ValueConverter.writeValue(ouputType, o, writeBuffer, offset, size, encoding);
        }
        }
    }

    // Stored intermediate states, keyed by index.
    private transient int valueIndex = 0;
    private transient AlterSpec values = null;

    private void addInput(Object o, int work, String encoding) throws SQLException {
        // Convert to arithmetic not-null.
        switch (type) {
        case NONE_ID:
        case MAX_ID:
        case MIN_ID:
        case COUNT_ID:
        case FIRST_ID:
        case LAST_ID:
        case GROUP_CONCAT_ID:
        case GROUPING_ID:
            break;
        // SUM, AVG, STD and STDDEV need numbers, so a non-null input that is not a Number is
        // converted to BigDecimal first.
        default:
            if (o != null) {
                if (!(o instanceof Number)) {
                    o = ValueConverter.toBigDecimal(o, encoding);
                }
            }
        }

        // DISTINCT and GROUP_CONCAT inputs only go into the list, and count and result are not
        // touched until evaluate.
        if (usesValueList()) {
            if (extra == null) {
                extra = new ObjectList();
            }
            ObjectList list = (ObjectList) extra;
            switch (type) {
            case COUNT_ID:
            case SUM_ID:
            case AVG_ID:
                // count, sum and avg(distinct ..) not counting NULL.
                if (o == null)
                    return;
                list.addUnique(o, encoding);
                break;
            case GROUP_CONCAT_ID:
                if (o != null) {
                    if (distinct)
                        list.addUnique(o, encoding);
                    else
                        list.add(o);
                }
            } // end of switch
            return;
        }

        switch (type) {
        // NONE, LAST and GROUPING keep the latest input, null included.
        case NONE_ID:
        case LAST_ID:
        case GROUPING_ID:
            result = o;
            break;

        // FIRST keeps the first non-null input, so a leading null is replaced by the next input;
        // for example null, 4, 7 gives 4.
        case FIRST_ID:
            if (result == null)
                result = o;
            break;

        case COUNT_ID: {
            // Adds the 1 or 0 flag produced by accumulate or read back in mergeStored.
            count += ((Integer) o).intValue();
        }
        break;
        case MAX_ID: {
            count++;
            // The first input is taken unconditionally, and later ones replace it when
            // Evaluator.applyOperator with code 29 on (result, o) returns true. MIN does the same
            // with code 28.
            if (count == 1 || (Boolean) Evaluator.applyOperator(29, result, o, work, encoding)) {
                result = o;
            }
        }
        break;

        case MIN_ID: {
            count++;
            if (count == 1 || (Boolean) Evaluator.applyOperator(28, result, o, work, encoding)) {
                result = o;
            }
        }
        break;

        case AVG_ID:
        case SUM_ID: {
            Number num = (Number) o;
            // Null inputs are ignored and not counted, so count holds only non-null inputs.
            if (num != null) {
                count++;
                // The first non-null value becomes the total. Non-integral inputs are held as
                // BigDecimal from then on.
                if (result == null) {
                    result = num;

                    if (!Evaluator.isIntegral(result)) {
                        result = ValueConverter.toBigDecimal(result, encoding);
                    }
                } else {
                    result = (Number) Evaluator.applyNumeric(18, (Number) result, num);
                }
            }
        }
        break;

        case STDDEV_ID:
        case STD_ID: {
            Number num = (Number) o;
            // Keeps the sum of X in result and the sum of X squared in extra as BigDecimal; for
            // example inputs 1 and 3 give count 2, result 4, extra 10.
            if (num != null) {
                count++;
                if (result == null) {
                    BigDecimal bd = ValueConverter.toBigDecimal(num, encoding);
                    result = bd;
                    extra = bd.multiply(bd);
                } else {
                    BigDecimal bd = ValueConverter.toBigDecimal(num, encoding);
                    result = ValueConverter.toBigDecimal(result, encoding).add(bd);
                    extra = ValueConverter.toBigDecimal(extra, encoding).add(bd.multiply(bd));
                }
            }
        }
        break;
        } // end of switch
    }

    // Byte length needed to store the value of this function.
    public int compare(int work) throws SQLException {
        // NONE_ID uses the int in value as the length. DISTINCT COUNT, SUM, AVG, STD, STDDEV and
        // GROUP_CONCAT store a 4-byte index into the values table, matching the
        // CharUtil.writeInt(..., 4) calls.
        switch (type) {
        case NONE_ID:
            return ((Integer) value).intValue();
        case COUNT_ID:
            if (distinct)
                return 4;
            break;
        case AVG_ID:
        case SUM_ID:
        case STD_ID:
        case STDDEV_ID:
        case GROUP_CONCAT_ID:
            return 4;
        } // end of switch
        return Evaluator.getLength(getSqlType(), value, work);
    }

    public int getSqlType() {
        switch (type) {
        case NONE_ID:
        case COUNT_ID:
        case GROUPING_ID:
            return Types.INTEGER;
        case AVG_ID:
            return Types.DECIMAL;
        case STD_ID:
        case STDDEV_ID:
            return Types.DECIMAL;
        case GROUP_CONCAT_ID:
            return Types.VARCHAR;
        default: {
            int sqlType = HashUtil.sqlTypeOf(value);
            // MIN, MAX, FIRST and LAST keep the operand's type. SUM of an integral operand type,
            // or of type code 1116, is BIGINT, and otherwise it is DECIMAL.
            if (type == MIN_ID || type == MAX_ID || type == FIRST_ID || type == LAST_ID) {
                return sqlType;
            } else if (sqlType == Types.BIGINT || sqlType == Types.INTEGER || sqlType == Types.SMALLINT
                    || sqlType == Types.TINYINT || sqlType == 1116) {
                return Types.BIGINT;
            } else {
                return Types.DECIMAL;
            }
        }
        } // end of switch
    }

    /**
     * Only type, distinct and value are written. readObject restores those three, and the
     * accumulator fields come back at their defaults, so a deserialized instance starts with no
     * accumulated state.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        out.writeInt(type);
        out.writeBoolean(distinct);
        out.writeObject(value);
    }

    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        type = in.readInt();
        distinct = in.readBoolean();
        value = in.readObject();
    }
}
