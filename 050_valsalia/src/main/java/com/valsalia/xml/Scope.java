/*
 * Links scopes into a parent chain in which each scope records the topmost scope as its root and
 * owns its own variables resolver.
 */
package com.valsalia.xml;

import com.valsalia.global.IndexResolver;

class Scope {
    private Scope root, parent;

    private IndexResolver variables;

    protected Scope getRoot() {
        return root;
    }

    protected Scope(Scope parent) {
        // A scope without a parent becomes its own root. Children copy the parent's root, so the
        // whole chain shares one root.
        if (parent == null)
            root = this;
        else {
            this.parent = parent;
            root = parent.root;
        }

        variables = new IndexResolver();
    }

    protected void putValue(String qName, Object value, boolean singleton, Object namespace) {
    }

    protected Object getValue(String id) throws XmlException {

        return null;
    }

}
