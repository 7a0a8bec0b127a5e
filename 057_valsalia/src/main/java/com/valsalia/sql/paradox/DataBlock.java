package com.valsalia.sql.paradox;

import com.valsalia.global.ByteArrays;
import com.valsalia.global.CacheEntry;
import com.valsalia.global.NumberBytes;
import com.valsalia.global.SQLState;
import com.valsalia.global.ShortVector;
import com.valsalia.sql.Comparisons;
import com.valsalia.sql.KeyConditions;
import com.valsalia.storage.AbstractStorage;

import java.sql.SQLException;

class DataBlock extends CacheEntry {
	/**
	 * The block buffer.
	 */
	byte[] buffer;
	/**
	 * The previous block number linked to this block.
	 */
	int prevBlock;
	/**
	 * The next block number linked to this block.
	 */
	int nextBlock;
	/**
	 * The size of a record.
	 */
	int recordSize;

	int parentBlock = -1;

	/**
	 * The index of this block in a table.
	 */
	int blockNumber = 0;

	/**
	 * The number of records in this block.
	 */
	int recordCount;

	DataBlock(int blockSize, int headerSize) {
		buffer = new byte[blockSize];
		// recordSize starts as headerSize.
		recordSize = headerSize;
	}

	public boolean equals(Object obj) {
		if (obj instanceof DataBlock) {
			return blockNumber == ((DataBlock) obj).blockNumber;
		} else if (obj instanceof Number) {
			// Matches a Number with the same block number. Since Integer.hashCode is its value, an
			// Integer key hashes the same as the block.
			return blockNumber == ((Number) obj).intValue();
		} else {
			return false;
		}
	}

	public int hashCode() {
		return blockNumber;
	}

	/**
	 * The prev link, next link and size field, each 2 bytes.
	 */
	static final int HEADER_SIZE = 6;// =2+2+2

	/**
	 * Constructs the <code>SQLException</code> with a string of information
	 * condition and the data block number that caused the exception.
	 */
	private SQLException buildError(ParadoxTable table, String msg)
			throws SQLException {
		// The message gives the block's file offset, not its number.
		return SQLState.SQLException(msg + " at position "
				+ table.header.getBlockOffset(blockNumber) + " of "
				+ table.file, 139264);
	}

	/**
	 * Checks whether the block is valid and initializes the block properties.
	 */
	protected void validate(ParadoxTable table) throws SQLException {
		// ensures the data block
		if (table.header.readBlock(blockNumber, buffer, table.blockFile) < 1024) {
			throw buildError(table, "An invalid data block");
		}
		prevBlock = com.valsalia.util.Bytes.readInt(buffer, 0, 2);
		nextBlock = com.valsalia.util.Bytes.readInt(buffer, 2, 2);
		short recordsSize = (short) com.valsalia.util.Bytes.readInt(buffer, 4,
				2);
		// The size field holds (recordCount - 1) * recordSize, so an empty block stores
		// -recordSize. With recordSize 20, a stored 40 gives 3 records and a stored -20 gives 0.
		// The short cast keeps that negative value signed.
		recordCount = recordsSize / recordSize + 1;

		if (recordCount < 0 || recordCount > table.header.recordsPerBlock
				|| recordsSize % recordSize != 0
				|| nextBlock > table.header.blockCount
				|| prevBlock > table.header.blockCount
				|| blockNumber == nextBlock || blockNumber == prevBlock
				|| (nextBlock == prevBlock && nextBlock != 0)) {
			throw buildError(table, "An invalid data block");
		}
	}

	protected int readRecords(int firstRecord, byte[][] recordArr, int offset,
			int maxRecords) {
		// Copies at most maxRecords, starting at firstRecord. It returns 0 when firstRecord is at
		// or past recordCount. Each recordArr row needs recordSize bytes.
		int readRecordCount = recordCount - firstRecord;
		if (readRecordCount <= 0) {
			readRecordCount = 0;
		} else {
			if (readRecordCount > maxRecords) {
				readRecordCount = maxRecords;
			}
			int bufOffset = HEADER_SIZE + firstRecord * recordSize;
			for (int i = 0; i < readRecordCount; i++) {
				System.arraycopy(buffer, bufOffset, recordArr[offset + i], 0,
						recordSize);
				bufOffset += recordSize;
			}
		}
		return readRecordCount;
	}

	/**
	 * @param header
	 *            the paradox table header.
	 * @return an empty data block.
	 */
	protected static final byte[] createEmptyBlock(ParadoxHeader header)
			throws SQLException {
		byte[] bytes = new byte[header.blockSize];
		// Stores -recordSize in the size field so that validate reads the new block back as
		// holding zero records.
		com.valsalia.util.Bytes.writeInt(-header.recordSize, bytes, 4,
				2);
		return bytes;
	}

	/**
	 * Appends a record to the end of this data block.
	 */
	protected void addRecord(byte[] headerRecord) {
		ByteArrays.copy(headerRecord, 0, buffer, HEADER_SIZE
				+ recordCount * recordSize, recordSize);
		recordCount++;
	}

	/**
	 * Inserts a record at the specified index.
	 */
	protected void insertRecord(int index, byte[] headerRecord) {
		int pos = HEADER_SIZE + index * recordSize;
		// Shifts the tail up one slot. The block must have room for one more record, and nothing
		// here checks it.
		com.valsalia.util.Bytes.move(buffer, pos, pos + recordSize,
				(recordCount - index) * recordSize);
		ByteArrays.copy(headerRecord, 0, buffer, pos, recordSize);
		recordCount++;
	}

	/**
	 * Searchs the record or cursor associated with the given key.
	 * 
	 * @param keyOrPos
	 *            the record position. Return it if the record at this position
	 *            matches the key.
	 * @param wantCursor
	 *            sometimes only a record data is wanted, not a cursor.
	 * @return a record data or a cursor.
	 */
	protected Object findRecord(ParadoxTable table, int keyOrPos, byte[] key,
			int keyLen, boolean wantCursor) {
		int compareResult;

		// A non-negative keyOrPos is tried as a hint before the linear scan. A matching record is
		// removed from the block, not only returned.
		if (keyOrPos >= 0) {
			compareResult = ByteArrays.compare(key, 0, keyLen, buffer, keyOrPos
					* recordSize + HEADER_SIZE, keyLen);
			if (compareResult == 0) {
				return removeRecord(table, this, keyOrPos, keyOrPos
						* recordSize + HEADER_SIZE, wantCursor);
			}
		}

		for (int i = 0, offset = HEADER_SIZE; i < recordCount; i++, offset += recordSize) {
			compareResult = ByteArrays
					.compare(key, 0, keyLen, buffer, offset, keyLen);
			if (compareResult == 0) {
				return removeRecord(table, this, i, offset, wantCursor);
			}
		}

		return null;
	}

	/**
	 * Finds the record matching the key and removes it.
	 * 
	 * @param table
	 *            the paradox table object.
	 * @param key
	 *            the key.
	 * @param keyLen
	 *            the key length.
	 * @return the record values and cursor.
	 */
	protected Object[] lookupRecord(ParadoxTable table, byte[] key, int keyLen) {
		for (int i = 0, offset = HEADER_SIZE; i < recordCount; i++, offset += recordSize) {
			if (ByteArrays.compare(key, 0, keyLen, buffer, offset,
					keyLen) == 0) {
				return (Object[]) removeRecord(table, this, i, offset, true);
			}
		}

		return null;
	}

	/**
	 * Removes the record at the specified index.
	 * 
	 * @return the record read before removed.
	 */
	private static Object removeRecord(ParadoxTable table, DataBlock block,
			int index, int offset, boolean wantCurosr) {
		IndexCursor cursor = null;
		if (wantCurosr) {
			// Captures the first record before removal, so the cursor carries the first key from
			// before and after the change.
			cursor = newCursorWithData(block);
		}
		byte[] prevRecord = new byte[block.recordSize];
		System.arraycopy(block.buffer, offset, prevRecord, 0,
				block.recordSize);
		// Shifts the records after index down one slot, then zeroes the vacated last slot. With 4
		// records, removing index 1 moves 2 records and clears slot 3.
		com.valsalia.util.Bytes.move(block.buffer, offset + block.recordSize,
				offset, (block.recordCount - index - 1) * block.recordSize);
		ByteArrays
				.clear(block.buffer, offset
						+ (block.recordCount - index - 1) * block.recordSize,
						block.recordSize);
		block.recordCount--;
		if (wantCurosr) {
			fillCursor(cursor, block, ParadoxHeader
					.hasKeyData(table.header.fileType));
		}
		if (wantCurosr) {
			return new Object[] { prevRecord, cursor };
		} else {
			return prevRecord;
		}
	}

	/**
	 * Writes a record at the specified index.
	 */
	protected void writeRecord(int index, byte[] headerRecord) {
		ByteArrays.copy(headerRecord, 0, buffer, HEADER_SIZE + index
				* recordSize, recordSize);
	}

	/**
	 * Writes the block header.
	 */
	protected void writeHeader(AbstractStorage storage, ParadoxHeader header)
			throws SQLException {
		com.valsalia.util.Bytes
				.writeInt(prevBlock, buffer, 0, 2);
		com.valsalia.util.Bytes
				.writeInt(nextBlock, buffer, 2, 2);
		// This is the inverse of the decoding in validate: 0 records writes -recordSize, and 3
		// records of 20 bytes writes 40.
		com.valsalia.util.Bytes.writeInt(((recordCount - 1) * recordSize),
				buffer, 4, 2);
		header.writeBlock(blockNumber, buffer, storage);
	}

	/**
	 * Moves recordcount - startingRecordIndex records to the given data block.
	 */
	protected void moveTail(int startingRecordIndex, DataBlock dataBlock) {
		// The moved records overwrite the start of dataBlock and replace its count. With 10
		// records and start 6, 4 records move and 6 stay.
		int removedRecords = recordCount - startingRecordIndex;
		if (removedRecords > 0) {
			int startRecordOffset = HEADER_SIZE
					+ (recordCount - removedRecords) * recordSize;
			// Copies the tail records to the new data block
			ByteArrays.copy(buffer, startRecordOffset, dataBlock.buffer,
					HEADER_SIZE, removedRecords * recordSize);
			// Makes the copied records empty.
			ByteArrays
					.clear(buffer, startRecordOffset, removedRecords
							* recordSize);
			dataBlock.recordCount = removedRecords;
			recordCount -= removedRecords;
		} else {
			dataBlock.recordCount = 0;
		}
	}

	/**
	 * Compares the key with a list of keys and finds the relation.
	 * 
	 * @param key
	 *            the key to be found.
	 * @param offset
	 *            the offset of the key in the byte array.
	 * @param length
	 *            the length of the key
	 * @param keys
	 *            the sorted list of keys.
	 * @param comparison
	 *            the relation to search for.
	 * @param extraValues
	 *            the extra value for the <code>like</code> match.
	 * @return bit flags: 1 passed, 2 beyond the last key, 4 before the first
	 *         key.
	 */
	private static final int searchKey(byte[] key, int offset, int length,
			byte[][] keys, int comparison, Object extraValues)
			throws SQLException {
		// With 5 keys the search starts at position 2 over positions 0 to 4. The upward scan of
		// comparison 36 starts at position 0.
		return searchKeyRange(key, offset, length, keys, comparison,
				extraValues,// Object value
				comparison == 36 ? 0 : (keys.length - 1) / 2, // the median position.
				0, // The start position.
				keys.length - 1);// The end position.
	}

	/**
	 * The workhorse of {@link #searchKey}
	 */
	private static final int searchKeyRange(byte[] key, int offset, int length,
			byte[][] keys, int comparison, Object extraValues,
			int medianPosition, int startPosition, int endPosition)
			throws SQLException {
		// Comparison 76 accepts every key without comparing.
		if (comparison == 76) {
			return 1;
		}

		int keyComparison = ByteArrays.compareKey(
				key, offset, length, keys[medianPosition]);
		switch (comparison) {
		case 35:
			// Binary search for an equal key.
			if (keyComparison == 0) {
				return 1;
			} else if (keyComparison > 0) {
				startPosition = medianPosition + 1;
			} else {
				endPosition = medianPosition - 1;
			}

			// The search ends when the range is empty or the median stops moving. The result is
			// then 2 past the last key, 4 before the first, or 0 between keys.
			int newMedianPosition = (startPosition + endPosition) / 2;
			if (startPosition <= endPosition
					&& newMedianPosition != medianPosition) {
				return searchKeyRange(key, offset, length, keys, comparison,
						extraValues, newMedianPosition, startPosition,
						endPosition);
			} else if (keyComparison > 0) {
				if (medianPosition >= keys.length - 1) {
					return 2;
				} else {
					return 0;
				}
			} else {
				if (medianPosition <= 0) {
					return 4;
				} else {
					return 0;
				}
			}
		case 33:
			// Pattern match inside the key range.
			if (keyComparison == 0 || keyComparison == Integer.MAX_VALUE) {
				Object ret = com.valsalia.text.PatternMatcher
						.match(ByteArrays.toKeyValue(key, offset, length),
								(Object[]) extraValues, 0,
								null);
				if (ret instanceof Boolean && ((Boolean) ret).booleanValue()) {
					return 1;
				} else {
					return 0;
				}
			} else if (keyComparison > 0) {
				return 2;
			} else {
				return 4;
			}
		case 36:
			// Scans the keys upward from the median position.
			if (keyComparison == 0) {
				return 1;
			}
			// Steps up one key per call, so recursion depth can reach keys.length.
			if (medianPosition < endPosition) {
				if (keyComparison >= 0) {
					return searchKeyRange(key, offset, length, keys, comparison,
							extraValues, medianPosition + 1, startPosition,
							endPosition);
				} else {
					return 4;
				}
			}
			if (keyComparison <= 0) {
				return 1;
			}
			return 2;
		}
		return Comparisons.evaluate(keyComparison, comparison);
	}

	/**
	 * Finds whether the record at the specified offset matches the conditions.
	 * 
	 * @param dataBlock
	 *            the byte [] where the record is located.
	 * @param table
	 *            the paradox table where the conditions are defined.
	 * @param startPos
	 *            the offset of the record.
	 * @param conditions
	 *            the SQL conditions.
	 * @return the match flags.
	 */
	private static int matchConditions(byte[] dataBlock, int startPos,
			ParadoxTable table, KeyConditions conditions)
			throws SQLException {
		// Bit 1 starts set and is cleared on the first failing field. Only the field at column
		// index 0 adds the 2 and 4 bits, so range-exit decisions follow that field alone.
		int retVal = 1;
		for (int i = 0; i < conditions.fieldIndexes.length; i++) {
			int index = table.fieldToIndex[conditions.fieldIndexes[i]];
			ColumnDescriptor fi = table.header.columns[index];
			// The field's bytes start at fi.length past the record start and span getWidth()
			// bytes.
			int compareResult = searchKey(dataBlock, startPos
					+ fi.length, fi.getWidth(),
					conditions.keys[i], conditions.operators[i],
					conditions.extras[i]);

			// Sets the first field compare result.
			if (index == 0) {
				retVal |= compareResult;
			}

			// If the comparison fails
			if ((compareResult & 1) == 0) {
				// clears the passed flag if necessary.
				if ((retVal & 1) != 0)
					retVal--;
				break;
				// Checks whether we need to stop searching in the block.
			} else if ((compareResult & 2) != 0) {
				break;
			}
		}

		return retVal;
	}

	/**
	 * Selects the non-deleted rows and adds the bookmarks to the specified
	 * vector that satisfies the conditions.
	 * 
	 * @param rbos
	 *            the vector that receives record bookmarks.
	 * @param table
	 *            the paradox table that contiains the data block.
	 * @param conditions
	 *            the conditions.
	 */
	protected void selectRows(Object rbos,// bookmark
			ParadoxTable table, KeyConditions conditions)
			throws SQLException {
		int offset = HEADER_SIZE;// 6=2+2+2
		for (int i = 0; i < recordCount; i++) {
			int matchResult = matchConditions(buffer, offset, table,
					conditions);
			// A 2 flag ends the scan of the whole block, and later records are not tested.
			if ((matchResult & 2) != 0) {
				// stops searching
				return;
			} else if ((matchResult & 1) != 0) {
				// rbos must be a ByteVector of encoded bookmarks when there is no data table, and
				// a ShortVector of pointers otherwise.
				if (table.dataTable == null) {
					((com.valsalia.util.ByteVector) rbos)
							.add(ParadoxTable.encodeRecord(this, i,
									table.header.dataSize));
				} else {
					short id = readPointer(
							buffer, offset + table.header.dataSize);
					((ShortVector) rbos).add(id);
				}
			}
			offset += recordSize;
		}
	}

	/**
	 * Reads the short type pointer.
	 */
	private static final short readPointer(byte[] buffer, int offset) {
		short blockNum = NumberBytes.readShort(buffer, offset, 2);
		// Stored pointers have their top bit inverted. A negative raw value has it cleared, a
		// nonzero positive one has it set, and zero stays zero. A raw 0x8003 reads as 3.
		if (blockNum < 0) {
			blockNum = (short) (blockNum & 0x7FFF);
		} else if (blockNum != 0) {
			blockNum = (short) (blockNum | 0x8000);
		}
		return blockNum;
	}

	/**
	 * Writes the short type pointer.
	 */
	protected static final void writePointer(int blockNumber, byte[] buffer,
			int offset) {

		NumberBytes.readShort(buffer, offset, 2);

		NumberBytes.write(blockNumber, buffer, offset, 2);

		// Inverts the top bit of the first byte, matching the flip that readPointer undoes.
		if (buffer[offset] >= 0) {
			buffer[offset] = (byte) (buffer[offset] | 0x80);
		} else {
			buffer[offset] = (byte) (buffer[offset] & 0x7F);
		}
	}

	private static final byte[] copyFirstRecord(DataBlock block) {
		byte[] bytes = new byte[block.recordSize];
		System.arraycopy(block.buffer, HEADER_SIZE, bytes, 0,
				bytes.length);
		return bytes;
	}

	protected static final IndexCursor newCursorWithData(DataBlock block) {
		IndexCursor cursor = new IndexCursor();
		cursor.oldFirstKey = copyFirstRecord(block);
		return cursor;
	}

	protected static final IndexCursor toCursor(DataBlock block, boolean keyed) {
		IndexCursor cursor = new IndexCursor();
		cursor.firstKey = copyFirstRecord(block);
		cursor.blockNumber = block.blockNumber;
		if (keyed) {
			cursor.count = block.recordCount;
		} else {
			cursor.count = totalPointers(block);
		}
		return cursor;
	}

	protected static final void fillCursor(IndexCursor cursor, DataBlock block,
			boolean keyed) {
		cursor.firstKey = copyFirstRecord(block);
		cursor.blockNumber = block.blockNumber;
		if (keyed) {
			cursor.count = block.recordCount;
		} else {
			cursor.count = totalPointers(block);
		}
	}

	protected static final int totalPointers(DataBlock block) {
		// Reads the 2-byte pointer that begins 4 bytes before the end of each record and sums the
		// values.
		int offset = HEADER_SIZE + block.recordSize
				- 4;
		int totalPointers = 0;
		for (int i = 0; i < block.recordCount; i++) {
			totalPointers += DataBlock.readPointer(block.buffer,
					offset);
			offset += block.recordSize;
		}
		return totalPointers;
	}

	/**
	 * Traverses all sub blocks relative to this index data block.
	 * 
	 * @param resultSet
	 *            the resultset where to read rows to.
	 * @param table
	 *            the table where the index data blkock is from.
	 * @param indexLevel
	 *            the depth of the index data block.
	 * @param conditions
	 *            the conditions to match.
	 */
	protected void traverse(Object resultSet, ParadoxTable table,
			int indexLevel, KeyConditions conditions)
			throws SQLException {
		if (recordCount == 0) {
			// Nothing to traverse in an empty block.
			return;
		}

		int offset = HEADER_SIZE;
		for (int i = 0; i < recordCount - 1; i++, offset += recordSize) {
			// Tests the record after i, the key that bounds sub block i from above. A 4 result
			// means even that key lies before the range, so sub block i cannot hold matches.
			int matchResult = matchConditions(buffer, offset
					+ recordSize, table, conditions);

			// Ignores the sub block for searching if
			// the record above it does not pass the FIRST_NOT_CHECKED test.
			// that is the record does not fit in the of the sub block.
			if ((matchResult & 4) == 0) {
				descend(readPointer(buffer, offset
						+ table.header.dataSize), resultSet,
						table, indexLevel, this, conditions);
			}
			// If the last checked record does not match
			// the end of the result sub block is reached.
			if ((matchResult & 2) != 0) {
				return;
			}
		}

		// Try to read values in the last sub block.
		descend(readPointer(buffer, offset + table.header.dataSize),
				resultSet, table, indexLevel, this, conditions);
	}

	/**
	 * @param resultBlock
	 *            the receiver of the matched rows.
	 */
	private static void descend(int subBlockNumber, Object resultBlock,
			ParadoxTable table, int indexLevel, DataBlock block, KeyConditions conditions)
			throws SQLException {
		// Level 1 pointers lead into the data table, and higher levels lead to further index
		// blocks. A pointer of 0 or less is treated as corrupt.
		if (subBlockNumber > 0) {
			if (indexLevel > 1) {
				DataBlock subBlock = table.getBlock(subBlockNumber);
				subBlock.traverse(resultBlock, table, indexLevel - 1,
						conditions);
			} else {
				table.dataTable.writeRecord(subBlockNumber, resultBlock,
						conditions);
			}
		} else {
			throw block.buildError(table, "An invalid index data block");
		}
	}

	/**
	 * Inserts a row.
	 */
	protected Object[] insertRow(ParadoxTable table, int indexLevel,
			byte[] headerRecord, int keyLen, ParadoxTable[] dts)
			throws SQLException {
		int offset = HEADER_SIZE;

		if (recordCount == 0) {
			// An empty index block is accepted only as a level-1 root over empty tables. Its
			// single record then points at the data table's free block head.
			if (table.dataTable.header.recordCount > 0
					|| table.header.recordCount > 0 || indexLevel > 1) {
				throw buildError(table, "An invalid index data block");
			}
			writePointer(table.dataTable.header.freeBlockHead, buffer, offset + keyLen);
			recordCount++;
			table.header.recordCount++;
		}

		// Find the sub-group the key should be inserted.
		int i = 0;
		// Stops at the first record i whose successor's key is greater than the new key. With keys
		// A, C, E and new key D, i ends at 1, the C record.
		for (; i < recordCount - 1; i++, offset += recordSize) {
			if (ByteArrays.compare(buffer, offset + recordSize, keyLen, headerRecord,
					0, keyLen) > 0) {
				break;
			}
		}

		// Each index record is the key followed by a 2-byte pointer at keyLen.
		return insertIntoChild(readPointer(buffer, offset + keyLen), table,
				indexLevel, this, i, headerRecord, keyLen, dts);
	}

	private static Object[] insertIntoChild(int subBlock, ParadoxTable table,
			int indexLevel, DataBlock block, int index, byte[] headerRecord,
			int keyLen, ParadoxTable[] dts) throws SQLException {
		if (subBlock > 0) {
			Object[] returning;
			if (indexLevel > 1) {
				DataBlock subIndex = table.getBlock(subBlock);
				returning = subIndex.insertRow(table, indexLevel - 1,
						headerRecord, keyLen, dts);
			} else {
				returning = table.dataTable.fetchRecords(subBlock,
						headerRecord, keyLen, dts);
			}
			block.writeRecord(index, ParadoxTable.buildHeaderRecord(
					(IndexCursor) returning[1], keyLen));
			block.writeHeader(table.blockFile, table.header);
			// A second cursor means the child produced another block. Its header record is
			// inserted after index, and the returned cursors are replaced by those from that
			// insertion.
			if (returning[2] != null) {
				Object[] recordsAndCursor = (Object[]) table.readInBlock(
						block, index + 1, ParadoxTable.buildHeaderRecord(
								(IndexCursor) returning[2], keyLen), dts, true);
				returning[1] = recordsAndCursor[1];
				returning[2] = recordsAndCursor[2];
			} else {
				IndexCursor cursor = newCursorWithData(block);
				fillCursor(cursor, block, false);
				returning[1] = cursor;
			}
			return returning;
		} else {
			throw block.buildError(table, "An invalid index data block");
		}
	}

	/**
	 * Deletes a key and the associated bookmark in the index data block.
	 * 
	 * @param keyLen
	 *            the key width.
	 */
	protected Object[] deleteKey(ParadoxTable table, int indexLevel,
			byte[] headerRecord, int keyLen)
			throws SQLException {
		if (recordCount == 0) {
			// Nothing to delete in an empty block.
			return null;
		}

		int i = 0;
		int offset = HEADER_SIZE;
		// pointer
		for (; i < recordCount - 1; i++, offset += recordSize) {
			// Uses the same successor-key rule as insertRow to choose the child.
			if (ByteArrays.compare(buffer, offset + recordSize, keyLen, headerRecord,
					0, keyLen) > 0) {
				break;
			}
		}

		return deleteFromChild(readPointer(buffer, offset + keyLen), table,
				indexLevel, this, i, offset, headerRecord, keyLen);
	}

	private static Object[] deleteFromChild(int subBlock, ParadoxTable table,
			int indexLevel, DataBlock block, int index, int offset, byte[] key,
			int keyLen) throws SQLException {
		if (subBlock <= 0) {
			throw block.buildError(table, "An invalid index data block");
		}

		Object[] returned;
		if (indexLevel > 1) {
			DataBlock subIndex = table.getBlock(subBlock);
			returned = subIndex.deleteKey(table, indexLevel - 1, key, keyLen);
		} else if (ParadoxHeader.isKeyedType(table.dataTable.header.fileType)) {
			returned = (Object[]) table.dataTable.getRecordValue(subBlock,
					key, true);
		} else {
			returned = (Object[]) table.dataTable.getRecordFields(subBlock,
					key);
		}

		if (returned == null) {
			return null;
		}

		IndexCursor returningCursor = (IndexCursor) returned[1];
		// A count of zero means the child lost its last entry, so its record is removed from this
		// block instead of rewritten.
		if (returningCursor.count > 0) {
			// Just updates the cursor.
			block.writeRecord(index, ParadoxTable.buildHeaderRecord(
					returningCursor, keyLen));
			block.writeHeader(table.blockFile, table.header);
			IndexCursor cursor = newCursorWithData(block);
			fillCursor(cursor, block, false);
			returned[1] = cursor;
		} else {
			// Deletes the key of the lower level index block.
			returned[1] = ((Object[]) removeRecord(table, block, index, offset,
					true))[1];
			// Releases the block.
			table.releaseBlock(block);
			// Removes from the header level
			table.header.recordCount--;
			if (table.header.recordCount <= 0) {
				table.header.encryptionType = 1;
			}
			table.releaseHeader();
		}
		return returned;
	}

	/**
	 * Inserts the key in a unique field.
	 */
	protected Object[] insertUnique(ParadoxTable table, byte[] headerRecord,
			int keyLen, ParadoxTable[] dts) throws SQLException {
		int i = 0;
		// Stops at the first greater key. An equal key in a keyed table is a duplicate, while
		// other tables place the new key after existing equal keys.
		for (int offset = HEADER_SIZE; i < recordCount; i++, offset += recordSize) {
			int compResult = ByteArrays.compare(buffer, offset, keyLen, headerRecord,
					0, keyLen);
			if (compResult > 0) {
				break;
			} else if (compResult == 0
					&& ParadoxHeader.isKeyedType(table.header.fileType)) {
				throw buildError(table,
						"Failed to insert new data for primary key violation ");
			}
		}

		return (Object[]) table.readInBlock(this, i, headerRecord, dts,
				true);
	}

	protected byte[] updateRecord(ParadoxTable table, int recordPos, byte[] key,
			int keyLen, byte[] record) {
		int comparison;

		if (recordPos >= 0) {
			// The hinted position is checked first, then every record. The return value is the
			// encoded bookmark of the rewritten record, or null.
			comparison = ByteArrays.compare(key, 0, keyLen, buffer, HEADER_SIZE
					+ recordPos * recordSize, keyLen);
			if (comparison == 0) {
				writeRecord(recordPos, record);
				return ParadoxTable.encodeRecord(this, recordPos, keyLen);
			}
		}

		for (int i = 0, offset = HEADER_SIZE; i < recordCount; i++, offset += recordSize) {
			comparison = ByteArrays
					.compare(key, 0, keyLen, buffer, offset, keyLen);
			if (comparison == 0) {
				writeRecord(i, record);
				return ParadoxTable.encodeRecord(this, i, keyLen);
			}
		}

		return null;
	}

	protected static byte[] updateRecordIn(DataBlock block, byte[] record,
			int keyLen) {
		int comparison;

		for (int i = 0, offset = HEADER_SIZE; i < block.recordCount; i++, offset += block.recordSize) {
			// The key is the record's own leading keyLen bytes.
			comparison = ByteArrays.compare(record, 0, keyLen, block.buffer,
					offset, keyLen);
			if (comparison == 0) {
				block.writeRecord(i, record);
				return ParadoxTable.encodeRecord(block, i, keyLen);
			}
		}

		return null;
	}

	/**
	 * Updates the record.
	 */
	protected byte[] updateRow(ParadoxTable table, int indexLevel,
			byte[] headerRecord, int keyLen, byte[] headerData)
			throws SQLException {
		if (recordCount == 0) {
			// Nothing to update in an empty block.
			return null;
		}

		int i = 0;
		int offset = HEADER_SIZE;
		// pointer
		for (; i < recordCount - 1; i++, offset += recordSize) {
			if (ByteArrays.compare(buffer, offset + recordSize, keyLen, headerRecord,
					0, keyLen) > 0) {
				break;
			}
		}

		return updateInChild(readPointer(buffer, offset + keyLen), table,
				indexLevel, this, i, offset, headerRecord, keyLen, headerData);
	}

	private static byte[] updateInChild(int subBlock, ParadoxTable table,
			int indexLevel, DataBlock block, int index, int offset,
			byte[] headerRecord, int keyLen, byte[] headerData)
			throws SQLException {
		byte[] returned = null;

		if (subBlock <= 0) {
			throw block.buildError(table, "An invalid index data block");
		}

		if (indexLevel > 1) {
			DataBlock subIndex = table.getBlock(subBlock);
			returned = subIndex.updateRow(table, indexLevel - 1, headerRecord,
					keyLen, headerData);
		} else if (ParadoxHeader.isKeyedType(table.dataTable.header.fileType)) {
			// For a keyed data table, the block number read from the record must equal the index
			// pointer, or the index is treated as corrupt.
			if (subBlock == table.readBlockNumber(headerRecord)) {
				returned = table.dataTable.updateBlockRecord(subBlock,
						headerRecord, headerData);
			} else {
				throw block.buildError(table, "An invalid index data block");
			}
		} else {
			returned = table.dataTable.readBlockRecord(subBlock, headerData);
		}

		return returned;
	}
}
