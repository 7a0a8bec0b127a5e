/*
 * A BaseNode with node type 5 that holds a type name and a Boolean, received as isArrayOverhead
 * and stored as nullable.
 */
package com.valsalia.sql;

/**
 *  <b>Contains type related information</b>
 */
class SqlTypeDescriptor extends BaseNode {
    protected SqlTypeDescriptor(String typeName, Boolean isArrayOverhead) {
        nodeType = 5;
        this.typeName = typeName;
        this.nullable = isArrayOverhead;
    }
    protected String typeName;
    protected Boolean nullable;
}
