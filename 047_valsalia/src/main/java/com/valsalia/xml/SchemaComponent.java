package com.valsalia.xml;

/**
 * A component of an XML schema (element declaration, complex type, ...), as TypeRegistry stores
 * it under its type name. The subclasses' members (kind, schema root, properties, children) are
 * not written yet: ComplexTypeNode and ElementDeclNode, which need them, are still out.
 */
abstract class SchemaComponent {
}
