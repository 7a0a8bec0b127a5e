/*
 * Indexes row ids by converted key in one of three stores, chosen by the kind passed to the
 * constructor: an ordered list of nodes, a hash map of nodes, or a map from each key to a single
 * long row id. insert and remove keep the store in step with table changes, but only while the
 * index is active. lookup returns one row id for a key, and openScan turns an operator code and
 * operand into a BitmapResult of matching row ids. Every key passes through convertValue first, so
 * stored keys and probe keys share one form. Writers and reset synchronize on the instance; lookup
 * and openScan call prepare and then read without that lock.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.cache.CacheConfig;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.LongArrayList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.SqlConstants;
import com.dorlafen.sql.SqlTypes;
import com.valsalia.b.ObjectLongMap;
import com.valsalia.aggregate.Matcher;
import com.valsalia.aggregate.TypeDescriptor;
import com.valsalia.aggregate.ValueConverter;

public class ArchiveHolder extends IndexBase {
   /**
    * Fixed at construction. Every method casts store according to this value, so kind and the
    * store's class must stay in step; any value other than 1 or 2 takes the ObjectLongMap branch
    * everywhere.
    */
   private final int kind;
   /**
    * An ObjectArrayList or ObjectHashMap of IndexNode2 entries for kinds 1 and 2, otherwise an
    * ObjectLongMap from key to row id, with Long.MIN_VALUE meaning absent.
    */
   private Object store;
   // storage kinds selected in the constructor
   protected static final int KIND_SORTED_LIST = 1;
   protected static final int KIND_TREE = 2;
   protected static final int KIND_HASH = 3;

   /**
    * Kind 1 gets an empty list and kind 2 an empty hash map; 3 and any unknown kind get an
    * ObjectLongMap created with 32.
    */
   protected ArchiveHolder(int kind, IndexSpec p, int size, String coll, Object typ) throws SQLException {
      super(p, size, coll, typ);
      this.kind = kind;
      switch(kind) {
         case 1:
            this.store = new ObjectArrayList();
            break;
         case 2:
            this.store = new ObjectHashMap();
            break;
         case 3:
         default:
            this.store = new ObjectLongMap(32);
      }

   }

   @Override
   protected void reset() {
      // An inactive index is left untouched. Clearing active also makes later insert and remove
      // calls no-ops until active is set again.
      if (this.active) {
         synchronized(this) {
            this.active = false;
            this.complete = false;
            switch(this.kind) {
               case 1:
                  ((ObjectArrayList)this.store).clear();
                  break;
               case 2:
                  ((ObjectHashMap)this.store).clear();
                  break;
               case 3:
               default:
                  ((ObjectLongMap)this.store).clear();
            }
         }
      }

   }

   @Override
   protected void insert(Object key, long rowId, String collName) throws SQLException {
      // While inactive the insert is dropped silently rather than queued.
      if (this.active) {
         synchronized(this) {
            key = this.convertValue(key, collName);
            switch(this.kind) {
               case 1: {
                  ObjectArrayList list = (ObjectArrayList)this.store;
                  // indexOfEquals gives the match index, or a negative value that -(rc + 1)
                  // decodes into the insertion point (rc = -3 inserts at 2). Inserting there keeps
                  // the list ordered, which the range scans in openScan depend on. On a hit, the
                  // row id joins the existing node, so the list holds one node per key.
                  int rc = list.indexOfEquals(key, collName);
                  if (rc < 0) {
                     list.insert(-(rc + 1), new RowIdNode(key, rowId));
                  } else {
                     ((IndexNode2)list.elementAt(rc)).addRowId(rowId);
                  }
                  break;
               }
               case 2: {
                  ObjectHashMap map = (ObjectHashMap)this.store;
                  // Same rule as the list: one RowIdNode per key, collecting every row id inserted
                  // under it.
                  Object y = map.get(key);
                  if (y == null) {
                     map.put(key, new RowIdNode(key, rowId));
                  } else {
                     ((IndexNode2)y).addRowId(rowId);
                  }
                  break;
               }
               case 3:
               default: {
                  ObjectLongMap t = (ObjectLongMap)this.store;
                  // put returns the row id the key held before, or Long.MIN_VALUE if the key was
                  // new; rowId is reused to hold that previous value.
                  rowId = t.put(key, rowId);
                  // With bit 4 of options() set, a duplicate key is refused: the previous row id
                  // is put back and error 143360 is thrown. For example, if K holds 7 and K is
                  // inserted with 9, K ends up holding 7 again and the call throws. Without that
                  // bit, the new row id simply replaces the old one.
                  if (rowId != Long.MIN_VALUE && (this.options() & 4) != 0) {
                     t.put(key, rowId);
                     throw ErrorFactory.create("Failed to insert duplicate key", 143360);
                  }
               }
            }

         }
      }
   }

   @Override
   protected void remove(Object key, long rowId, String collName) throws SQLException {
      // Does nothing while inactive; a key with no node is also a no-op.
      if (this.active) {
         synchronized(this) {
            Object converted = this.convertValue(key, collName);
            switch(this.kind) {
               case 1: {
                  ObjectArrayList list = (ObjectArrayList)this.store;
                  int rc = list.indexOfEquals(converted, collName);
                  // Only the row id is taken from the node; the node itself is not removed from
                  // the list or map here.
                  if (rc >= 0) {
                     ((IndexNode2)list.elementAt(rc)).removeRowId(rowId);
                  }
                  break;
               }
               case 2: {
                  Object x = ((ObjectHashMap)this.store).get(converted);
                  if (x != null) {
                     ((IndexNode2)x).removeRowId(rowId);
                  }
                  break;
               }
               case 3:
               default: {
                  Object reconverted = this.convertValue(key, collName);
                  // The entry is removed first and restored if it held a different row id, so the
                  // key is dropped only when its stored id equals rowId. For example, if the key
                  // holds 7, remove(key, 9) removes 7, sees 7 != 9, and puts 7 back.
                  long tmp = ((ObjectLongMap)this.store).remove(reconverted);
                  if (tmp != rowId && tmp != Long.MIN_VALUE) {
                     ((ObjectLongMap)this.store).put(reconverted, tmp);
                  }
               }
            }

         }
      }
   }

   @Override
   protected long lookup(Object key, CacheConfig config, String collation) throws SQLException {
      // prepare runs before any read with the caller's config and collation; this method does not
      // lock the instance.
      this.prepare(config, collation);
      key = this.convertValue(key, collation);
      int i;
      IndexNode2 node;
      long rn;
      switch(this.kind) {
         case 1:
            i = ((ObjectArrayList)this.store).indexOfEquals(key, collation);
            // A RowIdNode yields its first row id, provided it still holds one. Any other node is
            // treated as a LeafNode, and its location's row number is used only when it is
            // non-negative.
            if (i >= 0) {
               node = (IndexNode2)((ObjectArrayList)this.store).elementAt(i);
               if (node instanceof RowIdNode) {
                  if (((RowIdNode)node).rowIds.size() > 0L) {
                     return ((RowIdNode)node).rowIds.get(0L);
                  }
               } else {
                  rn = ((LeafNode)node).location.rowNumber();
                  if (rn >= 0L) {
                     return rn;
                  }
               }
            }
            break;
         case 2:
            Object x = ((ObjectHashMap)this.store).get(key);
            if (x != null) {
               if (x instanceof RowIdNode) {
                  if (((RowIdNode)x).rowIds.size() > 0L) {
                     return ((RowIdNode)x).rowIds.get(0L);
                  }
               } else {
                  rn = ((LeafNode)x).location.rowNumber();
                  if (rn >= 0L) {
                     return rn;
                  }
               }
            }
            break;
         case 3:
         default:
            rn = ((ObjectLongMap)this.store).get(key);
            // Long.MIN_VALUE is mapped to 0, matching the fallthrough return below, so 0 means no
            // row was found for every kind.
            return rn == Long.MIN_VALUE ? 0L : rn;
      }

      return 0L;
   }

   /**
    * Appends the row ids of count consecutive list entries starting at from; a count of 0 appends
    * nothing. Callers must keep from + count within the list size, and the method works only for
    * kind 1 because it casts store to the list.
    */
   private void appendEntries(LongArrayList b, int from, int count) {
      int end = count + from;
      for(int j = from; j < end; ++j) {
         RowIdNode.appendRowIds(b, (IndexNode2)((ObjectArrayList)this.store).elementAt(j));
      }

   }

   /**
    * Same walk as appendEntries, but collects through RowIdNode.appendEntryRowIds.
    */
   private void appendEntryIds(LongArrayList b, int from, int count) {
      int end = count + from;
      for(int j = from; j < end; ++j) {
         RowIdNode.appendEntryRowIds(b, (IndexNode2)((ObjectArrayList)this.store).elementAt(j));
      }

   }

   @Override
   public Expression openScan(ScanSpec scanSpec, SqlExpression condition, Object value, String tableName, CacheConfig config, String collation) throws SQLException {
      // Every path returns a BitmapResult of kind 84 over b; an operator a branch does not handle
      // leaves b empty.
      this.prepare(config, collation);
      LongArrayList b = new LongArrayList(5L);
      switch(this.kind) {
         case 1: {
            ObjectArrayList tlist = (ObjectArrayList)this.store;
            switch(condition.operator) {
               // Starts just past an exact match, or at the insertion point on a miss, and takes
               // everything to the end. With 5 entries, a miss at -3 starts at 2 and appends 2..4;
               // a hit at 2 starts at 3 and appends 3..4.
               case 1031: {
                  int i = tlist.indexOfEquals(this.convertValue(value, collation), collation);
                  if (i < 0) {
                     i = -(i + 1);
                  } else {
                     ++i;
                  }

                  if (i < tlist.size()) {
                     this.appendEntries(b, i, tlist.size() - i);
                  }
                  break;
               }
               // Takes the entries before the match or insertion point, excluding the match
               // itself; a hit at 2 appends entries 0 and 1.
               case 1032: {
                  int i = tlist.indexOfEquals(this.convertValue(value, collation), collation);
                  if (i < 0) {
                     i = -(i + 1);
                  }

                  if (i > 0) {
                     this.appendEntries(b, 0, i);
                  }
                  break;
               }
               // Takes everything from the match, inclusive, or from the insertion point, to the
               // end.
               case 1033: {
                  int i = tlist.indexOfEquals(this.convertValue(value, collation), collation);
                  if (i < 0) {
                     i = -(i + 1);
                  }

                  if (i < tlist.size()) {
                     this.appendEntries(b, i, tlist.size() - i);
                  }
                  break;
               }
               // Takes entries 0 through the match inclusive; on a miss, takes everything before
               // the insertion point.
               case 1034: {
                  int i = tlist.indexOfEquals(this.convertValue(value, collation), collation);
                  if (i < 0) {
                     i = -(i + 1);
                  } else {
                     ++i;
                  }

                  if (i > 0) {
                     this.appendEntries(b, 0, i);
                  }
                  break;
               }
               // Takes every entry except an exact match, split around its index; on a miss, takes
               // the whole list.
               case 1035: {
                  int i = tlist.indexOfEquals(this.convertValue(value, collation), collation);
                  if (i >= 0) {
                     if (i > 0) {
                        this.appendEntries(b, 0, i);
                     }

                     if (i + 1 < tlist.size()) {
                        this.appendEntries(b, i + 1, tlist.size() - i - 1);
                     }
                  } else {
                     this.appendEntries(b, 0, tlist.size());
                  }
                  break;
               }
               // Takes only the exact match; a miss yields an empty result.
               case 1036:
               case 1037: {
                  int i = tlist.indexOfEquals(this.convertValue(value, collation), collation);
                  if (i >= 0) {
                     this.appendEntries(b, i, 1);
                  }
                  break;
               }
               // Walks forward from the match or insertion point while compareTo returns 0 or
               // Integer.MAX_VALUE, and stops at the first other result. Each entry walked is
               // appended only when Matcher.matches on its keyValues and the operand returns TRUE.
               case 1071: {
                  Object x = this.convertValue(value, collation);
                  int wlen = tlist.indexOfEquals(x, collation);
                  if (wlen < 0) {
                     wlen = -(wlen + 1);
                  }

                  for(; wlen < tlist.size(); ++wlen) {
                     IndexNode2 tn = (IndexNode2)tlist.elementAt(wlen);
                     int idx = tn.compareTo(x);
                     if (idx != 0 && idx != 2147483647) {
                        break;
                     }

                     Boolean res = Matcher.matches(tn.keyValues, (Object[])condition.operand, this.flags(), null);
                     if (res instanceof Boolean && (Boolean)res) {
                        this.appendEntries(b, wlen, 1);
                     }
                  }
                  break;
               }
               // value is a two-element array of bounds. The start is the lower bound's match or
               // insertion point; the end is one past the upper bound's match, or its insertion
               // point. The range taken is [begin, end). With 6 entries, a lower hit at 1 and an
               // upper miss of -5 (end 4) append entries 1, 2 and 3. When end < begin, nothing is
               // added.
               case 1078: {
                  Object[] bounds = (Object[])value;
                  int beginIdx = tlist.indexOfEquals(this.convertValue(bounds[0], collation), collation);
                  if (beginIdx < 0) {
                     beginIdx = -(beginIdx + 1);
                  }

                  if (beginIdx < tlist.size()) {
                     int endIdx = tlist.indexOfEquals(this.convertValue(bounds[1], collation), collation);
                     if (endIdx < 0) {
                        endIdx = -(endIdx + 1);
                     } else {
                        ++endIdx;
                     }

                     if (endIdx >= beginIdx) {
                        this.appendEntries(b, beginIdx, endIdx - beginIdx);
                     }
                  }
                  break;
               }
               // value is an array of keys, and each exact hit is appended in key order. The loop
               // stops at the first missed key whose insertion point is at or past the end of the
               // list, so later keys are never probed.
               case 1081: {
                  int start = 0;
                  Object[] keys = (Object[])value;

                  for(int iter = 0; iter < keys.length; ++iter) {
                     int wlen = tlist.indexOfEquals(this.convertValue(keys[iter], collation), collation);
                     if (wlen >= 0) {
                        this.appendEntries(b, wlen, 1);
                        ++wlen;
                     } else {
                        wlen = -(wlen + 1);
                        if (wlen >= tlist.size()) {
                           break;
                        }
                     }
                  }
                  break;
               }
               // A single exact match and 1091 (every entry) go through appendEntryIds; 1093 takes
               // every entry through appendEntries.
               case 1082: {
                  int i = tlist.indexOfEquals(this.convertValue(value, collation), collation);
                  if (i >= 0) {
                     this.appendEntryIds(b, i, 1);
                  }
                  break;
               }
               case 1091:
                  this.appendEntryIds(b, 0, tlist.size());
                  break;
               case 1093:
                  this.appendEntries(b, 0, tlist.size());
            }
            break;
         }
         // A hash map has no order, so only these operators produce rows; range operators give an
         // empty result.
         case 2: {
            ObjectHashMap map = (ObjectHashMap)this.store;
            switch(condition.operator) {
               // The matched node is skipped by identity, so every other key's row ids are taken.
               // A miss takes them all.
               case 1035: {
                  IndexNode2 tn = (IndexNode2)map.get(this.convertValue(value, collation));
                  Object[] nodes = map.values();
                  if (tn != null) {
                     for(int wlen = 0; wlen < nodes.length; ++wlen) {
                        if (nodes[wlen] != tn) {
                           RowIdNode.appendRowIds(b, (IndexNode2)nodes[wlen]);
                        }
                     }
                  } else {
                     for(int wlen = 0; wlen < nodes.length; ++wlen) {
                        RowIdNode.appendRowIds(b, (IndexNode2)nodes[wlen]);
                     }
                  }
                  break;
               }
               case 1036:
               case 1037:
               case 1082: {
                  IndexNode2 tn = (IndexNode2)map.get(this.convertValue(value, collation));
                  if (tn != null) {
                     RowIdNode.appendRowIds(b, tn);
                  }
                  break;
               }
               case 1081: {
                  Object[] keys = (Object[])value;

                  for(int wlen = 0; wlen < keys.length; ++wlen) {
                     IndexNode2 tn = (IndexNode2)map.get(this.convertValue(keys[wlen], collation));
                     if (tn != null) {
                        RowIdNode.appendRowIds(b, tn);
                     }
                  }
                  break;
               }
               case 1091: {
                  Object[] nodes = ((ObjectHashMap)this.store).values();

                  for(int wlen = 0; wlen < nodes.length; ++wlen) {
                     RowIdNode.appendEntryRowIds(b, (IndexNode2)nodes[wlen]);
                  }
               }
            }
            break;
         }
         // Each key holds a single row id. For 1035, exclusion is by row id value, so any other
         // key mapped to the same row id is skipped as well.
         case 3:
         default: {
            ObjectLongMap t = (ObjectLongMap)this.store;
            switch(condition.operator) {
               case 1035: {
                  long i = t.get(this.convertValue(value, collation));
                  long[] rns = t.values();
                  if (i != Long.MIN_VALUE) {
                     for(int wlen = 0; wlen < rns.length; ++wlen) {
                        if (rns[wlen] != i) {
                           b.add(rns[wlen]);
                        }
                     }
                  } else {
                     for(int wlen = 0; wlen < rns.length; ++wlen) {
                        b.add(rns[wlen]);
                     }
                  }
                  break;
               }
               case 1091: {
                  long[] rns = t.values();
                  for(int wlen = 0; wlen < rns.length; ++wlen) {
                     b.add(rns[wlen]);
                  }
                  break;
               }
               case 1036:
               case 1037:
               case 1082: {
                  long i = t.get(this.convertValue(value, collation));
                  if (i != Long.MIN_VALUE) {
                     b.add(i);
                  }
                  break;
               }
               case 1081: {
                  Object[] keys = (Object[])value;

                  for(int iter = 0; iter < keys.length; ++iter) {
                     long tmp = t.get(this.convertValue(keys[iter], collation));
                     if (tmp != Long.MIN_VALUE) {
                        b.add(tmp);
                     }
                  }
               }
            }
         }
      }

      return new BitmapResult(tableName, b, 84);
   }

   /**
    * Used both when storing keys and when probing, so both sides compare in the same converted
    * form.
    */
   public Object convertValue(Object obj, String coll) throws SQLException {
      Object typ = this.keyType();
      if (!(typ instanceof Object[])) {
         // null becomes SqlConstants.EMPTY_BYTES only when the type code is 12, bit 32 of flags()
         // is set and the key type is a TypeDescriptor; otherwise ValueConverter receives the
         // null.
         if (obj == null && this.keyTypeCode() == 12 && (this.flags() & 32) != 0 && typ instanceof TypeDescriptor) {
            return SqlConstants.EMPTY_BYTES;
         } else {
            return ValueConverter.convert(this.keyTypeCode(), obj, coll);
         }
      } else {
         Object[] types = (Object[])((Object[])typ);
         // composite key: the converted parts are concatenated into one byte array
         ByteBuilder builder = new ByteBuilder();
         // For a composite key, each part is converted with its own type code and written back to
         // back. values must be at least as long as types, or the indexing throws. A non-array obj
         // yields the empty builder's bytes.
         if (obj instanceof Object[]) {
            Object[] values = (Object[])((Object[])obj);

            for(int i = 0; i < types.length; ++i) {
               builder.write(ValueConverter.convert(SqlTypes.typeCodeOf(types[i]), values[i], coll));
            }
         }

         return builder.toByteArray();
      }
   }
}
