package com.valsalia.sql.excel;

/**
 * A sheet column as a table column: its name (the first-row text or the column letters), its
 * index in the sheet, and the SQL type the sheet writer infers for it (VARCHAR until then).
 */
class ColumnKey implements com.valsalia.sql.common.Column {
    final String name;
    final int columnIndex;
    private int type = java.sql.Types.VARCHAR;

    ColumnKey(String name, int columnIndex) {
        this.name = name;
        this.columnIndex = columnIndex;
    }

    public String getName() {
        return name;
    }

    int getType() {
        return type;
    }

    void setType(int type) {
        this.type = type;
    }
}
