package com.valsalia.sql.access;

import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.ErrorFactory;
import com.valsalia.concurrent.AbstractStore;
import java.sql.SQLException;
import java.util.BitSet;

/**
 * A page usage map: the pages of a table, of a column's long values, of the pages with free room,
 * or the database's free pages (row 0 of page 1), kept in one row of a data page. A type 0 row
 * holds a first page and a bitmap; a type 1 row holds the numbers of bitmap pages (UsageMap), each
 * covering (pageSize - 4) * 8 pages.
 */
class PageMap {
	int pageNumber;
	int rowNumber;
	/** The row's type, as load reads it and addMapPage leaves it: 0 inline, 1 bitmap pages. */
	int[] mapState = new int[1];
	private BitSet pages;
	private int firstPage;
	private int[] bitmapPages;
	private int rowLength;

	PageMap(int pageNumber, int rowNumber, AccessDatabase db, AbstractStore store)
			throws SQLException {
		this.pageNumber = pageNumber;
		this.rowNumber = rowNumber;
		load(db, store);
	}

	/** The map whose row the four bytes at offset name: the row number, then its page in three bytes. */
	PageMap(byte[] data, int offset, AccessDatabase db, AbstractStore store) throws SQLException {
		this(ByteUtils.getIntSwapped(data, offset + 1, 3), data[offset] & 0xff, db, store);
	}

	private void load(AccessDatabase db, AbstractStore store) throws SQLException {
		byte[] row = DataPage.readRowData(pageNumber, rowNumber, db, store);
		if (row == null || row.length < 5) {
			throw ErrorFactory.create("An invalid Access page usage map at page " + pageNumber,
					139264);
		}
		rowLength = row.length;
		pages = new BitSet();
		mapState[0] = row[0];
		if (row[0] == 0) {
			firstPage = ByteUtils.getIntSwapped(row, 1, 4);
			setBits(row, 5, firstPage);
			bitmapPages = null;
		} else if (row[0] == 1) {
			bitmapPages = new int[(row.length - 1) / 4];
			byte[] page = new byte[db.pageSize];
			for (int k = 0; k < bitmapPages.length; k++) {
				bitmapPages[k] = ByteUtils.getIntSwapped(row, 1 + k * 4, 4);
				if (bitmapPages[k] != 0) {
					db.readPageBytes(bitmapPages[k], page, store);
					setBits(page, 4, k * perPage(db));
				}
			}
		} else {
			throw ErrorFactory.create("An unknown Access page usage map type " + row[0]
					+ " at page " + pageNumber, 139264);
		}
	}

	private void setBits(byte[] bytes, int from, int first) {
		for (int i = from; i < bytes.length; i++) {
			for (int b = 0; b < 8; b++) {
				if ((bytes[i] & (1 << b)) != 0)
					pages.set(first + (i - from) * 8 + b);
			}
		}
	}

	private static int perPage(AccessDatabase db) {
		return (db.pageSize - 4) * 8;
	}

	private boolean covers(int page, AccessDatabase db) {
		if (bitmapPages == null)
			return page >= firstPage && page < firstPage + (rowLength - 5) * 8;
		int k = page / perPage(db);
		return k < bitmapPages.length && bitmapPages[k] != 0;
	}

	/** The first page of the map after page, or TableDefPage.endOfChain; a walk from 0 reads the map again. */
	protected int nextPageOf(int page, AccessDatabase db, AbstractStore store) throws SQLException {
		if (page <= 0)
			load(db, store);
		int n = pages.nextSetBit(Math.max(page + 1, 1));
		return n < 0 || n >= TableDefPage.endOfChain ? TableDefPage.endOfChain : n;
	}

	/** The last page of the map before page, or 0; a walk from the end reads the map again. */
	protected int previousPageOf(int page, AccessDatabase db, AbstractStore store)
			throws SQLException {
		if (page >= TableDefPage.endOfChain)
			load(db, store);
		int n = page <= 1 ? -1 : pages.previousSetBit(page - 1);
		return n <= 0 ? 0 : n;
	}

	/** The first free page from page on in the database's map, or 0x7FFFFF when none is free. */
	protected int findFreePage(int page, AccessDatabase db, AbstractStore store)
			throws SQLException {
		load(db, store);
		int n = pages.nextSetBit(Math.max(page, 1));
		return n < 0 ? 0x7FFFFF : n;
	}

	/** The database's map keeps free pages: a free page is set in it, a used one cleared. */
	protected static void setPageFree(int page, boolean free, PageMap map, AccessDatabase db,
			AbstractStore store) throws SQLException {
		updateMap(page, free, map, db, store);
	}

	/**
	 * Sets page in the map, or clears it, and writes the map back; a page the map can't hold yet
	 * grows or turns it as addMapPage does, a bitmap page it needs taken from the database.
	 */
	protected static void updateMap(int page, boolean set, PageMap map, AccessDatabase db,
			AbstractStore store) throws SQLException {
		addMapPage(page, set, map, null, db, store);
	}

	/** The first page of from..to that the map can't hold, or 0. */
	protected static int findUncoveredPage(int from, int to, PageMap map) {
		if (map.bitmapPages != null)
			return 0;
		for (int p = from; p <= to; p++) {
			if (p < map.firstPage || p >= map.firstPage + (map.rowLength - 5) * 8)
				return p;
		}
		return 0;
	}

	/** The first page of from..to whose bitmap page the map lists but the file doesn't hold yet, or 0. */
	protected static int findUncoveredPageInDatabase(int from, int to, PageMap map,
			AccessDatabase db) {
		if (map.bitmapPages == null)
			return 0;
		for (int p = from; p <= to; p++) {
			if (!map.covers(p, db) && p / perPage(db) < map.bitmapPages.length)
				return p;
		}
		return 0;
	}

	/**
	 * Sets page in the map, or clears it, and writes the map back, as the sibling release keeps a
	 * usage map (047 UsageMapPage.setRowUsedAt): a page set outside an inline row's window grows
	 * the window when the format is after Jet3 and the row's data page has room for it, else the
	 * row is turned into a row of bitmap pages (type 1). A bitmap page the map needs is the next of
	 * spare (the pages the caller set aside for it) or a page taken from the database.
	 * mapState[0] is the row's type afterwards: 0 inline, 1 bitmap pages.
	 */
	protected static void addMapPage(int page, boolean set, PageMap map, int[] spare,
			AccessDatabase db, AbstractStore store) throws SQLException {
		int[] nextSpare = { 0 };
		if (map.bitmapPages == null) {
			if (!map.covers(page, db)) {
				map.mapState[0] = 0;
				if (!set)
					return;
				if (AccessBase.isJet4OrLater(db.formatVersion)) {
					int bits = (map.rowLength - 5) * 8;
					int length = ((page < map.firstPage ? map.firstPage + bits - page + 7
							: page - map.firstPage + 8) / 8 + 3) / 4 * 4 + 5;
					DataPage row = AccessDatabase.readDataPage(map.pageNumber, db, db, store);
					if (length - map.rowLength <= row.freeSpace) {
						map.firstPage = Math.min(page, map.firstPage);
						map.rowLength = length;
					}
				}
			}
			if (map.covers(page, db)) {
				if (map.pages.get(page) != set) {
					map.pages.set(page, set);
					map.writeRow(db, store);
				}
				map.mapState[0] = 0;
				return;
			}
			// the row is turned into bitmap pages: one for the old window, then those its pages and page need
			map.bitmapPages = new int[(map.rowLength - 1) / 4];
			map.pages.set(page, set);
			map.takeBitmapPage(map.firstPage, spare, nextSpare, db, store);
			for (int p = map.pages.nextSetBit(0); p >= 0; p = map.pages.nextSetBit(p + 1))
				map.takeBitmapPage(p, spare, nextSpare, db, store);
			map.takeBitmapPage(page, spare, nextSpare, db, store);
			for (int k = 0; k < map.bitmapPages.length; k++)
				if (map.bitmapPages[k] != 0)
					map.writeBitmapPage(k, db, store);
		} else {
			if ((map.bitmapPages.length <= page / perPage(db) || map.bitmapPages[page / perPage(db)] == 0) && !set) {
				map.mapState[0] = 1;
				return;
			}
			map.takeBitmapPage(page, spare, nextSpare, db, store);
			map.pages.set(page, set);
			map.writeBitmapPage(page / perPage(db), db, store);
		}
		map.mapState[0] = 1;
		map.writeRow(db, store);
	}

	/** Gives the bitmap page that holds page one when it has none: the next spare page, else a new page. */
	private void takeBitmapPage(int page, int[] spare, int[] nextSpare, AccessDatabase db,
			AbstractStore store) throws SQLException {
		int k = page / perPage(db);
		if (k >= bitmapPages.length)
			throw ErrorFactory.create("The page usage map at page " + pageNumber
					+ " can't hold page " + page, 139264);
		if (bitmapPages[k] != 0)
			return;
		if (spare != null && nextSpare[0] < spare.length)
			bitmapPages[k] = spare[nextSpare[0]++];
		else
			bitmapPages[k] = db.allocatePage(store);
	}

	private void writeRow(AccessDatabase db, AbstractStore store) throws SQLException {
		byte[] row = new byte[rowLength];
		if (bitmapPages == null) {
			ByteUtils.putIntSwapped(firstPage, row, 1, 4);
			for (int p = pages.nextSetBit(firstPage); p >= 0; p = pages.nextSetBit(p + 1))
				row[5 + (p - firstPage) / 8] |= (byte) (1 << ((p - firstPage) % 8));
		} else {
			row[0] = 1;
			for (int k = 0; k < bitmapPages.length; k++)
				ByteUtils.putIntSwapped(bitmapPages[k], row, 1 + k * 4, 4);
		}
		AccessDatabase.readDataPage(pageNumber, db, db, store).replaceRow(rowNumber, row, false,
				false, false, db, store);
	}

	private void writeBitmapPage(int k, AccessDatabase db, AbstractStore store)
			throws SQLException {
		int first = k * perPage(db);
		byte[] page = new byte[db.pageSize];
		page[0] = AccessBase.USAGE_MAP_PAGE_TYPE;
		page[1] = 1;
		for (int p = pages.nextSetBit(first); p >= 0 && p < first + perPage(db); p = pages
				.nextSetBit(p + 1))
			page[4 + (p - first) / 8] |= (byte) (1 << ((p - first) % 8));
		db.writePageBytes(bitmapPages[k], page, store);
	}
}
