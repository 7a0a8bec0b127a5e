/*
 * Represents a two-operand join as an expression. The constructor normalizes the join code, and
 * open binds each operand into a QueryState whose columnDefs hold left then right. resolveJoin
 * narrows the join type, builds the combined column list and gathers join conditions: USING column
 * lists, split ON conditions, natural matches and suitable outer conditions. finishJoin either
 * flattens an inner join into the caller's table list or registers this join and builds a matcher
 * plan from those conditions. prepareCursors then solves the search into per-operand cursors,
 * which the navigation methods move together, and closeCursor releases the state.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class JoinTable
    extends AbstractExpression {
    private Object[] operands;
    // 1001 LEFT, 1002 RIGHT, 1003 INNER, 1004 FULL
    private int joinType;
    private boolean natural;
    private Object condition;
    protected boolean correlated;

    protected QueryState tableSet;
    private com.dorlafen.global.ObjectArrayList conditions;
    private ParamBinding matcher;

    private SequenceCursor[] cursors;
    private ColumnAliasDef[] columns;
    /**
     * Built lazily on the first findColumn call from `columns`, and reset to null in the
     * constructor.
     */
    private transient com.dorlafen.global.ObjectIntHashtable columnIndex;

    /**
     * Bit flags for which operand a nested join or a pulled-in condition touches: bit 1 is operand
     * 0 (left), bit 2 is operand 1 (right), and SIDE_BOTH is their union.
     */
    private final static byte SIDE_LEFT = 0x01;
    private final static byte SIDE_RIGHT = 0x02;
    private final static byte SIDE_BOTH = 0x03;

    /**
     * Set from finishJoin's result. prepareCursors skips rebuilding when cursors already exist and
     * this flag is false.
     */
    private boolean built;

    protected JoinTable(Object table_a, Object table_b, int jointype, boolean natural, Object condition) {
        super(null);
        columnIndex = null;
        // Codes 1001 and 1003 are kept as given and 1005 becomes 1003; any other code, such as
        // 1004, passes through unchanged.
        switch (jointype) {
        case 1001:
        case 1003:
            break;
        case 1002:
            // a right join is kept as a left join with swapped operands
            jointype = 1001;
            Object temp = table_a;
            table_a = table_b;
            table_b = temp;
            break;
        case 1005:
            jointype = 1003;
            break;
        }
        this.joinType = jointype;
        this.operands = new Object[]{table_a, table_b};
        this.natural = natural;
        this.condition = condition;

    }

    protected void open(com.valsalia.sql.ResourceHolder fileHolder, int mode, int flags, com.valsalia.concurrent.ConnectionConfig config)
        throws SQLException
    {
        // A fresh QueryState gets exactly two column definitions, bound in operand order, so index
        // 0 is always the left operand after any swap made in the constructor.
        this.tableSet = new QueryState(fileHolder);
        this.tableSet.columnDefs = new AbstractExpression[2];
        for (int index = 0; index < tableSet.columnDefs.length; index++) {
            ColumnKeys.bindFromItem(65, tableSet.columnDefs, index, operands[index], this.tableSet, mode, flags, config);
        }
    }

    /**
     * Flattens both operands' columns into one array, left columns first, numbered consecutively.
     * For example, a left operand with 3 columns and a right with 2 give positions 0-2 and 3-4.
     */
    protected void buildColumns()
        throws SQLException {
        int columnsLength = 0;
        for (int index = 0; index < tableSet.columnDefs.length; index++) {
            columnsLength += tableSet.columnDefs[index].getColumnCount();
        }

        this.columns = new ColumnAliasDef[columnsLength];

        int columnPos = 0;
        for (int tablePos = 0; tablePos < tableSet.columnDefs.length; tablePos++) {
            for (int col = 0; col < tableSet.columnDefs[tablePos].getColumnCount(); col++, columnPos++) {
                // The alias's source is this join itself when the join is correlated and has an
                // alias name; otherwise it is the underlying column's own source.
                columns[columnPos] = new ColumnAliasDef(this,
                                                        correlated && getAliasName() != null ? this : tableSet.columnDefs[tablePos].columnAt(col).getSource(),
                                                        columnPos, tableSet.columnDefs[tablePos].columnAt(col));
            }
        }
    }

    protected void prepareCursors(int startPos, com.valsalia.concurrent.ScheduledTask cursor, com.valsalia.concurrent.ConnectionConfig config)
        throws SQLException {
        // Cursors are rebuilt only when none exist yet, or when the last finishJoin reported built
        // columns.
        if (cursors != null && !built) {
            return;
        }
        // Nested joins are prepared first, so their cursors exist before this level's search runs
        // over them.
        for (int index = 0; index < tableSet.columnDefs.length; index++) {
            if (tableSet.columnDefs[index] instanceof JoinTable) {
                ((JoinTable) tableSet.columnDefs[index]).prepareCursors(startPos, cursor, config);
            }
        }

        // If the matcher cannot resolve, each side falls back to a BinaryColumn over new
        // IntVector(0) instead of join cursors.
        if (matcher.resolve(tableSet, config)) {
            cursors = ColumnKeys.solveSearch(joinType, tableSet.columnDefs, matcher,

                                                    cursor, startPos, config);
        } else {
            cursors = new BinaryColumn[tableSet.columnDefs.length];
            for (int i = 0; i < cursors.length; i++) {
                cursors[i] = new BinaryColumn(new com.valsalia.collection.IntVector(0), false, 0);
            }
        }
    }

    protected byte resolveJoin(com.dorlafen.global.ObjectArrayList externalConditions)
        throws SQLException {
        // A correlated join pulls no outer conditions into itself: with the list set to null, the
        // later scan of outer conditions is skipped.
        if (correlated) {
            externalConditions = null;
        }

        byte sides = 0;
        // A nested join marks this join's left or right bit only when its own resolveJoin returns
        // nonzero and the state has exactly two operands.
        for (int index = 0; index < tableSet.columnDefs.length; index++) {
            if (tableSet.columnDefs[index] instanceof JoinTable
                && ((JoinTable) tableSet.columnDefs[index]).resolveJoin(externalConditions) != 0
                && tableSet.columnDefs.length == 2) {
                if (index == 0) {
                    sides |= SIDE_LEFT;
                } else {
                    sides |= SIDE_RIGHT;
                }
            }
        }
        // Narrows the join type from the nested sides. With only the left flagged, 1002 becomes
        // 1003 and 1004 becomes 1001. With only the right, 1001 becomes 1003 and 1004 becomes
        // 1002. With both, the join becomes 1003. For example, sides 2 on a 1001 join gives 1003.
        switch (sides) {
        case 1:
            switch (joinType) {

            case 1002:

            case 1004:

                if (joinType == 1002) {
                    joinType = 1003;
                } else {
                    joinType = 1001;
                }
                break;

            default:
                break;
            }
            break;

        case 2:
            switch (joinType) {
            case 1001:
            case 1004:
                if (joinType == 1001) {
                    joinType = 1003;
                } else {
                    joinType = 1002;
                }
                break;

            default:
                break;
            }
            break;

        case 3:
            joinType = 1003;
            break;

        default:
            break;
        }

        // The column array is rebuilt here on each call, after nested joins have run their own
        // resolveJoin.
        buildColumns();

        // A list condition is read as column names. Each name must resolve in both operands and
        // yields one operator-1036 RowSource pairing the left and right column. A name missing on
        // either side raises error 213249.
        if (condition instanceof com.dorlafen.global.ObjectArrayList) {
            conditions = new com.dorlafen.global.ObjectArrayList(5);
            com.dorlafen.global.ObjectArrayList columnList = (com.dorlafen.global.ObjectArrayList) condition;
            ColumnFactory[] columns = new ColumnFactory[tableSet.columnDefs.length];
            for (int j = 0; j < columnList.size(); j++) {
                String name = (String) columnList.get(j);
                for (int t = 0; t < columns.length; t++) {
                    columns[t] = tableSet.columnDefs[t].findColumn(new com.dorlafen.global.KeyWrapper(name));
                    if (columns[t] == null) {
                        throw com.dorlafen.global.ErrorFactory.create("Failed to find column " + name + " in table "

                                                                              + tableSet.columnDefs[t], 213249);
                    }
                }
                conditions.add(new com.valsalia.data.RowSource(1036, columns[0], columns[1]));
            }
        } else {
            // Any other condition is split on operator 1042 into separate conditions. A null
            // result becomes an empty list so the natural and outer-condition steps can still add
            // to it.
            this.conditions = com.valsalia.data.RowUtil.splitConditions(condition, 1042);

            if (this.conditions == null) {
                this.conditions = new com.dorlafen.global.ObjectArrayList(5);
            }
        }
        // Pairs each left column with the first right column of the same SQL type and name. The
        // break stops at that match, so each left column adds at most one condition.
        if (natural) {
            for (int left = 0; left < tableSet.columnDefs.length - 1; left++) {
                for (int right = left + 1; right < tableSet.columnDefs.length; right++) {
                    for (int leftCol = 0; leftCol < tableSet.columnDefs[left].getColumnCount(); leftCol++) {
                        for (int rightCol = 0; rightCol < tableSet.columnDefs[right].getColumnCount(); rightCol++) {
                            if ((tableSet.columnDefs[left].columnAt(leftCol).getSqlType()
                                 == tableSet.columnDefs[right].columnAt(rightCol).getSqlType())
                                && tableSet.columnDefs[left].columnAt(leftCol).getName()
                                .equals(tableSet.columnDefs[right].columnAt(rightCol).getName())) {
                                conditions.add(new com.valsalia.data.RowSource(1036, tableSet.columnDefs[left].columnAt(leftCol), tableSet.columnDefs[right].columnAt(rightCol)));
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Accumulates across all accepted outer conditions, so the narrowing below is re-applied
        // with the growing union of sides.
        byte sides_v2 = 0;

        if (externalConditions != null) {
            Object[] temp = new Object[1];
            com.dorlafen.global.IntList map = new com.dorlafen.global.IntList(tableSet.columnDefs.length);
            // Scans from the end so that removeAt(j) does not shift entries not yet visited.
            for (int j = externalConditions.size() - 1; j >= 0; j--) {
                map.clear();
                temp[0] = externalConditions.get(j);
                // resolveOperand fills `map` with the operand positions the condition refers to.
                // Only a condition it accepts is checked further.
                boolean goodCond = ColumnKeys.resolveOperand(map, null, 0, temp[0], temp, tableSet, true, 1);
                if (goodCond) {
                    // Unary conditions with operator 1077 or 1041 are not taken into the join.
                    if (temp[0] instanceof com.valsalia.data.UnaryExpression) {
                        com.valsalia.data.UnaryExpression expression = (com.valsalia.data.UnaryExpression) temp[0];
                        if (expression.operator == 1077 || expression.operator == 1041) {
                            goodCond = false;
                        }
                    } else if (temp[0] instanceof com.valsalia.data.RowSource) {
                        com.valsalia.data.RowSource rowcom = (com.valsalia.data.RowSource) temp[0];
                        if (rowcom.column != null && rowcom.operand != null) {
                            // A comparison is rejected when both sides are DbValue or neither is,
                            // or when both or neither are computed non-Parameter expressions. Of
                            // the rest, it is kept only if its DbValue side wraps a ColumnFactory.
                            if ((rowcom.column instanceof com.valsalia.data.DbValue) == (rowcom.operand instanceof com.valsalia.data.DbValue)
                                || (com.valsalia.data.RowUtil.isComputed(rowcom.column) && !(rowcom.column instanceof com.valsalia.data.Parameter))
                                == (com.valsalia.data.RowUtil.isComputed(rowcom.operand) && !(rowcom.operand instanceof com.valsalia.data.Parameter))) {

                                goodCond = false;
                            } else if (rowcom.column instanceof com.valsalia.data.DbValue && ((com.valsalia.data.DbValue) rowcom.column).getValue() instanceof ColumnFactory) {
                                // column compared with a value: usable as join condition
                            } else if (rowcom.operand instanceof com.valsalia.data.DbValue && ((com.valsalia.data.DbValue) rowcom.operand).getValue() instanceof ColumnFactory) {
                                // value compared with a column: usable as join condition
                            } else {
                                goodCond = false;
                            }
                        } else {
                            // Comparisons missing a column or an operand, and any other condition
                            // class, are rejected.
                            goodCond = false;
                        }
                    } else {
                        goodCond = false;
                    }
                }
                if (goodCond) {
                    // Accepted conditions move from the caller's list into this join's, so the
                    // caller no longer holds them.
                    conditions.add(externalConditions.removeAt(j));

                    if (map.contains(0)) {
                        sides_v2 |= SIDE_LEFT;
                    }
                    if (map.contains(1)) {
                        sides_v2 |= SIDE_RIGHT;
                    }
                    // Same narrowing as for nested sides, driven by the sides that accepted
                    // conditions reference.
                    switch (sides_v2) {
                    case 1:
                        switch (joinType) {
                        case 1004:
                        case 1002:
                            if (joinType == 1002) {
                                joinType = 1003;
                            } else {
                                joinType = 1001;
                            }
                            break;

                        default:
                            break;
                        }
                        break;

                    case 2:
                        switch (joinType) {
                        case 1001:
                        case 1004:
                            if (joinType == 1001) {
                                joinType = 1003;
                            } else {
                                joinType = 1002;
                            }
                            break;

                        default:
                            break;
                        }
                        break;

                    case 3:
                        joinType = 1003;
                        break;

                    default:
                        break;
                    }
                }
            }
        }
        // Returns only the sides referenced by accepted outer conditions, not the nested-join
        // sides. A parent join treats a nonzero result as marking this join's side.
        return sides_v2;
    }

    protected boolean finishJoin(com.dorlafen.global.ObjectArrayList tableList,
                                                              com.dorlafen.global.ObjectIntHashtable columnList, JoinTable parent,
                                                              com.dorlafen.global.ObjectArrayList unusedConditions)
        throws SQLException {
        boolean builtColumns = ColumnKeys.collectColumns(tableSet, this, this.conditions);

        // Flattening applies to uncorrelated 1003 joins at the top level, or under a parent that
        // is also 1003. The operands go straight into tableList, the conditions go to
        // unusedConditions, the parent rebuilds its columns and this join's columnDefs is cleared.
        if (!correlated && ((parent == null && joinType == 1003)

                                              || (parent != null && parent.joinType == joinType && joinType == 1003))) {
            // inner joins are flattened into the parent's table list
            for (int index = 0; index < tableSet.columnDefs.length; index++) {

                ColumnKeys.registerTableRef(columnList, tableSet.columnDefs[index], tableList.size());
                tableList.add(tableSet.columnDefs[index]);
            }
            if (conditions.size() > 0) {
                unusedConditions.addAll(conditions);
            }
            if (parent != null) {

                parent.buildColumns();
            }
            tableSet.columnDefs = null;
        } else {
            // Unless this is a correlated join with an alias, every name in the state's cache maps
            // to the slot this join is about to take in tableList.
            if (!correlated || getAliasName() == null) {
                Object[] names = tableSet.cache.keys();
                for (int index = 0; index < names.length; index++) {
                    columnList.put(names[index], tableList.size());
                }
            }

            ColumnKeys.registerTableRef(columnList, this, tableList.size());
            tableList.add(this);

            // The plan's boolean argument is true for 1003 and 1004 joins, and the plan's inited
            // flag is added to the result.
            this.matcher
                = ColumnKeys.createPlan(this.conditions, tableSet,
                                               joinType == 1003
                                               || joinType == 1004,

                                               1);
            builtColumns |= this.matcher.inited;
        }

        // The conditions are used up here: the flattening branch handed them on, and the other
        // branch built the matcher from them.
        this.conditions = null;

        built = builtColumns;
        return builtColumns;
    }

    protected ColumnFactory findColumn(com.dorlafen.global.KeyWrapper key)
        throws SQLException {
        int aliasIndex = -1;

        ColumnFactory result = null;

        if (columns != null) {

            if (columnIndex == null) {
                columnIndex = ColumnFactory.buildIndex(columns);

            }

            // A name absent from the alias index yields a negative result, which sends the lookup
            // to the qualified-name and _rowid_ checks.
            aliasIndex = columnIndex.get(key);

        }

        if (aliasIndex < 0) {
            // For a qualified name, a first component equal (ignoring case) to this join's alias
            // is stripped and the rest is looked up again here. Otherwise the first component
            // selects an operand through the state's cache, and the rest is looked up in that
            // operand.
            if (key.getComponentCount() > 1) {
                String component = key.getComponentString(0);
                com.dorlafen.global.KeyWrapper rest = key.tail();
                if (component.equalsIgnoreCase(getAliasName())) {
                    return findColumn(rest);
                }

                int tableIndex = tableSet.cache.get(component);
                if (tableIndex >= 0) {
                    result = tableSet.columnDefs[tableIndex].findColumn(rest);
                }
            } else if (key.equalsIgnoreCase2("_rowid_")) {
                result = getRowIdColumn();
            }
        } else {
            result = columnAt(aliasIndex);
        }

        if (result == null) {

            // Last resort: only nested JoinTable operands are searched, in operand order, and the
            // first hit wins.
            for (int index = 0; index < tableSet.columnDefs.length; index++) {

                AbstractExpression test = tableSet.columnDefs[index];
                if (test instanceof JoinTable) {

                    result = test.findColumn(key);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }

        return result;
    }

    protected ColumnFactory columnAt(int i) {

        return columns[i];

    }

    protected int getColumnCount() {
        return columns.length;

    }

    public Object readValue(ColumnFactory column, int typeCode, String create)
        throws SQLException {

        // Delegates by the column's index to the source recorded in the matching alias definition.
        return columns[column.getIndex()].source.readValue(typeCode, create);

    }

    /**
     * Gives the state back at the given level and drops both it and the cursors. A repeated call
     * skips the release because tableSet is then null.
     */
    protected void closeCursor(int level)
        throws SQLException {

        if (tableSet != null) {

            tableSet.release(level);
            tableSet = null;
        }
        cursors = null;
    }

    public int intValue() throws SQLException {

        // The join's row number is taken from the first operand's cursor.
        return cursors[0].getRowNumber();
    }

    public int countRows(boolean moveToFirstRow)
        throws SQLException {

        // The moveToFirstRow argument is not used; the result is the first cursor's row number.
        return cursors[0].getRowNumber();
    }

    /** Whether the current row is the null row an outer join pads with: both operands are at theirs. */
    public boolean hasMore()
        throws SQLException {
        return tableSet.columnDefs[0].hasMore() && tableSet.columnDefs[1].hasMore();
    }

    public int getRowOffset()
        throws SQLException {
        return cursors[0].getRowNumber();
    }

    public byte[] getBytes()
        throws SQLException {
        // The bookmark is the row offset encoded by ByteUtils, and moveToRowBytes decodes it back
        // into a position.
        return com.dorlafen.global.ByteUtils.toBytes(getRowOffset());
    }

    public boolean moveToRowBytes(byte[] bookmark)
        throws SQLException {
        return seekTo(com.dorlafen.global.ByteUtils.toInt(bookmark));
    }

    public boolean seek(com.valsalia.base.LobLocator locator)
        throws SQLException {
        return seekTo(locator.getInt());
    }

    private boolean seekTo(int position)
        throws SQLException {
        // Turns an absolute position into a relative move. For example, at offset 5, seekTo(8)
        // moves all cursors by 3.
        return moveRelative(position - getRowOffset());
    }

    public void moveBeforeFirst()
        throws SQLException {
        // Resets every operand cursor, so the next move starts from before the first row.
        for (int index = 0; index < cursors.length; index++) {
            cursors[index].reset();
        }
    }

    public void unloadCursors()
        throws SQLException {
        for (int index = 0; index < cursors.length; index++) {
            cursors[index].moveToEnd();
        }
    }

    // Only the last cursor's result decides whether the tables are repositioned
    public boolean moveRelative(int skipRows)
        throws SQLException {

        for (int index = 0; index < cursors.length - 1; index++) {
            cursors[index].move(skipRows);
        }

        if (cursors[cursors.length - 1].move(skipRows)) {
            for (int i = 0; i < cursors.length; i++) {
                // Each operand is positioned on the row its own cursor now points at.
                tableSet.columnDefs[i].seek(cursors[i]);

            }
            return true;
        }

        return false;
    }

    /**
     * Emits two source entries, one per operand, both labelled with the same "left JOIN right"
     * text. Codes 1003 and any unlisted code print as INNER. A RIGHT join given to the constructor
     * was stored as 1001 with swapped operands, so it prints as LEFT with the tables reversed.
     */
    protected void describeJoin(com.dorlafen.global.ObjectArrayList entries, BaseDdl query, String schema1, String schema2)
    {

        String joinLabel;
        switch (joinType) {
        case 1001:
            joinLabel = "LEFT";
            break;
        case 1002:
            joinLabel = "RIGHT";
            break;
        case 1004:
            joinLabel = "FULL";
            break;
        default:
            joinLabel = "INNER";
            break;
        }
        if (natural) {
            joinLabel = "NATURAL " + joinLabel;
        }
        SelectBuilder.appendSource(entries, query, schema1, this.operands[0], schema2,
                                                   this.operands[0] + " " + joinLabel
                                                   + " " + this.operands[1]);

        SelectBuilder.appendSource(entries, query, schema1, this.operands[1], schema2,
                                                   this.operands[0] + " " + joinLabel
                                                   + " " + this.operands[1]);
    }

}
