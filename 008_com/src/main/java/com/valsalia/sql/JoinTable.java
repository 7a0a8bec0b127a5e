/*
 * Runs a two-operand SQL join as a BaseTable. The constructor normalizes the join type, initTables
 * opens both operands, and pushDownFilter builds the columns and the join conditions and takes
 * over outer filter terms, which may turn an outer join into an inner one. collectRows then either
 * merges an inner join's members into the parent row list or registers the join and builds its
 * join plan. computeResults produces one cursor per member, and the navigation methods move those
 * cursors together. The conditions list exists only from pushDownFilter until the end of
 * collectRows.
 */
package com.valsalia.sql;

import com.dorlafen.io.CancelState;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.CompoundName;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectIntHashMap;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.sql.Column;
import com.valsalia.data.Record;
import com.valsalia.expression.Filter;
import com.valsalia.expression.ExpressionReference;
import com.valsalia.expression.ExpressionUtil;
import com.valsalia.expression.OperatorExpression;
import com.valsalia.expression.ParameterExpression;
import java.sql.SQLException;

class JoinTable extends BaseTable {
  protected Object[] operands;
  protected int joinType; //1001 left, 1002 right, 1004 full, otherwise inner
  private boolean natural;
  protected Object condition; //AbstractObjectList of column names, else a condition
  protected boolean correlated;
  protected TableGroup tables;
  private ObjectArrayList conditions;
  /**
   * Built by collectRows when the join is not merged into its parent; computeResults prepares it
   * and passes it to CursorOps.joinCursors.
   */
  private ConstraintSet joinPlan;
  /**
   * One cursor per member table, in member order; the navigation methods all move these in step.
   */
  private AbstractCursor[] results;
  /**
   * One view per member column, in member order, so that column indexes from both members form one
   * range.
   */
  private ResultSetView[] columns;
  private transient ObjectIntHashMap columnIndex = null; //may be null

  /**
   * Side bits: LEFT_BIT stands for member 0 and RIGHT_BIT for member 1. BOTH_BIT is their union.
   */
  private static final byte LEFT_BIT = 0x01;
  private static final byte RIGHT_BIT = 0x02;
  private static final byte BOTH_BIT = 0x03;

  /**
   * Set from collectRows' result; computeResults checks it to decide whether already computed
   * results are kept.
   */
  private boolean resolved;

  protected JoinTable(Object left, Object right, int joinType, boolean natural,
                      Object condition, ConnectionSettings connectionSettings) {
    super(null, connectionSettings);
    // A right join is stored as a left join with the operands swapped. For example, a RIGHT JOIN b
    // becomes 1001 with operands {b, a}, so later code never sees 1002 from this constructor. Type
    // 1005 is stored as 1003.
    switch (joinType) {
      case 1002:
        joinType = 1001;
        Object o = left;
        left = right;
        right = o;
        break;
      case 1005:
        joinType = 1003;
        break;
    }
    this.joinType = joinType;
    this.operands = new Object[] {left, right};
    this.natural = natural;
    this.condition = condition;
  }

  protected void initTables(QueryResources qr, int offset, int limit, ConnectionSettings co) throws
      SQLException {
    tables = new TableGroup(qr);
    tables.members = new BaseTable[2];
    for (int i = 0; i < tables.members.length; i++) {
      // Opens each operand into its slot of tables.members and passes offset and limit through.
      CursorOps.openTable(69, tables.members, i, operands[i], tables, offset, limit, co);
    }
  }

  protected void buildColumns() throws SQLException {
    int count = 0;
    for (int t = 0; t < tables.members.length; t++) {
      count += tables.members[t].getColumnCount();
    }
    columns = new ResultSetView[count];
    int c = 0;
    for (int t = 0; t < tables.members.length; t++) {
      for (int k = 0; k < tables.members[t].getColumnCount(); k++) {
        // Views are numbered by the running counter c. With members of 3 and 2 columns, the second
        // member's views get indexes 3 and 4. The owning table is this join when it is correlated
        // and aliased, otherwise the member column's own table.
        columns[c] = new ResultSetView(this,
                                      correlated && getAlias() != null ? this : tables.members[t].columnAt(k)
                                      .getTable(), c++,
                                      tables.members[t].columnAt(k));
      }
    }
  }

  protected void computeResults(int currentLevel, CancelState cancelState,
                                ConnectionSettings connectionSettings) throws
      SQLException {
    // Results that already exist are kept unless the last collectRows call returned true.
    if (results != null && !resolved) {
      return;
    }
    // Nested joins compute their cursors first, so joinCursors finds them ready in the members.
    for (int t = 0; t < tables.members.length; t++) {
      if (tables.members[t] instanceof JoinTable) {
        ( (JoinTable) tables.members[t]).computeResults(
            currentLevel, cancelState, connectionSettings);
      }
    }
    if (joinPlan.prepare(tables, connectionSettings)) {
      results = CursorOps.joinCursors(joinType, tables.members, joinPlan, cancelState,
                                 currentLevel, connectionSettings);
    }
    else {
      // When the plan cannot be prepared, each member gets an empty cursor, so the join produces
      // no rows.
      results = new ListCursor[tables.members.length];
      for (int t = 0; t < results.length; t++) {
        results[t] = new ListCursor(new ObjectArrayList(0), false, 0);
      }
    }
  }

  protected byte pushDownFilter(ObjectArrayList filter) throws SQLException {
    // A correlated join neither takes filter terms itself nor passes them to nested joins.
    if (correlated) {
      filter = null;
    }
    byte sides = 0;
    for (int t = 0; t < tables.members.length; t++) {
      // A nested join that took filter terms sets the bit for its own side in this join.
      if (tables.members[t] instanceof JoinTable &&
          ( (JoinTable) tables.members[t]).pushDownFilter(filter) != 0 &&
          tables.members.length == 2) {
        if (t == 0) {
          sides |= LEFT_BIT;
        }
        else {
          sides |= RIGHT_BIT;
        }
      }
    }
    // A side that received filter terms narrows the join. LEFT_BIT turns right into inner and full
    // into left. RIGHT_BIT turns left into inner and full into right. BOTH_BIT always gives inner.
    switch (sides) {
      case LEFT_BIT:
        switch (joinType) {
          case 1002:
          case 1004:
            if (joinType == 1002) {
              joinType = 1003;
            }
            else {
              joinType = 1001;
            }
            break;
        }
        break;
      case RIGHT_BIT:
        switch (joinType) {
          case 1001:
          case 1004:
            if (joinType == 1001) {
              joinType = 1003;
            }
            else {
              joinType = 1002;
            }
            break;
        }
        break;
      case BOTH_BIT:
        joinType = 1003;
        break;
    }

    // Columns are built here, after the members are open and before any name lookups below.
    buildColumns();

    // A list condition holds column names. Each name must resolve in both members, and each yields
    // one Filter with code 1036 on the pair of columns; an unknown name raises error 213249.
    if (condition instanceof AbstractObjectList) {
      conditions = new ObjectArrayList(5);
      AbstractObjectList names = (AbstractObjectList) condition;
      SourceColumn[] exprs = new SourceColumn[tables.members.length];
      for (int i = 0; i < names.size(); i++) {
        String name = (String) names.get3(i);
        for (int t = 0; t < exprs.length; t++) {
          exprs[t] = tables.members[t].lookupColumn(name);
          if (exprs[t] == null) {
            throw SqlErrors.create(
                "Failed to find column " + name + " in table " + tables.members[t],
                                      213249);
          }
        }
        conditions.append(new Filter(1036, exprs[0], exprs[1]));
      }
    }
    else {
      // Any other condition is split by ExpressionUtil.split with code 1042. A null result, such
      // as for a missing condition, becomes an empty list.
      conditions = ExpressionUtil.split(condition, 1042);
      if (conditions == null) {
        conditions = new ObjectArrayList(5);
      }
    }
    // For a natural join, each pair of columns with the same type and name across the two members
    // adds a Filter. The break stops at the first match for a given left column.
    if (natural) {
      for (int i = 0; i < tables.members.length - 1; i++) {
        for (int j = i + 1; j < tables.members.length; j++) {
          for (int k = 0; k < tables.members[i].getColumnCount(); k++) {
            for (int l = 0; l < tables.members[j].getColumnCount(); l++) {
              if (tables.members[i].columnAt(k).getType() ==
                  tables.members[j].columnAt(l).getType() &&
                  tables.members[i].columnAt(k).getName().equals(tables.members[j].columnAt(l).getName())) {
                conditions.append(new Filter(1036,
                                                            tables.members[i].columnAt(k),
                                                            tables.members[j].columnAt(l)));
                break;
              }
            }
          }
        }
      }
    }
    byte bits = 0;
    // bits builds up over every term taken, and its final value is returned, so the caller learns
    // which sides this join's taken terms referenced.
    if (filter != null) {
      //move filter conditions that this join can evaluate into its own conditions
      Object[] values = new Object[1];
      IntList used = new IntList(tables.members.length);
      //loop backwards as we will extract
      for (int i = filter.size() - 1; i >= 0; i--) {
        used.clear();
        values[0] = filter.get3(i);
        // A term is a candidate only when this returns true. used receives the member indexes the
        // term references and is read below to set the side bits.
        boolean b = CursorOps.markReferencedTables(used, null, 0, values[0],
                                              values, tables, true, 1);
        if (b) {
          if (values[0] instanceof OperatorExpression) {
            OperatorExpression op = (OperatorExpression) values[0];
            // Operator expressions with operator 1077 or 1041 always stay in the outer filter.
            if (op.operator == 1077 || op.operator == 1041) {
              b = false;
            }
          }
          else
          if (values[0] instanceof Filter) {
            Filter cond = (Filter) values[0];
            // Filters with a missing operand stay in the outer filter.
            if (cond.left != null && cond.right != null) {
              // A binary condition moves only when exactly one side is a reference and exactly one
              // side is a constant that is not a parameter. The reference must also wrap an
              // SourceColumn.
              if (cond.left instanceof ExpressionReference !=
                  cond.right instanceof ExpressionReference &&
                  (ExpressionUtil.isConstant(cond.left) &&
                  !(cond.left instanceof ParameterExpression)) !=
                  (ExpressionUtil.isConstant(cond.right) &&
                  !(cond.right instanceof ParameterExpression))) {
                if (! ( (cond.left instanceof ExpressionReference) &&
                       ( (ExpressionReference) cond.left).getExpression() instanceof SourceColumn) &&
                    ! ( (cond.right instanceof ExpressionReference) &&
                       ( (ExpressionReference) cond.right).getExpression() instanceof SourceColumn)) {
                  b = false;
                }
              }
              else {
                b = false;
              }
            }
            else {
              b = false;
            }
          }
          else {
            b = false;
          }
        }
        if (b) {
          //extract condition
          conditions.append(filter.removeAndGet(i));
          // The same narrowing as above is applied after each taken term, using the bits gathered
          // so far.
          if (used.contains(0)) {
            bits |= LEFT_BIT;
          }
          if (used.contains(1)) {
            bits |= RIGHT_BIT;
          }
          switch (bits) {
            case LEFT_BIT:
              switch (joinType) {
                case 1002:
                case 1004:
                  if (joinType == 1002) {
                    joinType = 1003;
                  }
                  else {
                    joinType = 1001;
                  }
                  break;
              }
              break;
            case RIGHT_BIT:
              switch (joinType) {
                case 1001:
                case 1004:
                  if (joinType == 1001) {
                    joinType = 1003;
                  }
                  else {
                    joinType = 1002;
                  }
                  break;
              }
              break;
            case BOTH_BIT:
              joinType = 1003;
              break;
          }
        }
      }
    }
    return bits;
  }

  /**
   * Called once the conditions exist. Returns true when binding the conditions or building the
   * plan marks the result as empty, and stores that value in resolved.
   */
  protected boolean collectRows(ObjectArrayList rows, ObjectIntHashMap indices,
                                JoinTable leftJoin,
                                ObjectArrayList condList) throws SQLException {
    //merge the member tables into the parent when this is an inner join
    boolean collapse = !correlated &&
        ( (leftJoin == null && joinType == 1003) ||
         (leftJoin != null &&
          leftJoin.joinType == joinType && joinType == 1003));
    // Unless merging, correlated with an alias, or given no list, the join takes from condList
    // each term whose side suits its type. An inner join takes every term, a left join only
    // member-0 terms, a right join only member-1 terms, and a full join none.
    if (! (collapse ||
           (correlated && getAlias() != null) || condList == null)) {
      //extract parts of condList that we can use here
      for (int i = 0; i < condList.size(); i++) {
        try {
          // If working out the referenced side throws, the exception is swallowed and the term
          // stays in condList.
          int side = CursorOps.singleTableIndex(CursorOps.referencedTables(condList, i,
              tables, 32));
          boolean push = false;
          switch (joinType) {
            case 1003:
              push = true;
              break;
            case 1001:
              push = side == 0;
              break;
            case 1002:
              push = side == 1;
              break;
          }
          if (push) {
            conditions.append(condList.removeAndGet(i));
            // Steps back so the element shifted into slot i after removal is not skipped.
            i--;
          }
        }
        catch (Exception ex) {
        }
      }
    }
    boolean ret = CursorOps.bindConditions(tables, this, conditions);
    // When merging, each member becomes its own row source in rows and the join's conditions move
    // to condList. Because members is then set to null, the join keeps no members of its own
    // afterwards.
    if (collapse) {
      for (int i = 0; i < tables.members.length; i++) {
        CursorOps.registerTable(indices, tables.members[i], rows.size());
        rows.append(tables.members[i]);
      }
      if (conditions.size() > 0) {
        condList.addAll(conditions);
      }
      if (leftJoin != null) {
        leftJoin.buildColumns();
      }
      tables.members = null;
    }
    else {
      // Member aliases resolve to this join's row position, except for a correlated join with an
      // alias.
      if (! (correlated && getAlias() != null)) {
        Object[] n = tables.aliases.keys();
        for (int i = 0; i < n.length; i++) {
          indices.put(n[i], rows.size());
        }
      }
      CursorOps.registerTable(indices, this, rows.size());
      rows.append(this);
      // The boolean passed in is true for inner and full joins.
      joinPlan = CursorOps.buildJoinPlan(conditions, tables,
                                               joinType == 1003 ||
                                               joinType == 1004, 1);
      ret |= joinPlan.empty;
    }
    // conditions is only needed until here, because the join plan now holds what computeResults
    // uses.
    conditions = null;
    resolved = ret;
    return ret;
  }


  /**
   * Lookup order: the join's own column index, built lazily from columns; then a qualified name
   * whose first part is this join's alias (retried without it) or a member alias (routed to that
   * member); then the row-id column for a one-part name; and finally each nested join member,
   * where the first match wins.
   */
  @Override
  protected SourceColumn findColumn(CompoundName name) throws SQLException {
    int idx = -1;
    SourceColumn e = null;
    if (columns != null) {
      if (columnIndex == null) {
        columnIndex = SourceColumn.buildIndex(columns);
      }
      idx = columnIndex.get(name);
    }
    if (idx < 0) {
      if (name.size() > 1) {
        String s = name.getStringComponent(0);
        CompoundName rest = name.getSuffix();
        if (s.equalsIgnoreCase(getAlias())) {
          return findColumn(rest);
        }
        // For example, with member 0 aliased t, the name t.x becomes
        // tables.members[0].findColumn(x).
        int t = tables.aliases.get(s);
        if (t >= 0) {
          e = tables.members[t].findColumn(rest);
        }
      } else {
        if (Column.hasRowIdColumn(name)) {
          e = getRowIdColumn();
        }
      }
    }
    else {
      e = columnAt(idx);
    }
    if (e == null) {
      //search inner tables
      for (int t = 0; t < tables.members.length; t++) {
        BaseTable table = tables.members[t];
        if (table instanceof JoinTable) {
          e = table.findColumn(name);
          if (e != null) {
            return e;
          }
        }
      }
    }
    return e;
  }

  @Override
  protected SourceColumn getColumnExpression(int i, Column col) {
    return columns[i];
  }

  @Override
  protected int getColumnCount() {
    return columns.length;
  }

  @Override
  public Object fetchValue(SourceColumn column, int what, String hint) throws
      SQLException {
    // The value comes from the member column that backs the view at this column's index.
    return columns[column.getIndex()].source.getValue(what, hint);
  }

  @Override
  protected void release(int to) throws SQLException {
    // Member tables are released before references are dropped. A repeated call skips this because
    // tables is then null.
    if (tables != null) {
      tables.releaseTables(to);
      tables = null;
    }
    results = null;
  }

  /**
   * The join's positions are read from the first member's cursor.
   */
  @Override
  public long getStart() {
    return results[0].firstPosition();
  }

  @Override
  public long getStartAt(boolean b) throws SQLException {
    return results[0].firstPosition();
  }

  @Override
  public long getRowId() throws SQLException {
    return results[0].nextPosition();
  }

  @Override
  public boolean moveToKey(Object key) throws SQLException {
    return moveRelative(RowKeys.toRecordNumber(key));
  }

  @Override
  public boolean moveToRecord(Record record) throws SQLException {
    return moveRelative(record.getRecordNumber());
  }

  /**
   * Converts an absolute record number into a move relative to the current position. At offset 10,
   * record 14 gives skipRows(4).
   */
  private boolean moveRelative(long l) throws SQLException {
    return skipRows(l - getRowId());
  }

  @Override
  public void rewind() throws SQLException {
    for (int i = 0; i < results.length; i++) {
      results[i].reset();
    }
  }

  @Override
  public void flush() throws SQLException {
    for (int i = 0; i < results.length; i++) {
      results[i].moveToEnd();
    }
  }

  @Override
  public boolean skipRows(long offset) throws SQLException {
    // Every cursor moves by the same offset, but only the last cursor's result decides success. On
    // success, each member table is pointed at its cursor.
    for (int i = 0; i < results.length - 1; i++) {
      results[i].move(offset);
    }
    if (results[results.length - 1].move(offset)) {
      for (int i = 0; i < results.length; i++) {
        tables.members[i].setCursor(results[i]);
      }
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Both operands are reported with the same text, such as "a LEFT b". A natural full join reads
   * "a NATURAL FULL b". Types other than 1001, 1002 and 1004 print as INNER.
   */
  protected void appendSql(com.dorlafen.global.ObjectArrayList generatedSql,
                           TypedNode queryConfigAndBuffer,
                           String initiator, String expr) {
    String joinString;
    switch (joinType) {
      case 1001:
        joinString = "LEFT";
        break;
      case 1002:
        joinString = "RIGHT";
        break;
      case 1004:
        joinString = "FULL";
        break;
      default:
        joinString = "INNER";
        break;
    }
    if (natural) {
      joinString = "NATURAL " + joinString;
    }
    TypedNode.addReference(generatedSql, queryConfigAndBuffer, initiator, operands[0], expr,
                                       operands[0] + " " + joinString +
                                       " " + operands[1]);
    TypedNode.addReference(generatedSql, queryConfigAndBuffer, initiator, operands[1], expr,
                                       operands[0] + " " + joinString +
                                       " " + operands[1]);
  }

}
