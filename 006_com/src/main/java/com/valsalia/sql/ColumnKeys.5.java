package com.valsalia.sql;

import com.dorlafen.global.BaseList;
import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectHashtable;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.RowCursor;
import com.valsalia.data.ByteWriter;
import com.valsalia.data.RowBatch;
import com.valsalia.data.RowUtil;
import com.valsalia.scan.LobLocator;
import java.sql.SQLException;

/**
 * Static helpers that walk joined tables depth first, one level per table, collecting, counting or
 * skipping rows and building row writers.
 */
final public class ColumnKeys 
{

  private static final int CONST_TWO = 2;
  private static final int CONST_SIXTEEN = 16;

  //moves over amount matching rows of the joined tables, backward when amount is negative
  protected static final void runLevelLoop(final int amount, final Expression[] tables, final Object[] fields, final RowCursor statement, final ConnectByNode node, final int monitors, final ConnectionConfig config) throws SQLException
  {
    int cur=node.depth;
    boolean forward=true;
    int num=amount;
    int i=num;
    // For example -3 walks backward until 3 rows match.
    if(num<0)
    {
      forward=false;
      num=-num;
      i=num;
    }
    while(i > 0) {
      if(advanceRow(tables[cur],node.bindings[cur][cur],forward?1:-1))
      {
        // statement.next() is called before continue so that each pass advances the statement
        // exactly once, like the call at the end of the loop.
        if(!isSelfJoinable(cur,tables,node.binding,node.bindings[cur][cur],config.keepRows,config)) {
          //try next row
          statement.next();
          continue;
        }
        
    
        if(node.columnIndexes[cur]!=null)
        {
        
          int j[]=node.columnIndexes[cur];
          for(int n=0;n<j.length;n++)
          {
            int fieldIdx=j[n];
            if(node.constFlags!=null&&node.constFlags[fieldIdx]) {
              continue;//do not need re-evaluate this expression
            }
          
            node.values[fieldIdx] = RowUtil.evaluate(fields[fieldIdx],config.session,config.charset);
            
          }
        }
    
        // Only rows at the deepest table count towards amount, and only when every condition
        // holds.
        if(cur==tables.length-1)
        {
          if(matchesAllConditions(node.conditions,config)) {
            i--;
          }
          
        }
    
        else {
          //loop into its child tables
          cur++;
          evaluateAll(node.bindings,cur,node.binding,tables,statement,1003,monitors,config);
          //init the current table
          if(forward)
          {
            initTable(tables[cur],node.bindings[cur][cur]);
          }
          else
          {
            releaseTable(tables[cur],node.bindings[cur][cur]);
          }
        }
      } else if(cur==0) {
        break;
      } else {
        cur--;
      }
      statement.next();
    }
    node.depth=cur;
  }




  /**
   * row must be a ResultCursor or a ConnectByNode; any other subtype fails the cast. A
   * ResultCursor whose state is not a ByteWriter is left unchanged, and for a ConnectByNode only
   * the first table's binding is set.
   */
  protected static final void setNodeSize(AbstractRowCache row,int size)throws SQLException
  {
    if(row instanceof ResultCursor)
    {
      ResultCursor rc=(ResultCursor)row;
      if(rc.cursorState instanceof ByteWriter)
      {
        ByteWriter writer=(ByteWriter)rc.cursorState;
        writer.setSpan(size);
      }

    } else {
      ConnectByNode node=(ConnectByNode)row;

      if(node.bindings!=null&&node.bindings[0][0]!=null) {
        node.bindings[0][0].setNull(size);
      }
    }
  }


  protected static final void setNodeBytes(AbstractRowCache row,int span,byte[] bytes)throws SQLException
  {
    if(row instanceof ResultCursor)
    {
      ResultCursor rc=(ResultCursor)row;
      if(rc.cursorState instanceof ByteWriter)
      {
        ByteWriter writer=(ByteWriter)rc.cursorState;
        writer.setBytes(span,bytes);
      }

    } else {
      ConnectByNode node=(ConnectByNode)row;

      if(node.bindings!=null&&node.bindings[0][0]!=null) {
        node.bindings[0][0].setBytes(span,bytes);
      }
    }
  }


  /**
   * extraLen is used only for a ResultCursor.
   */
  protected static final void appendNodeBytes(AbstractRowCache row,byte[] bytes,int extraLen)throws SQLException
  {
    if(row instanceof ResultCursor)
    {
      ResultCursor rc=(ResultCursor)row;

      rc.cursorState.appendBytes(bytes,extraLen);

    } else {
      ConnectByNode node=(ConnectByNode)row;

      if(node.bindings!=null&&node.bindings[0][0]!=null) {
        node.bindings[0][0].append(bytes);
      }
    }
  }


  /**
   * Stops early when the statement cannot move further, so fewer than amount rows may be skipped.
   */
  protected static final void skipRows(final int amount,final Expression[] tables,final int[] indexes,final ByteWriter statement,final Object[] fields,final ConnectionConfig config) throws SQLException
  {
    boolean forward=true;
    int num=amount;
    int i=num;
    if(num<0)
    {
      forward=false;
      num=-num;
      i=num;
    }
    while(i > 0&&statement.move(forward?1:-1)) {
      if(matchesAllConditions(fields,config)) {
        i--;
      }
    }
  }

  /**
   * Returns 1 when statements are present. When estimating under constant columns or without
   * keepRows, it counts real matches up to row.kind. Otherwise it multiplies the estimates of
   * every table.
   */
  protected static final int computeRowCount(final boolean estimateRowCount,final Expression[] tables,final Object[] fields,final RowCursor statement,final AbstractRowCache row,final ConnectionConfig config) throws SQLException
  {
    if(row instanceof ConnectByNode)
    {
      int result;
      ConnectByNode n=(ConnectByNode)row;
      if(n.statements!=null) {
        result=1;
      } else if(estimateRowCount&&(n.binding.constFlags!=null||!config.keepRows)) {
        if(tables.length==0) {
          result=1;
          int idx=0;
          int[] iarr=n.columnIndexes[idx];
          if(iarr!=null) {
            for(int i=0,imax=iarr.length;i<imax;i++) {
              int fieldIdx=iarr[i];
              if(n.constFlags==null||!n.constFlags[fieldIdx]) {
                n.values[fieldIdx] = RowUtil.evaluate(fields[fieldIdx],config.session,config.charset);
                // With no tables, the count is the longest array value, for example 5 for arrays
                // of length 3 and 5, and 1 if no value is an array.
                if(n.values[fieldIdx] instanceof Object[]&&result<((Object[])n.values[fieldIdx]).length) {
                  result=((Object[])n.values[fieldIdx]).length;
                }
              }
            }
          }
        } else {
          int idx=0;
          int count=0;
          int pt=row.kind;
          while(count<pt)
          {
            if(advanceRow(tables[idx],n.bindings[idx][idx],1))
            {
              if(!isSelfJoinable(idx,tables,n.binding,n.bindings[idx][idx],config.keepRows,config)) {
                //try next row
                statement.next();
                continue;
              }
              if(idx==tables.length-1)
              {

                // Counted without checking the conditions, so this is an upper bound on matching
                // rows.
                count++;
              }

              else {
                //loop into its child tables
                idx++;

                evaluateAll(n.bindings,idx,n.binding,tables,statement,1003,pt,config);

                //init the current table
                initTable(tables[idx],n.bindings[idx][idx]);

              }
            } else if(idx==0) {
              break;
            } else {
              idx--;
            }
            statement.next();
          }
          // Every table is reset so that a later scan starts from the beginning.
          for(int i=0;i<tables.length;i++) {
            initTable(tables[i],n.bindings[i][i]);
          }
          result=count;
        }
      }
      else {
        
        result = 1;
        for(int i=0,len=tables.length;i<len;i++)
        {
          // Only the first table uses its binding's estimate; i<=0 holds for i==0 alone.
          if(i<=0&&n.bindings[i][i]!=null)
          {
            result*=n.bindings[i][i].rowEstimate();
          } else {
            result*=tables[i].estimateRows(estimateRowCount);
            
          }
        }
        
      }
      //an overflowed product is turned into a large positive count
      if(result<0) {
        // (result&0x7fffffff)|0x10000000, since & binds tighter than |. For example 0x80000000
        // becomes 268435456 and -1 becomes 0x7fffffff, so an overflowed estimate is never below
        // 268435456.
        result=result&0x7fffffff|0x10000000;
      }
      return result;
    }

    return ((ResultCursor)row).cursorState.rowEstimate();
  }







  protected static void collectRows(final Expression[]  tables,final Object[] fields,final BaseList  list,final RowCursor statement,final ConnectByNode  node,final int monitors,boolean forward,final ConnectionConfig config) throws SQLException
  {
    int idx=node.depth;

    int count=monitors;
    // With statements the loop adds a row only while the list is empty, so a target of 2 keeps it
    // running until the top table is exhausted and the statements run for every matching row.
    if(count<=1&&node.statements!=null) {
      count=2;
    }

    if(tables.length!=0) {

      while((list.size()<count))
      {
        if(advanceRow(tables[idx],node.bindings[idx][idx],1))
        {
          if(!isSelfJoinable(idx,tables,node.binding,node.bindings[idx][idx],config.keepRows,config)) {
            //try next row
            statement.next();
            continue;
          }
     
           
          if(node.columnIndexes[idx]!=null)
          {
           
            int j[]=node.columnIndexes[idx];
            for(int n=0;n<j.length;n++)
            {
              final int fieldIdx=j[n];
              if(node.constFlags!=null&&node.constFlags[fieldIdx]) {
                continue;//do not need re-evaluate this expression
              }
              
              node.values[fieldIdx] = RowUtil.evaluate(fields[fieldIdx],config.session,config.charset);
              
               
            }
          }
     
          if(idx==tables.length-1)
          {
            if(node.statements!=null) {
              for(int i=0;i<node.statements.length;i++) {
                node.statements[i].run(config.session,config.charset);
              }
              if(list.size()==0) {
                list.add(ByteArrayUtil.copyArray(node.values));
              }

            } else {
              if(matchesAllConditions(node.conditions,config))
              {
                // A spare slot after the field values holds the row identifier of the current
                // table.
                if(node.values.length>fields.length) {
                  node.values[fields.length]=new RowIdentifier(tables[idx].getRowId(),tables[idx].isNull());
                }
                list.add(ByteArrayUtil.copyArray(node.values));
              }
            }
     
          } else {
            //loop into its child tables
            idx++;

            evaluateAll(node.bindings,idx,node.binding,tables,statement,1003,count,config);
            //init the current table
            initTable(tables[idx],node.bindings[idx][idx]);

          }
        } else if(idx==0) {
          break;
        } else {
          idx--;
        }
        statement.next();
      }

      // An empty result gets one row of constants only when reading forward. Otherwise the last
      // row has its constant columns refreshed, or is dropped when the conditions fail.
      if(node.statements!=null&&node.constFlags!=null) {
        if(list.size()==0) {
          if(forward)
          {
            fillConstants(list,fields,node.constFlags,config.session,config.charset);
          }
        } else {
          emitNewValues(list,fields,node,config);
        }
      }
      node.depth=idx;
      return;
    }

    //no tables: a single row, array values may expand it into several rows
    int maxLength = 0;
    if(node.columnIndexes[idx]!=null) {
      for(int i=0;i<node.columnIndexes[idx].length;i++) {
        final int fieldIdx=node.columnIndexes[idx][i];
        if(node.constFlags==null||!node.constFlags[fieldIdx]) {
          node.values[fieldIdx] = RowUtil.evaluate(fields[fieldIdx],config.session,config.charset);
          if(node.values[fieldIdx] instanceof Object[]&&maxLength<((Object[])node.values[fieldIdx]).length) {
            maxLength=((Object[])node.values[fieldIdx]).length;
          }
        }
      }
    }

    if(node.statements!=null) {
      for(int i=0;i<node.statements.length;i++) {
        node.statements[i].run(config.session,config.charset);
      }
      if(list.size()==0) {
        list.add(ByteArrayUtil.copyArray(node.values));
      }
    } else if(matchesAllConditions(node.conditions,config)) {
      if(node.values.length>fields.length) {
        node.values[fields.length]=new RowIdentifier(tables[idx].getRowId(),tables[idx].isNull());
      }
      list.add(ByteArrayUtil.copyArray(node.values));
    }

    if(node.statements!=null&&node.constFlags!=null) {
      if(list.size()==0) {
        if(forward)
        {
          fillConstants(list,fields,node.constFlags,config.session,config.charset);
        }
      } else {
        emitNewValues(list,fields,node,config);
      }
      for(int i=0;i<node.statements.length;i++) {
        node.statements[i].close();
      }
    }

    if(maxLength>0) {
      //copy the last row once per array element
      Object[] oarr=(Object[])list.get(list.size()-1);
      for(int i=0;i<maxLength;i++) {
        final Object[] nvalues=ByteArrayUtil.copyArray(oarr);
        for(int j=0;j<node.columnIndexes[idx].length;j++) {
          int nIdx=node.columnIndexes[idx][j];
          if(oarr[nIdx] instanceof Object[]&&
                (node.constFlags==null||!node.constFlags[nIdx])) {
            Object[] ojarr=(Object[])oarr[nIdx];
            if(ojarr.length>i) {
              nvalues[nIdx]=ojarr[i];
            } else {
              nvalues[nIdx]=null;
            }
          }
        }
        list.add(nvalues);
      }
    }

  }




  //collects the child rows of param for CONNECT BY, recursing level by level
  private static void connectByRecurse(RecurseSpec spec,ObjectHashtable visited,
                                       int level,Object param,
                                       Expression expr,Object[] outputs,BaseList output,
                                       RowCursor cursor,int maxRows,ConnectionConfig config) throws SQLException
  {
    // The level stack is popped on entry and again after each child returns, so it tracks the
    // level being scanned.
    if(spec.levelStack!=null) {
      spec.levelStack.popLevel(Equality.of(level));
    }

    Object[] row=new Object[outputs.length+1];

    // output is shared by all levels, so maxRows bounds the total rows over the whole tree.
    if(spec.lobSpec==null) {

      //scan the whole table for rows whose start expression equals param
      expr.reset();
      while(output.size()<maxRows&&expr.move(1)) {
        if((config.keepRows||!expr.isNull())&&RowUtil.match(
                        1036,
                        RowUtil.evaluate(spec.startExpr,config.session,config.charset),param,config.session,config.charset)
                ==Boolean.TRUE) {
          for(int i=0;i<outputs.length;i++) {
            row[i]=RowUtil.evaluate(outputs[i],config.session,config.charset);
          }
    
          final byte[] bbk=expr.getRowId();
          // A row id seen before means a cycle; with loops allowed the row is neither added nor
          // followed again, which keeps the recursion finite.
          if(visited.containsKey(bbk)) {
            //loop detected!
            if(!spec.allowLoops) {
              throw ErrorFactory.create("CONNECT BY loop in user data",
                                        5174);
            }
          } else {
            row[outputs.length]=new RowIdentifier(bbk,expr.isNull());


            output.add(row);
            
            // The previous array now belongs to output, so a fresh one is needed for the next
            // match.
            row = new Object[outputs.length+1];
            visited.addKey(bbk);
            byte[] saveRow=expr.getRowId();
            // expr is the same scan the recursion moves, so its row id is saved here and restored
            // after the call to resume this level's scan.
            connectByRecurse(spec,visited,level+1,RowUtil.evaluate(spec.childExpr,config.session,config.charset),expr,outputs,output,cursor,maxRows,config);//recurse
            //restore the position of the scan
            expr.setRowId(saveRow);
            
            if(spec.levelStack!=null) {
              spec.levelStack.popLevel(Equality.of(level));
            }
          }
        }
        cursor.next();
      }
    } else {
      spec.lobSpec.param = param;
      LobLocator locat=expr.openCursor(spec.lobSpec,config.session);
      initTable(expr,locat);
      // Each step advances expr from this call's own locat, so no position is saved around the
      // recursion.
      while(output.size()<maxRows&&locat.move(1)&&expr.advance(locat)) {
        if(config.keepRows||!expr.isNull()) {
          for(int i=0;i<outputs.length;i++) {
            row[i]=RowUtil.evaluate(outputs[i],config.session,config.charset);
          }

          final byte[] bbk=expr.getRowId();

          if(visited.containsKey(bbk)) {
            //loop detected!
            if(!spec.allowLoops) {
              throw ErrorFactory.create("CONNECT BY loop in user data",
                                        5174);
            }
          } else {
            row[outputs.length]=new RowIdentifier(bbk,expr.isNull());
            output.add(row);
            row=new Object[outputs.length+1];
            visited.addKey(bbk);
            connectByRecurse(spec,visited,level+1,RowUtil.evaluate(spec.childExpr,config.session,config.charset),expr,outputs,output,cursor,maxRows,config);//recurse
            if(spec.levelStack!=null) {
              spec.levelStack.popLevel(Equality.of(level));
            }
          }
        }
        cursor.next();
      }
    }
  }




  /**
   * A null or empty condition array matches. Evaluation stops at the first condition that is not
   * true.
   */
  private final static boolean matchesAllConditions(final Object[] fields,final ConnectionConfig config) throws SQLException
  {
    if(fields!=null)
    {
      for(int idx=0;idx<fields.length;idx++)
      {
        final Object condition = fields[idx];

        if(!RowUtil.evaluateCondition(condition,config.session,config.charset)) //not true
        {
          return false;
        }
      }
    }
    return true;
  }


  /**
   * Called only with a non-empty list and non-null constFlags.
   */
  private static final void emitNewValues(BaseList list,Object[] fields,ConnectByNode node,ConnectionConfig config) throws SQLException
  {
    if(matchesAllConditions(node.conditions,config))
    {
      //refresh the constant columns of the last row
      Object[] oarr=(Object[])list.elementAt(list.size()-1);
      for(int i=0;i<node.constFlags.length;i++) {
        if(node.constFlags[i]) {
          oarr[i]=RowUtil.evaluate(fields[i],config.session,config.charset);
        }
      }

    } else {
      //the last row does not match, so remove it
      list.removeAt(list.size()-1);
    }

  }



  protected static void collectPlainRows(Expression[] tables,final Object[] fields,final BaseList output,final RowCursor cursor,final ResultCursor resultCursor,final int monitors,boolean estimateRowCount,final ConnectionConfig config) throws SQLException
  {
    // Stops after monitors rows or when the cursor state runs out.
    while((output.size()<monitors)&&resultCursor.cursorState.move(1)) {

      if(resultCursor.rowCursor!=null) {
        if(resultCursor.hasMetadata) {
          resultCursor.cursorState.fetchRowWithMeta(null,0,config.session);
        } else {
          resultCursor.cursorState.fetchRow(null,0,config.session);
        }

      }
      for(int i=0;i<resultCursor.indexes.length;i++) {
        tables[resultCursor.indexes[i]].setRowId(resultCursor.cursorState.getValue(i));
      }
      for(int i=0;i<fields.length;i++) {
        resultCursor.values[i]=RowUtil.evaluate(fields[i],config.session,config.charset);
      }


      if(matchesAllConditions(resultCursor.conditions,config))
      {


        // The row identifier is taken from the first table listed in indexes.
        if(resultCursor.values.length>fields.length) {//for ROWID
 
          resultCursor.values[fields.length]=new RowIdentifier(tables[resultCursor.indexes[0]].getRowId(),tables[resultCursor.indexes[0]].isNull());
        }

        // With a row cursor but no metadata, a second matching row goes in front of the first one
        // instead of after it.
        if(resultCursor.rowCursor!=null&&!resultCursor.hasMetadata&&output.size()==1) {
          output.insert(0,ByteArrayUtil.copyArray(resultCursor.values));

        } else {
          if(resultCursor.rowCursor!=null&&resultCursor.rowCursor.statement!=null) {
            int newStatus=0;
            Object ob=resultCursor.rowCursor.statement.evaluate(config.session,config.charset);
            if(ob instanceof Number) {
              newStatus=((Number)ob).intValue();
            }
            //clear the columns whose flag bit is set
            if(newStatus!=0) {
              // Each flagMap entry is {column, mask}. newStatus 5 with entry {3,4} clears column
              // 3, because 5&4 is non-zero.
              int[][] links=resultCursor.rowCursor.flagMap;
              for(int i=0;i<links.length;i++) {
                if((newStatus&links[i][1])!=0) {
                  resultCursor.values[links[i][0]]=null;
                }
              }
            }
          }
          output.add(ByteArrayUtil.copyArray(resultCursor.values));
        }

      }
      cursor.next();
    }
    // An estimated query with no matching rows still yields one row of constants.
    if(output.size()==0&&estimateRowCount&&resultCursor.constFlags!=null)
    {
      fillConstants(output,fields,resultCursor.constFlags,config.session,config.charset);
    }

  }





  protected static void rebuildCursor(ResultCursor rc,ParamBinding binding,Expression[] tables,GroupSpec spec,RowBatch cols,RowCursor statement,int monitors,ConnectionConfig config) throws SQLException
  {
     final TableStatus[][] tableStatus = new TableStatus[tables.length][tables.length];

    // The old state is closed before it is replaced.
    if(rc.cursorState!=null) {
      rc.cursorState.close();
    }

    rc.cursorState=buildSource(tables,binding,tableStatus,spec,cols,statement,monitors,config);

  }




  private static ByteWriter buildResultCursor(Expression[] tables,ParamBinding binding,TableStatus[][] tableStatus,GroupSpec spec,RowBatch cols,ByteWriter writer,RowCursor statement,int monitors,ConnectionConfig config) throws SQLException
  {
    // baseSize is the sum of the widths of the grouped tables, for example widths 8 and 12 give
    // 20.
    final int[] lens=new int[spec.indexes.length];
    int baseSize=0;
    for(int i=0;i<spec.indexes.length;i++) {
      lens[i]=tables[spec.indexes[i]].getWidth();
      baseSize+=lens[i];
    }

    final PlanArgs plan=new PlanArgs(spec.indexes,spec.keyTypes,spec.keyNames,
                                    spec.aliases,spec.sizes,baseSize,cols
                                     ,null,false,config.session);
    // Falls back to ISO8859_1 when the configuration has no charset.
    final ByteWriter row= new ByteWriter(
        1091,plan.columnIds.length,plan.baseSize,plan.targets,plan.typeCodes,plan.flags,plan.extraSize,lens,cols,statement,
        config,config.charset!=null?config.charset:"ISO8859_1");

    if(writer==null) {
       //walk the joined tables depth first
       int j=0;
       evaluateSpan(tableStatus,j,binding,tables,statement,spec.indexes,monitors,config);
       //init the current table
       int idx=spec.indexes[j];
       initTable(tables[idx], tableStatus[idx][idx]);
       while(true)
       {
         if(advanceRow(tables[idx],tableStatus[idx][idx],1))
         {
           // Unlike the other walks, no statement.next() is called here before moving on.
           if(!isSelfJoinable(idx,tables,binding,tableStatus[idx][idx],config.keepRows,config)) {
             //try next row
             continue;
           }
           if(plan.groupRefs[j]!=null) {
             for(int i=0;i<plan.groupRefs[j].length;i++) {
               final int fieldIdx=plan.groupRefs[j][i];
               final int colIdx=plan.slotMap[fieldIdx];
               final Object value = RowUtil.evaluate(plan.sources[colIdx],config.session,config.charset);
               row.addColumn(plan.targets[fieldIdx],plan.offsets[fieldIdx],plan.lengths[colIdx],value,plan.columnIds,plan.typeCodes[fieldIdx],plan.flags[fieldIdx],(byte)0);
             }
           }

           tables[idx].bind(row,plan.columnIds,j);

           // A row is written only once every table level is bound.
           if(j==spec.indexes.length-1)
           {
             if(cols!=null)
             {
               cols.decodeInto(plan.columnIds,plan.baseSize+plan.extraSize,config);
             }

             row.flush(plan.columnIds,config.session);

           } else {
             //loop into its child tables
             j++;
             evaluateSpan(tableStatus,j,binding,tables,statement,spec.indexes,monitors,config);
             //init the current table
             idx=spec.indexes[j];
             initTable(tables[idx],tableStatus[idx][idx]);
           }
         } else if(j==0) {
           break;
         } else {
           j--;
           idx=spec.indexes[j];

         }
       }
    } else {
       //rebuild from the rows of the existing writer
       writer.reset();
       while(writer.move(1)) {

            writer.fetchRowWithMeta(plan.columnIds,plan.baseSize+plan.extraSize,config.session);
            for(int j=0;j<spec.indexes.length;j++) {
              final int tableIdx=spec.indexes[j];
              tables[tableIdx].setRowId(writer.getValue(j));
              tables[tableIdx].bind(row,plan.columnIds,j);
            }

            for(int n=0;n<plan.slotMap.length;n++) {
              final int idx = plan.slotMap[n];
              final Object value =RowUtil.evaluate(plan.sources[idx],config.session,config.charset);
              row.addColumn(plan.targets[n],plan.offsets[n],plan.lengths[idx],value,plan.columnIds,plan.typeCodes[n],plan.flags[n],(byte)0);
            }

            if(cols!=null)
                     {
                          cols.decodeInto(plan.columnIds,plan.baseSize+plan.extraSize,config);
                     }

            row.flush(plan.columnIds,config.session);

       }

    }
    // The limit is applied after all rows are written.
    row.finish(config.session);
    row.setLimit(monitors);
    return row;
  }

}
