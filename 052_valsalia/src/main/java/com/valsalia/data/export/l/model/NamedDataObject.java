/*
 * Serves as the base for NamedColumn, NamedTable and StandardQualifier. It stores a
 * constructor-given name and works out the ObjectKind from the implemented interface.
 */
package com.valsalia.data.export.l.model;

import com.valsalia.data.export.util2.Preconditions;

/**
 * 是对DataObject的默认实现
 */

abstract class NamedDataObject implements DataObject {
  private String name=null;

  protected NamedDataObject(String name) {
    this.name=name;
  }

  public String getName() { return name; }

  /**
   * 根据运行时类型识别返回当前的具体类型
   * @return ObjectKind
   */
  public ObjectKind getKind() {

    // Checked in the order Table, ColumnDefinition, Qualifier, so the first match wins.
    if (this instanceof Table) {
      return ObjectKind.TABLE;
    } else if (this instanceof ColumnDefinition) {
      return ObjectKind.COLUMN;
    } else if (this instanceof Qualifier) {
      Qualifier q=(Qualifier)this;
      if (q.isCatalog())
	return ObjectKind.CATALOG;
      else
	return ObjectKind.SCHEMA;
    }
    // Used only when no interface matches. The check receives true, and null is returned.
    Preconditions.check(true,"This DataObject have no correct type ");
    return null;
  }

  public String toString() {
    return getName();
  }

}
