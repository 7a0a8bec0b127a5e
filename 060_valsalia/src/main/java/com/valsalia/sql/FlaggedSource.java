/*
 * Syntax node tagged with node type 74 that holds a qualified name and a Boolean flag.
 */
package com.valsalia.sql;

class FlaggedSource extends BaseNode {
    protected com.valsalia.sql.common.QualifiedName handle;
    protected Boolean enabled;

    protected FlaggedSource(com.valsalia.sql.common.QualifiedName handle, Boolean enabled) {
        nodeType = 74;
        this.handle = handle;
        this.enabled = enabled;
    }
}
