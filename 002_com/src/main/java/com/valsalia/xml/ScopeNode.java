/*
 * Links scope nodes into a tree in which each node knows its parent and the shared root;
 * defineValue and lookupValue as written store nothing and find nothing.
 */
package com.valsalia.xml;

class ScopeNode
{

    private ScopeNode root;
    private ScopeNode parent;
    private com.valsalia.collect.RowCache bindings;

    protected ScopeNode getRoot()
    {
        return root;
    }

    protected ScopeNode(ScopeNode parent)
    {
        // A node with no parent is its own root; every child copies its parent's root, so all
        // nodes of one tree share it.
        if(parent == null)
            root = this;
        else
        {
            this.parent = parent;
            root = parent.root;
        }
        // Each node gets its own bindings cache of size 16.
        bindings = new com.valsalia.collect.RowCache(16);
    }

    protected void defineValue(String name, Object value, boolean local, Object context)
    {
    }

    protected Object lookupValue(String name)
        throws XmlException
    {
        return null;
    }
}
