package com.valsalia.sql.access;

import com.dorlafen.concurrent.ChunkReader;
import com.dorlafen.global.ArrayCopier;
import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.IntList;
import com.dorlafen.global.NumberCodec;

import java.sql.SQLException;

///////////////////////////////////////////////////
//
// UsageMappedPage
//
// Parses information about usage map pages.  It
// also provides the plumbing for dealing with the
// rather complex operations of determining which
// pages are in use, as well as finding unused pages
// in the database (for page allocation)
//
class UsageMappedPage {
 protected int pageNumber;  // page holding the usage map row
 protected int slot;        // row of the usage map on that page
 protected byte[] usageMap;           // raw usage map
 protected static final byte TYPE_INLINE = 0; // in-line usage map type

 protected static final byte TYPE_REFERENCED = 1;  // referenced usage map type

 private IntList map;

 /**
  * Cursor is {index into map of the last returned entry, its page number}. {-1, 0} means "before
  * the first entry". Next and previous searches share it, guarded by synchronizing on the array.
  */
 private int[] cursorCache = new int[] {-1, 0};

 protected UsageMappedPage(byte[] buffer, int ptr, AccessDatabase ro, ChunkReader pr) throws SQLException {
  // The row byte comes first at ptr, then a 3-byte page number at ptr+1 to ptr+3.
  this(NumberCodec.readInt(buffer, ptr + 1, 3), NumberCodec.unsignedByte(buffer[ptr]), ro, pr);
 }

 protected UsageMappedPage(int pageNumber, int rowNum, AccessDatabase ro, ChunkReader pr) throws SQLException {
  this.pageNumber = pageNumber;
  this.slot = rowNum;
  // A page number of 0 or less leaves usageMap and map null. Searches then report no pages, and
  // setPageUsed does nothing.
  if (pageNumber > 0) {
   // this is the page with the page usage map on it, read it in
   usageMap = DataPage.fetchPage(pageNumber, rowNum, ro, pr);
   
   if (usageMap == null) {
    throw ErrorUtil.create("Found some invalid map information at data page " + pageNumber, 139264);
   }

   // determine the type of usage map on this page
   switch (usageMap[0]) {
    case TYPE_INLINE:
     // inline usage map, parse a usage map from the data
     map = new IntList();
     // In-line layout: byte 0 is the type, bytes 1-4 are the first page the bitmap covers, and
     // bits start at byte 5.
     loadBitmap(map, NumberCodec.readInt(usageMap, 1, 4), usageMap, 5);
     break;
    case TYPE_REFERENCED:
     // referenced usage map, parse the usage map pages it references
     map = new IntList(64);
     // Referenced layout: 4-byte inner page numbers from byte 1. Slot k covers pages k*pagesPerMap
     // onward.
     loadReferences(map, usageMap);
     break;
    default:
     // unknown usage map type
     throw ErrorUtil.create("An unexpected usage map type " + usageMap[0], 139264);
   }
  }
 }

 // Finds the next used page after pageNumber, 8388607 if there is none
 protected int findNextPage(int pageNumber, AccessDatabase ro, ChunkReader pr) throws SQLException {
  if (usageMap == null) {
   // no usage map, end of the list
   return 8388607;
  }
  return findNextInline(usageMap[0], map, cursorCache, pageNumber, ro, pr);
 }

 /**
  * Static helper for finding the next page in a usagemap. If given a referenced usage map, this method will load the nested usage map pages and
  * recursively look in them for the next page.
  */
 private static int findNextInline(byte type, IntList map, int[] cursor, int pageNumber, AccessDatabase ro, ChunkReader pr) throws SQLException {
  switch (type) {
   case TYPE_INLINE:
    // in-line, first check if we've found it already
    synchronized (cursor) {
     int pos; // the position in map where we start the search
     int offset; // the length and then the result of the search

     // On a fresh cursor, asking for the page after 0 gives offset 0, the first entry, without a
     // search.
     if (cursor[1] == pageNumber) {
      // the cached page is the one asked for, take the next entry
      offset = cursor[0] + 1;
     } else {
      // use the cached position to work out what area of the map we need to
      // search

      if (cursor[1] < pageNumber) {
       // the last cached value is smaller than this, search from pos in the
       // array on
       pos = cursor[0] + 1;
       // Searches only the entries after the cached one, because every answer lies above the
       // cached page.
       offset = map.size() - pos;
      } else {
       // the last cached value is larger than this, search from the
       // beginning of the array up to pos
       pos = 0;
       // Searches only the first cursor[0] entries, which are all below the cached page.
       offset = cursor[0];
      }

      // search the area we've identified for the value; a negative result
      // encodes the insertion point, otherwise take the entry after the match
      offset = map.binarySearch(pageNumber, pos, offset);
      if (offset < 0) {
       offset = -1 - offset; // already 0 based
      } else {
       offset++; // actual number
      }
     }

     if (offset < map.size()) {
      // we've found a page number after the page we're looking for, record
      // its offset and position
      cursor[0] = offset;
      cursor[1] = map.get(offset);
     } else {
      // we've reached the end of the usage map
      cursor[0] = map.size();
      // Once at the end, asking again for the end value gives offset size()+1, which is still past
      // the end.
      cursor[1] = 8388607;
     }

     return cursor[1];
    }

   case TYPE_REFERENCED:
    // referenced, we need to correctly follow the chain of inline usage
    // maps across the admin pages
    int pagesPerMap = (ro.pageSize - 4) * 8; // number of pages per usage map
    // Each inner page holds a 4-byte header and then a bitmap. Example: pageSize 4096 gives 4092*8
    // = 32736 pages per inner map.
    int index = (pageNumber + 1) / pagesPerMap; // index in the usage map array
    // for the page we are
    while (index < map.size()) {
     // loop while there are still usage maps to check
     int innerPage = map.get(index);
     // A zero slot has no inner page, so it holds no used pages.
     if (innerPage != 0) {
      // we have an inner usage map, check if it contains pages we're
      // interested in
      UsageMapPage ummp = AccessDatabase.readUsagePage(innerPage, ro, pr);

      if (ummp.indexMap == null) {
       // we haven't yet parsed the usage map at this page, do this now
       ummp.indexMap = new IntList();
       // The bitmap is parsed once and kept on the page object. Later searches and
       // setReferencedBit reuse and update it.
       loadBitmap(ummp.indexMap, index * pagesPerMap, ummp.pageBytes, 4);
      }

      // recursively look for a usage map
      int val = findNextInline(TYPE_INLINE, ummp.indexMap, ummp.cursorState, pageNumber, ro, pr);
      if (val != 8388607) {
       // found a mapping, return it
       return val;
      }
     }

     index++;
    }
    break;
   default:
    // unknown usage map type
    break;
  }

  // we've got no more pages
  return 8388607;
 }

 // Finds the previous used page before pageNumber, 0 if there is none
 protected int findPrevPage(int pageNumber, AccessDatabase ro, ChunkReader pr) throws SQLException {
  if (usageMap == null) {
   // no usage map, end of the list
   return 0;
  }
  return findPrevInline(usageMap[0], map, cursorCache, pageNumber, ro, pr);
 }

 /**
  * Static helper for finding the previous page in a usagemap. If given a referenced usage map, this method will load the nested usage map pages and
  * recursively look in them for the previous page.
  */
 private static int findPrevInline(byte type, IntList map, int[] cursor, int pageNumber, AccessDatabase ro, ChunkReader pr) throws SQLException {
  switch (type) {
   case TYPE_INLINE:
    // in-line, first check if we've found it already
    synchronized (cursor) {
     int pos; // the position in map where we start the search
     int offset; // the length and then the result of the search

     // Asking again for the cached page steps back one entry without a search.
     if (cursor[1] == pageNumber) {
      // the cached page is the one asked for, take the previous entry
      offset = cursor[0] - 1;
     } else {
      // use the cached position to work out what area of the map we need to
      // search

      if (cursor[1] < pageNumber) {
       // the last cached value is smaller than this, search from pos in the
       // array on
       pos = Math.max(cursor[0], 0);
       offset = map.size() - pos;
      } else {
       // the last cached value is larger than this, search from the
       // beginning of the array up to pos
       pos = 0;
       offset = cursor[0];
      }

      // search the area we've identified for the value; a negative result
      // encodes the insertion point, then step back one to get the position we need
      offset = map.binarySearch(pageNumber, pos, offset);
      if (offset < 0) {
       offset = -1 - offset; // already 0 based
      }
      // A match or an insertion point both give the position just past the answer, so step back
      // one. Example: map [3, 7, 9], before 8: -3, then 2, then 1, which is page 7.
      offset -= 1; // actual number
     }

     // Offset -1 resets the cursor to its starting state and returns 0, meaning none.
     if (offset >= 0) {
      // we've found a page number before the page we're looking for, record
      // its offset and position
      cursor[0] = offset;
      cursor[1] = map.get(offset);
     } else {
      // we've reached the begining of the usage map
      cursor[0] = -1;
      cursor[1] = 0;
     }

     return cursor[1];
    }

   case TYPE_REFERENCED:
    // referenced, we need to correctly follow the chain of inline usage
    // maps across the admin pages
    int cnt = map.size(); // number of inner usages maps
    int pagesPerMap = (ro.pageSize - 4) * 8; // number of pages per usage
    // map
    if (pageNumber >= cnt * pagesPerMap - 1)
     pageNumber = cnt * pagesPerMap - 2; // the last possible page
    // When pageNumber+1 starts a new map, index is one too high. That map has nothing below
    // pageNumber and returns 0, so the loop steps down.
    int index = (pageNumber + 1) / pagesPerMap; // index in the usage map
    // array for the page we are
    while (index >= 0) {
     // loop while there are still usage maps to check
     int innerPage = map.get(index);

     if (innerPage != 0) {
      // we have an inner usage map, check if it contains pages we're
      // interested in
      UsageMapPage ummp = AccessDatabase.readUsagePage(innerPage, ro, pr);

      if (ummp.indexMap == null) {
       // we haven't yet parsed the usage map at this page, do this now
       ummp.indexMap = new IntList();
       loadBitmap(ummp.indexMap, index * pagesPerMap, ummp.pageBytes, 4);
      }

      // recursively look for a usage map
      int val = findPrevInline(TYPE_INLINE, ummp.indexMap, ummp.cursorState, pageNumber, ro, pr);
      if (val != 0) {
       // found a mapping, return it
       return val;
      }
     }

     index--;
    }
    break;
   default:
    // unknown usage map type
    break;
  }

  // we've got no more pages
  return 0;
 }

 /**
  * Parses all the page usage information from a usage map (type 0 inline usage map). The usage bitmap as stored as a one bit per page bitfield
  * starting at the given byte. This means that the first byte will contain usage bits for pages 0-7, the second, pages 8-15, etc. The end of the
  * bitmap is inferred by the end of the array.
  * 
  * @param data
  *            buffer containing the usage bitmap
  * @param pageNumber
  *            the page number that the usage bitmap starts from
  * @param startByte
  *            the location within the buffer that the usage bitmap starts
  */
 private static void loadBitmap(IntList map, int pageNumber, byte[] data, int startByte) {
  // Bit b of byte k stands for page pageNumber + k*8 + b, low bit first. Example: base 100 and
  // byte 0x05 give pages 100 and 102.
  int numPages = (data.length - startByte) * 8;

  // process the data byte by byte and bit by bit looking for used pages
  for (int i = 0; i < numPages; ++i) {
   byte b = data[startByte + i / 8];

   if ((b & (1 << (i % 8))) != 0) {
    // the bit is set -> the page is used
    // add the page to the set
    map.add(pageNumber + i);
   }
  }
 }

 /**
  * Parses the page numbers of a referenced usage map (type 1 usage map): a list of 4-byte page pointers starting at byte 1.
  * 
  * @param data
  *            buffer containing the usage map
  */
 private static void loadReferences(IntList map, byte[] data) {
  // The last byte is not read. Example: length 9 reads pointers at 1 and 5, giving two slots.
  int len = data.length - 1; // -1 for term. byte

  for (int i = 1; i < len; i += 4) {
   // get the referenced page and add it
   map.add(NumberCodec.readInt(data, i, 4));
  }
 }

 /**
  * Sets or clears the given pageNumber in the usage map.
  * 
  * @param pageNumber
  *            page number to set/clear
  * @param used
  *            {@code true} to set, {@code false} to clear
  * @throws SQLException
  *             if the usage map has an unexpected type
  */
 protected static void setPageUsed(int pageNumber, boolean used, UsageMappedPage ump, AccessDatabase ro, ChunkReader pr) throws SQLException {
  setPageUsedWithCursor(pageNumber, used, ump, null, ro, pr);
 }

 /**
  * lastOwnedPageHint[0] gives an already owned page for inner maps needed while moving existing
  * pages, and [1] for the map of pageNumber itself. A null hint means always allocate.
  */
 protected static void setPageUsedWithCursor(int pageNumber, boolean used, UsageMappedPage ump, int[] lastOwnedPageHint, AccessDatabase ro, ChunkReader pr)
   throws SQLException {
  // Without a usage map, nothing is recorded.
  if (ump.usageMap == null) {
   return;
  }
  if (ump.usageMap[0] == TYPE_INLINE) {
   setInlineBit(pageNumber, used, ump, lastOwnedPageHint, ro, pr);
  } else if (ump.usageMap[0] == TYPE_REFERENCED) {
   setReferencedBit(pageNumber, used, ump, lastOwnedPageHint == null ? 0 : lastOwnedPageHint[0], ro, pr);
  } else {
   // unknown usage map type
   throw ErrorUtil.create("An unexpected usage map type " + ump.usageMap[0], 139264);
  }
 }

 /** Set a bit in an in-line usage map. 在usageMap中使用或者释放pageNumber来占位。 */
 private static void setInlineBit(int pageNumber, boolean used, UsageMappedPage ump, int[] lastOwnedPageHint, AccessDatabase ro, ChunkReader pr) throws SQLException {
  int lowPageNumber = NumberCodec.readInt(ump.usageMap, 1, 4);
  int mapBits = 8 * (ump.usageMap.length - 5); // number of pages the bitmap covers

  // Growing is tried only when databaseVersion is non-zero. With version 0, an out-of-range page
  // goes straight to conversion.
  if (((pageNumber < lowPageNumber) || (pageNumber - lowPageNumber >= mapBits)) && AccessPage.isNonZero(ro.databaseVersion)) {
   // page number is out of bounds
   if (!used) {
    // simple case. this page isn't in the map anyway, just return
    return;
   }

   // try to grow the map so that it also covers the page
   int newLowPageNumber = pageNumber < lowPageNumber ? pageNumber : lowPageNumber;
   DataPage dp = AccessDatabase.readDataPage(ump.pageNumber, ro, ro, pr);
   // Covered pages, then bytes, rounded up to a multiple of 4, plus 5 header bytes. Example: low
   // 100, 32 bits, page 140: (40+8)/8 = 6, rounded to 8, so 13 bytes covering 100-163.
   int newLength = ((pageNumber < lowPageNumber ? lowPageNumber + mapBits - pageNumber + 7 : pageNumber - lowPageNumber + 8) / 8 + 3) / 4 * 4 + 5;
   // The row can only grow by the page's free space. Otherwise the page stays out of range and the
   // map is converted below.
   if (newLength - ump.usageMap.length <= dp.freeSpace) {
    byte[] newUsageMap = new byte[newLength];
    NumberCodec.writeInt(newLowPageNumber, newUsageMap, 1, 4);
    // The bitmap is rebuilt from map rather than copied, because a lower start shifts every bit
    // position.
    for (int i = 0; i < ump.map.size(); i++) {
     int idx = ump.map.get(i) - newLowPageNumber;
     newUsageMap[5 + idx / 8] |= 1 << (idx % 8);
    }
    dp.updateRow(ump.slot, newUsageMap, false, false, false, ro, pr);

    lowPageNumber = newLowPageNumber;
    ump.usageMap = newUsageMap;
    mapBits = 8 * (ump.usageMap.length - 5);
   }
  }

  // find and set the bit in the byte array
  if ((pageNumber >= lowPageNumber) && (pageNumber - lowPageNumber < mapBits)) {

   int idx = pageNumber - lowPageNumber;
   int offset = 5 + idx / 8;
   byte origVal = ump.usageMap[offset];
   if (used) {
    ump.usageMap[offset] |= (1 << (idx % 8));
   } else {
    ump.usageMap[offset] &= ~(1 << (idx % 8));
   }

   // The row is rewritten only when a bit actually changed. Entries may shift, so the cached
   // cursor position is stale.
   if (origVal != ump.usageMap[offset]) {
    // modified usage map, reset the search cursor
    synchronized (ump.cursorCache) {
     ump.cursorCache[0] = -1;
     ump.cursorCache[1] = 0;
    }
    DataPage dp = AccessDatabase.readDataPage(ump.pageNumber, ro, ro, pr);
    dp.updateRow(ump.slot, ump.usageMap, false, false, false, ro, pr);

    // update our internal map as well
    int pos = ump.map.search(pageNumber);

    if (used) {
     if (pos < 0) {
      // adjust pos for insertion
      pos = -1 - pos;

      // add the actual new entry
      ump.map.insert(pos, pageNumber);
     }

    } else if (pos >= 0) {
     ump.map.removeAt(pos);
    }
   }
   return;
  }

  // usage map info is out of bounds! need to convert inline usage map to
  // referenced usage map

  // stash away old map and clear old settings
  IntList oldMap = ump.map;
  // Conversion reuses the same row length: type 1, and all pointer bytes zeroed.
  ump.usageMap[0] = TYPE_REFERENCED;
  ArrayCopier.clear(ump.usageMap, 1, ump.usageMap.length - 1);
  ump.map = new IntList(100);

  // one empty reference for each 4-byte pointer slot
  for (int i = (ump.usageMap.length - 1) / 4; i > 0; i--) {
   ump.map.add(0);
  }

  // Clearing lowPageNumber marks nothing, but it makes an inner page exist for the range that held
  // the old bitmap.
  setReferencedBit(lowPageNumber, false, ump, lastOwnedPageHint == null ? 0 : lastOwnedPageHint[0], ro, pr);
  for (int i = 0; i < oldMap.size(); i++) {
   // Replays every previously used page into the inner maps before the requested change.
   setReferencedBit(oldMap.get(i), true, ump, lastOwnedPageHint == null ? 0 : lastOwnedPageHint[0], ro, pr);
  }
  setReferencedBit(pageNumber, used, ump, lastOwnedPageHint == null ? 0 : lastOwnedPageHint[1], ro, pr);
 }

 /** Set a bit in an referenced usage map. */
 private static void setReferencedBit(int pageNumber, boolean used, UsageMappedPage ump,
                                      int offset, AccessDatabase ro, ChunkReader pr) throws SQLException {
  int pagesPerMap = (ro.pageSize - 4) * 8; // number of pages per usage map
  // Example: 32736 pages per map, page 40000: mapIdx 1, idx 7264, bitmap byte 4+908 = 912, bit 0.
  int mapIdx = pageNumber / pagesPerMap;
  int idx = pageNumber % pagesPerMap;
  int innerPage = ump.map.get(mapIdx);
  // Order matters: write the empty inner page, then its pointer into the row, then the row to the
  // data page, then the cached slot.
  if (innerPage == 0) {
   // there is no inner usage map yet, use the hinted page or allocate one
   if (offset > 0) {
    innerPage = offset;
   } else {
    innerPage = ro.allocatePage(pr);
   }
   byte[] b = UsageMapPage.newUsageMapBytes(ro.pageSize);
   ro.writeEncodedPage(innerPage, b, pr);
   // now, we also need to write the pointer on this page pointing to the new page!
   // offset by mapIdx * 4 bytes
   NumberCodec.writeInt(innerPage, ump.usageMap, 1 + (mapIdx * 4), 4);
   DataPage dp = AccessDatabase.readDataPage(ump.pageNumber, ro, ro, pr);

   // and we need to update the row on the datapage!
   dp.updateRow(ump.slot, ump.usageMap, false, false, false, ro, pr);

   // Update our own table as well
   ump.map.set(mapIdx, innerPage);
  }
  UsageMapPage ummp = AccessDatabase.readUsagePage(innerPage, ro, pr);
  int offset2 = ((idx) / 8);
  int offset3 = 4 + offset2; // the bitmap follows the 4-byte page header
  byte origVal = ummp.pageBytes[offset3];

  if (used) {
   ummp.pageBytes[offset3] |= (1 << ((idx) % 8));
  } else {
   ummp.pageBytes[offset3] &= ~(1 << ((idx) % 8));
  }

  // The page goes back through the cipher only when its bit actually changed.
  if (origVal != ummp.pageBytes[offset3]) {
   // modified underlying usage map, need to send this through the cipher
   ro.writePageThroughCipher(ummp, pr);
   // When indexMap is null, the next parse reads the updated bytes, so there is nothing to patch.
   if (ummp.indexMap != null) {
    // we take the opportunity to clear the cached values
    ummp.cursorState[0] = -1;
    ummp.cursorState[1] = 0;

    // update our internal map
    int pos = ummp.indexMap.search(pageNumber);

    if (used) {
     if (pos < 0) {
      // adjust pos for insertion
      pos = -1 - pos;

      // add the actual new entry
      ummp.indexMap.insert(pos, pageNumber);
     }

    } else if (pos >= 0) {
     ummp.indexMap.removeAt(pos);
    }
   }
  }
 }
 
 // For an in-line map: start if it lies below the map, end if it lies beyond it, else -1
 protected static int nextInlinePage(int start,int end, UsageMappedPage rl){
   // Example: low 100 with 64 bits: start 90 returns 90; start 110, end 170 returns 170; start
   // 110, end 150 returns -1. Any other type returns -1.
   if (rl.usageMap[0] == TYPE_INLINE) {
     // in-line usage map
     int lowPageNumber = NumberCodec.readInt(rl.usageMap, 1, 4);
     int highPageNumber = lowPageNumber + 8 * (rl.usageMap.length - 5);

     if (start < lowPageNumber)         return start;
    if (end - lowPageNumber >= (highPageNumber - lowPageNumber))return end;
   }
  
  return -1;
 }

 // For a referenced map: end or start if its inner usage map page is missing, else -1
 protected static int nextReferencedPage(int start,int end, UsageMappedPage rl, AccessDatabase ro){
  // The slot for end is checked first. start is checked only when it falls in a different slot.
  if (rl.usageMap[0] == TYPE_REFERENCED) {
   // referenced usage map
   int pagesPerMap = (ro.pageSize - 4) * 8;
   int lastOwnedPage1 = (end) / pagesPerMap;
   int innerPage = rl.map.get(lastOwnedPage1);
   if (innerPage == 0)  return end;
   
   int lastOwnedPage2 = (start) / pagesPerMap;
   if (lastOwnedPage2 != lastOwnedPage1) {
    if (rl.map.get(lastOwnedPage2) == 0)    return start;
   }
  }
  return -1;
 }
 
}
