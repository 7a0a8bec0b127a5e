/*
 * Base for registries that fill themselves by calling initTypes during construction.
 */
package com.valsalia.sql.types;

public abstract class AbstractTypeRegistry extends TypeRegistry {
  protected AbstractTypeRegistry()  { initTypes(); }
  protected abstract void initTypes();
}
