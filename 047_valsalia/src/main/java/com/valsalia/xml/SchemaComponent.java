package com.valsalia.xml;

/**
 * A component of an XML schema (element declaration, complex type, ...), as TypeRegistry stores
 * it under its type name: its kind code and the complex type whose target namespace it is
 * declared in. Subclasses take the properties and children their kind allows.
 */
abstract class SchemaComponent {
  protected final int kind;
  protected transient ComplexTypeNode schemaRoot;

  protected SchemaComponent(ComplexTypeNode schemaRoot, int kind) throws XQueryException {
    this.schemaRoot = schemaRoot;
    this.kind = kind;
  }

  /** The component as schema errors name it: its kind code. */
  protected String getDisplayName() {
    return "component " + this.kind;
  }

  /** A name as the schema keeps it: one shared instance per text; null stays null. */
  protected String resolveName(String name) {
    return name == null ? null : name.intern();
  }

  /** Sets a text property by its code; a kind ignores the codes it doesn't know. */
  protected void setStringProperty(int code, String value) throws XQueryException {
  }

  /** Sets a number or flag property by its code; a kind ignores the codes it doesn't know. */
  protected void setIntProperty(int code, int value) throws XQueryException {
  }

  /** Takes a child component; a kind that allows none rejects it with code "3". */
  protected void addChild(SchemaComponent child) throws XQueryException {
    throw new XQueryException(2, "3", getDisplayName() + " doesn't allow sub " + child.getDisplayName());
  }
}
