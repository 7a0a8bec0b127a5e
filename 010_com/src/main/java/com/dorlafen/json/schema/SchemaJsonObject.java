/*
 * Map-backed JSON object whose allowed members are a list of named, SQL-typed columns. setValue
 * and setAllFrom both go through applyColumn, which converts a value to its column's type with
 * ObjectUtil and stores it under the column's own spelling.
 */
package com.dorlafen.json.schema;

import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.json.JsonObjectBase;
import com.dorlafen.json.MapJsonObject2;

import java.sql.SQLException;
import java.sql.Types;

public class SchemaJsonObject extends MapJsonObject2
{
    private Column[] columns;

    public Column[] getColumns()
    {
        return columns;
    }

    public SchemaJsonObject(Column[] cols)
    {
        super(new EncodingMap(10, true));
        columns = cols;
    }

    public boolean accepts(String name, Object value)
    {
        // Accepts every value; applyColumn consults it only for columns with checkValue set.
        return true;
    }

    private boolean applyColumn(Column col, Object value, String datefmt) throws SQLException
    {
        switch(col.type) {
        case Types.INTEGER:
            value = ObjectUtil.toInteger(value, datefmt);
            break;
        case Types.FLOAT:
            value = ObjectUtil.toFloat(value, datefmt);
            break;
        case Types.BOOLEAN:
            value = ObjectUtil.toBoolean(value, datefmt);
            break;
        case Types.VARCHAR:
            value = ObjectUtil.toStringValue(value, datefmt);
            break;
        default:
            break;
        }
        if(value == null) {
        	// A value that converts to null stores nothing, and the result tells whether the
        	// column already has a value.
        	return find(col.name) != null;
        }
        else if(col.checkValue && !accepts(col.name, value))
        	return false;
        putStrict(col.name, value);
        return true;
    }
    
    public boolean setValue(String name, Object value, String datefmt) throws SQLException
    {
        Column[] cols = getColumns();
        if(cols != null) {
            for(int i = 0; i < cols.length; i++) {
                // Names match case-insensitively and the first match wins, so
                // setValue("LEFTMARGIN", v, f) stores under "leftMargin"; an unknown name returns
                // false.
                if(cols[i].name.equalsIgnoreCase(name)) {
                	return applyColumn(cols[i], value, datefmt);
                }
            }
        }
        
        return false;
    }
    
    public boolean setAllFrom(Object obj, String datefmt) throws SQLException 
    {
    	boolean result = false;
    	Column[] cols = getColumns();
    	if(cols != null && (obj instanceof JsonObjectBase)) {
    		JsonObjectBase other = (JsonObjectBase)obj;
    		for(int i = 0; i < cols.length; i++) {
    			Object value = other.getRaw(cols[i].name, true);
    			// Columns absent from the source are skipped, but a key present with a null value
    			// is still passed on; the result is true if any column applied.
    			if(value != null || other.containsKey(cols[i].name, true)) {
    				result |= applyColumn(cols[i], value, datefmt);
    			}
    		}
    	}
    	return result;
    }
    
}
