package com.valsalia.msg;

/**
 * A table named in a statement: its name, the catalog (folder) that qualifies it, and the data
 * file extensions its file may have.
 */
public class TableReference {

    private String name;
    private String catalog;
    private String[] extensions;

    public TableReference(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public void setExtensions(String[] extensions) {
        this.extensions = extensions;
    }
}
