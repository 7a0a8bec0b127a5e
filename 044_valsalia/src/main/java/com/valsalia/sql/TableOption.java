/*
 * A RecordBase with type code 5 that holds a name and a Boolean enabled value.
 */
package com.valsalia.sql;

class TableOption extends RecordBase {
    protected String name;
    protected Boolean enabled;

    protected TableOption(String name, Boolean enabled) {
        this.typeCode = 5;
        this.name = name;
        this.enabled = enabled;
    }
}
