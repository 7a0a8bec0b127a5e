package com.valsalia.json.page;

/**
 * A field of a SpecObject: its name, the SQL type its values are converted to (12 string,
 * 4 integer, 6 float, 16 boolean), and whether SpecObject.accept is asked before it is set.
 */
public class PropertySpec {

    final String name;
    final int type;
    final boolean needsCheck;

    public PropertySpec(String name, int type, boolean needsCheck) {
        this.name = name;
        this.type = type;
        this.needsCheck = needsCheck;
    }

    public PropertySpec(String name, int type) {
        this(name, type, false);
    }
}
