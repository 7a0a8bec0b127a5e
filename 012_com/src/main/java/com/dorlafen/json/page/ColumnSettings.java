/*
 * Limits a JSON object to a fixed set of column specs and converts each incoming value to its
 * column's SQL type before storing it. Both set and loadFrom go through setColumnValue. That
 * method stores the converted value, or removes the entry when the value is null.
 */
package com.dorlafen.json.page;

import com.dorlafen.global.Equality;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.json.JsonContainer;
import com.dorlafen.json.JsonObject;

import java.sql.SQLException;
import java.sql.Types;

public class ColumnSettings extends JsonObject {

    private ColumnSpec[] columns;

    public ColumnSpec[] getColumns() {
        return columns;
    }

    public ColumnSettings(ColumnSpec[] columns){
        super(new ObjectHashMap(10, true));
        this.columns = columns;
    }

    /**
     * Returns true for every name and value; only columns marked checked consult it.
     */
    public boolean accepts(String name, Object value){
        return true;
    }

    private boolean setColumnValue(ColumnSpec col,
            Object value, String code)
        throws SQLException
    {
        // A column type with no case here keeps its value unconverted.
        switch(col.type){
        case Types.VARCHAR:
            value = Equality.asString(value, code);
            break;
        case Types.INTEGER:
            value = Equality.toInteger(value, code);
            break;
        case Types.FLOAT:
            value = Equality.toFloatObject(value, code);
            break;
        case Types.BOOLEAN:
            value = Equality.toBooleanObject(value, code);
            break;
        }
        // A null value deletes the entry, and the result is true only when an entry was actually
        // removed.
        if(value == null){
            return lookupValue(col.name, true) != null;
        }else if(!col.checked || accepts(col.name, value)){
            set(col.name, value);
            return true;
        }
        return false;
    }
    public boolean set(String name, Object value, String code)
        throws SQLException
    {
        ColumnSpec[] cols = getColumns();
        for(int i = 0; cols != null && i < cols.length; i++)
            if(cols[i].name.equalsIgnoreCase(name))
                return setColumnValue(cols[i], value, code);

        return false;
    }

    public boolean loadFrom(Object o, String code)
        throws SQLException
    {
        boolean modified = false;
        ColumnSpec[] cols = getColumns();

        if(cols != null && o instanceof JsonContainer){
            JsonContainer cont = (JsonContainer)o;
            for(int i = 0; i < cols.length; i++){
                Object v = cont.getRaw(cols[i].name, true);
                // A key that is present with a null value clears the column, while an absent key
                // leaves the column alone; |= keeps the loop going through every column.
                if(v != null || cont.containsKey(cols[i].name, true))
                    modified |= setColumnValue(cols[i], v, code);
            }
        }
        return modified;
    }
}
