package com.valsalia.sql.word;

import java.sql.SQLException;

import com.dorlafen.json.JsonObject;

/**
 * A node of a word-processing document as the Word database reads and changes it: the POI object
 * it wraps, its type number, its text, its JSON form, and the count of changes the context's current
 * settings make on it.
 */
public abstract class CellValue {

	private int type;

	/** The type number of the node (5 table, 6 word node, 110 SDT block, 208 unsupported, ...). */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** The POI object the node wraps. */
	protected abstract Object getElement();

	/** The node as JSON. */
	public abstract JsonObject toJson();

	/** Applies the context's current settings to the node; returns the number of changes made. */
	public abstract int applyTo(SqlContext context) throws SQLException;

	/** The text of the node. */
	public abstract String getText2();
}
