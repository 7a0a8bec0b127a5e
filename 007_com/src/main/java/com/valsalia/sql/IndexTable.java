/*
 * Maintains an in-memory index over a cursor's rows in one of three stores chosen by indexType: a
 * sorted ExprList of key entries, an ObjectMap from key to entry, or an ObjectLongMap from key to
 * a single row id. convertKey first turns each value into a byte key. store and remove keep the
 * index current only while the inherited scheduled flag is set, and release empties it. fetch and
 * evaluate call scheduleOnce first, then look keys up: fetch returns one row id, and evaluate
 * turns a filter condition's op code into a LongList of row ids wrapped in a RecordSet. store,
 * remove and release synchronize on this object.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.valsalia.country.KeyFieldCodec;
import com.valsalia.country.SqlExpr;
import com.valsalia.country.ValueRef;

public class IndexTable extends CacheableEntry {

   /**
    * For a composite key (getKey() is an Object[]), the bytes of each field are appended in key
    * order, using the type of that key part and the matching element of value. value must then
    * hold at least as many elements as the key; a value that is not an array gives an empty byte
    * array.
    */
   public Object convertKey(Object value, String encoding) throws SQLException {
      Object key = getKey();
      if (key instanceof Object[]) {
         Object[] keys = (Object[]) key;
         com.dorlafen.global.ByteBuilder builder = new com.dorlafen.global.ByteBuilder();
         if (value instanceof Object[]) {
            Object[] values = (Object[]) value;
            for (int i = 0; i < keys.length; i++) {
               builder.write(KeyFieldCodec.toBytes(com.dorlafen.sql.TypeUtil.typeOf(keys[i]), values[i],
                  encoding));
            }
         }
         return builder.toByteArray();
      }
      // A null single-column value gets the shared NULL_KEY only when computeHash() gives
      // Types.VARCHAR, bit 0x20 of getTypeCode() is set and the key is a ValueRef. Every other
      // value, null included, is encoded with computeHash() as its type.
      if (value == null && computeHash() == Types.VARCHAR
         && (getTypeCode() & 0x20) != 0
         && key instanceof ValueRef) {
          return com.dorlafen.global.KeyConstants.NULL_KEY;
      }
      return KeyFieldCodec.toBytes(computeHash(), value, encoding);
   }

   /**
    * Selects the store kind. The constructor and every switch treat any value other than
    * SORTED_LIST_TYPE and HASH_TYPE as LONG_MAP_TYPE.
    */
   protected static final int SORTED_LIST_TYPE = 1;
   protected static final int HASH_TYPE = 2;
   protected static final int LONG_MAP_TYPE = 3;

   private final int indexType;

   /**
    * Holds the ExprList, ObjectMap or ObjectLongMap matching indexType. Every access casts it by
    * indexType, so the two must never disagree.
    */
   private Object store;

   protected IndexTable(int indexType, ResultCursor cursor, int flags, String indexName, Object key) throws SQLException {
      super(cursor, flags, indexName, key);
      this.indexType = indexType;
      switch (indexType) {
         case SORTED_LIST_TYPE:
            store = new ExprList(); // This get clear in release()
            break;
         case HASH_TYPE:
            store = new com.dorlafen.global.ObjectMap(); // This get clear in release()
            break;
         // LONG_MAP_TYPE and any unknown type land here.
         default:
            store = new com.valsalia.collection.ObjectLongMap(32); // This get clear in release()
      }
   }

   /**
    * Does nothing unless scheduled. Otherwise it clears scheduled and completed and empties the
    * store while holding this object's lock.
    */
   protected void release() {
      if (scheduled) {
         synchronized (this) {
            scheduled = false;
            completed = false;
            switch (indexType) {
               case SORTED_LIST_TYPE:
                  ((ExprList) store).clear();
                  break;
               case HASH_TYPE:
                  ((com.dorlafen.global.ObjectMap) store).clear();
                  break;
               default:
                  ((com.valsalia.collection.ObjectLongMap) store).clear();
            }
         }
      }
   }

   /**
    * Adds one row under the value's key. When scheduled is false, the call is ignored.
    */
   protected void store(Object value, long rowId, String encoding) throws SQLException {
      if (scheduled) {
         synchronized (this) {
            Object key = convertKey(value, encoding);
            switch (indexType) {
               case SORTED_LIST_TYPE:
                  ExprList store = (ExprList) this.store;
                  // A non-negative result is the slot of an existing entry for the key. A negative
                  // one encodes the insertion point as -(point+1), so -3 inserts at slot 2, which
                  // keeps the list sorted with one entry per distinct key.
                  int index = store.binarySearch(key, encoding);
                  if (index >= 0) {
                     ((SortableKey) store.get(index)).add(rowId);
                  } else {
                     store.insert(-(index + 1), new RangeKey(key, rowId));
                  }
                  break;

               // As in the list store, each hash entry collects every row id for its key in one
               // RangeKey.
               case HASH_TYPE:
                  Object existing = ((com.dorlafen.global.ObjectMap) this.store).get(key);
                  if (existing != null) {
                     ((SortableKey) existing).add(rowId);
                  } else {
                     ((com.dorlafen.global.ObjectMap) this.store).put(key, new RangeKey(key, rowId));
                  }
                  break;
               default:
                  // put returns Long.MIN_VALUE when the key was absent. With flag bit 4 set, a key
                  // already present gets its old row id back and throws.
                  long old = ((com.valsalia.collection.ObjectLongMap) this.store).put(key, rowId);
                  // Without flag bit 4, the new row id simply replaces the old one.
                  if (old != Long.MIN_VALUE
                     && (getFlags() & 4) != 0) {
                     ((com.valsalia.collection.ObjectLongMap) this.store).put(key, old);
                     throw ExceptionFactory.create("Failed to insert duplicate key",
                        143360);
                  }
            }
         }
      }
   }

   /**
    * For list and hash stores, rowId is handed to the setRowIndex of the key's entry, and a key
    * with no entry is ignored. Like store, this does nothing unless scheduled.
    */
   protected void remove(Object value, long rowId, String encoding) throws SQLException {
      if (scheduled) {
         synchronized (this) {
            Object key = convertKey(value, encoding);
            switch (indexType) {
               case SORTED_LIST_TYPE:
                  ExprList store = (ExprList) this.store;
                  int index = store.binarySearch(key, encoding);
                  if (index >= 0)
                     ((SortableKey) store.get(index)).setRowIndex(rowId);
                  break;
               case HASH_TYPE:
                  Object existing = ((com.dorlafen.global.ObjectMap) this.store).get(key);
                  if (existing != null)
                     ((SortableKey) existing).setRowIndex(rowId);
                  break;
               default:
                  Object lookupKey = convertKey(value, encoding);
                  long current = ((com.valsalia.collection.ObjectLongMap) this.store).getValue(lookupKey);
                  if (current != rowId && current != Long.MIN_VALUE) {
                     ((com.valsalia.collection.ObjectLongMap) this.store).put(lookupKey, rowId);
                  }
            }
         }
      }
   }

   /**
    * Returns one row id for an exact key match, or 0 when no row is found.
    */
   protected long fetch(Object value, ConnectOptions options, String encoding) throws SQLException {
      scheduleOnce(options, encoding);
      Object key = convertKey(value, encoding);
      switch (indexType) {
         case SORTED_LIST_TYPE:
            int index = ((ExprList) store).binarySearch(key, encoding);
            if (index >= 0) {
               SortableKey sortable = (SortableKey) ((ExprList) store).get(index);
               // A RangeKey yields its first stored row id. Any other entry is treated as an
               // IndexedBuffer, whose first value counts only when it is non-negative.
               if (sortable instanceof RangeKey) {
                  if (((RangeKey) sortable).rowIds.size() > 0)
                     return ((RangeKey) sortable).rowIds.get(0L);
               } else {
                  long firstRow = ((IndexedBuffer) sortable).buffer.getFirst();
                  if (firstRow >= 0)
                     return firstRow;
               }
            }
            break;
         case HASH_TYPE:
            Object existing = ((com.dorlafen.global.ObjectMap) store).get(key);
            if (existing != null) {
               if (existing instanceof RangeKey) {
                  if (((RangeKey) existing).rowIds.size() > 0)
                     return ((RangeKey) existing).rowIds.get(0L);
               } else {
                  long firstRow = ((IndexedBuffer) existing).buffer.getFirst();
                  if (firstRow >= 0)
                     return firstRow;
               }
            }
            break;
         default:
            long found = ((com.valsalia.collection.ObjectLongMap) store).findValue(key);
            // findValue signals absence with Long.MIN_VALUE, which is mapped to 0 here.
            return (found == Long.MIN_VALUE) ? 0 : found;
      }
      return 0;
   }

   /**
    * Adds the row ids of list entries start through start+count-1 to result via RangeKey.addTo;
    * start 2 with count 3 covers entries 2, 3 and 4. Only valid for the sorted-list store.
    */
   private void appendRange(com.dorlafen.global.LongList result, int start, int count) {
      int end = count + start;
      for (int j = start; j < end; j++) {
         RangeKey.addTo(result, (SortableKey) ((ExprList) store).get(j));
      }
   }

   /**
    * Walks the same slice as appendRange, but each entry goes through RangeKey.removeFrom instead.
    */
   private void collectRange(com.dorlafen.global.LongList result, int start, int count) {
      int end = count + start;
      for (int j = start; j < end; j++) {
         RangeKey.removeFrom(result, (SortableKey) ((ExprList) store).get(j));
      }
   }

   /**
    * Collects the row ids matching condition.op for value into a LongList and wraps it as a
    * RecordSet named name. An op code that a store kind does not handle leaves the result empty.
    */
   public AbstractColumn evaluate(CursorState cursorState, FilterCondition condition,
         Object value, String name, ConnectOptions options, String encoding) throws SQLException {
      scheduleOnce(options, encoding);
      com.dorlafen.global.LongList result = new com.dorlafen.global.LongList(5L);

      switch (indexType) {
         case SORTED_LIST_TYPE: {
            ExprList store = (ExprList) this.store;
            switch (condition.op) {
               // Takes the entries after the key: an exact match is skipped by stepping one past
               // it, while a miss starts at the insertion point. With keys [10,20,30], value 20
               // gives slot 1 then 2, and value 25 gives -3 then 2; both return only the rows of
               // 30.
               case 1031: {
                  int index = store.binarySearch(convertKey(value, encoding), encoding);
                  if (index < 0) {
                     index = -(index + 1);
                  } else {
                     ++index;
                  }
                  if (index < store.size()) {
                     appendRange(result, index, store.size() - index);
                  }
                  break;
               }

               // Takes the entries before the key's slot or insertion point, excluding an exact
               // match. With [10,20,30] and value 20, only slot 0 (key 10) is added.
               case 1032: {
                  int index = store.binarySearch(convertKey(value, encoding), encoding);
                  if (index < 0) {
                     index = -(index + 1);
                  }
                  if (index > 0) {
                     appendRange(result, 0, index);
                  }
                  break;
               }

               // Takes the entries from the key's slot or insertion point to the end, an exact
               // match included.
               case 1033: {
                  int index = store.binarySearch(convertKey(value, encoding), encoding);
                  if (index < 0) {
                     index = -(index + 1);
                  }
                  if (index < store.size()) {
                     appendRange(result, index, store.size() - index);
                  }
                  break;
               }

               // Takes the entries up to and including an exact match. With [10,20,30], value 20
               // covers slots 0 and 1, and value 25 (-3, so index 2) covers the same two slots.
               case 1034: {
                  int index = store.binarySearch(convertKey(value, encoding), encoding);
                  if (index < 0) {
                     index = -(index + 1);
                  } else {
                     ++index;
                  }
                  if (index > 0) {
                     appendRange(result, 0, index);
                  }
                  break;
               }

               // Takes every entry except an exact match, as the slices before and after it. A
               // miss returns the whole list.
               case 1035: {
                  int index = store.binarySearch(convertKey(value, encoding), encoding);
                  if (index >= 0) {
                     if (index > 0)
                        appendRange(result, 0, index);
                     if (index + 1 < store.size())
                        appendRange(result, index + 1, store.size() - index - 1);
                  } else {
                     appendRange(result, 0, store.size());
                  }
                  break;
               }

               // Both codes take only the rows of an exact match.
               case 1036:
               case 1037: {
                  int index = store.binarySearch(convertKey(value, encoding), encoding);
                  if (index >= 0) {
                     appendRange(result, index, 1);
                  }
                  break;
               }

               // Starts at the key's position and walks forward while compareTo gives 0 or
               // Integer.MAX_VALUE. Each entry's key is tested with matchLikeCase against
               // condition.right, and only entries yielding true are added; any other comparison
               // result ends the walk.
               case 1071: {
                  Object keyValue = convertKey(value, encoding);
                  int index = store.binarySearch(keyValue, encoding);
                  if (index < 0) {
                     index = -(index + 1);
                  }
                  while (index < store.size()) {
                     SortableKey sortable = (SortableKey) store.get(index);
                     int comparison = sortable.compareTo(keyValue);
                     if (comparison != 0 && comparison != Integer.MAX_VALUE) {
                        break;
                     }
                     Boolean matched = SqlExpr.matchLikeCase(sortable.key,
                        (Object[]) condition.right, getTypeCode(), null);
                     if (matched instanceof Boolean && matched.booleanValue()) {
                        appendRange(result, index, 1);
                     }
                     ++index;
                  }
                  break;
               }

               // value holds two bounds, and the range runs from the first entry at or after
               // bounds[0] through an exact match of bounds[1]. With [10,20,30,40] and bounds
               // {15,30}, start -2 becomes 1 and end 2 becomes 3, so slots 1 and 2 (20 and 30) are
               // added.
               case 1078: {
                  Object[] bounds = (Object[]) value;
                  int index = store.binarySearch(convertKey(bounds[0], encoding), encoding);
                  if (index < 0) {
                     index = -(index + 1);
                  }
                  if (index < store.size()) {
                     int endIndex = store.binarySearch(convertKey(bounds[1], encoding), encoding);
                     if (endIndex < 0) {
                        endIndex = -(endIndex + 1);
                     } else {
                        ++endIndex;
                     }
                     if (endIndex >= index) {
                        appendRange(result, index, endIndex - index);
                     }
                  }
                  break;
               }

               // Looks up each element of value and adds exact matches. A missing element whose
               // insertion point is at or past the end of the list ends the loop, so later
               // elements are not looked up.
               case 1081: {
                  int position = 0;
                  Object[] values = (Object[]) value;
                  for (int i = 0; i < values.length; i++) {
                     int index = store.binarySearch(convertKey(values[i], encoding), encoding);
                     if (index >= 0) {
                        appendRange(result, index, 1);
                        index++;
                     } else {
                        index = -(index + 1);
                        if (index >= store.size())
                           break;
                     }
                  }
                  break;
               }

               // Passes only an exact match's rows to collectRange.
               case 1082: {
                  int index = store.binarySearch(convertKey(value, encoding), encoding);
                  if (index >= 0) {
                     collectRange(result, index, 1);
                  }
                  break;
               }

               // Runs collectRange over every entry.
               case 1091:
                  collectRange(result, 0, store.size());
                  break;

               // Adds the rows of every entry.
               case 1093:
                  appendRange(result, 0, store.size());
                  break;
            }
            break;
         }

         // The hash store has no key order, so it serves only codes that need equality or the
         // whole set.
         case HASH_TYPE: {
            com.dorlafen.global.ObjectMap store = (com.dorlafen.global.ObjectMap) this.store;
            switch (condition.op) {
               // Adds the rows of every entry except the entry for the key, compared by identity.
               // When the key has no entry, all rows are added.
               case 1035: {
                  SortableKey sortable = (SortableKey) store.get(convertKey(value, encoding));
                  Object[] values = store.toArray();
                  if (sortable != null) {
                     for (int i = 0; i < values.length; i++) {
                        if (values[i] != sortable) {
                           RangeKey.addTo(result, (SortableKey) values[i]);
                        }
                     }
                  } else {
                     for (int i = 0; i < values.length; i++) {
                        RangeKey.addTo(result, (SortableKey) values[i]);
                     }
                  }
                  break;
               }

               // These codes take the rows of the exact key only.
               case 1036:
               case 1037:
               case 1082: {
                  SortableKey sortable = (SortableKey) store.get(convertKey(value, encoding));
                  if (sortable != null) {
                     RangeKey.addTo(result, sortable);
                  }
                  break;
               }

               // Forms the union of exact matches over the elements of value, skipping missing
               // ones.
               case 1081: {
                  Object[] values = (Object[]) value;
                  for (int i = 0; i < values.length; i++) {
                     SortableKey sortable = (SortableKey) store.get(convertKey(values[i], encoding));
                     if (sortable != null) {
                        RangeKey.addTo(result, sortable);
                     }
                  }
                  break;
               }

               // Runs RangeKey.removeFrom for every entry.
               case 1091: {
                  Object[] values = ((com.dorlafen.global.ObjectMap) this.store).toArray();
                  for (int i = 0; i < values.length; i++) {
                     RangeKey.removeFrom(result, (SortableKey) values[i]);
                  }
                  break;
               }
            }
            break;
         }

         // The long map keeps one row id per key, so each lookup adds at most one id.
         default: {
            com.valsalia.collection.ObjectLongMap store = (com.valsalia.collection.ObjectLongMap) this.store;
            switch (condition.op) {
               // Adds every stored row id except the one found for the key. The comparison is by
               // value, so another key mapped to the same row id is excluded too.
               case 1035: {
                  long found = store.findValue(convertKey(value, encoding));
                  long[] keys = store.getValues();
                  if (found != Long.MIN_VALUE) {
                     for (int i = 0; i < keys.length; i++) {
                        if (keys[i] != found) {
                           result.add(keys[i]);
                        }
                     }
                  } else {
                     for (int i = 0; i < keys.length; i++) {
                        result.add(keys[i]);
                     }
                  }
                  break;
               }

               // All four codes add the single row id found for the key, if any.
               case 1036:
               case 1037:
               case 1082:
               case 1091: {
                  long found = store.findValue(convertKey(value, encoding));
                  if (found != Long.MIN_VALUE) {
                     result.add(found);
                  }
                  break;
               }

               // Adds one row id per element of value that is present.
               case 1081: {
                  Object[] values = (Object[]) value;
                  for (int i = 0; i < values.length; i++) {
                     long found = store.findValue(convertKey(values[i], encoding));
                     if (found != Long.MIN_VALUE) {
                        result.add(found);
                     }
                  }
                  break;
               }
            }
            break;
         }
      }
      return new RecordSet(name, result, 84);
   }
}
