package com.valsalia.xml;

/**
 * Maps type names to components and to ordinals in registration order. Ordinals are shifted left
 * by 6 bits when they are handed out as ids.
 */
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

  synchronized void declareName(String paramString)
  {
    this.declaredNames.add(paramString);
  }

  synchronized boolean isDeclared(String paramString) {
    return this.declaredNames.contains(paramString);
  }

  /**
   * Names in the XML Schema namespace may be registered again. A name marked pending may be
   * registered once even if already present, and registering it clears the mark.
   */
  synchronized void registerType(String paramString, SchemaComponent paramSchemaComponent) throws XQueryException
  {
    if ((!this.pendingNames.contains(paramString)) && (this.typesByName.get(paramString) != null) && (!paramString.startsWith("{http://www.w3.org/2001/XMLSchema}")))
    {
      throw new XQueryException(2, "err:XQST0035", "Type " + paramString + " defined more than once");
    }if (this.pendingNames.contains(paramString))
      this.pendingNames.removeObject(paramString);
    // The ordinal is the count before insertion: the first type gets 0, the second 1.
    Integer localInteger = new Integer(this.typeNamesById.size());
    this.typesByName.put(paramString, paramSchemaComponent);
    this.typeNamesById.put(localInteger, paramString);
    this.idsByName.put(paramString, localInteger);
  }

  SchemaComponent getType(String paramString) {
    return (SchemaComponent)this.typesByName.get(paramString);
  }

  SchemaComponent getTypeByOrdinal(int paramInt) {
    return (SchemaComponent)this.typesByName.get(nameForId(paramInt));
  }

  // ids handed out are the registration index shifted left by 6 bits
  String nameForId(int paramInt) {
    return (String)this.typeNamesById.get(new Integer(paramInt >> 6));
  }

  /**
   * Ordinal 2 becomes id 128. Returns null for an unregistered name.
   */
  Integer idForName(String paramString) {
    Integer localInteger = (Integer)this.idsByName.get(paramString);
    if (localInteger != null)
      return Integer.valueOf(String.valueOf(localInteger.intValue() << 6));
    return null;
  }

  /**
   * Names are joined with single spaces in the order they were added. An empty list gives "".
   */
  synchronized String joinedNames() {
    StringBuffer localStringBuffer = new StringBuffer();
    for (int i = 0; i < this.typeNameList.size(); i++) {
      if (i > 0)
        localStringBuffer.append(" ");
      localStringBuffer.append(this.typeNameList.get(i));
    }
    return localStringBuffer.toString();
  }

  synchronized void addName(String paramString) {
    this.typeNameList.add(paramString);
  }

  /**
   * Always returns KIND_OTHER, whatever the arguments.
   */
  public static int getDefaultKind(int paramInt, TypeRegistry paramTypeRegistry)
  {
    return 4;
  }

  synchronized void putNameList(String paramString, com.valsalia.global.ObjectArrayList paramObjectArrayList) {
    this.substitutionsByName.put(paramString, paramObjectArrayList);
  }

  /**
   * Returns null when no list was stored for the name.
   */
  com.valsalia.global.ObjectArrayList getNameList(String paramString) {
    Object localObject = this.substitutionsByName.get(paramString);
    if (localObject != null) {
      return (com.valsalia.global.ObjectArrayList)localObject;
    }
    return null;
  }

  /**
   * Lets the next registerType for this name pass the duplicate check.
   */
  synchronized void addPendingName(String paramString) {
    this.pendingNames.add(paramString);
  }
}
