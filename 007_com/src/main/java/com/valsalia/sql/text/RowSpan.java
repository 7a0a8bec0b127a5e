package com.valsalia.sql.text;

class RowSpan
{

	/** Has field quotes. */
	boolean hasQuote;

	/** Has internal quotes. */
	boolean hasEscape;

	/** Start offset in field buffer. */
	int startOffset;

	// current offset
	int currentOffset;

	// end offset
	final int endOffset;

	public RowSpan(boolean hasQuote, boolean hasEscape, int startOffset, int length) {

		this.hasQuote = hasQuote;
		this.hasEscape = hasEscape;
		this.startOffset = startOffset;
		this.currentOffset = startOffset;
		// endOffset is exclusive: start 5 with length 3 gives 8.
		this.endOffset = startOffset + length;
	}
}
