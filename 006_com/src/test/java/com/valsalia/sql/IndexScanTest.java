package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.valsalia.data.RowSource;
import org.junit.jupiter.api.Test;

/**
 * The in-memory index scan: LIKE walks the keys that start with the sought prefix and keeps those
 * the pattern matches; a range by its bounds.
 */
class IndexScanTest {

	@Test
	void likeWalksThePrefixAndTestsEachKeyAgainstThePattern() throws Exception {
		IndexScan scan = new IndexScan("names");
		scan.checkDuplicate("apple", 1, 0, null);
		scan.checkDuplicate("apricot", 2, 0, null);
		scan.checkDuplicate("banana", 3, 0, null);
		scan.checkDuplicate("ap", 4, 0, null);

		Object[] prefix = { scan.encodeKey("ap", 0, null) };
		RowSource like = RowSource.createLike(1071, null, "ap%e", null, null);
		assertArrayEquals(new int[] { 1 }, scan.findMatchingRows(like, prefix, 96).toArray());
		like = RowSource.createLike(1071, null, "ap%", null, null);
		assertArrayEquals(new int[] { 4, 1, 2 }, scan.findMatchingRows(like, prefix, 96).toArray());

		Object[] bounds = { scan.encodeKey("apple", 0, null), scan.encodeKey("b", 0, null) };
		assertArrayEquals(new int[] { 1, 2 }, scan.findMatchingRows(new RowSource(1078, null, null), bounds, 96).toArray());
	}
}
