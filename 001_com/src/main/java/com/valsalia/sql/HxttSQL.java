/*
 * Runs parsed SQL statements against tables that a subclass opens through getTable, and returns
 * one result per statement. executeStatements parses the text with Parser into a list of
 * Hashtables keyed by Integer codes, checks each statement against the read-only flag and the
 * calling method, then dispatches on the request type to executeSelect, insertRow, updateRows,
 * deleteRows or the table and index DDL helpers. A select opens one TableInfo per FROM entry and
 * spreads the WHERE parts over them with applyConditions. scanRows then walks the tables as nested
 * loops, first table outermost, copying column values into shared buffers and emitting,
 * de-duplicating or folding rows at the innermost level. Prepared statements cache their parameter
 * object in the statement Hashtable under key 451, and the latest one is held in pendingParameters
 * until the next executeStatements call releases it.
 */
package com.valsalia.sql;

import com.valsalia.expression.ValueUtils;
import com.valsalia.expression.CloneableValue;
import com.valsalia.expression.CellValue;
import com.valsalia.expression.FunctionCall;
import com.valsalia.time.DecimalParser;
import com.valsalia.time.RowSorter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Executes parsed SQL statements against the tables supplied by a subclass.
 */
public abstract class HxttSQL
{

  /**
   * Codes compared with the request type stored under key 101 of each parsed statement. A request
   * type with no case in the dispatch switch, such as ACTION_NONE, leaves its slot in the returned
   * array null, and drop index is dispatched on the literal 8.
   */
  protected static final int ACTION_NONE          =   0;
  protected static final int ACTION_SELECT        =   1;
  protected static final int ACTION_INSERT        =   2;
  protected static final int ACTION_UPDATE        =   3;
  protected static final int ACTION_DELETE        =   4;
  protected static final int ACTION_CREATE_TABLE  =   5;
  protected static final int ACTION_DROP_TABLE    =   6;
  protected static final int ACTION_CREATE_INDEX  =   7;


  /**
   * Implemented by the subclass, which receives the opened table and the column definitions that
   * the parser stored under key 107.
   */
  protected abstract int createTable(Table tableToCreate,ArrayList _columnList) throws SQLException;

  /**
   * Opens the target with cursor type 3, fetch size 0 and no indexes, because the table may not
   * exist yet; the finally block releases it whether or not creation succeeds.
   */
  protected int createTable(Hashtable v) throws SQLException {
    Table tableToCreate=getTable(
      getTableReference(v),
      3,0,false,false);
    try {
      return createTable(tableToCreate,(ArrayList)v.get(new Integer(107)));
    }finally {
      tableToCreate.release();
    }
  }

  /**
   * Implemented by the subclass; the table passed in is already opened and is released by the
   * caller.
   */
  protected abstract int dropTable(Table tableToDrop) throws SQLException;

  /**
   * Same open and release pattern as createTable: the table is opened with cursor type 3 and no
   * indexes, and release always runs even if the drop throws.
   */
  protected int dropTable(Hashtable v) throws SQLException {
    Table tableToDrop=getTable(
      getTableReference(v),
      3,0,false,false);
    try {
      return dropTable(tableToDrop);
    }finally {
      tableToDrop.release();
    }
  }

  /**
   * Implemented by the subclass with the index file name, the unique flag, the fields to index and
   * their sort orders.
   */
  protected abstract int createIndex(Table table,String indexFileName,boolean unique,ArrayList fieldsToCreate,ArrayList orders)throws SQLException;
  /**
   * Reads the index file name from key 402, uniqueness from whether key 404 is present at all, the
   * fields from 401 and the orders from 403. Unlike the table DDL helpers, the table is opened
   * with its indexes read.
   */
  protected int createIndex(Hashtable v) throws SQLException {
    Table tableToIndex=null;
    try {
        tableToIndex=getTable(getTableReference(v),3,0,true,false);
        return createIndex(tableToIndex,
            (String)v.get(new Integer(402)),
            (v.get(new Integer(404))!=null),
            (ArrayList)v.get(new Integer(401)),
            (ArrayList)v.get(new Integer(403)));
    } catch(SQLException sex) {
        // The new exception puts the cause's message into its own text, and the original is
        // chained so callers can still reach its SQLState and code.
        SQLException wrapped=new SQLException("Failed to create index file for "+sex.getMessage(),"System errors",393216);
        wrapped.setNextException(sex);
        throw wrapped;
    }finally{
       // The null check covers getTable failing before the variable is assigned; clearing it
       // afterwards keeps a second release from happening.
       if (tableToIndex!=null) {
           tableToIndex.release();
           tableToIndex=null;
       }
   }
  }

  /**
   * Implemented by the subclass with the same file name and field list keys as createIndex.
   */
  protected abstract int dropIndex(Table table,String indexFileName,ArrayList fieldsToCreate)throws SQLException;
  /**
   * Mirrors createIndex: key 402 gives the file name and key 401 the fields, and a failure is
   * wrapped with the cause chained. The table is released in finally.
   */
  protected int dropIndex(Hashtable v) throws SQLException {
    Table tableToIndex=null;
    try {
        tableToIndex=getTable(getTableReference(v),3,0,true,false);
        return dropIndex(tableToIndex,
            (String)v.get(new Integer(402)),
            (ArrayList)v.get(new Integer(401)));
    } catch(SQLException sex) {
        SQLException wrapped=new SQLException("Failed to drop index file for "+sex.getMessage(),"System errors",393216);
        wrapped.setNextException(sex);
        throw wrapped;
    }finally{
       if (tableToIndex!=null) {
           tableToIndex.release();
           tableToIndex=null;
       }
   }
  }

  /**
   * Passed to Parser by executeStatements and to every value evaluation, so changing it affects
   * statements run after the call.
   */
  private String encoding=null;
  /**
    * Sets the character encoding used when parsing and converting values.
    */
  protected void setEncoding(String _encoding) {
      this.encoding=_encoding;
  }
  /**
    * Returns the character encoding set by the application, or null.
    */
  protected String getEncoding() {
      return this.encoding;
  }


  /**
   * Passed to ValueUtils.fetchValue, HxttResultSet and Table.updateRow on every evaluation;
   * setCodePage only changes statements evaluated afterwards.
   */
  private int codePage=601;

  /**
    * Set a code page
    */
  protected void setCodePage(int _codePage) {
	  // No range check is made here, so any int is stored as given.
	  this.codePage=_codePage;
  }

  /**
   * Parameter object of the most recent prepared execution. Its tables stay open so the returned
   * result set can use them, and it is released at the start of the next executeStatements call or
   * in finalize.
   */
  private DeleteParameters pendingParameters=null;

  /**
   * Synchronized, and it clears the field after release, so a second call finds null and does
   * nothing.
   */
  protected synchronized void releaseParameters() throws SQLException {
      if (pendingParameters!=null) {
          pendingParameters.release();
          pendingParameters=null;
      }
  }

  /**
   * Releases parameters still pending when the object is collected, for executions that were never
   * followed by another executeStatements call.
   */
  protected void finalize() throws SQLException {
      this.releaseParameters();
  }

  /**
   * Accepts raw SQL text or an already parsed list of statement Hashtables. It returns one slot
   * per statement: an HxttResultSet for a select, an Integer count otherwise, or null for an empty
   * list. actionID only restricts behaviour when it is ACTION_SELECT (every statement must be a
   * query) or ACTION_UPDATE (no statement may be a query); any other value allows a mix.
   */
  protected Object[] executeStatements(Object sqlTarget, int actionID,HxttStatement madeBy) throws SQLException {
    try {
        // Done first so the tables held for the previous prepared execution are closed before this
        // run opens new ones.
        this.releaseParameters();
        // Decides whether each helper caches its parameter object in the statement Hashtable for
        // later executions, or releases it at once.
        boolean isPreparedStatement=(madeBy instanceof HxttPreparedStatement);
        Object[] retValue;
        ArrayList statements;
        if (sqlTarget instanceof String) {
            statements=HxttSQL.parseSql((String) sqlTarget,getEncoding());
        }else if (sqlTarget instanceof ArrayList) {
            statements=(ArrayList)sqlTarget;
        }else
            throw new SQLException("Can't parse "+sqlTarget.toString(),
                "Syntax error or access violation",270337);

        int statementCount=statements.size();
        if(statementCount==0) {
            return null;
        }else {
            retValue=new Object[statementCount];
            // Statements run in order, and an exception aborts the rest of the batch and discards
            // the results already gathered in retValue.
            for (int i=0;i < statements.size();i++) {
                Hashtable v=(Hashtable)statements.get(i);
                int requestType=((Integer)v.get(new Integer(101))).intValue();
                // Checked per statement before the action check, so in read-only mode a non-select
                // statement fails with this message even when called through executeQuery.
                if (madeBy.connection.isReadOnly() && (requestType!=HxttSQL.ACTION_SELECT)) {
                    throw new SQLException("Error: The database is in read-only mode so that you can only use SELECT sql command, ohterwise please use Connection.setReadOnly(false) first.",
                        "Invalid cursor state",0x24000);
                }
                // Checks that the statement matches the JDBC method used; other actionID values
                // skip this check.
                switch (actionID) {
                  case HxttSQL.ACTION_SELECT:
                      if (requestType!=HxttSQL.ACTION_SELECT)
                          throw new SQLException("Error: Please use executeUpdate, not executeQuery",
                              "Invalid SQL statement name",0x26000);
                      break;
                  case HxttSQL.ACTION_UPDATE:
                      if (requestType==HxttSQL.ACTION_SELECT) {
                          throw new SQLException("Error: Please use executeQuery, not executeUpdate",
                              "Invalid SQL statement name",0x26000);
                      }
                      break;
                }
                // Dispatch on what the parser found. Update, delete and insert counts are boxed so
                // that all results fit one Object array.
                switch (requestType) {
                  case HxttSQL.ACTION_SELECT:
                      retValue[i]=executeSelect(v,madeBy,isPreparedStatement);
                      break;
                  case HxttSQL.ACTION_INSERT:
                      retValue[i]=new Integer(insertRow(v,isPreparedStatement,madeBy.getFetchSize()));
                      break;
                  case HxttSQL.ACTION_UPDATE:
                      retValue[i]=new Integer(updateRows(v,isPreparedStatement,madeBy.getFetchSize()));
                      break;
                  case HxttSQL.ACTION_DELETE:
                      retValue[i]=new Integer(deleteRows(v,isPreparedStatement,madeBy.getFetchSize()));
                      break;
                  case HxttSQL.ACTION_CREATE_TABLE:
                      retValue[i]=new Integer(createTable(v));
                      break;
                  case HxttSQL.ACTION_DROP_TABLE:
                      retValue[i]=new Integer(dropTable(v));
                      break;
                  case HxttSQL.ACTION_CREATE_INDEX:
                      retValue[i]=new Integer(createIndex(v));
                      break;
                  case 8:
                      retValue[i]=new Integer(dropIndex(v));
                      break;
                }
            }//ends 'for'
            return retValue;
        }//ends 'else'
    }catch(SQLException sex) {
        sex.printStackTrace(System.out);
        throw sex;
    }catch(Exception ex) {
        ex.printStackTrace(System.out);
        throw new SQLException(ex.toString(),"System errors",393216);
    }
  }

  /**
   * Builds a Parser over the text and returns the list of per-statement Hashtables collected by
   * its action object. Exceptions and Errors thrown while parsing are both reported as
   * SQLExceptions whose message contains the SQL text and the cause's message.
   */
  protected static final ArrayList parseSql(String sql, String encoding) throws SQLException {
    try {
    	Parser parser = new Parser(sql,encoding);
    	parser.parse();
   	    return parser.actionObject.getActions();
    }catch(Exception ex) {
        throw new SQLException("Can't parse "+sql+": "+ex.getMessage(),
            "Syntax error or access violation",270337);
    }catch(java.lang.Error er) {
        throw new SQLException("Can't parse "+sql+": "+er.getMessage(),
            "Syntax error or access violation",270337);
    }
  }

  /**Runs the scan of a select statement from the given table level.
  */
  private static final void runSelect(int beginLevel,ArrayList expressions,ArrayList sourceRows,SelectParameters parameters,
      int fetchDirection,int rowOffset,int currentCode,String currentEncoding) throws SQLException {
      // Unpacks the cached SelectParameters into the long argument list of scanRows.
      // parameters.rowLimit is read at call time, so lowering it before this call caps the batch.
      HxttSQL.scanRows(expressions,sourceRows,parameters.tables,beginLevel,parameters.resultRow,parameters.indexMap4,
        parameters.groupRow,parameters.indexMap5,parameters.havingRow,parameters.indexMap6,parameters.resultRows,
        parameters.values,parameters.aggregateColumns,parameters.groupRows,parameters.groupBy,parameters.havingRows,
        parameters.havingValues,fetchDirection,rowOffset,parameters.rowLimit,parameters.distinct,currentCode,currentEncoding);
  }

  /**
   * Scans the table at currentLevel and recurses into later tables, forming a nested-loop join in
   * FROM order. Each index map holds, per level, the buffer slots fed by that table: indexMap0 for
   * select columns, indexMap1 for group keys, indexMap2 for having values. Buffers keep the outer
   * tables' values while inner levels run. Only the innermost level adds or merges rows in
   * resultRows, with groupRows and havingRows kept parallel to it.
   */
  protected static final void scanRows(ArrayList thisList,
    ArrayList sourceRows,
    TableInfo[] tableStructures,
    int currentLevel,
    Object[] recordBuffer,
    int[][] indexMap0,
    Object[] groupBuffer,
    int[][] indexMap1,
    Object[] havingBuffer,
    int[][] indexMap2,
    ArrayList resultRows,
    Object[] orderAndGroup,
    AggregateColumnInfo[] aggNameAndRecNums,
    ArrayList groupRows,
    Object[] groupBy,
    ArrayList havingRows,
    Object[] havingConditions,
    int fetchDirection,
    int rowOffset, int resultSetLimit,
    boolean distinct,
    int currentCode,
    String currentEncoding) throws SQLException {
    // Forward fetch steps the record pointer by +1 and FETCH_REVERSE by -1; the caller has already
    // placed the table at top or bottom to match.
    int direction= (fetchDirection==ResultSet.FETCH_REVERSE ? -1 : 1);
    // Counts the matching rows at this level only, so the offset restarts for every outer row.
    // With rowOffset 2 the tests read 2<=0 and 2<=1, which are false, and then 2<=2, which is
    // true, so the third match is the first one used.
    int localRowCount=0;

    // The size test comes before skip, so once the limit is reached the table is not advanced
    // further. The record pointer then stays on the last row read, which a result set that keeps
    // fetching relies on.
    while (resultRows.size() < resultSetLimit && tableStructures[currentLevel].table.skip(sourceRows, direction)) {
        // if the record has been deleted, just skip it.
        if (tableStructures[currentLevel].table.deleted()) continue;
        // Applies only the conditions assigned to this level; conditions that use later tables are
        // tested at their own levels.
        if (!allMatch(thisList,currentCode,currentEncoding)) continue;

        // Skip the first matching rows up to rowOffset
        if (rowOffset <= localRowCount++) {
          //Copy all fields from current table
          if (indexMap0[currentLevel] != null) {
              // Without aggregates every mapped slot gets its evaluated expression. With
              // aggregates, MAX, MIN, AVG and SUM slots get their argument as a BigDecimal, COUNT
              // slots (67) are left untouched because the count lives in the extra slot, and any
              // other column is evaluated as usual.
              for(int i = 0;i < indexMap0[currentLevel].length;i ++){
                  if (aggNameAndRecNums==null) {
                      recordBuffer[indexMap0[currentLevel][i]] = ValueUtils.fetchValue(orderAndGroup[indexMap0[currentLevel][i]],currentCode,currentEncoding);
                  }else {
                      switch(aggNameAndRecNums[indexMap0[currentLevel][i]].functionType){
                      case 0:
                      case 1:
                      case 66:
                      case 68:
                          // toBigDecimal turns a null argument into zero at the column's scale, so
                          // nulls add 0 to SUM and AVG and take part in MIN and MAX comparisons as
                          // zero.
                          recordBuffer[indexMap0[currentLevel][i]] = HxttSQL.toBigDecimal(ValueUtils.fetchValue(aggNameAndRecNums[indexMap0[currentLevel][i]].argument,currentCode,currentEncoding),
                              aggNameAndRecNums[indexMap0[currentLevel][i]].scale);
                          break;

                      case 67:
                          break;
                      default:
                          recordBuffer[indexMap0[currentLevel][i]] = ValueUtils.fetchValue(orderAndGroup[indexMap0[currentLevel][i]],currentCode,currentEncoding);
                      }
                  }
              }
          }
          // Group key values for this table's GROUP BY positions are captured here so that
          // findMatchingRow can compare them at the innermost level.
          if (indexMap1!=null) {
              if (indexMap1[currentLevel] != null) {
                  for(int i = 0;i < indexMap1[currentLevel].length;i ++){
                      groupBuffer[indexMap1[currentLevel][i]] = ValueUtils.fetchValue(groupBy[indexMap1[currentLevel][i]],currentCode,currentEncoding);
                  }
              }
          }
          // HAVING and sort values are captured per level in the same way and are stored row by
          // row in havingRows.
          if (indexMap2!=null) {
              if (indexMap2[currentLevel] != null) {
                  for(int i = 0;i < indexMap2[currentLevel].length;i ++){
                      havingBuffer[indexMap2[currentLevel][i]] = ValueUtils.fetchValue(havingConditions[indexMap2[currentLevel][i]],currentCode,currentEncoding);
                  }
              }
          }
          // Only the innermost table emits rows; outer levels just fill their buffer slots and
          // recurse.
          if (currentLevel==tableStructures.length - 1) {
              // Stays -1 to mean "add a new row". With aggregates but no GROUP BY, every row after
              // the first folds into row 0; with GROUP BY the index of the row whose group key
              // equals groupBuffer is used.
              int rowIndes=-1;

              if(groupBy==null) {
                  if (aggNameAndRecNums !=null && resultRows.size() > 0) rowIndes=0;
              }else {
                  rowIndes=findMatchingRow(groupRows,groupBuffer,0,groupBy.length);
              }
              if (rowIndes < 0) {
                  // DISTINCT compares only the select-list slots, so the record number or count
                  // kept in the extra slot does not make equal rows look different.
                  if (distinct && findMatchingRow(resultRows,recordBuffer,0,orderAndGroup.length)>=0) {
                      continue;
                  }
                  // The extra slot past the select list holds the record number when there are no
                  // aggregates. With aggregates it holds a running count that starts at 1, which
                  // COUNT and AVG read later.
                  if (recordBuffer.length > orderAndGroup.length) {
                      //Set recno, this field is useful when do 'order by'
                      if (aggNameAndRecNums==null)
                          recordBuffer[orderAndGroup.length] = new Long(tableStructures[currentLevel].table.RECNO());
                      else
                          recordBuffer[orderAndGroup.length] = new BigDecimal(1);
                  }
                  // recordBuffer is reused for the next record, so each stored row must be its own
                  // copy; the group and having buffers are copied for the same reason.
                  Object[] newRow=new Object[recordBuffer.length];
                  System.arraycopy(recordBuffer, 0, newRow, 0, recordBuffer.length);
                  resultRows.add(newRow);
                  // groupRows grows in step with resultRows, so an index found in groupRows also
                  // addresses the matching result row.
                  if (groupBy!=null) {
                    Object[] newGroupRow=new Object[groupBuffer.length];
                    System.arraycopy(groupBuffer, 0, newGroupRow, 0, groupBuffer.length);
                    groupRows.add(newGroupRow);
                  }
                  if (havingConditions!=null) {
                    Object[] newHavingRow=new Object[havingBuffer.length];
                    System.arraycopy(havingBuffer, 0, newHavingRow, 0, havingBuffer.length);
                    havingRows.add(newHavingRow);
                  }
              }else {
                  //Handle aggregate function
                  if (aggNameAndRecNums==null) continue;

                  Object[] existingRow=(Object[])resultRows.get(rowIndes);
                  // Adds one to the running count in the extra slot. This needs that slot to exist
                  // and to hold a BigDecimal, which the new-row branch sets up when aggregates are
                  // present.
                  existingRow[orderAndGroup.length] = ((BigDecimal)existingRow[orderAndGroup.length]).add(new BigDecimal(1));

                  // Folds the new values into the stored row. For SUM, a stored 5 and a new 3 give
                  // 8. MAX keeps the larger BigDecimal and MIN the smaller; COUNT and plain
                  // columns keep their first values.
                  for(int i = 0;i < orderAndGroup.length;i ++){
                      switch(aggNameAndRecNums[i].functionType) {
                      case 0/*MAX*/:
                          if ( ((BigDecimal)existingRow[i]).compareTo((BigDecimal)recordBuffer[i]) < 0) {
                              existingRow[i] = recordBuffer[i];
                          }
                          break;
                      case 1/*MIN*/:
                          if ( ((BigDecimal)existingRow[i]).compareTo((BigDecimal)recordBuffer[i]) > 0) {
                              existingRow[i] = recordBuffer[i];
                          }
                          break;
                      case 66/*AVG*/:
                      case 68/*SUM*/:
                          existingRow[i] = ((BigDecimal)existingRow[i]).add(
                          (BigDecimal)recordBuffer[i]);
                          break;
                      }
                  }//ends 'for'
              }//ends 'else'
          }else {
              // For each matching row at this level, the next table is restarted from its own top
              // or bottom with row lists rebuilt for the current outer values.
              scanTable(tableStructures,currentLevel+1,recordBuffer,indexMap0,
                groupBuffer, indexMap1, havingBuffer,indexMap2,resultRows,
                orderAndGroup,aggNameAndRecNums,groupRows,groupBy,havingRows,havingConditions,
                fetchDirection,rowOffset,resultSetLimit,distinct,
                currentCode,currentEncoding);
          }//ends 'else'
        }//ends 'if'
    }//ends 'while'
    // Runs once at the outermost level after the whole join has been scanned, so every group's
    // totals are complete. For AVG a sum of 10.00 (scale 2) and a count of 3 gives 3.33 with
    // HALF_EVEN rounding; COUNT becomes a Long of the count.
    if ( (currentLevel==0) && (aggNameAndRecNums!=null) ) {
        for(int j = 0;j < resultRows.size();j ++){
            Object[] existingRow=(Object[])resultRows.get(j );
            for(int i = 0;i < orderAndGroup.length;i ++){
                switch(aggNameAndRecNums[i].functionType){
                case 66:
                    existingRow[i] = ((BigDecimal)existingRow[i]).divide(
                    (BigDecimal)existingRow[orderAndGroup.length],((BigDecimal)existingRow[i]).scale(),BigDecimal.ROUND_HALF_EVEN);
                    break;
                case 67:
                    existingRow[i] = new Long(((BigDecimal)existingRow[orderAndGroup.length]).longValue());
                    break;
                }
            }
        }//ends 'for'
        // With aggregates and no matching rows at all, a single zero row may still be produced,
        // depending on the column kinds.
        if (resultRows.size()==0) addEmptyAggregateRow(resultRows,aggNameAndRecNums);
    }//ends 'if'
  }
  /**Scan the table at currentLevel
  */
  private static final void scanTable(TableInfo[] tableStructures,int currentLevel,Object[] recordBuffer,
      int[][] indexMap0,
      Object[] groupBuffer,
      int[][] indexMap1,
      Object[] havingBuffer,
      int[][] indexMap2,
      ArrayList resultRows,Object[] orderAndGroup,
      AggregateColumnInfo[] aggNameAndRecNums,
      ArrayList groupRows,
      Object[] groupBy,
      ArrayList havingRows,
      Object[] havingConditions,
      int fetchDirection,int rowOffset,int resultSetLimit,boolean distinct,
      int currentCode,
      String currentEncoding) throws SQLException {
      // List 0 of a level holds the WHERE parts assigned to it by applyConditions and tested per
      // record by allMatch.
      ArrayList currentConditions = tableStructures[currentLevel].getList(0);
      // Rebuilt for every outer row because index lookups driven by earlier tables depend on the
      // values of their current records.
      ArrayList sourceRows =buildRowList(tableStructures,currentLevel);
      // Positions the table where the requested direction starts, so scanRows can step it with
      // skip.
      if (fetchDirection == ResultSet.FETCH_REVERSE) {
          tableStructures[currentLevel].table.goBottom(sourceRows);
      } else {
          tableStructures[currentLevel].table.goTop(sourceRows);
      }
      HxttSQL.scanRows(currentConditions,
        sourceRows,
        tableStructures,
        currentLevel,
        recordBuffer,
        indexMap0,
        groupBuffer,
        indexMap1,
        havingBuffer,
        indexMap2,
        resultRows,
        orderAndGroup,
        aggNameAndRecNums,
        groupRows,
        groupBy,
        havingRows,
        havingConditions,
        fetchDirection,rowOffset,resultSetLimit,distinct,
        currentCode,
        currentEncoding);
  }

  /**
   * Puts an Integer 0 into each COUNT (67) slot. SELECT COUNT(*) over no rows therefore returns
   * one row holding 0, while a list that also has SUM(x) gets no row at all.
   */
  private static void addEmptyAggregateRow(ArrayList resultRows,AggregateColumnInfo[] aggregates) {
      Object[] row=new Object[aggregates.length];
      int countColumns=0;
      for(int i = 0;i < aggregates.length;i ++){
          switch(aggregates[i].functionType){
          case 67:
              row[i]=new Integer(0);
              countColumns++;
              break;
          default:
              break;
          }
      }
      // An empty result yields a row only when every column is a COUNT
      if (countColumns==aggregates.length) resultRows.add(row);
  }

  /**
   * The first execution builds SelectParameters: it opens the tables, resolves select, GROUP BY
   * and ORDER BY expressions and finds the aggregates. A prepared statement stores them under key
   * 451, and later executions reset the tables and refresh the row limit instead. Each run then
   * applies the WHERE clause, evaluates table-independent columns, scans, sorts when needed and
   * wraps the rows in an HxttResultSet.
   */
  private HxttResultSet executeSelect(Hashtable sqlItems,Statement madeBy,boolean isPreparedStatement) throws SQLException {
      SelectParameters parameters=(SelectParameters)sqlItems.get(new Integer(451));
      if (parameters==null) {
          // Updatable result sets open tables with cursor type 3 and all others with 6; the value
          // is only passed on to getTable.
          int coursorType=(madeBy.getResultSetConcurrency()==ResultSet.CONCUR_UPDATABLE ? 3 : 6);

          // Each FROM entry is a String array whose slot 2 is the table name and slot 3 the alias
          // or null, as read by declareTable.
          ArrayList fromTables=(ArrayList)sqlItems.get( new Integer(103));
          int specialMapSize=fromTables.size();
          Hashtable tableIds=new Hashtable(specialMapSize * 2);
          TableInfo[] tableStructures=new TableInfo[specialMapSize];
          Object[] orderAndGroup=null;
          try {
              for( int t=0;t<fromTables.size();t++){
                  // The FROM order fixes each table's level, so the first table listed becomes the
                  // outermost loop of scanRows.
                  declareTable(tableIds,tableStructures,t,(String[])fromTables.get(t),coursorType,madeBy.getFetchSize(),true,true);
              }
              /**
              *Handle select columns
              */
              ArrayList delayedWork=new ArrayList(5);
              // Expands star columns and binds each select column to the table that supplies its
              // values; delayedWork collects the positions of columns that use no table.
              orderAndGroup=HxttSQL.resolveSelectColumns((ArrayList)sqlItems.get(new Integer(105)),
                  tableIds,
                  delayedWork,
                  tableStructures);
              boolean hasAggroFunction=false;
              // One info object per select column keeps array positions aligned with
              // orderAndGroup; non-aggregate columns keep the object's default fields.
              AggregateColumnInfo[] aggNameAndRecNums=new AggregateColumnInfo[orderAndGroup.length];
              for(int i = 0;i < orderAndGroup.length;i ++){
                  aggNameAndRecNums[i]=new AggregateColumnInfo();
                  FunctionCall fc=null;
                  // An aggregate may appear directly as a FunctionCall or as the source of a
                  // CellValue; anything else is not an aggregate.
                  if (orderAndGroup[i] instanceof FunctionCall) {
                      fc=(FunctionCall)orderAndGroup[i];
                  }else if(orderAndGroup[i] instanceof CellValue){
                      CellValue cv=(CellValue)orderAndGroup[i];
                      if(cv.getSource() instanceof FunctionCall){
                          fc=(FunctionCall)cv.getSource();
                      }else {
                          continue;
                      }
                  }else {
                      continue;
                  }
                  if (!fc.isAggregate()) continue;
                  hasAggroFunction=true;
                  aggNameAndRecNums[i].functionType=fc.getFunctionType();
                  aggNameAndRecNums[i].argument=fc.getArgument(0);
                  // Values are converted at the column's precision when the argument is a column,
                  // and at scale 8 for any other expression.
                  aggNameAndRecNums[i].scale=(aggNameAndRecNums[i].argument instanceof ColumnMetaData ? ((ColumnMetaData)aggNameAndRecNums[i].argument).getPrecision() : 8);
              }

              // A null array tells scanRows and the result set that no aggregation is needed.
              if (!hasAggroFunction) aggNameAndRecNums=null;

              Object[] groupBy=null;
              // Key 112 holds the GROUP BY expressions.
              ArrayList groupBy1=(ArrayList)sqlItems.get(new Integer(112));
              if (groupBy1!=null) {
                  groupBy=new Object[groupBy1.size()];
                  for(int i = 0;i < groupBy.length;i ++){
                      groupBy[i]=groupBy1.get(i);
                      // The expression is registered with the deepest table it uses (list 5), so
                      // its value is captured only once every table it needs has a current record.
                      int tableID=maxTableIndex(groupBy[i],tableIds,tableStructures,false);
                      if (tableID < 0) throw new SQLException("Please don't use "+groupBy[i]+", one constant value, as Group By condition.");
                      tableStructures[tableID].addToList(5,new Integer(i));
                  }
              }

              //Prepare for sort
              Object[] orderBy=null;
              boolean[] descendingFlags=null;
              // Key 108 holds the ORDER BY items. An item wrapped in an Object array gets a false
              // flag and a bare item a true flag; the flags are passed to RowSorter.sort.
              ArrayList orderBy1=(ArrayList)sqlItems.get(new Integer(108));
              if (orderBy1!=null) {
                  orderBy=new Object[orderBy1.size()];
                  descendingFlags=new boolean[orderBy.length];
                  for(int i = 0;i < orderBy.length;i ++){
                      orderBy[i]=orderBy1.get(i);
                      if (orderBy[i] instanceof Object[]) {
                          orderBy[i]=((Object[])orderBy[i])[0];
                          descendingFlags[i]=false;
                      }else {
                          descendingFlags[i]=true;
                      }
      			      // Registers the sort expression in list 6 of the deepest table it uses; a
      			      // constant one is rejected.
      			      int tableID=maxTableIndex(orderBy[i],tableIds,tableStructures,false);
                      if (tableID < 0) throw new SQLException("Please don't use "+orderBy[i]+", one constant value, as Order By condition.");
                      tableStructures[tableID].addToList(6,new Integer(i));
                  }
                }//ends 'if'

                // DISTINCT is signalled only by key 111 being present.
                boolean distinct=(sqlItems.get(new Integer(111)) != null);
                // A max-rows value of 0 means no limit, so Integer.MAX_VALUE stands in and the
                // size test in scanRows never stops the scan.
                int rowLimit=(madeBy.getMaxRows()==0 ? Integer.MAX_VALUE : madeBy.getMaxRows());
                parameters=new SelectParameters(tableIds,tableStructures,
                    orderAndGroup,delayedWork,aggNameAndRecNums,groupBy,orderBy,descendingFlags,rowLimit,distinct);
                // Only prepared statements keep the parameters in the statement Hashtable; others
                // release them after building the result.
                if (isPreparedStatement) sqlItems.put(new Integer(451),parameters);
            }catch(SQLException sx) {
                // Hands the failure and any tables opened so far to TableInfo.closeInfos.
                TableInfo.closeInfos(tableStructures,sx);
            }
        }else {
            // Reused parameters have their tables reset, and the limit is read again because the
            // statement's max rows may have changed since the last execution.
            parameters.resetTables();
            parameters.rowLimit=(madeBy.getMaxRows()==0 ? Integer.MAX_VALUE : madeBy.getMaxRows());
        }

        try {
        // Key 104 holds the WHERE tree. A false return means a constant part of it failed, so no
        // table is scanned and the empty-result branch runs.
        if (applyConditions(sqlItems.get( new Integer(104)),parameters.parameters,parameters.tables)) {
            //Evaluate the columns that don't depend on any table
            for(int i = 0;i < parameters.orderColumns.size();i ++){
      					int k=((Integer)parameters.orderColumns.get(i)).intValue();
                parameters.resultRow[k]=ValueUtils.fetchValue(parameters.values[k],codePage,getEncoding());
            }

            // Level 0 is the first FROM table; scanning starts there and recurses inward.
            int beginLevel=0;
            ArrayList expressions=parameters.tables[beginLevel].getList(0);
            ArrayList sourceRows =buildRowList(parameters.tables,beginLevel);
            if (madeBy.getFetchDirection()==ResultSet.FETCH_REVERSE)
            	parameters.tables[beginLevel].table.goBottom(sourceRows);
            else
                parameters.tables[beginLevel].table.goTop(sourceRows);

            // For a single table with a fetch size below the limit, only one fetch-size batch is
            // scanned first. For example, fetch size 50 with max rows 0 sets the limit to 50. If
            // more rows may follow, the result set takes over the conditions, the row list and the
            // buffers and keeps reading the open table.
            if (parameters.tables.length==1) {
                if (madeBy.getFetchSize() > 0 && parameters.rowLimit > madeBy.getFetchSize()) {
                    parameters.rowLimit=madeBy.getFetchSize();
                    runSelect(beginLevel,expressions,sourceRows,parameters,madeBy.getFetchDirection(),0,codePage,getEncoding());
                    // More rows may follow, so let the result set keep fetching from the table
                    if ( madeBy.getResultSetType()==1008
                        ||
                        (
                            (parameters.tables[beginLevel].table.RECNO() < parameters.tables[beginLevel].table.getRecordCount()) && (madeBy.getFetchDirection()!=ResultSet.FETCH_REVERSE)
                        ) ||
                        (
                            (parameters.tables[beginLevel].table.RECNO() > 1) && (madeBy.getFetchDirection()==ResultSet.FETCH_REVERSE)
                        )    ) {
                      HxttResultSet result=new HxttResultSet(madeBy,(parameters.tables.length==1 ?
                        parameters.tables[beginLevel] : null),parameters.values,parameters.resultRows,codePage,encoding);
                      result.attachSources(expressions,sourceRows,parameters.groupRows,parameters.groupBy,parameters.havingRows,parameters.havingValues,
                          parameters.aggregateColumns,parameters.resultRow,parameters.indexMap4,parameters.groupRow,parameters.indexMap5,parameters.havingRow,parameters.indexMap6);
                      // The result set still reads the table, so a prepared statement keeps the
                      // parameters pending instead of releasing them.
                      if (!isPreparedStatement) parameters.release();
                      else pendingParameters=parameters;
                      return result;
                    }
                }else { //Fetch limit was not set
                    runSelect(beginLevel,expressions,sourceRows,parameters,madeBy.getFetchDirection(),0,codePage,getEncoding());
                }
            }else {//Join queries
                runSelect(beginLevel,expressions,sourceRows,parameters,madeBy.getFetchDirection(),0,codePage,getEncoding());
            }//ends 'else'

  			//Do 'order by'
            if (parameters.havingValues!=null && parameters.resultRows.size() > 1) {
                try {
                    parameters.resultRows=RowSorter.sort(parameters.resultRows,parameters.descendingFlags,parameters.havingRows);
                }catch(Exception ex) {
                    throw new SQLException(ex.toString(),"Data exception",139264);
                }
            }

        }else {//The query returns nothing
            // With no scan, aggregate queries may still return their zero row. Read-only or join
            // queries get an empty list, and the rest get an empty list with room for ten rows.
            if (parameters.aggregateColumns!=null) {
                parameters.resultRows=new ArrayList(1);
                addEmptyAggregateRow(parameters.resultRows,parameters.aggregateColumns);
            }else if (madeBy.getResultSetConcurrency()==ResultSet.CONCUR_READ_ONLY || parameters.tables.length > 1) {
                parameters.resultRows=new ArrayList(0);
            }else {
                parameters.resultRows=new ArrayList(10);
            }
        }//ends 'else'
        }catch(SQLException sx) {
            // On failure the parameters are still released or kept pending before the exception
            // propagates, so the opened tables are not lost.
            if (!isPreparedStatement) parameters.release();
            else pendingParameters=parameters;
            throw sx;
        }

        // The result set gets the single TableInfo only for one-table queries and null for joins.
        HxttResultSet result=new HxttResultSet(madeBy,(parameters.tables.length==1 ? parameters.tables[0] : null),parameters.values,parameters.resultRows,codePage,encoding);
        if (!isPreparedStatement) parameters.release();
        else pendingParameters=parameters;
        return result;
  }

  /**
   * Rejects a repeated alias, or a repeated table name when no alias is given. It then opens the
   * table and maps both the upper-cased name and the alias to index i, so later lookups ignore
   * case. For example, a FROM list with two entries both aliased X fails on the second.
   */
  private void declareTable(Hashtable tableIds, TableInfo[] tableStructures,int i, String[] source,int coursorType,int fetchSize,boolean hasIndexes,boolean openCertainTag)  throws SQLException {
      if (source[3]!=null) {
          if (findTable(source[3], tableIds, tableStructures)!=null)
          throw new SQLException("Alias name "+source[3]+" has been declared more than one time in a same statement.","Invalid cursor name",212992);
      }else if (findTable(source[2], tableIds, tableStructures)!=null)
          throw new SQLException("Table name "+source[2]+" has been declared more than one time in a same statement.","Invalid cursor name",212992);

      Table t=getTable(source,coursorType,fetchSize,hasIndexes,openCertainTag);
      /**
      *The index is index number in fromTables array.
      */
      tableStructures[i] = new TableInfo(t);
      Integer index=new Integer(i);
      tableIds.put(t.getName().toUpperCase(), index);

        /**If alias name for current table has been set, add it in hashtable table Ids.
         */
      if (source[3]!=null) {
          tableIds.put(source[3].toUpperCase(), index);
      }
  }

  /**
   * With no table name, the tables are searched in FROM order and the first one with the column
   * wins. With a name that is not declared, findTable yields null, and the NullPointerException
   * from getColumn is turned into a null result.
   */
  private static final ColumnMetaData findColumn(String tableName,String columnName,Hashtable tableIds,TableInfo[] tableStructures) throws SQLException {
    try {
        ColumnMetaData cm=null;
        if (tableName==null) {
            for(int j = 0;j<tableStructures.length;j ++){
      	        cm=tableStructures[j].table.getColumn(columnName);
      	        if (cm != null) return cm;
            }
        }else {
            cm=findTable(tableName, tableIds, tableStructures).getColumn(columnName);
        }
    	return cm;
    }catch(NullPointerException ex) {
      return null;
    }
  }

    /**
     *Resolve column, like "table1.line"
     */
  private static final ColumnMetaData resolveColumn(String columnName,Hashtable tableIds,TableInfo[] tableStructures) throws SQLException {
      // Splits at the first dot only when it is neither the first nor the last character: "t.col"
      // looks up col in table t, while ".col" or "col." are searched unqualified as whole names.
      int pointAt=columnName.indexOf('.');
      if (pointAt > 0 && pointAt < columnName.length() - 1) {
          return HxttSQL.findColumn(columnName.substring(0, pointAt), columnName.substring(pointAt + 1), tableIds, tableStructures);
      }else {
          return HxttSQL.findColumn(null, columnName, tableIds, tableStructures);
      }
  }
  /**
  *Expands '*' columns and assigns each select column to the table it depends on.
  */
  private static final Object[] resolveSelectColumns(ArrayList selectColumns,Hashtable tableIds,ArrayList delayedWork,TableInfo[] tableStructures) throws SQLException {
      // Capacity allows for stars expanding into several columns.
      ArrayList unwrappedColumns=new ArrayList(selectColumns.size() * 3);

      for(int i = 0;i < selectColumns.size();i ++){
          int tableID;
          Object currentExp=selectColumns.get(i);
          // A String array marks a star: one element names the table of a qualified star, and any
          // other length expands every table. Each field is registered in list 4 of its table with
          // its slot number. With tables of 2 and 3 fields, SELECT *, x fills slots 0 to 4 from
          // the star and puts x in slot 5.
          if (currentExp instanceof String []) {
              int tableIdToCheck;
              int maxTableId;
              if (((String [])currentExp).length==1) {
                  tableIdToCheck=getTableIndex(tableIds,((String[])currentExp)[0]);
                  maxTableId=tableIdToCheck + 1;
              }else {
                  tableIdToCheck=0;
                  maxTableId=tableStructures.length;
              }

              for(int t = tableIdToCheck;t<maxTableId;t ++){
           	      for(int j = 0;j<tableStructures[t].table.getFieldCount();j ++){
                      /**
                       *Column indexes are used to save records.
                       */
                      tableStructures[t].addToList(4,new Integer(unwrappedColumns.size()));
                      unwrappedColumns.add(tableStructures[t].table.getColumnMeta(j));
           	      }
              }
          }else {
              ColumnMetaData cm=null;
              // Plain names, bare or inside a CellValue, are resolved to column metadata here and
              // replace the name, so later evaluation reads the column directly.
              if ( (currentExp instanceof String) || ( (currentExp instanceof CellValue) && ( ( (CellValue)currentExp).getSource() instanceof String))) {
                  String columnToFind=(currentExp instanceof String ? (String)currentExp : (String)( (CellValue)currentExp).getSource());
                  cm=findColumn(null,columnToFind,tableIds,tableStructures);
                  if (cm==null) {
                      tableID = -1;
                  }else {
                      String tableName=cm.getTableAlias()==null ? cm.getTableName() : cm.getTableAlias();
                      tableID=getTableIndex(tableIds, tableName);
                      if (currentExp instanceof String) {
                          currentExp=cm;
                      }else {
                          ( (CellValue)currentExp).setSource(cm);
                      }
                  }
              }else {
                  tableID=maxTableIndex(currentExp,tableIds,tableStructures,false);
              }
              if (tableID < 0) {
                  // A column that no table supplies goes to delayedWork and is evaluated before
                  // the scan rather than per row.
                  delayedWork.add(new Integer(unwrappedColumns.size()));
              }else {
                  tableStructures[tableID].addToList(4,new Integer(unwrappedColumns.size()));
              }
              unwrappedColumns.add(currentExp);
          }
      }
      // The list's order defines the slot numbers used by the index maps and result rows.
      Object[] orderAndGroup=new Object[unwrappedColumns.size()];
      for(int i = 0;i < orderAndGroup.length;i ++){
          orderAndGroup[i]=unwrappedColumns.get(i);
      }
      return orderAndGroup;
  }
  /**
  *Rebuilding the condition list for the table with a specified table index.
  */
  private static final ArrayList buildRowList(TableInfo[] structures, int tableIndex) throws SQLException {
      ArrayList otherGoodRows;
      // List 1 holds the index lookups this table drives for later tables, each as a target table
      // id and a comparison. List 2 holds one result list per lookup, cleared and refilled here
      // from the index using the current record's values.
      ArrayList easyWork=structures[tableIndex].getList(1);
      if (easyWork !=null) {
          otherGoodRows=structures[tableIndex].getList(2);
          for(int i = 0;i < easyWork.size();i ++){
              Object[] currentearlyWork=(Object[])easyWork.get(i);
              ((ArrayList)otherGoodRows.get(i)).clear();
              structures[((Integer)currentearlyWork[0]).intValue()].table.applyIndexes((ArrayList)otherGoodRows.get(i) ,(CloneableValue)currentearlyWork[1]);
          }
      }
  	  // List 3 holds pairs of driver table id and list-2 position, naming the lookups that
  	  // restrict this table. Without any, null is returned.
  	  ArrayList needMoreWork=structures[tableIndex].getList(3);
  	  if (needMoreWork==null) return null;
  	  ArrayList keysToDelete=null;
  	  ArrayList finallyGoodRows=null;
      // Intersects the lookups in order, pruning each list in place to the records also found in
      // the previous one. For example, [3,5,7] followed by [5,7,9] leaves [5,7].
      for( int i=0;i < needMoreWork.size();i++){
          int[] currentNeedMoreWork=(int[])needMoreWork.get(i);
          otherGoodRows= structures[currentNeedMoreWork[0]].getList(2);
          keysToDelete=(ArrayList) otherGoodRows.get(currentNeedMoreWork[1]);

          //Keep only the record pointers that are also in the previous list.
          if (i>0) {
              for(int j = keysToDelete.size() - 1;j >= 0;j --){
                  if (!finallyGoodRows.contains(keysToDelete.get(j))) keysToDelete.remove(j);
              }
          }
          // An empty intersection ends the work early, and that empty list is what gets returned.
          if (keysToDelete.size()==0) break;
          finallyGoodRows=keysToDelete;
      }
      return keysToDelete;
  }

  /**
   *Returns the highest table index the expression refers to, or -1 for a constant expression.
   *Column names found in the expression are resolved and cached on it.
   */
  private static final int maxTableIndex(Object expressionTree,Hashtable tableIds,TableInfo[] tableStructures,boolean lackVirtualColumn) throws SQLException {
    // collectExpressions returns three lists: column cells, function calls, and a third one that
    // matters only when lackVirtualColumn is true. In that case the size of tableIds is returned
    // instead of a table index, and updateRows, seeing a value that is not negative, keeps the
    // expression for per-row evaluation.
    ArrayList[] allExpressions=CloneableValue.collectExpressions(expressionTree);
    if (lackVirtualColumn && allExpressions[2].size() > 0) return tableIds.size();
    // Work-area functions set the starting value, so an expression made only of such functions can
    // still be tied to a table.
    int globalMaxTableId=resolveWorkArea(allExpressions[1],tableIds,tableStructures);
    ArrayList expressions=allExpressions[0];
    for(int i = 0;i < expressions.size();i ++){
        CellValue currentExp=(CellValue)expressions.get(i);
        ColumnMetaData currentColumn=null;
        // A cell without a source is resolved by name and the metadata cached on it. A cached
        // column is looked up again by table name and alias so that it maps onto the tables of
        // this execution.
        if (currentExp.getSource()==null) {
            String columnName=currentExp.getValueString();
            currentColumn=resolveColumn(columnName,tableIds,tableStructures);
            if (currentColumn==null) throw new SQLException("Invalid column: "+columnName,"Invalid column name",213249);
            //Cache a column for this request!
            currentExp.setSource(currentColumn);
        }else {
            if (currentExp.getSource() instanceof ColumnMetaData) {
                ColumnMetaData cm=(ColumnMetaData)currentExp.getSource();
                String targetTableName=(cm.getTableAlias()==null ? cm.getTableName() : cm.getTableAlias());
                currentColumn=findColumn(targetTableName,cm.getName(),tableIds,tableStructures);
            }else {
                throw new SQLException("Invalid variable: "+currentExp,"Invalid variable name",213250);
            }
        }
        // A column's table is found by alias when it has one, otherwise by name, matching how
        // declareTable registered it.
        int tableId=getTableIndex(tableIds,(currentColumn.getTableAlias()==null ? currentColumn.getTableName() : currentColumn.getTableAlias()));
        if (globalMaxTableId < tableId) {
            globalMaxTableId=tableId;
        }
    }
    return globalMaxTableId;
  }
  /**
  *Binds work-area functions to their tables and returns the last table index found, or -1.
  */
  private static final int resolveWorkArea(ArrayList aggExpressions,Hashtable tableIds,TableInfo[] tableStructures) throws SQLException {
      // COUNT (67) ties the expression to table 0. Function types 71 and 80 take their table from
      // a numeric argument (checked against the table count), from a name, or default to table 0,
      // and the argument is replaced by that Table object. The last table found is returned:
      // [COUNT, f(2)] gives 2, and [f(2), COUNT] gives 0.
      int tableId=-1;
      int aggSize=aggExpressions.size();
      for(int j = 0;j < aggSize;j ++){
          FunctionCall f=(FunctionCall)aggExpressions.get(j);
          switch (f.getFunctionType()) {
          case 67:
            tableId=0;
    		break;
    	case 71:
    	case 80:
          if (f.getArgument(0) instanceof Number) {
                tableId=((Number)f.getArgument(0)).intValue();
                if (tableId < 0 || tableId >= tableStructures.length) throw new SQLException("Invalid nWorkArea: "+tableId+" in "+f,"Invalid cursor name",212992);
          }else if(f.getArgument(0) instanceof String) {
                tableId = getTableIndex(tableIds, (String) f.getArgument(0));
          }else {
              tableId=0;
          }
          f.setArgument(0,tableStructures[tableId].table);
    	break;
        default:
          break;
      }//ends 'switch'
     }//ends 'for'
     return tableId;
  }//ends 'method'

  /**
   *Finds a table by its name or alias name.
   */
  private static final Table findTable(String tableName,Hashtable tableIds,TableInfo[] tableStructures) {
      try {
          // Lookup is case-insensitive through the upper-cased key. A null name or a name that is
          // not declared ends up in the catch and returns null.
          return tableStructures[((Integer)tableIds.get(tableName.toUpperCase())).intValue()].table;
      }catch(Exception ex) {
          return null;
      }
  }
  /**
  *Opens a table.
   */
  protected abstract Table getTable(String[] source,int coursorType,int fetchSize, boolean readIndexes,boolean openCertainTag) throws SQLException;

  private static final int getTableIndex(Hashtable tableIds,String tableName) throws SQLException {
      // Unlike findTable, an unknown name is an error, since callers need a valid index.
      Integer tableId=(Integer) tableIds.get(tableName.toUpperCase());
      if (tableId==null) throw new SQLException("Can't call the table "+tableName+" before it is declared.",
          "Invalid cursor name",212992);
      return tableId.intValue();
  }

  /** Get the table reference of a statement.
  **/
  public final static String[] getTableReference(Hashtable v) {
      // Key 102 holds the String array that getTable and declareTable read: slot 2 is the name and
      // slot 3 the alias.
      return (String[])v.get( new Integer(102));
  }

  /**
  *Converts an ArrayList object to a native int array.
  */
  private static final int[] toIntArray(ArrayList objList) {
      // Null for an absent or empty list, so a table that supplies nothing gets a null row in the
      // index matrix.
      if (objList==null || objList.size()==0) return null;
      int[] retValue=new int[objList.size()];
      for(int i = 0;i < retValue.length;i ++){
          retValue[i]=((Integer)objList.get(i)).intValue();
      }
      return retValue;
  }
  /**
   *Builds one index array per table for the given list type, or null if all are empty.
   */
  protected final static int[][] toIndexMatrix(TableInfo[] specialMap, int expressionType, int baseLevel,int limit) {
      // Rows cover levels baseLevel to limit-1. For baseLevel 0 and limit 3, where only table 1
      // has entries, the result is [null, [...], null].
      int[][] retValue=new int[limit - baseLevel][];

      int nullCount=0;
      for(int i = 0;i < retValue.length;i ++){
          retValue[i]=toIntArray(specialMap[baseLevel+i].getList(expressionType));
          if (retValue[i]==null) nullCount++;
      }
      return (nullCount==retValue.length ? null : retValue);
  }

  /**
   * The first execution checks the column and value counts, opens the table, maps each value to a
   * field number and evaluates values that are not deferred. Every execution then evaluates the
   * stored values, converts them through each column's getValue and inserts exactly one row,
   * returning 1.
   */
  private int insertRow(Hashtable sqlItems,boolean isPreparedStatement,int fetchSize) throws SQLException {
      InsertParameters ip=(InsertParameters)sqlItems.get( new Integer(451));
      if (ip==null) {
          ArrayList columnNamesToInsert=(ArrayList)sqlItems.get( new Integer(105));
      	  ArrayList valuesToInsert=( ArrayList)sqlItems.get(new Integer(106));
          if (columnNamesToInsert!=null) {
              // Counts are checked before the table is opened. With 3 names and 2 values the
              // message reports 1 missing insert-value.
              if (columnNamesToInsert.size() > valuesToInsert.size()) {
      	          throw new SQLException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed "
                      +(columnNamesToInsert.size() - valuesToInsert.size())+
                  " insert-value.","Using clause does not match parameter specs",28673);
              }else if(columnNamesToInsert.size() < valuesToInsert.size()) {
      	          throw new SQLException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed "
                  +(valuesToInsert.size() - columnNamesToInsert.size())+
                  " column-identifier.","Using clause does not match parameter specs",28673);
              }
      	  }
    	  int tableId=0;
	      Hashtable tableIds=new Hashtable(2);
	      TableInfo[] tableStructures=new TableInfo[1];
          try{
              declareTable(tableIds,tableStructures,tableId,getTableReference(sqlItems),3,fetchSize,true,true);
              if (columnNamesToInsert==null) {
                  // Without a column list, the number of values must equal the table's field
                  // count, and values are assigned to fields in table order.
                  if (tableStructures[tableId].table.getFieldCount() > valuesToInsert.size() ) {
           	          throw new SQLException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed "
                           +(tableStructures[tableId].table.getFieldCount() - valuesToInsert.size())+
                           " insert-value.","Using clause does not match parameter specs",28673);
                  }else if(tableStructures[tableId].table.getFieldCount() < valuesToInsert.size() ) {
           	          throw new SQLException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed "
                       +(valuesToInsert.size() - tableStructures[tableId].table.getFieldCount() )+
                       " column-identifier.","Using clause does not match parameter specs",28673);
                  }
              }
              /**Identify target fields and evaluate values that can be evaluated in advance.
              */
              int[] columnIndexes=new int[valuesToInsert.size()];
              Object[] values=new Object[columnIndexes.length];
              for(int i = 0;i<columnIndexes.length;i ++){
                  ColumnMetaData column;
                  if (columnNamesToInsert==null) {
                      column=tableStructures[tableId].table.getColumnMeta(i);
                  }else {
                      column=tableStructures[tableId].table.getColumn((String)columnNamesToInsert.get(i));
                      if (column==null) throw new SQLException("Can't find column: "+columnNamesToInsert.get(i)+
                          " in table "+tableStructures[tableId].table.getName(),"Invalid column name",213249);
                  }
                  columnIndexes[i]=column.getFieldNumber();
                  // Deferred values are kept as expressions and evaluated at insert time, so each
                  // execution of a prepared statement sees its current value.
                  if (CloneableValue.isDeferred(valuesToInsert.get(i))) {
                      values[i]=valuesToInsert.get(i);
                  }else {
                      values[i]=ValueUtils.fetchValue(valuesToInsert.get(i),codePage,getEncoding());
                  }
              }
              ip=new InsertParameters(tableStructures,columnIndexes,values);
              if (isPreparedStatement) sqlItems.put(new Integer(451),ip);
          }catch(SQLException sx) {
              TableInfo.closeInfos(tableStructures,sx);
          }
      }//ends 'if'

      int tableId=0;
      Object[] mergedValues=new Object[ip.columnIndexes.length];
      for(int i = 0;i < ip.columnIndexes.length;i ++){
          // fetchValue runs on every execution, including values already evaluated once, and
          // getValue converts each to the form its column expects.
          mergedValues[i]=ip.tables[tableId].table.getColumnMeta(ip.columnIndexes[i]).getValue(
              ValueUtils.fetchValue(ip.values[i],codePage,getEncoding()));
      }
      ip.tables[tableId].table.insertRow(ip.columnIndexes,mergedValues);
      if (!isPreparedStatement) ip.release();
      else pendingParameters=ip;
      return 1;
  }

  /**
   * Compares positions from to to-1 by identity or equals, so null matches only null. The first
   * matching index is returned, or -1. A row [1,"a",x] matches values [1,"a",y] over positions 0
   * to 2. The scan is linear over all stored rows.
   */
  private static final int findMatchingRow(ArrayList rows,Object[] values,int from,int to) {
      for(int i = 0;i < rows.size();i ++){
          Object[] row=(Object[])rows.get(i);
          int j;
          for(j = from;j < to && (row[j]==values[j] || row[j]!=null && row[j].equals(values[j]));j ++){}
          if (j==to) return i;
      }
      return -1;
  }

  /**
   * A BigDecimal is returned as is and a BigInteger keeps scale 0. Other numbers are parsed from
   * their text at defaultScale, and null becomes zero at that scale.
   */
  private static final BigDecimal toBigDecimal(Object maybeNumber,int defaultScale) throws SQLException {
      if ( maybeNumber instanceof BigDecimal) {
          return (BigDecimal)maybeNumber;
      }else if (maybeNumber instanceof BigInteger) {
          return(new BigDecimal((BigInteger)maybeNumber));
      }else if (maybeNumber instanceof Number) {
          return DecimalParser.parse(String.valueOf(maybeNumber.toString()),defaultScale);
      }else if (maybeNumber==null) {
          return DecimalParser.parse("0",defaultScale);
      }else {
          throw new SQLException("Failed to get a numeral value from "+maybeNumber.getClass().getName()+""+maybeNumber,"Data exception",139264);
      }
  }

  /**
   *Collects the columns of the expression; returns false if one belongs to another table.
   */
  private static final boolean collectColumns(ArrayList columns,Table table,Object expression) {
      // A column matches when the "name.alias" strings of table and column are equal ignoring
      // case. Constant or unresolved cells are ignored and count as matching. Function arguments
      // and both sides of a comparison are checked in order, stopping at the first column of
      // another table.
      boolean matched=true;
      if (expression instanceof ColumnMetaData) {
          ColumnMetaData column=(ColumnMetaData)expression;
          if ((table.getName()+"."+table.getAlias()).equalsIgnoreCase(column.getTableName()+"."+column.getTableAlias())) {
              columns.add(expression);
          }else {
              matched=false;
          }
      }else if (expression instanceof CellValue) {
          CellValue cell=(CellValue)expression;
          if (!cell.isConstant() && cell.getSource()!=null) {
              matched=collectColumns(columns,table,cell.getSource());
          }
      }else if (expression instanceof FunctionCall) {
          FunctionCall call=(FunctionCall)expression;
          for(int i = 0;i < call.getArgumentCount();i ++){
              if (!collectColumns(columns,table,call.getArgument(i))) return false;
          }
          return matched;
      }else if (expression instanceof CloneableValue) {
          CloneableValue comparison=(CloneableValue)expression;
          if (matched=collectColumns(columns,table,comparison.left)) {
              matched=collectColumns(columns,table,comparison.right);
          }
      }
      return matched;
  }

  /**
   *Returns the expression text without table qualifiers if it only uses columns of the table, else null.
   */
  private static final String tableExpression(Table table,Object expression) {
      String text=null;
      ArrayList columns=new ArrayList(16);
      // At least one column is required, so an expression of constants alone yields null. Table
      // names are cleared while the text is built and then set to table.getName() for every
      // collected column.
      if (collectColumns(columns,table,expression) && columns.size() > 0) {
          for(int i = 0;i < columns.size();i ++){
              ((ColumnMetaData)columns.get(i)).setTableName(null);
          }
          text=ValueUtils.toExpressionString(expression);
          for(int i = 0;i < columns.size();i ++){
              ((ColumnMetaData)columns.get(i)).setTableName(table.getName());
          }
          return text;
      }
      return text;
  }

  /**
   *Distributes the where conditions over the tables; returns false if a constant condition fails.
   */
  private boolean applyConditions(Object conditions,Hashtable tableIds,TableInfo[] tableStructures) throws SQLException {
      // A null WHERE always passes. Otherwise the tree is split on operator code 31, and each part
      // is either evaluated now, registered as an index lookup or kept as a row filter.
      if (conditions==null) return true;
      ArrayList parts=CloneableValue.split(conditions,31);
      for(int i = 0;i < parts.size();i ++){
          Object part=parts.get(i);
          int tableId=maxTableIndex(part,tableIds,tableStructures,false);
          // A part that uses no table is evaluated once. Null or false returns false at once and
          // skips the scan; the remaining parts are not registered.
          if (tableId < 0) {
              Object value=ValueUtils.fetchValue(part,codePage,getEncoding());
              if (value==null || !((Boolean)value).booleanValue()) return false;
          }else {
              CloneableValue comparison;
              if (part instanceof CloneableValue) {
                  comparison=(CloneableValue)part;
              }else {
                  // A part that is not a comparison is wrapped with operator code 21 and Boolean
                  // true, so its left side can still be matched against an index tag.
                  comparison=new CloneableValue(21,part,new Boolean(true));
              }
              // An indexed side driven by an earlier table is resolved through the index
              String indexKey;
              // If one side is an index tag of the part's deepest table and the other side only
              // uses earlier tables, the part becomes an index lookup. For FROM a, b WHERE b.id =
              // a.bid with b indexed on id, table a (level 0) drives the lookup, and table b gets
              // a list-3 entry pointing at a's result list.
              if (comparison.left!=null && tableStructures[tableId].table.hasIndexTag(indexKey=tableExpression(tableStructures[tableId].table,comparison.left))) {
                  int otherTableId=maxTableIndex(comparison.right,tableIds,tableStructures,false);
                  if (otherTableId < tableId) {
                      // A constant other side uses no table, so table 0 drives the lookup.
                      if (otherTableId < 0) otherTableId=0;
                      comparison.left=indexKey;
                      Object[] earlyWork=new Object[2];
                      earlyWork[0]=new Integer(tableId);
                      earlyWork[1]=comparison;
                      tableStructures[otherTableId].addToList(1,earlyWork);
                      tableStructures[otherTableId].addToList(2,new ArrayList(100));
                      int[] endWork=new int[2];
                      endWork[0]=otherTableId;
                      // The lookup's result list was just appended, so its position is the last
                      // index of list 2.
                      endWork[1]=tableStructures[otherTableId].getList(2).size() - 1;
                      tableStructures[tableId].addToList(3,endWork);
                      continue;
                  }
              }else {
                  String swappedKey;
                  if (comparison.right!=null && tableStructures[tableId].table.hasIndexTag(swappedKey=tableExpression(tableStructures[tableId].table,comparison.right))) {
                      int otherTableId=maxTableIndex(comparison.left,tableIds,tableStructures,false);
                      if (otherTableId < tableId) {
                          // Swapping puts the indexed expression on the left, the same shape as
                          // the first branch, before the left side is replaced by the key text.
                          comparison.swapOperands();
                          if (otherTableId < 0) otherTableId=0;
                          comparison.left=swappedKey;
                          Object[] earlyWork=new Object[2];
                          earlyWork[0]=new Integer(tableId);
                          earlyWork[1]=comparison;
                          tableStructures[otherTableId].addToList(1,earlyWork);
                          tableStructures[otherTableId].addToList(2,new ArrayList(100));
                          int[] endWork=new int[2];
                          endWork[0]=otherTableId;
                          endWork[1]=tableStructures[otherTableId].getList(2).size() - 1;
                          tableStructures[tableId].addToList(3,endWork);
                          continue;
                      }
                  }
              }
              // A part that cannot use an index is tested for every record of its table by
              // allMatch.
              tableStructures[tableId].addToList(0,part);
          }
      }
      if (tableStructures.length > 1) {
          // Order the index work of each table by the table it depends on
          for(int i = 0;i < tableStructures.length;i ++){
              ArrayList endWorks=tableStructures[i].getList(3);
              if (endWorks!=null) {
                  for(int j = 0;j < endWorks.size() - 1;j ++){
                      int[] first=(int[])endWorks.get(j);
                      for(int k = j + 1;k < endWorks.size();k ++){
                          int[] second=(int[])endWorks.get(k);
                          if (first[0] > second[0]) {
                              int swapTable=first[0];
                              first[0]=second[0];
                              second[0]=swapTable;
                              int swapPosition=first[1];
                              first[1]=second[1];
                              second[1]=swapPosition;
                          }
                      }
                  }
              }
          }
          return true;
      }
      return true;
  }

  /**
   *Returns true if every condition evaluates to true.
   */
  private static final boolean allMatch(ArrayList unprepared,int currentCode,String currentEncoding) throws SQLException {
      // A null list passes. A part that evaluates to null fails the row, a value that is not
      // Boolean is an error, and evaluation stops at the first false.
      if (unprepared==null) return true;
      Object str=null;
      for(int i = 0;i < unprepared.size();i ++){
          str = ValueUtils.fetchValue(unprepared.get(i),currentCode,currentEncoding);
          if (str==null) return false;
          if (!(str instanceof Boolean)) {
              throw new SQLException("Can't get a boolean value from "+unprepared.get(i).toString(),
               "Data exception",139264);
          }
          else if(!( (Boolean)str).booleanValue()) return false;
      }
      return true;
  }

  /**
   * Updates a single table. Key 110 holds pairs of column name and new-value expression. Values
   * that use no table are evaluated once and turned into column bytes, and others are kept as
   * expressions for each row. The count of updated rows is returned.
   */
  private int updateRows(Hashtable sqlItems,boolean isPreparedStatement,int fetchSize) throws SQLException {
      UpdateParameters up=(UpdateParameters)sqlItems.get(new Integer(451));
      if (up==null) {
          int tableId=0;
  	      Hashtable tableIds=new Hashtable(2);
          TableInfo[] tableStructures=new TableInfo[1];
          ArrayList expressions=(ArrayList)sqlItems.get( new Integer(110));
          try{
          	  declareTable(tableIds,tableStructures,tableId,getTableReference(sqlItems),3,fetchSize,true,true);

              //Record new fields and new values in prepared statements.
              int[] columnIndexes=new int[expressions.size()];
              Object[] values=new Object[columnIndexes.length];
              for(int i = 0;i < columnIndexes.length;i ++){
                  Object[] expressionSet =(Object[]) expressions.get(i);
                  ColumnMetaData column = tableStructures[tableId].table.getColumn((String)expressionSet[0]);
                  if (column==null)
                    throw new SQLException("Can't find column: "+expressionSet[0]+" in table "+tableStructures[tableId].table.getName(),
                    "Invalid column name",213249);

                  columnIndexes[i]=column.getFieldNumber();
                  // With lackVirtualColumn set, an expression that has the third collected kind is
                  // never treated as a constant, even if it uses no column.
                  int maxTableId=maxTableIndex(expressionSet[1],tableIds,tableStructures,true);
                  if (maxTableId < 0) {//A pure executable expression
                      values[i]=column.getBytes( ValueUtils.fetchValue(expressionSet[1],codePage,getEncoding()));
                  }else {
                      values[i] = expressionSet[1];
                  }
              }

              up=new UpdateParameters(tableIds,tableStructures,columnIndexes,values);
              if (isPreparedStatement) sqlItems.put(new Integer(451),up);

          }catch(SQLException sx) {
              TableInfo.closeInfos(tableStructures,sx);
          }
      }else {
          // Reused parameters only reset their tables; the SET values stay as cached on the first
          // execution.
          up.resetTables();
      }

      int updatedRows=0;
      try {
      // A constant false WHERE part skips the scan and returns 0 updates.
      if (applyConditions(sqlItems.get(new Integer(104)),up.parameters,up.tables)) {
          int currentTableId=0;
          ArrayList expressions=up.tables[currentTableId].getList(0);
          ArrayList lstRecords=buildRowList(up.tables,currentTableId);
          up.tables[currentTableId].table.goTop(lstRecords);
          // Scans forward over the index-restricted row list, skipping deleted records and rows
          // that fail the remaining conditions.
          while( up.tables[currentTableId].table.skip(lstRecords,1)){
              if (up.tables[currentTableId].table.deleted()) continue;
              if (!allMatch(expressions,codePage,getEncoding())) continue;
              // Receives the cached bytes and expressions together with the code page; each
              // matching row counts once.
              up.tables[currentTableId].table.updateRow(up.columnIndexes,up.values,codePage);
              updatedRows ++;
          }
      }//ends 'if'
      }catch(SQLException sx) {
          if (!isPreparedStatement) up.release();
          else pendingParameters=up;
          throw sx;
      }

      if (!isPreparedStatement) up.release();
      else pendingParameters=up;
      return updatedRows;
  }

  /**
   * Deletes matching rows of one table using the same open, cache and scan pattern as updateRows,
   * and returns the number of rows deleted.
   */
  private int deleteRows(Hashtable sqlItems,boolean isPreparedStatement,int fetchSize) throws SQLException {
      DeleteParameters dp=(DeleteParameters)sqlItems.get(new Integer(451));
      if (dp==null) {
           int tableId=0;
  		  Hashtable tableIds=new Hashtable(2);
          TableInfo[] tableStructures=new TableInfo[1];

          try{
              declareTable(tableIds,tableStructures,tableId,getTableReference(sqlItems),3,fetchSize,true,true);
              dp=new DeleteParameters(tableIds,tableStructures);
              if (isPreparedStatement) sqlItems.put(new Integer(451),dp);
          }catch(SQLException sx) {
              TableInfo.closeInfos(tableStructures,sx);
          }
      }else
          dp.resetTables();

      int deletedRows=0;
      try {
      // As with updates, a constant false condition deletes nothing.
      if (applyConditions(sqlItems.get(new Integer(104)),dp.parameters,dp.tables)) {
          int currentTableId=0;
          ArrayList sourceRows =buildRowList(dp.tables,currentTableId);
          ArrayList expressions=dp.tables[currentTableId].getList(0);
          dp.tables[currentTableId].table.goTop(sourceRows);
          while( dp.tables[currentTableId].table.skip(sourceRows,1)){
              // Records already deleted are skipped, so they are neither deleted again nor
              // counted.
              if (dp.tables[currentTableId].table.deleted()) continue;
              if (!allMatch(expressions,codePage,getEncoding())) continue;
              dp.tables[currentTableId].table.deleteRow();
              deletedRows ++;
          }
      }
      }catch(SQLException sx) {
          if (!isPreparedStatement) dp.release();
          else pendingParameters=dp;
          throw sx;
      }

      // Success and failure paths both release or keep the parameters pending, so the table stays
      // owned by exactly one holder.
      if (!isPreparedStatement) dp.release();
      else pendingParameters=dp;
      return deletedRows;
  }
}
