/*
 * A JSON object bound to a fixed list of typed columns. A value set by column name is converted by
 * the column's type code and stored. When conversion yields null, the column is removed instead.
 * applyAll repeats this for each column found in another JsonNode and reports whether anything
 * changed.
 */
package com.dorlafen.json.binding;

import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.json.JsonNode;
import com.dorlafen.json.JsonObject2;

import java.sql.SQLException;

public class ColumnBinder extends JsonObject2 {
	
	private Column[] columns;
	
	public Column[] getColumns() { return columns; }
	
	public ColumnBinder(Column[] columns) {
		super(new ObjectHashMap(10, true));
		this.columns=columns;
	}
	
	public boolean accepts(String key, Object v) {
		return true;
	}
	
	private boolean applyColumn(Column col, Object b, String dateFormatting) throws SQLException {
		// Codes 4, 6, 12 and 16 pick the integer, float, string and boolean converters; any other
		// code stores the value unchanged.
		switch (col.type) {
		case 4: b=ValueConverter.toIntegerObject(b, dateFormatting); break;
		case 6: b=ValueConverter.toFloatObject(b, dateFormatting); break;
		case 12: b=ValueConverter.toString2(b, dateFormatting); break;
		case 16: b=ValueConverter.toBooleanObject(b, dateFormatting); break;
		}
		// A null result removes the column and returns true only if it was present.
		if (b==null) return getRaw(col.name, true)!=null;
		// accepts is the hook subclasses override; it is consulted only for columns with validate
		// set.
		if (col.validate && !accepts(col.name, b)) return false;
		putValue(col.name, b); return true;
	}
	
	public boolean setColumnValue(String key, Object b, String dateFormatting) throws SQLException {
		Column[] cols=getColumns();
		if (cols!=null) {
			for (int i=0;i<cols.length;i++) {
				// Names match case-insensitively and the first matching column wins; an unknown
				// key returns false.
				if (cols[i].name.equalsIgnoreCase(key)) {
					return applyColumn(cols[i], b, dateFormatting);
				}
			}
		}
		return false;
	}
	
	public boolean applyAll(Object jo, String dateFormatting) throws SQLException {
		boolean modified=false;
		Column[] cols=getColumns();
		if (cols!=null && jo instanceof JsonNode) {
			JsonNode node=(JsonNode) jo;
			for (int i=0;i<cols.length;i++) {
				Object v=node.lookup(cols[i].name, true); 
				// A key present with a null value still goes through applyColumn, which then
				// removes the column.
				if (v!=null || node.containsKey(cols[i].name, true)) {
					modified|=applyColumn(cols[i], v, dateFormatting);
				}
			}
		}
		return modified;
	}
	
}
