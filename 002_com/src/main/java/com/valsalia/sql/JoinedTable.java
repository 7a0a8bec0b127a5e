package com.valsalia.sql;

import com.valsalia.aggregate.ArrayValue;
import com.valsalia.aggregate.BinaryValue;
import com.valsalia.aggregate.ExprUtil;
import com.valsalia.aggregate.NamedExpression;
import com.valsalia.aggregate.ParameterValue;
import com.valsalia.collect.AbstractObjectList;
import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.ColumnIndex;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.IntList;
import com.valsalia.collect.ObjectList;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.OperationState;
import com.valsalia.data.GrowableBuffer;

import java.sql.SQLException;

/**
 * <p>The class represent the join types INNER, LEFT, RIGHT and FULL, optionally NATURAL.</p>
 * <pre>
 * joined_table:
       table_reference [ INNER | { LEFT | RIGHT | FULL } [ OUTER ] ] JOIN table_reference join_condition
   | table_reference NATURAL [ INNER | { LEFT | RIGHT | FULL } [ OUTER ] ] JOIN table_reference
 *
 * join_condition:
 * 	     ON expression
 * 	  | USING (join_column {, join_column})
 * </pre>
 */
class JoinedTable extends SqlStatement{
   /**
    * Two entries, left then right; a RIGHT join is stored here with its sides already swapped.
    */
   private Object[] operands;
   private int joinType;
   private boolean natural;//check if NATURAL JOIN.
   /**
    * Either a list of column names (USING) or an expression (ON); updateJoinType tells them apart
    * with an AbstractObjectList check.
    */
   private Object using;//represent the USING in SQL,the value is expression or just column name.
   protected boolean lateral;
   /*
      * represent the From Clause, contains the joined sources.
   */
   protected QueryBase fromClause;
   /**
    * Filled by updateJoinType and set to null again at the end of finishJoin, so it only holds
    * data between those two calls.
    */
   private ObjectList joinConditions;//is join condition such as table A and B joined by what expression or columns.
   private ColumnChecker filter;
   private ResultCursor[] cursors;//result cursors.
   /**
    * Left source's columns first, then right source's. Example: 3 left and 2 right columns give
    * positions 0-2 and 3-4.
    */
   private DerivedCursor[] columns;//contain more than one table's columns.
   /**
    * Built lazily on the first name lookup and never rebuilt by buildColumns.
    */
   private transient ColumnIndex columnIndex = null;//name lookup over columns.
   /**
    * Bit flags that mark which side is restricted; FLAG_BOTH is FLAG_LEFT | FLAG_RIGHT.
    */
   private static final byte FLAG_LEFT = 1;//0001
   private static final byte FLAG_RIGHT = 2;//0010
   private static final byte FLAG_BOTH = 3;//0011
   /**
    * When false and cursors exist, computeResults reuses the previous result.
    */
   private boolean changed;//whether the results must be computed again.
   
   /*JoinedTable constructor.
   	  * @param left left table.
   	  * @param right right table.
   	  * @param joinType join type.
   	  * @param natural check if NATURAL JOIN.
   	  * @param using the USING columns or the ON expression.
   */
   protected JoinedTable(Object left,Object right,int joinType,boolean natural,Object using)
   {
      // Both codes become one of the forms handled later (48, 49 or 53), so later code never sees
      // 51 or 54 from here.
      super(null);
      //make a conversion for right join.
      switch(joinType)
      {
         case 51:  
         	joinType = 48;//made into INNER JOIN
         	break;
         // A RIGHT join of (A, B) is rewritten as a LEFT join of (B, A) by swapping the operands.
         case 54:
            joinType = 53;//made into LEFT OUTER JOIN 
            Object tmp = left; //replace left and right
            left = right;
            right = tmp; 
            break;
      }
      this.joinType = joinType;
      operands = new Object[]{left,right};
      this.natural = natural;
      this.using = using;
   }
   /**
    * Opens one source per operand into a two-slot source array; slot 0 is the left side and slot 1
    * the right.
    */
   protected void initTables(QueryContext2 queryContext,int type1,int type2,OpenOptions options) throws SQLException
   {
      this.fromClause = new QueryBase(queryContext);//create From Clause.
      fromClause.cells = new SqlStatement[2];//just join 2 tables.
      for(int i = 0;i < fromClause.cells.length;i++)
      {
         IndexMaintainer.openSource(74,fromClause.cells,i,operands[i],fromClause,type1,type2,options);
      }
   }
   
   /**
    * Positions follow the source order, and fetchValue relies on this by indexing columns with
    * getPosition().
    */
   protected void buildColumns() throws SQLException
   {
      int count = 0;//represent column count.
      for(int i = 0;i < fromClause.cells.length;i++)
      {
         count += fromClause.cells[i].getColumnCount();
      }
      columns = new DerivedCursor[count];
      int columnCount = 0; //current columns index value.
      for(int i = 0;i < fromClause.cells.length;i++)
      {
        for(int k = 0;k < fromClause.cells[i].getColumnCount();k++)
        {
            // A lateral join with an alias reports itself as the owning table, so qualified
            // lookups resolve through this join's alias.
            columns[columnCount] = new DerivedCursor(this,
            						lateral && getAlias() != null ? this 
            						             : fromClause.cells[i].getColumn(k).getTable(),
            						columnCount,fromClause.cells[i].getColumn(k));
            columnCount++;
        }
      }
   }
   /*
   	  *compute the results of join.
   	  *@param direction scroll direction of cursor.
   	  *@param state state of current session like warning message etc.
   	  *@param options option of open result cursor.
   */
   protected void computeResults(int direction,OperationState state,OpenOptions options) throws SQLException
   {
      /*
       * result has computed yet and there hasn't any change,return.
      */
      if(cursors != null && !changed)
      {
         return;
      }
      // Nested joins are brought up to date before this node combines its sources.
      for(int i = 0;i < fromClause.cells.length;i++)
      {
         if(fromClause.cells[i] instanceof JoinedTable)
         {
            ((JoinedTable)fromClause.cells[i]).computeResults(direction,state,options);
         }
      }
      // When the filter reports no possible match, solveTuples is skipped and each source gets a
      // cursor over an empty buffer.
      if(filter.checkAndUpdate(fromClause,options))
      {
         cursors = IndexMaintainer.solveTuples(joinType,fromClause.cells,filter,state,direction,options);
      }
      else
      {
         //no row can match, every source gets an empty cursor.
         cursors = new SortableByteBuffer[fromClause.cells.length];
         for(int i = 0;i < cursors.length;i++)
         {
            cursors[i] = new SortableByteBuffer(
            			    new GrowableBuffer(0),false,0);
         }
      }
   }
   /**
    * Returns the side flags found in the moved conditions, letting the caller tighten its own join
    * type the same way.
    */
   protected byte updateJoinType(ObjectList condList) throws SQLException
   {
      // A lateral join takes no outer conditions, neither for itself nor for its nested joins.
      if(lateral)
      {
         condList = null;
      }
      byte bits = 0;
      // A side only counts as restricted when a nested join on that side reports non-zero flags.
      for(int i = 0;i < fromClause.cells.length;i++)
      {
         //a nested join which reports a restricted side marks this side.
         if(fromClause.cells[i] instanceof JoinedTable
           &&((JoinedTable)fromClause.cells[i]).updateJoinType(condList) != 0
           &&fromClause.cells.length == 2)
         {
            if(i == 0)
            {
               bits |= FLAG_LEFT; //0001 | 0001 = 0001   
            }
            else
            {
               bits |= FLAG_RIGHT; //0010 | 0010 = 0010
            }
         }
      }
      // A restricted side cannot keep its NULL-padded rows, so the outer join is narrowed: full
      // becomes one-sided, one-sided becomes inner, and both sides give inner.
      switch(bits)
      {
         case FLAG_LEFT :
            switch(joinType)
            {
               case 49 : 
               case 54 : 
                  if(joinType == 54)//right outer join made into inner join.
                  {
                     joinType = 48;
                  }
                  else //full outer join made into left outer join.
                  {
                     joinType = 53;
                  }
            }
            break;
         case FLAG_RIGHT :
           switch(joinType)
            {
               case 49:
               case 53:
                  
                  if(joinType == 53) //left outer join made into inner join.
                  {
                     joinType = 48;
                  }
                  else //full outer join made into right outer join.
                  {
                     joinType = 54;
                  }
            }
            break;
         case FLAG_BOTH : 
           joinType = 48;
      }
      // Columns must exist before the USING and NATURAL steps below look them up.
      buildColumns();
      //deal with the USING.
      if(using instanceof AbstractObjectList)
      {
         joinConditions = new ObjectList(5);
         AbstractObjectList co = (AbstractObjectList)using;
         ResultValue[] ds = new ResultValue[fromClause.cells.length];//first column and second column in Using. 
         // Each USING name must resolve in both sources, else an error names the first source
         // missing it.
         for(int i = 0;i < co.getCount();i++)
         {
            String col = (String)co.get(i);
            for(int k = 0;k < ds.length;k++)
            {
               ds[k] = fromClause.cells[k].getColumnByName(col);
               if(ds[k] == null)
               {
                  throw ErrorFactory.create(new StringBuffer().append("Failed to find column ")
                  					.append(col).append(" in table ").append(fromClause.cells[k]).toString(),
                  					213249);
               }
            }
            joinConditions.add(new BinaryValue(37,ds[0],ds[1]));
         }
      }
      else
      {
         joinConditions = ExprUtil.toList(using,63);//parse the condition attached to the join.
         if(joinConditions == null)
         {
            joinConditions = new ObjectList(5);
         }
      }
      /* deal with the NATURAL: every pair of columns with the same type
      	   * and name in two sources gets an equality join condition.
      */
      if(natural)
      {
         // Each column of the left source is paired with the first right-source column that has
         // the same type and name; the match is case-sensitive.
         for(int i = 0;i < fromClause.cells.length - 1;i++)
         {
            for(int k = i + 1;k < fromClause.cells.length;k++)
            {
               for(int ii = 0;ii < fromClause.cells[i].getColumnCount();ii++)
               {
                  int t = -1;
                  for(int tt = 0;tt < fromClause.cells[k].getColumnCount();tt++)
                  {
                     if(fromClause.cells[i].getColumn(ii).getSqlType() == fromClause.cells[k].getColumn(tt).getSqlType()
                     &&fromClause.cells[i].getColumn(ii).getName().equals(fromClause.cells[k].getColumn(tt).getName()))
                     {
                        t = tt;
                        break;
                     }
                  }
                  if(t >= 0)//have find common columns between left table and right table.
                  {
                     joinConditions.add(new BinaryValue(37,fromClause.cells[i].getColumn(ii)/*column of the left source*/,fromClause.cells[k].getColumn(t)/*column of the right source*/));
                  }
               }//look for next column.
            }
         }
      }
      byte value = 0;
      if(condList != null)
      {
         Object[] values = new Object[1];
         IntList intList = new IntList(fromClause.cells.length);
         // The loop runs backwards because condList.remove(i) shifts the later entries; going
         // downward keeps the unvisited indexes valid.
         for(int i = condList.getCount() - 1;i >= 0;i--)
         {
         	/* check each filter condition expression
         	   * if there can be used to as the join conditions.
         	*/
            intList.clear();
            values[0] = condList.get(i);
            // The shape tests below read values[0] after this call, while the element moved is
            // always condList's original.
            boolean can = IndexMaintainer.prepareExpression(intList,null,0,values[0],values,fromClause,true);
            if(can)
            {
               if(values[0] instanceof ArrayValue)
               {
                  ArrayValue g1 =(ArrayValue)values[0];
                  if(g1.operator == 154 || g1.operator == 65)//check opcode.
                  {
                     can = false;
                  }
               }
               else if(values[0] instanceof BinaryValue)
               {
                  BinaryValue k1 = (BinaryValue)values[0];
                  // Only a binary condition with both operands set, one named side, exactly one
                  // plain value side, and a column reference on some side is taken.
                  if(k1.left != null && k1.right != null)
                  {
                     //one side must be a named expression and only one side a value expression.
                     if(((k1.left instanceof NamedExpression) != (k1.right instanceof NamedExpression))
                        && (ExprUtil.isValueExpr(k1.left) && !(k1.left instanceof ParameterValue))
                        != (ExprUtil.isValueExpr(k1.right) && !(k1.right instanceof ParameterValue)))
                     {
                        //at least one side must refer to a column.
                        if((!(k1.left instanceof NamedExpression)
                              || !(((NamedExpression)k1.left).getTarget() instanceof ResultValue))
                           && (!(k1.right instanceof NamedExpression)
                              || !(((NamedExpression)k1.right).getTarget() instanceof ResultValue)))
                        {
                           can = false;
                        }
                     }
                     else
                     {
                        can = false;
                     }
                  }
                  else
                  {
                     can = false;
                  }
               }
               else
               {
                  can = false;
               }
            }
            if(can)
            {
               // intList holds the source indexes the condition touched, so 0 marks the left side
               // and 1 the right.
               joinConditions.add(condList.remove(i));//add to join condition as join condition.
               if(intList.contains(0))
               {
                  value |= FLAG_LEFT;
               }
               if(intList.contains(1))
               {
                  value |= FLAG_RIGHT;
               }
               // value is not reset per condition, so flags from earlier conditions keep counting.
               // Once both sides are marked, the join becomes inner.
               switch(value)
               {
                  case FLAG_LEFT:
                   switch(joinType)
                     {
                     case 49 : 
                     case 54 : 
                        if(joinType == 54)//right outer join made into inner join.
                        {
                           joinType = 48;
                        }
                        else //full outer join made into left outer join.
                        {
                           joinType = 53;
                        }
                        // continue goes on to the next condition of the outer loop.
                        continue;
                     }
                       continue;
                  case FLAG_RIGHT :
                      switch(joinType)
                     {
                     	case 49 : /*full join*/ 
                     	case 53 : /*left join*/ 
                      		if(joinType == 53)//left outer join made into inner join.
                      		{
                        		joinType = 48;
                      		}
                      		else //full outer join made into right outer join.
                      		{
                         		joinType = 54;
                      		}
                  			continue;
                   		}
                       continue;
                  case FLAG_BOTH : 
                     joinType = 48;
              }
            }
         }
      }
      return value;
   }
   
   /**
    * An inner non-lateral join (nested in another inner join, when resultTable is set) is
    * dissolved into the enclosing list; other joins enter the list as a single node with their own
    * filter.
    */
   protected boolean finishJoin(ObjectList list,ColumnIndex columnIndex,JoinedTable resultTable,ObjectList lst2) throws SQLException
   {
      boolean changed = IndexMaintainer.setupJoin(fromClause,this,joinConditions);
      if(!lateral && (resultTable == null && joinType == 48
         || resultTable != null && resultTable.joinType == joinType
         && joinType == 48))
      {
         /*
         * an inner join is flattened: each of its sources is registered
         * in the enclosing list and its conditions are handed over.
         */
         for(int i = 0;i < fromClause.cells.length;i++)
         {
            // Each source gets the list position it is about to occupy, so registering must come
            // before the add.
            IndexMaintainer.registerName(columnIndex,fromClause.cells[i],list.getCount());
            list.add(fromClause.cells[i]);
         }
         if(joinConditions.getCount() > 0)
         {
            lst2.addAll(joinConditions);
         }
         if(resultTable != null)
         {
            // The parent's column array is rebuilt now that this node is being replaced by its
            // sources.
            resultTable.buildColumns();
         }
         // After flattening this node has no sources and is not in the list; it must not be
         // computed or searched afterwards.
         fromClause.cells = null;
      }
      else
      {
         // A lateral join with an alias hides its inner aliases and is reached only by its own
         // name.
         if(!lateral || getAlias() == null)
         {
            Object[] names = fromClause.cache.getAliases();
            /*
            map the alias names to this table's position in the list.
            */
            for(int tableNum = 0;tableNum < names.length;tableNum++)
            {
               columnIndex.addName(names[tableNum],list.getCount());
            }
         }
         IndexMaintainer.registerName(columnIndex,this,list.getCount());
         list.add(this);//add the current join node itself.
         this.filter = IndexMaintainer.buildPlan(joinConditions,fromClause,
                                             joinType == 48 || joinType == 49,1);
         changed |= filter.flagged;
      }
      // Conditions now live in the parent's list or in the filter; a second finishJoin without a
      // new updateJoinType gets null.
      joinConditions = null;
      this.changed = changed;//record change in this node.
      return changed;
   }
   /*get column by name.
   	  *@param name column name.
   	  *@return column represented by its name.
   	*/
   protected ResultValue getColumnByName(String name) throws SQLException
   {
      // Stays -1 when columns have not been built, which sends the lookup down the qualified-name
      // path.
      int i = -1;//default column index 
      ResultValue column = null;
      if(columns != null)
      {
         if(columnIndex == null)
         {
           columnIndex = ResultValue.buildIndex(columns);//generate the index for columns.
         }
         i = columnIndex.indexOf(name);//get the index for the columnName.
      }
      if(i < 0) 
      {
         //the name may be qualified by a table name or alias.
         String col;
         int pos = name.lastIndexOf('.');
         // "a.b" gives column "b" and qualifier "a". A trailing dot, as in "a.", keeps the whole
         // name as the column. A leading dot counts as unqualified.
         if(pos > 0 &&  pos < name.length() - 1)
         {
            col = name.substring(pos + 1);
         }
         else
         {
            col = name;
         }
         if(pos > 0)
         {
            String alias = name.substring(0,pos);
            // A qualifier equal to this join's alias (case-insensitive) is stripped and the lookup
            // repeats on the bare column name.
            if(alias.equalsIgnoreCase(getAlias()) && !col.equals(name))//the qualifier is this join's alias,recursive.
            {
               return getColumnByName(col);
            }
            int nm = fromClause.cache.indexOf(alias);
            if(nm >= 0)
            {
               column = fromClause.cells[nm].getColumnByName(col);
            }
         }
         else if(col.equalsIgnoreCase("_rowid_"))
         {
            column = rowIdColumn();
         }
      }
      else
      {
         column = getColumn(i);
      }

      if(column == null)
      {
         // As a last resort the full name is passed on to nested joins; the first one that finds
         // it wins.
         for(int i2 = 0;i2 < fromClause.cells.length;i2++)
         {
            SqlStatement source = fromClause.cells[i2];//search the nested joins,recursive.
            if(source instanceof JoinedTable)
            {
               column = source.getColumnByName(name);
               if(column != null)
               {
                  return column;
               }
            }
         }
      }
      return column;
   }
   
   protected ResultValue getColumn(int index)
   {
      return columns[index];
   }
   
   protected int getColumnCount()
   {
      return columns.length;
   }
   
   /**
    * Delegates to the source column's owner at the same position in the combined column array.
    */
   public Object fetchValue(ResultValue column,int row,String table) throws SQLException
   {
      return columns[column.getPosition()].parent.evaluate(row,table);
   }
   
   /**
    * Releases the sources only once; a second call only clears the cursors.
    */
   protected void closeCursor(int cursorObj) throws SQLException
   {
      if(fromClause != null)
      {
         fromClause.release(cursorObj);
         fromClause = null;
      }
      cursors = null;
   }
   
   /**
    * Reads the first cursor only; precondition: computeResults has run.
    */
   public int getRowCount()
   {
      return cursors[0].rowCount();
   }
   
   public int getRowCount(boolean flag) throws SQLException
   {
      return cursors[0].rowCount();
   }
   
   public int getCount() throws SQLException
   {
      return cursors[0].getRow();
   }
   
   /**
    * Saves the current row of the first cursor; restoreState moves back to that row.
    */
   public byte[] saveState() throws SQLException
   {
      return ByteCodec.toBytes(getCount());
   }
   
   public boolean restoreState(byte[] table) throws SQLException
   {
      return seekRelative(ByteCodec.decodeInt(table));
   }
   
   public boolean applyFilter(ResultCursor columns) throws SQLException
   {
      return seekRelative(columns.getCurrentInt());
   }
   
   /**
    * Turns a target row into a relative move. Example: at row 3 with target 7, advanceBy(4) runs.
    */
   private boolean seekRelative(int offset) throws SQLException
   {
      return advanceBy(offset - getCount());
   }
   
   public void beginUpdate() throws SQLException
   {
      for(int i = 0;i < cursors.length;i++)
      {
         cursors[i].beforeFirst();
      }
   }
   
   public void seekEnd() throws SQLException
   {
      for(int i = 0;i < cursors.length;i++)
      {
         cursors[i].afterLast();
      }
   }

   /*
   	 move every result cursor by the offset; when the last one succeeds,
   	 load each cursor's record into its source.
   	 @param rows offset for the move operation.
   	 @return return true if successful, otherwise return false.
   */
   public boolean advanceBy(int rows) throws SQLException
   {
      for(int i = 0;i < cursors.length - 1;i++)
      {
         cursors[i].move(rows);
      }
      if(cursors[cursors.length - 1].move(rows))
      {
         // Sources are loaded only after a successful move, so a failed move leaves them with
         // their previous record.
         for(int i = 0;i < cursors.length;i++)
         {
            fromClause.cells[i].applyFilter(cursors[i]);
         }
         return true;
      }
      return false;
   }
   
   /**
    * Both operands get the same text "left JOINNAME right". Example: a natural left join gives "A
    * NATURAL LEFT B".
    */
   protected void appendJoinSql(ObjectList sql,BaseSqlCommand joins,String columnName,String value)
   {
      String joinName;
      switch(joinType)
      {
         // Codes not listed here print as INNER.
         case 49 : 
            joinName = "FULL";
            break;
         case 53 : 
            joinName = "LEFT";
            break;
         case 54 : 
            joinName = "RIGHT";
            break;
         default : 
            joinName = "INNER";
      }
      if(natural)
      {
         joinName = new StringBuffer().append("NATURAL ").append(joinName).toString();
      }
      SelectCommand.appendTableClause(sql,joins,columnName,operands[0],value,
                                  		new StringBuffer().append(operands[0])
                                      				      .append(" ").append(joinName).append(" ")
                                      				      .append(operands[1]).toString());
      SelectCommand.appendTableClause(sql,joins,columnName,operands[1], value,
                                      new StringBuffer().append(operands[0])
                          					         .append(" ").append(joinName).append(" ")
                          					         .append(operands[1]).toString());   
   }
   
}
