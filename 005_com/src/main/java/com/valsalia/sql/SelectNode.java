package com.valsalia.sql;

import com.dorlafen.global.ObjectList;

/**
 * What the SQL parser hands back for one SQL text: its commands in order, and the number of
 * parameters the text declares.
 */
class SelectNode {
	/** The parsed commands (SqlCommand), in the order of the text. */
	protected ObjectList buffer = new ObjectList();
	/** The count of parameters; named parameters take the next index from it. */
	protected int index;
}
