package com.valsalia.global;

/**
 * A name as the SQL text gives it, possibly qualified with dots (table.column, @variable.field):
 * compared exactly or ignoring case, and split into its parts.
 */
public class ComparableValue {
	private final String name;
	private final String[] parts;

	public ComparableValue(String name) {
		this.name = name;
		this.parts = name.split("\\.", -1);
	}

	/** The part at index, 0 being the first. */
	public String part(int index) {
		return parts[index];
	}

	/** The count of its dot-separated parts. */
	public int partCount() {
		return parts.length;
	}

	private static String textOf(Object other) {
		if (other instanceof ComparableValue)
			return ((ComparableValue) other).name;
		return other instanceof String ? (String) other : null;
	}

	@Override
	public boolean equals(Object other) {
		return name.equals(textOf(other));
	}

	public boolean equalsIgnoreCase(Object other) {
		return name.equalsIgnoreCase(textOf(other));
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}

	/** The name's text (AccessTable reads a column default's word by it). */
	public String stringValue() {
		return name;
	}
}
