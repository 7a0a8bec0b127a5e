/*
 * Records, for each column slot, whether a value is present, its operator code and its value,
 * along with the expressions seen and the sorted keys of their specs. addValue fills slots from
 * one ValueHolder, and merge folds another optimizer's slots in behind this table's columns.
 * emitCode then turns the collected state into a FilterCondition step and a Predicate plan,
 * appended to the given lists. The three slot arrays share one length, fixed by the count given to
 * the constructor.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.IntList;
import com.valsalia.country.SqlExpr;
import com.valsalia.country.ValueRef;

/**
 * ExpressionOptimizer represents the optimized information during deal with a
 * expression list.
 * <p>
 */
public class ExpressionOptimizer {
    private TableMetaData columns;
    public ExpressionOptimizer(TableMetaData columns,int count){
        this.columns = columns;
        this.valueList=new ExprList();
        // present, types and values are parallel arrays indexed by the slot that getColumnFlags
        // returns. count must exceed every slot used here and, for merge, must cover this table's
        // column count plus the other's.
        this.present = new boolean[count];
        this.types = new int[this.present.length];
        this.values = new Object[this.present.length];
        this.stack= new IntList(5);
     }

     protected boolean[] present;
     protected int[] types=null;
     protected Object[] values = null;
     protected IntList stack;
     protected ExprList valueList;
     protected boolean hasDefault;

     protected TableMetaData getColumns() {
         return columns;
     }


     protected void addValue(int flags,ValueHolder vh) throws SQLException {
         if (vh.value instanceof SqlExpr) {
             valueList.add(vh.value);
             SqlExpr exp=(SqlExpr)vh.value;
             // A SqlExpr covering several columns fills one slot per element of its right side,
             // looked up through getColumnFlags at flags, flags+1 and so on.
             if((exp.left instanceof Object[])&&(exp.op!=1081))
             {
                 Object[] fff=(Object[])exp.right;
                 for(int z=0;z<fff.length;z++){
                     int j = getColumns().getColumnFlags(flags + z);
                     this.present[j] = true;
                     this.types[j] = exp.op;
                     this.values[j] = fff[z];
                 }
             }
             else
             {
                 int i = getColumns().getColumnFlags(flags);
                 this.present[i] = true;
                 this.types[i] = exp.op;

                 //Value has a default value
                 if (vh.data != null) {
                     this.values[i] = vh.data;
                     hasDefault = true;
                 }
                 else {
                     this.values[i] = exp.right;
                 }
             }
         }
         else if (vh.value instanceof Object[]) {
             int x = 0;
             Object[] list = (Object[]) vh.value;
             // Each list element takes the next flag after flags, so a three-element list at flags
             // 4 fills the slots for 4, 5 and 6.
             for (int i = 0; i < (list.length ); i++) {
                 valueList.add(list[i]);
                 int u=flags + x;
                 int j=getColumns().getColumnFlags(u);
                 this.present[j] = true;
                 this.types[j] = 1036;
                 this.values[j] = Boolean.TRUE;

                 x  += 1;
             }
         }
         else if (vh.value instanceof ValueRef) {
             valueList.add(vh.value);
             int k = getColumns().getColumnFlags(flags);
             this.present[k] = true;
             this.types[k] = 1036;
             this.values[k] = Boolean.TRUE;
         }
         else {
             throw ExceptionFactory.create("Inner error on optimize expression " +
                                                   vh.value, 393216);
         }

         stack.addAll(vh.spec.keys);

         // The keys are sorted after every add, so the stack stays ordered across addValue and
         // merge calls.
         this.stack.sort();
     }




    /**
     * Merge other in this if no any conflict.Otherwise,{@link ExceptionFactory ExceptionFactory} will throw.
     */
     protected void merge(ExpressionOptimizer other) throws SQLException {
         for (int i = 0;
              i < other.getColumns().getColumnCount();
              i++) {
             if (other.present[i]) {
                 // Slot i of other lands at i plus this table's column count, so with 4 columns
                 // here, other's slot 1 goes to slot 5. A slot already filled there raises an
                 // error instead of being overwritten.
                 if (this.present[i + getColumns().getColumnCount()]) {
                     throw ExceptionFactory.
                         create("Inner error on optimize index expression ",
                                       393216);
                 }

                 this.present[i + getColumns().getColumnCount()] = true;
                 this.types[i + getColumns().getColumnCount()] = other.types[i];
                 this.values[i + getColumns().getColumnCount()] = other.values[i];
             }
         }

        this.stack.addAll(other.stack);
        this.stack.sort();
        this.valueList.addAll(other.valueList);
        this.hasDefault |= other.hasDefault;
     }




   protected static void emitCode(
           int stage,
           ExprList info,
           ExprList plans,
           ExpressionOptimizer result ,
           int column,
           IndexedRow table,
           int maxRows)
    {

        FilterCondition step = new FilterCondition(column, 1036,
                                          result.valueList.toArray(), table,
                                          result.getColumns().getTableName(),
                                          result.getColumns().getIndexName(),maxRows);

        if(result.hasDefault) {
            step.position=3;
            step.done=true;
        }

        info.add(step);
        Predicate plan =new Predicate();
        // The keys are built before stage is removed from the stack, so they reflect the full
        // stack. emitCode changes result.stack, so a second call on the same result sees the
        // reduced stack.
        plan.keys = CursorUtil.buildResultFlags(result.stack);
        plan.operands = new Object[]{result.getColumns().getTableName(), table};
        result.stack.remove(stage);


        // An empty stack is given one fixed entry, so the second operand key list is never empty.
        if(result.stack.size()==0)
        result.stack.add(-2147483545);

        plan.operandKeys=new int[][]{ {  stage }, result.stack.toArray() };
        plan.fieldNames=new String[]{result.getColumns().getTableName(),null};
        plan.flags=new int[]{result.columns.getFlags(),0};

        plans.add(plan);
    }
}
