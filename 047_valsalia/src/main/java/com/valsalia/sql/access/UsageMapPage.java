/*
 * Reads and updates a usage map, a set of used numbers stored either inline as a bitmap in a row
 * of a definition page, or by reference as a list of page numbers whose pages each hold one slice
 * of the bitmap. The constructor loads the set into a sorted IntList; nextRow and prevRow walk it
 * with a cursor kept between calls, and setRowUsed flips one bit and writes the changed page back,
 * first growing an inline map or converting it to reference form when the number falls outside it.
 */
package com.valsalia.sql.access;

import com.valsalia.concurrent.ConcurrentFile;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BigEndianWriter;
import com.valsalia.global.ConversionErrors;
import com.valsalia.global.IntList;

import java.sql.SQLException;

class UsageMapPage {
	protected int dataPage;
	protected int tableId;
	protected byte[] usageMap;
	
	protected static final byte MAP_TYPE_INLINE = 0x00;
	protected static final byte MAP_TYPE_REFERENCE = 0x01;

	/** 已使用的行号(内联方式)或位图页号(引用方式)列表 */
	private IntList map;
	/** 查找光标，0: map中的下标, 1: 上次返回的行号 */
	private int[] cursor = new int[]{-1, 0};

	protected UsageMapPage(byte[] defPageData, int offset, AccessDatabase db,ConcurrentFile in)
	throws SQLException{
		// The byte at offset becomes tableId, unsigned, and the next three bytes the dataPage
		// number.
		this(BigEndianWriter.readInt(defPageData, offset + 1, 3), 
			 BigEndianWriter.toUnsigned(defPageData[offset]), db,in);
	}

	protected UsageMapPage(int dataPage, int tableId, AccessDatabase db,ConcurrentFile in)
	throws SQLException{
		this.dataPage = dataPage;
		this.tableId = tableId;
		// With dataPage 0 or below usageMap stays null: nextRow then returns 0x7FFFFF, prevRow 0,
		// and updates are ignored.
		if (dataPage > 0) {
			usageMap = DataPage.fetchPage(dataPage, tableId, db,in);
			if (usageMap == null) {
				throw ConversionErrors.newException("Found some invalid map information at data page " + dataPage, 139264);
			}
			
			// Byte 0 is the map type; inline keeps its first number in bytes 1-4 and bits from
			// byte 5, reference keeps 4-byte page numbers from byte 1.
			switch (usageMap[0]) {
			case MAP_TYPE_INLINE:
				this.map = new IntList();
				loadBitmap(map, BigEndianWriter.readInt(usageMap, 1, 4), usageMap, 5);
				break;
				
			case MAP_TYPE_REFERENCE:
				this.map = new IntList(64);
				loadInlineBitmap(map, usageMap);
				break;
	
			default:
				throw ConversionErrors.newException("An unexpected usage map type " + usageMap[0], 139264);
			}
		}
	}

	/**
	 * 获取下一个有数据的行号.
	 */
	protected int nextRow(int pageRow, AccessDatabase db,ConcurrentFile in)
	throws SQLException{
		if (usageMap == null) return 0x7FFFFF;
		return findNextRow(usageMap[0], map, cursor, pageRow, db, in);
	}
	

	private static int findNextRow(byte mapType, IntList map, int[] cursor, int pageRow, AccessDatabase db,ConcurrentFile in)
	throws SQLException{
		switch(mapType) {
		case MAP_TYPE_INLINE:
			synchronized (cursor) {
				int i;
				
				// Asking again from the last returned number steps on without searching; otherwise
				// only the part of the list on pageRow's side of the cursor is searched.
				if (cursor[1] == pageRow)
					i = cursor[0] + 1;
				else {
					int fromIndex, size;
					
					if (cursor[1] < pageRow) {
						fromIndex = cursor[0] + 1;
						size = map.size() - fromIndex;
					} else {
						fromIndex = 0;
						size = cursor[0];
					}

					// A hit moves one past it, a miss takes the insertion point. E.g. list
					// [3,7,9], fresh cursor, pageRow 4 returns 7 with cursor {1,7}; then pageRow 7
					// returns 9.
					i = map.binarySearch(pageRow, fromIndex, size);
					if (i < 0)
						i = -1 - i;
					else
						i++;
				}

				if (i < map.size()) {
					cursor[0] = i;
					cursor[1] = map.get(i);
				}
				else {
					cursor[0] = map.size();
					cursor[1] = 0x7FFFFF;
				}
				
				return cursor[1];
			}

		case MAP_TYPE_REFERENCE:
			// Each bitmap page holds bits after a 4-byte header, e.g. 32736 numbers for 4096-byte
			// pages, so slot i starts at i*32736.
			final int bitsPerPage = (db.pageSize - 4) * 8;
			int pageNum;
			UsageMapDataPage mmPage;
			
			// Slots holding 0 have no page and are skipped; a page's number list is built on first
			// use and searched with that page's own cursor.
			for (int i = (pageRow + 1) / bitsPerPage; i < map.size(); i++) {
				if ((pageNum = map.get(i)) != 0) {
					mmPage = AccessDatabase.getUsageMapPage(pageNum, db,in);
					if (mmPage.pageRows == null) {
						mmPage.pageRows = new IntList();
						loadBitmap(mmPage.pageRows, i * bitsPerPage, mmPage.data, 4);
					}
					
					if ((pageNum = findNextRow(MAP_TYPE_INLINE, mmPage.pageRows, mmPage.cursor, pageRow, db, in)) != 0x7FFFFF)
						return pageNum;
				}
			}
		}
		
		return 0x7FFFFF;
	}
	
	/**
	 * 获取上一个有数据的行号.
	 */
	protected int prevRow(int pageRow, AccessDatabase db,ConcurrentFile in)
	throws SQLException{
		if (usageMap == null) return 0;
		return findPrevRow(usageMap[0], map, cursor, pageRow, db, in);
	}
	

	private static int findPrevRow(byte mapType, IntList map, int[] cursor, int pageRow, AccessDatabase db,ConcurrentFile in)
	throws SQLException{
		switch(mapType) {
		case MAP_TYPE_INLINE:
			synchronized (cursor) {
				int i;
				
				// Mirrors findNextRow: hits and insertion points step back one, and running off
				// the front resets the cursor and returns 0.
				if (cursor[1] == pageRow)
					i = cursor[0] - 1;
				else {
					int fromIndex, size;
					
					if (cursor[1] < pageRow) {
						fromIndex = cursor[0] < 0 ? 0 : cursor[0];
						size = map.size() - fromIndex;
					} else {
						fromIndex = 0;
						size = cursor[0];
					}

					i = map.binarySearch(pageRow, fromIndex, size);
					if (i < 0) i = -1 - i;
					i--;
				}

				if (i >= 0) {
					cursor[0] = i;
					cursor[1] = map.get(i);
				}
				else {
					cursor[0] = -1;
					cursor[1] = 0;
				}
				
				return cursor[1];
			}

		case MAP_TYPE_REFERENCE:
			final int pages = map.size();
			final int bitsPerPage = (db.pageSize - 4) * 8;
			// Keeps the loop start below pages; e.g. 3 pages of 32736 clamp pageRow
			// to 98208, so the loop starts at index 2.
			if (pageRow > pages * bitsPerPage) pageRow = pages * bitsPerPage;

			int pageNum;
			UsageMapDataPage mmPage;
			
			for (int i = Math.min((pageRow + 1) / bitsPerPage, pages - 1); i >= 0; i--) {
				if ((pageNum = map.get(i)) != 0) {
					mmPage = AccessDatabase.getUsageMapPage(pageNum, db,in);
					if (mmPage.pageRows == null) {
						mmPage.pageRows = new IntList();
						loadBitmap(mmPage.pageRows, i * bitsPerPage, mmPage.data, 4);
					}
					
					if ((pageNum = findPrevRow(MAP_TYPE_INLINE, mmPage.pageRows, mmPage.cursor, pageRow, db, in)) != 0)
						return pageNum;
				}
			}
		}
		return 0;
	}
	
	

	/**
	 * 把位图中每个置位的行号加入map.
	 */
	private static void loadBitmap(IntList map, int startRow, byte[] data, int startByte) {
		// Bits are read low bit first; e.g. 0x05 as the first byte with startRow 100 adds 100 and
		// 102.
		for (int bits = (data.length - startByte) * 8, j = 0; j < bits; j++) {
			if ((data[startByte + j /8] & (1 << (j % 8))) != 0) map.add(startRow + j);
		}
	}
	
	/**
	 * 用于构造reference map前, 将reference map的指针页面加载入内存.
	 *
	 */
	private static void loadInlineBitmap(IntList map, byte[] data) {
		for (int pages = data.length - 1, i = 1; i < pages; i += 4)
			map.add(BigEndianWriter.readInt(data, i, 4));
	}
	

	/**
	 * 更新usage map.
	 */
	protected static void setRowUsed(int pageRow, boolean used, UsageMapPage umPage, AccessDatabase db,ConcurrentFile in)
	throws SQLException{
		setRowUsedAt(pageRow, used, umPage, null, db,in);
	}
	/**
	 * unusedPages, if given, supplies pages instead of allocating: [0] for the first new bitmap
	 * page, [1] for pageRow's page during conversion.
	 */
	protected static void setRowUsedAt(int pageRow, boolean used, UsageMapPage umPage, int[] unusedPages, AccessDatabase db,ConcurrentFile in)
	throws SQLException{
		if (umPage.usageMap == null) return;
	
		if (umPage.usageMap[0] == MAP_TYPE_INLINE)
			updateUsageMap(pageRow, used, umPage, unusedPages, db, in);
		else if (umPage.usageMap[0] == MAP_TYPE_REFERENCE)
			updateDataPageBit(pageRow, used, umPage, unusedPages == null ? 0 : unusedPages[0],db,in);
		else throw ConversionErrors.newException("An unexpected usage map type " + umPage.usageMap[0], 139264);
	}

	
	private static void updateUsageMap(int pageRow, boolean used, UsageMapPage umPage, int[] unusedPages, AccessDatabase db,ConcurrentFile in)
	throws SQLException{
		int bit0 = BigEndianWriter.readInt(umPage.usageMap, 1, 4);
		int from = 5; // 位图起始字节
		int bits = (umPage.usageMap.length - 5) * 8;
		
		// Out-of-range numbers are handled here only when db.options is nonzero: clearing is a
		// no-op, setting tries to grow the bitmap.
		if ((pageRow < bit0 || pageRow - bit0 >= bits) &&
			AccessPage.isNonZero(db.options)) {
			// 行超出内联位图范围, 尝试扩展内联位图
			if (!used) return;
			else {
				int bit1 = pageRow < bit0 ? pageRow : bit0;
				DataPage dp = AccessDatabase.getDataPage(umPage.dataPage, db, db, in);
				// Bytes needed from the lower bound to pageRow, rounded up to a multiple of 4,
				// plus the 5-byte header. E.g. bit0 0, 32 bits, pageRow 40: (40+8)/8 = 6, rounded
				// to 8, length 13.
				int length = ((pageRow < bit0 ? bit0 + bits - pageRow + 7 : pageRow - bit0 + 8)/8 + 3)/4*4 + 5;
				// Growth needs the extra bytes to fit in the data page's free space; otherwise the
				// map is converted below.
				if (length - umPage.usageMap.length <= dp.freeSpace) {
					byte[] map1 = new byte[length];
					BigEndianWriter.writeInt(bit1, map1, 1, 4);

					// Type byte 0 stays zero, so the map stays inline; existing numbers are
					// re-marked relative to bit1.
					for (int j = 0, b; j < umPage.map.size(); j++)
						map1[from + ((b = umPage.map.get(j) - bit1) /8)] |= (1 << (b % 8));

					dp.updateRowInPlace(umPage.tableId, map1, false, false, false, db, in);
					bit0 = bit1;			
					bits = ((umPage.usageMap = map1).length - 5) * 8;
				}
			}
		}
		
		if (pageRow >= bit0 && pageRow - bit0 < bits) {
			final int bit = pageRow - bit0;
			final byte oldByte = umPage.usageMap[from + (bit /8)];
			
			if (used) umPage.usageMap[from + (bit /8)] |= (1 << (bit % 8));
			else umPage.usageMap[from + (bit /8)] &= ~(1 << (bit % 8));

			if (oldByte != umPage.usageMap[from + (bit /8)]) {
				synchronized (umPage.cursor) {
					umPage.cursor[0] = -1;
					umPage.cursor[1] = 0;
				}

				AccessDatabase.getDataPage(umPage.dataPage, db, db, in).
					updateRowInPlace(umPage.tableId, umPage.usageMap, false, false, false, db, in);
				
				from = umPage.map.binarySearch(pageRow);
				if (used) {
					if (from < 0) umPage.map.insert(-1 - from, pageRow);
				} else {
					if (from >= 0) umPage.map.removeAt(from);
				}	
			}
			
			return;
		}

		// 内联位图容纳不下, 转换成页面引用方式
		IntList oldMap = umPage.map;
		umPage.usageMap[0] = MAP_TYPE_REFERENCE;
		ArrayUtil.clear(umPage.usageMap, 1, umPage.usageMap.length - 1);
		umPage.map = new IntList(100);
		for (int j = (umPage.usageMap.length - 1)/4; j > 0; j--) umPage.map.add(0);
		// Clearing bit0 first creates the page for its slot, using unusedPages[0] if given; then
		// old numbers and pageRow are set.
		updateDataPageBit(bit0, false, umPage, unusedPages == null ? 0 : unusedPages[0], db, in);
		for (int j = 0; j < oldMap.size(); j++)
			updateDataPageBit(oldMap.get(j), true, umPage, 0, db, in);
		updateDataPageBit(pageRow, used, umPage, unusedPages == null ? 0 : unusedPages[1], db, in);
	}

	
	private static void updateDataPageBit(int pageRow, boolean used, UsageMapPage umPage, int unusedPage, AccessDatabase db,ConcurrentFile in)
	throws SQLException{
		// Example with 4096-byte pages: pageRow 40000 is slot 1, bit 7264, in byte 4 + 908 of that
		// page.
		final int bits = (db.pageSize - 4) * 8;
		final int idx = pageRow / bits;
		final int bit = pageRow % bits;
		int num = umPage.map.get(idx);
		UsageMapDataPage mmPage;
		
		// An empty slot gets unusedPage if above zero, else a new page, and the map row is saved
		// with its number before the bit is set.
		if (num == 0) {
			num = unusedPage <= 0 ? db.allocatePage(in) : unusedPage;
			db.writePageData(num, UsageMapDataPage.createHeader(db.pageSize), in);
			BigEndianWriter.writeInt(num, umPage.usageMap, 1 + idx * 4, 4);
			AccessDatabase.getDataPage(umPage.dataPage, db, db, in).
				updateRowInPlace(umPage.tableId, umPage.usageMap, false, false, false, db, in);
			umPage.map.set(idx, num);
		}
		
		mmPage = AccessDatabase.getUsageMapPage(num, db, in);
		num = 4 + bit / 8;
		final byte oldByte = mmPage.data[num];
		
		if (used) mmPage.data[num] |= (1 << (bit % 8));
		else mmPage.data[num] &= ~(1 << (bit % 8));

		// Only a changed byte is written back, and a loaded number list and cursor for that page
		// are synced.
		if (oldByte != mmPage.data[num]) {
			db.writePage(mmPage, in);
			
			if (mmPage.pageRows != null) {
				// 同步已加载的行号列表
				mmPage.cursor[0] = -1;
				mmPage.cursor[1] = 0;
				num = mmPage.pageRows.binarySearch(pageRow);
				if (used) {
					if (num < 0) mmPage.pageRows.insert(-1 - num, pageRow);
				} else {
					if (num >= 0) mmPage.pageRows.removeAt(num);
				}					
			}
		}
	}	
	
	/**
	 * 内联方式下, 返回超出位图范围的位置, 否则返回-1.
	 */
	protected static int findFreeInlineRow(int position1, int position2, UsageMapPage umPage) {
		// Inline maps only: position1 if below the first covered number, else position2 if past
		// the last, else -1.
		if (umPage.usageMap[0] == MAP_TYPE_INLINE) {
			int bit0 = BigEndianWriter.readInt(umPage.usageMap, 1, 4);
			int bits = (umPage.usageMap.length - 5) * 8;
			if (position1 < bit0) return position1;
			else if (position2 - bit0 >= bits) return position2;
		}
		
		return -1;
	}

	/**
	 * 引用方式下, 返回位图页尚未分配的位置, 否则返回-1.
	 */
	protected static int findFreeReferenceRow(int position1, int position2, UsageMapPage umPage, AccessDatabase db) {
		// Reference maps only: position2 if its slot has no page, else position1 if in a different
		// empty slot, else -1.
		if (umPage.usageMap[0] == MAP_TYPE_REFERENCE) {
			int bitsPerPage = (db.pageSize - 4) * 8;
			int idx2 = position2 / bitsPerPage;
			if (umPage.map.get(idx2) == 0) return position2;
			
			int idx1 = position1 / bitsPerPage;
			if (idx1 != idx2 && umPage.map.get(idx1) == 0) return position1;
		}
		
		return -1;
	}
}
