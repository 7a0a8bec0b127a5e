/*
 * Mutable status holder for one table mapping: five boolean flags, a Compatibility result and two
 * integers. Each value is written by one setter and read back by a getter of a different name, so
 * pair calls by the field they touch rather than by their names.
 */
package com.valsalia.data.export.mapping;

class ColumnState implements MutableSessionStatus {

    ColumnState() {}

    /**
     * Stays -1 until setPrecision is called; getCount returns it.
     */
    private int precision = -1;

    /**
     * Stays -1 until setScale is called; getLimit returns it.
     */
    private int scale = -1;

    /**
     * Written by setExportSchema and returned by isActive.
     */
    private boolean nullable = false;

    private boolean primaryKey = false;

    private boolean autoIncrement = false;

    private boolean unique = false;

    private boolean indexed = false;

    private Compatibility compatibility = null;

    /**
     * Writes primaryKey, which isEmpty returns.
     */
    public void setIgnoreErrors(boolean ignore) {
        primaryKey = ignore;
    }

    public void setExportData(boolean export) {
        autoIncrement = export;
    }

    public void setExportSchema(boolean schema) {
        nullable = schema;
    }

    public void setExportIndexes(boolean indexes) {
        unique = indexes;
    }

    public void setDryRun(boolean dry) {
        indexed = dry;
    }

    public void setOptions(Compatibility result) {
        compatibility = result;
    }

    public boolean isActive() {
        return nullable;
    }

    public boolean isEmpty() {
        return primaryKey;
    }

    public boolean isValid() {
        return autoIncrement;
    }

    public boolean isDirty() {
        return unique;
    }

    public boolean isNew() {
        return indexed;
    }

    public Compatibility getResult() {
        return compatibility;
    }

    public void setPrecision(int precisionInt) {
        precision = precisionInt;
    }

    public void setScale(int scaleInt) {
        scale = scaleInt;
    }

    public int getCount() {
        return precision;
    }

    public int getLimit() {
        return scale;
    }
}
