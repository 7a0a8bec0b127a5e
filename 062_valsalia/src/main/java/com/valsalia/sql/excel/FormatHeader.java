package com.valsalia.sql.excel;

/**
 * The part of a cell format (XF) record that names other records: its font and number format,
 * by index and as WriteContext.resolve finds them, and the attribute groups it sets itself.
 */
class FormatHeader {
	protected int fontIndex;
	protected int formatIndex;
	protected FontRecord fontRecord;
	protected FormatRecord formatRecord;
	protected int usedAttributes;
}
