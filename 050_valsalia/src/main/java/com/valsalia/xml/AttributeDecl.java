/*
 * Holds one declared attribute: its QName, a type code, optional enumerated values, a default kind
 * and a default value. Static tables map the type and default-kind codes to their DTD keywords.
 * The accessors read the QName fields crosswise: the namespace URI comes from prefix, the local
 * name from namespaceUri and the qualified name from localPart, the same layout AttributeList
 * uses.
 */
package com.valsalia.xml;

/**
 * Attribute Declaration.
 */
public final class  AttributeDecl {
  public static final int DEFAULT_IMPLIED = 1;
  public static final int DEFAULT_REQUIRED = 2;
  public static final int DEFAULT_FIXED = 3;

  public static final int TYPE_NMTOKEN = 1;
  public static final int TYPE_NOTATION = 2;
  public static final int TYPE_CDATA = 3;
  public static final int TYPE_ID = 4;
  public static final int TYPE_IDREF = 5;
  public static final int TYPE_IDREFS = 6;
  public static final int TYPE_ENTITY = 7;
  public static final int TYPE_ENTITIES = 8;
  public static final int TYPE_NMTOKEN_VALUE = 9;
  public static final int TYPE_NMTOKENS = 10;

  /**
   * Indexed by type code, so slot 0 is null and codes 1 and 9 both give "NMTOKEN".
   */
  private static final String[] TYPE_NAMES = new String[]{null, "NMTOKEN",
    "NOTATION", "CDATA", "ID", "IDREF", "IDREFS",
    "ENTITY", "ENTITIES", "NMTOKEN","NMTOKENS"};
  private static final String[] DEFAULT_KIND_NAMES = new String[] {
      null, "#IMPLIED", "#REQUIRED", "#FIXED"};

  QName name;

  int type;
  int defaultKind;
  String defaultValue;
  String[] enumValues;

  public AttributeDecl(QName name, int type, String[] enumValues,
                       int defaultKind, String defaultValue) {
    this.name = name;
    this.type = type;
    this.enumValues = enumValues;
    this.defaultKind = defaultKind;
    this.defaultValue = defaultValue;
  }

  public String getNamespaceUri() {
    return name.prefix;
  }

  public String getLocalName() {
    return name.namespaceUri;
  }

  public String getQName() {
    return name.localPart;
  }

  public int getType() {
    return type;
  }

  public String getTypeName() {
    return AttributeDecl.typeName(type);
  }

  public static String typeName(int type) {
    // A code outside 0 to 10 throws ArrayIndexOutOfBoundsException, and 0 returns null.
    return AttributeDecl.TYPE_NAMES[type];
  }

  public int getDefaultKind() {
    return defaultKind;
  }

  public String getDefaultKindName() {
    return defaultKindName(defaultKind);
  }

  public static String defaultKindName(int defaultKind) {
    if (defaultKind == TYPE_NMTOKEN_VALUE)
      defaultKind = TYPE_NMTOKEN_VALUE;
    // Codes 1, 2 and 3 give "#IMPLIED", "#REQUIRED" and "#FIXED"; 0 gives null and any code above
    // 3 throws ArrayIndexOutOfBoundsException.
    return DEFAULT_KIND_NAMES[defaultKind];
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public String[] getEnumValues() {
    return enumValues;
  }

}
