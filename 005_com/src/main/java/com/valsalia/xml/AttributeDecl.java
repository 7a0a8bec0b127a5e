package com.valsalia.xml;

import java.io.Serializable;

/**
 * Entry of ElementWithAttributes' attribute map: the position the declared attribute takes in the
 * element's attribute array, and its declaration.
 */
public final class AttributeDecl implements Serializable {
    private final int index;
    private final AttributeDecl2 declaration;

    public AttributeDecl(int index, AttributeDecl2 declaration) {
        this.index = index;
        this.declaration = declaration;
    }

    public AttributeDecl2 getDeclaration() {
        return declaration;
    }
}
