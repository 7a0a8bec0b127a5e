package com.valsalia.sql.access;

import com.dorlafen.concurrent.ChunkReader;
import com.dorlafen.global.IntIntMap;
import com.dorlafen.global.IntObjectMap;
import com.dorlafen.global.LongList;

import java.sql.SQLException;

class IndexUpdater {
 IntObjectMap bufferedNodes = new IntObjectMap(32);
 
 // parent page -> child page; get gives -1 while the child is not yet known
 IntIntMap indexes = new IntIntMap(32); 

 // parent page -> entries waiting for the child page of that parent
 IntObjectMap pendingNodes = new IntObjectMap();

 /**
  * Pending entries for one parent accumulate in a single list.
  */
 protected static void addPendingEntry(IntObjectMap m, int parentPage, long longInt) {

  // there is a pending parent page for this child, just add it to the list of pending children
  LongList children = (LongList) m.get(parentPage);
  if (children == null) {
   children = new LongList(3L);
   m.put(parentPage, children);
  }
  children.add(longInt);
 }

 /**
  * Points the entry at the child page known for the given parent, or keeps it pending until that child page is known.
  * 
  * @param parentPage
  *            id of parent node
  */
 protected void addEntry(long entry_page_num, int parentPage, ChunkReader pr) throws SQLException {
  // When the child page is not yet known, the entry is queued until flushPending supplies it.
  int childPage = indexes.get(parentPage);
  if (childPage < 0) {
   addPendingEntry(pendingNodes, parentPage, entry_page_num);
  } else {
   pr.setPointer(entry_page_num, childPage);
  }
 }

 /**
  * Writes every queued pointer for the parent, then records the child so later addEntry calls
  * write directly.
  */
 protected void flushPending(int parentPage, int childPage, ChunkReader pr) throws SQLException {
  // Removing the list means each queued entry is written only once.
  LongList pages = (LongList) pendingNodes.remove(parentPage);
  if (pages != null) {
   for (int i = 0; i < pages.size(); i++) {
    pr.setPointer(pages.get(i), childPage);
   }
  }
  // put ParentPage_childPage into the cache
  indexes.put(parentPage, childPage);
 }
}
