package com.valsalia.sql;

/**
 * A temporary index on the rows of a table that meet a condition (IndexSet.createFilteredIndex):
 * the condition's SQL text and its parsed form.
 */
class FilteredIndex extends MemoryIndex {
	protected final Filter filter = new Filter();

	protected FilteredIndex(Object key) {
		super(key);
	}

	static class Filter {
		String conditionText;
		Object parsedCondition;
	}
}
