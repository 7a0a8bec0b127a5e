/*
 * Builds a set of header blocks from the leading rows of a RowSource and then looks blocks up by
 * their text. buildBlocks fills mainBlocks with the blocks found in each row. Any block that
 * encloses a block of the following row is also put into extraBlocks as that block's parent, and
 * child and parent are linked both ways. findIndex resolves a name against mainBlocks, then
 * extraBlocks, then as a slash-separated path below an extra block, and getBlock turns the
 * resulting index back into a block. buildBlocks must therefore run before any lookup, and
 * successful exact-name lookups are cached in nameIndex.
 */
package com.dorlafen.parser2;

import com.dorlafen.global.ByteFormatter;
import com.dorlafen.global.IntKeyHashMap;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectIntHashMap;

import java.sql.SQLException;

public class BlockFinder {
	/**
	 * Blocks collected by buildBlocks, sorted before being stored; parents stay in this list as
	 * well as in extraBlocks.
	 */
	private ObjectArrayList mainBlocks;
	/**
	 * Blocks that gained children during buildBlocks; it stays null when no block got a child,
	 * which findIndexIn treats as an empty list.
	 */
	private ObjectArrayList extraBlocks;
	/**
	 * Cache from name to the index found by an exact search; getWithHash gives Integer.MIN_VALUE
	 * when the name is not cached.
	 */
	private ObjectIntHashMap nameIndex = new ObjectIntHashMap(12, true);

	public int getMainSize() {
		return this.mainBlocks.size();
	}

	/**
	 * Drops blocks with null text from the end of mainBlocks, stopping at the first one with text,
	 * so empty blocks in the middle remain.
	 */
	public void removeTrailingEmpty() {
		for (int i = this.mainBlocks.size() - 1; i >= 0; i--) {
			if ((((com.dorlafen.parser2.TextBlock) this.mainBlocks.get(i)).text == null))
				this.mainBlocks.removeAt(i);
			else
				break;
		}
	}

	public com.dorlafen.parser2.TextBlock getBlock(int index) {
		// indices from 100500 on address the extra blocks
		if (index >= 100500)
			return (com.dorlafen.parser2.TextBlock) this.extraBlocks.get(index - 100500);
		// Negative indices, including the Integer.MIN_VALUE that findIndex uses for not found, and
		// indices past the end give null.
		if (index >= 0 && index < this.mainBlocks.size()) {
			return (com.dorlafen.parser2.TextBlock) this.mainBlocks.get(index);
		}
		return null;
	}

	public com.dorlafen.parser2.TextBlock getBlockByName(int ds, String name) {
		return getBlock(findIndex(ds, name, null));
	}

	/**
	 * Returns the integer x of a main block; for an extra-block index or a miss it returns the
	 * index itself (100500 or more, or Integer.MIN_VALUE), so callers must check the range before
	 * treating the result as a position.
	 */
	public int getXByName(int ds, String name, String separator) {
		int index = findIndex(ds, name, separator);
		if (index >= 0 && index < this.mainBlocks.size()) {
			return ((com.dorlafen.parser2.TextBlock) this.mainBlocks.get(index)).getX();
		}
		return index;
	}

	public int findIndex(int ds, String name, String separator) {
		int index = this.nameIndex.getWithHash(ds, name);
		// On a cache miss the exact search runs first and only its hits are cached; the looser
		// separator search runs only when it fails, so separator-based results are recomputed on
		// every call.
		if (index == Integer.MIN_VALUE) {
			index = findBlockIndex(name, null);
			if (index >= 0)
				this.nameIndex.put(name, index);
			else if (separator != null)
				index = findBlockIndex(name, separator);
		}
		// Every negative result collapses to Integer.MIN_VALUE.
		return index < 0 ? Integer.MIN_VALUE : index;
	}

	/**
	 * Search order is exact text in mainBlocks, then in extraBlocks (offset by 100500), then a
	 * path: for "Total/Q1", "Total" is looked up among extra blocks and "Q1" among its children,
	 * and if that fails the tail is split once more so "A/B/C" can reach a grandchild. A slash as
	 * first or last character disables the path step.
	 */
	private int findBlockIndex(String name, String separator) {
		int index = findIndexIn(this.mainBlocks, name, separator);
		if (index < 0) {
			index = findIndexIn(this.extraBlocks, name, separator);
			if (index >= 0)
				index = 100500 + index;
			else {
				String head = null;
				String tail = null;
				int slash = name.indexOf('/');
				if ((slash > 0) && (slash < name.length() - 1)) {
					head = name.substring(0, slash);
					tail = name.substring(slash + 1);
					int pos = findIndexIn(this.extraBlocks, head, separator);
					if (pos >= 0) {
						com.dorlafen.parser2.TextBlock block = (com.dorlafen.parser2.TextBlock) this.extraBlocks.get(pos);
						int childIndex = findIndexIn(block.children, tail, separator);
						if (childIndex >= 0) {
							block = (com.dorlafen.parser2.TextBlock) block.children.get(childIndex);
							// A resolved block without children is a leaf and is reported by its
							// position in mainBlocks; one with children is reported by its
							// extraBlocks position plus 100500.
							if (block.children == null)
								index = this.mainBlocks.indexOf2(block);
							else {
								pos = this.extraBlocks.indexOf2(block);
								if (pos >= 0)
									index = 100500 + pos;
							}
						} else {
							// Second level: the remaining tail is split again at its first slash
							// under the same first/last rule.
							slash = tail.indexOf(47);
							if ((slash > 0) && (slash < tail.length() - 1)) {
								head = tail.substring(0, slash);
								tail = tail.substring(slash + 1);
								pos = findIndexIn(block.children, head, separator);
								if (pos >= 0) {
									block = (com.dorlafen.parser2.TextBlock) block.children.get(pos);
									if (block.children != null) {
										pos = findIndexIn(block.children, tail, separator);
										if (pos >= 0) {
											block = (com.dorlafen.parser2.TextBlock) block.children.get(pos);
											if (block.children == null)
												index = this.mainBlocks.indexOf2(block);
											else {
												pos = this.extraBlocks.indexOf2(block);
												if (pos >= 0)
													index = 100500 + pos;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return index;
	}

	/**
	 * Linear, case-insensitive search in list order returning the first match, or -1 when nothing
	 * matches or the list is null.
	 */
	private static int findIndexIn(ObjectArrayList list, String name,
			String separator) {
		if (list != null) {
			int capacity = list.size();
			for (int i = 0; i < capacity; i++) {
				com.dorlafen.parser2.TextBlock first = (com.dorlafen.parser2.TextBlock) list.get(i);
				if (name.equalsIgnoreCase(first.getText()))
					return i;
				if (separator != null) {
					String str1 = first.getText().toString();
					String str2 = replaceSeparators(str1, separator);
					// The identity test skips the comparison when replaceSeparators handed back
					// its argument because no branch ran, since that text was already compared
					// above.
					if (str2 != str1 && str2.equalsIgnoreCase(name))
						return i;
					// The last try removes spaces before normalizing: "Net Sales-Q1" with
					// separator "_" gives "NetSales_Q1", while the previous try gives
					// "Net_Sales_Q1".
					if (!separator.equals(" ") && (str1.indexOf(' ') >= 0)
							&& (replaceSeparators(ByteFormatter.replace(str1, " ",
									""), separator).equalsIgnoreCase(name)))
						return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Caches rs.isDirty per column for one buildBlocks call; comparing with Boolean.TRUE by
	 * reference works because only the two Boolean constants are stored.
	 */
	private static final boolean isEnabledCached(IntKeyHashMap cache,
			RowSource rs, int enabledIndex) {
		Boolean b = (Boolean) cache.get(enabledIndex);
		if (b == null) {
			b = rs.isDirty(enabledIndex) ? Boolean.TRUE : Boolean.FALSE;
			cache.put(enabledIndex, b);
		}
		return b == Boolean.TRUE;
	}

	/**
	 * Reads each row from startRow and, within it, blocks from startColumn on until fetchRow
	 * returns null, skipping columns for which isDirty is true and collapsing adjacent sameAs
	 * blocks. The first row and each row whose block count differs from the previous row's are
	 * added. The first row with an equal count ends the scan and its index is returned: rows 0 and
	 * 1 added, row 2 equal, so i drops to 1 and 2 is returned. Reaching endRow returns endRow + 1.
	 */
	public static int buildBlocks(BlockFinder finder, RowSource rs, int startRow,
			int endRow, int startColumn, Object context, boolean fetchOption) throws SQLException {
		ObjectArrayList extraBlocks = new ObjectArrayList();
		ObjectArrayList mainBlocks = new ObjectArrayList();

		IntKeyHashMap enableCache = new IntKeyHashMap();

		ObjectArrayList last = null;
		int i = startRow;
		loop1: while (i < endRow) {
			int j = startColumn;
			com.dorlafen.parser2.TextBlock last2 = null;
			ObjectArrayList cur = new ObjectArrayList();
			while (true) {
				if (isEnabledCached(enableCache, rs, j))
					j++;
				else {
					com.dorlafen.parser2.TextBlock block;
					if ((block = rs.fetchRow(i, j, context, fetchOption)) == null) {
						if ((last == null) || (last.size() != cur.size())) {
							for (int k = 0; k < cur.size(); k++) {
								com.dorlafen.parser2.TextBlock f = findContaining(last,
										(com.dorlafen.parser2.TextBlock) cur.get(k));
								// A block with the same span as its enclosing block from the
								// previous row is dropped; otherwise it becomes a main block, and
								// the enclosing block becomes its parent.
								if ((f == null) || (!f.sameAs( (com.dorlafen.parser2.TextBlock) cur.get(k)))) {
									mainBlocks.append(cur.get(k));
									if (f != null) {
										// Only the first child moves the parent into extraBlocks,
										// so each parent is appended once.
										if (f.children == null) {
											f.children = new ObjectArrayList();
											mainBlocks.indexOf(f);
											extraBlocks.append(f);
										}
										f.children.append(cur.get(k));
										((com.dorlafen.parser2.TextBlock) cur.get(k)).parent = f;
									}
								}
							}
							last = cur;
							i++;
							continue loop1;
						}
						// Stepping back makes the returned i + 1 equal this row's index.
						i--;
						break loop1;
					}
					if (!block.sameAs(last2)) {
						cur.append(block);
						last2 = block;
					}
					j++;
				}
			}
		}
		if (extraBlocks.size() > 0)
			finder.extraBlocks = extraBlocks;
		// TextBlock.compareTo orders by x, then by width, both with a 0.0001 tolerance.
		mainBlocks.sort();
		finder.mainBlocks = mainBlocks;
		return i + 1;
	}

	/**
	 * Returns the first valid block in list order whose span encloses b, or null for a null list
	 * or no match.
	 */
	public static com.dorlafen.parser2.TextBlock findContaining(ObjectArrayList list,
			com.dorlafen.parser2.TextBlock b) {
		com.dorlafen.parser2.TextBlock result = null;
		if (list != null) {
			int capacity = list.size();
			for (int i = 0; i < capacity; i++) {
				result = (com.dorlafen.parser2.TextBlock) list.get(i);
				if (result.valid && result.contains(b))
					break;
				result = null;
			}
		}
		return result;
	}

	/**
	 * Replaces each space, underscore and hyphen with separator unless it is that same character,
	 * so "a b-c" with "." becomes "a.b.c"; a null separator returns str unchanged.
	 */
	public static String replaceSeparators(String str, String separator) {
		if (separator != null) {
			if (!separator.equals(" ") && (str.indexOf(' ') >= 0))
				str = ByteFormatter.replace(str, " ", separator);
			if (!separator.equals("_") && (str.indexOf('_') >= 0))
				str = ByteFormatter.replace(str, "_", separator);
			if (!separator.equals("-") && (str.indexOf('-') >= 0))
				str = ByteFormatter.replace(str, "-", separator);
		}
		return str;
	}

}
