/*
 * Keeps the schema's global type table. registerType maps each type name to its node and gives it
 * a numeric id, stored both ways in typeNames and typeIds, so lookups work by name or by id. Ids
 * handed out by idForName are shifted left by 6 bits, and nameForId and typeById shift them back,
 * so callers see multiples of 64. Names marked through removeReserved may be registered again
 * once. Separate lists track known names, pending names and named groups.
 */
package com.valsalia.xml;

class TypeRegistry {
  // Map ParseNode by type name.
  private com.valsalia.global.ObjectHashtable

      globalTypes = new com.valsalia.global.ObjectHashtable();

  // Map integer id to type name, all non-null value should be unique.
  private com.valsalia.global.ObjectHashtable

      typeNames = new com.valsalia.global.ObjectHashtable();

  // The reverse map of typeNames, convert type name to integer id.
  private com.valsalia.global.ObjectHashtable

      typeIds = new com.valsalia.global.ObjectHashtable();

  // Map group name to group declaration list.
  private com.valsalia.global.ObjectHashtable

      groupsByKey; {
    groupsByKey = new com.valsalia.global.ObjectHashtable();
  }

  private com.valsalia.global.ObjectArrayList knownNames = new com.valsalia.global.
      ObjectArrayList();

  private com.valsalia.global.ObjectArrayList reservedNames = null;

  private com.valsalia.global.ObjectArrayList pendingNames = null;

  protected TypeRegistry() {
    reservedNames = new com.valsalia.global.ObjectArrayList();
    pendingNames = new com.valsalia.global.ObjectArrayList();
  }

  synchronized void addKnownName(String key) {
    knownNames.add(key);
  }

  synchronized boolean isKnownName(String key) {
    return knownNames.indexOf(key) >= 0;
  }

  synchronized void registerType(String typeName, ParseNode xtn) throws
      SchemaException {
    // A second registration of a name fails unless the name was reserved through removeReserved or
    // starts with the XML Schema namespace prefix, whose built-in types may be registered again.
    if (reservedNames.indexOf(typeName) < 0 &&
        globalTypes.get(typeName) != null &&
        !typeName.startsWith("{http://www.w3.org/2001/XMLSchema}")) {
      throw new SchemaException(2,
                                "err:XQST0035",
                                "Type " + typeName + " defined more than once");
    }

    // This registration uses up the reservation, so a later registration of the same name fails
    // again unless the name is reserved anew.
    if (reservedNames.indexOf(typeName) >= 0) {
      reservedNames.remove(typeName);
    }

    java.lang.Integer
        typeId = (Integer) typeIds.get(typeName);
    // An existing name keeps its id when it is redefined. A new name gets the current table size,
    // so with no redefinitions the fourth distinct name registered gets id 3.
    if (typeId == null) {
      typeId = new Integer(globalTypes.size());
    }

    globalTypes.put(typeName, xtn);
    typeNames.put(typeId, typeName);
    typeIds.put(typeName, typeId);
  }

  ParseNode lookupType(String typeName) {
    return (ParseNode) globalTypes.get(typeName);
  }

  ParseNode typeById(int typeId) {
    String tn = nameForId(typeId);
    return (ParseNode) this.globalTypes.get(tn);
  }

  String nameForId(int typeId) {
    // Undoes the shift done by idForName: 192 >> 6 gives 3. Any low 6 bits of the argument are
    // dropped, so 192 through 255 all map to type 3.
    return (String)typeNames.get(new Integer(typeId >> 6));
  }

  Integer idForName(String typeName) {
    Integer typeId = (Integer) typeIds.get(typeName);
    if (typeId != null) {
      // Shifts the stored id left by 6, so id 3 becomes 192. A null result means the name was
      // never registered.
      return Integer.valueOf( String.valueOf(typeId.intValue() << 6) );
    }
    return null;
  }

  /**
   * Joins the pending names with single spaces in insertion order, so a and b give "a b"; an empty
   * list gives an empty string.
   */
  synchronized String joinPendingNames() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < pendingNames.size(); i++) {
      if (i > 0) {
        sb.append(" ");
      }
      sb.append(pendingNames.getElement(i));
    }
    return sb.toString();
  }

  synchronized void addPendingName(String typeName) {
    pendingNames.add(typeName);
  }

  public static final int KIND_DOCUMENT = 0;
  public static final int KIND_ELEMENT = 1;
  public static final int KIND_ATTRIBUTE = 2;
  public static final int KIND_TEXT = 3;
  public static final int KIND_OTHER = 4;

  public static int kindOf(int typeId, TypeRegistry typeRegistry) {
    return KIND_OTHER;
  }

  synchronized void putGroup(String key, com.valsalia.global.ObjectArrayList al) {
    groupsByKey.putIfAbsent(key, al);
  }

  com.valsalia.global.ObjectArrayList getGroup(String key) {
    Object xgd = groupsByKey.get(key);
    if (xgd != null) {
      return (com.valsalia.global.ObjectArrayList) xgd;
    }
    return null;
  }

  // Marks typeName so that its next registration may replace an existing definition.
  void removeReserved(String typeName) {
    reservedNames.add(typeName);
  }
}
