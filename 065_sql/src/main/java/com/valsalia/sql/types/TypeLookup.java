/*
 * Looks up TypeKind entries by name and lists all registered ones.
 */
package com.valsalia.sql.types;

import java.util.List;

public interface TypeLookup {
  public abstract TypeKind getType(String name);
  public abstract List getTypes();
}
