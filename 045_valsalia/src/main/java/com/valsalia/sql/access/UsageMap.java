package com.valsalia.sql.access;

import java.sql.SQLException;

import com.dorlafen.global.ByteArrays;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.IntList;
import com.dorlafen.global.SqlException;
import com.valsalia.concurrent.SharedFile;

/**
 * Decoded usage map row. Type 0 keeps a start page in bytes 1-4 and one bit per page from byte 5,
 * and pageSet holds the used page numbers in ascending order. Type 1 keeps four-byte usage map
 * page numbers from byte 1, and pageSet holds them by slot, with 0 meaning no page yet.
 */
class UsageMap {
  /**
   * Contains the raw usage map row
   */
  protected byte[] usageMapBytes;
  /**
   * Data page holding the usage map row
   */
  protected int dataPage;
  /**
   * Row number of the usage map on that data page
   */
  protected int rowNumber;

  /**
   * Usage map types 
   */
  protected static final byte TYPE_PAGE_LIST = 0;
  protected static final byte TYPE_BITMAP    = 1;

  /**
   * Page numbers decoded from the usage map
   */
  private IntList pageSet;

  /**
   * Stores the last search result so we can avoid a binary search
   * if caller asks for the same thing over and over.
   * freeCursor[0] = index into pageSet
   * freeCursor[1] = page number found at that index
   */
  private int freeCursor[] = { -1, 0 };

  /**
   * Reads the usage map row referenced from the given bytes and decodes it.
   *
   * @param fetchPage Page containing the usage map reference
   * @param offset Where the usage map reference starts
   */
  protected UsageMap(byte[] fetchPage, int offset, AccessDatabaseFile db, SharedFile cb) throws SQLException {
    // The reference is one byte of row number followed by a three-byte data page number.
    this(ByteCodec.readInt(fetchPage,offset+1,3),ByteCodec.toUnsigned(fetchPage[offset]),db,cb);
  }
  protected UsageMap(int dataPage, int rowNumber, AccessDatabaseFile db, SharedFile cb) throws SQLException {
    this.dataPage   = dataPage;
    this.rowNumber  = rowNumber;
    
    // With a data page of 0 or less, usageMapBytes stays null, the find methods report nothing
    // found and setBit does nothing.
    if (dataPage > 0) {
      usageMapBytes = DataPage.readRow(dataPage, rowNumber, db, cb);
      
      /* We may have been given invalid row data */
      if(usageMapBytes == null)
        throw SqlException.create(
          "Found some invalid map information at data page "+
                              dataPage,
                        139264);
      
      switch (usageMapBytes[0]) {
      case TYPE_PAGE_LIST:
        pageSet = new IntList();
        // Each set bit adds start page plus bit position, so start 100 with byte 5 = 0x05 gives
        // pages 100 and 102. They are added in ascending order, which the binary searches rely on.
        loadBitmap(pageSet, ByteCodec.readInt(usageMapBytes,1,4), usageMapBytes, 5);
        break;
      case TYPE_BITMAP:
        pageSet = new IntList(64);
        // Slot i covers pages i * bitsPerMap up to (i + 1) * bitsPerMap - 1, where bitsPerMap is
        // (pageSize - 4) * 8.
        loadPageList(pageSet, usageMapBytes);
        break;
      default:
        throw SqlException.create(
                         "An unexpected usage map type "+usageMapBytes[0],
                         139264);
      }
    }
  }

  /**
   * Find the next used page after the given page.
   *
   * @param pageNumber Used as previous to find next page after this one.
   * @param db Only for the page size.
   * @return 8388607 means we couldn't find "next" otherwise "next"
   */
  protected int findNext(int pageNumber, AccessDatabaseFile db, SharedFile cb) throws SQLException {
    if (usageMapBytes == null)
      return 8388607;
    return searchForward(usageMapBytes[0], pageSet, freeCursor, pageNumber, db, cb);
  }

  /**
   * Find the next used page after the given page.
   *
   * @param usageByte Usage map type
   * @param usageMap Decoded page numbers
   * @param usageCursor Previous cached search results
   * @param pageNumber Used as previous to find next page after this one.
   * @return 8388607 means we couldn't find "next" otherwise "next"
   */
  private static int searchForward(byte usageByte, IntList usageMap, int[] usageCursor, int pageNumber, AccessDatabaseFile db, SharedFile cb) throws SQLException {
    int l;

    switch (usageByte) {
    case TYPE_PAGE_LIST:
      synchronized (usageCursor) {
        // Asking again from the last answer continues from the cached index without searching.
        if (usageCursor[1] == pageNumber) {
          l = usageCursor[0] + 1;
        } else {
          int from;
          int count;
          // A cursor below the target limits the search to the entries after the cached index;
          // otherwise only the entries before it are searched.
          if (usageCursor[1] < pageNumber) {
            from = usageCursor[0] + 1;
            count = usageMap.size() - from;
          } else {
            from = 0;
            count = usageCursor[0];
          }
          l = usageMap.binarySearch(pageNumber, from, count);
          // When not found, the insertion point is already the first larger page; when found, step
          // past it.
          if (l < 0) {
            l = -1 - l;
          }
          else {
            ++l;
          }
        }
        if (l < usageMap.size()) {
          usageCursor[0] = l;
          usageCursor[1] = usageMap.get(l);
        } else {
          // Past the end the cursor parks at size with 8388607, so asking again from that value
          // stays at the end.
          usageCursor[0] = usageMap.size();
          usageCursor[1] = 8388607;
        }
        return usageCursor[1];
      }
    case TYPE_BITMAP:
      int bitsPerMap = (db.pageSize - 4) * 8;
      // Starts at the slot holding pageNumber + 1; with 4096-byte pages bitsPerMap is 32736, so
      // pageNumber 32735 starts at slot 1. Slots of 0 have no usage map page and are skipped.
      for (l = (pageNumber + 1) / bitsPerMap; l < usageMap.size(); l++) {
        int pageNum = usageMap.get(l);
        if (pageNum != 0) {
          UsageMapPage usage = AccessDatabaseFile.loadUsageMapPage(pageNum, db, cb);
          if (usage.usageMap == null) {
            usage.usageMap = new IntList();
            // Each usage map page is decoded once and its list and cursor are kept on the page
            // object. Bits start after its 4-byte header, and bitsPerMap * l turns bit positions
            // into page numbers.
            loadBitmap(usage.usageMap, (bitsPerMap * l), usage.pageData, 4);
          }
          int x = searchForward(TYPE_PAGE_LIST, usage.usageMap, usage.usageCursor, pageNumber,db, cb);
          if (x != 8388607)
            return x;
        }
      }
    }
    return 8388607;
  }

  /**
   * Find the previous used page before the given page.
   *
   * @param pageNumber Search for page numbers less than this value
   * @param db Only for the page size.
   * @return 0 means we couldn't find "previous" otherwise "previous"
   */
  protected int findPrevious(int pageNumber, AccessDatabaseFile db, SharedFile cb) throws SQLException {
    if (usageMapBytes == null)
      return 0;
    return searchBackward(usageMapBytes[0], pageSet, freeCursor, pageNumber, db, cb);
  }

  /**
   * Find the previous used page before the given page.
   *
   * @param usageByte Determines how to read usage map
   * @param usageMap Decoded page numbers
   * @param usageCursor Previous search results
   * @param pageNumber Search for page numbers less than this value
   * @return 0 means we couldn't find "previous" otherwise "previous"
   */
  private static int searchBackward(byte usageByte, IntList usageMap, int[] usageCursor, int pageNumber, AccessDatabaseFile db, SharedFile cb) throws SQLException {
    int l;
    
    switch (usageByte) {
    case TYPE_PAGE_LIST:
      synchronized (usageCursor) {
        if (usageCursor[1] == pageNumber) {
          l = usageCursor[0] - 1;
        } else {
          int from;
          int count;
          if (usageCursor[1] < pageNumber) {
            from = Math.max(usageCursor[0], 0);
            count = usageMap.size() - from;
          } else {
            from = 0;
            count = usageCursor[0];
          }
          l = usageMap.binarySearch(pageNumber, from, count);
          if (l < 0) {
            l = -1 - l;
          }
          // Both cases step back one: from the insertion point, or from the found index.
          l--;
        }
        if (l >= 0) {
          usageCursor[0] = l;
          usageCursor[1] = usageMap.get(l);
        } else {
          // Nothing smaller: the cursor goes back to its initial state and 0 means none.
          usageCursor[0] = -1;
          usageCursor[1] = 0;
        }
        return usageCursor[1];
      }
    case TYPE_BITMAP:
      int pageCnt  = usageMap.size();
      int bitsPerMap = (db.pageSize - 4) * 8;
      // Clamps so the starting slot (pageNumber + 1) / bitsPerMap is at most pageCnt - 1; with
      // pageCnt 2 and bitsPerMap 32736, pageNumber becomes at most 65470.
      if (pageNumber >= (pageCnt * bitsPerMap) - 1)
        pageNumber = (pageCnt * bitsPerMap) - 2;
      for (l = (pageNumber + 1) / bitsPerMap; l >= 0; l--) {
        int pageNum = usageMap.get(l);
        if (pageNum != 0) {
          UsageMapPage usage = AccessDatabaseFile.loadUsageMapPage(pageNum, db, cb);
          if (usage.usageMap == null) {
            usage.usageMap = new IntList();
            loadBitmap(usage.usageMap, (bitsPerMap * l), usage.pageData, 4);
          }
          int x =
            searchBackward(TYPE_PAGE_LIST,
                                usage.usageMap, usage.usageCursor, pageNumber,
                                db, cb);
          if (x != 0)
            return x;
        }
      }
    }
    return 0;
  }

  /**
   * Load bitmap of used pages.
   */
  private static void loadBitmap(IntList acc, int offset, byte[] array, int start) {
    // Every bit from start to the end of the array is read; there is no length field.
    int i = (array.length - start) * 8;
    for (int c = 0; c < i; c++) {
      if ((array[start + (c / 8)] & (1 << (c % 8))) != 0) {
        acc.add(offset + c);
      }
    }
  }

  /**
   * Load list of usage map page numbers.
   */
  private static void loadPageList(IntList acc, byte[] array) {
    for (int c = 1, e = array.length - 1; c < e; c += 4) {
      acc.add(ByteCodec.readInt(array, c, 4));
    }
  }

  /**
   * This method sets or unsets a usage bit. It detects whether the usage
   * map is inline or paged and acts accordingly.
   *
   * @param pageNumber Page that this operation will apply to
   * @param value Value usage to use
   * @param usage Usage map info
   * @param db Used for page helpers
   */
  protected static void setBit(int pageNumber, boolean value, UsageMap usage, AccessDatabaseFile db, SharedFile cb) throws SQLException {
    setBitWithHint(pageNumber, value, usage, null, db, cb);
  }

  /**
   * This method sets or unsets a usage bit. It detects whether the usage
   * map is inline or paged and acts accordingly.
   *
   * @param pageNumber Page that this operation will apply to
   * @param value Value usage to use
   * @param usage Usage map info
   * @param freshPage Pages to use for new usage map pages, or null
   * @param db Used for page helpers
   */
  protected static void setBitWithHint(int pageNumber, boolean value, UsageMap usage, int[] freshPage, AccessDatabaseFile db, SharedFile cb) throws SQLException {
    if (usage.usageMapBytes == null) 
      return;

    if (usage.usageMapBytes[0] == TYPE_PAGE_LIST) {
      setBitInline(pageNumber, value, usage, freshPage, db, cb);
    } else if (usage.usageMapBytes[0] == TYPE_BITMAP) {
      // A paged map uses only the first hint page here.
      setBitInPageList(pageNumber, value, usage,
                       (freshPage == null) ? 0 : freshPage[0],
                       db, cb);
    }
    else {
      throw SqlException.create(
                       "An unexpected usage map type "+usage.usageMapBytes[0],
                         139264);
    }
  }

  /**
   * Sets or clears a bit in an inline map. The map is grown when the page
   * falls outside it and there is room, otherwise it is converted into a
   * paged map.
   */
  private static void setBitInline(int pageNumber, boolean value, UsageMap usage, int freshPage[], AccessDatabaseFile db, SharedFile cb) throws SQLException {
    int startPageNum = ByteCodec.readInt(usage.usageMapBytes, 1, 4);

    /* Byte 0 holds the map type and bytes 1-4 the first page number;
     * the bits start at byte 5.
     */
    int length = ((usage.usageMapBytes.length - 5) * 8);
    // Growing the map in place happens only when fileFlags is non-zero; otherwise an out-of-range
    // page goes straight to conversion.
    boolean isSpace = AccessPage.isNonZero(db.fileFlags);

    /* See if they are setting this page outside of the current bitmap. */
    if ((pageNumber < startPageNum || (pageNumber - startPageNum) >= length) && isSpace) {

      // Clearing a page outside the map changes nothing.
      if (!value) {
        return;
      }
      int min = (pageNumber < startPageNum) ? pageNumber : startPageNum;
      byte[] newUsageMapBytes;

      DataPage tableDP = AccessDatabaseFile.loadDataPage(usage.dataPage, db, db, cb);

      /* Will the new usage information fit on the existing table data page? */
      int mapSize = (pageNumber < startPageNum) ? (startPageNum + length - pageNumber + 7) / 8 : (pageNumber - startPageNum + 8) / 8;
      // Needed bytes for the span, rounded up to whole four-byte groups, plus the 5-byte header.
      // With start 100, 64 bits and page 200, (200 - 100 + 8) / 8 = 13 bytes gives 5 + 16 = 21.
      mapSize = 5 + ((mapSize + 3) / 4) * 4;

      // If the extra bytes do not fit the data page, pageNumber stays out of range and the map is
      // converted below.
      if ((mapSize - usage.usageMapBytes.length) <= tableDP.freeSpace) {
        newUsageMapBytes = new byte[mapSize];
        ByteCodec.writeInt(min, newUsageMapBytes, 1, 4);
        // Old bits are rebuilt relative to the new start; the requested page's bit is set by the
        // code that follows.
        for (int c = 0, e = usage.pageSet.size(); c < e; c++) {
          int page = usage.pageSet.get(c) - min;
          newUsageMapBytes[5 + (page / 8)] |= (1 << (page % 8));
        }
        tableDP.updateRowInPlace(usage.rowNumber, newUsageMapBytes, false, false, false, db, cb);
        startPageNum = min;
        usage.usageMapBytes = newUsageMapBytes;
        length = (usage.usageMapBytes.length - 5) * 8;
      }
    }

    if (pageNumber >= startPageNum && ((pageNumber - startPageNum) < length)) {
      int lastUsageMapByte = (pageNumber - startPageNum) / 8;
      // The prior byte decides whether anything changed and must be written.
      byte priorByte       = usage.usageMapBytes[5 + lastUsageMapByte];

      if (value) {
        usage.usageMapBytes[5 + lastUsageMapByte] |=
              (1 << ((pageNumber - startPageNum) % 8));
      } else {
        usage.usageMapBytes[5 + lastUsageMapByte] &=
           ~(1 << ((pageNumber - startPageNum) % 8));
      }

      /* Present change to Access database if changed */
      if (priorByte != usage.usageMapBytes[5 + lastUsageMapByte]) {
        /* Reset the search cursor */
        synchronized (usage.freeCursor) {
          // The cursor is reset because pageSet changes below.
          usage.freeCursor[0] = -1;
          usage.freeCursor[1] = 0;
        }
        DataPage tableDP = AccessDatabaseFile.loadDataPage(usage.dataPage, db, db, cb);

        tableDP.updateRowInPlace(usage.rowNumber, usage.usageMapBytes,
                          false, false, false, db, cb);

        /* Sync up usage.pageSet with the changed bit */
        int indx = usage.pageSet.binarySearch(pageNumber);
        if (value) {
          if (indx < 0)
            /* Insert in sorted order */
            usage.pageSet.insert(-1 - indx,pageNumber);
        } else {
          if (indx >= 0)
            usage.pageSet.removeAt(indx);
        }
      }

      return;
    }

    /* Convert the inline map into a paged map */

    IntList oldMap    = usage.pageSet;

    // The type byte flips and all later bytes are zeroed, so every slot reads as unallocated.
    // There are (length - 1) / 4 slots; a 21-byte row gives 5.
    usage.usageMapBytes[0] = TYPE_BITMAP;
    ByteArrays.clear(usage.usageMapBytes, 1, usage.usageMapBytes.length - 1);
    usage.pageSet         = new IntList(100);

    for (int c = (usage.usageMapBytes.length - 1) / 4; c > 0; c--) {
      usage.pageSet.add(0);
    }

    // Clearing the old start page still creates the usage map page for its slot, using
    // freshPage[0] when given.
    setBitInPageList(startPageNum, false, usage,
                     (freshPage == null) ? 0 : freshPage[0],
                     db, cb);

    for (int c = 0; c < oldMap.size(); c++) {
      setBitInPageList(oldMap.get(c), true, usage,
                       (freshPage == null) ? 0 : freshPage[0],
                       db, cb);
    }
    // The requested page uses the second hint, so a non-null freshPage needs two entries.
    setBitInPageList(pageNumber, value, usage,
                     (freshPage == null) ? 0 : freshPage[1],
                     db, cb);
  }

  /**
   * This method sets or unsets a usage bit in a paged map.
   *
   * @param pageNumber Page that this operation will apply to
   * @param value Value to set bit to
   * @param usage Usage map info
   * @param freshPage Page to use for a new usage map page, or 0 to allocate one
   * @param db Used for page helpers
   */
  private static void setBitInPageList(int pageNumber, boolean value, UsageMap usage, int freshPage, AccessDatabaseFile db, SharedFile cb) throws SQLException {
     // With 4096-byte pages there are 32736 pages per map page; page 40000 lands in slot 1 at bit
     // 7264, byte 4 + 908.
     int pagesPerMap = (db.pageSize - 4) * 8;
           
    /* Get the usage map sub-struct */
    int whichMap = pageNumber / pagesPerMap;

    /* Bit position within that usage map page */
    int index  = pageNumber % pagesPerMap;

    /* Get page number for the respective extended usage map */
    int usageMapPageNumber = usage.pageSet.get(whichMap);

    // Slot 0 means no usage map page yet. A blank page is written, and its number goes into the
    // row at 1 + whichMap * 4, which is written back before pageSet is updated. whichMap must be
    // below pageSet.size().
    if (usageMapPageNumber == 0) {
      if (freshPage > 0) {
        usageMapPageNumber = freshPage;                    
      }  else {
      /* Allocate page for the extended usage map */
      usageMapPageNumber    = db.allocatePage(cb);
      }
      db.writePageData(
              usageMapPageNumber,
              UsageMapPage.createUsageMapPage(db.pageSize),
              cb);
      ByteCodec.writeInt(usageMapPageNumber, usage.usageMapBytes, 1 + whichMap * 4, 4);
      
      DataPage tableDP = 
        AccessDatabaseFile.loadDataPage(usage.dataPage, db, db, cb);
        
      tableDP.updateRowInPlace(usage.rowNumber, usage.usageMapBytes,
                               false, false, false, db, cb);
      usage.pageSet.set(whichMap, usageMapPageNumber);
    }

    UsageMapPage usageMapPage =
            AccessDatabaseFile.loadUsageMapPage(usageMapPageNumber, db, cb);
    int lastUsageMapByte = 4 + (index / 8);
    byte priorByte        = usageMapPage.pageData[lastUsageMapByte];

    if (value) {
      usageMapPage.pageData[lastUsageMapByte] |= (1 << (index % 8));
    } else {
      usageMapPage.pageData[lastUsageMapByte] &= ~(1 << (index % 8));
    }

    /* Keep the usage map page's decoded list in sync */
    if (priorByte != usageMapPage.pageData[lastUsageMapByte]) {
      // Written only when the byte changed; the decoded list is patched only if already loaded,
      // otherwise it is later decoded from pageData.
      db.writePage(usageMapPage, cb);
      if (usageMapPage.usageMap != null) {
        usageMapPage.usageCursor[0] = -1;
        usageMapPage.usageCursor[1] = 0;
        int indx = usageMapPage.usageMap.binarySearch(pageNumber);
        if (value) {
          if (indx < 0)
            usageMapPage.usageMap.insert(-1 - indx, pageNumber);
        } else {
          if (indx >= 0)
            usageMapPage.usageMap.removeAt(indx);
        }
      }
    }
  }

  /**
   * Finds a page outside of an inline usage map's range.
   *
   * @param  firstPage first test page
   * @param  lastPage last test page
   * @param usage Usage map info
   * @return the page outside the map, or -1
   */
  protected static int findPageOutsideBitmap(int firstPage, int lastPage, UsageMap usage) {
    // Only inline maps are checked, firstPage before lastPage; a paged map always gives -1.
    if (usage.usageMapBytes[0] == TYPE_PAGE_LIST) {
      int startPageNum = ByteCodec.readInt(usage.usageMapBytes, 1, 4);
      int length       = ((usage.usageMapBytes.length - 5) * 8);
      if (firstPage < startPageNum)
        return firstPage;
      if ((lastPage - startPageNum) >= length)
        return lastPage;
    }
    return -1;
  }

  /**
   * Finds a page of a paged usage map whose usage map page is not yet allocated.
   *
   * @return the page without a usage map page, or -1
   */
  protected static int findAllocatedPage(int firstPage, int lastPage, UsageMap usage, AccessDatabaseFile db) {
    // The slot of lastPage is checked first; the slot of firstPage is checked only when it
    // differs.
    if (usage.usageMapBytes[0] == TYPE_BITMAP) {
      int bitsPerMap = (db.pageSize - 4) * 8;
      int page1Page = lastPage / bitsPerMap;
      int allocMap   = usage.pageSet.get(page1Page);
      if (allocMap == 0)
        return lastPage;
        
      if (page1Page != firstPage / bitsPerMap) {
        allocMap = usage.pageSet.get(firstPage / bitsPerMap);
        if (allocMap == 0)
          return firstPage;
      }
    }
    return -1;
  }

}
