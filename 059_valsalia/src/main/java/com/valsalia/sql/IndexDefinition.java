package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

/**
 * Index definition.
 */
class IndexDefinition extends ColumnBase {

    /**
     * Qualified name of the index.
     */
    protected QualifiedName parent;
    /**
     * Local name of the index.
     */
    protected String name;
    protected Boolean sortFlag;
    protected Object defaultValue;
    protected FieldSpec[] fields;

    /**
     * Create an IndexDefinition.
     *
     * @param parent       qualified name
     * @param name         index name
     * @param fields       Subject of the index
     */
    protected IndexDefinition(QualifiedName parent, String name, Boolean sortFlag, Object defaultValue, FieldSpec[] fields) {
        // Every IndexDefinition has kind 3.
        this.kind = 3;
        this.parent = parent;
        this.name = name;
        this.sortFlag = sortFlag;
        this.defaultValue = defaultValue;
        // The fields array is kept by reference, so later changes by the caller show here.
        this.fields = fields;
    }
}
