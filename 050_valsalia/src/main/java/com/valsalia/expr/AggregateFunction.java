package com.valsalia.expr;

import com.valsalia.global.Converter;
import com.valsalia.sql.common.TypeUtil;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * An aggregate call and its running state. Written from its callers: ExpressionUtil and
 * ParserActions build it with create (null for a name that is no aggregate; GROUP_CONCAT takes
 * one argument, the values, the ordering or null, and the separator), ExpressionBinder2 keeps
 * the equal ones once per SELECT (equals), binds its argument (getArgument), asks COUNT (type 3,
 * getFunctionType) and DISTINCT (getQualifier) and reads its value (evaluate). The type codes
 * other than COUNT's are a layout chosen here.
 */
public class AggregateFunction implements Evaluable, Serializable {
    private static final long serialVersionUID = 1L;

    private static final String[] NAMES = {"MAX", "MIN", "AVG", "COUNT", "SUM", "FIRST", "LAST", "GROUP_CONCAT"};
    private static final int AVG = 2, COUNT = 3, SUM = 4, GROUP_CONCAT = 7;

    private final int type;
    private final boolean distinct;
    /** The argument; null for COUNT(*). */
    private Object argument;
    /** A run over rows (accumulate): the values seen, the rows counted, the value so far. */
    private transient java.util.HashSet<Object> seen;
    private transient long count;
    private transient Object total;

    public AggregateFunction(int type, boolean distinct, Object argument) {
        this.type = type;
        this.distinct = distinct;
        this.argument = argument;
    }

    /** The aggregate of that name, case ignored, on its one argument ("*" or none: COUNT(*)); null for another name. */
    public static AggregateFunction create(String name, boolean distinct, Object[] operands) {
        for (int t = 0; t < NAMES.length; t++)
            if (NAMES[t].equalsIgnoreCase(name)) {
                Object arg = operands == null || operands.length == 0 || "*".equals(operands[0]) ? null : operands[0];
                return operands != null && operands.length > 1 ? null : new AggregateFunction(t, distinct, arg);
            }
        return null;
    }

    public int getFunctionType() {
        return type;
    }

    /** DISTINCT as the call's qualifier; null for a plain call. */
    public String getQualifier() {
        return distinct ? "DISTINCT" : null;
    }

    public Object getArgument() {
        return argument;
    }

    public void setArgument(Object argument) {
        this.argument = argument;
    }

    private static Object valueOf(Object o, int flags, String encoding) throws SQLException {
        if (o instanceof Object[]) {
            Object[] a = (Object[]) o, r = new Object[a.length];
            for (int i = 0; i < a.length; i++)
                r[i] = valueOf(a[i], flags, encoding);
            return r.length == 1 ? r[0] : java.util.Arrays.asList(r);
        }
        return o instanceof Evaluable ? ((Evaluable) o).evaluate(flags, encoding) : o;
    }

    /**
     * The aggregate over the rows of a run (accumulate), or with none begun over the current row
     * alone, as a select without tables reads it: COUNT gives 1 or 0, SUM and AVG the number,
     * GROUP_CONCAT the values joined, the others the value; null for a null value.
     */
    @Override
    public Object evaluate(int flags, String encoding) throws SQLException {
        if (seen != null)
            return type == COUNT ? (Object) (int) count : type == AVG && total != null ? ((java.math.BigDecimal) total).divide(java.math.BigDecimal.valueOf(count), java.math.MathContext.DECIMAL64) : total;
        Object value = type == GROUP_CONCAT ? valueOf(((Object[]) argument)[0], flags, encoding)
                : argument == null ? Boolean.TRUE : valueOf(argument, flags, encoding);
        if (type == COUNT)
            return value == null ? 0 : 1;
        if (value == null)
            return null;
        if (type == SUM || type == AVG)
            return Converter.toBigDecimal(value, encoding);
        if (type == GROUP_CONCAT && value instanceof List) {
            StringBuilder sb = new StringBuilder();
            for (Object v : (List<?>) value)
                sb.append(Converter.toStringValue(v, encoding));
            return sb.toString();
        }
        return type == GROUP_CONCAT ? Converter.toStringValue(value, encoding) : value;
    }

    /** Starts a new run over rows: no row accumulated, COUNT 0, the others null. */
    public void reset() {
        seen = new java.util.HashSet<Object>();
        count = 0;
        total = null;
    }

    /**
     * Folds the current row into the run, as ExpressionBinder2's nested walk calls it for each
     * row of a group: a null value is skipped, and under DISTINCT a value already seen.
     */
    public void accumulate(int flags, String encoding) throws SQLException {
        if (seen == null)
            reset();
        if (type == COUNT && argument == null) {
            count++;
            return;
        }
        Object value = type == COUNT ? valueOf(argument, flags, encoding) : evaluateRow(flags, encoding);
        if (value == null || distinct && !seen.add(value))
            return;
        count++;
        if (type == SUM || type == AVG)
            total = total == null ? value : ((java.math.BigDecimal) total).add((java.math.BigDecimal) value);
        else if (type == GROUP_CONCAT)
            total = total == null ? value : total + separator() + value;
        else if (total == null || type == 6 || type == 0 && compare(value, total) > 0 || type == 1 && compare(value, total) < 0)
            total = value;
    }

    private Object evaluateRow(int flags, String encoding) throws SQLException {
        java.util.HashSet<Object> run = seen;
        seen = null;
        try {
            return evaluate(flags, encoding);
        } finally {
            seen = run;
        }
    }

    private String separator() {
        Object[] parts = (Object[]) argument;
        return parts.length > 2 && parts[2] != null ? (String) parts[2] : ",";
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            try {
                return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
            } catch (NumberFormatException e) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
        }
        if (a instanceof Comparable && a.getClass() == b.getClass())
            return ((Comparable) a).compareTo(b);
        return a.toString().compareTo(b.toString());
    }

    /** The length of the value in bytes. */
    @Override
    public int collate(int flags) throws SQLException {
        Object v = evaluate(flags, null);
        return v == null ? 0 : Converter.toBytes(v, null).length;
    }

    @Override
    public StringBuffer appendTo(StringBuffer sb) {
        sb.append(NAMES[type]).append('(');
        if (distinct)
            sb.append("DISTINCT ");
        Object arg = type == GROUP_CONCAT ? ((Object[]) argument)[0] : argument;
        if (arg == null)
            sb.append('*');
        else if (arg instanceof Evaluable)
            ((Evaluable) arg).appendTo(sb);
        else
            sb.append(arg instanceof Object[] ? java.util.Arrays.toString((Object[]) arg) : arg);
        return sb.append(')');
    }

    /** The JDBC type of the value. */
    @Override
    public int getType() {
        switch (type) {
            case COUNT: return Types.INTEGER;
            case SUM: case AVG: return Types.NUMERIC;
            case GROUP_CONCAT: return Types.VARCHAR;
            default: return TypeUtil.typeCode(argument);
        }
    }

    /** Equal calls are one aggregate of a SELECT: same type, DISTINCT and argument. */
    @Override
    public boolean equals(Object o) {
        return o instanceof AggregateFunction && ((AggregateFunction) o).type == type && ((AggregateFunction) o).distinct == distinct
                && java.util.Objects.deepEquals(((AggregateFunction) o).argument, argument);
    }

    @Override
    public int hashCode() {
        return type * 31 + java.util.Arrays.deepHashCode(new Object[] {argument});
    }

    @Override
    public String toString() {
        return appendTo(new StringBuffer()).toString();
    }
}
