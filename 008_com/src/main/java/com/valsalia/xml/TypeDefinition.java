package com.valsalia.xml;

/**
 * An attribute declared for an element: its position among the element's attributes and its
 * declaration, as AttributeSet finds it by name.
 */
public class TypeDefinition {
    public final int index;
    public final AttributeDecl declaration;

    public TypeDefinition(int index, AttributeDecl declaration) {
        this.index = index;
        this.declaration = declaration;
    }
}
