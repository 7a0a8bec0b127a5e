package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.CompoundName;
import com.dorlafen.global.CopyableObject;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.sql.AbstractResultSet;
import com.dorlafen.sql.ColumnInfo;
import com.dorlafen.sql.SerializableRowSet;
import com.dorlafen.sql.SqlValues;
import com.valsalia.concurrent.QueryState;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.value.Aggregate;
import com.valsalia.value.ColumnRef2;
import com.valsalia.value.ExprNode;
import com.valsalia.value.ExpressionOps;
import com.valsalia.value.TypeCoercion;

/**
 * Result table produced by a PIVOT clause. Each value of the IN list becomes an output column
 * holding the aggregate for that value.
 */
class PivotResult extends AbstractCursorTable {

  /**
   * Owner of the pivot, put first into the sources of the rewritten plan.
   */
  private Object        owner;
  /**
   * The aggregate function being pivoted.
   */
  private Aggregate     aggregateFunc;
  /**
   * IN expression over the pivot column.
   */
  private ExprNode      pivotCall;
  /**
   * String forms of the IN values.
   */
  private String [ ]    valueNames;
  /**
   * Output column names for the IN values.
   */
  private String [ ]    aliases;
  /**
   * The rewritten input plan.
   */
  private QueryNode     plan;
  /**
   * Select columns naming an IN value, each as { { select index, value index }, column }.
   */
  private ObjectList    pivotSlots;
  /**
   * Executes the rewritten plan.
   */
  private StatementPlan executor;
  /**
   * Output columns.
   */
  private ColumnInfo [ ]         columns2;
  /**
   * Cached pivoted result.
   */
  private SerializableRowSet     resultSet;

  /**
   * Default constructor.
   * @param owner  the owning source
   * @param func   the aggregating function
   * @param expr   the argument of the aggregating function
   * @param column the column on which to pivot with
   * @param in     list of values used to filter the pivot column
   * @param alias  alias to name results by, by default the resulting table is named
   *               PIVOT[time]
   * @param config the storage configuration
   * @throws SQLException if func isn't an aggregate function
   */
  protected PivotResult(Object owner, String func, Object expr, CompoundName column, ObjectList in,
      String alias, StorageConfig config) throws SQLException {
    // Without an alias the name gets the current time in milliseconds, so unaliased pivots created
    // in different milliseconds get different names.
    super(alias == null ? "PIVOT" + System.currentTimeMillis() : alias, config);
    this.owner = owner;
    // Aggregate.create yields null for a name that is not an aggregate, which is rejected just
    // below.
    this.aggregateFunc = Aggregate.create(func, false, new Object [] { expr });

    if (aggregateFunc == null) {
      throw SqlErrors.createSqlException(
        func + " isn't an aggregate function",
        139299);
    }

    // IN values are rewritten in place. A reference with a target becomes that target, keeping its
    // alias; a bare reference becomes its name string, which also serves as its alias.
    Object [] values = (Object [ ])in.toArray();
    aliases = new String [values.length];

    // Extract aliases and replace column references by their names
    for (int i = 0; i < values.length; i++) {
      if (values[ i ] instanceof ColumnRef2) {
        ColumnRef2 ref = (ColumnRef2)values[ i ];

        if (ref.getTarget() != null) {
          aliases[ i ] = ref.getAlias();
          values[ i ] = ref.getTarget();
        }

        // An unwrapped target can itself be a reference. It is reduced to its name, and an alias
        // set from the outer reference is kept.
        if (values[ i ] instanceof ColumnRef2) {
          values[ i ] = ((ColumnRef2)values[ i ]).getName();

          if (aliases[ i ] == null) {
            aliases[ i ] = (String)values[ i ];
          }
        }
      }
    }

    // Convert in to constant
    ExpressionOps.convertInto(values, values, config.prefetchCount, config.charset);

    // Construct the in
    pivotCall = ExprNode.createIn(new ColumnRef2(column), null, values);

    // Construct value names
    valueNames = new String [values.length];

    // valueNames and aliases line up index for index with the IN values. A missing alias reuses
    // the same String instance, so aliases[i] == valueNames[i] by reference means no explicit
    // alias was given.
    for (int i = 0; i < values.length; i++) {
      valueNames[ i ] = ValueConverter.toString2(values[ i ], config.charset);

      if (aliases[ i ] == null) {
        aliases[ i ] = valueNames[ i ];
      }
    }
  }

  /**
   * Statically rewrites the input statement into a partial select statement.
   * @param plan          the input statement
   * @return the plan of the pivoted output
   * @throws SQLException if there is an error
   */
  protected QueryNode rewritePlan(QueryNode plan) throws SQLException {
    // These lists are created on demand because the code below adds to them unconditionally.
    if (plan.extras == null) {
      plan.extras = new ObjectList();
    }

    if (plan.extraArgs == null) {
      plan.extraArgs = new ObjectList();
    }

    // The contains check keeps the IN call from being added twice when the same plan is rewritten
    // again.
    if (!plan.extraArgs.contains(pivotCall)) {
      plan.extraArgs.add(pivotCall);
    }

    if (plan.extraValues == null) {
      plan.extraValues = new ObjectList();
    }

    // The owner replaces the first source, so the rewritten plan reads from it.
    plan.buffer.setAt(0, owner);

    // Computing invisible extras
    ObjectList columns2 = new ObjectList(0);
    pivotSlots = new ObjectList(16);

    // The select keys are sorted here. References naming an IN value become pivot slots, other
    // references become extras, copyable keys are grouping columns, and GROUP BY * is expanded.
    for (int i = 0; i < plan.keys.size(); i++) {
      Object extra = plan.keys.get(i);

      if (extra instanceof ColumnRef2) {
        ColumnRef2 ref = (ColumnRef2)extra;

        // This extra occupies a pivot slot
        int slot = ArrayUtil.indexOfIgnoreCase(valueNames, ref.getName());

        // The match is case-insensitive. The key is set to null instead of removed, so later
        // select indexes stay equal to the indexes recorded in pivotSlots.
        if (slot >= 0) {
          pivotSlots.add(new Object [ ] { new int [ ] { i, slot }, extra });
          plan.keys.setAt(i, null);
        }
        // Otherwise the extra might be keyed
        else if (plan.extras.indexOf(extra) < 0) {
          plan.extras.add(extra);
        }

        // Each reference, slot or not, gets an output column rebuilt from its text, with its
        // alias.
        ColumnRef2 ref2 = new ColumnRef2(ref.getText());
        ref2.setAlias(ref.getAlias());
        columns2.add(ref2);
      }
      // GROUP BY columns
      else if (extra != null) {
        // GROUP BY *
        if (extra instanceof String [ ]) {
          // After removeAt, i is stepped back so the element shifted into position i is not
          // skipped. The copyable extras appended below are visited later by this same loop.
          plan.keys.removeAt(i);
          i--;

          // Add the copyable extras not keyed yet
          for (int j = 0; j < plan.extras.size(); j++) {
            Object extra2 = plan.extras.get(j);

            if ((extra2 instanceof CopyableObject) && !plan.keys.contains(extra2)) {
              plan.keys.add(extra2);
            }
          }
        }
        // GROUP BY column-name
        else if (extra instanceof CopyableObject) {
          if (plan.extras.indexOf(extra) < 0) {
            plan.extras.add(extra);
          }

          columns2.add(((CopyableObject)extra).clone());
        }
      }
    }

    // No GROUP BY clause
    if ((plan.extras.size() == 0) && (owner instanceof IndexedResultSet)) {
      IndexedResultSet rs = (IndexedResultSet)owner;

      ObjectList parentColumns = rs.parent.query.extras;

      if (parentColumns != null) {
        for (int i = 0; i < parentColumns.size(); i++) {
          Object extra = parentColumns.get(i);
          int index = rs.parent.query.keys.indexOf(extra);

          if (index >= 0) {
            Object entry = rs.parent.query.keys.get(index);

            if (entry instanceof ColumnRef2) {
              ColumnRef2 ref = (ColumnRef2)entry;
              String name = ref.getAlias();

              if (name == null) {
                name = ref.getName();
              }

              ColumnRef2 ref2 = new ColumnRef2(name);

              // Skip the pivot column itself
              if (pivotCall.left.equals(ref2)) {
                continue;
              }

              columns2.add(ref2);

              // Group by this column as well
              ref2 = new ColumnRef2(name);

              if (plan.keys.indexOf(ref2) < 0) {
                plan.keys.add(ref2);

                if (plan.extras.indexOf(ref2) < 0) {
                  plan.extras.add(ref2);
                }
              }
            }
          }
        }
      }
    }

    // Aggregating function
    while (plan.extras.contains(pivotCall.left)) {
      plan.extras.remove(pivotCall.left);
    }

    plan.extras.add(pivotCall.left);
    plan.keys.add(aggregateFunc);
    plan.keys.add(pivotCall.left);

    // Convert the columns2
    while (columns2.contains(pivotCall.left)) {
      columns2.remove(pivotCall.left);
    }

    // When no select column names an IN value, each alias becomes one trailing output column, in
    // IN order.
    if (pivotSlots.size() == 0) {
      for (int i = 0; i < aliases.length; i++) {
        columns2.add(new ColumnRef2(aliases[ i ]));
      }
    }

    // Synchronize with upper-level plan
    this.plan = plan;
    // The returned plan selects columns2 from this table only. The rewritten input plan is kept
    // for bindColumns.
    ObjectList output = new ObjectList(1);
    output.add(this);
    QueryNode result = new QueryNode(null, null, columns2, null);
    result.buffer = output;
    return result;
  }

  /**
   * Statically binds columns against the output of the input statement and the expanded schema
   * after applying pivot.
   * @param columns       the column space of the input statement
   * @throws SQLException if there is an error
   */
  protected void bindColumns(CacheHolder columns, CacheHolder state, int fetchMode,
      StorageConfig config) throws SQLException {

    // Extract the intermediate result set
    RowState table = new RowState(state);

    // The children are lent to the intermediate table only for createPlan. They are detached from
    // columns afterwards whether or not plan creation succeeds.
    try {
      if (columns.children != null) {
        table.children = columns.children;
      }

      executor = CacheUtil.createPlan(
        0,
        null,
        plan,
        table,
        fetchMode,
        true,
        config);
    }
    finally {
      if (columns.children != null) {
        columns.children = null;
      }
    }

    // Only fixed-length types are coerced to the pivot column type. Variable-length values are
    // compared as they are.
    int lType = SqlValues.getSqlType(pivotCall.left);

    // Convert the pivot values to the type of the pivot column
    if (!ExpressionOps.isVariableLength(lType)) {
      // Values of in
      if (pivotCall.opCode == 1081) {
        // Coercion writes into the same array the IN call holds, so later evaluation sees the
        // coerced values.
        Object [] values = (Object [ ])pivotCall.right;

        for (int i = 1; i < values.length; i++) {
          int rType = SqlValues.getSqlType(values[ i ]);

          if (rType != lType) {
            values[ i ] = TypeCoercion.coerce(
              lType,
              values[ i ],
              config.prefetchCount,
              config.charset);
          }
        }
      }
      else {
        int rType = SqlValues.getSqlType(pivotCall.right);

        if (rType != lType) {
          pivotCall.right = TypeCoercion.coerce(
            lType,
            pivotCall.right,
            config.prefetchCount,
            config.charset);
        }
      }
    }

    // Decode the columns2
    columns2 = new ColumnInfo [ table.values.length - 2 +
        (pivotSlots.size() > 0 ? 0 : aliases.length) ];

    // All values except the aggregate and pivot tail are decoded one for one. For example, 4
    // values (2 grouping columns plus the tail) and 3 aliases without slots give 4-2+3 = 5
    // columns, with the pivot columns at 2, 3 and 4.
    for (int i = 0; i < table.values.length - 2; i++) {
      this.columns2[ i ] = ColumnDescriptor.toColumn(table.values[ i ], config.charset);
    }

    // Every pivot column takes its type, class, schema and catalog from the aggregate column.
    ColumnInfo aggr = ColumnDescriptor.toColumn(table.values[ table.values.length - 2 ], config.charset);

    if (pivotSlots.size() > 0) {
      for (int i = 0; i < pivotSlots.size(); i++) {
        Object [ ] entry = (Object [ ])pivotSlots.get(i);
        // A slot column replaces the decoded column at its original select position. Its IN value
        // index becomes the column's index.
        int index = ((int [ ])entry[ 0 ])[ 0 ];
        int slot = ((int [ ])entry[ 0 ])[ 1 ];
        ColumnRef2 ref = (ColumnRef2)entry[ 1 ];

        this.columns2[ index ] = new ColumnInfo(
          null,
          slot,
          ref.getName(),
          aggregateFunc.count(),
          1,
          aggr.getType(),
          aggr.getClassName(),
          aggr.getAlternateLabel(),
          aggr.getCatalogName());

        if (ref.getAlias() != null) {
          this.columns2[ index ].setColumnLabel(ref.getAlias());
        }

        if (aliases[ slot ] != valueNames[ slot ]) {
          this.columns2[ index ].setBaseName(valueNames[ slot ]);
        }
      }
    }
    else {
      for (int i = 0; i < aliases.length; i++) {
        int index = table.values.length - 2 + i;

        this.columns2[ index ] = new ColumnInfo(
          null,
          i,
          aliases[ i ],
          aggregateFunc.count(),
          1,
          aggr.getType(),
          aggr.getClassName(),
          aggr.getAlternateLabel(),
          aggr.getCatalogName());

        // Reference inequality means an explicit alias was given, so the value string is kept as
        // the base name.
        if (aliases[ i ] != valueNames[ i ]) {
          this.columns2[ index ].setBaseName(valueNames[ i ]);
        }
      }
    }

    super.setColumns(columns2, false, config.charset);
  }

  protected ResultSet openResultSet() throws SQLException {
    // The rows are built once and cached. The executor is dropped after the first build, so later
    // calls return the cache.
    if (resultSet == null) {

      // Retrieve from the delegate result set
      AbstractResultSet result = CacheUtil.openResult(
        false,
        executor,
        new QueryState(""),
        null,
        0,
        0,
        false,
        false,
        executor.resource.session.config);

      // Convert to row-sequential format
      ObjectList rows = new ObjectList();
      int length = getColumnCount();
      Object [ ] array = new Object [length];
      Object [ ] old = null;
      // The pivot value sits at values.length-1 and the aggregate at values.length-2; the JDBC
      // reads below add 1 because columns are 1-based.
      Object [ ] values = ((RowState)executor.resource).values;
      IntList scalar = new IntList(values.length - 2);
      int idx = values.length - 1;
      int val = values.length - 2;

      // Only non-null leading values count as scalar columns. Slot positions are removed next
      // because they receive aggregates instead.
      for (int i = 0; i < values.length - 2; i++) {
        if (values[ i ] != null) {
          scalar.add(i);
        }
      }

      if (pivotSlots.size() > 0) {

        // We remove the scalar columns out of pivot group
        for (int i = 0; i < pivotSlots.size(); i++) {
          scalar.removeValue(((int [ ])((Object [ ])pivotSlots.get(
              i))[ 0 ])[ 0 ]);
        }
      }

      int [ ] scalar2 = scalar.toArray();

      // Fold consecutive rows with equal scalar columns into one output row
      while (result.next()) {
        // A row is dropped when its pivot value is null or names no output column.
        String pivot = result.getString(idx + 1);
        ColumnDescriptor c = (pivot == null) ? null : lookupColumn(pivot);

        if (c == null) {
          continue;
        }

        // Result set columns are 1-based
        for (int i = 0; i < scalar2.length; i++) {
          array[ scalar2[ i ] ] = result.getObject(scalar2[ i ] + 1);
        }

        // Reuse or new?
        boolean aside = false;

        // Only adjacent rows fold, so rows of one group must arrive consecutively. With scalars
        // A,A,B the rows (A,x), (A,y), (B,x) give two rows: A with x and y, and B with x. With no
        // scalar columns, everything folds into one row.
        if (old != null) {
          for (int i = 0; i < scalar2.length; i++) {

            // This is a new row
            if (!ValueConverter.valuesEqual(array[ scalar2[ i ] ], old[ scalar2[ i ] ], false)) {
              aside = true;

              break;
            }
          }
        }
        else {
          aside = true;
        }

        // Cache new row
        if (aside) {
          // The stored array stays referenced by old, so later folds write into the row already in
          // rows.
          array[ c.getCachedHash() ] = result.getObject(val + 1);
          rows.add(array);
          old = array;

          // Open a new one
          array = new Object [length];
        }

        // Reuse old one
        else {
          old[ c.getCachedHash() ] = result.getObject(val + 1);
        }
      }

      result.close();

      // Create result set object
      resultSet = new SerializableRowSet(columns2, rows,
          executor.resource.session.config.settings);

      // Release source resultset
      try {
        // The finally clause clears executor even if release throws, so closeCursor never releases
        // it twice.
        executor.release(-1);
      }

      // Ensure we set it to null
      finally {
        executor = null;
      }
    }

    return resultSet;
  }

  protected void closeCursor(int mode) throws SQLException {
    super.closeCursor(mode);

    // Close previous built resources
    if (executor != null) {
      try {
        executor.release(mode);
      }
      finally {
        executor = null;
      }
    }

    if (resultSet != null) {
      try {
        resultSet.close();
      }
      catch(SQLException ex) {
        // The finally clause still runs on this return, so resultSet is cleared even when close
        // fails.
        return;
      }
      finally {
        resultSet = null;
      }
    }
  }
}
