/*
 * Groups BaseKey objects by their integer kind in an insertion-ordered list, with a lazily built
 * map from kind to list position for lookups. Each kind occupies one entry, either a single key or
 * a list once a second key with that kind arrives. Removals that shift later entries clear the
 * indexed flag, so the next findIndex rebuilds the map by scanning; all methods but size are
 * synchronized on the cache.
 */
package com.valsalia.sql;

import com.valsalia.global.IntPairs;
import com.valsalia.global.ObjectArrayList;

import java.sql.SQLException;

class IndexedRowCache {
	 // each entry is a BaseKey or an ObjectArrayList of BaseKeys sharing one key
	 private ObjectArrayList entries = new ObjectArrayList();
     // key -> position in entries, valid while indexed is set
     private IntPairs index = new IntPairs(16);
     /**
      * When false, index is stale and findIndex rebuilds it before answering.
      */
     private boolean indexed;

     protected int size() {
         return entries.size();
     }

     protected synchronized void clear() {
         entries.clear();
         index.clear();
     }

     protected synchronized int findIndex(int key) {
         // Rebuild: a list entry is indexed by its first key's kind, which every key in that list
         // shares. E.g. entries [A kind 5, [B, C] kind 7] give 5 to 0 and 7 to 1.
         if (!indexed) {
             indexed = true;
             index.clear();

             int id;
             for (int i = 0; i < entries.size(); i++) {
                 Object o = entries.getElement(i);
                 if (o instanceof BaseKey) {
                     id = ((BaseKey) o).getKind();
                 } else {
                     id = ((BaseKey) ((ObjectArrayList) o).getElement(0)).getKind();
                 }
                 index.put(id, i);
             }
         }

         return index.findKey(key);
     }

     protected synchronized void add(BaseKey key, int id) throws SQLException {
         // findIndex leaves indexed set, so the map is current for the branch below.
         int found = findIndex(id);
         if (found >= 0) {
             ObjectArrayList list;
             Object o = entries.getElement(found);
             if (o instanceof ObjectArrayList) {
                 list = (ObjectArrayList) o;
             } else {
                 list = new ObjectArrayList();
                 list.add(o);
                 entries.replace(found, list);
             }
             list.add(key);
         } else {
             if (indexed) {
                 // Appending keeps earlier positions valid, so the map only gains the new slot.
                 index.put(key.getKind(), entries.size());
             }
             entries.add(key);
         }
     }

     protected synchronized BaseKey takeFirstByKey(int id) throws SQLException {
         // The indexed path trusts the map; a kind absent from it returns null without a scan.
         if (indexed) {
             int pos = index.findKey(id);
             if (pos >= 0) {
                 Object o = entries.getElement(pos);
                 BaseKey rst;
                 if (o instanceof BaseKey) {
                     rst = (BaseKey) o;
                     entries.removeAt(pos);
                     // Removing the final entry shifts nothing, so only its map entry goes;
                     // removing an earlier one shifts later positions down, so the map is marked
                     // stale. E.g. with entries of kinds [5, 7, 9], taking kind 5 leaves [7, 9]
                     // and forces a rebuild.
                     if (entries.size() == pos) {
                         index.removeKey(id);
                     } else {
                         indexed = false;
                     }
                 } else {
                     ObjectArrayList list = (ObjectArrayList) o;
                     // From a list the most recently added key is taken; the entry stays while any
                     // key remains.
                     rst = (BaseKey) list.removeAt(list.size() - 1);
                     if (list.size() == 0) {
                         entries.removeAt(pos);
                         if (entries.size() == pos) { // last one
                             index.removeKey(id);
                         } else {
                             indexed = false;
                         }
                     }
                 }
                 return rst;
             }
         } else {
             // Unindexed, entries are scanned in order and each is matched by the kind of its last
             // key.
             for (int i = 0; i < entries.size(); i++) {
                 Object o = entries.getElement(i);
                 ObjectArrayList list = null;
                 BaseKey key;
                 if (o instanceof BaseKey) {
                     key = (BaseKey) o;
                 } else {
                     list = (ObjectArrayList) o;
                     key = (BaseKey) list.getElement(list.size() - 1);
                 }
                 if (key.getKind() == id) {
                     if (list != null && list.size() > 1) {
                         list.removeAt(list.size() - 1);
                     } else {
                         entries.removeAt(i);
                     }
                     return key;
                 }
             }
         }
         return null;
     }

     protected synchronized BaseKey removeByKey(int id) throws SQLException {
         // Unlike takeFirstByKey, the whole entry is dropped, so every key sharing the kind goes
         // and only the last added one is returned.
         if (indexed) {
             int pos = index.findKey(id);
             if (pos >= 0) {
                 Object o = entries.getElement(pos);
                 BaseKey rst;
                 if (o instanceof BaseKey) {
                     rst = (BaseKey) o;
                     entries.removeAt(pos);

                     if (entries.size() == pos) {
                         index.removeKey(id);
                     } else {
                         indexed = false;
                     }
                 } else {
                     ObjectArrayList list = (ObjectArrayList) o;
                     rst = (BaseKey) list.removeAt(list.size() - 1);
                     entries.removeAt(pos);

                     if (entries.size() == pos) { // last one
                         index.removeKey(id);
                     } else {
                         indexed = false;
                     }
                 }
                 return rst;
             }
         } else {
             for (int i = 0; i < entries.size(); i++) {
                 Object o = entries.getElement(i);
                 ObjectArrayList list = null;
                 BaseKey key;
                 if (o instanceof BaseKey) {
                     key = (BaseKey) o;
                 } else {
                     list = (ObjectArrayList) o;
                     key = (BaseKey) list.getElement(list.size() - 1);
                 }
                 if (key.getKind() == id) {
                     entries.removeAt(i);
                     return key;
                 }
             }
         }
         return null;
     }

     /**
      * A negative position yields null; peekByKey passes findIndex's result straight in.
      */
     protected synchronized BaseKey peekLast(int pos) {
         if (pos >= 0) {
             Object o = entries.getElement(pos);
             BaseKey key;
             if (o instanceof BaseKey) {
                 key = (BaseKey) o;
             } else {
                 ObjectArrayList list = (ObjectArrayList) o;
                 key = (BaseKey) list.getElement(list.size() - 1);
             }
             return key;
         }
         return null;
     }

     protected synchronized BaseKey peekByKey(int id) {
         return peekLast(findIndex(id));
     }


}
