package com.valsalia.sql;

import com.valsalia.concurrent.RecordSpool;
import java.sql.SQLException;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.Indexable;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.ByteArrayUtil;
import com.valsalia.sql.RecordBuffer;
import com.valsalia.data.ByteWriter;
import com.valsalia.data.RowSource;

/**
 * Index node kept as one page: a 12-byte header (flags 2 bytes, entry count 2, previous sibling 4,
 * next sibling 4) followed by fixed-width slots of key then pointer. In a leaf (FLAG_DOUBLE) the
 * pointer is a record number. In a branch it is a child page, and the slot key is the largest key
 * under that child. Siblings on a level are chained through the header links, with -1 for none.
 */
class PageIndexNode extends TreeNode {
	protected int entryCount = 0;

	/**
	 * Writes whichever of header and body are dirty, in one call when both are. The body starts
	 * header.length bytes after pageId, so pageId is a file position. Returns true if anything was
	 * written here or by the handler's flush.
	 */
	protected final boolean flushPending() throws SQLException {
		boolean dirty = bodyDirty || headerDirty;
		DataPage h = (DataPage) block;
		if (h.flush(dirty)) {
			dirty = true;
		}
		if (headerDirty && bodyDirty) {
			h.store.writePage(position, header, body);
			bodyDirty = headerDirty = false;
			dirty = true;
		} else if (headerDirty) {
			h.store.writeAt(position, header);
			headerDirty = false;
			dirty = true;
		} else if (bodyDirty) {
			h.store.writeAt(position + header.length, body);
			bodyDirty = false;
			dirty = true;
		}
		return dirty;
	}

	/**
	 * Returns the byte offset, not the index, of the parent slot pointing at this page. The cached
	 * slotInParent is tried first, then every slot at a stride of keyWidth + pointerSize. Fails
	 * with code 143360 when there is no parent or no slot points here.
	 */
	private final int findIndexInParent() throws SQLException {
		// Can't find parent of this child.
		if (parent == null)
			throw ErrorFactory.create("Please reindex index expression "
					+ block.name
					+ ": Failed to find his parent node for a child index node at:"
					+ position, 143360);

		PageIndexNode node = (PageIndexNode) parent;
		if (slotInParent < node.entryCount && position == ByteUtils.getInt(node.body, slotInParent + block.keyLength,node.pointerSize)) {
			return slotInParent;
		} else {
			// Find his child block in his parent slots.
			byte[] b = ByteUtils.toBytes((int) position);
			// Advanced during the scan, so on success the cache holds the found offset.
			slotInParent = 0;
			for (int i = 0; i < node.entryCount; i++) {
				if (ByteArrayUtil.compare(node.body, slotInParent+ block.keyLength, node.pointerSize, b) == 0) {
					return slotInParent;
				} else {
					slotInParent += (block.keyLength + node.pointerSize);
				}
			}

			throw ErrorFactory.create("Please reindex index expression "
					+ block.name
					+ ": Failed to find a child node at:" + position
					+ " in his parent node.", 143360);
		}
	}

	// Node flag
	protected static final int FLAG_NONE = 0;
	protected static final int FLAG_SINGLE = 1;
	protected static final int FLAG_DOUBLE = 2;
	protected byte[] header;
	/**
	 * | keyName : keyLen | pointer |
	 */
	protected byte[] body;
	/**
	 * Flag of body data, true indicates that the body data has been changed.
	 */
	protected boolean bodyDirty = false;
	/**
	 * Flag of header data, true indicates that the header data has been changed.
	 */
	protected boolean headerDirty = false;
	/**
	 * Child pointer size
	 */
	protected short pointerSize = 4;

	protected PageIndexNode(DataPage page) throws SQLException {
		super(page, null, page.headerSize);
		readHeader();
	}

	private PageIndexNode(PageIndexNode parentNode, int childPage, int slot) throws SQLException {
		super(parentNode.block, parentNode, childPage);
		slotInParent = slot;
		readHeader();
	}

	protected void readHeader() throws SQLException {
		// Fresh arrays on each call; body is the page size less the 12-byte header.
		header = new byte[12];
		body = new byte[block.pageSize - 12];
		((DataPage) block).store.readPage(position, header, body);
		flags = ByteUtils.getIntSwapped(header, 0, 2);
		entryCount = ByteUtils.getIntSwapped(header, 2, 2);
		prevSibling = ByteUtils.getIntSwapped(header, 4, 4);
		nextSibling = ByteUtils.getIntSwapped(header, 8, 4);
	}

	/** Node related flags */
	private int slotInParent;
	private int flags = 0;
	private int prevSibling = 0;
	private int nextSibling = 0;

	/**
	 * Returns the cached child node at the given page, creating and
	 * registering it when it is not cached yet.
	 */
	private static PageIndexNode getOrCreateChild(PageIndexNode node, int childPage, int slot)
			throws SQLException {
		TreeNode child = node.block.lookupCached(node, childPage);
		if (child == null) {
			child = new PageIndexNode(node, childPage, slot);
			node.block.putCached(child);
		}
		return (PageIndexNode) child;
	}

	/**
	 * Search a key in a data block.
	 * @param page DataPage
	 * @param block node body
	 * @param slotOffset offset in block
	 * @param keyLength key length
	 * @param startBound bound keys
	 * @param stopCondition search condition
	 * @param isLeaf 
	 * @return bit set: 1 match, 2 stop, 4 skip; 0 for none
	 * @throws SQLException
	 */
	protected static final int searchKey(DataPage page, byte[] block, int slotOffset,
			int keyLength, byte[][] startBound, RowSource stopCondition,
			boolean isLeaf) throws SQLException {
		// The search starts at the middle bound: for 5 bounds, mean 2, min 0, max 4.
		return binarySearchKey(page, block, slotOffset, keyLength, startBound, stopCondition, 
				(startBound.length - 1) / 2, 0, startBound.length - 1, isLeaf);
	}

	/**
	 * Search a key in a data block
	 * @param page DataPage
	 * @param block node body
	 * @param slotOffset offset in block
	 * @param keyLength key length
	 * @param startBound bound keys
	 * @param stopCondition search condition
	 * @param mean
	 * @param min
	 * @param max
	 * @param isLeaf
	 * @return bit set: 1 match, 2 stop, 4 skip; 0 for none
	 * @throws SQLException
	 */
	private static final int binarySearchKey(DataPage page, byte[] block,
			int slotOffset, int keyLength, byte[][] startBound,
			RowSource stopCondition, int mean, int min, int max, boolean isLeaf)
			throws SQLException {
		int code = 0;

		if (stopCondition.operator == 1093) {
			return 1;
		}

		// Op 1091 reports only the first slot of each run of equal keys. startBound[mean] keeps
		// the last key seen and is overwritten in place, so the caller's array changes. When
		// isLeaf is true every slot matches.
		if (stopCondition.operator == 1091) {
			if (isLeaf) {
				return 1;
			}
			if (startBound[mean] == null) {
				startBound[mean] = ByteArrayUtil.copyRange(block, slotOffset,
						keyLength);
			} else {
				if (page.compareRange(block, slotOffset, keyLength,
						startBound[mean]) == 0) {
					return 0;
				}
				ByteArrayUtil.copy(block, slotOffset, startBound[mean], 0,
						keyLength);
			}
			return 1;
		}

		// Compare a given key with a slot's key in a node
		int compRslt = page.compareRange(block, slotOffset, keyLength,
				startBound[mean]);

		switch (stopCondition.operator) {
		case 1071:
			// An exact match needs the full key width. An equal shorter key, or a compare result
			// of Integer.MAX_VALUE, is decided by evaluating the filter on the slot key with a
			// zero byte appended.
			if (compRslt == 0 && keyLength == page.keyLength) {
				code = 1;
			} else if (compRslt != 0 && compRslt != Integer.MAX_VALUE) {
				code = compRslt > 0 ? 2 : 4;
			} else {
				Object v = RowSource
						.evaluate(ByteArrayUtil.wrap(ByteArrayUtil
								.copyRange(block, slotOffset, keyLength),
								(byte) 0), (Object[]) stopCondition.operand,
								96, null);
				code = v instanceof Boolean && ((Boolean) v).booleanValue() ? 1
						: 0;
			}
			break;
		case 1078:
			// Walks the bounds forward from mean while the slot key is above them. Equal to a
			// reached bound is a match and below it is a skip; above the last bound is a stop.
			if (compRslt == 0 || compRslt == Integer.MAX_VALUE) {
				code = 1;
			} else if (mean < max) {
				if (compRslt >= 0) {
					return binarySearchKey(page, block, slotOffset, keyLength,
							startBound, stopCondition, mean + 1, min, max, isLeaf);
				} else {
					code = 4;
				}
			} else if (compRslt > 0) {
				code = 2;
			} else {
				code = 1;
			}
			break;
		case 1081:
			if (compRslt == 0 || compRslt == Integer.MAX_VALUE) {
				code = 1;
			} else {
				// Binary search over the sorted bounds for one equal to the slot key. On a miss it
				// stops only past the last bound and skips only before the first; between them it
				// gives 0. With 5 bounds it starts at 2, and a slot key above bounds[2] narrows to
				// 3..4 and tries 3.
				if (compRslt > 0)
					min = mean + 1;
				else
					max = mean - 1;
				int next = (min + max) / 2;

				if (min <= max && next != mean) {
					return binarySearchKey(page, block, slotOffset, keyLength,
							startBound, stopCondition, next, min, max, isLeaf);
				} else if (compRslt > 0) {
					if (mean >= startBound.length - 1)
						code = 2;
					else
						code = 0;
				} else {
					if (mean <= 0)
						code = 4;
					else
						code = 0;
				}
			}
			break;
		default:
			code = ColumnCondition.compareCode(compRslt, stopCondition.operator);
			break;
		}
		return code;
	}

	/**
	 * Scan all entries in this node and pass every positive record pointer
	 * found in the leaves below it to the given collector.
	 * 
	 * @param collector Indexable
	 * @throws SQLException
	 */
	protected final void scanEntries(Indexable collector) throws SQLException {
		int offset = 0;
		int slotSize = ((DataPage) block).slotSize;
		if ((flags & FLAG_DOUBLE) != 0) { // leaf node...
			for (int n = 0; n < entryCount; n++) {
				// For leaf node the pointer is recordId
				int ptr = ByteUtils.getInt(body, offset+ block.keyLength,pointerSize);
				if (ptr > 0)
					collector.add(ptr);
				offset += slotSize;
			}

		} else { // branch node 
			for (int n = 0; n < entryCount; n++) {
				// Children are visited in slot order, so pointers reach the collector in key
				// order.
				PageIndexNode nodeChild = getOrCreateChild(this, ByteUtils
						.getInt(body, offset+ block.keyLength,
								pointerSize), offset);
				nodeChild.scanEntries(collector);
				offset += slotSize;
			}
		}
	}

	/**
	 * Scan entries matching the stop condition and pass each positive
	 * record pointer to the given collector.
	 * 
	 * @param collector Indexable
	 * stopCondition process stop condition
	 */
	protected void scanRange(Indexable collector, RowSource stopCondition,
			byte[][] startBound) throws SQLException {
		DataPage property = (DataPage) block;

		int dataNodeLength = property.slotSize;
		int dataLength = 0;
		if ((flags & FLAG_DOUBLE) != 0) { // leaf node.

			int b = 0;

			int lastIdx = entryCount;
			// A miss returns -(insertion point)-1, turned back into the insertion point. In a
			// unique index a full-width key can match only that slot.
			if (stopCondition.operator == 1036) {
				b = ByteArrayUtil.binarySearch(body, dataLength, entryCount,
						dataNodeLength, startBound[0]);
				if (b < 0){
					b = (-1) - b;
				}

				if(property.isUnique() && b<entryCount && property.keyLength==startBound[0].length){
					lastIdx = b+1;
				}
				
				// dataLength becomes the byte offset of slot b.
				dataLength += (b * dataNodeLength);
			}

			for (int n = b; n < lastIdx; n++) {
				// Called with false here and with true for branch slots, so op 1091 filters equal
				// keys only among leaf slots.
				int rc = searchKey(property, body, dataLength,
						property.keyLength, startBound, stopCondition, false);
				/**
				 * Compare the key and save record num to result if ok
				 */
				int posInEntry = dataLength + property.keyLength;
				if ((rc & 2) != 0) {
					break;
				} else if ((rc & 1) != 0) {
					int link = ByteUtils.getInt(body, posInEntry,
							pointerSize);
					if (link > 0)
						collector.add(link);
				}

				// Advance to next body data
				dataLength = posInEntry + pointerSize;
			}
		} else { // branch node.
			int b = 0;

			int lastIdx = entryCount;
			if (stopCondition.operator == 1036) {
				b = ByteArrayUtil.binarySearch(body, dataLength, entryCount,
						dataNodeLength, startBound[0]);
				if (b < 0)
					b = (-1) - b;
				// In a unique index a full-width key can match only one slot.
				if(property.isUnique() && b<entryCount && property.keyLength==startBound[0].length){
					lastIdx = b+1;
				}
				dataLength += (b * dataNodeLength);
			}

			for (int n = b; n < lastIdx; n++) {
				int rc = searchKey(property, body, dataLength,
						property.keyLength, startBound, stopCondition, true);

				// Recurse into child node unless the result says skip.
				if ((rc & 4) == 0) {
					PageIndexNode nodeChild = getOrCreateChild(this, ByteUtils
							.getInt(body, dataLength
									+ property.keyLength, pointerSize), dataLength);
					nodeChild.scanRange(collector, stopCondition, startBound);
					// The stop bit is honored only after the child is scanned. A branch key is the
					// largest key below it, so a child whose key already passes the bound may
					// still hold matches.
					if ((rc & 2) != 0)
						break;
				}
				dataLength += dataNodeLength;
			}
		}
	}

	/**
	 * Returns the pointer stored with the key that matches a given key,
	 * or 0 when there is none.
	 */
	protected int findPointer(byte[] key) throws SQLException {
		DataPage property = (DataPage) block;
		int offset = 0;
		// Scans from the insertion point; a unique index checks one slot. 0 means not found, so a
		// stored pointer of 0 reads as absent.
		if((flags & PageIndexNode.FLAG_DOUBLE)!=0){
			int slotSize = ((DataPage) block).slotSize;
			int end = this.entryCount;
			int idx = ByteArrayUtil.binarySearch(body, offset, this.entryCount, slotSize, key);
			if (idx < 0) {
				idx = (-1) - idx;
			}
			if(block.isUnique() && idx<this.entryCount){
				end = idx+1;
			}
			offset = idx * slotSize;
			
			for (int n = idx; n < end; n++) {
				int cmp = property.compareRange(body, offset, property.keyLength, key);
				int ptrPos = offset + property.keyLength;
				if (cmp > 0)
					return 0;
				if (cmp == 0)
					return ByteUtils.getInt(
							body, ptrPos, pointerSize);
				offset = ptrPos + pointerSize;
			}

			return 0;
		} else {
			int slotSize = ((DataPage) block).slotSize;
			int end = this.entryCount;
			int idx = ByteArrayUtil.binarySearch(body, offset, this.entryCount, slotSize, key);
			if (idx < 0) {
				idx = (-1) - idx;
			}
			if(block.isUnique() && idx<this.entryCount){
				end = idx+1;
			}
			offset = idx * slotSize;
			
			for (int n = idx; n < end; n++) {				
				int cmp = property.compareRange(body, offset, property.keyLength, key);
				// Branch keys are the largest key below each child, so smaller keys are passed
				// over.
				if (cmp < 0) {
					offset += slotSize;
				} else {
					PageIndexNode node = getOrCreateChild(this, ByteUtils
							.getInt(body, offset
									+ property.keyLength,
									pointerSize), offset);
					int found = node.findPointer(key);
					// Only a larger branch key ends the search; on an equal one, more copies may
					// sit under the next child.
					if (found > 0) {
						return found;
					} else if (cmp > 0) {
						return 0;
					} else {
						offset += slotSize;
					}
				}
			}

			return 0;
		}
	}

	private void insertAt(int offset, byte[] key, int pointer) throws SQLException {
		int slotSize = ((DataPage) block).slotSize;
		// Shifts the slots from offset to the end one slot right and writes the page at once. A
		// full page is split first, and the insert restarts from the parent, or from this node if
		// it is the root, because the split changes where the key belongs.
		if (((DataPage) block).slotCount > entryCount) {
			// The maximum number of slots in page is not reached yet so the new key goes into this node.
			ByteArrayUtil.copy(body, offset, body, offset + slotSize, entryCount * slotSize - offset);
			ByteArrayUtil.copyInto(key, body, offset, block.keyLength);
			
			//insert the slot pointer after the index value
			ByteUtils.putLong(pointer, body, offset
					+ block.keyLength, pointerSize);
			++entryCount;
			ByteUtils.writeInt(entryCount, header, 2, 2);
			bodyDirty = headerDirty = true;
			flushPending();
		} else {
			// split this node, then insert through the parent
			splitNode(offset);
			((parent == null ? this : (PageIndexNode) parent)).insertKey(key, pointer);
		}
	}

	/**
	 * Splits at the slot the insert was aimed at, not at the middle: slots from that index on move
	 * to a new right page. A non-root node keeps its page as the left half. The root moves its
	 * left half to a new page and becomes a branch with two slots. The parent's slot for this node
	 * then takes the left half's new last key, and a slot for the right page is inserted after it.
	 */
	private void splitNode(int offset) throws SQLException {
		DataPage block = (DataPage) this.block;
		
		int keyLength = block.slotSize;
		int indexLength = block.slotCount;

		int newNode = TreeNode.splitPoint(offset / keyLength, entryCount);
		byte[] body2 = new byte[body.length];
		
		int moveCount = entryCount - newNode;
		int b = (moveCount);
		
		//copy moved slot to new node.
		ByteArrayUtil.copy(body, newNode * keyLength, body2, 0, moveCount
				* keyLength);
		//clear the index of moved slot from this index.
		ByteArrayUtil.clear(body, newNode * keyLength, moveCount
				* keyLength);
		
		// After a split the page is no longer the single root; 0xFFFE clears only FLAG_SINGLE.
		if (((flags & PageIndexNode.FLAG_SINGLE) != 0) ? true : false) {
			flags &= 0xFFFE;
			ByteUtils.writeInt(flags, header, 0, 2);
		}

		int rightNode = block.allocPage();
		int leftNode;
		if (parent == null) {
			leftNode = block.allocPage();
		} else {
			leftNode = (int) position;
			block.removeCachedAt(position);
		}
		//header right node
		ByteUtils.writeInt(b, header, 2, 2);
		ByteUtils.writeInt(leftNode, header, 4, 4);

		// The header still carries this page's flags and old next link, so the right page inherits
		// them, with its own count and the left page as previous.
		block.store.writePage(rightNode, header, body2);

		//update next and preview node, pointer them to new node
		//pls note, the new node write to file first, then old one, then tree node.
		updateChildLink(nextSibling, rightNode, true);

		entryCount = newNode;
		ByteUtils.writeInt(entryCount, header, 2, 2);
		ByteUtils.writeInt(prevSibling, header, 4, 4);

		nextSibling = rightNode;
		ByteUtils.writeInt(nextSibling, header, 8, 4);

		// Only a root split moves the left half to a new page, so only then does the previous
		// sibling's next link change.
		if (leftNode != position)
			updateChildLink(prevSibling, leftNode, false);

		/**
		 * If the parent node is at its maximum slot count, redistribute
		 * the parent's entries first and take the updated position of this
		 * node in it.
		 **/
		if (parent != null && indexLength == ((PageIndexNode) parent).entryCount) {
			// Redistributing the parent can move this node's slot, so slotInParent takes the
			// offset it returns.
			slotInParent = ((PageIndexNode) parent).redistribute(findIndexInParent());
		}
		
		// root
		if (parent == null) {
			// The left half is written to its own page before initNode reuses this page's arrays
			// for the new root. The header already holds the left half's count and links.
			block.store.writePage(leftNode, header, body);
			initNode(this, FLAG_SINGLE, this.body, (newNode - 1) * keyLength, leftNode, body2, (moveCount - 1) * keyLength, rightNode);
		}

		headerDirty = true;
		bodyDirty = true;
		flushPending();

		//then insert v into parent entry.
		if (parent != null) {
			int idx = findIndexInParent();
			// The parent's slot for this node gets the node's new last key; the right page's slot
			// goes one slot after it.
			ByteArrayUtil.copy(body, (newNode - 1) * keyLength, ((PageIndexNode) parent).body, idx, block.keyLength);
			byte[] v = ByteArrayUtil.copyRange(body2, (moveCount - 1) * keyLength, block.keyLength);
			//add new node.
			((PageIndexNode) parent).insertAt(idx + keyLength, v,rightNode);
		}
	}

	/**
	 * Moves part of the entries of this node into a newly allocated page
	 * and links that page in. Returns the offset in this node where the
	 * entry for the child being split now lies.
	 */
	private int redistribute(int posInEntry) throws SQLException {
		DataPage block = (DataPage) this.block;
		int keyNodeLength = block.slotSize;
		int indexLength = block.slotCount;

		// b is the slot index of the child being split, and the return value is that child's new
		// byte offset. With 10 entries and the child at slot 3, slots 4..9 move out; with the
		// child at slot 7, slots 0..6 move out.
		int b = posInEntry / keyNodeLength;
		byte[] body2 = new byte[body.length];
		int newNode = block.allocPage();
		int prevNode = -1;
		int nextNode = -1;
		int entryCount = 0;
		
		/**
		 * Position in the first half: the entries after it move to the new page.
		 */
		if (b < (this.entryCount / 2)) {
			b++;
			int p = (this.entryCount - b);
			ByteArrayUtil.copy(body, b * keyNodeLength, body2, 0, p
					* keyNodeLength);
			ByteArrayUtil.clear(body, b * keyNodeLength, p * keyNodeLength);
			entryCount = p;

			// When this is the root or its parent is full, the new page is hung below this node by
			// a slot keyed with the new page's last key instead of going into the parent. With 10
			// entries and the child at 3, slot 4 takes the key of old slot 9 and points at the new
			// page, leaving 5 entries.
			if (parent == null || indexLength == ((PageIndexNode) parent).entryCount) {				
				ByteArrayUtil.copy(body2, (p - 1) * keyNodeLength, this.body, b * keyNodeLength, block.keyLength);
				ByteUtils.putLong(newNode, body, (b * keyNodeLength)+ block.keyLength, pointerSize);
				this.entryCount = b + 1;
			} else {
				// Overwrite corresponding slot in parent.
				ByteArrayUtil.copy(body,(b - 1) * keyNodeLength, ((PageIndexNode) parent).body, findIndexInParent(),block.keyLength);
				byte[] key = ByteArrayUtil.copyRange(body2,(p - 1) * keyNodeLength, block.keyLength);
				((PageIndexNode) parent).insertAt(findIndexInParent()+ keyNodeLength, key, newNode);
				this.entryCount = b;
			}
		/**
		 * Position in the second half: the entries before it move to the new page.
		 */
		} else {
			int p = (this.entryCount - b);
			ByteArrayUtil.copy(body, 0, body2, 0, b * keyNodeLength);
			entryCount = b;

			if (parent == null || indexLength == ((PageIndexNode) parent).entryCount) {
				// Keeps old slots b-1 onward at the front. Slot 0 keeps the key of old slot b-1,
				// which is the new page's last key, and gets the new page as pointer, so the child
				// ends up at slot 1. With 10 entries and the child at 7, old slots 6..9 become
				// 0..3.
				ByteArrayUtil.copy(body, (b - 1) * keyNodeLength, body, 0, (p + 1) * keyNodeLength);
				ByteArrayUtil.clear(body, (p + 1) * keyNodeLength, (b - 1) * keyNodeLength);
				ByteUtils.putLong(newNode, body, block.keyLength, pointerSize);
				this.entryCount = p + 1;
				posInEntry = keyNodeLength;
			} else {
				ByteArrayUtil.copy(body, b * keyNodeLength, body, 0, p * keyNodeLength);
				ByteArrayUtil.clear(body, p * keyNodeLength, b* keyNodeLength);
				this.entryCount = p;
				posInEntry = 0;
				byte[] keyBytes = ByteArrayUtil.copyRange(body2, (b - 1)* keyNodeLength, block.keyLength);
				((PageIndexNode) parent).insertAt(findIndexInParent(), keyBytes,newNode);
			}
		}

		// Write the new page, then the header of this page.
		ByteUtils.writeInt(0, header, 0, 2);
		ByteUtils.writeInt(entryCount, header, 2, 2);
		ByteUtils.writeInt(prevNode, header, 4, 4);
		ByteUtils.writeInt(nextNode, header, 8, 4);
		block.store.writePage(newNode, header, body2);

		// Restores this page's own header after the array was used for the new page.
		ByteUtils.writeInt(flags, header, 0, 2);
		ByteUtils.writeInt(this.entryCount, header, 2, 2);
		ByteUtils.writeInt(prevSibling, header, 4, 4);
		ByteUtils.writeInt(nextSibling, header, 8, 4);
		headerDirty = true;
		bodyDirty = true;
		flushPending();
		return posInEntry;
	}

	/**
	 * Update link
	 * 
	 * @param idx
	 *            page whose link is written; -1 means none.
	 * @param pos
	 *            int new linked page.
	 * @param flag
	 *            true writes the previous link, false the next link.
	 * @throws SQLException
	 */
	private boolean updateChildLink(long idx, int pos, boolean flag)
			throws SQLException {
		// -1 marks no sibling. Offsets 4 and 8 are the previous and next fields of the header at
		// position idx.
		if (idx == -1)
			return false;

		((DataPage) block).store.writeIntAt(idx
				+ (flag ? 4 : 8), pos);
		block.removeCachedAt(idx);
		return true;
	}

	/**
	 * Initializes the parent key entry for pageId blocks created as a
	 * result of an insertion. It is equivalent to insertion into a node which
	 * is empty and whose header and body has not yet been initialized.
	 */
	private static final void initNode(PageIndexNode node, int nodeFlags, byte[] leftKeys,
			int leftOffset, long leftPage, byte[] rightKeys, int rightOffset, long rightPage) {
		// Write header slot.
		node.flags = nodeFlags;
		// Both slots carry the last key of each half, so each branch key is the largest below it.
		ByteUtils.writeInt(node.flags, node.header, 0, 2);
		node.entryCount = 2;
		ByteUtils.writeInt(node.entryCount, node.header, 2, 2);
		// Prev link is always nil for new root node.
		node.prevSibling = -1;
		ByteUtils.writeInt(node.prevSibling, node.header, 4, 4);
		node.nextSibling = -1;
		ByteUtils.writeInt(node.nextSibling, node.header, 8, 4);

		int index = 0;
		//write first slot of body
		ByteArrayUtil.copy(leftKeys, leftOffset, node.body, index, node.block.keyLength);
		index = index + node.block.keyLength;
		ByteUtils.putLong(leftPage, node.body, index, node.pointerSize);
		index = index + node.pointerSize;
		//write second slot of body
		ByteArrayUtil.copy(rightKeys, rightOffset, node.body, index, node.block.keyLength);
		index = index + node.block.keyLength;
		ByteUtils.putLong(rightPage, node.body, index, node.pointerSize);
	}

	/**
	 * Writes an index node header into a destination array.
	 */
	protected static final void writeHeader(byte[] dest, int nodeFlags, int count, int prev,
			int next) {
		ByteUtils.writeInt(nodeFlags, dest, 0, 2);
		ByteUtils.writeInt(count, dest, 2, 2);
		ByteUtils.writeInt(prev, dest, 4, 4);
		ByteUtils.writeInt(next, dest, 8, 4);
	}

	/**
	 * Builds the tree bottom-up from the sorted rows of byteWriter. Each slot is the key, padded
	 * with padByte or cut to dataLength, plus a 4-byte pointer. With a 4096-byte page and
	 * dataLength 16, a page holds 4084 / 20 = 204 slots.
	 */
	protected static final void bulkLoad(PageIndexNode root, ByteWriter byteWriter, int dataLength)
			throws SQLException {
		DataPage block = (DataPage) root.block;
		byte[] data = new byte[dataLength + 4];
		// Collects a key and page pointer for every written page, to build the level above.
		RecordSpool sort = new RecordSpool(data.length, byteWriter.getBufferSize(), 500);
		try {

		// Create the first bottommost leaf node block
		int pageId = -1;
		int flags = PageIndexNode.FLAG_DOUBLE;
		int entryCount = 0;
		int capacity = (block.pageSize - 12)
				/ data.length;
		int prev = -1, next = -1;

		byte[] key = new byte[512];
		byte[] body = new byte[block.pageSize];
		writeHeader(body, flags, entryCount, prev, next);
		for (int i = 0; i < byteWriter.getCount(); i++) {
			int keyLength = byteWriter.readKey(i, key);
			if(keyLength > dataLength){
				keyLength = dataLength;
			}else if(keyLength < dataLength){
				ByteArrayUtil.fill(data, keyLength,dataLength - keyLength, block.padByte);
			}
			
			System.arraycopy(key,0, data,0,keyLength);
			byteWriter.readEntry(i, data, dataLength);
			if (capacity > entryCount) { // insert this slot into body
				int slotOffset = 12 + (entryCount * data.length);
				ByteArrayUtil.copy(data, 0, body, slotOffset, data.length);
				entryCount++;
			} else { // save the body slots into single index page node block.
				int curent_pos;
				// The next page was allocated ahead so the previous header could link to it; it
				// becomes this page's position.
				if (next == -1)
					curent_pos = block.allocPage();
				else {
					curent_pos = next;
					block.removeCachedAt(curent_pos);
				}

				// Page is full so write out current node block.
				next = block.allocPage();
				writeHeader(body, flags, entryCount, prev, next);
				block.store.writeAt(curent_pos, body);
				prev = curent_pos;

				// start a new index block which deal with the next slots...
				ByteArrayUtil.clear(body, 12, body.length - 12);

				// Steps back one row: the row just placed on the full page gives its key as
				// separator, and the loop then retries the current row on the emptied page.
				i--;
				int temLength = byteWriter.readKey(i,
						key);
				if(temLength>dataLength){
					temLength=dataLength;
				}else if(temLength<dataLength){
					ByteArrayUtil.fill(data, temLength, dataLength-temLength,  block.padByte);
				}
				System.arraycopy(key,0, data, 0,temLength);
				ByteUtils.putLong(curent_pos, data,dataLength, 4);
				sort.append(data);
				// Begin from the first slot again
				entryCount = 0;
			}
		}

		// Get the last position of the root page.
		if (next == -1) {
			// No page was flushed, so the single leaf is the root. With no rows at all it is
			// written as an empty leaf.
			pageId = (int) root.position;
			flags |= PageIndexNode.FLAG_SINGLE;
		} else {
			// The last leaf goes to the page allocated ahead, and its last key is carried up.
			pageId = next;
			next = -1;
			ByteUtils.putLong(pageId, data, dataLength, 4);
			sort.append(data);
		}

		writeHeader(body, flags, entryCount, prev, next);
		block.store.writeAt(pageId, body);

		// create upper layer node blocks...
		if (sort.size() > 0) {
			flags = 0;
			// Each pass builds one level from the entries the previous pass appended. It ends when
			// a pass appends nothing, that is, when the level fit in the root page.
			for (int start = 0, end; (end = sort.size()) > start; start = end) {
				// Clear the whole page body.
				prev = -1;
				next = -1;
				entryCount = 0;
				ByteArrayUtil.clear(body, 12, body.length - 12);
				for (int i = start; i < end; i++) {
					sort.get(i, data);
					if (capacity > entryCount) {
						int dstPos = 12 + (entryCount * data.length);
						// Insert the current body into node.
						ByteArrayUtil.copy(data, 0, body, dstPos, data.length);
						entryCount++;
					} else {
						int curent_pos;
						if (next == -1)
							curent_pos = block.allocPage();
						else {
							curent_pos = next;
							block.removeCachedAt(curent_pos);
						}

						// Allocate a new index page
						next = block.allocPage();
						// Flush current body into file and clear for next page.
						writeHeader(body, flags, entryCount, prev, next);
						block.store.writeAt(curent_pos, body);
						prev = curent_pos;

						// start a new index block which deal with the next slots...
						ByteArrayUtil.clear(body, 12, body.length - 12);

						sort.get(i - 1, data);
						ByteUtils.putLong(curent_pos, data,
								dataLength, 4);
						sort.append(data);
						entryCount = 0;
						// Retries entry i on the emptied page after entry i-1 was carried up with
						// this page's position.
						i--;
					}
				}

				if (next == -1) {
					pageId = (int) root.position;
					flags |= PageIndexNode.FLAG_SINGLE;
				} else {
					pageId = next;
					next = -1;
					ByteUtils.putLong(pageId, data, dataLength, 4);
					sort.append(data);
				}

				writeHeader(body, flags, entryCount, prev, next);
				block.store.writeAt(pageId, body);
			}
		}

		} finally {
			sort.close();
		}
	}

	/**
	 * get a new allocate position. then insert the page head
	 * @param flags int
	 * @param keyData byte[] , first key value of new page.
	 * @param fStart int , pointer stored with the key.
	 * @param prev int , previous page value
	 * @param next int , next page value
	 * @return int , new page int 
	 * @throws SQLException
	 */
	private int allocatePage(int flags, byte[] keyData, int fStart,
			int prev, int next) throws SQLException {
		// Writes a fresh page with at most one slot and returns its position; null keyData gives
		// an empty page.
		DataPage block = (DataPage) this.block;
		byte[] body = new byte[block.pageSize];
		writeHeader(body, flags, keyData == null ? 0 : 1, prev, next);
		if (keyData != null) {
			//copy the key value to page body
			ByteArrayUtil.copyInto(keyData, body, 12, block.keyLength);
			//write the pointer after the key
			ByteUtils.putLong(fStart, body, 12 + block.keyLength,
					pointerSize);
		}

		int i = block.allocPage();
		block.store.writeAt(i, body);
		return i;
	}

	/**
	 * Recursively inserts a key with its record pointer into the leaf
	 * below this node. Returns false when a duplicate key is rejected in
	 * mode 2.
	 */
	protected boolean insertKey(byte[] key, int value) throws SQLException {
		int order;
		DataPage b = (DataPage) block;
		int keyDataLength = b.slotSize; 
		int flags = (this.flags & FLAG_DOUBLE) != 0 ? 1 : 0;
		
		/*
		 * Search for key position with binary search because key nodes are sorted.
		 */
		int idx;
		// A unique index looks for the first equal key and marks a hit with order 0; otherwise the
		// key goes after any equal keys.
		if (b.isUnique()) {
			idx = ByteArrayUtil.binarySearch(body, 0, entryCount,keyDataLength, key);
			order = 0;
		} else {
			idx = ByteArrayUtil.binarySearchUpper(body, 0, entryCount, keyDataLength, key);
			order = 1;
		}

		// Not found: -l-1
		if (idx < 0) {
			idx = (-1) - idx;
			order = 1;
		}

		int off = idx * keyDataLength;
		int firstCompare = -1;

		/**
		 * Check whether the Key data is same as the previous key data
		 */
		if (idx > 0 && b.isUnique()){
			// At the end of the node this result becomes order, so a last key equal to the new key
			// counts as a duplicate.
			firstCompare = b.compareRange(body, off - keyDataLength,
					b.keyLength, key);

			if(idx==this.entryCount){
				order = firstCompare;
			}
		}

		if (flags != 0) { // Leaf node
			// Integer.MAX_VALUE and Integer.MIN_VALUE from compareKey count as equal, like 0, and
			// only a unique index rejects them. Mode 2 returns false; any other mode throws
			// 143360.
			if (order != 0 && order != Integer.MAX_VALUE && order != Integer.MIN_VALUE || !b.isUnique()) {
				insertAt(off, key, value);
				return true;
			}
	
			if (b.tableType == 2) {
				return false;
			}
	
			throw ErrorFactory.create("Failed to insert a duplicate key of Record "+ value,143360);
		}
		if(entryCount==0){ //cannot find a suitable node. add a new node.
			insertAt(off, key,allocatePage(FLAG_DOUBLE, key, value, -1, -1));
			return true;
		}
		// Adjust position and offset if mean points just past end
		if (idx == this.entryCount && order == 0) {
			idx--;
			off -= keyDataLength;
		}

		/**
		 * Find the child to insert into. When the key goes past the end,
		 * the last key of each node on the way down is extended to it.
		 */
		PageIndexNode tem = null;
		// Past every branch key: each last slot on the way down is raised to the new key and
		// flushed, which keeps branch keys the largest below them, until a leaf or an empty child
		// is reached.
		if (idx >= this.entryCount) {
			tem = this;
			while (true) {
				int curs = (tem.entryCount - 1)*(block.keyLength+tem.pointerSize);
				ByteArrayUtil.copyInto(key, tem.body, curs, tem.block.keyLength);
				tem.bodyDirty = true;
				tem.flushPending();

				// Advance to child and recurse.
				tem = getOrCreateChild(tem, ByteUtils.getInt(tem.body,
				curs + block.keyLength,tem.pointerSize),
				curs);
				
				if (tem.entryCount <= 0 || (tem.flags & FLAG_DOUBLE) != 0){
					break;
				}
			}
		} else {
			tem = getOrCreateChild(this, ByteUtils.getInt(
				body, off + block.keyLength, pointerSize),off);

			// The previous branch key equals the new key, so if the chosen child starts above it,
			// the key belongs under the previous slot.
			if(order > 0 && firstCompare==0){
				if(block.compareRange(tem.body, 0,block.keyLength, key)>0){
					off = off - keyDataLength;
					
					tem = getOrCreateChild(this, ByteUtils.getInt(
						body, off + block.keyLength, pointerSize),off);
				}
			}
		}
		

		return tem.insertKey(key, value);
	}

	/**
	 * remove a node slot from current block.
	 * if current node is empty then order parent remove the slot and 
	 * reclaim the node by add it into file's empty block link.
	 * @param offPos
	 *            int
	 * @throws SQLException
	 */
	private void removeEntry(int offPos) throws SQLException {
		// Later slots shift one slot left. A non-root node that empties is unlinked from both
		// siblings, put at the head of the free list, and removed from its parent, which may empty
		// in turn. The root stays even when empty.
		int p = ((DataPage) block).slotSize;
		ByteArrayUtil.copy(body, offPos + p, body, offPos, p * (entryCount - 1)
				- offPos);
		entryCount = entryCount - 1;
		ByteUtils.writeInt(entryCount, header, 2, 2);
		if (parent != null && entryCount == 0) {
			updateChildLink(prevSibling, nextSibling, false);
			updateChildLink(nextSibling, prevSibling, true);
			int idxInParent = findIndexInParent();
			((DataPage) block).setFreeListHead((int) position);
			block.removeCached(this);

			((PageIndexNode) parent).removeEntry(idxInParent);
			((PageIndexNode) parent).flushPending();
		}
		headerDirty = true;
		bodyDirty = true;
		flushPending();
	}

	/**
	 * Deletes a key and pageId associated with it.
	 */
	protected boolean deleteKey(byte[] key, int recordId) throws SQLException {
		return deleteFromNode(key, ByteUtils.toBytes(recordId),recordId);
	}

	/**
	 * Removes the one slot whose key and stored pointer both match, comparing the pointer as the
	 * bytes of recordId. Returns false when nothing was removed.
	 */
	private boolean deleteFromNode(byte[] key, byte[] pointerBytes, int recordId)
			throws SQLException {
		DataPage block = (DataPage) this.block;
		// Key nodes are sorted, so start with a binary search.
		boolean leaf = (flags & FLAG_DOUBLE) != 0;
		int slotLen = block.slotSize;

		/**
		 * Search for key position, and return mean.
		 */
		int b = ByteArrayUtil.binarySearch(body, 0, entryCount, slotLen, key);
		int k = entryCount;
		if (b < 0) {
			b = (-1) - b;
		}
		if (block.isUnique() && b < entryCount) {
			k = b + 1;
		}

		int flags = 0;
		int bodyOffset = b * slotLen;
		// In a branch, a child is tried when its key is not below the search key. Only a larger
		// key that failed to delete ends the search, since equal keys can span children.
		for (int n = b; n < k; n++) {
			int rc = block.compareFrom(body, bodyOffset, key);
			/*
			 * Either slot must be same as key in leaf, or child must
			 * return true in recursive call below in non-leaf node.
			 */
			if (leaf) {
				// A larger key ends the search; an equal key with another pointer passes on to the
				// next slot.
				if (rc > 0) {
					return false;
				} else if (rc != 0) {
					// step to next element.
					bodyOffset += slotLen;
					continue;
				}
				
				// Match first segment of key, now test the data pointer
				
				int t2 = ByteArrayUtil.compare(body,
						bodyOffset + block.keyLength, pointerBytes.length, pointerBytes);
				if (t2 == 0) {
					// Found match: delete slot from node.
					removeEntry(bodyOffset);
					return true;
				}
			} else if (rc >= 0 && getOrCreateChild(this, ByteUtils
					.getInt(body, bodyOffset + block.keyLength,
							pointerSize), bodyOffset).deleteFromNode(key, pointerBytes, recordId)) {
				// Deletion handled by child recursion.
				return true;
			} else if (rc > 0) {
				// Current slot is greater than search key => give up.
				return false;
			}
			bodyOffset += slotLen;
		}
		return false;
	}
}
