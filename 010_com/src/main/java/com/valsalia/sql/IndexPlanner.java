package com.valsalia.sql;

import com.dorlafen.global.IntList;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.aggregate.ColumnSet;
import com.valsalia.aggregate.NamedValue;

import java.sql.SQLException;

/**
 * Index planner for added expressions.
 */
public class IndexPlanner {
  // Table data.
  private DatabaseInfo table;
  protected DatabaseInfo getTable(){ return this.table;}

  // Merged expressions.
  protected ObjectArrayList bag;
  protected boolean[] defined;
  protected int[] opTypes = null;
  protected Object[] operands = null;
  protected IntList codes;
  protected boolean usesRaw; //set when an operand was taken from the descriptor's own value

  /**
   * The three per-slot arrays share the length size. Slots are addressed through getScale and, in
   * merge, at getMaxNameLength() plus i, so size must cover those offsets.
   */
  public IndexPlanner(DatabaseInfo table,int size)
  {
    this.table=table;
    bag= new ObjectArrayList();
    defined = new boolean[size];
    opTypes = new int[defined.length];
    operands = new Object[defined.length];
    codes = new IntList(5);
  }

  /**
   * Adds an expression to this planner.
   */
  protected void addExpression(int startBit,ColumnDescriptor expr) throws SQLException{
    //merge raw where expression
    if(expr.nullable instanceof ColumnSet){
      //add raw expression to ObjectArrayList
      bag.add(expr.nullable);
      ColumnSet where=(ColumnSet)expr.nullable;
      // Both operand and value must be an Object[] here; otherwise a single slot is filled below.
      // Its elements fill consecutive slots starting at startBit.
      if(where.operand instanceof Object[] && where.value instanceof Object[] && where.opType!=1081){
        Object[] operands=(Object[])where.value;
        for(int i=0;i<operands.length;i++){
          int bias=getTable().getScale(startBit+i);
          defined[bias]=true;
          opTypes[bias]=where.opType;
          this.operands[bias]=operands[i];
        }
      }
      else{
        int bias=getTable().getScale(startBit);
        defined[bias]=true;
        opTypes[bias]=where.opType;
        // An expression's own value takes precedence over the ColumnSet value. usesRaw then makes
        // buildNode set the leaf to MODE_THREE and inverted.
        if(expr.value!=null){ //value has been overridden
          this.operands[bias]=expr.value;
          this.usesRaw=true;
        }
        else
          this.operands[bias]=where.value;
      }
    }
    else if(expr.nullable instanceof Object[]){
      // Each array element gets its own slot, with opType 1036 and operand TRUE.
      Object[] values=(Object[])expr.nullable;
      for(int i=0;i<values.length;i++){
        bag.add(values[i]);

        int bias=getTable().getScale(startBit+i);
        defined[bias]=true;
        opTypes[bias]=1036;
        this.operands[bias]=Boolean.TRUE;
      }
    }
     else if(expr.nullable instanceof NamedValue){
        bag.add(expr.nullable);

        int bias=getTable().getScale(startBit);
        defined[bias]=true;
        opTypes[bias]=1036;
        this.operands[bias]=Boolean.TRUE;
     }
     else
    	 throw ErrorFactory.create("Inner error on optimize expression " + expr.nullable, 393216);

    //merge code for sub-node
    codes.accumulate(expr.owner.orders);
    // finish follows every accumulate, so codes is finished after each addExpression and merge.
    codes.finish();
  }

  /**
   * Merge planners.
   */
  protected void merge(IndexPlanner other) throws SQLException
  {
    // The other planner's slots are copied starting at this table's maxLength. A slot already
    // defined there means two expressions claim one position and is reported as an inner error.
    int maxLength = getTable().getMaxNameLength();
    //merge index expression part
    for(int i=0;i<other.getTable().getMaxNameLength();i++){
      if(other.defined[i]){
        //test overriden
        if ( defined[maxLength + i])
        	 throw ErrorFactory.create("Inner error on optimize index expression ", 393216);

        //copy
        defined[maxLength+i]=true;
        opTypes[maxLength+i]=other.opTypes[i];
        operands[maxLength+i]=other.operands[i];
      }
    }

    //merge code for sub-node
    codes.accumulate(other.codes);
    codes.finish();

    //merge expression bag
    bag.appendAll(other.bag);
  }

  /**
   * Build node for this planner.
   */
  protected static void buildNode(int id,ObjectArrayList parts, ObjectArrayList and,IndexPlanner planner,int kind,ColumnData func,int option)
  {
    // The leaf's operand is the whole bag, in the order expressions were added.
    ComparisonNode leaf=new ComparisonNode(kind,1036, planner.bag.toArray(), func,
                                     planner.getTable().getCatalogName(), planner.getTable().getSchemaName(), option);

    //set match mode
    if(planner.usesRaw){
      leaf.mode=ComparisonNode.MODE_THREE;
      leaf.inverted=true;
    }

    //collect leaf
    parts.add(leaf);

    //collect AND expression
    PairSwapper lp=new PairSwapper();

    //set orders
    lp.orders=planner.codes.toArray();

    //set parameters
    lp.values=new Object[]{planner.getTable().getCatalogName(),func};

    //set column number
    planner.codes.recordIndex(id);
    // Checked after recordIndex(id); when the count is still zero, the fixed mask is set instead.
    if(planner.codes.getCount()==0)
      planner.codes.setMask(-2147483545);
    // columnSets pairs this node's id with the ids gathered in codes. names and flags follow the
    // same two-slot layout, with the second slot left null or 0.
    lp.columnSets= new int[][]
                     {{id},planner.codes.getIds()};

    //set names
    lp.names=new String[]{planner.getTable().getCatalogName(),null};
    lp.flags=new int[]{planner.table.getType(),0};

    //add to AND
    and.add(lp);
  }

  }
