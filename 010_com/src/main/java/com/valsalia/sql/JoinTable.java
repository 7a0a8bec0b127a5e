package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectIntHashMap;
import com.dorlafen.global.ObjectUtil;
import com.valsalia.aggregate.ColumnSet;
import com.valsalia.aggregate.NamedValue;
import com.valsalia.aggregate.Operators;
import com.valsalia.storage.CancelToken;
import com.valsalia.filter.FilterCondition;
import com.valsalia.storage.StorageConfig;

/**
 * A join of two FROM items, as the parser builds it (SqlParserActions cases 194, 195) and the
 * sibling release 005's JoinTable: join types 1001 LEFT, 1002 RIGHT, 1003 INNER, 1004 FULL
 * (1005 is read as INNER, RIGHT as LEFT with the tables swapped); ON conditions, a USING list of
 * column names or NATURAL. Its columns are those of its two tables in turn (DerivedColumn).
 */
class JoinTable extends AbstractTable {
    private Object[] operands;
    private boolean natural;
    /**
     * Set for a join written in parentheses (case 182): it stays one table, takes no WHERE
     * conditions, and with its own name its tables' names stay inside it.
     */
    protected boolean correlated;
    private Object onClause;
    private int joinType;
    /** The join's two tables and their names. */
    protected WrappedTable members;
    private ColumnFilter joinFilter;
    private ObjectArrayList joinConditions;
    private ValueCursor[] joinResults;
    private DerivedColumn[] joinColumns;
    private transient ObjectIntHashMap columnIndex;
    private boolean done;

    JoinTable(Object left, Object right, int joinType, boolean natural, Object condition) {
        super(null);
        if (joinType == 1002) {
            Object t = left;
            left = right;
            right = t;
            joinType = 1001;
        } else if (joinType == 1005) {
            joinType = 1003;
        }
        this.joinType = joinType;
        operands = new Object[] {left, right};
        this.natural = natural;
        onClause = condition;
    }

    /** Opens the two tables as the members of a part of the query OWNER holds. */
    protected void open(ResourceHolder owner, int type, int level, StorageConfig config) throws SQLException {
        members = new WrappedTable(owner);
        members.cells = new AbstractTable[2];
        for (int i = 0; i < 2; i++) {
            ConnectionUtil.openSource(69, members.cells, i, operands[i], members, type, level, config);
        }
    }

    /** The columns of the first table, then those of the second. */
    protected void buildColumns() throws SQLException {
        int n = 0;
        for (int i = 0; i < members.cells.length; i++) {
            n += members.cells[i].getColumnCount();
        }
        joinColumns = new DerivedColumn[n];
        columnIndex = null;
        int k = 0;
        for (int t = 0; t < members.cells.length; t++) {
            for (int i = 0; i < members.cells[t].getColumnCount(); i++) {
                ColumnValue column = members.cells[t].columnAt(i);
                joinColumns[k] = new DerivedColumn(this, correlated && getAlias() != null ? this : column.getTable(), k, column);
                k++;
            }
        }
    }

    /** Evaluates the join's row lists unless they are kept from before. */
    protected void prepare(int fetchLength, CancelToken timer, StorageConfig config) throws SQLException {
        if (joinResults != null && !done) {
            return;
        }
        for (int i = 0; i < members.cells.length; i++) {
            if (members.cells[i] instanceof JoinTable) {
                ((JoinTable) members.cells[i]).prepare(fetchLength, timer, config);
            }
        }
        if (joinFilter.apply(members, config)) {
            joinResults = ConnectionUtil.loadBatches(joinType, members.cells, joinFilter, timer, fetchLength, config);
        } else {
            joinResults = new ValueCursor[members.cells.length];
            for (int i = 0; i < joinResults.length; i++) {
                joinResults[i] = new ObjectListColumn(new ObjectArrayList(0), false, 0);
            }
        }
    }

    private static int reduce(int joinType, int side) {
        if (side == 3) {
            return 1003;
        }
        if (side == 1) {
            return joinType == 1002 ? 1003 : joinType == 1004 ? 1001 : joinType;
        }
        if (side == 2) {
            return joinType == 1001 ? 1003 : joinType == 1004 ? 1002 : joinType;
        }
        return joinType;
    }

    /**
     * Reduces the join types, from the nested joins up, and takes into the join's own conditions
     * those of the WHERE list PARENTFILTER (none for a join in parentheses) that compare a column of its
     * tables with a value; its ON, USING or NATURAL conditions become its condition list. Bit 1
     * of the result: the first table was reduced, bit 2: the second.
     */
    protected byte reduceJoinType(ObjectArrayList parentFilter) throws SQLException {
        byte x = 0;
        if (correlated) {
            parentFilter = null;
        }
        for (int i = 0; i < members.cells.length; i++) {
            if (members.cells[i] instanceof JoinTable && ((JoinTable) members.cells[i]).reduceJoinType(parentFilter) != 0) {
                x |= i == 0 ? 1 : 2;
            }
        }
        joinType = reduce(joinType, x);
        buildColumns();
        if (onClause instanceof ObjectArrayList) {
            ObjectArrayList names = (ObjectArrayList) onClause;
            joinConditions = new ObjectArrayList(5);
            ColumnValue[] pair = new ColumnValue[members.cells.length];
            for (int i = 0; i < names.getSize(); i++) {
                String name = names.getElement(i).toString();
                for (int j = 0; j < pair.length; j++) {
                    pair[j] = members.cells[j].columnNamed(name);
                    if (pair[j] == null) {
                        throw ErrorFactory.create("Failed to find column " + name + " in table " + members.cells[j], 213249);
                    }
                }
                joinConditions.add(new ColumnSet(1036, pair[0], pair[1]));
            }
        } else {
            joinConditions = Operators.toList(onClause, 1042);
            if (joinConditions == null) {
                joinConditions = new ObjectArrayList(5);
            }
        }
        if (natural) {
            AbstractTable a = members.cells[0], b = members.cells[1];
            for (int l = 0; l < a.getColumnCount(); l++) {
                for (int m = 0; m < b.getColumnCount(); m++) {
                    if (a.columnAt(l).getColumnName().equals(b.columnAt(m).getColumnName())) {
                        joinConditions.add(new ColumnSet(1036, a.columnAt(l), b.columnAt(m)));
                        break;
                    }
                }
            }
        }
        x = 0;
        for (int i = parentFilter == null ? -1 : parentFilter.getSize() - 1; i >= 0; i--) {
            Object[] one = {parentFilter.getElement(i)};
            int[] refs;
            try {
                refs = ConnectionUtil.bindReferences(one, 0, members, 32);
            } catch (SQLException e) {
                continue;
            }
            if (!(one[0] instanceof ColumnSet)) {
                continue;
            }
            ColumnSet c = (ColumnSet) one[0];
            if (c.operand == null || c.value == null || (c.operand instanceof NamedValue) == (c.value instanceof NamedValue)) {
                continue;
            }
            joinConditions.add(parentFilter.getElement(i));
            for (int r = 0; r < refs.length; r++) {
                if (refs[r] == 0) {
                    x |= 1;
                } else if (refs[r] == 1) {
                    x |= 2;
                }
            }
            joinType = reduce(joinType, x);
        }
        return x;
    }

    /**
     * Puts the join's tables among TABLES, as the sibling release 005's fetchRows: an inner join
     * (within inner joins) hands its tables and conditions to the query; any other join stays one
     * table under its tables' names, its conditions planned for its own rows (with the WHERE
     * conditions of PARENTFILTER that read only its tables, unless it is one in parentheses with its own name).
     */
    protected boolean flatten(ObjectArrayList tables, ObjectIntHashMap names, JoinTable parent, ObjectArrayList parentFilter) throws SQLException {
        boolean flat = !correlated && joinType == 1003 && (parent == null || parent.joinType == 1003);
        if (!flat && (!correlated || getAlias() == null)) {
            for (int i = 0; parentFilter != null && i < parentFilter.getSize(); i++) {
                try {
                    ConnectionUtil.bindReferences(parentFilter, i, members, 32);
                    joinConditions.add(parentFilter.remove(i));
                    i--;
                } catch (SQLException e) {
                }
            }
        }
        boolean proceed = ConnectionUtil.flattenJoins(members, this, joinConditions);
        if (flat) {
            for (int i = 0; i < members.cells.length; i++) {
                ConnectionUtil.registerNames(names, members.cells[i], tables.getSize());
                tables.add(members.cells[i]);
            }
            if (joinConditions.getSize() > 0) {
                parentFilter.appendAll(joinConditions);
            }
            if (parent != null) {
                parent.buildColumns();
            }
        } else {
            if (!correlated || getAlias() == null) {
                Object[] keys = members.cache.keys();
                for (int i = 0; i < keys.length; i++) {
                    names.put(keys[i], tables.getSize());
                }
            }
            ConnectionUtil.registerNames(names, this, tables.getSize());
            tables.add(this);
            joinFilter = ConnectionUtil.planConditions(joinConditions, members, joinType == 1003 || joinType == 1004, 1);
            proceed |= joinFilter.refresh;
        }
        joinConditions = null;
        done = proceed;
        return proceed;
    }

    @Override
    protected ColumnValue findColumn(ColumnRef name) throws SQLException {
        ColumnValue column = null;
        int i = -1;
        if (joinColumns != null) {
            if (columnIndex == null) {
                columnIndex = ColumnValue.buildLookup(joinColumns);
            }
            i = columnIndex.get(name);
        }
        if (i >= 0) {
            return joinColumns[i];
        }
        if (name.getPartCount() > 1) {
            ObjectArrayList rest = new ObjectArrayList(name.getPartCount() - 1);
            for (int p = 1; p < name.getPartCount(); p++) {
                rest.add(name.getPart(p));
            }
            ColumnRef tail = new ColumnRef(rest, '.');
            if (name.getPart(0).equalsIgnoreCase(getAlias())) {
                return findColumn(tail);
            }
            int t = members.cache.get(name.getPart(0));
            if (t >= 0) {
                column = members.cells[t].findColumn(tail);
            }
        } else if (name.equalsName("_rowid_")) {
            column = getRowIdColumn();
        }
        for (int t = 0; column == null && t < members.cells.length; t++) {
            if (members.cells[t] instanceof JoinTable) {
                column = members.cells[t].findColumn(name);
            }
        }
        return column;
    }

    @Override
    protected ColumnValue getColumn(int col, Column columnMeta) {
        return joinColumns[col];
    }

    @Override
    protected int getColumnCount() {
        return joinColumns.length;
    }

    @Override
    public Object fetch(ColumnValue col, int dataType, String origin) throws SQLException {
        return joinColumns[col.getOrdinal()].sourceTable.evaluate(dataType, origin);
    }

    @Override
    protected void releaseIndex(int handle) throws SQLException {
        if (members != null) {
            members.release(handle);
            members = null;
        }
        joinResults = null;
    }

    /** All the row lists move together, so the first gives the count. */
    @Override
    public long getRowCount() {
        return joinResults[0].getCount();
    }

    @Override
    public long getRowCount(boolean exact) throws SQLException {
        return joinResults[0].getCount();
    }

    @Override
    public long getNextValue() throws SQLException {
        return joinResults[0].getRow();
    }

    @Override
    public boolean seekByKey(Object record) throws SQLException {
        return moveRelative(ValueUtil.toLongValue(record) - getNextValue());
    }

    @Override
    public boolean acceptsFilter(FilterCondition row) throws SQLException {
        return moveRelative(row.getRecordNumber() - getNextValue());
    }

    @Override
    public void rewind() throws SQLException {
        for (int i = 0; i < joinResults.length; i++) {
            joinResults[i].beforeFirst();
        }
    }

    @Override
    public void moveAfterLast() throws SQLException {
        for (int i = 0; i < joinResults.length; i++) {
            joinResults[i].afterLast();
        }
    }

    /** Moves every row list by OFFSET; the last one's move decides, and then each table goes to its row. */
    @Override
    public boolean moveRelative(long offset) throws SQLException {
        for (int i = 0; i < joinResults.length - 1; i++) {
            joinResults[i].move(offset);
        }
        if (joinResults[joinResults.length - 1].move(offset)) {
            for (int i = 0; i < joinResults.length; i++) {
                AbstractTable t = members.cells[i];
                t.seekByKey(t.getRowIdType() == -5 ? (Object) ObjectUtil.wrapLong(joinResults[i].getValue()) : joinResults[i].getBytes());
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        String type = joinType == 1001 ? "LEFT" : joinType == 1002 ? "RIGHT" : joinType == 1004 ? "FULL" : "INNER";
        return operands[0] + (natural ? " NATURAL " : " ") + type + " JOIN " + operands[1];
    }
}
