/*
 * Pivots a source: an aggregate is computed per group and pivot key, then spread into one output
 * column per distinct key. The constructor builds the pivot condition from the static and dynamic
 * pivot values. buildPlan rewrites the caller's select into an inner query and returns an outer
 * select over this object. link compiles that inner query, converts the static pivot values to the
 * pivot column's type and builds the output columns. getResultSet runs the inner query once and
 * folds its rows into cached pivoted rows. Each step relies on fields set by the one before, so
 * buildPlan must run before link and link before getResultSet.
 */
package com.valsalia.sql;

import com.valsalia.country.Expression;
import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.ExecutionContext;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectMap;
import com.dorlafen.global.CloneableValue;
import com.dorlafen.global.ValueUtil;
import com.dorlafen.json.JsonList;
import com.dorlafen.sql.Column;
import com.dorlafen.sql.ListResultSet;
import com.dorlafen.sql.BaseResultSet;
import com.dorlafen.sql.TypeUtil;
import com.valsalia.country.AggregateFunction;
import com.valsalia.country.CompositeValue;
import com.valsalia.country.Operators;
import com.valsalia.country.SqlExpr;
import com.valsalia.country.ValueConverter;
import com.valsalia.country.ValueRef;
import java.sql.ResultSet;
import java.sql.SQLException;

class AggregateStatement extends DerivedTable {
   /**
    * Aggregate created by name from the constructor's arguments; its type becomes the type of
    * every new pivot column.
    */
   private AggregateFunction aggFunction;

   /**
    * The pivot condition: the single condition when there is one, otherwise all of them wrapped in
    * a CompositeValue with code 1043. link walks its parts to convert values.
    */
   private Expression aggExpr;

   /**
    * Filled by buildPlan with one entry per select reference that names a pivot value, holding
    * {select position, pivot index} and the original ValueRef. When it has entries, only those
    * pivot values become columns; otherwise every static pivot label does.
    */
   private ExprList replacedSlots;

   /**
    * Column made from the inner query's aggregate slot; new pivot columns copy its length, display
    * size, scale and flags.
    */
   private Column rowIdColumn;

   /**
    * Maps label text to its column, so keys that share a label reach the same column.
    */
   private ObjectMap nameIndex;

   /**
    * Maps pivot key text to its column. getResultSet looks up each inner row's key here, and a key
    * already present gets no second column.
    */
   private ObjectMap keyIndex;

   /**
    * Throws when the name does not yield an aggregate. The last dynamicCount entries of
    * pivotValues are already conditions and are used as they are. Any leading static values are
    * gathered into one IN condition on the pivot column. For example, five values of which two are
    * dynamic give three conditions: one IN over the first three values, then the two dynamic ones.
    */
   protected AggregateStatement(final Object source, final String functionName, final Object argument, final ColumnRef column, final ExprList items, final String alias, final ConnectOptions options) throws SQLException {
      super(true, source, alias, column, items, options);
      this.aggFunction = AggregateFunction.createByName(functionName, false, new Object[]{argument});
      if(this.aggFunction == null) {
         throw ExceptionFactory.create(functionName + " isn't an aggregate function", 139299);
      }

      // The array has one slot for the static values when there are any, plus one per dynamic
      // entry.
      SqlExpr[] conditions = new SqlExpr[(this.pivotValues.length > this.dynamicCount ? 1 : 0) + this.dynamicCount];
      int next = 0;
      if(this.pivotValues.length > this.dynamicCount) {
         conditions[next++] = SqlExpr.createIn(this.pivotColumn, null, (Object[]) ArgumentUtil.copyRange(this.pivotValues, 0, this.pivotValues.length - this.dynamicCount, this.pivotValues.length - this.dynamicCount));
      }

      for(int i = this.pivotValues.length - this.dynamicCount; i < this.pivotValues.length; ++i) {
         conditions[next++] = (SqlExpr)this.pivotValues[i];
      }

      if(conditions.length == 1) {
         this.aggExpr = conditions[0];
      } else {
         this.aggExpr = new CompositeValue(1043, conditions);
      }
   }

   /**
    * Rewrites plan in place into the inner query and returns an outer select whose only table is
    * this object. Select references that name a pivot value are blanked. Other references and
    * cloneable expressions join the having list, which serves as the grouping list, and are copied
    * to the outer columns. The pivot column ends up last in the having list and, after the
    * aggregate, last in the select. link and getResultSet rely on that layout.
    */
   protected SelectClause buildPlan(final SelectClause plan) throws SQLException {
      if(plan.having == null) {
         plan.having = new ExprList();
      }

      if(plan.limit == null) {
         plan.limit = new ExprList();
      }

      // The contains check keeps the pivot condition from being added to the limit list twice.
      if(!plan.limit.contains(this.aggExpr)) {
         plan.limit.add(this.aggExpr);
      }

      if(plan.options == null) {
         plan.options = new ExprList();
      }

      // The first table is replaced by the pivot's source, so the inner query reads from it.
      plan.tables.set(0, this.source);
      ExprList outerColumns = new ExprList(0);
      this.replacedSlots = new ExprList(16);

      for(int i = 0; i < plan.columns.size(); ++i) {
         Object item = plan.columns.get(i);
         if(item instanceof ValueRef) {
            ValueRef ref = (ValueRef)item;
            // A reference that matches a pivot value is set to null in the inner select. Its
            // position and pivot index are kept so that link builds just that column and labels it
            // with the alias.
            int pivotIndex = this.findPivotIndex(ref.getName(), true);
            if(pivotIndex >= 0) {
               this.replacedSlots.add(new Object[]{new int[]{i, pivotIndex}, item});
               plan.columns.set(i, (Object)null);
            } else if(plan.having.indexOf(item) < 0) {
               plan.having.add(item);
            }

            // Every reference, pivot or not, is copied with its alias into the outer list.
            ValueRef copy = new ValueRef(ref.getName());
            copy.setAlias(ref.getAlias());
            outerColumns.add(copy);
         } else if(item != null) {
            if(item instanceof String[]) {
               // a wildcard is replaced by the grouping expressions
               plan.columns.removeAt(i);
               i--;

               for(int k = 0; k < plan.having.size(); ++k) {
                  Object group = plan.having.get(k);
                  if(group instanceof CloneableValue && !plan.columns.contains(group)) {
                     plan.columns.add(group);
                  }
               }
            } else if(item instanceof CloneableValue) {
               if(plan.having.indexOf(item) < 0) {
                  plan.having.add(item);
               }

               outerColumns.add(((CloneableValue)item).clone());
            }
         }
      }

      // With no grouping taken from the select list, grouping falls back to the derived source's
      // own groups. Each group that is also a ValueRef in its select list is grouped by alias, or
      // by name when there is none, unless it is the pivot column.
      if(plan.having.size() == 0 && this.source instanceof QueryResultBase) {
         QueryResultBase derived = (QueryResultBase)this.source;
         ExprList groups = derived.owner.statement.having;
         if(groups != null) {
            for(int i = 0; i < groups.size(); ++i) {
               Object group = groups.get(i);
               int position = derived.owner.statement.columns.indexOf(group);
               if(position >= 0) {
                  Object column = derived.owner.statement.columns.get(position);
                  if(column instanceof ValueRef) {
                     ValueRef ref = (ValueRef)column;
                     String name = ref.getAlias();
                     if(name == null) {
                        name = ref.getName();
                     }

                     ValueRef outerRef = new ValueRef(name);
                     if(!this.pivotColumn.equals(outerRef)) {
                        outerColumns.add(outerRef);
                        ValueRef innerRef = new ValueRef(name);
                        if(plan.columns.indexOf(innerRef) < 0) {
                           plan.columns.add(innerRef);
                           if(plan.having.indexOf(innerRef) < 0) {
                              plan.having.add(innerRef);
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Earlier copies of the pivot column are removed so it appears exactly once, at the end of
      // the having list.
      while(plan.having.contains(this.pivotColumn)) {
         plan.having.remove(this.pivotColumn);
      }

      plan.having.add(this.pivotColumn);
      this.pivotColumn.clearOverride();
      // The aggregate and the pivot column end the inner select, so in each inner row the value is
      // second to last and the key is last.
      plan.columns.add(this.aggFunction);
      plan.columns.add(this.pivotColumn);

      // The pivot column itself is kept out of the outer select.
      while(outerColumns.contains(this.pivotColumn)) {
         outerColumns.remove(this.pivotColumn);
      }

      // Without explicit pivot references, the outer list gets one reference per static pivot
      // label. With dynamic values the final columns are not known yet, so the whole outer list
      // becomes a single wildcard over this object's name.
      if(this.replacedSlots.size() == 0) {
         for(int i = 0; i < this.pivotLabels.length - this.dynamicCount; ++i) {
            Object label = this.pivotLabels[i];
            if(label instanceof String) {
               label = new ValueRef((String)label);
            }

            outerColumns.add(label);
         }

         if(this.dynamicCount > 0) {
            String[] allColumns = new String[]{this.getName()};
            outerColumns.clear();
            outerColumns.add(allColumns);
         }
      }

      // The rewritten plan is kept for link; the outer plan is returned to the caller.
      this.query = plan;
      ExprList sources = new ExprList(1);
      sources.add(this);
      SelectClause outerPlan = new SelectClause(null, null, outerColumns, null);
      outerPlan.tables = sources;
      return outerPlan;
   }

   /**
    * Compiles the inner query built by buildPlan, then derives the output columns: one per leading
    * inner slot, then one per pivot key. With dynamic values, getResultSet runs at once, since
    * those columns only appear from the inner rows.
    */
   protected void link(final QueryState outer, final QueryState inner, final int mode) throws SQLException {
      ChildStatement child = new ChildStatement(inner);

      try {
         // The outer state's blobs are lent to the child for the build and cleared from the outer
         // state afterwards, even when the build throws.
         if(outer.blobs != null) {
            child.blobs = outer.blobs;
         }

         this.subQuery = CursorUtil.buildQuery(0, null, this.query, child, mode, true, this.getOptions());
      } finally {
         if(outer.blobs != null) {
            outer.blobs = null;
         }

      }

      Object[] parts;
      if(this.aggExpr instanceof CompositeValue) {
         parts = ((CompositeValue)this.aggExpr).values;
      } else {
         parts = new Object[]{this.aggExpr};
      }

      // bring the listed pivot values to the type of the pivot column
      for(int i = 0; i < parts.length - this.dynamicCount; ++i) {
         // Only the static parts are converted, skipping the dynamic conditions at the end, and
         // only when the pivot column's type does not accept any type. For code 1081, the right
         // side is an operand array whose first entry is skipped and the rest are converted.
         // Otherwise the single right operand is converted. Values already of the key type are
         // left as they are.
         int keyType = TypeUtil.typeOf(this.pivotColumn);
         if(!Operators.acceptsAnyType(keyType)) {
            SqlExpr expr = (SqlExpr)parts[i];
            if(expr.op == 1081) {
               Object[] operands = (Object[])expr.right;

               for(int k = 1; k < operands.length; ++k) {
                  if(TypeUtil.typeOf(operands[k]) != keyType) {
                     operands[k] = ValueConverter.convert(keyType, operands[k], this.getOptions().mode, this.getOptions().encoding);
                  }
               }
            } else if(TypeUtil.typeOf(expr.right) != keyType) {
               expr.right = ValueConverter.convert(keyType, expr.right, this.getOptions().mode, this.getOptions().encoding);
            }
         }
      }

      ExprList columns = new ExprList();

      // The last two inner slots hold the aggregate value and the key; the slots before them
      // become output columns in order.
      for(int i = 0; i < child.rowValues.length - 2; ++i) {
         columns.add(ResultValue.toColumn(child.rowValues[i], this.getOptions().encoding));
      }

      this.rowIdColumn = ResultValue.toColumn(child.rowValues[child.rowValues.length - 2], this.getOptions().encoding);
      // New maps on each link, so keys and labels do not carry over from an earlier call.
      this.nameIndex = new ObjectMap(16, true);
      this.keyIndex = new ObjectMap(16, true);
      if(this.replacedSlots.size() > 0) {
         for(int i = 0; i < this.replacedSlots.size(); ++i) {
            Object[] entry = (Object[])this.replacedSlots.get(i);
            int pivotIndex = ((int[])entry[0])[1];
            ValueRef ref = (ValueRef)entry[1];
            Column column = this.getColumnSlot(pivotIndex, columns.size());
            // getColumnSlot returns null for a key seen before and a 1134-typed column for a label
            // already in use; neither is added again.
            if(column != null && column.getType() != 1134) {
               columns.add(column);
               if(ref.getAlias() != null) {
                  column.setLabel(ref.getAlias());
               }
            }
         }
      } else {
         for(int i = 0; i < this.pivotLabels.length - this.dynamicCount; ++i) {
            Column column = this.getColumnSlot(i, columns.size());
            if(column != null && column.getType() != 1134) {
               columns.add(column);
            }
         }
      }

      super.setColumns(columns.toArray(), false, this.getOptions().encoding);
      if(this.dynamicCount > 0) {
         this.getResultSet();
      }

   }

   /**
    * Returns the output column for one pivot key and creates it at position when needed. Static
    * indexes resolve their own pivot value; indexes in the dynamic range resolve dynamicValue,
    * which the caller sets first. A key whose text has been seen before gives null. A new key with
    * a label already in use shares that column, which switches to type 1134 with scale 0.
    * Otherwise a new column is registered under both the key and the label.
    */
   private Column getColumnSlot(final int pivotIndex, final int position) throws SQLException {
      Object key;
      if(pivotIndex < this.pivotValues.length - this.dynamicCount) {
         key = Operators.resolve(this.pivotValues[pivotIndex], this.getOptions().mode, this.getOptions().encoding);
      } else {
         key = Operators.resolve(this.dynamicValue, this.getOptions().mode, this.getOptions().encoding);
      }

      String keyText = ValueUtil.toText(key, this.getOptions().encoding);
      if((Column)this.keyIndex.get(keyText) != null) {
         return null;
      }

      String label = ValueUtil.toText(Operators.resolve(this.pivotLabels[pivotIndex], this.getOptions().mode, this.getOptions().encoding), this.getOptions().encoding);
      Column existing = (Column)this.nameIndex.get(label);
      if(existing != null) {
         // a label shared by several keys turns its column into a list column
         if(existing.getType() != 1134) {
            existing.setType(1134);
            existing.setScale(0);
            ResultValue[] resultColumns = this.getColumns();
            // When result columns are already set, the matching one is changed too, so both agree
            // on type and scale.
            if(resultColumns != null) {
               resultColumns[existing.getIndex()].setType(1134);
               resultColumns[existing.getIndex()].setScale(0);
            }
         }

         this.keyIndex.put(keyText, existing);
         return existing;
      }

      Column column = new Column(null, position, label, this.aggFunction.getType(), 1, this.rowIdColumn.getLength(), this.rowIdColumn.getDisplaySize(), this.rowIdColumn.getScale(), this.getOptions().encoding);
      column.setFlags(this.rowIdColumn.getFlags());
      this.keyIndex.put(keyText, column);
      this.nameIndex.put(label, column);
      return column;
   }

   /**
    * Runs the inner query once and caches the pivoted rows. An inner row whose grouping values
    * differ from the previous output row starts a new output row; otherwise its value is written
    * into that previous row under its key's column. Rows whose key has no column are dropped.
    * Afterwards the sub-query is released and cleared, and later calls return only the cached
    * result.
    */
   protected ResultSet getResultSet() throws SQLException {
      if(this.cachedResult == null) {
         BaseResultSet rows = CursorUtil.executeStatement(false, this.subQuery, new ExecutionContext(""), null, 0, 0, false, false, this.subQuery.resource.connection.connectionHandle);
         ExprList collected = new ExprList();
         int columnCount = this.getColumnCount();
         Object[] current = new Object[columnCount];
         Object[] previous = null;
         Object[] slots = ((ChildStatement)this.subQuery.resource).rowValues;
         IntList groupColumns = new IntList(slots.length - 2);
         int keyColumn = slots.length - 1;
         int valueColumn = slots.length - 2;

         // Grouping columns are the non-null slots before the last two, minus the select positions
         // that buildPlan blanked for pivot references.
         for(int i = 0; i < slots.length - 2; ++i) {
            if(slots[i] != null) {
               groupColumns.add(i);
            }
         }

         if(this.replacedSlots.size() > 0) {
            for(int i = 0; i < this.replacedSlots.size(); ++i) {
               groupColumns.removeValue(((int[])((Object[])this.replacedSlots.get(i))[0])[0]);
            }
         }

         int[] groupIndexes = groupColumns.toArray();

         while(rows.next()) {
            // JDBC columns are one-based, hence the +1 on each zero-based slot index.
            String key = rows.getString(keyColumn + 1);
            Column column = (Column)this.keyIndex.get(key);
            // With dynamic values, an unknown key that matches a pivot adds a column on the fly.
            // dynamicValue is set to the key, the column is appended, and the current row and last
            // collected row each grow by one null slot so their width matches the column count.
            if(column == null && this.dynamicCount > 0) {
               int pivotIndex = this.findPivotIndex(key, false);
               if(pivotIndex >= 0) {
                  this.dynamicValue.setValue(key);
                  column = this.getColumnSlot(pivotIndex, columnCount);
                  if(column.getType() != 1134) {
                     this.appendColumn(column, false, this.getOptions().encoding);
                     columnCount = this.getColumnCount();
                     current = ArgumentUtil.append(current, (Object)null);
                     if(previous != null) {
                        previous = ArgumentUtil.append(previous, (Object)null);
                        // The collected list still holds the old array, so its last entry is
                        // replaced with the grown one.
                        collected.set(collected.size() - 1, previous);
                     }
                  }
               }
            }

            if(column != null) {
               for(int i = 0; i < groupIndexes.length; ++i) {
                  current[groupIndexes[i]] = rows.getObject(groupIndexes[i] + 1);
               }

               // Only the previous output row is compared, so rows of one group merge only when
               // they arrive one after another.
               boolean newRow = false;
               if(previous != null) {
                  for(int i = 0; i < groupIndexes.length; ++i) {
                     if(!ValueUtil.valuesEqual(current[groupIndexes[i]], previous[groupIndexes[i]], false)) {
                        newRow = true;
                        break;
                     }
                  }
               } else {
                  newRow = true;
               }

               Object value = rows.getObject(valueColumn + 1);
               // In a list column, the second and later values for one output row are gathered
               // into a JsonList. ValueUtil 3 and 5 for keys 'A' and 'a' become [3, 5].
               if(column.getType() == 1134) {
                  // current's slot for this column is still empty here; a continuing row reads the
                  // value already stored in previous.
                  Object existing = newRow ? current[column.getIndex()] : previous[column.getIndex()];
                  if(existing != null) {
                     JsonList list;
                     if(existing instanceof JsonList) {
                        list = (JsonList)existing;
                     } else {
                        list = new JsonList();
                        list.add(existing);
                     }

                     list.add(value);
                     value = list;
                  }
               }

               // current is added and becomes previous, and a new array is allocated so the next
               // inner row cannot overwrite it.
               if(newRow) {
                  current[column.getIndex()] = value;
                  collected.add(current);
                  previous = current;
                  current = new Object[columnCount];
                  continue;
               }

               // Same group: the value goes into the previous output row, and current is reused
               // for the next comparison.
               previous[column.getIndex()] = value;
            }
         }

         rows.close();
         this.cachedResult = new ListResultSet(this.getColumns(), collected, this.subQuery.resource.connection.connectionHandle.encoding);

         try {
            // subQuery is cleared even when release throws.
            this.subQuery.release(-1);
         } finally {
            this.subQuery = null;
         }
      }

      return this.cachedResult;
   }

   /**
    * Releases the sub-query with the given state and closes the cached result, nulling each field
    * even when its cleanup throws. An SQLException from closing the cached result ends the method
    * quietly.
    */
   protected void closeWithState(final int state) throws SQLException {
      super.closeWithState(state);
      if(this.subQuery != null) {
         try {
            this.subQuery.release(state);
         } finally {
            this.subQuery = null;
         }
      }

      if(this.cachedResult != null) {
         try {
            this.cachedResult.close();
         } catch (SQLException e) {
            return;
         } finally {
            this.cachedResult = null;
         }
      }

   }
}
