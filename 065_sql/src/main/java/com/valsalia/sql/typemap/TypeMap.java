/*
 * Base for lookup tables from a source type kind to the target kinds it may be stored as, filled
 * by subclass constructors through putTypes and putPosition. An unregistered kind falls back to
 * TypeKind.DEFAULT or -1, and forProduct picks the subclass from the two product names.
 */
package com.valsalia.sql.typemap;

import com.valsalia.sql.types.TypeKind;

import java.util.HashMap;

public abstract class TypeMap {
  private HashMap mappings = new HashMap();
  private HashMap positions = new HashMap();
  private TypeKind[] defaultTypes = new TypeKind[] {
                                     TypeKind.DEFAULT};
  public TypeKind getFirstType(TypeKind type) {
    TypeKind[] types = (TypeKind[]) mappings.get(type);
    if (types == null)
      return TypeKind.DEFAULT;
    return types[0];
  }

  public int getPosition(TypeKind type) {
    Object v = positions.get(type);
    if (v == null)
      return -1;
    return ( (Integer) v).intValue();
  }

  public TypeKind[] getTypes(TypeKind type) {
    TypeKind[] types = (TypeKind[]) mappings.get(type);
    // The same one-element DEFAULT array is returned for every missing kind, and stored arrays are
    // handed out as they are, not copied.
    if (types == null) {
      return defaultTypes;
    }
    return types;
  }

  protected void putTypes(Object key, TypeKind[] values) {
    mappings.put(key, values);
  }

  protected void putPosition(Object key, int pos) {
    positions.put(key, new Integer(pos));
  }

  public static TypeMap forProduct(String fromProduct, String toProduct) {
    // Both tests are case-sensitive substring checks; any other pair, a lowercase oracle included,
    // gives null.
    if (fromProduct.indexOf("HXTTDBF") >= 0 &&
        toProduct.indexOf("ORACLE") >= 0)
      return OracleTypeMap.getInstance();
    return null;
  }
}
