/*
 * Implements SQL aggregate functions as expression objects that fold row values into running
 * state, produce a result, and move partial per-group state into and out of byte buffers.
 * Instances come from create or createByName. Rows feed in through accumulate, or through evaluate
 * with bit 0x80 of state set, and both paths end in accumulateValue, which updates the shared
 * fields count, result and auxValue. evaluate turns those fields into the final value, and a value
 * stored with setResult is returned as is until reset. For grouped work, writeState encodes one
 * row's initial state, storeState and loadState move running state to and from a buffer, and
 * mergeState folds a stored state in; several of these paths use the groupState codec that
 * saveState creates on first use.
 */
package com.valsalia.country;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.Sentinels;
import com.dorlafen.global.ValueUtil;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.NameIndex;
import com.valsalia.xml.XmlDeclaration;
import com.valsalia.xml.XmlNode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

//Represents an aggregate function.
public final class AggregateFunction implements Expression, Serializable
{
    /// Names of the aggregate functions, indexed by function type.
    private static final String[] functionNames = {
        "MAX"          , "MIN"      , "AVG"    , "COUNT"    , "SUM"   ,
        "STD"          , "STDDEV"   , "FIRST"  , "LAST"     , "GROUP_CONCAT",
        "GROUPING"     , "XMLAGG"   , "ARRAY_AGG", "STRING_AGG",
        "PRODUCT"      , "STDEV"    , "VAR"    , "VARP"
    };
    /// Function type.
    protected static final int AGG_MAX = 0;
    /**
     * Each non-negative constant is the index of its name in functionNames, so typeName(AGG_VARP)
     * reads entry 17, "VARP". Adding a function means adding its name and its constant at the same
     * position.
     */
    protected static final int AGG_MIN = 1;
    protected static final int AGG_AVG = 2;
    public static final int AGG_COUNT = 3;
    public static final int AGG_SUM = 4;
    protected static final int AGG_STD = 5;
    protected static final int AGG_STDDEV = 6;
    protected static final int AGG_FIRST = 7;
    protected static final int AGG_LAST = 8;
    protected static final int AGG_GROUP_CONCAT = 9;
    public static final int AGG_GROUPING = 10;
    protected static final int AGG_XMLAGG = 11;
    protected static final int AGG_ARRAY_AGG = 12;
    protected static final int AGG_STRING_AGG=13;
    public static final int AGG_PRODUCT=14;
    public static final int AGG_STDEV=15;
    public static final int AGG_VAR=16;
    public static final int AGG_VARP=17;
    // This type implies there's no corresponding aggregate function,
    // the value is the result.
    protected static final int AGG_RAW = -1;
    /**
     * Negative types have no entry in functionNames and create returns null for them, so COUNTA,
     * SUMIF and RAW instances can only be built with the constructor.
     */
    public static final int AGG_COUNTA = -2;
    public static final int AGG_SUMIF = -3;

    /// Maps function names to function types.
    private static NameIndex functionTable =
            NameIndex.create(functionNames, true);

    /// Function type, distinct flag and value.
    private transient int type = -1;
    private transient boolean distinct = false;
    /**
     * For GROUP_CONCAT this is an Object[] of {columns, orderBy, separator}, for XMLAGG {columns,
     * orderBy}, for STRING_AGG and SUMIF the raw argument array, and for AGG_RAW an Integer read
     * by getPrecision; other types hold a single argument expression.
     */
    private transient Object value = null;
    /// Whether the result has been set explicitly.
    private boolean overridden;
    /**
     * Number of non-null values folded for SUM, AVG, STD and VAR, the number of values seen for
     * MIN and MAX, and the running total for COUNT and COUNTA.
     */
    private transient int count = 0;
    /**
     * Running sum for SUM, AVG, SUMIF, STD and VAR, running product for PRODUCT, the current pick
     * for MIN, MAX, FIRST and LAST, or a final value stored by setResult.
     */
    private transient Object result = null;
    /// Sum of squares, or the list of collected values.
    private transient Object auxValue = null;
    /**
     * Codec for the buffered group state, created lazily by saveState with the options of its
     * first call and reused afterwards.
     */
    private ValueCodec groupState = null;

    static {
        // AVERAGE is an alias for the AVG type, so lookupType("AVERAGE") yields 2, while
        // typeName(2) still renders "AVG".
        functionTable.put("AVERAGE", AGG_AVG);
    }

    /**
     * Resolves a name through functionTable, which holds every entry of functionNames plus the
     * AVERAGE alias added in the static block.
     */
    protected static int lookupType(String name) {
        return functionTable.indexOf(name);
    }

    /**
     * COUNTA and SUMIF are named by hand because their types are negative; any other negative
     * type, such as AGG_RAW, would index functionNames at -1 and throw
     * ArrayIndexOutOfBoundsException.
     */
    protected static String typeName(int type) {
        return type == AGG_SUMIF ? "SUMIF" :
                (type == AGG_COUNTA ? "COUNTA" : functionNames[type]);
    }

    /**
     * Any type lookupType returns is passed straight to create, so a name that maps to no
     * non-negative type ends with a null result.
     */
    public static AggregateFunction createByName(String name,
            boolean distinct, Object[] args) throws SQLException {
        return create(lookupType(name),
                distinct, args);
    }

    /**
     * Returns null instead of an instance for any negative type, and for MAX, MIN, FIRST or LAST
     * called with other than one argument, so callers must be ready for a null.
     */
    public static AggregateFunction create(int type,
            boolean distinct, Object[] args) throws SQLException {
        if (type >= 0) {
            switch (type) {
                // STRING_AGG keeps the whole argument array as its value so evaluate can read
                // args[1] as the separator; with zero or three or more arguments it drops to the
                // count check below and throws.
                case AGG_STRING_AGG:
                    if (args.length == 1 || args.length == 2) {
                        return new AggregateFunction(type,
                                distinct, args);
                    }
                    break;
            }
            switch (args.length) {
                // Every other aggregate called with one argument keeps just that argument as its
                // value, so SUM(x) stores x.
                case 1:
                    return new AggregateFunction(type,
                            distinct, args[0]);
                default:
                    switch (type) {
                        // Multi-argument MAX, MIN, FIRST and LAST are not errors here; the break
                        // leads to the null return at the end.
                        case AGG_MAX:
                        case AGG_MIN:
                        case AGG_FIRST:
                        case AGG_LAST:
                            break;
                        default:
                            // Any other type with zero or several arguments, such as SUM(a, b),
                            // raises an error whose message holds the function name and its
                            // arguments rendered as literals.
                            throw ExceptionFactory.create("aggregate function " +
                                    typeName(type) + "(" +
                                    Operators.appendLiterals(new StringBuffer(), args,
                                    0, args.length) + ")" + " has an error parameters list"
                                    , 139299);
                    }
                    break;
            }
        }
        return null;
    }

    /// Returns the type of this aggregate function.
    public int getType() {
        return type;
    }

    /// Returns whether this aggregate function takes distinct values.
    public boolean isDistinct() {
        return distinct;
    }

    /// Returns the value of this aggregate function.
    public Object getValue() {
        return value;
    }

    /// Sets the value of this aggregate function.
    public void setValue(Object value) {
        // Replaces only the argument; count, result and auxValue gathered so far are kept.
        this.value = value;
    }

    /**
     * Clears the running state but keeps type, distinct, value and groupState, so one instance can
     * start a fresh group; with count at zero the next SUM value takes the first-value branch of
     * accumulateValue again.
     */
    public void reset() {
        this.overridden = false;
        this.count = 0;
        this.result = null;
        this.auxValue = null;
    }

    /// Constructs an AggregateFunction with specified type, distinct flag and value.
    public AggregateFunction(int type, boolean distinct, Object value) {
        // The constructor does no validation, which is what lets negative types such as AGG_COUNTA
        // and AGG_SUMIF be built even though create rejects them.
        this.type = type;
        this.distinct = distinct;
        this.value = value;
    }

    /**
     * Only the definition is carried over, with the value copied through ValueUtil.copy; the clone
     * starts with no count, result, auxValue, override flag or codec.
     */
    @Override
    public Object clone() {
        return new AggregateFunction(
                type, distinct, ValueUtil.copy(value));
    }

    /**
     * Renders arguments as literals (ask false), while appendTo and hashCode use the appendValue
     * form.
     */
    @Override
    public String toString() {
        return appendSql(
                new StringBuffer(), type, distinct, value, false
        ).toString();
    }

    /**
     * The hash is taken from the rendered appendTo text, which is rebuilt on every call, so its
     * cost grows with the size of the argument.
     */
    @Override
    public int hashCode() {
        return appendTo(new StringBuffer()).toString().
                hashCode();
    }

    /**
     * Uses the ask-true rendering, where arguments go through Operators.appendValue or
     * appendValues rather than the literal forms.
     */
    public StringBuffer appendTo(StringBuffer out) {
        return appendSql(out, type, distinct, value, true);
    }

    /// Appends a SQL snippet that represents an aggregate function defined by
    /// specifed type, distinct flag and value to specified StringBuffer,
    /// returns the StringBuffer just modified to facilitate invocation chaining.
    private static final StringBuffer appendSql(StringBuffer out,
            int type, boolean distinct, Object value, boolean ask) {
        // Output has the shape name(DISTINCT args ORDER BY ... SEPARATOR ...), so SUM with
        // distinct true over x renders SUM(DISTINCT x), with x formatted by Operators.
        out.append(typeName(type)).append('(');
        // A COUNT without an argument is COUNT(*), and the early return skips DISTINCT, so even a
        // distinct COUNT with a null value renders as COUNT(*).
        if (type == AGG_COUNT && value == null) {
            return out.append("*)");
        }
        if (distinct) {
            out.append("DISTINCT ");
        }
        switch (type) {
            case AGG_XMLAGG:
                // XMLAGG's value is {argument, orderBy}; element 0 is rendered here as a single
                // value.
                Object[] pseudoFuncs = (Object[]) value;
                Object value1 = pseudoFuncs[0];
                if (ask) {
                    Operators.appendValue(out, value1);
                } else {
                    Operators.appendLiteral(out, value1, true);
                }
                // A null orderBy array means the function had no ORDER BY clause and nothing is
                // written.
                Object[] orderBy = (Object[]) pseudoFuncs[1];
                if (orderBy != null) {
                    out.append(" ORDER BY ");
                    if (orderBy != null) {
                        for (int i = 0; i < orderBy.length; i++) {
                            // Items are joined by commas and a descending item is written with
                            // DESC, so {x, {y}} renders as x,y DESC.
                            Object o = orderBy[i];
                            value1 = o;
                            boolean asc = true;
                            // A wrapped item is sorted descending.
                            if (o instanceof Object[]) {
                                value1 =
                                        ((Object[]) o)[0];
                                asc = false;
                            }
                            if (i > 0) {
                                out.append(',');
                            }
                            if (ask) {
                                Operators.appendValue(out, value1);
                            } else {
                                Operators.appendLiteral(
                                        out, value1, true);
                            }
                            if (!asc) {
                                out.append(" DESC");
                            }
                        }
                    }
                }
                break;
            case AGG_GROUP_CONCAT:
                pseudoFuncs = (Object[]) value;
                // GROUP_CONCAT's value is {columns, orderBy, separator}; the columns are written
                // as a list, so two columns render as a,b.
                Object[] columns = (Object[]) pseudoFuncs[0];
                if (ask) {
                    Operators.appendValues(out, columns, 0, columns.length);
                } else {
                    Operators.appendLiterals(out, columns, 0, columns.length);
                }
                orderBy = (Object[]) pseudoFuncs[1];
                if (orderBy != null) {
                    out.append(" ORDER BY ");
                    if (orderBy != null) {
                        for (int i = 0; i < orderBy.length; i++) {
                            Object o = orderBy[i];
                            value1 = o;
                            boolean asc = true;
                            if (o instanceof Object[]) {
                                value1 =
                                        ((Object[]) o)[0];
                                asc = false;
                            }
                            if (i > 0) {
                                out.append(',');
                            }
                            if (ask) {
                                Operators.appendValue(out, value1);
                            } else {
                                Operators.appendLiteral(
                                        out, value1, true);
                            }
                            if (!asc) {
                                out.append(" DESC");
                            }
                        }
                    }
                }
                // The SEPARATOR clause appears only when element 2 is present.
                if (pseudoFuncs[2] != null) {
                    out.append(" SEPARATOR ");
                    if (ask) {
                        Operators.appendValue(out, pseudoFuncs[2]);
                    } else {
                        Operators.appendLiteral(
                                out, pseudoFuncs[2], true);
                    }
                }
                break;
            case AGG_STRING_AGG:
                // STRING_AGG keeps its raw argument list, so a separator argument renders as the
                // second list item.
                Object[] args = (Object[]) value;
                if (ask) {
                    Operators.appendValues(out, args, 0, args.length);
                } else {
                    Operators.appendLiterals(out, args, 0, args.length);
                }
                break;
            default:
                // All remaining types hold one argument, rendered as a single value.
                if (ask) {
                    Operators.appendValue(out, value);
                } else {
                    Operators.appendLiteral(out, value, true);
                }
                break;
        }
        return out.append(')');
    }

    @Override
    public boolean equals(Object obj) {
        // References are unwrapped first, so a ValueRef chain ending in an equal aggregate
        // compares equal. Only type, distinct flag and value are compared; running state does not
        // take part.
        while (obj instanceof ValueRef) {
            obj =
                    ((ValueRef) obj).getValue();
        }
        if (obj instanceof AggregateFunction) {
            AggregateFunction that = (AggregateFunction) obj;
            if (getType() == that.getType() &&
                    distinct == that.distinct) {
                return ValueUtil.valueEquals(value, that.value, false);
            }
        }
        return false;
    }

    /**
     * GROUP_CONCAT, ARRAY_AGG, XMLAGG and STRING_AGG store their built result through this method
     * in evaluate, so later evaluate calls return that stored value until reset.
     */
    public void setResult(Object result) {
        this.result = result;
        this.overridden = true;
    }

    /**
     * Maps counted values to one, then accumulates them.
     */
    private void normalizeAndAccumulate(Object column, int state, String url) throws SQLException {
        // Reached only from the evaluate path; accumulate calls accumulateValue directly with its
        // own COUNT rule. Types other than COUNT and COUNTA pass through unchanged.
        switch (type) {
            case AGG_COUNT:
                // COUNT counts numbers, booleans and strings that parse as numbers as one each.
                // Any other value is not counted.
                if (column instanceof Number || column instanceof Boolean || (column instanceof String &&
                        ValueUtil.toBigDecimal(column, null) != null)) {
                    column = Sentinels.ONE;
                } else {
                    column = null;
                }
                break;
            // COUNTA counts every non-null value, so "abc" counts one here where COUNT counts
            // nothing.
            case AGG_COUNTA:
                if (column != null) {
                    column = Sentinels.ONE;
                }
                break;
        }
        accumulateValue(column, state, url);
    }

    /**
     * A two-dimensional array, such as a block of cells, is walked row by row, so SUM over {{1,
     * 2}, {3}} folds 1, 2 and 3 into count 3 and result 6. Anything else, including a
     * one-dimensional array, is folded as a single value.
     */
    private void accumulateAll(Object value, int state, String url) throws SQLException {
        if (value instanceof Object[][]) {
            Object[][] rows = (Object[][]) value;
            for (int i = 0; i < rows.length; i++) {
                for (int j = 0; j < rows[i].length; j++) {
                    normalizeAndAccumulate(rows[i][j], state, url);
                }
            }
        } else {
            normalizeAndAccumulate(value, state, url);
        }
    }

    /// Returns the result of this aggregate function. When bit 0x80 of state
    /// is set, the argument is accumulated first.
    /// Operator codes: 1051 adds, 1054 divides.
    public Object evaluate(int state, String url) throws SQLException {
        // The same state value is passed on to resolve, to the SUMIF condition and to comparisons,
        // so its other bits reach them unchanged.
        if ((state & 0x80) != 0) {
            Object arg;
            switch (type) {
                // params is {range, condition, optional sum range}; with two params the range
                // itself is summed. Each range item is written into the condition's left operand
                // and tested, and a match folds the item at the same position, so range {1, 5, 9},
                // condition left > 4 and sums {10, 20, 30} fold 20 and 30 into count 2 and result
                // 50.
                case AGG_SUMIF:
                  {
                      Object[] params = (Object[]) value;
                      arg = params.length < 3 ? params[0] : params[2];
                      Object cond = Operators.resolve(params[0], state, url);
                      Object[] names;
                      if (cond instanceof Object[]) {
                          names = (Object[]) cond;
                      } else {
                          names = new Object[]{cond};
                      }
                      cond = Operators.resolve(arg, state, url);
                      Object[] condList;
                      if (cond instanceof Object[]) {
                          condList = (Object[]) cond;
                      } else {
                          condList = new Object[]{cond};
                      }
                      // Ranges of different length are cut to the shorter one, so a range of 3
                      // against a sum range of 2 tests only the first two items.
                      if (condList.length != names.length) {
                          if (condList.length > names.length) {
                              condList = ArgumentUtil.resize(condList,
                                      names.length);
                          } else {
                              names = ArgumentUtil.resize(names,
                                      condList.length);
                          }
                      }
                      // The condition object is shared and changed in place; after the loop its
                      // left operand holds the last range item tested.
                      SqlExpr expr = (SqlExpr) params[1];
                      for (int i = 0; i < names.length; i++) {
                          expr.left = names[i];
                          if (ValueUtil.toBoolean(expr.evaluate(state, url), url)) {
                              accumulateAll(condList[i], state, url);
                          }
                      }
                  }
                    break;
                default:
                    arg = value;
                    break;
            }
            Object resolved = Operators.resolve(arg, state, url);
            if (type == AGG_SUMIF) {
                // SUMIF has folded only its matching values above.
            } else if (arg instanceof Object[]) {
                Object[] args = (Object[]) resolved;
                for (int i = 0; i < args.length; i++) {
                    accumulateAll(args[i], state, url);
                }
            } else {
                accumulateAll(resolved, state, url);
            }
        }
        // Checked after accumulation, so a result already stored by setResult, including one built
        // by an earlier evaluate of a collecting type, is returned even though new values were
        // just folded in.
        if (this.overridden) {
            return this.result;
        }
        switch (type) {
            // Distinct AVG rebuilds the sum and count from the distinct list on each call, so
            // values 2, 4, 4 give list {2, 4}, sum 6, count 2 and average 3.
            case AGG_AVG:
                if (distinct) {
                    ExprList list = (ExprList) auxValue;
                    if (list == null || list.size() == 0) {
                        return null;
                    }
                    result = null;
                    for (int i = 0; i < list.size(); i++) {
                        result = (Number) Operators.
                                applyNumeric(1051, (Number) result, (Number) list.get(i));
                    }
                    this.count = list.size();
                }
                // Non-distinct AVG divides the running sum by the count of non-null values, so 1,
                // 2, 3 gives 6 divided by 3; with count 0 the break leads to returning result,
                // which is null.
                if (count > 0) {
                    return (Number) Operators.applyNumeric(1054,
                            (Number) result, ValueUtil.valueOf(count));
                }
                break;
            // Distinct SUM adds up the distinct list and returns null when it is empty;
            // non-distinct SUM returns the running result, null when no non-null value was folded.
            case AGG_SUM:
                if (distinct) {
                    ExprList list = (ExprList) auxValue;
                    if (list != null && list.size() != 0) {
                        result = null;
                        for (int i = 0; i < list.size(); i++) {
                            result = (Number) Operators.
                                    applyNumeric(1051, (Number) result, (Number) list.get(i));
                        }
                        break;
                    }
                    return null;
                }
                break;
            // Distinct COUNT is the size of the distinct value list and gives null when that list
            // is empty, while the non-distinct count gives 0.
            case AGG_COUNT:
            case AGG_COUNTA:
                if (distinct) {
                    ExprList keyList = (ExprList) auxValue;
                    if (keyList == null || keyList.size() == 0) {
                        return null;
                    }
                    count = keyList.size();
                }
                return ValueUtil.valueOf(count);
            // result holds the sum and auxValue the sum of squares, and variance is (sumSq -
            // sum*sum/n) divided by n, or n-1 for STDEV. Values 2 and 4 give sum 6, sumSq 20 and
            // 20 - 36/2 = 2, so STD and STDDEV return 1.0 and STDEV returns about 1.414. Fewer
            // than two values give null.
            case AGG_STD:
            case AGG_STDDEV:
            case AGG_STDEV:
                if (count > 1 && this.result != null) {
                    BigDecimal avg = ValueUtil.toBigDecimal(this.result, url);
                    int scale = avg.scale();
                    if (scale <= 32767) {
                        scale += 10;
                    }
                    // The working scale is the sum's scale plus 10 unless it already exceeds
                    // 32767, so a sum of 6 (scale 0) is divided at scale 10.
                    BigDecimal valueSquared =
                            (avg.multiply(avg).divide(BigDecimal.valueOf(
                                    count), scale, BigDecimal.ROUND_HALF_UP));
                    BigDecimal num = ValueUtil.toBigDecimal(auxValue, url);
                    double variance = num.subtract(valueSquared).
                            divide(BigDecimal.valueOf(type != AGG_STDEV ? (long) count : count - 1),
                                    scale, BigDecimal.ROUND_HALF_UP).doubleValue();
                    // Rounding can leave a tiny negative variance, which is returned as 0.0
                    // instead of passing a negative number to Math.sqrt.
                    if (variance < 0.0) {
                        return new Double(0.0);
                    }
                    return new Double(Math.sqrt(variance));
                }
                return null;
            // auxValue, installed through setAuxValue, is {mask, another AggregateFunction}; the
            // result is 1 when the mask ANDed with that function's result is non-zero, so mask 2
            // with result 3 gives 1, and without auxValue it is 0.
            case AGG_GROUPING:
              {
                if (this.auxValue == null) {
                    return Sentinels.ZERO;
                }
                Object[] os = (Object[]) this.auxValue;
                return (ValueUtil.toInt(os[0], url) & ValueUtil.toInt(((AggregateFunction) os[1]).
                   result, url)) == 0 ? Sentinels.ZERO : Sentinels.ONE;
              }
            // Tuples collected for the columns are optionally sorted, then joined into one string
            // that is stored through setResult.
            case AGG_GROUP_CONCAT:
              {
                Object[] pseudoFuncs = (Object[]) this.value;
                Object[] keys = (Object[]) pseudoFuncs[0];
                ExprList keyList = (ExprList) (this.auxValue);
                if (keyList != null) {
                    keyList.prepare(new Object[keys.length]);
                }
                if (keyList == null || keyList.size() == 0) {
                    return null;
                }
                // Only ORDER BY items that match one of the argument columns take part in sorting;
                // other items are dropped.
                Object[] orderBy = (Object[]) pseudoFuncs[1];
                if (orderBy != null) {
                    // Column indexes and descending flags of the ORDER BY items.
                    int[] indexes = new int[orderBy.length];
                    boolean[] orders = new boolean[orderBy.length];
                    int acceptedIndex = 0;
                    for (int i = 0; i < orderBy.length; i++) {
                        Object o = orderBy[i];
                        boolean asc = true;
                        Object value1 = o;
                        if (o instanceof Object[]) {
                            value1 =
                                    ((Object[]) o)[0];
                            asc = false;
                        }
                        // The matched column position becomes the sort key and a wrapped item
                        // marks it descending, so ORDER BY b DESC over columns (a, b) gives index
                        // 1, descending true.
                        int index = ArgumentUtil.indexOf(keys, value1, true);
                        if (index >= 0) {
                            indexes[acceptedIndex] = index;
                            orders[acceptedIndex] = !asc;
                            acceptedIndex++;
                        }
                    }
                    // Distinct values are already in column order.
                    if (distinct) {
                        int i = 0;
                        while (i < acceptedIndex &&
                               indexes[i] == i &&
                               !orders[i]) {
                            i++;
                        }
                        // For columns (a, b), DISTINCT with ORDER BY a, b skips the sort, while
                        // ORDER BY b or ORDER BY a DESC still sorts.
                        if (i == acceptedIndex) {
                            acceptedIndex = 0;
                        }
                    }
                    if (acceptedIndex > 0) {
                        // The key arrays are cut to the accepted items, so ORDER BY a, z, where z
                        // is not a column, sorts by index 0 alone.
                        if (acceptedIndex != indexes.length) {
                            indexes = ArgumentUtil.subArray(indexes,
                                    0, acceptedIndex);
                            orders = ArgumentUtil.subFlags(orders,
                                    0, acceptedIndex);
                        }
                        keyList.sort(indexes,
                         orders, url);
                    }
                }
                // Only the first character of the separator is used, so SEPARATOR '; ' joins with
                // ';'; a null or empty separator gives a comma.
                String separator = (String) pseudoFuncs[2];
                char sep = (separator != null && separator.length() != 0)
                        ? separator.charAt(0) : ',';
                StringBuffer temp = new StringBuffer(2048);
                for (int i = 0; i < keyList.size(); i++) {
                    Object[] tuple = (Object[]) keyList.get(i);
                    if (i > 0) {
                        temp.append(sep);
                    }
                    // A single column is written as plain text, while several columns wrap each
                    // tuple in braces, so rows (1, x) and (2, y) give {1,x},{2,y}.
                    if (keys.length == 1) {
                        temp.append(
                                ValueUtil.toText(tuple[0], url));
                    } else {
                        temp.append('{');
                        for (int j = 0; j < tuple.length; j++) {
                            if (j > 0) {
                                temp.append(',');
                            }
                            temp.append(ValueUtil.toText(tuple[j], url));
                        }
                        temp.append('}');
                    }
                }
                setResult(temp.toString());
                break;
              }
            // Collected values, nulls included, become the result array; an empty or missing list
            // gives null.
            case AGG_ARRAY_AGG:
              {
                ExprList keyList = (ExprList) auxValue;
                if (keyList == null || keyList.size() == 0) {
                    return null;
                }
                setResult(keyList.toArray());
                break;
              }
            // Tuples are ordered like GROUP_CONCAT, then every element of every tuple is appended
            // in order to one XML forest that becomes the result.
            case AGG_XMLAGG:
              {
                Object[] pseudoFuncs = (Object[]) value;
                Object[] keys = (Object[]) pseudoFuncs[0];
                ExprList keyList = (ExprList) auxValue;
                if (keyList != null) {
                    keyList.prepare(new Object[keys.length]);
                }
                if (keyList == null || keyList.size() == 0) {
                    return null;
                }
                Object[] orderBy = (Object[]) pseudoFuncs[1];
                if (orderBy != null) {
                    int[] indexes = new int[orderBy.length];
                    boolean[] orders = new boolean[orderBy.length];
                    int acceptedIndex = 0;
                    for (int i = 0; i < orderBy.length; i++) {
                        Object o = orderBy[i];
                        boolean asc = true;
                        Object value1 = o;
                        if (o instanceof Object[]) {
                            value1 =
                                    ((Object[]) o)[0];
                            asc = false;
                        }
                        int index = ArgumentUtil.indexOf(keys, value1, true);
                        if (index >= 0) {
                            indexes[acceptedIndex] = index;
                            orders[acceptedIndex] = !asc;
                            acceptedIndex++;
                        }
                    }
                    if (distinct) {
                        int i = 0;
                        while (i < acceptedIndex &&
                               indexes[i] == i &&
                               !orders[i]) {
                            i++;
                        }
                        if (i == acceptedIndex) {
                            acceptedIndex = 0;
                        }
                    }
                    if (acceptedIndex > 0) {
                        if (acceptedIndex != indexes.length) {
                            indexes = ArgumentUtil.subArray(indexes,
                                    0, acceptedIndex);
                            orders = ArgumentUtil.subFlags(orders,
                                    0, acceptedIndex);
                        }
                        keyList.sort(indexes,
                         orders, url);
                    }
                }
                // XmlBuilder.append returns the declaration it is carrying along, which is passed
                // back into the next call so one declaration spans the whole forest.
                ExprList forest = new ExprList();
                forest.setKind((byte) 164);
                XmlDeclaration decl = null;
                for (int i = 0; i < keyList.size(); i++) {
                    Object[] tuple = (Object[]) keyList.get(i);
                    for (int j = 0; j < tuple.length; j++) {
                        decl = XmlBuilder.append(forest,
                                decl, tuple[j], url);
                    }
                }
                // An XML declaration must carry a version before standalone, so a declaration that
                // only set standalone gets version 1.0.
                if (decl != null
                        && decl.standalone != null
                        && decl.version == null) {
                    decl.version = "1.0";
                }
                setResult(new XmlNode(forest));
                break;
              }
            // Values are joined in collection order with the separator from args[1], converted
            // through ValueConverter, or a comma when only one argument was given, so a, b, c with
            // '-' give "a-b-c"; an empty list gives null.
            case AGG_STRING_AGG:
              {
                Object[] args = (Object[]) value;
                ExprList keyList = (ExprList) auxValue;
                if (keyList != null && keyList.size() != 0) {
                    String separator = args.length == 2
                            ? (String) ValueConverter.convert(12, args[1], state, url) : ",";
                    StringBuffer temp = new StringBuffer(2048);
                    for (int i = 0; i < keyList.size(); i++) {
                        Object item = keyList.get(i);
                        // A separator that converts to null makes the values run together with
                        // nothing between them.
                        if (i > 0 && separator != null) {
                            temp.append(separator);
                        }
                        temp.append(ValueUtil.toText(item, url));
                    }
                    setResult(temp.toString());
                    break;
                }
                return null;
              }
            // Same sums as STD, but the variance itself is returned as a BigDecimal; here VARP
            // divides by n and VAR by n-1. Values 2 and 4 give VAR 2 and VARP 1, both at scale 10.
            case AGG_VAR:
            case AGG_VARP:
                if (count > 1 && this.result != null) {
                    BigDecimal avg = ValueUtil.toBigDecimal(result, url);
                    int scale = avg.scale();
                    if (scale <= 32767) {
                        scale += 10;
                    }
                    BigDecimal valueSquared =
                            (avg.multiply(avg).divide(BigDecimal.valueOf(
                                    count), scale, BigDecimal.ROUND_HALF_UP));
                    BigDecimal num = ValueUtil.toBigDecimal(auxValue, url);
                    BigDecimal res = num.subtract(valueSquared).
                            divide(BigDecimal.valueOf(type == AGG_VARP ? (long) count : count - 1),
                                         scale, BigDecimal.ROUND_HALF_UP);
                    if (res.doubleValue() < 0.0) {
                        return new Double(0.0);
                    }

                    return (res);
                } else {
                    return null;
                }
            default:
                break;
        }

        // Reached by MIN, MAX, FIRST, LAST, PRODUCT, SUMIF, RAW, non-distinct SUM and AVG with no
        // values, and by the collecting types after setResult.
        return this.result;
    }

    /**
     * GROUPING reads auxValue as a two-element array in evaluate; for collecting types this
     * replaces the value list.
     */
    protected void setAuxValue(Object auxValue) {
        this.auxValue = auxValue;
    }

    /// Whether the values are collected in a list instead of being folded.
    private boolean needsAux() {
        // These types keep an ExprList in auxValue and move it whole through the buffer; all
        // others keep count and result, plus the sum of squares in auxValue for STD and VAR.
        return distinct || type == AGG_GROUP_CONCAT || type == AGG_XMLAGG || type == AGG_ARRAY_AGG || type == AGG_STRING_AGG;
    }

    // Utilities

    /**
     * Writes the given state to the buffer, creating the codec on first use.
     * @param o The value to write.
     * @param buf The buffer to write to
     * @param offset The offset within the buffer to write to.
     * @throws java.sql.SQLException
     */
    private synchronized void saveState(Object o, byte[] buf, int offset, ConnectOptions options) throws SQLException {
        // Synchronized on this instance, so concurrent first calls create one codec; later calls
        // reuse it even when passed other options.
        if (groupState == null) {
            groupState = new ValueCodec(true, options);
        }
        groupState.writeValue(o, buf, offset);
    }

    /**
     * Resolves the argument and accumulates it.
     * @param state
     * @param url
     * @throws java.sql.SQLException
     */
    public void accumulate(int state, String url) throws SQLException {
        // Unlike evaluate, resolves the argument once and folds it directly, with no COUNT or
        // COUNTA normalisation and no flattening of arrays.
        Object arg;
        switch (type) {
            case AGG_GROUP_CONCAT:
            case AGG_XMLAGG:
            case AGG_STRING_AGG:
                // For collecting types the first element of value is used, so STRING_AGG collects
                // args[0] and never its separator argument.
                arg = ((Object[]) value)[0];
                break;
            default:
                arg = value;
                break;
        }
        arg = Operators.resolve(arg, state, url);
        // Distinct COUNT keeps the resolved value so addDistinct can drop repeats, so
        // COUNT(DISTINCT x) over 5, 5, 7 lists {5, 7} and gives 2; a null value stays null and is
        // not counted.
        if (type == AGG_COUNT) {
            // COUNT(*) counts every row.
            if (value == null ||
                    (arg != null && !distinct)) {
                arg = Sentinels.ONE;
            }
        }
        accumulateValue(arg, state, url);
    }

    /**
     * Writes the initial state of the aggregate function for one row to the
     * passed byte array.
     * @param agg
     * @param propFlags
     * @param buf
     * @param offset
     * @param length
     * @param options
     * @throws java.sql.SQLException
     */
    protected static void writeState(AggregateFunction agg, int propFlags,
            byte[] buf, int offset, int length,
            ConnectOptions options) throws SQLException {
        // Builds one row's starting state from the definition, not from running fields, resolving
        // arguments with options.mode and options.encoding; collecting and distinct types store a
        // one-entry list holding that row's value.
        if (agg.needsAux()) {
            ExprList tuples = new ExprList();
            switch (agg.type) {
                case AGG_GROUP_CONCAT:
                case AGG_XMLAGG:
                case AGG_STRING_AGG:
                    tuples.add(
                            Operators.resolveAll((Object[]) ((Object[]) agg.value)[0], options.mode, options.encoding));
                    break;
                default:
                    tuples.add(
                            Operators.resolve(agg.value, options.mode, options.encoding));
                    break;
            }
            agg.saveState(tuples, buf, offset, options);
        } else {
            switch (agg.getType()) {
                case AGG_RAW:
                    // RAW stores its result field rather than its argument.
                    KeyFieldCodec.encodeValue(propFlags, agg.result, buf, offset, length, options.encoding);
                    break;
                case AGG_SUM:
                case AGG_AVG:
                    Object value = Operators.resolve(agg.getValue(), options.mode, options.encoding);
                    // The state is {count 1, the row's value}. A null value counts no row.
                    agg.saveState(new Object[]{
                                value == null ? Sentinels.ZERO : Sentinels.ONE, // Initial count
                                value // Initial result
                            }, buf, offset, options);

                    break;

                case AGG_STD:
                case AGG_STDDEV:
                case AGG_STDEV:
                case AGG_VAR:
                case AGG_VARP:
                    // The state is {count, value, value squared}, so a row value of 3 stores {1,
                    // 3, 9} and a null row stores {0, null, null}.
                    value = Operators.resolve(agg.getValue(), options.mode, options.encoding);

                    BigDecimal bigDecimal = ValueUtil.toBigDecimal(value, options.encoding);

                    if(bigDecimal!=null){
                        bigDecimal = bigDecimal.multiply(bigDecimal);
                    }
                    agg.saveState(new Object[]{
                                value == null ? Sentinels.ZERO : Sentinels.ONE, // Initial count
                                value, // Initial result
                                bigDecimal
                            }, buf, offset, options);
                    break;

                // COUNT(*) and a non-null argument start at 1, and an argument that resolves to
                // null starts at 0; the count is encoded with KeyFieldCodec, not groupState.
                case AGG_COUNT:
                    Integer initialCount = Sentinels.ONE;
                    if (agg.getValue() != null &&
                        Operators.resolve(agg.getValue(), options.mode, options.encoding) ==
                        null) {
                        initialCount = Sentinels.ZERO;
                    }
                    KeyFieldCodec.encodeValue(propFlags, initialCount,
                             buf, offset, length, options.encoding);

                    break;
                // GROUPING writes nothing into the buffer.
                case AGG_GROUPING:
                    break;
                default:
                    // MAX, MIN, FIRST, LAST, PRODUCT, COUNTA and SUMIF store the resolved row
                    // value itself.
                    value = Operators.resolve(agg.getValue(), options.mode, options.encoding);
                    KeyFieldCodec.encodeValue(propFlags, value,
                             buf, offset, length, options.encoding);
                    break;
            }
        }
    }

    /**
     * Merges the state held in the passed byte array into this aggregate
     * function.
     *
     * @param propFlags
     * @param buf
     * @param offset
     * @param length
     * @param extra
     * @param url
     * @throws java.sql.SQLException
     */
    protected void mergeState(int propFlags,
            byte[] buf, int offset, int length,
            int extra, String url) throws SQLException {
        // groupState must already exist on this instance from an earlier saveState for the list,
        // SUM/AVG and STD/VAR paths. Stored list entries go back through accumulateValue, so
        // distinct lists drop repeats across merged states.
        if (this.needsAux()) {
            ExprList tuples = (ExprList) this.groupState.readValue(buf, offset);
            for (int i = 0; i < tuples.size(); i++) {
                accumulateValue(tuples.get(i), extra, url);
            }
        } else {
            switch (this.type) {
                case AGG_SUM:
                case AGG_AVG:
                    Object[] state = (Object[]) groupState.readValue(buf, offset);
                    // If counter is zero, just use state as is.
                    if (this.count == 0) {
                        this.count = ((Number) state[0]).intValue();
                        this.result = state[1];
                    } else {
                        // A stored count of 0 leaves the running state as it is; otherwise counts
                        // and sums add, so running {2, 5} merged with stored {3, 10} becomes {5,
                        // 15}, with the sum turned into a BigDecimal.
                        if (((Number) state[0]).intValue() > 0) { // Counter
                            this.count += ((Number) state[0]).intValue();

                            // No sum yet, take the stored one.
                            if (this.result == null) {
                                this.result = state[1];

                                // Nothing to add.
                            } else if (state[1] == null) {
                                break;

                                // Add the stored sum.
                            } else {
                                this.result = ValueUtil.toBigDecimal(this.result,
                                        url).add(ValueUtil.toBigDecimal(state[1],
                                                url));
                            }
                        }
                    }
                    break;

                case AGG_STD:
                case AGG_STDDEV:
                case AGG_STDEV:
                case AGG_VAR:
                case AGG_VARP:
                    state = (Object[]) groupState.readValue(buf, offset);
                    // If counter is zero, just use state as is.
                    if (this.count == 0) {
                        this.count = ((Number) state[0]).intValue();
                        this.result = state[1];
                        this.auxValue = state[2];
                    } else {
                        if (((Number) state[0]).intValue() > 0) { // Counter
                            this.count += ((Number) state[0]).intValue();

                            // No sum yet, take the stored ones.
                            if (this.result == null) {
                                this.result = state[1];
                                this.auxValue = state[2];

                                // Nothing to add.
                            } else if (state[1] == null) {
                                break;

                                // Add the stored sums.
                            } else {
                                this.result = ValueUtil.toBigDecimal(this.result,
                                        url).add(ValueUtil.toBigDecimal(state[1],
                                                url));
                                this.auxValue = ValueUtil.toBigDecimal(this.auxValue,
                                        url).add(ValueUtil.toBigDecimal(state[2],
                                                url));
                            }
                        }
                    }
                    break;

                default:
                    // The decoded value is folded as one value, so a COUNT adds the stored count
                    // and MAX compares the stored maximum with its own.
                    Object value = KeyFieldCodec.decodeValue(
                            propFlags, buf, offset,
                            length, url);
                    accumulateValue(value, extra, url);
                    break;
            }
        }
    }

    /**
     * Re-writes the stored state in the passed byte array in place.
     *
     * @param propFlags
     * @param buf
     * @param offset
     * @param length
     * @param extra
     * @throws java.sql.SQLException
     */
    protected void refreshState(int propFlags,
            byte[] buf, int offset, int length,
            int extra) throws SQLException {
        // Reads the raw stored value and writes it back at the same offset through groupState;
        // types stored with KeyFieldCodec are left untouched. groupState must already exist.
        if (this.needsAux()) {
            Object preState =
                    groupState.readRawValue(
                             buf, offset);

            groupState.writeValue(preState, buf, offset);

        } else {
            switch (this.type) {
                case AGG_SUM:
                case AGG_AVG:
                case AGG_STD:
                case AGG_STDDEV:
                case AGG_STDEV:
                case AGG_VAR:
                case AGG_VARP:
                    Object preState =
                            groupState.readRawValue(
                                     buf, offset);

                    groupState.writeValue(preState, buf, offset);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resets the aggregate function and sets the buffered state
     * to be that which is read from the passed byte array.
     *
     * @param propFlags
     * @param buf
     * @param offset
     * @param length
     * @param url
     * @throws java.sql.SQLException
     */
    protected void loadState(int propFlags,
            byte[] buf, int offset, int length,
            String url) throws SQLException {
        // Replaces the running state instead of merging into it; for collecting types a null
        // buffer leaves the state empty after reset.
        if (needsAux()) {
            reset();
            if (buf != null) {
                auxValue =
                        groupState.readRawValue(
                                 buf, offset);
            }
        } else {
            // These paths read through groupState, which must already exist; count, sum and, for
            // STD and VAR, the sum of squares are taken over as stored.
            switch (this.type) {
                case AGG_SUM:
                case AGG_AVG:
                    Object[] preState =
                            (Object[]) groupState.readRawValue(
                                     buf, offset);
                    this.count = ((Number) preState[0]).intValue();
                    this.result = preState[1];
                    break;
                case AGG_STD:
                case AGG_STDDEV:
                case AGG_STDEV:
                case AGG_VAR:
                case AGG_VARP:
                    preState =
                            (Object[]) groupState.readRawValue(
                                     buf, offset);
                    this.count = ((Number) preState[0]).intValue();
                    this.result = preState[1];
                    this.auxValue = preState[2];
                    break;
               // The decoded value is stored with setResult, so evaluate returns it directly until
               // reset.
               default:
                    Object value = KeyFieldCodec.decodeValue(
                            propFlags, buf, offset,
                            length, url);
                    this.setResult(value);
                    break;
            }
        }
    }

    /**
     * Writes the current state to the passed byte array and clears it.
     */
    protected void storeState(int propFlags,
            byte[] buf, int offset, int length,
            int extra, String url,
            ConnectOptions options) throws SQLException {
        // Writes the running state and clears it so the next group starts empty; only the list
        // path goes through saveState and can create the codec.
        if (needsAux()) {
            saveState(
                    auxValue, buf, offset, options
            );
            auxValue = null;
        } else {
            switch (this.type) {
                // SUM and AVG store {count, sum}, so values 1, 2, 3 store {3, 6}; STD and VAR add
                // the sum of squares as a third entry.
                case AGG_SUM:
                case AGG_AVG:
                    groupState.writeValue(new Object[]{
                                ValueUtil.valueOf(count), // Counter
                                this.result // Value
                            }, buf, offset);
                    count = 0;
                    this.result = null;
                    break;
                case AGG_STD:
                case AGG_STDDEV:
                case AGG_STDEV:
                case AGG_VAR:
                case AGG_VARP:
                    groupState.writeValue(new Object[]{
                                ValueUtil.valueOf(count), // Counter
                                this.result, // Value sum
                                this.auxValue // Value sum squared
                            }, buf, offset);
                    count = 0;
                    this.result = null;
                    this.auxValue = null;
                    break;
                // Other types store their evaluated result, computed with extra as the state, so
                // COUNT stores its count and MAX its maximum.
                default:
                    Object value = evaluate(extra, url);
                    KeyFieldCodec.encodeValue(propFlags, value,
                             buf, offset, length, url);
                    break;
            }
        }
    }

    /**
     * Folds one value into the state of this aggregate function.
     * Operator codes: 1051 adds, 1053 multiplies; 1032 and 1031 are the
     * comparisons used by MAX and MIN.
     * @param arg
     * @param state
     * @param url
     * @throws java.sql.SQLException
     */
    private void accumulateValue(Object arg, int state, String url) throws SQLException {
        // Types not listed turn non-Number arguments into BigDecimal, so a SUM over the string
        // "2.5" folds 2.5; listed types keep values as they came.
        switch (type) {
            case AGG_RAW:
            case AGG_MAX:
            case AGG_MIN:
            case AGG_COUNT:
            case AGG_FIRST:
            case AGG_LAST:
            case AGG_GROUP_CONCAT:
            case AGG_GROUPING:
            case AGG_XMLAGG:
            case AGG_ARRAY_AGG:
            case AGG_STRING_AGG:
                break;
            default:
                if (arg != null && !(arg instanceof Number)) {
                    arg = ValueUtil.toBigDecimal(arg, url);
                }
                break;
        }
        // Collecting and distinct types only add to the list here; count and result are not
        // touched.
        if (needsAux()) {
            if (auxValue == null) {
                auxValue = new ExprList();
            }
            ExprList tuples = (ExprList) auxValue;
            // AVG, SUM and non-null COUNT values go on to the addDistinct call after this switch.
            switch (type) {
                case AGG_AVG:
                case AGG_SUM:
                    break;
                case AGG_COUNT:
                    if (arg == null) {
                        return;
                    }
                    break;
                case AGG_XMLAGG:
                case AGG_GROUP_CONCAT:
                case AGG_STRING_AGG:
                    // Values of NULL will not be added into the list.
                    if (arg != null) {
                        if (distinct) {
                            tuples.addDistinct(arg, url);
                            return;
                        }
                        tuples.add(arg);
                    }
                    return;
                // Unlike the three types above, ARRAY_AGG keeps null values.
                case AGG_ARRAY_AGG:
                    if (distinct) {
                        tuples.addDistinct(arg, url);
                        return;
                    }
                    tuples.add(arg);
                    return;
                default:
                    return;
            }
            tuples.addDistinct(arg, url);
        } else {
            switch (type) {
                // These keep the latest value, so LAST over 1, 2, 3 ends at 3.
                case AGG_RAW:
                case AGG_LAST:
                case AGG_GROUPING:
                    this.result = arg;
                    break;
                case AGG_COUNT:
                case AGG_COUNTA:
                    // The value must be an Integer: ONE from normalisation or accumulate, or a
                    // stored count from mergeState, which adds its full value.
                    if (arg != null) {
                        this.count += ((Integer) arg).intValue();
                    }
                    break;
                case AGG_STD:
                case AGG_STDDEV:
                case AGG_STDEV:
                case AGG_VAR:
                case AGG_VARP:
                    Number number = (Number)arg;
                    if (number == null) {
                        break;
                    }
                    // The first value starts the sum and the sum of squares, later ones add to
                    // them, so 2 then 4 take result from 2 to 6 and auxValue from 4 to 20.
                    count++;
                    if (count == 1) {
                          BigDecimal bigDecimal = ValueUtil.toBigDecimal(number, url);
                          this.result = bigDecimal;
                          this.auxValue = bigDecimal.multiply(bigDecimal);
                    } else {
                        BigDecimal bigDecimal = ValueUtil.toBigDecimal(number, url);
                        this.result = ValueUtil.toBigDecimal(
                                this.result, url).add(bigDecimal);
                        this.auxValue = ValueUtil.toBigDecimal(
                                this.auxValue, url).add(bigDecimal.multiply(bigDecimal));
                    }
                    break;
                case AGG_AVG:
                case AGG_SUM:
                case AGG_SUMIF:
                    number = (Number)arg;
                    if (number == null) {
                        return; // NULL values are not accumulated.
                    }
                    // A non-integral first value becomes a BigDecimal so the later additions stay
                    // decimal; nulls return before counting, so AVG over 2, null, 4 divides 6 by
                    // 2.
                    ++this.count;
                    if (this.count == 1) {
                        this.result = number;
                        if (!Operators.isIntegral(this.result)) {
                            this.result = ValueUtil.toBigDecimal(
                                    this.result, url);
                        }
                    } else {
                        if (this.result == null) {
                            this.result = number;
                        } else {
                            this.result = (Number)Operators.
                                    applyNumeric(1051, (Number)this.result, number);
                        }
                    }
                    break;
                case AGG_PRODUCT:
                    number = (Number)arg;
                    if (number == null) {
                        return;
                    }
                    // PRODUCT does not use count; the first non-null value seeds the product, so
                    // 2, 3, 4 give 24.
                    if (this.result == null) {
                        this.result = number;
                    } else {
                        this.result = (Number)Operators.
                                applyNumeric(1053, (Number)this.result, number);
                    }
                    break;
                case AGG_FIRST:
                    // The first value is kept.
                    if (this.result == null) {
                        this.result = arg;
                    }
                    break;
                case AGG_MIN:
                    // The first value, at count 1, is taken without comparing; each later one
                    // replaces the result when the comparison with the current result holds, so
                    // MIN over 5, 3, 8 keeps 3.
                    ++this.count;
                    if (this.count == 1 ||
                           (Boolean)Operators.applyOperator(1031, this.result, arg, state, url)) {
                        this.result = arg;
                    }
                    break;
                case AGG_MAX:
                    ++this.count;
                    if (this.count == 1 ||(Boolean)
                            Operators.applyOperator(1032, this.result, arg, state, url)) {
                        this.result = arg;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public int getPrecision(int columnIndex, int jdbcType, String url) throws SQLException {
        switch (type) {
            case AGG_RAW:
                // For AGG_RAW the value field holds the size itself and must be an Integer.
                return (Integer) value;
            case AGG_AVG:
            case AGG_SUM:
            case AGG_STD:
            case AGG_STDDEV:
            case AGG_GROUP_CONCAT:
            case AGG_XMLAGG:
            case AGG_ARRAY_AGG:
            case AGG_STRING_AGG:
            case AGG_STDEV:
            case AGG_VAR:
            case AGG_VARP:
                return 4;
            case AGG_COUNT:
                if (distinct) {
                    return 4;
                }
                break;
            default:
                break;
        }

        // Non-distinct COUNT, MIN, MAX, FIRST, LAST, PRODUCT and the negative types get a size
        // from Operators.byteLength, based on the SQL type reported by getJdbcType and the value.
        return Operators.byteLength(getJdbcType(),
                value, jdbcType, url);
    }

    /**
     * Counting types report INTEGER, collecting types VARCHAR, SQLXML or ARRAY, and averages,
     * deviations, variances and products DECIMAL.
     */
    public int getJdbcType() {
        switch (type) {
            case AGG_SUMIF:
            case AGG_STD:
            case AGG_STDDEV:
            case AGG_STDEV:
            case AGG_VAR:
            case AGG_VARP:
                return Types.DECIMAL;
            case AGG_COUNTA:
            case AGG_RAW:
            case AGG_COUNT:
            case AGG_GROUPING:
                return Types.INTEGER;
            case AGG_AVG:
            case AGG_PRODUCT:
                return Types.DECIMAL;
            case AGG_GROUP_CONCAT:
            case AGG_STRING_AGG:
                return Types.VARCHAR;
            case AGG_XMLAGG:
                return Types.SQLXML;
            case AGG_ARRAY_AGG:
                return Types.ARRAY;
            default:
              {
                // MIN, MAX, FIRST and LAST keep the argument's own type, while SUM reports BIGINT
                // for integral argument types and DECIMAL for any other, so SUM over an INTEGER
                // column is BIGINT.
                int jdbcType = com.dorlafen.sql.TypeUtil.typeOf(this.value);
                if (type != AGG_MAX && type != AGG_MIN
                  && type != AGG_FIRST && type != AGG_LAST) {
                    // SUM of integral values is BIGINT, otherwise DECIMAL.
                    if (jdbcType != Types.BIGINT && jdbcType != Types.INTEGER
                      && jdbcType != Types.SMALLINT && jdbcType != Types.TINYINT
                      && jdbcType != 1116) {
                        return Types.DECIMAL;
                    }
                    return Types.BIGINT;
                }
                return jdbcType;
              }
        }
    }

    /**
     * defaultWriteObject covers the non-transient fields; type, distinct and value are transient,
     * so they are written by hand, while count, result and auxValue are not written at all.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
        writeFields(stream);
    }

    /**
     * Fields must be read in the order writeFields wrote them; field initialisers do not run on
     * deserialization, so readFields is what sets type.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        readFields(stream);
    }

    private void writeFields(ObjectOutputStream stream) throws IOException {
        stream.writeInt(this.type);
        stream.writeBoolean(this.distinct);
        stream.writeObject(this.value);
    }

    private void readFields(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        this.type = stream.readInt();
        this.distinct = stream.readBoolean();
        this.value = stream.readObject();
    }
}
