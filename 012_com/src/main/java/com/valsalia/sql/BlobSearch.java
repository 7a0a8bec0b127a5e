package com.valsalia.sql;

import com.valsalia.core.BlobRange;
import com.valsalia.core.DataChannel;

import java.sql.SQLException;

/**
 * Finds bytes in a large value.
 */
class BlobSearch {
	private BlobSearch() {
	}

	/**
	 * The 1-based position of the first occurrence of pattern in the value at or after start
	 * (1-based), or -1 where there is none.
	 */
	static long search(DataChannel channel, BlobRange blob, byte[] pattern, long start) throws SQLException {
		long length = blob.length();
		if (start < 1 || pattern.length == 0 || start - 1 + pattern.length > length) {
			return -1;
		}
		byte[] data = new byte[(int) (length - start + 1)];
		int n = blob.read(start - 1, data, 0, data.length, channel);
		for (int i = 0; i + pattern.length <= n; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return start + i;
			}
		}
		return -1;
	}
}
