package com.valsalia.sql;

/**
 * A text that holds only a comment: BaseConnection answers it under command type 155 with a
 * one-row result of the statement's text in a COMMENT column.
 */
class CommentMetadataRows extends AbstractWriter {
	protected CommentMetadataRows() {
		commandType = 155;
	}
}
