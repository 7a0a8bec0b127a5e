/*
 * Defines a single-column index over an RM/COBOL indexed file. The constructor finds the table
 * column whose offset and length match the key field and builds the key expression and layout from
 * it. It takes the key length and duplicates attribute from the field description and loads the
 * root node. childNode maps a node number to a byte position in the index file and hands back a
 * cached CobolIndexLeaf, creating and registering one only when findNode has none for that
 * position.
 */
package com.valsalia.sql.cobol;

import com.valsalia.concurrent.PageCache;
import com.valsalia.data.KeyUtil;
import com.valsalia.expr.Row;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.IntList;
import com.valsalia.global.ParseList;
import com.valsalia.sql.KeyLayout;

import java.sql.SQLException;

class RmCobolIndex extends AbstractIndex {
	RmCobolFile rmIndexInfo;
	RmCobolIndexColumn rmIndexColumn;

	RmCobolIndex(final CobolTable session, final PageCache[] indexFiles,
			final int primaryKeyId, RmCobolFile indexInfo, final int columnNo)
			throws SQLException {
		super(session, indexFiles, primaryKeyId, columnNo);

		rmIndexInfo = indexInfo;

		rmIndexColumn = indexInfo.fields[columnNo];

		final ParseList leafColumns = new ParseList();

		final IntList columnIds = new IntList();
		final IntList nullOffsets = new IntList();
		final IntList columnOffsets = new IntList();

		int offset = 0;

		// The key field is matched to a column purely by byte offset and length; a negative result
		// means no column matches.
		final int colPos = session.locateColumn(rmIndexColumn.offset, rmIndexColumn.length);

		if (colPos < 0) {
			throw ErrorFactory
					.create("Failed to locate column("+rmIndexColumn.offset +":" + rmIndexColumn.length+") for RMCobol index",
							139264);
		}

		final CobolItem leafNode2 = session.findColumn(colPos);

		writeColumnEntry(session, 0, leafNode2, colPos, offset, leafColumns,
				columnIds, nullOffsets, columnOffsets);

		offset += leafNode2.getLength();

		// With one column, the single entry serves as the expression itself.
		expression = leafColumns.get(0);

		key = KeyUtil.createKey(expression);
		this.columnIds = columnIds.toArray();

		this.columnLayout = new KeyLayout(new boolean[nullOffsets.size()],
				nullOffsets.toArray(), columnOffsets.toArray());

		this.keyLength = rmIndexInfo.fields[columnNo].length;

		// attributes is 1 when duplicate keys are allowed, otherwise 2.
		this.attributes = rmIndexInfo.fields[columnNo].duplicates ? 1 : 2;

		// RM/COBOL keys here are always treated as ascending.
		this.descending = new boolean[] { false };

		this.keyLengths = new int[] { keyLength };

		// The root node of this key, loaded through childNode, is stored in indexLock.
		indexLock = childNode(null, rmIndexInfo.fields[columnNo].rootNode);

		applyKey(key);
	}

	/**
	 * Reports the node size, which is the index record length.
	 */
	protected int charLength() {
		return rmIndexInfo.recordLength;
	}

	protected CobolIndexLeaf childNode(final CobolIndexLeaf parent,
			final int childPos) throws SQLException {
		// Widened to long before multiplying so large files do not overflow; node 3,000,000 with
		// 1,024-byte records is about 3.07 billion bytes, beyond int range.
		final long position = (long) childPos * rmIndexInfo.recordLength;
		BasePage indexNode = findNode(parent, position);
		if (indexNode == null) {
			indexNode = new CobolIndexLeaf(this, parent, position, getCurrentIndex());
			addNode(indexNode);
		}
		return (CobolIndexLeaf) indexNode;
	}


	protected long getRecordPointer() throws SQLException {
		throw ErrorFactory.create("Not supported update index yet. Please email support@vendor.example .", 40960);
	}

	protected void setRecordPointer(long position) throws SQLException {
		throw ErrorFactory.create("Not supported update index yet. Please email support@vendor.example .", 40960);
	}

 

	protected boolean moveTo(boolean isForward) throws SQLException {
		return false;
	}

	protected void readRow(Row row) throws SQLException {
		throw ErrorFactory.create("Not supported reindex yet. Please email support@vendor.example .", 40960);
	}
}
