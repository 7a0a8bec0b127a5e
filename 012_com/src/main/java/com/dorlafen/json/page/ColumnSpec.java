package com.dorlafen.json.page;

/**
 * A setting that ColumnSettings holds: its name, the java.sql.Types type its values are converted
 * to, and whether a value must pass ColumnSettings.accepts.
 */
public class ColumnSpec {
    final String name;
    final int type;
    final boolean checked;

    public ColumnSpec(String name, int type, boolean checked) {
        this.name = name;
        this.type = type;
        this.checked = checked;
    }

    public ColumnSpec(String name, int type) {
        this(name, type, false);
    }
}
