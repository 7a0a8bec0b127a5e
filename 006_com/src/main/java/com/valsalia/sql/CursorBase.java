/*
 * Moves a cursor over a cached table's keys and reads rows through it, with cursorState as the
 * shared position. Most operations delegate to the CachedTable held in statement. The seek, move
 * and reset methods reposition cursorState, and getCurrentRow, getBytes, intValue and isLocked
 * read the slot at that position. The update and delete helpers clear cursorState.state afterward.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CursorBase extends BaseResultSet {
   /**
    * Starts null, so a method reaching it first throws NullPointerException. getGrid hands this
    * same buffer out as the grid.
    */
   protected transient SlotBuffer cursorState = null;

   public CursorBase(CachedTable tableImpl, String alias ) {
      super(tableImpl, alias );
   }

   protected AbstractGrid getGrid() {
      return this.cursorState;
   }

   protected int getDefaultPosition() {
      return -2;
   }

   public byte[] getCurrentRow() {
      // Returns the slot array entry at the current position as it stands, without copying it
      // here.
      return this.cursorState.slots[this.cursorState.position];
   }

   protected byte[] fetchRow(byte[] position, int index) throws java.sql.SQLException {
      // statement must be a CachedTable here and in every delegating method, or the cast throws
      // ClassCastException.
      return ( (CachedTable) this.statement).readBlock(position, index);
   }

   /** A row's key is as long as its table's keys. */
   public int getWidth() throws java.sql.SQLException {
      return ( (CachedTable) this.statement).getEngine().getKeyLength();
   }

   /** The current row's key, the bytes its rows are found by. */
   public byte[] getBytes() {
      return this.getCurrentRow();
   }

   public int intValue() throws java.sql.SQLException {
      return ( (CachedTable) this.statement).getIndex(this.getCurrentRow());
   }

   public void moveBeforeFirst() throws java.sql.SQLException {
      ( (CachedTable) this.statement).resetToFirst(this.cursorState);
   }

   /**
    * Moves cursorState to the last position through resetToLast.
    */
   public void commitState() throws java.sql.SQLException {
      ( (CachedTable) this.statement).resetToLast(this.cursorState);
   }

   public boolean moveRelative(int rowNumber) throws java.sql.SQLException {
      return ( (CachedTable) this.statement).seekRelative(this.cursorState, rowNumber);
   }

   public boolean moveToRowBytes(byte[] rowPosition) throws java.sql.SQLException {
      // This method and seek both locate the row through seekKey with command 1.
      return this.locateRow(rowPosition, 1);
   }

   public boolean seek(com.valsalia.base.LobLocator key) throws java.sql.SQLException {
      return this.locateRow(key.getBytes(), 1);
   }


   private boolean locateRow(byte[] position, int command) throws java.sql.SQLException {
      return ( (CachedTable) this.statement).seekKey(position, this.cursorState, command);
   }

   protected int probeRow(com.valsalia.sql.Column[] pairs, ResultSet rs) throws java.sql.SQLException {
      return ( (CachedTable) this.statement).loadFromResultSet(pairs, rs);
   }

   protected byte[] buildKeyBytes(com.valsalia.sql.Column[] pairs,
                             Object[] newRow,
                             ColumnFilter filters) throws SQLException {
      // Inserts through CachedTable.insertRow and returns the byte array it produces.
      return ( (CachedTable) this.statement).insertRow(pairs, newRow, filters);
   }

   protected byte[] encodeRecord(byte[] data,
                             Object filters,
                             Object[] newRow,
                             Object[] oldRow,
                             int[] indexes,
                             boolean replace) throws SQLException {
      try {
         return ( (CachedTable) this.statement).updateRecord(data, filters,
            newRow, oldRow, indexes, replace);
      }
      finally {
         // state is reset to 0 even when the update throws.
         this.cursorState.state = 0;
      }
   }

   public boolean hasMore() throws java.sql.SQLException {
      // True when the engine reports the current value of cursorState as null.
      return ( (CachedTable) this.statement).getEngine().isNull(this.cursorState.getCurrent());
   }

   protected boolean searchBytes(byte[] rowData, boolean lock) throws java.sql.SQLException {
      try {
         // As in encodeRecord, state is cleared even when deleteRecord throws.
         return ( (CachedTable) this.statement).deleteRecord(rowData, lock);
      }
      finally {
         this.cursorState.state = 0;
      }
   }

   public Object readValue(com.valsalia.sql.ColumnFactory pair, int resultType, String localeStr) throws
      java.sql.SQLException {
      // pair must be an ObjectColumn, or the cast fails.
      return ( (CachedTable) this.statement).getValue(this.cursorState,
         (com.valsalia.sql.ObjectColumn) pair, resultType, localeStr);
   }

   public boolean isLocked() throws java.sql.SQLException {
      return ( (CachedTable) this.statement).isCached(this.getCurrentRow());
   }
}
