package com.valsalia.expr;

import com.valsalia.global.SQLState;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Types;

/**
 * An aggregate function of a query, written from its callers: ValueOps makes one for a name
 * indexOf knows and one argument (COUNT(*) gives a null argument, which counts rows), and the
 * cached plan resets each of its aggregates before a run. accumulate adds the argument's value of
 * the current row; eval gives the aggregate of the rows added since the reset (null for no value,
 * but 0 for COUNT).
 */
public final class AggregateExpr implements RecordSource, Serializable {

    private static final String[] NAMES = {"MAX", "MIN", "SUM", "AVG", "COUNT"};

    private final int token;

    private final Object argument;

    private transient Object result;

    private transient long count;

    public AggregateExpr(int token, Object argument) {
        this.token = token;
        this.argument = argument;
    }

    /** The token of an aggregate function by name, letter case ignored; -1 when there is none. */
    public static int indexOf(String name) {
        for (int i = 0; i < NAMES.length; i++)
            if (NAMES[i].equalsIgnoreCase(name))
                return i;
        return -1;
    }

    /** The argument, null for COUNT(*). */
    public Object getArgument() {
        return argument;
    }

    public void reset() {
        result = null;
        count = 0;
    }

    /** The state of the aggregate, as restore takes it back for another group. */
    public Object save() {
        return new Object[] {result, Long.valueOf(count)};
    }

    public void restore(Object state) {
        result = ((Object[]) state)[0];
        count = ((Long) ((Object[]) state)[1]).longValue();
    }

    /** Adds the argument's value of the current row; a null value is skipped but by COUNT(*). */
    public void accumulate(int type, String charset) throws SQLException {
        Object value = ValueOps.convertValue(argument, type, charset);
        if (value == null) {
            if (argument == null)
                count++;
            return;
        }
        count++;
        if (token == 4)
            return;
        if (result == null)
            result = value;
        else if (token >= 2)
            result = ValueOps.binaryOperation(13, result, value, charset);
        else if (ValueOps.asBoolean(ValueOps.binaryOperation(token == 0 ? 23 : 24, value, result, charset), type, charset))
            result = value;
    }

    public Object eval(int type, String charset) throws SQLException {
        if (token == 4)
            return Long.valueOf(count);
        if (token == 3 && result != null)
            return ValueOps.binaryOperation(15, ValueOps.castValue(Types.DOUBLE, result, type, charset),
                    Long.valueOf(count), charset);
        return result;
    }

    public int getValueLength(int type) throws SQLException {
        int length = ValueOps.fixedLength(size());
        if (length > 0)
            return length;
        if (argument instanceof RecordSource)
            return ((RecordSource) argument).getValueLength(type);
        throw SQLState.SQLException("No length for " + this, 139299);
    }

    /** The java.sql.Types code of the result: COUNT a BIGINT, AVG a DOUBLE, else the argument's. */
    public int size() {
        return token == 4 ? Types.BIGINT : token == 3 ? Types.DOUBLE : ValueOps.resolveType(argument);
    }

    public String getKeyName() {
        return NAMES[token] + "(" + (argument == null ? "*" : ValueOps.joinValues(new Object[]{argument}, 0, 1, true)) + ")";
    }

    public String toString() {
        return NAMES[token] + "(" + (argument == null ? "*" : String.valueOf(argument)) + ")";
    }
}
