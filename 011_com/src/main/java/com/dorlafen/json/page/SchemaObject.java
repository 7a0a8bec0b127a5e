/*
 * Restricts a JsonObject3 to a fixed list of PropertyDefs and converts incoming values to each
 * property's declared type before storing them. setProperty handles one name and fillFrom handles
 * every defined name found in another JsonObject2; both go through applyProperty, which reports
 * whether the object changed.
 */
package com.dorlafen.json.page;

import com.dorlafen.global.ObjectMap;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.json.JsonObject2;
import com.dorlafen.json.JsonObject3;

import java.sql.SQLException;

public class SchemaObject extends JsonObject3 {

	private PropertyDef[] properties;

	public PropertyDef[] getProperties() {
		return properties;
	}

	public SchemaObject(PropertyDef[] properties) {
		super(new ObjectMap(10,true));
		this.properties  = properties;
	}
	//override to do extra validation
	public boolean isValid(String name,Object value){
		return true;
	}
	
	private boolean applyProperty(PropertyDef p, Object value, String format)
			throws SQLException {
		switch (p.type) {
			case 4:{
				value = ValueConverter.toInteger(value,format);
				break;
			}
			case 6:{
				value = ValueConverter.toFloat(value, format);
				break;
			}
			case 12:{
				value = ValueConverter.toStringValue(value,format);
				break;
			}
			case 16: {
				value = ValueConverter.toLong(value,format);				
				break;
			}
			default:break;
		}
		
		// A null value, as given or as converted, removes the stored property; the result is true
		// only if getObjectChecked found something to remove.
		if (value == null) { // ignore invalid properties
			return (getObjectChecked(p.name, true) != null);
		}
		
		// Only properties flagged validated consult isValid; a rejection leaves the stored value
		// unchanged.
		if (p.validated && !this.isValid(p.name,value)){
			return false; //just ignore invalid properties
		}
					
		putJsonValue(p.name,value);
		return true;
	}
	
	public boolean setProperty(String name, Object value, String format)
			throws SQLException {
		PropertyDef[] props = getProperties();
		if (props != null) {
			PropertyDef p;
			for (int i = 0; i < props.length; i++) {
				p = props[i];
				// Names match case-insensitively and the first match wins; an unknown or null name
				// returns false.
				if (p.name.equalsIgnoreCase(name)) {
					return applyProperty(p, value, format);
				}
			}
		}
		return false;
	}

	public boolean fillFrom(Object bjson, String format)
			throws SQLException {

		boolean modified = false;
		PropertyDef[] props = getProperties();
		if (props != null && bjson instanceof JsonObject2) {
			JsonObject2 jo = (JsonObject2) bjson;
			PropertyDef p;
			Object value;
			for (int i = 0; i < props.length; i++) {
				p = props[i];
				value = jo.getRaw(p.name, true);
				// A key present with a null value still goes through applyProperty, so it clears
				// the property here; modified becomes true if any property changed.
				if (value != null || jo.hasKeyFlag(p.name, true)) {
					modified |= applyProperty(p, value, format);
				}
			}
		}
		return modified;
	}
}
