/*
 * A table identified by its owner qualifier and name, with an enabled flag. It holds no columns,
 * so isColumn is false and getColumns always throws.
 */
package com.valsalia.data.export.l.model;

import java.util.List;

/**
 * 这类实现了表但是没有列定义对象
 */

final class NamedTable extends NamedDataObject implements Table {
    private Qualifier owner;
    private boolean enabled = true;

    public NamedTable(Qualifier owner, String name, boolean enabled) {
        super(name);
        this.owner = owner;
        this.enabled = enabled;
    }

    public boolean isColumn() {
        return false;
    }

    public boolean equals(Object obj) {
        if (obj instanceof NamedTable) {
            NamedTable t = (NamedTable) obj;
            // Compares owner and name only, so two tables differing only in their enabled flag are
            // equal.
            if (t.owner.equals(this.owner) && t.getName().equals(this.getName())) {
                return true;
            }
            else
                return false;
        }
        else {
            return false;
        }
    }

    /**
     * 这个方法拿不出数据，因为它只是个单纯表信息不带列定义，所以抛出异常
     * @return List
     */

    public List getColumns() {
        throw new UnsupportedOperationException("getColumnDefineList is not supported");
    }

    public Qualifier getOwner() {
        return owner;
    }

    /**
     * owner名称与表名组合后字符串的hashcode
     * @return int
     */
    public int hashCode() {
        // Hashes the owner name and table name joined by a dot. Owner "db" and table "orders" hash
        // as "db.orders", which agrees with equals.
        String own = owner.getName();
        String name = own + "." + this.getName();
        return name.hashCode();
    }

    public boolean isEnabled() {
        return enabled;
    }
}
