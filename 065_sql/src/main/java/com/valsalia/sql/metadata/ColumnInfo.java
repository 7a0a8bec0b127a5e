package com.valsalia.sql.metadata;

import com.valsalia.sql.types.TypeKind;

/**
 * A column of a table as the metadata readers load it.
 */
public class ColumnInfo {
    private final String name;
    private TypeKind type;
    private int size;
    private int scale;
    private boolean nullable = true;
    private String defaultValue;
    private int position = -1;

    public ColumnInfo(String name) {
        this.name = name;
    }

    public void setType(TypeKind type) { this.type = type; }

    public void setSize(int size) { this.size = size; }

    public void setScale(int scale) { this.scale = scale; }

    public void setNullable(boolean nullable) { this.nullable = nullable; }

    public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }

    public void setPosition(int position) { this.position = position; }
}
