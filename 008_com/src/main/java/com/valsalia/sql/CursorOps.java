package com.valsalia.sql;

import java.sql.SQLException;

/**
 * What a query does with its open table cursors as a whole.
 */
final class CursorOps {

	private CursorOps() {
	}

	/**
	 * Releases every cursor of the array in the given order; one that fails to release does not keep
	 * the others open.
	 */
	static void closeAll(BaseTable[] cursors, int order) {
		for (int i = 0; i < cursors.length; i++) {
			if (cursors[i] != null) {
				try {
					cursors[i].release(order);
				} catch (SQLException e) {
					// the cursor is given up all the same
				}
			}
		}
	}
}
