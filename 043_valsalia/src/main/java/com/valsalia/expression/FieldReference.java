package com.valsalia.expression;

/**
 * A field named in an expression, as "FieldName" or "TableName"."FieldName";
 * ParadoxTableFile.findField drops the table part once it has matched the table.
 */
public class FieldReference {
    private String name;

    public FieldReference(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
