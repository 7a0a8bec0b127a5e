package com.valsalia.sql;

import com.valsalia.expr.Condition;
import com.valsalia.expr.ValueOps;

/**
 * One search step of a table scan, written from its callers (the tables' record-number and index
 * look-ups, the cursors that narrow a result step by step, and the table statement's step
 * cache): a condition on a column, with the index it searches and how its result is cached and
 * combined with the next step's.
 */
public class ColumnRef extends Condition {
    /** The key of the index the condition searches, as the table's index map holds it. */
    public String indexType;

    /** The mode the step's result entry is made with. */
    public int sortOrder;

    /** The result is neither looked up in nor put into the table's step cache. */
    public boolean skipCache;

    /** Each candidate row is read again and checked against the whole condition. */
    public boolean needsFilter;

    /** How the rows of a further step combine with this step's. */
    public int joinKind;

    /** The capacity of the stream the last step's rows are handed out in. */
    public int streamIndex;

    public ColumnRef(int opcode, Object left, Object right) {
        super(opcode, left, right);
    }

    /**
     * The cache key of a step's result: the index, the operator and the search value the step's
     * right operand gives.
     */
    public static StringBuffer keyString(ColumnRef ref, Object searchValue) {
        StringBuffer sb = new StringBuffer();
        sb.append(ref.indexType).append(' ').append(ref.opcode).append(' ');
        return ValueOps.appendValue(sb, searchValue);
    }
}
