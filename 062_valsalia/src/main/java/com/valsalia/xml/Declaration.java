package com.valsalia.xml;

/**
 * A declaration of a query prolog, chained to the ones declared after it. StaticContext collects
 * them on the root context in arrival order; the document context starts a chain with the
 * no-argument constructor.
 */
public class Declaration {

    private Declaration next;

    public Declaration() {
    }

    /** Adds a declaration (with any chained to it) after the last one of this chain. */
    public void append(Declaration declaration) {
        Declaration last = this;
        while (last.next != null) {
            last = last.next;
        }
        last.next = declaration;
    }
}
