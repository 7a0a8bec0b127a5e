package com.valsalia.sql;

/**
 * The index a condition's operand can be searched through (AbstractTable's planner): the key it
 * names, the index number and the level it matched at. An exact choice is the index the key is
 * the name of, searched on its whole key; a partial one matched one of the index's keys. Where the
 * operand matched through the index's key function, the call on the other operand and the key
 * expression are kept. Choices are equal where key, index and level are, so the conditions one
 * index serves are grouped by it.
 */
public class IndexChoice {

	final String key;

	/** The index number, negated for an exact choice. */
	final int indexNumber;

	/** -1 for an exact choice, else the level the key matched at (the key type of the index). */
	final int level;

	Object call;

	String keyExpression;

	public IndexChoice(String key, int indexNumber, int level) {
		this.key = key;
		this.indexNumber = indexNumber;
		this.level = level;
	}

	public static IndexChoice exact(String key, int indexNumber) {
		return new IndexChoice(key, -indexNumber, -1);
	}

	public static IndexChoice partial(String key, int indexNumber) {
		return new IndexChoice(key, indexNumber, 0);
	}

	public boolean isPartial() {
		return level >= 0;
	}

	@Override
	public int hashCode() {
		return indexNumber * 1000 + level;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof IndexChoice))
			return false;
		IndexChoice other = (IndexChoice) o;
		return key.equals(other.key) && indexNumber == other.indexNumber && level == other.level;
	}
}
