/*
 * Registers schema types by name and gives each one a numeric id, using three tables: name to
 * type, id to name and name to id. It also keeps lists of declared names, pending names and names
 * joined for output. registerType rejects a second definition of a name unless that name is
 * pending or lies in the XML Schema namespace, and it removes a pending name once registered. Ids
 * returned by idForName are the table index shifted left by 6 bits; nameForId and getTypeByOrdinal
 * undo that shift.
 */
package com.valsalia.xml;

class TypeRegistry
{
  private com.valsalia.global.HashBucketBase typesByName = new com.valsalia.global.HashBucketBase();
  private com.valsalia.global.HashBucketBase typeNamesById = new com.valsalia.global.HashBucketBase();
  private com.valsalia.global.HashBucketBase idsByName = new com.valsalia.global.HashBucketBase();
  private com.valsalia.global.ObjectArrayList declaredNames = new com.valsalia.global.ObjectArrayList();
  private com.valsalia.global.HashBucketBase substitutionsByName;
  private com.valsalia.global.ObjectArrayList pendingNames;
  private com.valsalia.global.ObjectArrayList typeNameList;
  public static final int KIND_DOCUMENT = 0;
  public static final int KIND_ELEMENT = 1;
  public static final int KIND_ATTRIBUTE = 2;
  public static final int KIND_TEXT = 3;
  public static final int KIND_OTHER = 4;

  protected TypeRegistry()
  {
    this.substitutionsByName = new com.valsalia.global.HashBucketBase();
    this.pendingNames = new com.valsalia.global.ObjectArrayList();
    this.typeNameList = new com.valsalia.global.ObjectArrayList();
  }

  synchronized void declareName(String name)
  {
    this.declaredNames.add(name);
  }

  synchronized boolean isDeclared(String name) {
    return this.declaredNames.contains(name);
  }

  synchronized void registerType(String name, SchemaComponent type) throws XQueryException
  {
    // A name added with addPendingName may be registered even when a type already exists under it.
    if ((!this.pendingNames.contains(name)) && (this.typesByName.get(name) != null) && (!name.startsWith("{http://www.w3.org/2001/XMLSchema}")))
    {
      throw new XQueryException(2, "err:XQST0035", "Type " + name + " defined more than once");
    }if (this.pendingNames.contains(name))
      this.pendingNames.removeObject(name);
    // The index is the count of ids already in the id table, so the first registered type gets 0
    // and the next gets 1.
    Integer id = new Integer(this.typeNamesById.size());
    this.typesByName.put(name, type);
    this.typeNamesById.put(id, name);
    this.idsByName.put(name, id);
  }

  SchemaComponent getType(String name) {
    return (SchemaComponent)this.typesByName.get(name);
  }

  SchemaComponent getTypeByOrdinal(int id) {
    return (SchemaComponent)this.typesByName.get(nameForId(id));
  }

  // ids handed out are the registration index shifted left by 6 bits
  String nameForId(int id) {
    // Example: 130 shifts to 2, the same as 128, so the low 6 bits are ignored.
    return (String)this.typeNamesById.get(new Integer(id >> 6));
  }

  Integer idForName(String name) {
    Integer id = (Integer)this.idsByName.get(name);
    if (id != null)
      return Integer.valueOf(String.valueOf(id.intValue() << 6));
    return null;
  }

  synchronized String joinedNames() {
    StringBuffer buffer = new StringBuffer();
    // Joins names in addName order, separated by single spaces, with no trailing space.
    for (int i = 0; i < this.typeNameList.size(); i++) {
      if (i > 0)
        buffer.append(" ");
      buffer.append(this.typeNameList.get(i));
    }
    return buffer.toString();
  }

  synchronized void addName(String name) {
    this.typeNameList.add(name);
  }

  /**
   * Ignores both arguments and returns KIND_OTHER for every id.
   */
  public static int getDefaultKind(int id, TypeRegistry registry)
  {
    return KIND_OTHER;
  }

  synchronized void putNameList(String name, com.valsalia.global.ObjectArrayList names) {
    this.substitutionsByName.put(name, names);
  }

  com.valsalia.global.ObjectArrayList getNameList(String name) {
    // Returns the list stored by putNameList, or null when the name has none.
    Object list = this.substitutionsByName.get(name);
    if (list != null) {
      return (com.valsalia.global.ObjectArrayList)list;
    }
    return null;
  }

  synchronized void addPendingName(String name) {
    this.pendingNames.add(name);
  }
}
