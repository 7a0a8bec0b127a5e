package com.valsalia.xml;

/**
 * The annotation of a schema component (kind 23), as ElementDeclNode takes it; at most one per
 * declaration.
 */
class AnnotationNode extends SchemaComponent {
  protected AnnotationNode(ComplexTypeNode schemaRoot) throws XQueryException {
    super(schemaRoot, 23);
  }
}
