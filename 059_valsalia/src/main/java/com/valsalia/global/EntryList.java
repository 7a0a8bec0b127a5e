package com.valsalia.global;

/**
 * The list the driver keeps its entries in: files, rows, statements, result rows.
 */
public class EntryList extends ObjectList
{
	public EntryList() { super(); }

	public EntryList(int capacity) { super(capacity); }
}
