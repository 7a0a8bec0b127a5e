package com.valsalia.sql.word;

import java.sql.SQLException;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.SqlErrors;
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
	public abstract String getText();

	/** Appends its text to the list, as a run writes its own. */
	public void writeText(AbstractObjectList list) {
		list.append(getText());
	}

	/** Appends its child nodes to the list, as a paragraph hands on its runs. */
	public void collectCells(AbstractObjectList list) {
		for (int i = 0; i < getChildCount(); i++)
			list.append(getChild(i));
	}

	/** Appends the nodes it holds to the list: its children (collectCells); a document its node lists'. */
	public void forEachNode(AbstractObjectList visitor) {
		collectCells(visitor);
	}

	/** The number of its children; a node that holds none has 0. */
	public int getChildCount() {
		return 0;
	}

	/** The number of nodes it holds, as a table sizes its copy (rows of a table, cells of a row): its children; a document adds its other node lists. */
	public int countAll() {
		return getChildCount();
	}

	/** Its child at the index. */
	public CellValue getChild(int index) {
		throw new IndexOutOfBoundsException("No child " + index + " in a node of type " + type);
	}

	/** The node it holds at the index (a document numbers its node lists after its children), or null past the last. */
	public CellValue getNode(int index) {
		return index < getChildCount() ? getChild(index) : null;
	}

	/** Removes its child at the index. */
	protected void removeChildAt(int index) throws SQLException {
		throw SqlErrors.create("A node of type " + type + " holds no children.", 139299);
	}

	/** Removes the node at the index, numbered as getNode numbers them: a plain node's are its children. */
	protected void deleteAt(int index) throws SQLException {
		removeChildAt(index);
	}

	/** Makes a child at the index for the value; the node made. */
	protected CellValue insertChild(int index, Object value, SqlContext context, String path) throws SQLException {
		throw SqlErrors.create("A node of type " + type + " holds no children.", 139299);
	}

	/**
	 * Takes a value in as its own (typeCode -1: by the value's own type): a plain node appends it as its last child,
	 * the node made; a document spreads a document's nodes over its lists.
	 */
	protected CellValue importObject(int typeCode, Object input, SqlContext context, String uri) throws SQLException {
		return insertChild(getChildCount(), input, context, uri);
	}

	/** Applies the value to its child at the index, the field a row's first value made; the number of changes made. */
	public int updateField(int index, Object value, SqlContext context, String path) throws SQLException {
		return getChild(index).applyTo(value, context, path);
	}

	/** Whether it holds lists of nodes beside its children (a document). */
	protected boolean isContainer() {
		return false;
	}

	/** Whether a value of its type can be applied to it in place rather than replacing it. */
	protected boolean canApply() {
		return false;
	}

	/** Applies the value to the node; the number of changes made, 0 when the value doesn't fit. */
	public int applyTo(Object value, SqlContext context, String path) throws SQLException {
		return 0;
	}
}
