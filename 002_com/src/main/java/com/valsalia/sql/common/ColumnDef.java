package com.valsalia.sql.common;

import java.io.Serializable;

/**
 * A table as a statement names it: catalog, qualifier (schema), name and alias. catalogRoot is the
 * directory the catalog lies under; source is what the table was opened from, kept for the
 * statements built on it.
 */
public class ColumnDef implements Serializable, Cloneable {
    private String catalogRoot;
    private String catalogName;
    private String qualifier;
    private String name;
    private String alias;
    private transient Object source;

    public ColumnDef(String name) {
        this.name = name;
    }

    public ColumnDef(String catalogName, String qualifier, String name, String alias) {
        this.catalogName = catalogName;
        this.qualifier = qualifier;
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    /** The table's name, as the engine's statements and cursors ask for it. */
    public String getTableName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQualifier() {
        return qualifier;
    }

    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public String getCatalogRoot() {
        return catalogRoot;
    }

    public void setCatalogRoot(String catalogRoot) {
        this.catalogRoot = catalogRoot;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** The name a statement refers to the table by: its alias, else its name. */
    public String getReferenceName() {
        return alias != null ? alias : name;
    }

    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public String toString() {
        return qualifier == null ? name : qualifier + "." + name;
    }
}
