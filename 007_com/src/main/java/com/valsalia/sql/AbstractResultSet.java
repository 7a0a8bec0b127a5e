/*
 * Abstract cursor over a table that hands almost every call to the TableStatementBase it was built
 * with, and reaches the table through that statement's getTable(). Subclasses supply the
 * ResultStore cursor, row movement and fetchCount, and this class layers value caching and
 * column-name resolution on top. findColumn turns a ColumnRef into a Column and then into a
 * ResultValue through getColumn, which caches one ResultValue per Column in rowCache. The
 * constructor raises the owner's open count. closeWithState must be the last call, because it
 * nulls statementHolder and rowCache, which nearly every other method dereferences.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.LockHandle;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.ObjectMap;
import com.dorlafen.global.StringUtil;
import com.dorlafen.sql.Column;

public abstract class AbstractResultSet extends QueryCommand {

   protected abstract int fetchCount(Column[] v, ResultSet rs)
         throws SQLException;
   
   protected int doUpdate(int command, String tableName, Object[] values) throws SQLException {
     return statementHolder.doUpdate(command, tableName, values);
   }
   
   protected ByteCursor prepareItem(FilterCondition cond) throws SQLException{
      // Runs the condition against the current cursor, then picks from that result the value at
      // the condition's typeCode.
      return statementHolder.execQuery(this.getCursor(), cond).getValueAt(cond.typeCode);
   }
   
   protected ByteCursor getBatchResult(Object[] pks, int[] extraCommands) throws SQLException{
      return statementHolder.prepareBatch(getCursor(), pks, extraCommands);
   }

   /**
    * Keyed by Column and filled lazily by getColumn. Special columns built in findColumn are never
    * stored here.
    */
   protected ObjectMap rowCache = new ObjectMap();

   /**
    * Set once in the constructor and nulled by closeWithState.
    */
   protected TableStatementBase statementHolder;

   /** The tables whose index entries a removal goes through. */
   protected Object sources;

   protected abstract void moveToRow(int row) throws SQLException;

   protected abstract ResultStore getCursor();

   public Object getValueObject() throws SQLException{
      return getCursor().getValue();
   }

   /**
    * The value always reaches the statement. Only when it is non-null and a cursor exists whose
    * limit differs from getColumnCount (the statement's flags) does the cursor jump to the row
    * held in its own state. For example, limit 5 against flags 3 calls moveToRow(state), while
    * limit 3 against flags 3 leaves it in place.
    */
   public void setCurrentValue(Object dhh) throws SQLException{
      statementHolder.setValue(dhh);
      
      if ( dhh != null ) {
         ResultStore di = getCursor();
   
         if ( di != null && di.getLimit() != getColumnCount() ) {
            moveToRow(di.getState());
         }
      }
   }
   
   protected Object getOptionValue(String name) throws SQLException {
      return getSession().getUniqueLockName(name);
   }
   
   protected ExprList getEmptyList(int size, boolean itemObject, String fields) throws SQLException{
      return getSession().getRowsFor(size, itemObject, fields);
   }

   public final long getPosition() throws SQLException{
      return getSession().fetchRow(getCursor());
   }

   protected void onReset() {

   }

   /**
    * Any SQLException from getMaxBytes is swallowed and yields 0, so callers cannot tell an empty
    * result from a failure.
    */
   public long getRowCount(){
      try {
         return getMaxBytes(false);
      } catch ( SQLException e ) {
      }
      return 0 ;
   }

   public long getMaxBytes(boolean max) throws SQLException{
      return statementHolder.getRowCount(max);
   }

   protected int getColumnCount() throws SQLException{
      return statementHolder.getFlags();
   }

   protected void moveTo(int index) throws SQLException{
      statementHolder.setLimit(index);
   }

   protected boolean hasBuffer() throws SQLException{
      return getSession().getBuffer() != null;
   }

   /**
    * The result is exactly what the table's isRowNull reports for the current cursor.
    */
   public final boolean hasMoreRows() throws SQLException{
      return getSession().isRowNull(this.getCursor());
   }

   protected boolean hasPendingRow(boolean resolve) throws SQLException{
      return statementHolder.executeWith(getCursor(), resolve);
   }

   protected boolean checkValue(Object oo, boolean iii) throws SQLException{
      return statementHolder.processFlag(oo, iii);
   }

   protected Object computeResult(Object id, Object to, Object[] functionArg,
         Object[] serverError, int[] mm, boolean require) throws SQLException{

      // The finally block resets the cursor mode to 0 whether fetchRows returns or throws.
      try {
         return statementHolder.fetchRows(id, to, functionArg, serverError, mm, require);
      } finally {
         this.getCursor().setMode(0);
      }

   }

   /**
    * After closeWithState has run, statementHolder is null and the object is silently dropped.
    */
   protected void setPendingObject(Object obj){
      if ( statementHolder != null ) {
         statementHolder.addWarning(obj);
      }
   }

   protected boolean setValues(Object keyValues, Object columns)
         throws SQLException{
      return statementHolder.matchKeys(keyValues, columns);
   }

   protected int getRowIdSize() throws SQLException {
      return getSession().getDefaultLevel();
   }
   
   /**
    * Locking on this keeps close from interleaving with other synchronized users. release always
    * runs after executeStatement, even when that throws, and statementHolder is nulled in the
    * outer finally, so a second call skips the block. rowCache is cleared only when neither call
    * throws.
    */
   protected void closeWithState(int commitOrRollback) throws SQLException{
      synchronized (this) {
         if ( statementHolder != null ) {
            try {
               try {
                  statementHolder.executeStatement(getCursor());
               } finally {
                  statementHolder.release(commitOrRollback);
               }
            } finally {
               statementHolder = null;
            }
         }
         rowCache = null ;
      }
   }

   public final boolean isForwardOnly() throws SQLException{
      return statementHolder.getTable().isLocked(getValueObject());
   }

   /**
    * When obj is another result set, the two holders are compared. Otherwise the holder is
    * compared with obj itself, so a result set can equal its own TableStatementBase if that
    * holder's equals says so.
    */
   public boolean equals(Object obj) {
      if ( obj instanceof AbstractResultSet ) {
         return statementHolder.equals(((AbstractResultSet)obj).statementHolder) ;
      }
      return statementHolder.equals(obj);
   }

   protected LockHandle getField(Object predicate,
         Object adviceObject) throws SQLException{
      return statementHolder.executeQuery(predicate, adviceObject);
   }

   protected void fillRows(int executeMode, ExprList select, ExprList columns, int maxRows) throws SQLException {
      statementHolder.getTable().assignIndexes(this, executeMode, select, columns, maxRows, this.getOptions());
   }
   
   protected final int applyUpdate(boolean byForce, String updateTable, String updateWhere, boolean altCache, 
         IndexDefinition[] columns, int position, int onUpdateEvent, ConnectOptions options) throws SQLException {
      return 0 ;
   }

   /** The function whose result this cursor reads (function tables of kinds 257, 258 and 260), or null. */
   private Object source;

   public Object getSource() {
      return source;
   }

   public void setFunction(com.valsalia.country.IndexPlan function) {
      this.source = function;
   }

   /** Makes owner the result set whose function gives this cursor's statement its table. */
   public void setOwner(AbstractResultSet owner) {
      statementHolder.setReference(owner);
   }

   public AbstractTable getSession() throws SQLException {
      return statementHolder.getTable();
   }

   public TableStatementBase getStatementHolder() {
      return statementHolder;
   }


   /**
    * The superclass gets no statement. Settings are copied from the owner, the alias comes from
    * selectKey, and the owner's open count is raised, so each result set counts once against its
    * statement.
    */
   protected AbstractResultSet(TableStatementBase owner, String selectKey, ConnectOptions co) {
      super(null,co);
      copyFrom(owner) ;
      setAlias(selectKey);
      statementHolder = owner ;
      statementHolder.incOpenCount();
   }
   
   /**
    * A null selectItem is resolved from the index. Lookup failures from a bad index, or from an
    * SQLException, yield null instead of an exception. findColumn always passes a non-null item
    * with Integer.MIN_VALUE, so that index only reaches fetchResult.
    */
   protected ResultValue getColumn(int index, Column selectItem) {
      ResultValue fle = null;
      try {
         if(selectItem==null)
            selectItem = statementHolder.getColumnName(index);
         if(selectItem != null){
            fle = (ResultValue)rowCache.get(selectItem);
            if(fle == null){
               fle = statementHolder.fetchResult(this, index, selectItem);
               rowCache.put(selectItem, fle);
            }
         }
      }catch(ArrayIndexOutOfBoundsException e){
      } catch ( SQLException e ) {
      }
      return fle;
   }

   /**
    * Resolution order: a direct lookup, then the special row-id column, then "_LockFlag_" (which
    * also marks the cursor pending), then "_values_". After those come the name qualified by the
    * table name, when an alias exists, and the name qualified by the alias, when it differs from
    * the table name. Only a real Column goes through the cached getColumn path.
    */
   protected ResultValue findColumn(ColumnRef ref) throws SQLException {
      Column item = statementHolder.getColumnInfo(ref);
      if (item == null) {
         if (Column.isSpecialColumn(ref)) {
            return createRowIdColumn();
         }
         if (ref.matches("_LockFlag_", true)) {
            getCursor().setPending(true);
            return new LockFlagColumn(this);
         }
         if (ref.matches("_values_", true)) {
            return new ValuesTable(this);
         }
         String tableName = statementHolder.getTable().getTableName();
         if (statementHolder.getAlias() != null) {
            item = statementHolder.getColumnInfo(ref.qualify(null, tableName));
         }
         // retry qualified by the alias when it differs from the table name
         if (item == null && !StringUtil.sameText(tableName, statementHolder.getAlias(), true)) {
            item = statementHolder.getColumnInfo(ref.qualify(statementHolder.getAlias(), tableName));
         }
      }
      if (item != null) {
         return getColumn(Integer.MIN_VALUE, item);
      }
      return null;
   }
}
