package com.valsalia.sql;

class NamedValueHolder extends BaseIndex {
    protected String name;
    protected Boolean enabled;
    protected com.valsalia.expr.ColumnRef defaultValue;

    /**
     * Stores name, flag and ref as given. type is fixed at 5.
     */
    protected NamedValueHolder(String name, Boolean flag, com.valsalia.expr.ColumnRef ref) {
        type = 5;

        this.name = name;
        this.enabled = flag;
        this.defaultValue = ref;
    }
}
