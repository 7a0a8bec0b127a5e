/*
 * Stores a set of ints as inclusive [low, high] pairs in an IntRowList, with count caching how
 * many values they cover. The add method extends an adjacent pair by one or appends a new
 * single-value pair, so pairs stay in list order rather than sorted order. The get and removeAt
 * methods treat pos as an index across the pairs taken one after another in that list order.
 * Static helpers intersect two sets, turn a pair list into either a plain IntList or a RowIdSet,
 * and filter lists by membership.
 */
package com.valsalia.sql;

public class RowIdSet implements com.valsalia.global.IntSequence {

   private transient com.valsalia.bytes.IntRowList ranges;
   private transient int count;

   public int size() {
      return count;
   }
   /**
    * Multiplies the length of the backing row array by four.
    */
   public int getMemorySize() {
      return ranges.getRows().length << 2; 
   }
   public RowIdSet(com.valsalia.bytes.IntRowList ranges, int count) {
      this.ranges = ranges;
      this.count = count;
   }

   public RowIdSet(RowIdSet copyFrom) {
      // Holds the source's monitor while reading count and ranges, and builds a new IntRowList
      // from the source's list.
      synchronized( copyFrom ) {
         count = copyFrom.count;
         ranges = new com.valsalia.bytes.IntRowList(copyFrom.ranges);
      }
   }

   /**
    * Values already present are ignored. With [3,5], add(6) gives [3,6], add(2) gives [2,6], and
    * add(9) appends [9,9]. Only the first adjacent pair found is extended.
    */
   public void add(int v) {
      if( !contains(v) ) {
         count++;
         for( int i = 0; i < ranges.getPosition(); i++ ) {
            if( v == ranges.getRow(i)[0]-1 ||
               v == ranges.getRow(i)[1]+1) {
               if( v == ranges.getRow(i)[0]-1 ) {
                  ranges.getRow(i)[0]--;
               }
               else {
                  ranges.getRow(i)[1]++;
               }
               return;
            }
         }
         ranges.addPair(v,v);
      }
   }

   /**
    * Scans every pair linearly; both bounds are inclusive.
    */
   private boolean contains(int v) {
      for( int i = 0; i < ranges.getPosition(); i++ ) {
         if( v >= ranges.getRow(i)[0] &&
             v <= ranges.getRow(i)[1] ) {
            return true;
         }
      }
      return false;
   }

   /**
    * Expects 0 <= pos < count. Pairs with no members are skipped. With [10,12],[20,21], get(3)
    * skips the 3 members of the first pair and returns 20+3-3 = 20.
    */
   public int get(int pos) {
      int i = 0;
      int skipped = 0;
      for( ; i < ranges.getPosition(); i++ ) {
         int size = ranges.getRow(i)[1]-ranges.getRow(i)[0]+1;
         if( size > 0 ) {
            if( skipped + size > pos ) {
               break;
            }
            else {
               skipped += size;
            }
         }
      }
      return ranges.getRow(i)[0]+pos-skipped;
   }

   public int removeAt(int pos) {
      int i = 0;
      int skipped = 0;
      for( ; i < ranges.getPosition(); i++ ) {
         int size = ranges.getRow(i)[1]-ranges.getRow(i)[0]+1;
         if( size > 0 ) {
            if( skipped + size > pos ) {
               break;
            }
            else {
               skipped += size;
            }
         }
      }
      int [] r = ranges.getRow(i);
      int del_pos = r[0]+pos-skipped;
      // Removing an end value just moves that bound inward, and a pair left empty is dropped.
      if( del_pos == r[0] || del_pos == r[1] ) {
         // easy case
         if( del_pos == r[0] ) {
            r[0]++;
         }
         else {
            r[1]--;
         }
         if( r[0] > r[1] ){
            ranges.removeRow(i);
         }
      }
      else { // hard case: split the range
         // Splits the pair in two: with [10,14], removeAt(2) deletes 12, keeps [10,11] in place
         // and appends [13,14] at the end of the list. The positions of later values can therefore
         // change.
         ranges.addPair(del_pos+1,r[1]);
         r[1] = del_pos-1;
      }
      count--;
      return del_pos;
   }

   /**
    * Returns an IntList or a RowIdSet, and an empty IntList when either argument is null. Each
    * overlapping pair of ranges adds [larger low, smaller high]. For example, [1,10] against
    * [5,7],[9,12] gives [5,7],[9,10].
    */
   protected final static Object intersect(RowIdSet r1, RowIdSet r2) {
      if( r1 == null || r2 == null ) {
         // return empty set.
         return new com.valsalia.global.IntList(new com.valsalia.global.IntList(0));
      }
      com.valsalia.bytes.IntRowList result = new com.valsalia.bytes.IntRowList(r1.ranges.getPosition()); 
      for( int i = 0; i < r1.ranges.getPosition(); i++ ) {
         for( int j = 0; j < r2.ranges.getPosition(); j++ ) {
            // overlap of the two ranges
            int min, max;
            min = r1.ranges.getRow(i)[0] >= r2.ranges.getRow(j)[0]?
               r1.ranges.getRow(i)[0]:r2.ranges.getRow(j)[0];
            max = r1.ranges.getRow(i)[1] <= r2.ranges.getRow(j)[1]?
               r1.ranges.getRow(i)[1]:r2.ranges.getRow(j)[1];
            if( min <= max ) {
               // got an intersection.
               result.addPair(min,max);
            }
         }
      }
      if( result.getPosition() == 0 ) {
         return new com.valsalia.global.IntList(0);
      }
      else {
         return toSet(result);
      }
   }

   /**
    *
    * @param ranges IntRowList
    * @return Object
    */
   public final static Object toSet(com.valsalia.bytes.IntRowList ranges) {
      ranges.filterRows(new int[]{ 0 }, new boolean[]{ false });
      int count = 0;
      // Counts only pairs whose low does not exceed their high.
      for( int i = 0; i < ranges.getPosition(); i++ ) {
         if( ranges.getRow(i)[0] <= ranges.getRow(i)[1] ) {
            count += ranges.getRow(i)[1]-ranges.getRow(i)[0] + 1;
         }
      }
      // small sets are kept as a plain list
      if( count < 5 ) {
         com.valsalia.global.IntList res = new com.valsalia.global.IntList(count);
         if( count > 0 ) {
            for( int i = 0; i < ranges.getPosition(); i++ ) {
               for( int j = ranges.getRow(i)[0]; j <= ranges.getRow(i)[1]; j++ ) {
                  res.add(j);
               }
            }
         }
         return new com.valsalia.global.IntList(res);
      }
      else {
         // The new set keeps the passed list object itself, so the caller must not change that
         // list afterwards.
         return new RowIdSet(ranges, count);
      }
   }

   /**
    * Keeps the elements of src, in src order, that the set contains; repeated elements are kept
    * each time.
    */
   protected final static com.valsalia.global.IntList retainContained(com.valsalia.global.IntList src, RowIdSet contains_in_set) {
      com.valsalia.global.IntList r = new com.valsalia.global.IntList(src.size());
      for( int i = 0; i < src.size(); i++ ) {
         if( contains_in_set.contains(src.get(i)) ) {
            r.add(src.get(i));
         }
      }
      return r;
   }

   /**
    * Walks the set by position through get and keeps the values the list also contains.
    */
   protected final static com.valsalia.global.IntList retainMembers(RowIdSet src, com.valsalia.global.IntList greater_elems) {
      com.valsalia.global.IntList r = new com.valsalia.global.IntList(greater_elems.size());
      for( int i = 0; i < src.size(); i++ ) {
         if( greater_elems.contains(src.get(i)) ) {
            r.add(src.get(i));
         }
      }
      return r;
   }
}
