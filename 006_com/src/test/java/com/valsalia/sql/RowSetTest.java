package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlafen.global.IntList;
import com.valsalia.global.BitSet;
import org.junit.jupiter.api.Test;

/**
 * Row sets from rowid conditions, and the cursors that join them.
 */
class RowSetTest {

	private static IntList rows(RowIterator it) {
		IntList out = new IntList();
		it.writeTo(out);
		return out;
	}

	@Test
	void scopesBecomeRowListsOrRowSets() throws Exception {
		// <> 5 within 1..10 leaves 1-4 and 6-10: a set, without 5
		RowIterator notFive = RowidRangeResult.ofScope("t", RowidRangeResult.scopeSingle(1, 10, 1035, 5));
		assertTrue(notFive instanceof RowidRangeResult);
		IntList r = rows(notFive);
		assertEquals(9, r.size());
		assertFalse(r.contains(5));
		assertEquals(10, r.get(8));

		// in (7, 3, 7) gives two rows, listed one by one
		RowIterator in = RowidRangeResult.ofScope("t", RowidRangeResult.scopeOp(1, 10, 1081, new int[] { 7, 3, 7 }));
		assertTrue(in instanceof ResultRows);
		assertEquals("[3, 7]", java.util.Arrays.toString(rows(in).toArray()));

		// > 8 past the last row 6 is empty
		assertEquals(0, rows(RowidRangeResult.ofScope("t", RowidRangeResult.scopeSingle(1, 6, 1031, 8))).size());
		// <= 100 keeps the six rows there are
		assertEquals(6, rows(RowidRangeResult.ofScope("t", RowidRangeResult.scopeSingle(1, 6, 1034, 100))).size());
	}

	@Test
	void cursorsWalkAndIntersect() throws Exception {
		BitSet bits = new BitSet(64);
		bits.add(2);
		bits.add(40);
		bits.add(5);
		RowCursor cursor = new RowCursor(bits, true);
		assertEquals(3, cursor.getCardinality());
		assertTrue(cursor.move(1));
		assertEquals(2, cursor.getInt());
		assertTrue(cursor.move(2));
		assertEquals(40, cursor.getInt());
		assertFalse(cursor.move(1));

		// a change copies the shared bits first
		cursor.truncate(7);
		assertFalse(bits.contains(7));
		IntList shared = new IntList();
		RowCountTracker seven = new RowCountTracker();
		seven.count = 7;
		new BitSetIndex(shared, true, 0).process(seven);
		assertEquals(0, shared.size());
		com.valsalia.collection.IntVector sharedBytes = new com.valsalia.collection.IntVector(4);
		BinaryVisitor value = new BinaryVisitor();
		value.data = new byte[] { 1 };
		new BinaryColumn(sharedBytes, true, 0).process(value);
		assertEquals(0, sharedBytes.size());

		RowIterator set = RowidRangeResult.ofScope("t", RowidRangeResult.scopePair(1, 50, 1078, 3, 40));
		SequenceCursor joined = RowCursor.intersectWith(new RowCursor(bits, true), ((RowidRangeResult) set).rowids);
		assertEquals(2, ((RowCursor) joined).getCardinality());
		SequenceCursor both = BitSetIndex.combine(new BitSetIndex(rows(set), false, 0),
				(BinaryValue) set.createCursor(80));
		assertEquals(38, both.size());
	}
}
