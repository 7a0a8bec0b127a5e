/*
 * Represents a join of two operand views as one view whose columns are the left child's columns
 * followed by the right child's. The methods must run in order: initialize creates both child
 * views in joinContext.cursors, buildJoinedRows merges the columns and collects the join
 * predicates, fetchJoinedRows turns them into a matcher or hands them to the enclosing join, and
 * prepareCursors builds the paired left and right row cursors. Each of these first recurses into
 * child joins. Navigation then moves both row cursors together and repositions the two child views
 * to match. joinedRows exists only between buildJoinedRows and fetchJoinedRows.
 */
package com.valsalia.sql;

import com.valsalia.collection.ByteArrayList;
import com.valsalia.rowset.RowPosition;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.expression.ExprWrapper;
import com.valsalia.expression.Evaluator;
import com.valsalia.expression.ParamSet;
import com.valsalia.expression.Predicate;
import com.valsalia.expression.UnaryExpr;
import com.valsalia.global.BatchResult;
import com.valsalia.global.CharUtil;
import com.valsalia.global.IntHashTable;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

class JoinTable extends AbstractTable3 {
    private Object[] operands;
    private int joinType;
    private boolean naturalJoin;
    private Object joinSpec;
    protected boolean correlated;
    protected ExecutionState joinContext;
    private ObjectList joinedRows;
    private JoinMatcher joinMatcher;
    private RecordCursor leftCursor;
    private RecordCursor rightCursor;
    private ChildQuery[] columns;
    private transient IntHashTable columnIndex = null;

    protected JoinTable(Object view1, Object view2, int n, boolean flag, Object predicate) {
        super(null);
        operands = new Object[]{view1, view2};
        // Join type code 47 is stored as 44, so the later code-44 checks (pass-through, type
        // narrowing) treat both the same.
        joinType = n == 47 ? 44 : n;
        naturalJoin = flag;
        joinSpec = predicate;
    }

    protected void initialize(StatementContext context, ParamSet params, int viewId, int baseIndex, FileOptions options) throws SQLException {
        // A fresh ExecutionState with exactly two view slots; createView fills slot i from
        // operands[i]. The rest of the class indexes these two slots directly.
        joinContext = new ExecutionState(context, params);
        joinContext.cursors = new AbstractTable3[2];

        for (int i = 0; i < joinContext.cursors.length; i += 1) {
            StatementSupport.createView(70, joinContext.cursors, i, operands[i], joinContext, viewId, baseIndex, options);
        }
    }

    /**
     * Matching entries in predicates are removed from the caller's list and become join
     * predicates. Child joins are built first so their column counts are known before this join's
     * columns are merged.
     */
    protected void buildJoinedRows(ObjectList predicates) throws SQLException {
        if (correlated)
        {
            // Clearing this before the recursion means neither this correlated join nor its child
            // joins take any predicates.
            predicates = null;
        }

        int k, i, n;
        for (n = 0, i = 0; i < joinContext.cursors.length; i += 1) {
            if (joinContext.cursors[i] instanceof JoinTable) {
                ((JoinTable) joinContext.cursors[i]).buildJoinedRows(predicates);
            }

            n += joinContext.cursors[i].getColumnCount();
        }

        // Columns are numbered across both children: with 3 left columns and 2 right ones, right
        // column 0 becomes index 3. When correlated with an alias, this join becomes the owner of
        // every column.
        columns = new ChildQuery[n];
        // Merge the column lists of our subviews
        for (n = 0, i = 0; i < joinContext.cursors.length; i += 1) for (k = 0; k < joinContext.cursors[i].getColumnCount(); k += 1) {
            columns[n] = new ChildQuery(this, correlated && getAlias() != null ? this : joinContext.cursors[i].getColumnInfo(k).getOwner(), n, joinContext.cursors[i].getColumnInfo(k));
            n += 1;
        }

        // An ObjectList spec is a list of column names. Each name must exist in both children, or
        // SQLException 213249 is thrown. The resulting equality-style predicate (code 33) pairs
        // the left column with the right one.
        if (joinSpec instanceof ObjectList)
        {
            joinedRows = new ObjectList(5);

            String colName;
            Predicate expr;
            BaseRecord[] compField = new BaseRecord[joinContext.cursors.length];
            ObjectList using = (ObjectList) joinSpec;
            for (i = 0; i < using.size(); i += 1) {
                colName = (String) using.get(i);
                for (k = 0; k < compField.length; k += 1) {
                    compField[k] = joinContext.cursors[k].findColumn(colName);
                    if (compField[k] == null) throw SQLState.SQLException("Failed to find column " + colName + " in table " + joinContext.cursors[k], 213249);
                }

                // create an equality predicate for each named column
                expr = new Predicate(33, compField[0], compField[1]);
                joinedRows.add(expr);
            }

        } else
        {
            // Any other spec is split into an operand list. A null result, for example from a null
            // spec, becomes an empty list so later adds still work.
            joinedRows = Evaluator.toOperandList(joinSpec, 59);
            if (joinedRows == null) joinedRows = new ObjectList(5);
        }

        if (naturalJoin)
        {
            Predicate pred;

            // We must find all matching pairs of columns and create a predicate for each
            for (n = 0; n < joinContext.cursors.length - 1; n += 1) for (i = n + 1; i < joinContext.cursors.length; i += 1) for (k = 0; k < joinContext.cursors[n].getColumnCount(); k += 1) {
                for (int m = 0; m < joinContext.cursors[i].getColumnCount(); m += 1) {
                    if (joinContext.cursors[n].getColumnInfo(k).getType() == joinContext.cursors[i].getColumnInfo(m).getType() && joinContext.cursors[n].getColumnInfo(k).getName().equals(joinContext.cursors[i].getColumnInfo(m).getName())) {
                        pred = new Predicate(33, joinContext.cursors[n].getColumnInfo(k), joinContext.cursors[i].getColumnInfo(m));
                        joinedRows.add(pred);    // add to our join predicate list
                        break;
                    }
                }
            }
        }

        boolean keep;
        UnaryExpr expr;
        Object[] vals = new Object[1];
        if (predicates != null) {
            BatchResult outer = new BatchResult(joinContext.cursors.length);
            // The loop walks backwards because remove(i) below shifts later entries. Going
            // backwards keeps the indexes still to visit valid.
            for (i = predicates.size() - 1; i >= 0; i -= 1) {
                outer.clear();
                vals[0] = predicates.get(i);
                // outer is cleared for each candidate. The switches below then consult it with
                // contains(0) and contains(1) to narrow the join type.
                keep = StatementSupport.resolveColumns(outer, null, 0, vals[0], vals, joinContext, true);
                if (keep)
                {
                    keep = false;
                    if (vals[0] instanceof UnaryExpr) {
                        expr = (UnaryExpr) vals[0];
                        // A unary expression qualifies unless its operator is 150 or 61.
                        if (expr.operator == 150 ||
                                expr.operator == 61)
                        {
                            keep = false;
                        } else {
                            keep = true;
                        }

                    } else if (vals[0] instanceof Predicate)
                    {
                        Predicate pred = (Predicate) vals[0];
                        if (pred.left != null && pred.right != null) {
                            // make sure we are comparing a col to something else
                            if (pred.left instanceof ExprWrapper != pred.right instanceof ExprWrapper &&
                                    Evaluator.hasUnresolved(pred.left) != Evaluator.hasUnresolved(pred.right)) {
                                if (pred.left instanceof ExprWrapper && ((ExprWrapper) pred.left).getTarget() instanceof BaseRecord ||
                                        pred.right instanceof ExprWrapper && ((ExprWrapper) pred.right).getTarget() instanceof BaseRecord) {
                                    keep = true;
                                }
                            }
                        }
                    }
                }

                if (keep) {
                    // The predicate moves out of the caller's list into this join's list.
                    joinedRows.add(predicates.remove(i));
                    // now make sure the join option is correct
                    switch (joinType) {
                        case 45:
                        case 50:
                            if (outer.contains(0))
                            {
                                if (joinType == 50) {
                                    joinType = 44;
                                } else {
                                    joinType = 49;
                                }
                            }
                            break;
                    }

                    switch (joinType) {
                        case 45:
                        case 49:
                            if (outer.contains(1))
                            {
                                if (joinType == 49) {
                                    joinType = 44;
                                } else {
                                    joinType = 50;
                                }
                            }
                            break;
                    }
                }
            }        // end predicate loop
        }

    }

    /**
     * exclude stays true only while this join is a pass-through, and children get the resulting
     * value. A pass-through join appends its predicates to outerRows, or outerRows becomes its own
     * list if it was null. Otherwise it builds its own matcher from them.
     */
    protected ObjectList fetchJoinedRows(ObjectList outerRows, boolean exclude) throws SQLException {
        if (exclude) exclude = isPassThrough();

        for (int i = 0; i < joinContext.cursors.length; i += 1) {
            if (joinContext.cursors[i] instanceof JoinTable) {
                outerRows = ((JoinTable) joinContext.cursors[i]).fetchJoinedRows(outerRows, exclude);
            }
        }

        if (exclude)    // we are a passthrough, now promote the join predicates upwards
        {
            if (outerRows == null) {
                outerRows = joinedRows;
            } else {
                for (int i = 0; i < joinedRows.size(); i += 1) {
                    outerRows.add(joinedRows.get(i));
                }
            }
        } else {
            joinMatcher = StatementSupport.buildMatcher(joinedRows, joinContext, false, 1);
        }

        // After this, joinedRows is null, so buildJoinedRows must run again before another call.
        joinedRows = null;        // release join predicates now
        return outerRows;
    }

    /**
     * Uses the joinMatcher built in fetchJoinedRows, after preparing child joins first.
     */
    protected void prepareCursors(int options, boolean noMatch, FileOptions fileOptions) throws SQLException {
        // Prepare the child joins first
        for (int i = 0; i < joinContext.cursors.length; i += 1) {
            if (joinContext.cursors[i] instanceof JoinTable) {
                ((JoinTable) joinContext.cursors[i]).prepareCursors(options, noMatch, fileOptions);
            }
        }

        // Now build ourselves
        if (joinMatcher.canMatch(fileOptions.cacheMode, fileOptions.syncMode)) {
            RecordCursor[] flickLists = StatementSupport.joinCursors(joinType, joinContext.cursors, joinMatcher, options, noMatch, fileOptions);
            leftCursor = flickLists[0];
            rightCursor = flickLists[1];
        } else {
            // When the matcher cannot be used with these cache and sync modes, both sides become
            // cursors over an empty list, so getSize returns 0.
            leftCursor = new ValueBuffer(new ByteArrayList(0), false, 0);
            rightCursor = new ValueBuffer(new ByteArrayList(0), false, 0);
        }
    }

    protected boolean isPassThrough() {
        // Only an uncorrelated join of type 44 (including 47, folded at construction) passes
        // through to its parent.
        return joinType == 44 && !correlated;
    }

    /**
     * A pass-through join flattens itself. Each leaf child is recorded under its buffer position,
     * and nested joins flatten recursively. The join then drops its cursors, so it cannot be
     * navigated afterwards. Any other join adds itself as one entry. Unless it is correlated with
     * an alias, every key of its rowSet is also mapped to that entry's position.
     */
    protected void exportRows(ObjectList buffer, IntHashTable aliases) {
        int i;
        if (isPassThrough()) {
            for (i = 0; i < joinContext.cursors.length; i += 1) {
                if (joinContext.cursors[i] instanceof JoinTable) {
                    ((JoinTable) joinContext.cursors[i]).exportRows(buffer, aliases);
                } else {
                    StatementSupport.registerAlias(aliases, joinContext.cursors[i], buffer.size());
                    buffer.add(joinContext.cursors[i]);
                }

                joinContext.cursors[i] = null;
            }
            joinContext.cursors = null;

        } else {
            if (!correlated || getAlias() == null) {
                Object[] keys = joinContext.rowSet.keys();

                for (i = 0; i < keys.length; i += 1) {
                    aliases.put(keys[i], buffer.size());
                }
            }

            StatementSupport.registerAlias(aliases, this, buffer.size());
            buffer.add(this);
        }
    }

    protected BaseRecord findColumn(String colName) throws SQLException {
        int n = -1;
        BaseRecord col = null;

        if (columns != null) {
            // The name index is built lazily on first lookup and is transient, so it is rebuilt
            // after deserialization.
            if (columnIndex == null) {
                columnIndex = BaseRecord.buildIndex(columns);
            }

            n = columnIndex.get(colName);
        }

        if (n < 0) // didn't find the column
        {
            String name;
            // For "t.x", n is 1 and name is "x". A leading dot (n is 0) or a trailing dot keeps
            // the whole string as the name.
            n = colName.lastIndexOf('.');
            if (n > 0 && n < colName.length() - 1) {
                name = colName.substring(n + 1);
            } else {
                name = colName;
            }

            if (n > 0 && correlated == false) {
                String alias = colName.substring(0, n);
                // A qualifier equal to this join's alias, compared case-insensitively, is stripped
                // and the lookup retried. Any other qualifier selects a child through rowSet.
                if (alias.equalsIgnoreCase(getAlias()) && !name.equals(colName)) {
                    return findColumn(name);
                } else    // look in children to satisfy col ref
                {
                    n = joinContext.rowSet.get(alias);
                    if (n >= 0) {
                        col = joinContext.cursors[n].findColumn(name);
                    }
                }
            } else    // correlated view or col name without alias qualifier
            {
                // For an unqualified name, or any name in a correlated join, the only special case
                // is the row-id pseudo-column, matched case-insensitively.
                if (name.equalsIgnoreCase("_rowid_")) {
                    col = createAccessor();
                }
            }
        } else    // found column assigned to us
        {
            return getColumnInfo(n);
        }

        // if we don't have this column then look in our subviews to see if we can find the column
        if (col == null) {
            AbstractTable3 view;
            // As a last resort, only child joins are searched, with the full original name. The
            // first hit wins.
            for (int i = 0; i < joinContext.cursors.length; i += 1) {
                view = joinContext.cursors[i];
                if (view instanceof JoinTable) {
                    col = view.findColumn(colName);
                    if (col != null) {
                        break;
                    }
                }
            }
        }

        return col;
    }

    protected BaseRecord getColumnInfo(int columnIndex) {
        return columns[columnIndex];
    }

    protected int getColumnCount() {
        return columns.length;
    }

    public Object getValue(BaseRecord col, int rowIndex, String journalName) throws SQLException {
        // The value comes from the ChildQuery at the column's merged index, through its
        // outerQuery.
        return columns[col.getIndex()].outerQuery.getValue(rowIndex, journalName);
    }

    protected void closeCursor(int options) throws SQLException {
        // Release happens at most once; later calls only clear the cursors.
        if (joinContext != null) {
            joinContext.release(options);
            joinContext = null;
        }
        leftCursor = null;
        rightCursor = null;
    }

    public int getLeftPosition() throws SQLException {
        return leftCursor.getRow();
    }

    /**
     * force is ignored; the result is the current left row number.
     */
    public int fetch(boolean force) throws SQLException {
        return leftCursor.getRow();
    }

    public int getSize() throws SQLException {
        return leftCursor.size();
    }

    public byte[] currentKey() throws SQLException {
        // Keys are the left row number encoded as bytes; seekTo decodes them back to the same
        // number.
        return CharUtil.toBytes(getLeftPosition());
    }

    public boolean seekTo(byte[] key) throws SQLException {
        return seekRelative(CharUtil.toInt(key));
    }

    public boolean matches(RowPosition key) throws SQLException {
        return seekRelative(key.getCurrentRecordNumber());
    }

    /**
     * The target becomes an offset from the current row: target 12 at row 10 advances by 2.
     */
    private boolean seekRelative(int offset) throws SQLException {
        // The target becomes an offset from the current row: target 12 at row 10 advances by 2.
        offset -= getLeftPosition();
        return advance(offset);
    }

    public void moveBeforeFirst() throws SQLException {
        leftCursor.beforeFirst();
        rightCursor.beforeFirst();
        joinContext.cursors[0].moveBeforeFirst();
        joinContext.cursors[1].moveBeforeFirst();
    }

    public void moveAfterLast() throws SQLException {
        leftCursor.afterLast();
        rightCursor.afterLast();
        joinContext.cursors[0].moveAfterLast();
        joinContext.cursors[1].moveAfterLast();
    }

    /**
     * Both row cursors move by the same offset, but the result of the left move is ignored. The
     * two child views are repositioned only when the right cursor's move succeeds, and that move's
     * result is returned.
     */
    public boolean advance(int offset) throws SQLException {
        leftCursor.relative(offset);

        if (rightCursor.relative(offset)) {
            // sync our subviews
            joinContext.cursors[0].matches(leftCursor);
            joinContext.cursors[1].matches(rightCursor);
            return true;
        }

        return false;
    }

}
