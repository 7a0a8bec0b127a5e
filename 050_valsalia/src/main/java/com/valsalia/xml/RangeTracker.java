/*
 * Records typed ranges over long positions in three parallel lists, sorted by start. mark inserts
 * a new range by stretching, splitting or merging its neighbours. Kind-1 filler ranges fill the
 * gaps before a new range, starting from 0. lastIndex remembers the last range touched, so marks
 * that arrive in order skip the binary search.
 */
package com.valsalia.xml;

import com.valsalia.global.BinarySearch;
import com.valsalia.global.IntList;
import com.valsalia.global.LongList;

/**
 * Keeps typed ranges ordered by start position; kind 1 marks a findable range.
 */
public class RangeTracker{

 private LongList starts = new LongList(16); //必须从小到大排列
 private LongList lengths = new LongList(16);
 private IntList kinds = new IntList(1);
 /**
  * Index of the range mark last inserted or grew. The fast path uses it only when start lies
  * between its start and the next range's start, or past the last start.
  */
 private int lastIndex;

 protected void mark(long start, long newlen, int type) {
  if(newlen<=0)
   return;

  int insertpos = 0;
  if (this.lengths.size() > 0) {
   if (start >= this.starts.get(this.lastIndex) && ((this.lastIndex + 1 == this.
    starts.size()) || (start < this.starts.get(this.lastIndex + 1)))) {
    insertpos = this.lastIndex; //连续，且大于它，小于下一片段
   }
   else {
    insertpos = BinarySearch.search(this.starts.getElements(),0, this.starts.size(), start);
    if (insertpos < 0) {
     insertpos = -insertpos - 2; //找到它属于哪个段落。
    }
   }
   // The range ends before start. A kind-1 range is stretched up to start; otherwise a kind-1
   // range covering the gap is inserted after it and becomes the working range.
   if (lengths.get(insertpos) < start - starts.get(insertpos)) {
    if (this.kinds.get(insertpos) == 1) { //或者本身属于findable类型
     lengths.set(insertpos, start - starts.get(insertpos)); //上进段落变大
    }
    else {//从中间开了刀
     starts.insert(insertpos + 1, starts.get(insertpos) + lengths.get(insertpos));
     lengths.insert(insertpos + 1, start - starts.get(insertpos + 1));
     kinds.insert(insertpos + 1, 1);
     insertpos++;
    }
   }
   else if (lengths.get(insertpos) > start - starts.get(insertpos)) {
    // The range runs past start, so it is cut to end at start. If it has another type and reached
    // beyond the new range, its tail is re-inserted with its old kind: with (0,20,1), mark(5,5,2)
    // yields (0,5,1), (5,5,2), (10,10,1).
    long end = starts.get(insertpos) + lengths.get(insertpos);
    lengths.set(insertpos, start - starts.get(insertpos));
    if (kinds.get(insertpos) != type && end > start + newlen) {
     starts.insert(insertpos + 1, start + newlen);
     lengths.insert(insertpos + 1, end - (start + newlen));
     kinds.insert(insertpos + 1, kinds.get(insertpos));
    }
   }
   // With the same type, the range absorbs the new length, and a following range it now overlaps
   // is trimmed from the front. For (0,10,1),(10,5,2), mark(15,5,2) grows the second range to
   // length 10.
   if (kinds.get(insertpos) == type) {
    //总的来说是个findable段落，只是刚开头更靠前！
    //下一有两结果，都合成一个findable段落！
    lengths.set(insertpos, lengths.get(insertpos) + newlen);
    if(insertpos+1<starts.size() && start + newlen > starts.get(insertpos + 1)) {
     lengths.set(insertpos + 1, lengths.get(insertpos + 1) + starts.get(insertpos + 1) - start - newlen);
     starts.set(insertpos +1,start+newlen); //后续findable部分也要变小了。这样两findable合起来，就是真正总的findable
    }
    this.lastIndex = insertpos;
    return;
   }
   //下一点刀的地方在后面。所以没有遭遇返回。刀就在insertpos+1处开。
   insertpos++;
  }
  else {
   // On an empty list, a kind-1 mark is stretched back to 0. Any other type gets a kind-1 filler
   // first: mark(10,5,2) gives (0,10,1),(10,5,2).
   if (start > 0) {
    if (type == 1) {
     newlen += start;
     start = 0;
    }
    else {//向前追加一段
     starts.insert(0, 0);
     lengths.insert(0, start);
     kinds.insert(0, 1);
     insertpos = 1; //刀在1处
    }
   }
  }
  //从insertpos处开刀
  starts.insert(insertpos, start);
  lengths.insert(insertpos, newlen);
  kinds.insert(insertpos, type);
  this.lastIndex = insertpos;
 }

}
