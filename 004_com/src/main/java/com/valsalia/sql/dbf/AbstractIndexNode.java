/*
 * Handles one page of an on-disk index tree and is kept in a cache as a CacheEntry. Each node
 * knows its tree, its parent, its page number and its depth, and a child node is refused if its
 * page equals its parent's or if it lies deeper than MAX_DEPTH. Subclasses load the page, walk its
 * records, and insert or delete keys. The static compareKey/searchKey pair turns a search key and
 * the bound pairs in maxMin into a result code. flush writes back only the header or data part
 * that is marked dirty.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayOps;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.IntCallback;
import com.dorlafen.global.IntList;
import com.valsalia.expression.Expression;
import com.valsalia.global.CacheEntry;
import com.valsalia.sql.KeyMatcher;

import java.sql.SQLException;

abstract class AbstractIndexNode extends CacheEntry {

	/**
	 * Shared by every node of one index; a child copies it from its parent.
	 */
	protected DbfIndex tree;

	protected AbstractIndexNode parent = null;

	protected byte[] header;

	/**
	 * Set by subclasses when header bytes change; flush reads this flag and clears it after
	 * writing.
	 */
	protected boolean headerDirty = false;

	protected byte[] data;

	protected boolean dataDirty = false;

	protected int pageNumber = 0;

	protected int keyCount = 0;

	protected short pointerSize = 4;

	/**
	 * Limit on node depth below the root; the child constructor throws once depth exceeds it.
	 */
	protected final static int MAX_DEPTH = 512;
	private int depth = 0;

	protected AbstractIndexNode(DbfIndex tree) {
		super();
		this.tree = tree;
		// A root node takes its page number from tree.status and keeps depth 0.
		pageNumber = tree.status;
	}

	protected AbstractIndexNode(AbstractIndexNode parent, int pageNumber)
			throws SQLException {
		super();
		this.parent = parent;
		this.tree = parent.tree;
		this.pageNumber = pageNumber;
		// Depth counts from the root, so a root's child has depth 1 and a grandchild has depth 2.
		depth = parent.depth + 1;

		// A child naming its parent's own page, or a chain of more than 512 levels, means the page
		// links loop; an error asking for a reindex is raised instead of descending further.
		if ((pageNumber == parent.pageNumber) || (depth > MAX_DEPTH)) {
			throw ExceptionFactory.create("Please reindex index expression "
					+ tree.expression + ": Found some recursive information at:"
					+ parent.pageNumber, 143360);
		}
	}

    protected abstract void loadNode() throws SQLException;

    /**
     * Except for operators 38, 39, 93 and 96, at most maxMin[0].length bytes are compared, so a
     * shorter search key acts as a prefix. maxMin holds pairs at slot keyIndex * 2 + sideIndex.
     * The search starts mid-list, except operator 39 which starts at the first pair: 6 slots give
     * 3 pairs, start 1, range 0..2.
     */
    protected final static int compareKey(DbfIndex table, byte[] key,
                                          int fromIndex, int length,
                                          byte[][] maxMin, int sideIndex,
                                          final Expression expression) throws SQLException {
        switch (expression.operator) {
        case 38:
        case 39:
        case 93:
        case 96:
            break;
        default:
            if (length > maxMin[0].length) {
                length = maxMin[0].length;
            }
        }
        return searchKey(table, key, fromIndex, length, maxMin,
                         sideIndex, expression,
                         expression.operator == 39 ? 0 : (maxMin.length / 2 - 1) / 2, 0,
                         maxMin.length / 2 - 1);
    }

    private final static int searchKey(DbfIndex table, byte[] key,
                                       int fromIndex, int length,
                                       byte[][] maxMin, int sideIndex,
                                       final Expression expression, int keyIndex,
                                       int rangeMin, int rangeMax) throws
        SQLException {

        // Operator 96 yields 1 without comparing anything.
        if (expression.operator == 96) {
            return 1;
        } else if (expression.operator == 93) {
            // An odd side slot yields 1. An even slot stores the first key it sees. A later key
            // that differs overwrites the stored bytes and yields 1, and an equal key yields 0, so
            // repeats of the last stored key are reported once.
            if ( (sideIndex % 2) == 1) {
                return 1;
            } else { // 只有偶数侧才需要拷贝键值
                if (maxMin[keyIndex * 2 + sideIndex] == null) {
                    maxMin[keyIndex * 2 + sideIndex] = ArrayOps.slice(key,
                        fromIndex, length);
                } else {
                    // MdxIndex keys are compared by compareKeyBytes; other index kinds compare raw
                    // bytes.
                    int c = table instanceof MdxIndex ?
                        compareKeyBytes(table, key, fromIndex, length,
                                        maxMin[keyIndex * 2 + sideIndex]) :
                        ArrayOps.compare(key, fromIndex, length,
                                        maxMin[keyIndex * 2 + sideIndex]);
                    if (c != 0) {
                        ArrayOps.copy(key, fromIndex,
                                        maxMin[keyIndex * 2 + sideIndex], 0,
                                        length);
                    } else {
                        return 0;
                    }
                }
                return 1;
            }
        }

        byte[] value = maxMin[keyIndex * 2 + sideIndex];
        int c = table instanceof MdxIndex ?
            compareKeyBytes(table, key, fromIndex, length, value) :
            ArrayOps.compare(key, fromIndex, length, value);

        // Only a descending NtxIndex reverses the order: results 2 and 4 swap below, and the
        // default branch uses matchReversed.
        boolean reversed = table.descending[0] &&
            (table instanceof NtxIndex);
        switch (expression.operator) {
        case 36:
            // An equal key of full keyLength accepts at once. An equal prefix, or c equal to
            // Integer.MAX_VALUE, is decided by evaluating the operand on the key bytes cut to
            // keyLength.
            if ( (c == 0) && (length == table.keyLength)) {
                return 1;
            }
            else if ( (c == 0) || (c == Integer.MAX_VALUE)) {
                byte[] bytes = ArrayOps.slice(key, fromIndex,
                    table.keyLength);
                Boolean result;

                // CdxIndex kinds 0 to 2 pass the key bytes through invertMap with defaultValue
                // before evaluation.
                if (table instanceof CdxIndex) {
                    CdxIndex dbf = (CdxIndex) table;
                    switch (dbf.kind) {
                    case 0:
                    case 1:
                    case 2:
                        result = Expression.evaluate(
                                        CdxIndex.invertMap(bytes, dbf.defaultValue),
                                        (Object[]) expression.operand, 32,
                                        null);
                        break;
                    // CdxIndex kinds above 2 accept without evaluating.
                    default:
                        return 1;
                    }
                } else {
                    result = Expression.evaluate(bytes,
                                        (Object[]) expression.operand, 32,
                                        null);
                }

                // Any result other than Boolean true, including null, gives 0.
                if ( (result instanceof Boolean) &&
                    ( (Boolean) result).booleanValue()) {
                    return 1;
                } else {
                    return 0;
                }
            } else if (c > 0) {
                return reversed ? 4 : 2;
            }
            return reversed ? 2 : 4;
        case 38:
            if ( (c == 0) || (c == Integer.MAX_VALUE)) {
                return 1;
            } else {
                // Binary search over pair indexes: c > 0 moves the lower bound above keyIndex,
                // otherwise the upper bound moves below it. With 3 pairs, a start at 1 and c > 0,
                // the range becomes 2..2 and the search recurses at pair 2.
                if (c > 0) {
                    rangeMin = keyIndex + 1;
                } else {
                    rangeMax = keyIndex - 1;
                }
                int n = (rangeMin + rangeMax) / 2;
                // The search stops when the range is empty or the midpoint would repeat the
                // current pair.
                if ( (rangeMin <= rangeMax) && (n != keyIndex)) {
                    return searchKey(table, key, fromIndex, length,
                        maxMin, sideIndex, expression, n, rangeMin, rangeMax);
                }

                // 无子结点
                if (c > 0) {
                    // With no match, a key beyond the last pair gives 2 and a key before the first
                    // pair gives 4 (swapped when reversed). A key falling between pairs gives 0.
                    return (keyIndex >= (maxMin.length / 2 - 1)) ?
                        (reversed ? 4 : 2)
                        : 0;
                } else {
                    return (keyIndex <= 0) ?
                        (reversed ? 2 : 4)
                        : 0;
                }
            }
        case 39:
            if ( (c == 0) || (c == Integer.MAX_VALUE)) {
                return 1;
            } else {
                // Linear scan from pair 0 upward while c >= 0. A key below the current pair gives
                // 4 (2 if reversed). At the last pair, c > 0 gives 2 (4 if reversed), otherwise 1.
                if (keyIndex < rangeMax) {
                    if (c >= 0) {
                        return searchKey(table, key, fromIndex, length,
                            maxMin, sideIndex, expression, keyIndex + 1, rangeMin,
                            rangeMax);
                    } else {
                        return reversed ? 2 :
                            4;
                    }
                } else {
                    if (c > 0) {
                        return reversed ? 4 : 2;
                    } else {
                        return 1;
                    }
                }
            }
        default:
            // Every other operator maps c to a result through KeyMatcher.
            return reversed ? KeyMatcher.matchReversed(c, expression.operator) :
                KeyMatcher.match(c, expression.operator);
        }
    }

	protected final static int compareKeyBytes(DbfIndex table,
			byte[] key, final int fromIndex, int length, byte[] maxValue) {

		int c, type;
		// The value from countRecords picks the method. 91 compares raw bytes over both full
		// lengths, 2 uses compareStrings, and anything else uses KeyCollator with fieldLength.
		if ((type = table.countRecords()) == 91) {
			c = ArrayOps.compare(key, fromIndex, length, maxValue, 0,
					maxValue.length);
		} else if (type == 2) {
			c = compareStrings(key, fromIndex, maxValue, 0);
		} else {
			c = KeyCollator.compare(table.fieldLength, key, fromIndex,
					length, maxValue, 0, maxValue.length);
		}
		return c;
	}

	private final static int compareStrings(byte[] array1, int offset1,
			byte[] array2, int offset2) {

		// Reads byte 0, byte 1 and 10 bytes from offset 2 of each array, ignoring length. When
		// byte 1 is -3 on one side only, that side sorts first. When both are -3, a smaller byte 0
		// sorts after, and an equal byte 0 inverts the 10-byte comparison.
		if ((array1[offset1 + 1] == -3)
				|| (array2[offset2 + 1] == -3)) {
			if (array1[offset1 + 1] == array2[offset2 + 1]) {
				if (array1[offset1] == array2[offset2]) {
					return -ArrayOps.compare(array1, offset1 + 2, 10,
							array2, offset2 + 2, 10);
				} else if (array1[offset1] < array2[offset2]) {
					return 1;
				} else {
					return -1;
				}
			}
			if (array1[offset1 + 1] == -3) {
				return -1;
			} else {
				return 1;
			}
		} else {
			// Otherwise byte 0 decides the order, and the 10 bytes from offset 2 break a tie.
			if (array1[offset1] == array2[offset2]) {
				return ArrayOps.compare(array1, offset1 + 2, 10, array2,
						offset2 + 2, 10);
			} else if (array1[offset1] < array2[offset2]) {
				return -1;
			} else {
				return 1;
			}
		}
	}

	protected final IntList buildKeyBuffer() throws SQLException {
		IntList buffer = new IntList(20);
		writeKey(buffer);
		// Reversal applies to descending trees other than NtxIndex, the complement of the reversed
		// case in searchKey.
		if (tree.descending[0] && !(tree instanceof NtxIndex)) {
			buffer.reverse();
		}
		return buffer;
	}

	protected abstract void writeKey(IntList keyBuffer) throws SQLException;

	protected abstract void scanRecords(IntCallback connection,
			final Expression expression, byte[][] maxMin,
			int indexFieldLength) throws SQLException;

	protected abstract boolean deleteKey(byte[][] maxMin, int newRecordValue)
			throws SQLException;

	protected abstract boolean insertKey(byte[][] maxMin, int newRecordValue)
			throws SQLException;

	protected final boolean flush() throws SQLException {
		// Whatever tree.advance returns is the result unless a write follows, which forces true.
		boolean result = tree.advance(headerDirty || dataDirty);
		// 当结点中的头不脏且数据也不脏时，则不刷新。当数据发生了修改时，则执行刷新动作
		if (headerDirty && dataDirty) {
			// When both parts are dirty, one call writes header and data at pageNumber.
			tree.getFile().write(pageNumber, header, data);
			headerDirty = false;
			dataDirty = false;
			result = true;
		} else if (headerDirty) {
			tree.getFile().write(pageNumber, header); // 只写入header
			headerDirty = false;
			result = true;
		} else if (dataDirty) {
			// Data alone is written at pageNumber + header.length, so header must be set even when
			// only data changed.
			tree.getFile().write(pageNumber + header.length, data);
			dataDirty = false;
			result = true;
		}
		return result;
	}

}
