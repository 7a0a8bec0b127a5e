/*
 * Reads and edits one page of a tree of index pages. It parses the header, and the bitmap of entry
 * start offsets, into fields and offsets. It decodes entries into RowBuffer or RecordId cursors
 * and follows child and sibling pages through AccessDatabase to scan, search, insert and delete
 * keys. Entries may share a prefix: slot 0 holds it in full, later slots hold only the rest, and
 * prefixBytes is reloaded from slot 0. Every edit goes through replaceEntry and removeSlot, which
 * keep pageBytes, freeBytes, offsets and the bitmap in step; callers then write the page with
 * writePageThroughCipher.
 */
package com.valsalia.sql.access;

import com.dorlafen.concurrent.ChunkReader;
import com.dorlafen.global.ArrayCopier;
import com.dorlafen.global.BinaryWriter;
import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.IntList;
import com.dorlafen.global.LongList;
import com.dorlafen.global.NumberCodec;
import com.dorlafen.global.SearchableEntries;
import com.valsalia.sql.ColumnConditions;
import com.valsalia.sql.KeyCondition;
import com.valsalia.sql.KeyMatcher;
import com.dorlafen.global.ByteArrays;

import java.sql.SQLException;

/**
 * An index page whose fields mirror its header in pageBytes; as SearchableEntries,
 * ArrayCopier.searchFirst binary-searches its entries through getOffset and compareKey.
 */
class IndexPage extends AccessPage implements SearchableEntries {

	/**
	 * Free byte count, kept equal to the two bytes at offset 2 by replaceEntry and removeSlot.
	 */
	int freeBytes;
	int ownerPage;
	/**
	 * Start of the three 4-byte links prev, next and child: 8 when databaseVersion is zero, else
	 * 12; linkPage writes these 12 bytes back.
	 */
	int linkOffset;
	int prevPage;
	int nextPage;
	/**
	 * Page number of one further child after the last entry, or 0; insertRow, splitPage and
	 * removeEntry fill it from the last entry's trailing page number.
	 */
	int childPage;
	/**
	 * Number of bytes shared by every entry; slot 0 stores them, other slots store only what
	 * follows; 0 means no shared prefix.
	 */
	int prefixLength;
	byte[] prefixBytes;
	short version;
	/**
	 * Entry boundaries: offsets[i] and offsets[i + 1] bound entry i, so there are size() - 1
	 * entries and the last element is the end of the used area.
	 */
	IntList offsets;

	// Descending key columns are stored inverted, so their operators and key bytes are flipped too.
	protected static ColumnConditions reverseKeyOrder(TablePage tablePage, Index index,
			ColumnConditions conditions) {
		// Ascending columns keep their operator; on descending columns 1031/1032 and 1033/1034 are
		// swapped and the other listed codes pass through, because inverted bytes sort in reverse.
		int[] operators = new int[conditions.operators.length];
		for (int i = 0; i < operators.length; i++) {
			if (!index.descending[i]) {
				operators[i] = conditions.operators[i];
			} else {
				switch (conditions.operators[i]) {
				case 1031:
					operators[i] = 1032;
					break;
				case 1032:
					operators[i] = 1031;
					break;
				case 1033:
					operators[i] = 1034;
					break;
				case 1034:
					operators[i] = 1033;
					break;
				case 1035:
				case 1036:
				case 1037:
				case 1071:
				case 1078:
				case 1081:
				case 1082:
				case 1093:
					operators[i] = conditions.operators[i];
					break;
				}
			}
		}
		ColumnConditions reversed = new ColumnConditions(operators, conditions.columns,
				conditions.values, index.getCompareOptions());
		for (int i = 0; i < conditions.keys.length; i++) {
			if (!index.descending[i]) {
				reversed.keys[i] = conditions.keys[i];
			} else {
				// Each key of a descending column is XOR-ed with 0xFF byte by byte, e.g. 0x41
				// becomes 0xBE, the same form buildTypedKeyRecord stores.
				reversed.keys[i] = new byte[conditions.keys[i].length][];
				for (int j = 0; j < conditions.keys[i].length; j++) {
					if (conditions.keys[i][j] != null) {
						int length = conditions.keys[i][j].length;

						switch (tablePage.columns[index.columnPositions[conditions.columns[i]]].getSqlType()) {
						case -1:
						case 12:
							if (!AccessPage.isZero(tablePage.databaseVersion)) {
								// Text columns (java.sql.Types LONGVARCHAR -1 and VARCHAR 12) get
								// one extra byte, left 0 by the new array, when databaseVersion is
								// nonzero, matching the zero byte buildTypedKeyRecord writes after
								// inverted text.
								length++;
							}
							break;
						}

						reversed.keys[i][j] = new byte[length];
						for (int k = 0; k < conditions.keys[i][j].length; k++) {
							reversed.keys[i][j][k] = (byte) (conditions.keys[i][j][k] ^ 0xFF);
						}
					}
				}
				// For 1078 and 1081 the key array is also reversed end to end, since inversion
				// reverses which key sorts first; keys {a, b, c} become {c', b', a'}.
				switch (conditions.operators[i]) {
				case 1078:
				case 1081:
					for (int j = 0; j < conditions.keys[i].length / 2; j++) {
						byte[] swap = reversed.keys[i][j];
						reversed.keys[i][j] = reversed.keys[i][conditions.keys[i].length - 1 - j];
						reversed.keys[i][conditions.keys[i].length - 1 - j] = swap;
					}
					break;
				}
			}
		}

		return reversed;
	}

	/**
	 * Matches the decoded columns of one entry against the conditions in order and merges the
	 * KeyMatcher flags: bits 2, 4 and 8 come from the first column only, and bit 1 survives only
	 * while each checked column matches.
	 */
	private static int compareRecord(RowBuffer rowBuffer, TablePage tablePage,
			Index index, ColumnConditions conditions) throws SQLException {
		int flags = 1;

		for (int i = 0; i < conditions.columns.length; i++) {
			int column = conditions.columns[i];
			int result = KeyMatcher.match(
					rowBuffer.lengths[column] < 0 ? null : rowBuffer.data,
					rowBuffer.starts[column],
					rowBuffer.lengths[column],
					conditions.keys[i],
					conditions.operators[i]);
			if (i == 0) {
				flags |= result;
			}
			// A matching column that also reports bit 2 ends the check early with the flags
			// gathered so far.
			if ((result & 1) != 0) {
				if (((result & 2)) != 0) {
					break;
				}
			} else {
				// A failing column clears bit 1 and stops; e.g. a first result of 5 gives flags 5,
				// and a failing second column turns that into 4.
				if ((flags & 1) != 0) {
					flags--;
				}
				break;
			}
		}
		return flags;
	}

	/**
	 * Start of entry i, or for i = size() - 1 the end of the last entry.
	 */
	public int getOffset(int i) {
		return offsets.get(i);
	}

	/**
	 * Compares key.length bytes at data[offset] with key; searchFirst uses the sign to
	 * binary-search, which each caller in this class does only when prefixLength is 0.
	 */
	public int compareKey(byte[] data, int offset, byte[] key) {
		return ArrayCopier.compareRange(data, offset, key.length,
							   key, 0, key.length);
	}

	/**
	 * Returns entry slot as a new array with the shared prefix restored: slot 0 is copied as
	 * stored and also reloads prefixBytes from its first prefixLength bytes, later slots get
	 * prefixBytes put in front.
	 */
	private static byte[] readEntryBytes(IndexPage indexPage, int slot)
			throws SQLException {

		byte[] entry;
		try {
			int offset = indexPage.getOffset(slot);
			int offset2 = indexPage.getOffset(slot + 1);
			if (indexPage.prefixLength == 0) {
				entry = new byte[offset2 - offset];
				ArrayCopier.copy(indexPage.pageBytes, offset, entry, 0,
						offset2 - offset);
			} else if (slot == 0) {
				entry = new byte[offset2 - offset];
				ArrayCopier.copy(indexPage.pageBytes, offset, entry, 0,
						offset2 - offset);
				ArrayCopier.copy(entry, 0,
						indexPage.prefixBytes, 0, indexPage.prefixLength);
			} else {
				entry = new byte[(offset2 - offset)
						+ indexPage.prefixLength];
				ArrayCopier.copy(indexPage.prefixBytes, 0,
						entry, 0, indexPage.prefixLength);
				ArrayCopier.copy(indexPage.pageBytes, offset, entry,
						indexPage.prefixLength, offset2 - offset);
			}

		} catch (ArrayIndexOutOfBoundsException e) {
			// A slot outside offsets, or offsets past pageBytes, surfaces as an SQLException
			// instead of an array error.
			throw ErrorUtil.create(new StringBuffer()
					.append("An invalid index: ").append(e)
					.toString(), 786692);

		}
		return entry;
	}

	/**
	 * Decodes entry slot into rowBuffer: data points at the page or, for a prefixed slot after 0,
	 * at scratch holding prefix plus rest; starts and lengths locate each index column, and pos
	 * marks the last 4 bytes, which selectEntries reads as a child page number.
	 */
	private static void loadCursor(RowBuffer rowBuffer, TablePage tablePage,
			Index index, byte[] prefix, IndexPage indexPage, int slot)
			throws SQLException {

		rowBuffer.data = indexPage.pageBytes;
		int offset = indexPage.getOffset(slot);
		int offset2 = indexPage.getOffset(slot + 1);
		if (indexPage.prefixLength > 0) {
			if (slot == 0) {
				// Slot 0 must hold at least the whole prefix; its first prefixLength bytes go into
				// prefix so later slots can be rebuilt from it.
				if ((offset2 - offset) < indexPage.prefixLength) {
					throw ErrorUtil.create(new StringBuffer()
							.append("An invalid Access compressed index page ")
							.append(indexPage.pageNumber).toString(), 139264);
				}
				ArrayCopier.copy(rowBuffer.data, offset,
						prefix, 0, indexPage.prefixLength);
			} else {
				// scratch is reused and grown only when too small, so the bytes in rowBuffer.data
				// are replaced by the next call for a prefixed slot.
				int length = indexPage.prefixLength
						+ (offset2 - offset);
				if (rowBuffer.scratch == null
						|| rowBuffer.scratch.length < length) {
					rowBuffer.scratch = new byte[length];
				}
				rowBuffer.data = rowBuffer.scratch;
				ArrayCopier.copy(prefix, 0,
						rowBuffer.data, 0, indexPage.prefixLength);
				ArrayCopier.copy(indexPage.pageBytes, offset,
						rowBuffer.data, indexPage.prefixLength,
						offset2 - offset);
				offset = 0;
				offset2 = length;

			}
		}
		rowBuffer.pos = offset2 - 4;
		// Column data ends 4 bytes before the entry end, or 8 on type 3 pages, which bounds the
		// last text column.
		offset2 -= 4;
		if (indexPage.getPageType() == 3) {
			offset2 -= 4;
		}
		for (int column = 0; column < index.columnPositions.length; column++) {
			ColumnDef columnDef = tablePage.columns[index.columnPositions[column]];
			rowBuffer.starts[column] = offset + 1;
			// Each column starts with a flag byte: 0 on an ascending column gives length -1, 0xFF
			// on a descending one gives length 0, and then only the flag byte is consumed.
			if (!index.descending[column]) {
				if (rowBuffer.data[offset] == 0) {
					rowBuffer.lengths[column] = -1;
					offset++;

					continue;
				}
			} else if (rowBuffer.data[offset] == -1) {
				rowBuffer.lengths[column] = 0;
				offset++;

				continue;
			}

			offset++;
			switch (columnDef.getSqlType()) {
			case -1:
			case 12:
				int size;
				// A text column other than the last runs up to and including its zero byte, e.g.
				// bytes 41 42 00 give size 3; the last one takes all bytes up to the trailer.
				if (column < index.columnPositions.length - 1) {
					size = 0;
					while (rowBuffer.data[offset + size] != 0) {
						size++;
					}
					size++;
				} else {
					size = offset2 - offset;
				}
				rowBuffer.lengths[column] = size;
				offset += size;
				break;
			default:
				// Other types have the fixed size given by getStorageSize.
				rowBuffer.lengths[column] = columnDef.getStorageSize();
				offset += columnDef.getStorageSize();
				break;
			}
		}
	}

	/**
	 * Like loadCursor but fills recordId: row is the key start, offset the 4-byte trailer, and
	 * column the number of key bytes covering the first recordId.size index columns.
	 */
	private static void loadRowCursor(RecordId recordId, TablePage tablePage,
			Index index, byte[] prefix, IndexPage indexPage, int slot)
			throws SQLException {

		recordId.pageData = indexPage.pageBytes;
		int offset = indexPage.getOffset(slot);
		int offset2 = indexPage.getOffset(slot + 1);
		if (indexPage.prefixLength > 0) {
			if (slot == 0) {
				if ((offset2 - offset) < indexPage.prefixLength) {
					throw ErrorUtil.create(new StringBuffer()
							.append("An invalid Access compressed index page ")
							.append(indexPage.pageNumber).toString(), 139264);
				}
				ArrayCopier.copy(recordId.pageData, offset,
						prefix, 0, indexPage.prefixLength);
			} else {
				int length = indexPage.prefixLength
						+ (offset2 - offset);
				if (recordId.valueBytes == null
						|| recordId.valueBytes.length < length) {
					recordId.valueBytes = new byte[length];
				}
				recordId.pageData = recordId.valueBytes;
				ArrayCopier.copy(prefix, 0,
						recordId.pageData, 0, indexPage.prefixLength);
				ArrayCopier.copy(indexPage.pageBytes, offset,
						recordId.pageData, indexPage.prefixLength,
						offset2 - offset);
				offset = 0;
				offset2 = length;
			}
		}
		recordId.row = offset;
		recordId.offset = offset2 - 4;
		offset2 -= 4;
		if (indexPage.getPageType() == 3) {
			offset2 -= 4;
		}
		recordId.row = offset;
		// When all index columns are compared the whole key area counts; otherwise each column
		// adds its flag byte plus its value, e.g. a null column adds 1 and a 4-byte value adds 5.
		if (index.columnPositions.length == recordId.size) {
			recordId.column = offset2 - offset;

		} else {
			recordId.column = 0;
			for (int column = 0; column < recordId.size; column++) {
				ColumnDef columnDef = tablePage.columns[index.columnPositions[column]];
				if (!index.descending[column]) {
					if (recordId.pageData[offset] == 0) {
						recordId.column++;
						offset++;

						continue;
					}
				} else if (recordId.pageData[offset] == -1) {
					recordId.column++;
					offset++;

					continue;
				}

				offset++;
				switch (columnDef.getSqlType()) {
				case -1:
				case 12:
					int size;
					if (column < index.columnPositions.length - 1) {
						size = 0;
						while (recordId.pageData[offset + size] != 0) {
							size++;
						}
						size++;
					} else {
						size = offset2 - offset;
					}
					recordId.column += (1 + size);
					offset += size;
					break;
				default:
					recordId.column += (1 + columnDef
							.getStorageSize());
					offset += columnDef.getStorageSize();
					break;
				}
			}
		}

	}

	/**
	 * Writes only the 12 link bytes at linkOffset to storage, after setPrevPage or setNextPage
	 * changed them in pageBytes.
	 */
	private void linkPage(AccessDatabase accessDatabase, ChunkReader chunkReader)
			throws SQLException {
		accessDatabase.writePagePart(this, linkOffset, 12,
				chunkReader);

	}

	private void setPrevPage(int page) {
		prevPage = page;
		NumberCodec.writeInt(prevPage,
								   pageBytes, linkOffset, 4);
	}

	private void setNextPage(int page) {
		nextPage = page;
		NumberCodec.writeInt(nextPage,
								   pageBytes, linkOffset + 4, 4);
	}

	private void setChildPage(int page) {
		childPage = page;
		NumberCodec.writeInt(childPage,
								   pageBytes, linkOffset + 8, 4);
	}

	/**
	 * Stores the length in the field and in pageBytes: two bytes at 24 when databaseVersion is
	 * nonzero, one byte at 20 otherwise, the spots parseHeader reads; the one-byte form is why
	 * trimPrefix caps at 255.
	 */
	private void setPrefixLength(int length) {
		prefixLength = length;
		if (AccessPage
			.isNonZero(databaseVersion)) {
			NumberCodec.writeInt(prefixLength,
									   pageBytes, 24, 2);
		} else {
			pageBytes[20] = (byte) prefixLength;
		}
	}

	protected IndexPage(AccessPage accessPage, int page, byte[] data)
			throws SQLException {
		super(accessPage, page, data);
	}

	/**
	 * Reads the header of a type 3, 4 or 9 page into the fields and rebuilds offsets from the
	 * bitmap; any other type raises an SQLException.
	 */
	protected void parseHeader() throws SQLException {
		switch (getPageType()) {
		case 3:
		case 4:
		case 9:
			freeBytes = NumberCodec.readInt(pageBytes,
							2, 2);
			ownerPage = NumberCodec.readInt(pageBytes,
							4, 4);
			// A nonzero databaseVersion moves the link fields 4 bytes on, to bytes 12 to 23
			// instead of 8 to 19.
			int pos = 8;
			if (AccessPage.isNonZero(databaseVersion)) {
				pos += 4;
			}
			linkOffset = pos;
			prevPage = NumberCodec.readInt(pageBytes, pos, 4);
			pos += 4;
			nextPage = NumberCodec.readInt(pageBytes, pos, 4);
			pos += 4;
			childPage = NumberCodec.readInt(pageBytes, pos, 4);
			pos += 4;
			// The version byte follows the prefix length: byte 26 or byte 21, the bytes
			// removeEntry clears.
			if (AccessPage.isNonZero(databaseVersion)) {
				prefixLength = NumberCodec.readInt(pageBytes, pos, 2);
				pos += 2;
				version = (short) NumberCodec.unsignedByte(pageBytes[pos]);
			} else {
				prefixLength = NumberCodec.unsignedByte(pageBytes[pos++]);
				version = (short) NumberCodec.unsignedByte(pageBytes[pos]);
			}
			offsets = new IntList(200);
			int base = 248;
			int bitmapStart = 22;
			int bitmapEnd = 248;
			if (AccessPage.isZero(databaseVersion)) {
				base = bitmapEnd = 248;
				bitmapStart = 22;
			} else {
				base = bitmapEnd = 480;
				bitmapStart = 27;
			}

			// Each set bit in the bitmap marks the start offset of an entry.
			offsets.add(base);
			int entryOffset = base;
			// Bitmap byte i covers offsets from base + 8 * (i - bitmapStart); e.g. with base 248 a
			// first byte of 0x30 adds offsets 252 and 253.
			for (int i = bitmapStart; i < bitmapEnd; i++) {
				int bits = NumberCodec.unsignedByte(pageBytes[i]);
				int bit = 0;
				while (bits != 0) {
					if ((bits & 1) != 0) {
						offsets.add(entryOffset + bit);
					}
					bits >>= 1;
					bit++;
				}
				entryOffset += 8;
			}

			// prefixBytes is filled by reading slot 0, whose returned copy is dropped; this runs
			// only when the page holds at least two entries.
			prefixBytes = new byte[prefixLength];
			if (prefixLength > 0 && offsets.size() > 2) {
				readEntryBytes(this, 0);
			}
			break;
		default:
			throw ErrorUtil.create(new StringBuffer()
					.append("An invalid Access index page ")
					.append(pageNumber).toString(), 139264);

		}
	}

	/**
	 * Builds a blank page image with type, links, prefix length and version where parseHeader
	 * reads them, accessPage.pageNumber at byte 4 (read back as ownerPage), and freeBytes set to
	 * all bytes after the header, e.g. 4096 - 480 = 3616 for a 4096-byte page with nonzero
	 * databaseVersion.
	 */
	protected static byte[] buildPage(AccessPage accessPage, byte type, int prev,
			int next, int child, int prefixLength, short version) {
		byte[] data = new byte[accessPage.pageSize];
		data[0] = type;
		data[1] = 1;
		NumberCodec.writeInt(accessPage.pageNumber,
				data, 4, 4);
		int pos = 8;
		if (AccessPage
				.isNonZero(accessPage.databaseVersion)) {
			pos += 4;
		}
		NumberCodec.writeInt(prev, data, pos, 4);
		pos += 4;
		NumberCodec.writeInt(next, data, pos, 4);
		pos += 4;
		NumberCodec.writeInt(child, data, pos, 4);
		pos += 4;
		if (AccessPage
				.isNonZero(accessPage.databaseVersion)) {
			NumberCodec.writeInt(prefixLength, data, pos, 2);
			pos += 2;
			data[pos++] = (byte) version;
		} else {
			data[pos++] = (byte) prefixLength;
			data[pos++] = (byte) version;
		}
		NumberCodec.writeInt(accessPage.pageSize
				- (AccessPage.isZero(
						accessPage.databaseVersion) ? 248 : 480), data, 2, 2);
		return data;
	}

	/**
	 * Reads the 4-byte page number at the end of entry slot.
	 */
	private int readChildPage(int slot) {
		return NumberCodec.readInt(pageBytes,
							offsets.get(slot + 1) - 4, 4);
	}

	/**
	 * Walks the subtree depth first: each entry's child on type 3 pages, then childPage; each page
	 * other than index.firstIndexPage goes to IndexManager.releasePage after its children.
	 */
	protected synchronized void scanEntries(RecordId recordId, Index index,
			TablePage tablePage, ChunkReader chunkReader)
			throws SQLException {
		if (getPageType() == 3) {
			for (int i = 0; i < offsets.size() - 1; i++) {
				loadRowCursor(recordId, tablePage,
						index, prefixBytes, this, i);
				AccessDatabase.readPageFromParent(NumberCodec.readInt(
						recordId.pageData, recordId.offset, 4), this,
						tablePage, chunkReader).scanEntries(recordId, index,
						tablePage, chunkReader);
			}
		}

		if (childPage != 0) {

			AccessDatabase.readPageFromParent(childPage, this,
					tablePage, chunkReader).scanEntries(recordId, index, tablePage,
					chunkReader);

		}
		if (pageNumber != index.firstIndexPage) {

			IndexManager.releasePage(this, index,
					tablePage, chunkReader);
		}
	}

	/**
	 * Adds the row ids of matching entries on type 4 pages to longList, descending into children
	 * on type 3 pages.
	 */
	protected synchronized void selectEntries(LongList longList, ColumnConditions conditions,
			RowBuffer rowBuffer, Index index, TablePage tablePage,
			ChunkReader chunkReader) throws SQLException {
		for (int i = 0; i < offsets.size() - 1; i++) {
			loadCursor(rowBuffer, tablePage, index,
					prefixBytes, this, i);
			int compareRecord = compareRecord(rowBuffer,
					tablePage, index, conditions);
			// A child is visited unless bit 4 is set.
			if ((compareRecord & 4) == 0 && getPageType() == 3) {
				AccessDatabase.readPageFromParent(
						NumberCodec.readInt(rowBuffer.data,
								rowBuffer.pos, 4), this, tablePage,
						chunkReader).selectEntries(longList,
						conditions, rowBuffer, index, tablePage, chunkReader);
			}
			// Bit 2 ends this page's scan, childPage included.
			if ((compareRecord & 2) != 0) {
				return;
			}
			// Only type 4 pages add row ids, and only when bit 1 says all checked columns matched.
			if ((compareRecord & 1) != 0 && getPageType() == 4) {
				longList.add(rowBuffer.readRowId());
			}

		}
		// childPage is the last child, so it is visited after all entries.
		if (childPage != 0) {
			AccessDatabase.readPageFromParent(childPage,
					this, tablePage, chunkReader).selectEntries(
					longList, conditions, rowBuffer, index, tablePage, chunkReader);
		}
	}

	/**
	 * Same walk as selectEntries for one KeyCondition, comparing recordId.column bytes from
	 * recordId.row.
	 */
	protected synchronized void findEntries(LongList longList, KeyCondition condition,
			RecordId recordId, Index index, TablePage tablePage,
			ChunkReader chunkReader) throws SQLException {
		int first = 0;
		int end = offsets.size() - 1;
		// For operator 1036 on an unprefixed page, searchFirst picks the first slot; a negative
		// result -1 - p becomes insertion point p.
		if (condition.operator == 1036 && prefixLength == 0) {
			int found = ArrayCopier.searchFirst(
					pageBytes, 0, end, this, condition.keys[0]);
			if (found < 0) {
				found = -1 - found;
			}
			// On a unique index whose condition covers every index column, only the found slot is
			// scanned.
			if (index.isUnique() && found < end) {
				if (condition.columns.length == index.columnPositions.length) {
					end = found + 1;
				}
			}
			first = found;
		}
		for (int slot = first; slot < end; slot++) {

			loadRowCursor(recordId, tablePage, index,
					prefixBytes, this, slot);
			int result = KeyMatcher.match(recordId.pageData,
					recordId.row, recordId.column, condition.keys, condition.operator);
			if ((result & 4) == 0 && getPageType() == 3) {
				AccessDatabase.readPageFromParent(
						NumberCodec.readInt(recordId.pageData,
								recordId.offset, 4), this, tablePage,
						chunkReader).findEntries(longList, condition,
						recordId, index, tablePage, chunkReader);
			}
			if ((result & 2) != 0) {
				return;
			}
			if ((result & 1) != 0 && getPageType() == 4) {
				longList.add(recordId.readPointer());
			}
		}

		if (childPage != 0) {

			AccessDatabase.readPageFromParent(childPage,
					this, tablePage, chunkReader).findEntries(
					longList, condition, recordId, index, tablePage, chunkReader);

		}
	}

	/**
	 * Uses operator 1033 on unique indexes and 1031 otherwise.
	 */
	protected static KeyCondition buildKeyRecord(Index index,
			byte[] row, TablePage tablePage, ChunkReader chunkReader,
			String str) throws SQLException {
		return buildTypedKeyRecord(index.isUnique() ? 1033
				: 1031,
				index, row, tablePage, chunkReader, str);
	}

	/**
	 * Encodes all index columns of row into one array in keys[0]: ascending columns write 0 for
	 * null or empty, else 0x7F and the bytes; descending columns write 0xFF for null, else 0x80
	 * and inverted bytes, the flags loadCursor tests.
	 */
	protected static KeyCondition buildTypedKeyRecord(
			int operator, Index index, byte[] row, TablePage tablePage,
			ChunkReader chunkReader, String str) throws SQLException {
		KeyCondition makeRecord = makeRecord(operator, index, row,
				tablePage, chunkReader);
		int length = index.columnPositions.length;
		BinaryWriter binaryWriter = new BinaryWriter(10);
		for (int column = 0; column < length; column++) {
			byte[] keyBytes = Index.encodeKey(operator, index, column,
					makeRecord.values[column], str);
			if (!index.descending[column]) {
				if (keyBytes == null || keyBytes.length == 0) {
					binaryWriter.writeByte((byte) 0);

				} else {
					binaryWriter.writeByte((byte) 127);
					binaryWriter.write(keyBytes);
				}
			} else if (keyBytes == null || keyBytes.length == 0) {
				binaryWriter.writeByte((byte) -1);
			} else {
				binaryWriter.writeByte((byte) -128);
				for (int i = 0; i < keyBytes.length; i++) {
					binaryWriter.writeByte((byte) (keyBytes[i] ^ 0xFF));
				}
				switch (index.table.columns[index.columnPositions[column]]
						.getSqlType()) {
				case -1:
				case 12:
					// Inverted text gets a trailing zero byte on a nonzero databaseVersion, the
					// same extra byte reverseKeyOrder adds.
					if (!AccessPage.isZero(
							tablePage.databaseVersion)) {
						binaryWriter.writeByte((byte) 0);

					}
					break;
				}

			}
		}
		makeRecord.keys = new byte[][] { binaryWriter.toByteArray() };

		return makeRecord;
	}

	/**
	 * columns holds 0 to n - 1, positions within the index; each value is read from row at
	 * index.columnPositions[i], and a null row leaves values null.
	 */
	private static KeyCondition makeRecord(int operator, Index index, byte[] row,
			TablePage tablePage, ChunkReader chunkReader)
			throws SQLException {
		int length = index.columnPositions.length;
		int[] columns = new int[length];
		Object[] values = new Object[length];
		for (int i = 0; i < length; i++) {
			columns[i] = i;
			if (row != null) {
				values[i] = DataPage.readColumn(
						index.columnPositions[i], row, 0,
						row.length, tablePage, chunkReader);
			}
		}
		return new KeyCondition(operator, columns, values, index.getCompareOptions());
	}

	/**
	 * Returns the last key of the subtree, following childPage down while it is set; on type 3
	 * pages the trailing 4-byte page number is cut so appendPointer can add another.
	 */
	private byte[] serializePage(TablePage tablePage,
			ChunkReader chunkReader) throws SQLException {
		if (childPage > 0) {
			return AccessDatabase.readPageFromParent(
					childPage, this, tablePage, chunkReader).serializePage(tablePage,
					chunkReader);
		}
		byte[] readEntryBytes = readEntryBytes(this,
				offsets.size() - 2);
		if (getPageType() == 3) {
			readEntryBytes = ArrayCopier
					.copyOfRange(readEntryBytes, 0, readEntryBytes.length - 4);
		}
		return readEntryBytes;
	}

	/**
	 * key[0] is a full entry with its trailer, since match compares column + 4 bytes and splitPage
	 * stores it as is; returns null when it fit, or two separator entries when this page split.
	 */
	protected byte[][] insertRow(byte[][] key, RecordId recordId,
			Index index, TablePage tablePage, ChunkReader chunkReader)
			throws SQLException {
		int match = 0;
		int slot = 0;
		int start = 0;
		int end = offsets.size() - 1;
		// Binary search sets the start only on unprefixed pages; otherwise scanning starts at slot
		// 0.
		if (prefixLength == 0) {
			start = ArrayCopier.searchFirst(
					pageBytes, 0, end, this, key[0]);
			if (start < 0) {
				start = -1 - start;
			}
		}
		for (slot = start; slot < end; slot++) {

			loadRowCursor(recordId, tablePage, index,
					prefixBytes, this, slot);
			// The first slot with bit 1 set is where the key goes; slot ends at end when none
			// matches.
			match = KeyMatcher.match(recordId.pageData,
					recordId.row, recordId.column + 4, key, 1031);
			if ((match & 1) != 0) {
				break;
			}
		}
		// On type 4 pages bit 8 raises a duplicate-key error for index types 2 and 4; otherwise
		// splitPage places the entry.
		if (getPageType() == 4) {
			if ((index.getIndexType() == 2 || index.getIndexType() == 4)
					&& (match & 8) != 0) {
				throw ErrorUtil
						.create(new StringBuffer()
								.append("Failed to insert a duplicate key for conflict with row ")
								.append(recordId.readPointer()).toString(),
								143360);
			}
			return splitPage(slot, key[0], index, tablePage,
					chunkReader);
		}
		int childNumber;
		// A found slot descends into that entry's child; past the end, into childPage.
		if (slot < offsets.size() - 1) {
			childNumber = NumberCodec.readInt(
					recordId.pageData, recordId.offset, 4);
		} else {
			// When childPage is unset, the last entry's page number becomes childPage and the
			// entry is removed, so keys past every entry go to that child.
			if (childPage == 0 && offsets.size() > 1) {
				setChildPage(readChildPage(offsets.size() - 2));
				removeSlot(offsets.size() - 2);
				tablePage.database.writePageThroughCipher(this, chunkReader);
			}
			childNumber = childPage;
		}
		byte[][] promoted = AccessDatabase
				.readPageFromParent(childNumber, this, tablePage, chunkReader)
				.insertRow(key, recordId, index, tablePage, chunkReader);
		// A split child returns two entries; if it was childPage, the right page becomes childPage
		// and the left entry is inserted at slot.
		if (promoted != null) {
			if (childNumber == childPage) {
				setChildPage(NumberCodec.readInt(
						promoted[1], promoted[1].length - 4, 4));
				promoted = splitPage(slot, promoted[0], index,
						tablePage, chunkReader);
			} else {
				// Off slot 0, the left entry is stored without the shared prefix.
				byte[] entry = (slot == 0) ? promoted[0]
						: trimPrefix(promoted[0], tablePage,
								chunkReader);
				// Replacing does not fit when the left entry grows the page by more than
				// freeBytes, or when it would change slot 0 of a prefixed page.
				if ((slot == 0 && prefixLength != 0)
						|| entry.length
								- (offsets.get(slot + 1) - offsets
										.get(slot)) > freeBytes) {
					// The old entry is removed and the right entry inserted; if that split this
					// page, the left half's entry count (plus its childPage on type 3) picks the
					// half for the left entry, e.g. 5 entries and slot 7 gives slot 2 of the right
					// half.
					deleteEntry(slot);
					byte[][] splitResult = splitPage(slot, promoted[1], index,
							tablePage, chunkReader);
					if (splitResult == null) {
						promoted = splitPage(slot, promoted[0], index,
								tablePage, chunkReader);
					} else {
						IndexPage indexPage = AccessDatabase
								.readPageFromParent(NumberCodec.readInt(
										splitResult[0], splitResult[0].length - 4,
										4), this, tablePage, chunkReader);
						int count = indexPage.offsets.size() - 1;
						if (indexPage.getPageType() == 3
								&& indexPage.childPage > 0) {
							count++;
						}
						if (count >= slot) {
							indexPage.splitPage(slot, promoted[0], index,
									tablePage, chunkReader);
						} else {
							AccessDatabase
									.readPageFromParent(NumberCodec
											.readInt(splitResult[1],
													splitResult[1].length - 4,
													4), this, tablePage,
											chunkReader).splitPage(
													slot - count, promoted[0], index,
													tablePage, chunkReader);
						}
						promoted = splitResult;
					}
				} else {
					// Otherwise the left entry replaces the old one at slot and the right entry
					// goes just after it.
					removeSlot(slot);
					setEntry(slot, entry);
					promoted = splitPage(slot + 1,
							promoted[1], index, tablePage, chunkReader);

				}
			}
		}
		return promoted;
	}

	/**
	 * Returns key without prefixBytes when it starts with them; first, a page lacking room and
	 * prefix is rebuilt around the prefix its first and last entries share.
	 */
	private byte[] trimPrefix(byte[] key, TablePage tablePage,
			ChunkReader chunkReader) throws SQLException {
		if (freeBytes < key.length && prefixLength == 0) {
			byte[] firstEntry = readEntryBytes(this, 0);
			byte[] lastEntry = readEntryBytes(this,
					offsets.size() - 2);
			int common = 0;
			while (firstEntry.length > common && lastEntry.length > common
					&& firstEntry[common] == lastEntry[common]) {
				common++;
			}
			// The prefix must stop before the trailer: reaching within 4 bytes of the end on type
			// 4 pages, or 7 on others, shrinks it by that much, e.g. 10 shared bytes in a 12-byte
			// type 4 entry become 6.
			if (getPageType() == 4) {
				if (common + 4 > firstEntry.length) {
					common -= 4;
				}
			} else if (common + 7 > firstEntry.length) {
				common -= 7;
			}

			if (common > 255 && AccessPage.isZero(databaseVersion)) {
				common = 255;
			}
			if (common > 0) {
				rebuildWithPrefix(firstEntry, common, tablePage, chunkReader);
			}
		}
		// A key is trimmed only if it is longer than the prefix and begins with it.
		if (prefixLength > 0 && key.length > prefixLength
				&& ArrayCopier.comparePrefix(
						prefixBytes, key, 0, prefixLength) == 0) {
			byte[] trimmed = new byte[key.length - prefixLength];
			ArrayCopier.copy(key, prefixLength, trimmed,
					0, trimmed.length);
			key = trimmed;
		}
		return key;
	}

	/**
	 * Makes slot 0's first length bytes the shared prefix, rewrites each later entry without them,
	 * and writes the page.
	 */
	private void rebuildWithPrefix(byte[] entry, int length, TablePage tablePage,
			ChunkReader chunkReader) throws SQLException {
		com.dorlafen.global.ObjectArrayList entries = new com.dorlafen.global.ObjectArrayList(
				offsets.size() - 1);
		// Later entries are copied out first, then removed from the end so lower slot numbers stay
		// valid.
		for (int i = 1; i < offsets.size() - 1; i++) {
			entries.add(readEntryBytes(this, i));
		}
		for (int i = offsets.size() - 2; i > 0; i--) {
			removeSlot(i);
		}
		setPrefixLength(length);
		prefixBytes = new byte[prefixLength];
		ArrayCopier.copy(entry, 0, prefixBytes, 0,
				prefixLength);
		for (int i = 0; i < entries.size(); i++) {
			byte[] full = (byte[]) entries.get(i);
			byte[] rest = new byte[full.length - prefixLength];
			ArrayCopier.copy(full, prefixLength, rest, 0,
					rest.length);
			setEntry(i + 1, rest);
		}
		tablePage.database.writePageThroughCipher(this, chunkReader);
	}

	// Inserts the entry, splitting this page in two when it does not fit; returns the keys of both halves or null.
	private byte[][] splitPage(int slot, byte[] entry, Index index,
			TablePage tablePage, ChunkReader chunkReader)
			throws SQLException {
		// The entry goes in place when freeBytes covers its trimmed form and either the page has
		// no prefix or the entry shares it.
		byte[] trimPrefix = trimPrefix(entry, tablePage,
				chunkReader);
		if (freeBytes >= trimPrefix.length
				&& (prefixLength == 0
						|| (trimPrefix.length < entry.length))) {
			// A new first entry on a prefixed page is stored in full and the old first entry is
			// put back after it trimmed, since only slot 0 holds the prefix bytes.
			if (prefixLength != 0 && slot <= 0) {
				byte[] readEntryBytes = readEntryBytes(this, slot);
				removeSlot(slot);
				setEntry(slot, trimPrefix(readEntryBytes, tablePage, chunkReader));
				setEntry(slot, entry);
			} else {
				setEntry(slot, trimPrefix);
			}
			tablePage.database.writePageThroughCipher(this, chunkReader);
			return (byte[][]) null;
		}
		int leftNumber;
		// The root keeps its number, so both halves get new pages; any other page reuses its
		// number for the left half, keeping the previous sibling's next link valid, after
		// evictPage.
		if (pageNumber == index.firstIndexPage) {
			leftNumber = IndexManager.allocatePage(index, tablePage, chunkReader);
		} else {
			leftNumber = pageNumber;
			tablePage.database.evictPage(this);
		}
		int rightNumber = IndexManager.allocatePage(index, tablePage, chunkReader);
		int split;
		// Entries split in half unless the new entry goes at the end or does not share the prefix,
		// in which case the split is at slot.
		if (slot != offsets.size() - 1 && (prefixLength <= 0 || entry != trimPrefix)) {
			split = (offsets.size() - 1) / 2;
		} else {
			split = slot;
		}
		// The split point then moves right while the right half plus the new entry reaches usable,
		// or left while the left half plus it reaches pageSize.
		if (slot >= split && split != 0) {
			int usable = pageSize - (AccessPage.isZero(databaseVersion) ? 248 : 480);
			int used = offsets.get(offsets.size() - 1);
			for (; slot >= split && used - offsets.get(split)
					+ (slot == split ? entry : trimPrefix).length >= usable; split++) {
			}
		} else {
			for (; slot < split && offsets.get(split)
					+ (slot == split ? entry : trimPrefix).length >= pageSize; split--) {
			}
		}
		// Left page: prev from this page, next is the right page, no childPage; it keeps the
		// prefix unless the split is at 0 or an unshared entry lands in it.
		byte[] leftData = buildPage(tablePage, getPageType(), prevPage, rightNumber, 0,
				slot < split && entry == trimPrefix || split == 0 ? 0 : prefixLength, version);
		tablePage.database.writeEncodedPage(leftNumber, leftData, chunkReader);
		IndexPage left = AccessDatabase.readPage(leftNumber, this, tablePage, chunkReader);
		// Without a prefix on the left, entries are copied in full; otherwise raw bytes are
		// copied, and old slot 0 loses its prefix when the new entry takes slot 0.
		if (left.prefixLength == 0 && prefixLength > 0) {
			for (int i = 0; i < split; i++) {
				left.setEntry(i, readEntryBytes(this, i));
			}
		} else {
			for (int i = 0; i < split; i++) {
				if (i == 0 && slot == 0) {
					left.replaceEntry(i, pageBytes, offsets.get(i) + prefixLength,
							offsets.get(i + 1) - offsets.get(i) - prefixLength);
				} else {
					left.replaceEntry(i, pageBytes, offsets.get(i),
							offsets.get(i + 1) - offsets.get(i));
				}
			}
		}
		// Right page: prev is the left page, next and childPage come from this page; it has no
		// prefix when every old entry went left.
		byte[] rightData = buildPage(tablePage, getPageType(), leftNumber, nextPage, childPage,
				split == offsets.size() - 1 ? 0 : prefixLength, version);
		tablePage.database.writeEncodedPage(rightNumber, rightData, chunkReader);
		IndexPage right = AccessDatabase.readPage(rightNumber, this, tablePage, chunkReader);
		if (split != offsets.size() - 1) {
			int i = split;
			// The first entry moved right becomes its slot 0, so it is copied in full; the rest
			// are copied as stored.
			if (slot != split) {
				right.setEntry(0, readEntryBytes(this, split));
				i++;
			}
			for (; i < offsets.size() - 1; i++) {
				right.replaceEntry(i - split, pageBytes, offsets.get(i),
						offsets.get(i + 1) - offsets.get(i));
			}
		}
		// The new entry joins the half that holds slot, in full where it becomes that half's slot
		// 0.
		if (slot >= split && split != 0) {
			right.setEntry(slot - split, slot == split ? entry : trimPrefix);
		} else {
			left.setEntry(slot, slot == 0 ? entry : trimPrefix);
		}
		// Reading slot 0 reloads each half's prefixBytes.
		if (left.prefixLength > 0) {
			readEntryBytes(left, 0);
		}
		if (right.prefixLength > 0) {
			readEntryBytes(right, 0);
		}
		// Separator keys are read first; a type 3 half with no childPage then turns its last
		// entry's page number into childPage.
		byte[] leftKey = left.serializePage(tablePage, chunkReader);
		byte[] rightKey = right.serializePage(tablePage, chunkReader);
		if (left.getPageType() == 3 && left.childPage == 0) {
			left.setChildPage(left.readChildPage(left.offsets.size() - 2));
			left.removeSlot(left.offsets.size() - 2);
		}
		if (right.getPageType() == 3 && right.childPage == 0) {
			right.setChildPage(right.readChildPage(right.offsets.size() - 2));
			right.removeSlot(right.offsets.size() - 2);
		}
		tablePage.database.writePageThroughCipher(left, chunkReader);
		tablePage.database.writePageThroughCipher(right, chunkReader);
		// A split root is rebuilt in place as a type 3 page with the right half as childPage and
		// one entry pointing at the left half, with version incremented.
		if (pageNumber == index.firstIndexPage) {
			byte[] rootData = buildPage(tablePage, (byte) 3, 0, 0, rightNumber, 0, ++version);
			tablePage.database.writeEncodedPage(pageNumber, rootData, chunkReader);
			tablePage.database.evictPage(this);
			pageBytes = rootData;
			parseHeader();
			setEntry(0, appendPointer(leftKey, leftNumber));
			tablePage.database.writePageThroughCipher(this, chunkReader);
		} else if (nextPage > 0) {
			IndexPage next = AccessDatabase.readPage(nextPage, this, tablePage, chunkReader);
			next.setPrevPage(rightNumber);
			next.linkPage(tablePage.database, chunkReader);
		}
		return new byte[][] { appendPointer(leftKey, leftNumber), appendPointer(rightKey, rightNumber) };
	}

	/**
	 * Copies key into an array 4 bytes longer and writes page into those last 4 bytes.
	 */
	private static byte[] appendPointer(byte[] key, int page) {
		int length = key.length + 4;
		byte[] result = ArrayCopier.copyResized(key, 0, key.length, length);
		NumberCodec.writeInt(page, result, length - 4, 4);
		return result;
	}

	private void setEntry(int slot, byte[] data) {
		replaceEntry(slot, data, 0, data.length);
	}

	/**
	 * Inserts length bytes from data as a new entry before slot: later bytes shift right, offsets
	 * from slot grow by length, and start is inserted; e.g. [248, 260, 270] with 5 bytes at slot 1
	 * become [248, 260, 265, 275].
	 */
	private void replaceEntry(int slot, byte[] data, int from, int length) {
		freeBytes -= length;
		NumberCodec.writeInt(freeBytes,
								   pageBytes, 2, 2);
		int start = offsets.get(slot);
		int end = offsets.get(offsets.size() - 1);
		if (end > start) {
			ByteArrays.shift(pageBytes, start, start + length, end - start);
		}
		ArrayCopier.copy(data, from, pageBytes, start, length);
		for (int i = slot; i < offsets.size(); i++) {
			offsets.set(i, offsets.get(i) + length);
		}

		offsets.insert(slot, start);
		rebuildBitmap();
	}

	/**
	 * Clears the bitmap and sets one bit per entry end; with base 248 an offset of 261 is bit 13,
	 * so byte bitmapStart + 1, bit 5.
	 */
	private void rebuildBitmap() {
		int bitmapStart = 0;
		int bitmapEnd = 0;
		int base = 0;
		if (AccessPage.isZero(databaseVersion)) {
			base = bitmapEnd = 248;
			bitmapStart = 22;
		} else {
			base = bitmapEnd = 480;
			bitmapStart = 27;
		}

		for (int i = bitmapStart; i < bitmapEnd; i++) {
			pageBytes[i] = 0;
		}
		// offsets[0] gets no bit because parseHeader adds base itself.
		for (int i = 1; i < offsets.size(); i++) {
			int bit = offsets.get(i) - base;
			pageBytes[bitmapStart
					+ (bit / 8)] |= (1 << (bit % 8));

		}
	}

	/**
	 * Returns true once the entry for rowId matching condition is deleted and changed pages are
	 * written; emptied children are unlinked from siblings and released, and an emptied root turns
	 * into a type 4 page.
	 */
	protected boolean removeEntry(KeyCondition condition, long rowId, RecordId recordId,
			Index index, TablePage tablePage, ChunkReader chunkReader)
			throws SQLException {
		int first = 0;
		int end = offsets.size() - 1;
		// Unprefixed pages binary-search the first slot; on a unique index only that slot is
		// checked.
		if (prefixLength == 0) {
			int found = ArrayCopier.searchFirst(
					pageBytes, 0, end, this, condition.keys[0]);
			if (found < 0) {
				found = -1 - found;
			}
			if (index.isUnique() && found < end) {
				end = found + 1;
			}
			first = found;
		}
		for (int slot = first; slot < end; slot++) {

			loadRowCursor(recordId, tablePage, index,
					prefixBytes, this, slot);
			int result = KeyMatcher.match(recordId.pageData,
					recordId.row, recordId.column, condition.keys, condition.operator);
			if (getPageType() == 4) {
				if ((result & 2) != 0) {
					break;
				}
				// Only an entry whose trailer names the same row is removed: 3 bytes of page
				// number and 1 byte of slot, compared with TablePage.pageOf and slotOf.
				if ((result & 1) != 0 && TablePage.pageOf(rowId) == NumberCodec
						.readInt(recordId.pageData, recordId.offset, 3)
						&& TablePage.slotOf(rowId) == NumberCodec
								.unsignedByte(recordId.pageData[recordId.offset + 3])) {

					deleteEntry(slot);
					tablePage.database.writePageThroughCipher(this, chunkReader);
					return true;
				}
			} else {
				int childNumber = NumberCodec
						.readInt(recordId.pageData, recordId.offset, 4);
				// Bit 4 skips the child; bit 2 then ends this page's search with false.
				if ((result & 4) == 0) {
					IndexPage indexPage = AccessDatabase
							.readPageFromParent(childNumber, this, tablePage, chunkReader);
					if (indexPage.removeEntry(condition, rowId, recordId, index,
							tablePage, chunkReader)) {
						// A child left with no entries and no childPage is dropped: its entry here
						// is deleted and its neighbours are linked to each other.
						if (indexPage.offsets.size() == 1
								&& indexPage.childPage == 0) {
							deleteEntry(slot);
							if (indexPage.prevPage > 0) {
								IndexPage sibling = AccessDatabase
										.readPage(indexPage.prevPage,
												this, tablePage, chunkReader);
								sibling.setNextPage(indexPage.nextPage);
								sibling.linkPage(
										tablePage.database,
										chunkReader);
							}
							if (indexPage.nextPage > 0) {
								IndexPage sibling = AccessDatabase
										.readPage(indexPage.nextPage,
												this, tablePage, chunkReader);
								sibling.setPrevPage(indexPage.prevPage);
								sibling.linkPage(
										tablePage.database,
										chunkReader);
							}
							IndexManager.releasePage(
									indexPage, index, tablePage, chunkReader);
							// An emptied root becomes a type 4 page and its version byte, 26 or
							// 21, is cleared.
							if (pageNumber == index.firstIndexPage
									&& offsets.size() == 1
									&& childPage == 0) {
								pageBytes[0] = 4;
								version = 0;
								if (AccessPage
									.isNonZero(databaseVersion)) {
									pageBytes[26] = 0;
								} else {
									pageBytes[21] = 0;
								}
							}
							tablePage.database.writePageThroughCipher(
									this, chunkReader);
						}
						return true;
					}
				}
				if ((result & 2) != 0) {
					return false;
				}
			}
		}
		// childPage is tried after all entries, with the same rules for an emptied child.
		if (childPage != 0) {
			IndexPage child = AccessDatabase
					.readPageFromParent(childPage, this, tablePage, chunkReader);
			if (child.removeEntry(condition, rowId, recordId, index,
					tablePage, chunkReader)) {
				if (child.offsets.size() == 1
						&& child.childPage == 0) {
					// On a type 3 page with entries left, the last entry's child becomes
					// childPage, its next link is cleared, and that entry is removed.
					if (offsets.size() == 1
							|| getPageType() == 4) {
						setChildPage(0);
					} else {
						setChildPage(readChildPage(
								offsets.size() - 2));
						IndexPage lastChild = AccessDatabase
								.readPage(readChildPage(offsets.size()
										- 2), this, tablePage, chunkReader);
						lastChild.setNextPage(0);
						lastChild.linkPage(
								tablePage.database, chunkReader);
						removeSlot(offsets.size() - 2);
					}
					if (child.prevPage > 0) {
						IndexPage sibling = AccessDatabase
								.readPage(child.prevPage, this,
										tablePage, chunkReader);
						sibling.setNextPage(child.nextPage);
						sibling.linkPage(
								tablePage.database, chunkReader);
					}
					if (child.nextPage > 0) {
						IndexPage sibling = AccessDatabase
								.readPage(child.nextPage, this,
										tablePage, chunkReader);
						sibling.setPrevPage(child.prevPage);
						sibling.linkPage(
								tablePage.database, chunkReader);
					}
					IndexManager.releasePage(
							child, index, tablePage, chunkReader);
					if (pageNumber == index.firstIndexPage
							&& offsets.size() == 1
							&& childPage == 0) {
						pageBytes[0] = 4;
						version = 0;
						if (AccessPage
							.isNonZero(databaseVersion)) {
							pageBytes[26] = 0;
						} else {
							pageBytes[21] = 0;
						}
					}
					tablePage.database.writePageThroughCipher(
							this, chunkReader);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Deleting slot 0 of a prefixed page first writes slot 1 in full into the last bytes of slot
	 * 0, so the new first entry still carries the prefix.
	 */
	private void deleteEntry(int slot) throws SQLException {
		if (prefixLength > 0 && slot == 0 && offsets.size() > 2) {
			byte[] readEntryBytes = readEntryBytes(this, slot + 1);
			offsets.set(slot + 1, offsets.get(slot + 1)
							   - prefixLength);
			ArrayCopier.copyInto(readEntryBytes, pageBytes,
							   offsets.get(slot + 1));
		}
		removeSlot(slot);
	}

	/**
	 * Removes entry slot and reclaims its bytes; e.g. [248, 260, 265, 275] without slot 1 become
	 * [248, 260, 270] and freeBytes grows by 5.
	 */
	private void removeSlot(int slot) {
		freeBytes += offsets.get(slot + 1)
				- offsets.get(slot);
		NumberCodec.writeInt(freeBytes,
								   pageBytes, 2, 2);
		int start = offsets.get(slot);
		int next = offsets.get(slot + 1);
		int end = offsets.get(offsets.size() - 1);
		if (end > next) {
			ByteArrays.shift(pageBytes, next, start, end - next);
		}
		for (int i = slot + 1; i < offsets.size(); i++) {
			offsets.set(i, offsets.get(i)
							   - (next - start));
		}
		offsets.removeAt(slot);
		rebuildBitmap();
		// With one entry or none left there is nothing to share, so the prefix is dropped.
		if (prefixLength > 0 && offsets.size() <= 2) {
			setPrefixLength(0);
		}
	}
}
