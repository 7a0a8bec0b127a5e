package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * The statements of one parsed SQL text, as SqlActionMapper collects them (its accepting rule
 * hands the block on): the statements in order, and the parser's token count when the first was
 * reduced.
 */
class SelectBlock {
	int size;
	final ObjectList statements = new ObjectList();
}
