/*
 * Holds an OptionNode owner with a RowBuffer handle that default serialization skips as transient.
 */
package com.valsalia.sql;

 class ResourceRef {
    protected OptionNode owner = null;
    protected transient RowBuffer handle = null;

    protected ResourceRef(OptionNode owner, RowBuffer handle) {
        this.owner = owner;
        this.handle = handle;
    }
}
