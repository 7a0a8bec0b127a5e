package com.valsalia.xml;

/**
 * The content particle of an element declaration (kind 18), as ElementDeclNode takes it; at
 * most one per declaration.
 */
class ParticleNode extends SchemaComponent {
  protected ParticleNode(ComplexTypeNode schemaRoot) throws XQueryException {
    super(schemaRoot, 18);
  }
}
