/*
 * A table built on AbstractDataObject and identified by owner and name, with an enabled flag. It
 * carries no column list, so isColumn is false and getColumns always throws
 * UnsupportedOperationException.
 */
package com.valsalia.data.export.l.model;

import java.util.List;

final class QualifiedTable extends AbstractDataObject implements Table {
    private Qualifier owner;
    private boolean enabled = true;

    public QualifiedTable(Qualifier owner, String name, boolean enabled) {
        super(name);
        this.owner = owner;
        this.enabled = enabled;
    }

    public Qualifier getOwner() {
        return owner;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isColumn() {
        return false;
    }

    /**
     * QualifiedTable类型对象无法返回列定义列表
     * @return List
     */
    public List getColumns() {
        throw new UnsupportedOperationException("getColumnDefineList is not supported");
    }

    public boolean equals(Object obj) {
        if (obj instanceof QualifiedTable) {
            QualifiedTable t = (QualifiedTable) obj;
            // The enabled flag is not compared, so equality depends on owner and name alone.
            return t.owner.equals(this.owner) && t.getName().equals(this.getName());
        }
        else {
            return false;
        }
    }

    /**
     * 返回 owner 名称与表名组合后字符串的hashcode,与equals保持一致
     * @return int
     */
    public int hashCode() {
        // Owner "db" and table "orders" give the hash of "db.orders".
        String own = owner.getName();
        String name = own + "." + this.getName();
        return name.hashCode();
    }
}
