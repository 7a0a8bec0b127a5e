package com.valsalia.expr;

import com.valsalia.global.DateUtil;
import com.valsalia.global.ObjectIntHashtable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Types;

/**
 * This class is used to represent aggregates in a query expression.
 * An aggregate's value is an expression, and its evaluation is also
 * deferred until aggregation is over.
 */

public final class Aggregate
        implements Expression, Serializable {
    /**
     * The order here must match the TYPE_ constants: nameOf indexes this array by type, and
     * lookupType maps each name to its position, so "COUNT" at position 3 is TYPE_COUNT.
     */
    private static final String[] FUNCTION_NAMES = {"MAX", "MIN", "AVG", "COUNT", "SUM", "STD", "STDDEV"};

    /**
     * Each constant is the previous one plus one, keeping the types at 0 to 6 so they stay valid
     * indices into FUNCTION_NAMES.
     */
    protected static final int TYPE_MAX = 0; //aggregate type
    protected static final int TYPE_MIN = TYPE_MAX + 1;
    protected static final int TYPE_AVG = TYPE_MIN + 1;
    public static final int TYPE_COUNT = TYPE_AVG + 1;
    protected static final int TYPE_SUM = TYPE_COUNT + 1;
    protected static final int TYPE_STD = TYPE_SUM + 1;
    protected static final int TYPE_STDDEV = TYPE_STD + 1;

    private static ObjectIntHashtable nameIndex = null;

    /**
     * Looks up a string to see which aggregate function type
     * it represents.
     */
    protected static int lookupType(String name) {
        // The name table is built on the first lookup and reused after that.
        if (nameIndex == null) {
            nameIndex = new ObjectIntHashtable(FUNCTION_NAMES.length, true);
            for (int i = 0; i < FUNCTION_NAMES.length; ++i)
                nameIndex.put(FUNCTION_NAMES[i], i);

        }
        return nameIndex.get(name);
    }

    /**
     * type must be 0 to 6. The default of -1 makes the array access throw
     * ArrayIndexOutOfBoundsException.
     */
    protected static String nameOf(int type) {
        return FUNCTION_NAMES[type];
    }

    /**
     * Get function type, one of the TYPE_ constants.
     * By default -1.
     */
    public int getType() {
        return type;
    }

    /**
     * Get the value of this aggregate which is commonly an
     * expression whose value depends on current row, so
     * the <code>accumulateRow</code> method needs to
     * take the value into consideration.
     */

    public Object getValue() {
        return value;
    }

    /**
     * Set aggregate value to be an expression.
     * Should be set before any <code>accumulateRow</code>
     * call made.
     */
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Clears the accumulated state but leaves hasOverride as it is. An override that was already
     * set still wins in evaluate; clearOverride drops it.
     */
    public void reset() {
        count = 0;
        overrideValue = null;
        sumSquares = null;
    }

    /**
     * Instances are created within the package, for example by ExpressionSet.findOrAdd.
     */
    protected Aggregate(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    /**
     * Renders this aggregate for display.
     * See <code>getKeyName</code> for the name used by
     * <code>hashCode</code>.
     */
    public String toString() {
        return format(type, value, false);
    }

    /**
     * Hashes the rendered full name, so two aggregates with the same type and the same rendered
     * argument hash alike.
     */
    public int hashCode() {
        return getKeyName().hashCode();
    }

    public String getKeyName() {
        return format(type, value, true);
    }

    /**
     * COUNT with a null value is COUNT(*). Every other type renders as its name around the
     * rendered value, so SUM over x gives "SUM(" plus the rendered x plus ")".
     */
    private static final String format(int type, Object value, boolean includeArgs) {
        // An aggregate is identified only by its type and value.
        switch (type) {
            case Aggregate.TYPE_COUNT:
                if (value == null) return "COUNT(*)";
                break;
            default:
        }

        return nameOf(type) + "(" + ExprUtil.render(value, includeArgs) + ")";
    }

    /**
     * ColumnRef wrappers on the other object are unwrapped, so a reference whose source is an
     * equal aggregate compares equal to this one.
     */
    public boolean equals(Object object) {
        while (object instanceof ColumnRef)
            object = ((ColumnRef) object).getSource();
        if (object instanceof Aggregate) {
            Aggregate agg = (Aggregate) object;
            if (getType() == agg.getType()) {
                return DateUtil.equal(value, agg.value);
            }
        }
        return false;
    }

/****************************** Evaluating Logic **********************************/

    private boolean hasOverride;

    // If this is an AVG() aggregate, then 'count' is the count of
    // values that were used in the AVG() computation, and
    // 'overrideValue' is the value of the sum. The result is sum/count.
    private transient int count = 0;

    // If this is a STD() or STDDEV() aggregate, then 'count' is the count of
    // values that were used in the computation,
    // 'sumSquares' is the sum of the square of the values,
    // 'overrideValue' is the sum of the values,
    // the result is sqrt(sumSquares / count - (sum / count)^2).
    private transient Object overrideValue = null;

    //If this is a STD() or STDDEV() aggregate, sumSquares holds the sum of square values.
    private transient Number sumSquares = null;

    /**
     * overrideValue is also the running accumulator, so this erases any accumulated sum, MIN or
     * MAX as well.
     */
    public void clearOverride() {
        hasOverride = false;
        overrideValue = null;
    }

    public void setOverride(Object value) {
        overrideValue = value;
        hasOverride = true;
    }

    /**
     * The override is checked first, so a value restored from a row buffer wins over any
     * accumulated state.
     */
    public Object evaluate(int row, String enc) throws SQLException {
        // Return resut value if <code>setOverride</code> has been called
        // on this Aggregate.
        if (hasOverride)
            return overrideValue;

        switch (type) {
            case Aggregate.TYPE_AVG:
                // With count 0 this falls through and returns overrideValue, which reset leaves
                // null, so no division by a zero count happens.
                if (count > 0)
                    return ExprUtil.applyNumeric(19, (Number) overrideValue, DateUtil.fromInt(count));
                break;
            case Aggregate.TYPE_COUNT:
                return DateUtil.fromInt(count);
            case Aggregate.TYPE_STD:
            case Aggregate.TYPE_STDDEV:
                // Fewer than two accumulated values give a null result.
                if (count <= 1) return null;
                double mean = ((Number) overrideValue).doubleValue() / count;
                double n = sumSquares.doubleValue() / count - mean * mean;
                return DateUtil.fromDouble(Math.sqrt(Math.max(n, 0.0)));
            default:
                break;
        }

        // overrideValue is returned as result directly here.
        return overrideValue;
    }

    /**
     * Accumulates this aggregate in a row.
     */
    public void accumulateRow(int row, String enc) throws SQLException {
        // COUNT(*) keeps a null value and counts every row. COUNT(expr) skips rows where expr
        // evaluates to null.
        if (type == Aggregate.TYPE_COUNT) {
            // For COUNT(col_expr), we need to evaluate col_expr to see if its
            // NULL or not NULL.
            if (value != null && ExprUtil.evaluateValue(value, row, enc) == null) {
            } else {
                count++;
            }
        } else
            update(ExprUtil.evaluateValue(value, row, enc), row, enc);
    }

    // Accumulates an aggregate value as if its value was evaluated.
    // For COUNT aggregates, <code>value</code> should be an Integer.
    protected void accumulate(Object value, int row, String enc) throws SQLException {
        // For COUNT the value is a partial count that is added, such as the 0 or 1 that
        // ExpressionSet.writeRow encodes per row.
        if (type == Aggregate.TYPE_COUNT)
            count += ((Integer) value).intValue();
        else
            update(value, row, enc);
    }

    /**
     * Numbers pass through unchanged. MIN and MAX keep non-numeric values so they can still be
     * compared. SUM, AVG, STD and STDDEV convert the value through DateUtil.convert.
     */
    private void update(Object nv, int row, String enc) throws SQLException {
        Object value = null;
        if (nv == null)
            return;
        else if (nv instanceof Number)
            value = (Number) nv;
        else if (type == Aggregate.TYPE_MIN || type == Aggregate.TYPE_MAX)
            // If aggregate is MIN/MAX, the value can be anyone TYPE other than Number,
            // we leave object as it is for String values must be compared.
            value = nv;
        else
            // TYPE_SUM, TYPE_AVG, TYPE_STD, TYPE_STDDEV: Ensure value is a number
            value = DateUtil.convert(nv, enc);

        // For MAX and MIN, count only detects the first value, which is taken without a
        // comparison.
        switch (type) {
            case Aggregate.TYPE_MAX:
                ++count;
                // The 1st value will be always bigger than NULL.
                if (count == 1 || (Boolean) ExprUtil.apply(28, overrideValue, value, row, enc)) {
                    overrideValue = value;
                }
                break;
            case Aggregate.TYPE_MIN:
                ++count;
                // The 1st value will be always smaller than NULL.
                if (count == 1 || (Boolean) ExprUtil.apply(27, overrideValue, value, row, enc)) {
                    overrideValue = value;
                }
                break;
            case Aggregate.TYPE_STD:
            case Aggregate.TYPE_STDDEV:
                // The missing breaks are intended. STD adds the square, then falls into the AVG
                // branch to bump count, then into the SUM branch to add the value. Two STD values
                // therefore leave count at 2.
                sumSquares = ExprUtil.applyNumeric(17, sumSquares,
                        ExprUtil.applyNumeric(15, (Number) value, (Number) value));
            case Aggregate.TYPE_AVG:
                ++count;
                //continue
            case Aggregate.TYPE_SUM:
                overrideValue = ExprUtil.applyNumeric(17, (Number) overrideValue, (Number) value);
                break;
            default:
        }
    }

    // return memory needed(in bytes) to keep aggregate in memory.
    public int getByteSize(int enc)
            throws SQLException {
        // The byte size is derived from the result SQL type given by size() and from the value.
        return ExprUtil.sizeOf(size(), value, enc);
    }

    /**
     * Returns the SQL type of the aggregate's result.
     */
    public int size() {
        // COUNT, AVG and STD have fixed result types. MAX and MIN keep the argument's type. SUM
        // keeps floating types, widens the integer types and code 1116 to BIGINT, and uses DECIMAL
        // otherwise.
        int colType;
        switch (type) {
            case Aggregate.TYPE_COUNT:
                return Types.INTEGER;
            case Aggregate.TYPE_AVG:
                return Types.DECIMAL;
            case Aggregate.TYPE_STD:
            case Aggregate.TYPE_STDDEV:
                return Types.DOUBLE;
            default:
                colType = ExprUtil.typeOf(value);
        }

        if (type == Aggregate.TYPE_MAX || type == Aggregate.TYPE_MIN) {
            return colType;
        } else if (colType == Types.DOUBLE ||
                colType == Types.FLOAT ||
                colType == Types.REAL) {
            return colType;
        } else if (colType == Types.BIGINT ||
                colType == Types.INTEGER ||
                colType == Types.SMALLINT ||
                colType == Types.TINYINT ||
                colType == 1116
                ) {
            return Types.BIGINT;
        } else {
            return Types.DECIMAL;
        }
    }

/****************************** Object Streaming **********************************/

    // result type(MAX|SUM|AVG etc.)
    private int type = -1;
    // Aggregate value
    private Object value = null;

    /**
     * Writes type and then value. readState must read them in the same order.
     */
    private void writeState(ObjectOutputStream oo)
            throws IOException {
        oo.writeInt(type);
        oo.writeObject(value);
    }

    private void readState(ObjectInputStream oi)
            throws IOException, ClassNotFoundException {
        type = oi.readInt();
        value = oi.readObject();
    }
}
