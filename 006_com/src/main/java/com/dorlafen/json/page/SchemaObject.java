/*
 * JsonObject whose writable fields are listed by FieldSpec entries, each with a name, type code
 * and required flag. setField and loadFrom both go through assignField. It converts by type code,
 * skips nulls, and stores through putValueAlways.
 */
package com.dorlafen.json.page;

import com.dorlafen.global.Equality;
import com.dorlafen.global.ObjectHashtable;
import com.dorlafen.json.JsonNode;
import com.dorlafen.json.JsonObject;

import java.sql.SQLException;

public class SchemaObject extends JsonObject {
	public FieldSpec[] getSpecs() {
		return specs;
	}

	private FieldSpec[] specs;
	public SchemaObject(FieldSpec[] specs) {
		super(new ObjectHashtable(10, true));
		this.specs = specs;
	}
	/**
	 * Always true here, so required fields are accepted unless a subclass overrides this check.
	 */
	public boolean accepts(String name, Object value) {
		return true;
	}
	private boolean assignField(FieldSpec spec,
								Object value, String pattern) throws SQLException {
		// convert the value according to the field's type code
		switch (spec.type) {
			// Codes 4, 6, 16 and 12 convert to integer, float, date and string using pattern; any
			// other code stores the value unconverted.
			case 4:
				value = Equality.toInteger(value, pattern);
				break;
			case 6:
				value = Equality.toFloat(value, pattern);
				break;
			case 16:
				value = Equality.toDateValue(value, pattern);
				break;
			case 12:
				value = Equality.toStringValue(value, pattern);
		}
		// A null after conversion stores nothing and reports success only when the field already
		// holds a value.
		if (value == null) {
			return (getObjectValue(spec.name) != null);
		}
		if ( (!spec.required) || accepts(spec.name, value)) {
			putValueAlways(spec.name, value);
			return true;
		} else {
			return false;
		}
	}

	public boolean setField(String name, Object value, String pattern) throws SQLException {
		FieldSpec[] specs2 = getSpecs();
		if (specs2 != null) {
			for (int i = 0; i < specs2.length; i++) {
				// Names match case-insensitively, and an unknown name returns false.
				if (specs2[i].name.equalsIgnoreCase(name)) {
					return assignField(specs2[i], value, pattern);
				}
			}
		}
		return false;
	}

	public boolean loadFrom(Object obj, String pattern) throws SQLException {
		boolean changed = false;
		FieldSpec[] specs2 = getSpecs();
		if (specs2 != null && obj instanceof JsonNode) {
			JsonNode node = (JsonNode) obj;
			for (int i = 0; i < specs2.length; i++) {
				Object subvalue = node.getValue(specs2[i].name, true);
				// A key that is present but null still goes through assignField; the result is
				// true if any field assignment succeeded.
				if (subvalue != null || node.containsKey(specs2[i].name, true)) {
					changed |= assignField(specs2[i], subvalue, pattern);
				}
			}
		}
		return changed;
	}
}
