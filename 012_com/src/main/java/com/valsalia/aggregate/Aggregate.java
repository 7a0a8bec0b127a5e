/*
 * Implements SQL aggregate functions as an expression that folds row values into a running result
 * and then produces the final value. Rows enter either through evaluate with context flag 0x80 or
 * through accumulate, and both reach addOne, which updates count, result and state according to
 * the type. DISTINCT and list-building aggregates collect values in an ObjectList held in state.
 * The others keep a count plus a running value, and the deviation and variance types also keep a
 * sum of squares. For partial work, writeState, spillState, restoreState, mergeState and
 * updateState move states through a StateBuffer, and the array shapes they write and read must
 * agree. reset clears the running fields so one instance can serve the next group.
 */
package com.valsalia.aggregate;

import com.dorlafen.expression.Expression;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.Equality;
import com.dorlafen.global.IntegerConstants;
import com.dorlafen.global.ObjectIntMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlExceptions;
import com.valsalia.query.StreamsInfo;
import com.valsalia.xml.XmlDeclaration;
import com.valsalia.xml.XmlValue;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Each instance is both the parsed call (type, DISTINCT flag, argument value) and the mutable
 * accumulator for one group at a time, serialized through the custom writeObject and readObject
 * below.
 */
public final class Aggregate implements Expression, Serializable {
   
    /**
     * Position in this array is the type code, from TYPE_MAX at 0 to TYPE_VARP at 17, so
     * nameOfType and the name lookup stay correct only while this order matches the TYPE_
     * constants below.
     */
    private static final String[] FUNCTION_NAMES = new String[] { 
        "MAX",              "MIN",          "AVG",         "COUNT",
        "SUM",              "STD",          "STDDEV",      "FIRST", 
        "LAST",             "GROUP_CONCAT", "GROUPING",    "XMLAGG",
        "ARRAY_AGG",        "STRING_AGG",   "PRODUCT",     "STDEV",
        "VAR",              "VARP"
    }; 
    
    protected static final int TYPE_MAX        = 0;
     
    protected static final int TYPE_MIN        = 1;
    
    protected static final int TYPE_AVG        = 2;
    
    public  static final int TYPE_COUNT        = 3;
    
    public  static final int TYPE_SUM          = 4; 
    
    protected static final int TYPE_STD        = 5;
    
    protected static final int TYPE_STDDEV     = 6;
    
    protected static final int TYPE_FIRST      = 7;
    
    protected static final int TYPE_LAST       = 8;
    
    protected static final int TYPE_GROUP_CONCAT = 9;
    
    public  static final int TYPE_GROUPING     = 10;
    
    protected static final int TYPE_XMLAGG = 11;

    protected static final int TYPE_ARRAY_AGG =12;
    
    protected static final int TYPE_STRING_AGG =13;
    
    public  static final int TYPE_PRODUCT      = 14;

    public  static final int TYPE_STDEV        = 15;

    public  static final int TYPE_VAR          = 16;

    public  static final int TYPE_VARP         = 17;
    
    /**
     * Negative codes have no slot in FUNCTION_NAMES; nameOfType names COUNTA and SUMIF explicitly,
     * and createByType returns null for any negative code.
     */
    protected static final int TYPE_COUNTA_PLACEHOLDER = -1;
    public static final int TYPE_COUNTA = -2;
    
    public static final int TYPE_SUMIF = -3;

    
    /**
     * Built from FUNCTION_NAMES so each name maps to its array index; the static block then adds
     * AVERAGE as a second name for TYPE_AVG.
     */
    private static ObjectIntMap functionLookup = ObjectIntMap.fromKeysMode(FUNCTION_NAMES, true);
    
    static { functionLookup.put("AVERAGE", TYPE_AVG); }

    /**
     * Resolves a function name through functionLookup, so AVERAGE yields TYPE_AVG just as AVG
     * does.
     */
    protected static int typeOfName(String name) { return functionLookup.get(name); }
    
    /**
     * Precondition: any code other than COUNTA and SUMIF must lie in 0 to 17, because it indexes
     * FUNCTION_NAMES directly.
     */
    protected static String nameOfType(int type) { 
        switch (type) {
            case TYPE_COUNTA:  return "COUNTA";
            case TYPE_SUMIF:   return "SUMIF";
        }
        
        return FUNCTION_NAMES[type]; 
    }

    public static Aggregate createByName(String name, boolean distinct, Object[] value) throws SQLException { 
        return createByType(typeOfName(name), distinct, value); 
    }
        
    /**
     * Builds the aggregate from parsed arguments. It returns null when the type is negative, or
     * when MAX, MIN, FIRST or LAST receive more than one argument, so callers can treat those
     * calls as something other than an aggregate.
     */
    public static Aggregate createByType(int type, boolean distinct, Object[] value) throws SQLException {
        
        if (type >= 0) {
            // STRING_AGG accepts one or two parameters
            switch (type) {
                default        : break;
                case TYPE_STRING_AGG:
                    // STRING_AGG keeps the whole argument array as its value, the expression plus
                    // an optional separator; with zero or more than two arguments it falls to the
                    // length check below and is rejected there.
                    if (value.length==1 || value.length==2) {
                        return new Aggregate(type, distinct, value);
                    }
                    break;
            }
            
            // Every other type keeps its single argument itself as the value, e.g. SUM(x) stores x
            // rather than a one-element array.
            switch (value.length) {
            case 1:
                return new Aggregate(type, distinct, value[0]);                  

            // Zero or several arguments reach here; apart from the four cases below, the call
            // fails with an SQLException built from the function name and the argument text, e.g.
            // for SUM(a,b).
            default:
                switch (type) {
                default:
                    StringBuffer sb = new StringBuffer();
                    String name = Aggregate.nameOfType(type);
                    String text = ExpressionHelper.appendExpressionsText(sb, value, 0, value.length).toString();
                    throw SqlExceptions.create(             
                        "aggregate function " + name + "(" + text + ") has an error parameters list"
                    , 139299);

                case TYPE_MAX:
                case TYPE_MIN:
                case TYPE_FIRST:
                case TYPE_LAST: 
                    // several arguments: not treated as an aggregate
                    break;
                } // end of switch (...) {
                break;
            } // end of switch (value.length) {
        } // end of if (...) {
        
        return null;
    }

    public int getType()        { return type;        }

    public boolean isDistinct() { return distinct;    }

    /**
     * The shape depends on the type: a single expression for most types, an Object[] of parameters
     * for GROUP_CONCAT, XMLAGG, STRING_AGG and SUMIF, and null for COUNT(*).
     */
    public Object getValue()    { return value;       }

    /**
     * hashCode and equals are derived from value, so changing it also changes both for an instance
     * already stored in a hash-based collection.
     */
    public void setValue(Object val){ value = val;  }

    /**
     * Clears only the per-group running fields; type, distinct, value and groupBuffer are kept so
     * the instance can start on the next group.
     */
    public void reset() {
        hasResult = false;
        count = 0;
        result = null;
        state = null;
    }

    
    /**
     * These three describe the call; they are transient to default serialization and are written
     * by writeFields and restored by readFields in the same order.
     */
    private transient int type         = -1;
    private transient boolean distinct = false;
    private transient Object value     = null;    
    /**
     * When true, evaluate returns result as it is and skips the final computation; setResult sets
     * it and reset clears it.
     */
    private boolean hasResult;
    private transient int count         = 0;        // counts actual rows used to compute this result (zero for unevaluated intermediates)
    private transient Object result     = null;     // evaluated result value
    private transient Object state      = null;     // intermediate state, such as collected values or the sum of squares
    /**
     * Created lazily by storeState; updateState, mergeState, restoreState and the sum and variance
     * branches of spillState call it directly, so a state must have been stored through storeState
     * first.
     */
    private             StateBuffer groupBuffer = null;

    /**
     * Starts with no rows: count is zero, result and state are null and hasResult is false.
     */
    public Aggregate(int type, boolean distinct, Object value) {
        this.type     = type;
        this.distinct = distinct;
        this.value    = value;
    }

    /**
     * The clone gets a copy of the value through Equality.copyValue but none of the running
     * fields, so it starts as an empty aggregate of the same kind.
     */
    @Override
    public Object clone() { return new Aggregate(type, distinct, Equality.copyValue(value)); }
    
    @Override
    public String toString() { return appendSql(new StringBuffer(), type, distinct, value, false).toString(); }

    /**
     * Hashes the expanded SQL text from appendTo, so two aggregates that print the same text hash
     * alike.
     */
    @Override
    public int hashCode() {
        return appendTo(new StringBuffer()).toString().hashCode();
    }
    
    /**
     * Writes the expanded form, whereas toString passes expand=false and writes the text form of
     * the arguments.
     */
    @Override
    public StringBuffer appendTo(StringBuffer buf) {
        return appendSql(buf, type, distinct, value, true);
    }
    
    /**
     * Renders NAME(args). The value is cast according to the type, so the argument shapes built by
     * createByType and the parser must match these casts.
     */
    private static final StringBuffer appendSql(StringBuffer buf, int type, boolean distinct, Object value, boolean expand) {
        buf.append(nameOfType(type));
        buf.append('(');
        
        // COUNT with a null value is COUNT(*), printed without DISTINCT or arguments.
        if (type == Aggregate.TYPE_COUNT && value == null) {
            return buf.append("*)");
        }
        
        if (distinct) {
            buf.append("DISTINCT").append(' ');
        }
        
        switch(type) {
            // value is {columns, orders or null, separator or null}. Columns a and b ordered by c
            // descending with separator ';' print the column list, then ORDER BY c DESC, then
            // SEPARATOR and its expression.
            case TYPE_GROUP_CONCAT: {
                Object[] params = (Object[])value;
                Object scolumns[] = (Object[])params[0];
                if (expand)
                    ExpressionHelper.appendExpressions(buf, scolumns, 0, scolumns.length);
                else
                    ExpressionHelper.appendExpressionsText(buf, scolumns, 0, scolumns.length);  
                if (params[1] != null) {
                    buf.append(' ').append("ORDER BY").append(' '); 
                    
                    Object orders[] = (Object[])params[1];
                    if (orders != null) {
                        for (int i = 0; i < orders.length; i++) {
                            Object scolumn; 
                            boolean desc;
                            // An order entry wrapped in its own Object[] marks a descending key,
                            // with the expression at index 0; a bare expression is ascending.
                            // evaluate reads the entries the same way.
                            if (orders[i] instanceof Object[]) {
                                scolumn = ((Object[])orders[i])[0];
                                desc = true; 
                            } else {
                                scolumn = orders[i];
                                desc = false;
                            }
                            if (i > 0)
                                buf.append(',');
                            if (expand)
                                ExpressionHelper.appendExpression(buf, scolumn);
                            else   
                                ExpressionHelper.appendExpression(buf, scolumn, true); 
                            if (desc)
                                buf.append(' ').append("DESC");
                        }
                    }
                }
                    
                // The separator is printed here as an expression, while evaluate later casts the
                // same slot to String.
                if (params[2] != null) {
                    buf.append(' ').append("SEPARATOR").append(' ');
                    if (expand)
                        ExpressionHelper.appendExpression(buf, params[2]); 
                    else 
                        ExpressionHelper.appendExpression(buf, params[2], true);
                }
                
                break;
            } // end of case ... {
            
            // value is {xml expression, orders or null}; the order entries follow the same
            // wrapped-array convention as GROUP_CONCAT, but there is no separator slot.
            case TYPE_XMLAGG:
            {
                Object[] params = (Object[])value;
                Object xml = params[0];
                if (expand)
                    ExpressionHelper.appendExpression(buf, xml);
                else   
                    ExpressionHelper.appendExpression(buf, xml, true); 
                
                // orderby exps
                if (params[1] != null) {
                    buf.append(' ').append("ORDER BY").append(' '); 
                    
                    Object orders[] = (Object[])params[1];
                    if (orders != null) {
                        for (int i = 0; i < orders.length; i++) {
                            Object expr; 
                            boolean desc;
                            if (orders[i] instanceof Object[]) {
                                expr = ((Object[])orders[i])[0];
                                desc = true; 
                            } else {
                                expr = orders[i];
                                desc = false;
                            }
                            if (i > 0)
                                buf.append(',');
                            if (expand)
                                ExpressionHelper.appendExpression(buf, expr);
                            else   
                                ExpressionHelper.appendExpression(buf, expr, true); 
                            if (desc)
                                buf.append(' ').append("DESC");
                        }
                    }
                }
                
                break;
            } // end of case ...{
            
            // value here is the one- or two-element array kept by createByType, printed as a plain
            // argument list.
            case Aggregate.TYPE_STRING_AGG:
            {
                Object params[] = (Object []) value;
                if (expand) {
                    ExpressionHelper.appendExpressions(buf, params, 0, params.length);
                } else {
                    ExpressionHelper.appendExpressionsText(buf, params, 0, params.length);
                }
                
                break;
            } // end of case ...
            
            default:
                if (expand)    
                    ExpressionHelper.appendExpression(buf, value);
                else   
                    ExpressionHelper.appendExpression(buf, value, true);
            break;
        }
        
        return buf.append(')');
    }    

    /**
     * Wrapper objects are unwrapped repeatedly until a non-wrapper remains, so a wrapped aggregate
     * compares equal to the bare one.
     */
    @Override
    public boolean equals(Object obj) {
        for (;;) {
            if (obj instanceof Wrapper) {
                obj = ((Wrapper)obj).unwrap();
                continue;
            }
            
            if (obj instanceof Aggregate) {
                Aggregate aggExp = (Aggregate)obj;
                
                // Differing types end the loop and return false; equal types still need the same
                // DISTINCT flag and equal values.
                if (getType() == aggExp.getType()) {
                    if (distinct != aggExp.distinct) {
                        return false;
                    }
                    
                    return Equality.equal(value, aggExp.value, false);
                }
            }
            break;
        }
        
        return false;
    }

    /**
     * Caches o as the final value, which evaluate then returns directly until reset.
     */
    public void setResult(Object o) {

        result = o;
        hasResult = true;
    }    
    
    

    /**
     * Prepares values for addOne on the evaluate path. COUNT turns a Number, a Boolean or a String
     * that Equality.toBigDecimal converts into ONE, and COUNTA turns any non-null value into ONE.
     * Values that are not converted, such as null or a non-numeric string, reach addOne as they
     * are.
     */
    private void addNormalized(Object arg, int context, String encoding) throws SQLException {
        switch (type) {
        case TYPE_COUNT :

            // todo: All non-null Sets/Lists could be counted here as well.
            if (arg instanceof Number ||
                    arg instanceof Boolean ||
                    (arg instanceof String && Equality.toBigDecimal(arg, null) !=null)) {
                arg = IntegerConstants.ONE;
            }
            break;

        case TYPE_COUNTA:
           if (arg != null) arg = IntegerConstants.ONE; 
        }

        addOne(arg, context, encoding);
    }

    /**
     * A two-dimensional array is flattened row by row so that each cell is added separately; any
     * other value is added once.
     */
    private void addValues(Object arg, int context, String encoding) throws SQLException {

        if (arg instanceof Object[][]) {
            Object args[][] = (Object[][])arg;

            for (int i = 0; i < args.length; i++) {
                for (int j = 0; j < args[i].length; j++) {
                    addNormalized(args[i][j], context, encoding);
                }
            }
        } else {
            addNormalized(arg, context, encoding);
        }
    }

    /**
     * Without flag 0x80 this only finishes the result from the state already gathered; with the
     * flag, the current row is added first. GROUP_CONCAT, STRING_AGG, ARRAY_AGG and XMLAGG store
     * their final value with setResult, so repeated calls return the cached value until reset.
     */
    @Override
    public Object evaluate(int context, String encoding) throws SQLException {
        
        // context flag 0x80: add the current row before returning the result
        if ((context & 0x80) != 0) {
            
            Object arg = value;

            switch (type) {
            // value is {range, condition, optional sum range}; with only two entries, the range
            // itself supplies the values that are added.
            case TYPE_SUMIF: {
                Object args[] = (Object[])value;

                arg           = (args.length < 3) ? args[0] : args[2];
                Object range  = ExpressionHelper.evaluate(args[0], context, encoding);
                Object[] matchRanges;
                Object range2;
                
                // Both evaluated ranges are turned into arrays, so a single cell is handled as a
                // one-element range.
                if (range instanceof Object[])
                    matchRanges = (Object[])range;
                else
                    matchRanges = new Object[]{range};

                range2 = ExpressionHelper.evaluate(arg, context, encoding);
                Object[] col;
                if (range2 instanceof Object[])
                    col    = (Object[])range2;
                else
                    col    = new Object[]{range2};
                // Mismatched lengths are cut to the shorter one, so extra cells on either side are
                // ignored; e.g. three test cells and two value cells compare only the first two.
                if (col.length != matchRanges.length) {
                    if (col.length > matchRanges.length)
                        col = ArrayUtil.copyOf(col, matchRanges.length);
                    else
                        matchRanges = ArrayUtil.copyOf(matchRanges, col.length);
                }
                
                SqlExpression condition = 
                    (SqlExpression)args[1]; 

                for (int i = 0; i < matchRanges.length; i++) {
                    // The condition's left operand is overwritten with each test cell in turn and
                    // keeps the last one afterwards. E.g. range cells 1, 5, 7 with a condition
                    // true for 5 and 7, and sum cells 10, 20, 30, add 20 and 30.
                    condition.left = matchRanges[i];
                    
                    if (Equality.isTrue(condition.evaluate(context, encoding),encoding)) {
                        addValues(col[i], context, encoding);
                    }
                }
                
                break;
            } // end of case TYPE_SUMIF:
            } // end of switch (...) {
            
            // SUMIF has already added its matching values above.
            if (type != TYPE_SUMIF) {
            Object args = ExpressionHelper.evaluate(arg, context, encoding);
                                                  
            // The test is on the unevaluated expression: when arg is an array of expressions, its
            // evaluated result is treated as an array and each element is added.
            if (arg instanceof Object[]) {
                Object[] arguments = (Object[])args;

                for (int i = 0; i < arguments.length; i++) {
                    addValues(arguments[i], context, encoding);
                }
            } else {
                addValues(args, context, encoding);
            }
            }
        }

        // A cached final value takes precedence over everything below, including any row just
        // added.
        if (hasResult) {
            return result;
        }

        switch (type) {
        case TYPE_COUNTA:
        case TYPE_COUNT : {
            // With DISTINCT the count is the number of collected values, and an empty collection
            // gives null rather than zero; without DISTINCT the running count is returned, which
            // is zero when no row was counted.
            if (distinct) {

                // todo: All non-null Sets/Lists could be counted here as well.
                ObjectList l = (ObjectList) state;

                if (l == null || l.size() == 0) {
                    return null;
                }

                count = l.size();
            }

            return Equality.toInteger(count);
        }

        // Each distinct value is folded into result with operation code 1051, starting from
        // result's current value, and count is then set to the list size; the non-distinct path
        // already holds its running value from addOne.
        case TYPE_AVG :

            if (distinct) {
                ObjectList l = (ObjectList) state;

                if (l == null || l.size() == 0) {
                    return null;
                }

                for (int i = 0; i < l.size(); i++) {
                    result = (Number) ExpressionHelper.calculate(1051, (Number) result,
                            (Number) l.get(i));
                }

                count = l.size();
            }

            // With no counted values AVG falls through and returns result as it stands; otherwise
            // result and count go through operation code 1054.
            if (count > 0) {
                return (Number) ExpressionHelper.calculate(1054, (Number) result,
                        Equality.toInteger(count));
            }

            break;

        // SUM without DISTINCT already holds its running value in result, built by addOne or
        // mergeState.
        case TYPE_SUM :
            if (distinct) {
                ObjectList l = (ObjectList) state;

                if (l == null || l.size() == 0) {
                    return null;
                }

                for (int i = 0; i < l.size(); i++) {
                    result = (Number) ExpressionHelper.calculate(1051, (Number) result,
                            (Number) l.get(i));
                }
            }

            break;
            
        // PRODUCT's value is built entirely by addOne, so the stored result is returned.
        case TYPE_PRODUCT:
        {
            // TODO: implements distinct product aggregated function on double/BigDecimal etc.
            
            break;
        }
        
        // result holds the sum and state the sum of squares. Values 1, 2, 3 give sum 6, squares 14
        // and count 3, so 14 - 36/3 = 2. STD and STDDEV then give sqrt(2/3), about 0.816, while
        // STDEV divides by count - 1 and gives 1.0.
        case TYPE_STDEV:         
        case TYPE_STDDEV:
        case TYPE_STD: {
            // Fewer than two values, or no sum, return null for every deviation type.
            if ((count > 1) && (result != null)) {
                
                BigDecimal sum   = Equality.toBigDecimal(result, encoding);
                int scale        = sum.scale();
                
                // The divisions run at ten digits beyond the sum's own scale, e.g. an integer sum
                // of scale 0 divides at scale 10.
                if (scale <= Short.MAX_VALUE) {
                    scale += 10;
                }
                
                BigDecimal tmp   = sum.multiply(sum).divide(BigDecimal.valueOf(count), scale, BigDecimal.ROUND_HALF_UP);
                
                // This local double shadows the field result, which still holds the sum.
                double result    = Equality.toBigDecimal(state, encoding).subtract(tmp).divide(BigDecimal.valueOf(type == TYPE_STDEV ? count - 1 : count), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
                
                // A negative difference is reported as 0.0 instead of being passed to Math.sqrt.
                if (result < 0.0) {
                    return new Double(0.0);
                } else {
                    return new Double(Math.sqrt(result));
                }
                    
            } else {
                return null;
            }
        }
        // Same computation without the square root: VAR divides by count - 1 and VARP by count.
        // For 1, 2, 3 VAR is 1 and VARP is 2/3 at scale 10, that is 0.6666666667.
        case TYPE_VARP:
        case TYPE_VAR:
        {
            if ((count > 1) && (result != null)) {
                
                BigDecimal sum   = Equality.toBigDecimal(result, encoding);
                int scale        = sum.scale();
                
                if (scale <= Short.MAX_VALUE) {
                    scale += 10;
                }
                
                BigDecimal tmp   = sum.multiply(sum).divide(BigDecimal.valueOf(count), scale, BigDecimal.ROUND_HALF_UP);
                
                BigDecimal bigRet = Equality.toBigDecimal(state, encoding).subtract(tmp).divide(BigDecimal.valueOf(type == TYPE_VAR ? count - 1 : count), scale, BigDecimal.ROUND_HALF_UP);
                
                // A negative value comes back as a Double 0.0, while other results stay
                // BigDecimal.
                if (bigRet.doubleValue() < 0.0) {
                    return new Double(0.0);
                } else {
                    return bigRet;
                }
            } else {
                return null;
            }
        }
        // state is expected to have been set through setState to {mask, another Aggregate}. The
        // result is 1 when the mask shares a bit with that aggregate's result and 0 otherwise, or
        // 0 when no state was set. E.g. mask 2 with result 3 gives 1, and mask 4 with result 3
        // gives 0.
        case TYPE_GROUPING:
        {
            if (state == null) {
                return IntegerConstants.ZERO;
            }

            Object args[] = (Object[]) state;

            return (Equality.toInt(args[0], encoding) & Equality.toInt(
                                              ((Aggregate) args[1]).result, encoding)) != 0 ? IntegerConstants.ONE : IntegerConstants.ZERO;
        }

        // value is {columns, orders, separator}, and state holds one Object[] of column values for
        // each added row.
        case TYPE_GROUP_CONCAT: 
        {
            Object args[] = (Object[]) value;
            Object gvalues[] = (Object[])args[0]; 
            ObjectList l = (ObjectList) state;
            
            // Updates the size to sort keys of each row. 
            if (l != null)
                l.setRowTemplate(new Object[gvalues.length]);
            
            if (l == null || l.size() == 0) {
                return null;
            } 
            
            Object orders[] = (Object[])args[1];
            if (orders != null) {
                int rindexes[] = new int[orders.length]; // temporary row indexes of sort key, sort key is a kind of group value.
                boolean rdescs[] = new boolean[orders.length]; // temporary desc flag of sort key. 
                int count = 0; // total of valid sort key.  
                for (int i = 0; i < orders.length; i++) {
                    Object scolumn; 
                    boolean desc;
                    if (orders[i] instanceof Object[]) {
                        scolumn = ((Object[])orders[i])[0];
                        desc = true; 
                    } else {
                        scolumn = orders[i];
                        desc = false;
                    }
                    // Only sort keys that appear among the concatenated columns are used,
                    // translated to their column positions; the others are dropped. E.g. columns
                    // (a, b) with ORDER BY b DESC, c give indexes [1] and flags [true].
                    int index = ArrayUtil.indexOf(gvalues, scolumn); 
                    if (index >= 0) {
                        rindexes[count] = index;
                        rdescs[count] = desc;
                        count++; 
                    }
                }
                // removes the sort if each sort key equals to each group value and no desc. 
                if (distinct) {
                    // With DISTINCT, keys that are exactly the leading columns in order, all
                    // ascending, leave count at zero and skip the sort.
                    int i; 
                    for (i = 0; i < count; i++) {
                        if (rindexes[i] != i || rdescs[i])
                            break;
                    }
                    // sort keys are same as group values and no desc flag, so removes sort.
                    if (i == count) {
                        count = 0;
                    }
                }
                // sort datas if sort key exist.  
                if (count > 0) {
                    // The arrays are trimmed to the keys actually found before sorting.
                    if (count != rindexes.length) {
                        rindexes = ArrayUtil.copyOfRange(rindexes, 0, count);
                        rdescs = ArrayUtil.copyOfRange(rdescs, 0, count);
                    }
                    l.sort(rindexes, rdescs, encoding);
                }
            }
            
            // Only the first character of the separator is used, and a null or empty one becomes a
            // comma, so SEPARATOR '; ' joins with ';' alone. args[2] must hold a String at this
            // point.
            String separator = (String)args[2];
            char ch = (separator == null || separator.length() == 0) ? ',' : separator.charAt(0); 
            StringBuffer text = new StringBuffer(2048);
            for (int i = 0; i < l.size(); i++) {
                Object row[] = (Object[])l.get(i); 
                if (i > 0)
                    text.append(ch);
                // A single column prints the bare value, while several columns print each row in
                // braces; e.g. rows (1, x) and (2, y) with ';' give {1,x};{2,y}.
                if (gvalues.length == 1) {
                    text.append(Equality.toText(row[0], encoding));
                } else {
                    text.append('{');
                    for (int j = 0; j < row.length; j++) {
                        if (j > 0)
                            text.append(',');
                        text.append(Equality.toText(row[j], encoding));
                    }
                    text.append('}');
                }
                
            }
            setResult(text.toString()); 
            break;
        } // end of case ...{

            
        // value is the argument array from createByType; state holds the collected values in the
        // order they were added, with nulls already dropped by addOne.
        case TYPE_STRING_AGG:
        {   
            Object params[] = (Object[])value; //get all params; 
            ObjectList array = (ObjectList) state;
            
            if (array == null || array.size() == 0) {
                return null;
            }
            
            // Without a second argument, values a, b, c join as a,b,c.
            String separator =",";
            // A second argument is converted with TypeConverter code 12 and used as the whole
            // separator string; a null result joins the values with nothing between them.
            if (params.length == 2) {
                Object sep = com.dorlafen.expression.TypeConverter.convert(12, params[1], context, encoding) ;
                separator = (String)sep;
            }

            // todo: 如果需要支持分布式计算结果合并，尝试使用汇报缓冲技术
            StringBuffer sb = new StringBuffer(2048);
              
            for (int i = 0; i < array.size(); i++) {
                Object obj = array.get(i);
                
                if (i >0&&separator!=null) {
                    sb.append(separator);
                }
                sb.append(Equality.toText(obj, encoding));
            }

            setResult(sb.toString()); 
            break;            
        }
        // addOne keeps nulls for ARRAY_AGG, unlike the string and XML types, so they appear in the
        // returned array.
        case TYPE_ARRAY_AGG:
        {
            ObjectList l = (ObjectList) state;
            if (l == null || l.size() == 0) {
                return null;
            }
            setResult(l.toArray());
            break;
        }
        // Follows the GROUP_CONCAT path for sorting, then appends every column of every row as XML
        // nodes through TypedValue.appendXmlNodes, which returns the declaration that is passed to
        // the next call.
        case TYPE_XMLAGG:
        {
            Object args[] = (Object[]) value;
            Object gvalues[] = (Object[])args[0]; 
            ObjectList l = (ObjectList) state;
            
            // Updates the size to sort keys of each row. 
            if (l != null)
                l.setRowTemplate(new Object[gvalues.length]);
            
            if (l == null || l.size() == 0) {
                return null;
            } 
            
            Object orders[] = (Object[])args[1];
            if (orders != null) {
                int rindexes[] = new int[orders.length]; // temporary row indexes of sort key, sort key is a kind of group value.
                boolean rdescs[] = new boolean[orders.length]; // temporary desc flag of sort key. 
                int count = 0; // total of valid sort key.  
                for (int i = 0; i < orders.length; i++) {
                    Object scolumn; 
                    boolean desc;
                    if (orders[i] instanceof Object[]) {
                        scolumn = ((Object[])orders[i])[0];
                        desc = true; 
                    } else {
                        scolumn = orders[i];
                        desc = false;
                    }
                    int index = ArrayUtil.indexOf(gvalues, scolumn); 
                    if (index >= 0) {
                        rindexes[count] = index;
                        rdescs[count] = desc;
                        count++; 
                    }
                }
                // removes the sort if each sort key equals to each group value and no desc. 
                if (distinct) {
                    int i; 
                    for (i = 0; i < count; i++) {
                        if (rindexes[i] != i || rdescs[i])
                            break;
                    }
                    // sort keys are same as group values and no desc flag, so removes sort.
                    if (i == count) {
                        count = 0;
                    }
                }
                // sort datas if sort key exist.  
                if (count > 0) {
                    if (count != rindexes.length) {
                        rindexes = ArrayUtil.copyOfRange(rindexes, 0, count);
                        rdescs = ArrayUtil.copyOfRange(rdescs, 0, count);
                    }
                    l.sort(rindexes, rdescs, encoding);
                }
            }
            
            ObjectList vector = new ObjectList(); 
            XmlDeclaration declar = null; 
            for (int i = 0; i < l.size(); i++) {
                Object row[] = (Object[])l.get(i); 
                for (int j = 0; j < row.length; j++) {
                    declar = TypedValue.appendXmlNodes(vector, declar, row[j], encoding);
                }
            }
            // A declaration that has an encoding but no version is given version 1.0 before the
            // result is built.
            if (declar != null && declar.encoding != null && declar.version == null)
                declar.version = "1.0";
            setResult(new XmlValue(vector));
            break;
        }
        }

        // SUM, PRODUCT, MAX, MIN, FIRST, LAST, AVG with no counted values and the list types just
        // cached by setResult end here with the value held in result.
        return result;
    }
    
    /**
     * GROUPING expects state set here to {mask, aggregate}; reset clears it again.
     */
    protected void setState(Object st) {
         state = st;
    }
   
    
    /**
     * True for every list-collecting type, and for DISTINCT on any type except MAX and MIN, whose
     * result does not change with duplicates. These aggregates keep an ObjectList in state and
     * store that list, not a count and total, in the StateBuffer.
     */
    private boolean usesStateBuffer() {
        return (distinct && type != Aggregate.TYPE_MAX && type != Aggregate.TYPE_MIN)
            || type == Aggregate.TYPE_GROUP_CONCAT
            || type == Aggregate.TYPE_XMLAGG
            || type == Aggregate.TYPE_ARRAY_AGG
            || type == Aggregate.TYPE_STRING_AGG ;
    }  
    
    /**
     * Synchronized on the instance so that concurrent callers cannot both create the buffer; it is
     * created with the first StreamsInfo passed and reused after that.
     */
    private synchronized void storeState(Object state, byte buffer[], int offset, StreamsInfo streamsInfo) throws SQLException {
        if (groupBuffer == null) {
            groupBuffer = new StateBuffer(true, streamsInfo);
        }
        
        groupBuffer.write(state, buffer, offset);
    }
    
    /**
     * Adds the current row by evaluating the argument directly. This is the other entry point
     * besides evaluate with flag 0x80, and unlike that path it applies no addNormalized step and
     * no SUMIF handling.
     */
    public void accumulate(int context, String encoding) throws SQLException {
        Object arg = value;

        // For the list types the row value is the first parameter: the column list for
        // GROUP_CONCAT and XMLAGG, and the expression for STRING_AGG.
        switch (type) {
        case TYPE_GROUP_CONCAT: 
        case TYPE_XMLAGG:
        case TYPE_STRING_AGG:
        {
        	Object gvalues[] = (Object[])value; 
        	arg = gvalues[0]; 
            break;
        } // end of case TYPE_XMLAGG ...
        } // end of switch (type) {
                
        arg = ExpressionHelper.evaluate(arg, context, encoding);

        // COUNT(*) counts every row as ONE. Otherwise a non-null value counts as ONE, while
        // DISTINCT keeps the value itself so that addOne can collect distinct values; a null stays
        // null and is not counted.
        if (type == TYPE_COUNT ) {
            if (value == null) {
                arg = IntegerConstants.ONE;
            } else {
                if (arg != null && !distinct) {
                    arg = IntegerConstants.ONE;
                }
            }
        }

        addOne(arg, context, encoding);
    }
    
    /**
     * Writes one row's partial state. Summing types store {1, value} and variance types {1, value,
     * value squared}, with 0 for a null value, so partials can later be added together.
     */
    protected static void writeState(Aggregate agg, int streamIndex, byte buffer[], int bufferIndex, int bufferRemaining, StreamsInfo streamsInfo) throws SQLException {
        // List-type and DISTINCT aggregates store a one-element ObjectList holding this row's
        // evaluated value, which mergeState later replays through addOne.
        if (agg.usesStateBuffer()) {
            ObjectList array  = new ObjectList();
            switch (agg.type) {
                case Aggregate.TYPE_GROUP_CONCAT: 
                case TYPE_STRING_AGG:
                case TYPE_XMLAGG:
                {
                    Object gvalues = ((Object[])agg.value)[0]; 
                    array.add(ExpressionHelper.evaluate(gvalues, streamsInfo.context, streamsInfo.encoding));
                    break;
                }
                default:   
                    array.add(ExpressionHelper.evaluate(agg.value, streamsInfo.context, streamsInfo.encoding));
            }
            agg.storeState(array, buffer, bufferIndex, streamsInfo); 
        } else
        switch (agg.getType()) {
            // COUNTA_PLACEHOLDER writes its current result as it stands.
            case TYPE_COUNTA_PLACEHOLDER :  
                ValueCodec.write(streamIndex, agg.result, buffer, bufferIndex, bufferRemaining, streamsInfo.encoding);
                break;
                
            case TYPE_AVG :
            case TYPE_SUM : {
                Object o = ExpressionHelper.evaluate(agg.getValue(), streamsInfo.context, streamsInfo.encoding); 
                // E.g. a value of 7 becomes {1, 7}; mergeState and restoreState read index 0 as
                // the count and index 1 as the total.
                agg.storeState(new Object[] { o == null ? IntegerConstants.ZERO : IntegerConstants.ONE, o }, buffer, bufferIndex, streamsInfo);
                break;
            }
                
            case TYPE_STDEV: 
            case TYPE_VARP:
            case TYPE_VAR:
            case TYPE_STDDEV: 
            case TYPE_STD: {
                Object o = ExpressionHelper.evaluate(agg.getValue(), streamsInfo.context, streamsInfo.encoding); 
                // E.g. 3 becomes {1, 3, 9}; a value that toBigDecimal does not convert leaves the
                // square null.
                BigDecimal x2 = Equality.toBigDecimal(o, streamsInfo.encoding); 
                if (x2 != null)
                    x2 = x2.multiply(x2);
                agg.storeState(new Object[] { o == null ? IntegerConstants.ZERO : IntegerConstants.ONE, o, x2}, buffer, bufferIndex, streamsInfo);
                break;
            }

            // GROUPING writes nothing for a row.
            case TYPE_GROUPING:
                break;
                
            case TYPE_COUNTA:
            // Writes 1 for a counted row and 0 when the argument evaluates to null; COUNT(*) has a
            // null value and always writes 1.
            case TYPE_COUNT: {
                Object v = IntegerConstants.ONE; 
                if (agg.getValue() != null) {
                    Object o = ExpressionHelper.evaluate(agg.getValue(), streamsInfo.context, streamsInfo.encoding); 
                    if (o == null)
                        v = IntegerConstants.ZERO;
                }
                ValueCodec.write(streamIndex, v, buffer, bufferIndex, bufferRemaining, streamsInfo.encoding);
                break;
            }

            // The remaining types, such as MAX, MIN, FIRST, LAST and PRODUCT, write the evaluated
            // value through ValueCodec.
            default:
                ValueCodec.write(streamIndex, ExpressionHelper.evaluate(agg.getValue(), streamsInfo.context, streamsInfo.encoding), buffer, bufferIndex, bufferRemaining, streamsInfo.encoding);
        }
    }

    /**
     * For list, sum and variance types, the state at bufferIndex is read and written back to the
     * same slot; other types leave the buffer untouched. groupBuffer must already exist.
     */
    protected void updateState(int streamIndex, byte buffer[], int bufferIndex, int bufferRemaining, int context) throws SQLException {
        if (usesStateBuffer()) {
        	groupBuffer.write(groupBuffer.read(buffer, bufferIndex), buffer, bufferIndex);  
        } else
        switch (type) {
        case Aggregate.TYPE_AVG: 
        case Aggregate.TYPE_SUM:
        case Aggregate.TYPE_STDEV: 
        case Aggregate.TYPE_VARP:
        case Aggregate.TYPE_VAR:
        case Aggregate.TYPE_STDDEV: 
        case Aggregate.TYPE_STD:
            groupBuffer.write(groupBuffer.read(buffer, bufferIndex), buffer, bufferIndex);
            break;
        }
    }


    /**
     * Folds a stored partial into this aggregate: list types replay each collected value through
     * addOne, sum and variance types add counts and totals, and other types pass the decoded value
     * to addOne, so that MAX, for example, compares it with the current result.
     */
    protected void mergeState(int streamIndex, byte buffer[], int bufferIndex, int bufferRemaining, int context, String encoding) throws SQLException {
       if (usesStateBuffer()) {
           ObjectList l = (ObjectList)groupBuffer.take(buffer, bufferIndex); 
           for (int i = 0; i < l.size(); i++) {
               addOne(l.get(i), context, encoding); 
           }
       } else
        switch (type) {
        case Aggregate.TYPE_AVG: 
        case Aggregate.TYPE_SUM: {
                Object vals[] = (Object[]) groupBuffer.take(buffer, bufferIndex);

                // An aggregate with no rows yet adopts the partial as it is; otherwise only a
                // partial with a positive count is added. E.g. {2, 7} merged with {3, 5} gives
                // count 5 and total 12.
                if (count == 0) {
                    count  = ((Number) vals[0]).intValue();
                    result = vals[1];
                } else if (((Number) vals[0]).intValue() > 0) {
                    count += ((Number) vals[0]).intValue();

                    if (result == null) {
                        result = vals[1];
                    } else if (vals[1] != null) {
                        // Totals are added as BigDecimal, so merged SUM and AVG totals become
                        // decimals.
                        result = Equality.toBigDecimal( result, encoding).add(Equality.toBigDecimal(vals[1], encoding));
                    }
                }
            }
            break;
        case Aggregate.TYPE_STDEV:

        case Aggregate.TYPE_VARP:
        case Aggregate.TYPE_VAR:
        case Aggregate.TYPE_STDDEV:
        // Same merge with squares: {2, 3, 5}, from values 1 and 2, merged with {1, 3, 9} gives
        // count 3, sum 6 and squares 14, the numbers of the worked example in evaluate.
        case Aggregate.TYPE_STD: {
                Object vals[] = (Object[]) groupBuffer.take(buffer, bufferIndex);

                if (count == 0) {
                    count      	= ((Number) vals[0]).intValue();
		            result      = vals[1];
                    state 	= vals[2];
                } else if (((Number) vals[0]).intValue() > 0) {
                    count += ((Number) vals[0]).intValue();

                    if (result == null) {
                        result = vals[1];
                        state = vals[2];
                    } else if (vals[1] != null) {
                        result = Equality.toBigDecimal(result, encoding).add(Equality.toBigDecimal(vals[1], encoding));
                        state = Equality.toBigDecimal(state, encoding).add(Equality.toBigDecimal(vals[2], encoding));
                    }
                }	        
            }
            break;

        // The remaining types decode one value and add it as though it were a new row.
        default:
                addOne(ValueCodec.read(streamIndex, buffer, bufferIndex,
                        bufferRemaining, encoding), context, encoding);
        }
    }


    /**
     * Loads a stored partial as this aggregate's whole state, replacing what it held rather than
     * adding to it.
     */
    protected void restoreState(int streamIndex, byte buffer[], int bufferIndex, int bufferRemaining, String encoding) throws SQLException {
        //todo Add each single main thread could perform FORWARD ONLY access to ResultSet. 
    	if (usesStateBuffer()) {
            // List types reset first so that no cached result or old count survives; with a null
            // buffer they are left empty.
            reset(); 
            if (buffer != null)
        	   state = groupBuffer.read(buffer, bufferIndex);       
        } else
         switch (type) {
             // Sum types take count and total from the stored pair without setting hasResult, so
             // evaluate still derives AVG from them.
             case Aggregate.TYPE_AVG:
             case Aggregate.TYPE_SUM : {
                 Object vals[] = (Object[])groupBuffer.read(buffer, bufferIndex);
                 count    = ((Number)vals[0]).intValue();
                 result   = vals[1];
                 break;
             }
             case Aggregate.TYPE_STDEV: 
             case Aggregate.TYPE_VARP:
             case Aggregate.TYPE_VAR:
             case Aggregate.TYPE_STDDEV: 
             case Aggregate.TYPE_STD: {
                 Object vals[] = (Object[])groupBuffer.read(buffer, bufferIndex);
                 count    = ((Number)vals[0]).intValue();
                 result   = vals[1];
                 state    = vals[2];
                 break;
             }
             // Other types restore a finished value through setResult, so evaluate returns it
             // without recomputing.
             default:
                 setResult(ValueCodec.read(streamIndex, buffer, bufferIndex, bufferRemaining, encoding));
         }
    }


    /**
     * Writes the running state out and clears it, the counterpart of restoreState: list types
     * store the ObjectList, sum types {count, total} and variance types {count, sum, squares}.
     */
    protected void spillState(int streamIndex, byte buffer[], int bufferIndex, int bufferRemaining, int context, String encoding, StreamsInfo streamsInfo) throws SQLException {    
        if (usesStateBuffer()) {
            storeState(state, buffer, bufferIndex, streamsInfo);
            
            // Clearing state lets addOne start a fresh list for the next group.
            state = null;
        } else
        switch (type) {
        case Aggregate.TYPE_AVG: 
        case Aggregate.TYPE_SUM:
            groupBuffer.write(new Object[] { Equality.toInteger(count),
                                        result }, buffer, bufferIndex);
            count  = 0;
            result = null;
            break;
            
        case Aggregate.TYPE_STDEV: 
        case Aggregate.TYPE_VARP:
        case Aggregate.TYPE_VAR:
        case Aggregate.TYPE_STDDEV: 
        case Aggregate.TYPE_STD:
            groupBuffer.write(new Object[] { Equality.toInteger(count), result,
	                                state}, buffer, bufferIndex);
            count  	= 0;
            result 	= null;
            state       = null;
        break;

        // Other types write the value that evaluate returns for the given context; their running
        // fields are not cleared here.
        default:
            ValueCodec.write(streamIndex, evaluate(context, encoding), buffer,
                    bufferIndex, bufferRemaining, encoding);
        }
    }

    /**
     * Central update step for one value coming from evaluate, accumulate or mergeState: DISTINCT
     * and list types collect into state, and the others update count and result in place.
     */
    private void addOne(Object arg, int context, String encoding) throws SQLException {
	
	//max min first last 这四个函数，他们的值直接使用即可，这样不用作兼容性操作，节约cpu时间。
        switch (type) {
       	    case TYPE_MAX :
            case TYPE_MIN :
            case TYPE_COUNT :
            case TYPE_FIRST :
            case TYPE_LAST :
            case TYPE_COUNTA_PLACEHOLDER:
            case TYPE_GROUPING:
            case TYPE_GROUP_CONCAT:
            case TYPE_XMLAGG:
            case TYPE_ARRAY_AGG:
            case TYPE_STRING_AGG:
                break;
                
            // Types such as SUM, AVG, PRODUCT, COUNTA, SUMIF and the variance types convert any
            // non-null non-Number argument, such as the string 12.5, to BigDecimal, so the
            // arithmetic below can cast it to Number.
            default:
                if (arg != null && !(arg instanceof Number)) {
                	//将字符串参数转成数字
                	arg = Equality.toBigDecimal(arg, encoding);
                } 
        }
        
        // state is created on first use and is an ObjectList only for these types; other types use
        // it for the sum of squares or for GROUPING's pair.
        if (usesStateBuffer()) {
            if (state == null) {
                state = new ObjectList();
            }
            
            ObjectList array = (ObjectList) state;
            switch (type) {
	            // Only DISTINCT COUNT gets here: nulls are dropped and the value falls through to
	            // be collected once, so the final count is the number of distinct values.
	            case TYPE_COUNT :
	                if (arg == null) return;
                // DISTINCT SUM and AVG collect distinct values here and fold them in evaluate.
                case TYPE_SUM :	    
                case TYPE_AVG : array.addDistinct(arg, encoding); break;
                case TYPE_GROUP_CONCAT : 
                case TYPE_STRING_AGG:
                case TYPE_XMLAGG : 
                    // String and XML types drop nulls, so a NULL row adds no entry and no
                    // separator.
                    if (arg != null) {
                        if (distinct) array.addDistinct(arg, encoding);
                        else          array.add(arg);
                    }
                    break;
                case TYPE_ARRAY_AGG : 
                    if (distinct) array.addDistinct(arg, encoding);
                    else          array.add(arg);
                    break;
                default:
                    break; 
            }
            return;
        }
	    
	    switch (type) {
            case TYPE_COUNTA_PLACEHOLDER:
	    // LAST, GROUPING and COUNTA_PLACEHOLDER keep the latest argument, null included.
	    case TYPE_LAST :
	    case TYPE_GROUPING:
                result      = arg;
                break;
	    // FIRST keeps the first non-null argument, since a null result lets a later value replace
	    // it.
	    case TYPE_FIRST :
                if (result == null) {
                    result = arg;
                }
                break;
	    // count marks the first value, which is taken without comparison; later values replace
	    // result when compare with code 1032 returns true.
	    case TYPE_MAX :
                count++;       // also use this as flag

                if (count == 1 ||
                        ((Boolean) ExpressionHelper.compare(1032, result, arg, context, encoding)).booleanValue()) {
                    result = arg;
                } 
                
                break;

            // Same scheme as MAX, deciding with compare code 1031.
            case TYPE_MIN :
                count++;

                if (count == 1 ||
                        ((Boolean) ExpressionHelper.compare(1031, result, arg, context, encoding)).booleanValue()) {
                    result = arg;
                } 
                break;
            
            // Nulls are skipped; the first number becomes result and later ones are combined with
            // it through operation code 1053.
            case TYPE_PRODUCT:
            {
                Number number = (Number) arg;
                
                if (number == null) {
                    break;
                }
                
                if (result == null) {
                    result = number;
                } else {
                    result = (Number) ExpressionHelper.calculate(1053, (Number) result, number);
                } // end of if (...) {
	        break;
            }
	    // Non-distinct COUNT and COUNTA add the int value of each Integer argument, which evaluate
	    // and accumulate produce as ONE for counted rows; any other argument, null included, is
	    // ignored.
	    case TYPE_COUNTA :
	    case TYPE_COUNT :

                // todo: All non-null Sets/Lists could be counted here as well.
                if (arg instanceof Integer) {
                    count += ((Integer) arg).intValue();
                }

                break;

            // Nulls are skipped and do not raise count, so they are left out of AVG's count.
            case TYPE_AVG :
            case TYPE_SUM : {
                Number n = (Number) arg;                

                if (n == null) {
                    break;
                }

                count++;

                // The first value is turned into a decimal type if it is not one already. When the
                // result is still null, a later value is taken as it stands.
                if (count == 1) {
                    result = n;
                    if (!ExpressionHelper.isDecimal(result)){
                    	result= Equality.toBigDecimal(result, encoding);
                    }
                } else if (result == null) {
                    result =  n;
                } else {
                    result = (Number) ExpressionHelper.calculate(1051,
                            (Number) result, n);
                }
            }
            break;

            // result keeps the running sum and state the running sum of squares, both as
            // BigDecimal; e.g. values 2 then 3 leave count 2, result 5 and state 13.
            case TYPE_STDEV:
            case TYPE_VARP :
            case TYPE_VAR :
            case TYPE_STDDEV :
            case TYPE_STD : {
                Number n = (Number) arg;                

                if (n == null) {
                    break;
                }

                count++;

                if (count == 1) {
                    BigDecimal arg2 = Equality.toBigDecimal(n, encoding);
                    result = arg2;
                    state = arg2.multiply(arg2);
                } else {
                    BigDecimal arg2 = Equality.toBigDecimal(n, encoding);
                    result = Equality.toBigDecimal(result, encoding).add(arg2);
                    state = Equality.toBigDecimal(state, encoding).add(arg2.multiply(arg2));
                }
            }
            break;
        } // end of switch type
    }

    /**
     * COUNTA_PLACEHOLDER returns its value as an int, so value must be an Integer there. The sum,
     * list and variance types and DISTINCT COUNT return Types.INTEGER. Every other type, including
     * non-distinct COUNT, which falls through, is settled by ExpressionHelper.resolveType from
     * getSqlType and the value.
     */
    @Override
    public int charValue(int context) throws SQLException {
        
        switch (type) {
            case TYPE_COUNTA_PLACEHOLDER    : return ((Integer) value).intValue();
            case TYPE_AVG                   :
            case TYPE_SUM                   : 
            case TYPE_GROUP_CONCAT          : 
            case TYPE_XMLAGG                : 
            case TYPE_ARRAY_AGG             : 
            case TYPE_STRING_AGG            : 
            case TYPE_STDEV                 : 
            case TYPE_VARP                  :
            case TYPE_VAR                   :
            case TYPE_STDDEV                : 
            case TYPE_STD                   : return Types.INTEGER;    
            case TYPE_COUNT                 : 
                if (distinct) {
                    return Types.INTEGER;
                }
            
            default                         : {
                    return ExpressionHelper.resolveType(getSqlType(), value, context);
            }
        }
    }

    /**
     * Returns the type of the expression if there is only one type.
     */
    @Override
    public int getSqlType() {
        
        // Result types fixed by the function itself are settled before the argument's type is
        // looked at.
        switch (type) {
            case TYPE_COUNTA_PLACEHOLDER    :
            case TYPE_COUNT                 :
            case TYPE_COUNTA                :
            case TYPE_GROUPING              : return Types.INTEGER;
            
            case TYPE_GROUP_CONCAT          : return Types.VARCHAR;
            case TYPE_STRING_AGG            : return Types.VARCHAR;
            case TYPE_XMLAGG                : return Types.SQLXML;
            case TYPE_ARRAY_AGG             : return Types.ARRAY;

            case TYPE_AVG                   :
            case TYPE_PRODUCT               : return Types.DECIMAL;
            
            case TYPE_SUMIF                 : 
            case TYPE_VAR                   :
            case TYPE_STD                   :
            case TYPE_VARP                  :
            case TYPE_STDEV                 :
            case TYPE_STDDEV                : return Types.DECIMAL;
        }

        // Only MAX, MIN, FIRST, LAST and SUM reach this point.
        int valueType = com.valsalia.sql.common.TypeResolver.sqlTypeOf(value);

        switch (type) {
            case TYPE_FIRST                 :    
            case TYPE_MAX :
            case TYPE_MIN :
            case TYPE_LAST : return valueType;

            // SUM turns integer argument types, and code 1116, into BIGINT and otherwise reports
            // DECIMAL; e.g. SUM over an INTEGER column is BIGINT and over a DOUBLE column DECIMAL.
            default: {
                if (valueType == Types.BIGINT ||
                        valueType == Types.INTEGER ||
                        valueType == Types.SMALLINT ||
                            valueType == Types.TINYINT ||
                            valueType == 1116) {                
	        
	            return Types.BIGINT;
                }
            }
        }

        return Types.DECIMAL;
    }

    /**
     * The order must match readFields: type, distinct, then value.
     */
    private void writeFields(ObjectOutputStream os) throws IOException { 
        os.writeInt(type);
        os.writeBoolean(distinct);
        os.writeObject(value);
    }
    
    private void readFields(ObjectInputStream os) throws IOException, ClassNotFoundException { 
        type       = os.readInt();
        distinct   = os.readBoolean();
        value      = os.readObject();
    }

    /**
     * defaultWriteObject covers the non-transient hasResult and groupBuffer, and the transient
     * call fields follow through writeFields. The running count, result and state are not written,
     * so a deserialized instance starts without them.
     */
    private void writeObject(ObjectOutputStream os) throws IOException {
        os.defaultWriteObject();
        writeFields(os);
    }

    /**
     * Reads in the same order as writeObject, so the two methods must change together.
     */
    private void readObject(ObjectInputStream os) throws IOException, ClassNotFoundException {
        os.defaultReadObject();
        readFields(os);
    }
}
