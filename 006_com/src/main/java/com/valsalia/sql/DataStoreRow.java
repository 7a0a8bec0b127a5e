/*
 * Parameter definition that holds a resource holder and a ParamBinding, and drops the binding on
 * release.
 */
package com.valsalia.sql;

class DataStoreRow extends ParamDef {
    protected DataStoreRow(ResourceHolder holder, ParamBinding rso) {
        this.state = holder;
        cursor = rso;
    }

    protected void release(int flags) {
        super.release(flags);
        cursor = null;
    }

    protected transient ParamBinding cursor = null;
}
