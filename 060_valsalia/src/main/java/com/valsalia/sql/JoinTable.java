/*
 * Presents a join of two inputs as one table source. initSources binds both inputs into a private
 * QueryState. buildJoin then builds a combined column list and gathers conditions from the given
 * condition, from same-named columns and from suitable outer conditions, narrowing the join type
 * as it goes. collectRows either passes those conditions up to the caller or turns them into a
 * matcher, and prepareCursors uses that matcher to open a left and a right cursor. Navigation
 * moves both cursors together and positions the two input tables, and each stage handles child
 * joins before this one.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

class JoinTable extends TableBase {
    /**
     * Left and right inputs as passed to the constructor, held until initSources binds them.
     */
    private Object[] joinInputs;
    private int joinType;
    private boolean matchSameNames;
    private Object joinCondition;
    protected boolean nested;
    protected QueryState joinSource;
    private com.valsalia.global.RecordList joinRows;
    private ColumnMatcher pairing;
    private ResultHandle leftCursor;
    private ResultHandle rightCursor;
    private JoinColumn[] columns;
    /**
     * Index from name to position over columns, built on the first findColumn call after columns
     * exists.
     */
    private transient com.valsalia.global.TypeMapper columnIndex = null;

    protected JoinTable(Object left, Object right, int type, boolean matchSameNames, Object joinCondition) {
        super(null);
        joinInputs = new Object[]{left, right};

        // Type code 46 is stored as 43, and every other code is kept unchanged.
        joinType = type == 46 ? 43 : type;
        this.matchSameNames = matchSameNames;
        this.joinCondition = joinCondition;
    }

    protected void initSources(JdbcStatement statement, com.valsalia.encoder.ExpressionContext source, int rowStart, int rowEnd, com.valsalia.concurrent.FileConfig config) throws SQLException {
        // Binding the inputs in order makes table 0 the left input and table 1 the right.
        joinSource = new QueryState(statement, source);
        joinSource.tables = new TableBase[2];
        for (int i = 0; i < joinSource.tables.length; i++) {
            StatementBinder.bindSourceItem(69, joinSource.tables, i, joinInputs[i], joinSource, rowStart, rowEnd, config);
        }
    }

    protected void buildJoin(com.valsalia.global.RecordList rows) throws SQLException {
        // A nested join takes no conditions from the enclosing query, and since rows is now null
        // its child joins take none either.
        if (nested) rows = null;

        int total = 0;
        // Child joins are built first because their column counts exist only after their own
        // columns array does.
        for (int i = 0; i < joinSource.tables.length; i++) {
            if (joinSource.tables[i] instanceof JoinTable)
                ((JoinTable) joinSource.tables[i]).buildJoin(rows);
            total += joinSource.tables[i].getColumnCount();
        }

        columns = new JoinColumn[total];
        int k = 0;
        for (int i = 0; i < joinSource.tables.length; i++) {
            for (int j = 0; j < joinSource.tables[i].getColumnCount(); j++) {

                // Positions run across both inputs, so with 3 left and 2 right columns the right
                // ones get 3 and 4. A nested join with an alias owns the columns itself.
                columns[k] = new JoinColumn(
                        this,
                        nested && getAlias() != null ? this : joinSource.tables[i].getColumn(j).getOwner(),
                        k,
                        joinSource.tables[i].getColumn(j));

                k++;
            }
        }

        if (joinCondition instanceof com.valsalia.global.NameList) {
            joinRows = new com.valsalia.global.RecordList(5);
            com.valsalia.global.NameList condList = (com.valsalia.global.NameList) joinCondition;
            // Each listed name must exist in both tables, else error 213249. The two matches are
            // then paired by an operation with code 32.
            Column[] keyColumns = new Column[joinSource.tables.length];
            for (int i = 0; i < condList.count(); i++) {
                String name = (String) condList.item(i);
                for (int j = 0; j < keyColumns.length; j++) {
                    keyColumns[j] = joinSource.tables[j].findColumn(name);
                    if (keyColumns[j] == null)
                        throw SQLState.SQLException("Failed to find column " + name + " in table " + joinSource.tables[j], 213249);
                }
                joinRows.add(new com.valsalia.encoder.BinaryOperation(32, keyColumns[0], keyColumns[1]));
            }

        } else {
            // A null result from collectOperands means there are no conditions, so an empty list
            // is used instead.
            joinRows = com.valsalia.encoder.ExpressionOperators.collectOperands(joinCondition, 58);
            if (joinRows == null)
                joinRows = new com.valsalia.global.RecordList(5);
        }

        // pair columns of equal type and name across the joined tables
        if (matchSameNames) {
            for (int i = 0; i < joinSource.tables.length - 1; i++) {
                for (int j = i + 1; j < joinSource.tables.length; j++) {
                    for (int k2 = 0; k2 < joinSource.tables[i].getColumnCount(); k2++) {
                        // Types must be equal and names compare case-sensitively. The break keeps
                        // only the first match in table j for each column of table i.
                        for (int p = 0; p < joinSource.tables[j].getColumnCount(); p++) {
                            if (joinSource.tables[i].getColumn(k2).getSqlType() == joinSource.tables[j].getColumn(p).getSqlType()
                                    && joinSource.tables[i].getColumn(k2).getName().equals(joinSource.tables[j].getColumn(p).getName())) {
                                joinRows.add(new com.valsalia.encoder.BinaryOperation(32, joinSource.tables[i].getColumn(k2), joinSource.tables[j].getColumn(p)));
                                break;
                            }
                        }
                    }
                }
            }
        }

        // move usable outer conditions into the join and narrow the join type accordingly
        if (rows != null) {
            Object[] values = new Object[1];
            com.valsalia.global.IntSet set = new com.valsalia.global.IntSet(joinSource.tables.length);
            // The loop runs backwards so that removing entry i leaves the entries not yet visited
            // at their indices. set is cleared for each condition, and values[0] is read again
            // after binding.
            for (int i = rows.size() - 1; i >= 0; i--) {
                set.clear();
                values[0] = rows.get(i);
                boolean ok = StatementBinder.bindExpression(set, null, 0, values[0], values, joinSource, true);
                if (ok) {
                    // A unary operation is refused only for operators 149 and 60. A binary one
                    // needs both sides, exactly one ColumnRef, different table indices and a
                    // ColumnRef targeting a Column.
                    if (values[0] instanceof com.valsalia.encoder.UnaryOperation) {
                        com.valsalia.encoder.UnaryOperation unary = (com.valsalia.encoder.UnaryOperation) values[0];
                        if (unary.operator == 149 || unary.operator == 60)
                            ok = false;
                    } else if (values[0] instanceof com.valsalia.encoder.BinaryOperation) {
                        com.valsalia.encoder.BinaryOperation binary = (com.valsalia.encoder.BinaryOperation) values[0];
                        if (binary.left == null || binary.right == null)
                            ok = false;
                        else {
                            if ((binary.left instanceof com.valsalia.encoder.ColumnRef) == (binary.right instanceof com.valsalia.encoder.ColumnRef)
                                    || com.valsalia.encoder.ExpressionOperators.tableIndexOf(binary.left) == com.valsalia.encoder.ExpressionOperators.tableIndexOf(binary.right)) {
                                ok = false;
                            } else {
                                if (!((binary.left instanceof com.valsalia.encoder.ColumnRef) && ((com.valsalia.encoder.ColumnRef) binary.left).getTarget() instanceof Column)
                                        && !((binary.right instanceof com.valsalia.encoder.ColumnRef) && ((com.valsalia.encoder.ColumnRef) binary.right).getTarget() instanceof Column))
                                    ok = false;
                            }
                        }
                    } else
                        ok = false;
                }

                if (ok) {
                    // An accepted condition moves from the outer list into joinRows. Example: type
                    // 44 with 0 in set becomes 48, then becomes 43 if 1 is also in set; type 49
                    // with 0 in set becomes 43.
                    joinRows.add(rows.remove(i));

                    switch (joinType) {
                        case 44:
                        case 49:
                            if (set.contains(0)) {
                                if (joinType == 49)
                                    joinType = 43;
                                else
                                    joinType = 48;
                            }
                            break;
                        default:
                    }
                    switch (joinType) {
                        case 44:
                        case 48:
                            if (set.contains(1)) {
                                if (joinType == 48)
                                    joinType = 43;
                                else
                                    joinType = 49;
                            }
                            break;
                        default:
                    }
                }
            }
        }
    }

    protected com.valsalia.global.RecordList collectRows(com.valsalia.global.RecordList rows, boolean flag) throws SQLException {
        // Conditions travel upward only while every join on the path is flat. Below a non-flat
        // join, each child builds its own matcher.
        if (flag) flag = isFlat();
        for (int i = 0; i < joinSource.tables.length; i++) {
            if (joinSource.tables[i] instanceof JoinTable)
                rows = ((JoinTable) joinSource.tables[i]).collectRows(rows, flag);
        }

        if (flag) {
            if (rows == null) {
                // With no list yet, joinRows itself becomes the result; only that returned
                // reference survives the nulling below.
                rows = joinRows;
            } else {
                for (int i = 0; i < joinRows.size(); i++)
                    rows.add(joinRows.get(i));
            }

        } else
            pairing = StatementBinder.buildMatcher(joinRows, joinSource, false, 1);

        // joinRows is gone after this, so collectRows must follow buildJoin and run once.
        joinRows = null;
        return rows;
    }

    protected void prepareCursors(int position, boolean flag, com.valsalia.concurrent.FileConfig config) throws SQLException {
        for (int i = 0; i < joinSource.tables.length; i++) {
            if (joinSource.tables[i] instanceof JoinTable)
                ((JoinTable) joinSource.tables[i]).prepareCursors(position, flag, config);
        }

        // pairing comes from collectRows, so that call must already have taken its non-flat
        // branch. If matching is not possible under the configured flags and mode, both cursors
        // are ListCursors over empty IntLists.
        if (pairing.canMatch(config.flags, config.mode)) {
            ResultHandle[] handles = StatementBinder.openJoinCursors(joinType, joinSource.tables, pairing, position, flag, config);
            leftCursor = handles[0];
            rightCursor = handles[1];

        } else {
            leftCursor = new ListCursor(new com.valsalia.buffer.IntList(0), false, 0);
            rightCursor = new ListCursor(new com.valsalia.buffer.IntList(0), false, 0);
        }
    }

    protected boolean isFlat() {
        // Only type 43 on a join that is not nested counts as flat.
        return joinType == 43 && !nested;
    }

    protected void persist(com.valsalia.global.RecordList rows, com.valsalia.global.TypeMapper mapper) {
        // A flat join dissolves. Each plain input is registered and appended at its own position
        // in rows, and child joins do the same; afterwards the table references are cleared.
        if (isFlat()) {
            for (int i = 0; i < joinSource.tables.length; i++) {
                if (joinSource.tables[i] instanceof JoinTable) {
                    ((JoinTable) joinSource.tables[i]).persist(rows, mapper);
                } else {
                    StatementBinder.registerTableNames(mapper, joinSource.tables[i], rows.size());
                    rows.add(joinSource.tables[i]);
                }
                joinSource.tables[i] = null;
            }
            joinSource.tables = null;
        } else {
            // Unless this is a nested join with an alias, every inner table name maps to this
            // join's position.
            if (!nested || getAlias() == null) {
                Object[] values = joinSource.tableNames.toArray();
                for (int i = 0; i < values.length; i++) {
                    mapper.put(values[i], rows.size());
                }
            }
            StatementBinder.registerTableNames(mapper, this, rows.size());
            rows.add(this);
        }
    }

    protected Column findColumn(String name) throws SQLException {
        int position = -1;
        Column found = null;
        if (columns != null) {
            if (columnIndex == null) {
                columnIndex = Column.buildIndex(columns);
            }
            position = columnIndex.indexOf(name);
        }

        if (position < 0) {
            // Example: for "t.c", dot is 1 and shortName is "c". For "t." the dot is last, so
            // shortName keeps the whole name, and the equality check below prevents endless
            // recursion.
            int dot = name.lastIndexOf('.');
            String shortName;
            if (dot > 0 && dot < name.length() - 1)
                shortName = name.substring(dot + 1);
            else
                shortName = name;

            if (dot > 0 && !nested) {
                String prefix = name.substring(0, dot);
                // A prefix that matches the alias, ignoring case, is stripped and the search
                // restarts. Otherwise the prefix selects an inner table by name.
                if (prefix.equalsIgnoreCase(getAlias()) && !shortName.equals(name))
                    return findColumn(shortName);
                int index = joinSource.tableNames.lookup(prefix);
                if (index >= 0)
                    found = joinSource.tables[index].findColumn(shortName);
            } else {
                // In this branch a short name of _rowid_, ignoring case, yields createMetadata().
                if (shortName.equalsIgnoreCase("_rowid_"))
                    found = createMetadata();
            }
        } else {
            found = getColumn(position);
        }

        if (found == null) {
            // As a fallback, each child join is searched with the full name, and the first hit is
            // returned.
            for (int i = 0; i < joinSource.tables.length; i++) {
                TableBase table = joinSource.tables[i];
                if (table instanceof JoinTable) {
                    found = table.findColumn(name);
                    if (found != null) return found;
                }
            }
        }
        return found;
    }

    protected Column getColumn(int position) {
        return columns[position];
    }

    protected int getColumnCount() {
        return columns.length;
    }

    public Object getFieldValue(Column column, int type, String name) throws SQLException {
        // The column's index selects its JoinColumn, whose source supplies the value.
        return columns[column.getIndex()].source.getValue(type, name);
    }

    protected void closeCursor(int mode) throws SQLException {
        // Setting joinSource to null makes a repeated call skip clearState.
        if (joinSource != null) {
            joinSource.clearState(mode);
            joinSource = null;
        }
        leftCursor = null;
        rightCursor = null;
    }

    public int getRowCount2() {
        return leftCursor.getRowCount2();
    }

    public int readLength(boolean flag) throws SQLException {
        return leftCursor.getRowCount2();
    }

    public int getRowCount() throws SQLException {
        return leftCursor.getRowCount();
    }

    public byte[] saveState() throws SQLException {
        // The saved state is only the getRowCount value, and restoreState seeks back to it.
        return com.valsalia.global.ByteConverter.toBytes(getRowCount());
    }

    public boolean restoreState(byte[] bytes) throws SQLException {
        return seekAbsolute(com.valsalia.global.ByteConverter.toInt(bytes));
    }

    public boolean applyFilter(com.valsalia.buffer.RowFilter filter) throws SQLException {
        return seekAbsolute(filter.getRow());
    }

    private boolean seekAbsolute(int row) throws SQLException {
        // This is a move relative to getRowCount: if that reports 5 and row is 8, advance(3) is
        // called.
        return advance(row - getRowCount());
    }

    public void rewind() throws SQLException {
        leftCursor.rewind();
        rightCursor.rewind();
        // Indices 0 and 1 are fixed because initSources always creates exactly two tables.
        joinSource.tables[0].rewind();
        joinSource.tables[1].rewind();
    }

    public void release() throws SQLException {
        leftCursor.release();
        rightCursor.release();
        joinSource.tables[0].release();
        joinSource.tables[1].release();
    }

    public boolean advance(int delta) throws SQLException {
        // Both cursors step by delta, but only the right cursor decides success. On success, each
        // input table moves to its cursor.
        leftCursor.advance(delta);
        if (rightCursor.advance(delta)) {
            joinSource.tables[0].moveTo(leftCursor);
            joinSource.tables[1].moveTo(rightCursor);
            return true;
        } else
            return false;
    }
}
