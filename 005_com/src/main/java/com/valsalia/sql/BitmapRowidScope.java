/*
 * Keeps a sortable value together with the list of row ids that carry it. Its static helpers copy
 * row ids into a target LongList from either this type or a RowIdSet bitmap.
 */
package com.valsalia.sql;

public class BitmapRowidScope extends SortableValue {
   com.dorlafen.global.LongList values;

   public BitmapRowidScope(Object value, long rowId) {
      super(value);
      this.values = new com.dorlafen.global.LongList(2L);
      this.values.add(rowId);
   }

   public void add(long rowId) {
      this.values.add(rowId);
   }

   /**
    * Removes rowId from the list by value.
    */
   public void setPosition(long rowId) {
      this.values.removeValue(rowId);
   }

   /**
    * Any SortableValue that isn't a RowIdSet must be a BitmapRowidScope, or the cast throws
    * ClassCastException.
    */
   public static final void mergeInto(com.dorlafen.global.LongList target, SortableValue value) {
      if (value instanceof RowIdSet) {
         RowIdSet rowIdSet = (RowIdSet)value;
         rowIdSet.rowIds.collectSetBits(target);
      } else {
         BitmapRowidScope scope = (BitmapRowidScope)value;
         target.addAll(scope.values);
      }

   }

   public static final void intersectInto(com.dorlafen.global.LongList target, SortableValue value) {
      if (value instanceof RowIdSet) {
         RowIdSet rowIdSet = (RowIdSet)value;
         rowIdSet.rowIds.visitFirstSetBit(target);
      } else {
         BitmapRowidScope scope = (BitmapRowidScope)value;
         target.appendFirst(scope.values);
      }

   }
}
