package com.valsalia.sql.word;

import java.sql.SQLException;

/**
 * A drawn shape of a Word document, a drawing that is neither a picture nor a chart: a document places it in a table
 * of its own, as it places a chart (ChildContainer). It holds the drawing's XML; it has no text, and sets nothing.
 */
public class ShapeNode extends CellValue {
	private final org.apache.xmlbeans.XmlObject drawing;

	public ShapeNode(org.apache.xmlbeans.XmlObject drawing) {
		this.drawing = drawing;
	}

	@Override
	protected Object getElement() {
		return drawing;
	}

	@Override
	public String getText() {
		return "";
	}

	/** An empty list: a shape has none of the values a chart or picture gives. */
	@Override
	public com.dorlafen.json.JsonObject toJson() {
		return new com.dorlafen.json.JsonList();
	}

	@Override
	public int applyTo(SqlContext ctx) throws SQLException {
		return 0;
	}
}
