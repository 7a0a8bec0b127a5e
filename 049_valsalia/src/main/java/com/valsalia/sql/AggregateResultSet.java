/*
 * Builds a pivoted result set: one aggregate of expr is computed per value of a sort expression,
 * which is restricted by an IN list, and each listed value becomes its own output column, followed
 * by one column for the sort expression. The constructor prepares the plan, execute builds the row
 * source and the column list, and openResultSet drains the source once into memory and then
 * releases it. findColumn can widen every parallel array with a column taken from the source table
 * between execute and openResultSet. closeCursor frees whatever is still held.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.FileOptions;
import com.valsalia.expression.AggregateFunction;
import com.valsalia.expression.Evaluator;
import com.valsalia.expression.ExprWrapper;
import com.valsalia.expression.ParamSet;
import com.valsalia.expression.Predicate;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.ColumnDef;
import com.valsalia.sql.common.HashUtil;
import com.valsalia.sql.common.RemoteResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;

class AggregateResultSet extends AbstractResultSet {

    /**
     * Holds sort IN (sList); execute evaluates its right side to name the value columns and then
     * converts that side to the left type.
     */
    private Predicate condition;
    /**
     * The number of IN values; it is also the index at which each in-memory row stores the sort
     * value.
     */
    private int valueCount;
    private QueryPlan2 source;
    private QueryPlan plan;
    private ColumnDef[] columns;
    private com.valsalia.sql.common.MemoryResultSet memoryResult;

    protected AggregateResultSet(Object object, String fName, String expr, String sort, ObjectList sList,String intf) throws SQLException{
        super(intf);
      // A one-entry list holding the source object, passed as the first argument to bind.
      ObjectList int0= new ObjectList(1);
      int0.add(object);

      ObjectList aggregateList= new ObjectList(2);
      AggregateFunction aggregate = AggregateFunction.create(
          fName, false,
          new Object[] {new ExprWrapper(expr)});
      // create returns null for a name that is not an aggregate, and that case becomes the
      // SQLException below.
      if (aggregate != null) {
        aggregateList.add(aggregate);
        aggregateList.add(new ExprWrapper(sort));

        ObjectList output= new ObjectList(2);
        output.add(new ExprWrapper(sort));
        // The IN list is given as an array of the caller's values.
        this.condition = Predicate.newIn(new ExprWrapper(sort),null,sList.toArray());
        this.plan= new QueryPlan(null, null, aggregateList, null);
        this.plan.bind(int0, this.condition, null, output, null, null);
      } else {
        throw SQLState.SQLException(fName + " isn't an aggregate function", 139299);
      }

    }

    /**
     * A name that is not already a column is looked up in the source's first table and appended as
     * an extra column. This only happens after execute has set source and before openResultSet has
     * built memoryResult. Every parallel array (slots, flags, indexes[0], blockInfo
     * values/nullFlags/offsets/rowOrder, columns) must grow by one in step, or their indexes fall out of
     * line.
     */
    protected BaseRecord findColumn(String name) throws SQLException {
        BaseRecord cd = super.findColumn(name);
        // A column is appended only when no column matched, the source is open and the memory
        // result is not yet built.
        if (cd == null && this.memoryResult == null && this.source != null) {
            // The name is looked up in the first cursor of the source's listener.
            cd = this.source.listener.cursors[0].findColumn(name);

            if (cd != null) {
                // append the column to the select list, the order list and the open source
                ExprWrapper w1= new ExprWrapper(name);
                w1.setTarget(cd);

                // w1 joins the plan operands and the state's slots, while w2 replaces the last
                // selector and goes into blockInfo; both point at the same column.
                this.plan.operands.add(w1);

                ExprWrapper w2= new ExprWrapper(name);
                w2.setTarget(cd);
                this.plan.selectors.set(
                    this.plan.selectors.size() - 1, w2);

                ExecutionState g2= (ExecutionState)this.source.listener;
                // slots grows by one, and the new last slot holds w1; indexes[0] records that slot
                // below.
                g2.slots = ArrayUtil.grow(g2.slots, 0, g2.slots.length, g2.slots.length + 1);
                g2.slots[g2.slots.length - 1] = w1;

                // dirty is grown only when it exists, so it stays the same length as slots.
                if (g2.dirty != null) {
                  g2.dirty = (boolean[]) ArrayUtil.growArray(g2.dirty, 0, g2.dirty.length, g2.dirty.length + 1);
                }

                this.source.indexes[0] = (int[]) ArrayUtil.growArray((Object) this.source.indexes[0],
                    0, this.source.indexes[0].length, this.source.indexes[0].length + 1);
                this.source.indexes[0][this.source.indexes[0].length - 1] = g2.slots.length -1;

                // the new column goes before the last entry, which stays last
                this.source.blockInfo.values = ArrayUtil.grow(this.source.blockInfo.values,0,this.source.blockInfo.values.length,
                    this.source.blockInfo.values.length + 1);
                // The old last entry moves one place right and w2 takes its place, so [a, b, z]
                // becomes [a, b, w2, z].
                this.source.blockInfo.values[this.source.blockInfo.values.length - 1] = this.source.blockInfo.values[this.source.blockInfo.values.length -2];
                this.source.blockInfo.values[this.source.blockInfo.values.length - 2] = w2;

                this.source.blockInfo.nullFlags = (boolean[]) ArrayUtil.growArray(this.source.blockInfo.nullFlags
                    , 0, this.source.blockInfo.nullFlags.length, this.source.blockInfo.nullFlags.length + 1);
                this.source.blockInfo.offsets = (int[]) ArrayUtil.growArray((Object) this.source.blockInfo.offsets, 0,
                    this.source.blockInfo.offsets.length, this.source.blockInfo.offsets.length + 1);
                this.source.blockInfo.rowOrder = (int[]) ArrayUtil.growArray((Object) this.source.blockInfo.rowOrder, 0, this.source.blockInfo.rowOrder.length,
                    this.source.blockInfo.rowOrder.length + 1);
                // The new rowOrder entry points at the last index of values, which now holds the
                // entry that was moved.
                this.source.blockInfo.rowOrder[this.source.blockInfo.rowOrder.length-1] = this.source.blockInfo.values.length -1;

                this.columns = (ColumnDef[]) ArrayUtil.growArray(this.columns, 0, this.columns.length,
                    this.columns.length + 1);
                // Each column's index equals its position in columns, so the new column gets
                // length minus one.
                this.columns[this.columns.length - 1] = new ColumnDef(null,
                    this.columns.length - 1, cd.getName(),
                    cd.getType(), cd.getNullable(),
                    cd.getColumnSize(), cd.getPrecision(),
                    cd.getScale(), cd.getAttributes());
                this.addColumn(this.columns[this.columns.length - 1]);
                // Returns this result set's own info for the appended column rather than the
                // source table's cd.
                cd = this.getColumnInfo(this.columns.length - 1);
            }
        }
        return cd;
    }

    protected void execute(ExecutionState g,StatementContext eng,ParamSet table,FileOptions options) throws SQLException{
        // Every execute builds a fresh state over the statement context and parameters.
        ExecutionState state = new ExecutionState(eng, table);

        try {
          // Cached values are lent to the new state and cleared from g in the finally block even
          // if building fails, so g never keeps them afterwards.
          if (g.cachedValues != null){
            state.cachedValues =g.cachedValues;
            state.dirty =g.dirty;
          }
            this.source = StatementSupport.buildSelectSource(0, null,
                this.plan, state,
                eng.getFetchSize(), true,options);
        } finally {
          if (g.cachedValues != null){
            g.cachedValues=null;
            g.dirty=null;
          }
        }

        // Slot 0 holds the aggregate and slot 1 holds the sort wrapper, following the order of the
        // constructor's aggregateList.
        AggregateFunction g3= (AggregateFunction)state.slots[0];
        ColumnDef cd = BaseRecord.fromAggregate(g3, options.encoding);

        // A single non-array result is wrapped, so IN ('A','B') gives an or of length 2 and IN
        // ('A') gives length 1.
        Object result = Predicate.evaluate(
            this.condition.operator, this.condition.right,options.cacheMode, options.encoding);
        Object[] or;
        if (result instanceof Object[]) {
          or = (Object[]) result;
        }
        else or = new Object[] {result};

        int leftType= HashUtil.sqlTypeOf(this.condition.left);
        // This conversion runs after or was taken, so the column labels use the values as
        // evaluated above, not the converted ones.
        if (!Evaluator.acceptsAnyType(leftType)) {
          // operator 36 holds its values in an array whose first element is skipped
          if (this.condition.operator == 36) {

            Object bs3[]= (Object[])this.condition.right;
            for(int i=1;i<bs3.length;i++)
              if ((HashUtil.sqlTypeOf(bs3[i]) !=leftType) ) {
                bs3[i]= Evaluator.convert(leftType,bs3[i],options.cacheMode,options.encoding);
              }

          } else {
            if (HashUtil.sqlTypeOf(this.condition.right) !=leftType){
              this.condition.right=Evaluator.convert(leftType,this.condition.right,options.cacheMode,options.encoding);
            }
          }
        }

        ExprWrapper wrapper = (ExprWrapper)state.slots[1];
        ColumnDef aggr = (ColumnDef) wrapper.getTarget();

        this.valueCount = or.length;
        // With values 'A' and 'B', columns becomes [A, B, sort column], length 3.
        this.columns = new ColumnDef[this.valueCount + 1];
        for (int i = 0; i < this.valueCount; i++) {
            // Each value column takes its type from the aggregate, is marked nullable 1, and takes
            // size, precision and scale from cd.
            this.columns[i] = new ColumnDef(null, i,
                ValueConverter.toText(or[i], options.encoding),
                g3.getType(), 1,
                cd.getColumnSize(),
                cd.getPrecision(),cd.getScale(),cd.getAttributes()
            );
        }

        this.columns[or.length] = new ColumnDef(null, or.length,
                                aggr.getName(),
                                aggr.getType(), aggr.getNullable(),
                                aggr.getColumnSize(),
                                aggr.getPrecision(),aggr.getScale(),aggr.getAttributes()
        );
        // The finished column list is handed to the base result set together with the connection's
        // encoding.
        super.setColumns(this.columns, false,options.encoding);
    }

    protected ResultSet openResultSet() throws SQLException {
        // The memory result is built only once; later calls return the same object.
        if (this.memoryResult == null) {
            RemoteResultSet crs = StatementSupport.openResultSet(
                false, this.source, false, this.source.listener.owner.connection.getFileOptions());
            ObjectList objectList = new ObjectList();
            BaseRecord field2;
            // columnCount is fixed here and sizes every row buffer filled below.
            int columnCount = this.getColumnCount();

            int mc= crs.getColumnCount();

            Object[] newValues= new Object[columnCount];
            Object[] oldValues= null;
            boolean cyc;
            try {
            while (crs.next()) {
                // Source column 2 is the sort value, used as the name of the value column to fill;
                // a row whose value finds no column is skipped.
                field2= this.findColumn(crs.getString(2));
                if (field2 != null) {
                  for (int i = 2; i <= mc; i++) {
                    // Source columns 2 to mc go from index valueCount onward, with the sort value
                    // first and any extra columns after it; column 1, the aggregate, is placed
                    // separately below.
                    newValues[valueCount+i-2]= crs.getObject(i);
                  }
                  // a row whose sort values equal the previous row's is merged into that row
                  cyc=true;
                  // Example with valueCount 3 and columnCount 6: if indexes 5 and 4 both equal the
                  // previous row's, i reaches 4 = valueCount+1 and the row is merged. Without
                  // extra columns, every source row starts a new output row.
                  if (columnCount-valueCount!=1&&oldValues!=null) {
                    for(int i=columnCount-1;i>valueCount&&ValueConverter.valuesEqual(newValues[i],oldValues[i]);i--) {
                      if (i==valueCount+1) {
                        cyc=false;
                      }
                    }
                  }

                  if (cyc) {
                    // A new output row gets the aggregate in the matched column and becomes the
                    // row that later rows may merge into.
                    newValues[field2.getIndex()]= crs.getObject(1);
                    objectList.add((Object) newValues);
                    oldValues= newValues;
                    newValues= new Object[columnCount];
                    continue;
                  }
                  // A merged row only writes its aggregate into the matching column of the
                  // previous output row.
                  oldValues[field2.getIndex()]= crs.getObject(1);
                }
            }
            } finally {
            // The source cursor is closed even when reading fails.
            crs.close();
            }

            this.memoryResult = new com.valsalia.sql.common.MemoryResultSet(this.columns, objectList,
                this.source.listener.owner.connection.getFileOptions().encoding);
            try {
              // The source is released with -1 and nulled even if the release throws, which also
              // stops findColumn from extending the plan.
              this.source.releaseWith( -1);
            }finally {
              this.source= null;}
        }
        return this.memoryResult;
    }

    /**
     * Releases the source, then closes the memory result, ignoring its close error; both are
     * nulled, so a repeated call does nothing.
     */
    protected void closeCursor(int from) throws SQLException {
        if (this.source != null){
          try {
              source.releaseWith(from);
          }finally {
              source= null;
          }
        }
        if (this.memoryResult != null) {
            try {
                this.memoryResult.close();
            } catch(SQLException nse){}
            finally {
              this.memoryResult= null;
            }
        }
    }

}
