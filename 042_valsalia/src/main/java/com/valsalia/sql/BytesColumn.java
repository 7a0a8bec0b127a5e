package com.valsalia.sql;

/**
 * A window of byte values over a list, the bytes counterpart of IntValueList: values is kept, not
 * copied, while fromIndex is set. Written from its callers (BinaryColumn.window).
 */
class BytesColumn implements ValueAccessor {
	protected com.valsalia.collection.ByteArrayList values;
	protected boolean fromIndex;
	protected int flags;

	BytesColumn(com.valsalia.collection.ByteArrayList values, boolean fromIndex, int flags) {
		this.values = values;
		this.fromIndex = fromIndex;
		this.flags = flags;
	}
}
