/*
 * Stores typed properties in a map, accepting a property only if its name matches one of the
 * column descriptors given at construction. setValue finds the descriptor by case-insensitive
 * name, and loadFrom walks every descriptor against a JsonObject source. Both pass through
 * setColumnValue, which converts the value by the column's SQL type, consults validate for
 * required columns and writes the result with putObject.
 */
package com.dorlafen.json.page;

import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.json.JsonObject;
import com.dorlafen.json.JsonObject2;

import java.sql.SQLException;
import java.sql.Types;

/**
 * A map-backed object whose properties are described by column descriptors.
 */
public class ColumnMapper extends JsonObject2 {
    /**
     * Descriptor list supplied by the constructor; setValue and loadFrom accept nothing while it
     * is null.
     */
    private FieldDescriptor[] columns;

    public FieldDescriptor[] getColumns() {
        return columns;
    }

    /**
     * Initializes a new instance of ColumnMapper with a specific column
     * descriptors.
     *
     * @param columns All columns
     */
    public ColumnMapper(FieldDescriptor[] columns) {
        super(new ObjectHashMap(10, true));
        this.columns = columns;
    }

    /**
     * Validates the value of an property
     *
     * @param key
     *            The key of the property
     * @param value
     *            The value of the property
     * @return true if the value is accepted
     */
    public boolean validate(String key, Object value)
    {
        // Accepts every value; setColumnValue asks it only for required columns, so an override
        // can reject values just for those.
        return true;
    }

    private boolean setColumnValue(FieldDescriptor column, Object value, String localeId) throws SQLException {
        // Types other than the four listed pass through unconverted.
        switch (column.type) {
        case Types.INTEGER:
            value = ValueConverter.toIntegerObject(value, localeId);
            break;
        case Types.VARCHAR:
            value = ValueConverter.toStringValue(value, localeId);
            break;
        case Types.FLOAT:
            value = ValueConverter.toFloatObject(value, localeId);
            break;
        case Types.BOOLEAN:
            value = ValueConverter.toBooleanObject(value, localeId);
            break;
        }

        // A null after conversion is not stored; the result reports whether getObject still finds
        // a non-null value under the column name.
        if (null == value) {
            return null != getObject(column.name, true);
        }
        else {
            if (column.required) {
                if (!validate(column.name, value)) {
                    return false;
                }
            }
            putObject(column.name, value);
            return true;
        }
    }

    public boolean setValue(String name, Object value, String localeId) throws SQLException {
        FieldDescriptor[] columns = getColumns();
        if (null != columns) {
            for (int i = 0; i < columns.length; ++i) {
                // The first descriptor whose name matches ignoring case wins; an unknown name
                // returns false.
                if (columns[i].name.equalsIgnoreCase(name)) {
                    return setColumnValue(columns[i], value, localeId);
                }
            }
        }
        return false;
    }

    public boolean loadFrom(Object src, String localeId) throws SQLException {
        boolean updated = false;

        FieldDescriptor[] columns = getColumns();
        if (null == columns || !(src instanceof JsonObject)) {
            return updated;
        }

        Object value;
        JsonObject srcObj = (JsonObject) src;

        for (int i = 0; i < columns.length; ++i) {
            value = srcObj.getValue(columns[i].name, true);
            // Keys absent from the source are skipped, but a key present with a null value still
            // reaches setColumnValue.
            if (null == value && !srcObj.containsKey(columns[i].name, true)) {
                continue;
            }

            // The result is true if at least one column was set.
            updated |= setColumnValue(columns[i], value, localeId);
        }

        return updated;
    }
}
