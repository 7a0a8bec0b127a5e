/*
 * Serves as the base for named model objects. It stores a name fixed at construction and works out
 * the ObjectKind from which model interface the runtime object implements.
 */
package com.valsalia.data.export.l.model;

import com.valsalia.data.export.util2.Preconditions;

/**
 * 提供一部分默认实现，其实就是一个普通的POJO（有名称的东西）
 * 此类有三个子类：QualifiedTable DefaultQualifier BaseColumn
 */

abstract class AbstractDataObject implements DataObject {
    private String name = null;

    protected AbstractDataObject(String name) {
        this.name = name;
    }

    /**
     * 确认逻辑对象的具体类型
     * @return ObjectKind
     */
    public ObjectKind getKind() {
        // Table is tested first, then ColumnDefinition, then Qualifier. An object implementing
        // several of them gets the first match.
        if (this instanceof Table) {
            return ObjectKind.TABLE; //如果这个数据对象是表
        }
        else if (this instanceof ColumnDefinition) {
            return ObjectKind.COLUMN;
        }
        else if (this instanceof Qualifier) {
            if (((Qualifier) this).isCatalog()) {
                return ObjectKind.CATALOG;
            }
            else {
                return ObjectKind.SCHEMA;
            }
        }
        // Reached only when no interface matches. The check is given a constant true, and the
        // method then returns null.
        Preconditions.check(true, "This DataObject have no correct type ");
        return null;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return getName();
    }

}
