package com.valsalia.xml;

import java.io.Serializable;

/**
 * An attribute declared for an element: its position among the element's attributes and its
 * declaration, as AttributeSet finds it by name and writes it with its element.
 */
public class TypeDefinition implements Serializable {
    private static final long serialVersionUID = 1L;

    public final int index;
    public final AttributeDecl declaration;

    public TypeDefinition(int index, AttributeDecl declaration) {
        this.index = index;
        this.declaration = declaration;
    }
}
