package com.valsalia.sql.access;

/**
 * Access View definition.
 */
class ViewDef {

    /**
     * View name.
     */
    String name;

    /**
     * SQL text of this view.
     */
    String sql;

    /**
     * Fields.
     */
    com.valsalia.global.ObjectArrayList fields = new com.valsalia.global.ObjectArrayList();

    /**
     * Join.
     */
    com.valsalia.global.ObjectArrayList joins = new com.valsalia.global.ObjectArrayList();

    /**
     * Alias.
     */
    String alias;

    /**
     * Name.
     *
     * @return Name, or the default object text when no name is set.
     */
    @Override
    public String toString() {
        // The default text is stored into name, so name is never null after the first call.
        if (this.name == null)
            this.name = super.toString();
        return this.name;
    }
}
