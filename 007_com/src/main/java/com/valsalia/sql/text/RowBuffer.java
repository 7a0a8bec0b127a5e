package com.valsalia.sql.text;

import com.dorlafen.global.PathList;
import com.valsalia.graph.RowWriter;

/**
 * A class which buffers rows.
 */
class RowBuffer
{

	/* The parsed values of the row. */
	protected PathList buffer;

	protected RowWriter writer;

	RowBuffer(TextTableInfo header) {
		// When the header has no column list, room for 25 values is reserved.
		int count = (header.columns == null) ? 25 : header.columns.length;

		buffer = new PathList(count);

		// writer stays null unless the header has format options.
		if (header.formatOptions != null)
			writer = new RowWriter(count);
	}
}
