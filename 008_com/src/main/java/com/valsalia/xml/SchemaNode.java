/*
 * Base node that keeps the owning ResultNode, its typeCode and an enabled flag. It gives
 * subclasses no-op hooks for attributes and children, plus a normalizeValue that returns its input
 * unchanged. writeState and readState stream the three fields in the order enabled, typeCode,
 * owner.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Base for schema nodes. typeCode names the element (passed to super) and decides which
 * children a subclass accepts.
 */
class SchemaNode extends XmlNode
{
    protected transient ResultNode owner;
    protected transient int typeCode;
    /**
     * enabled starts true and is carried through writeState and readState.
     */
    protected transient boolean enabled = true;
    
    SchemaNode(ResultNode owner, int typeCode) throws XmlException2
    {
        // The XmlNode type is derived from typeCode through SchemaNodeTypes before the fields are
        // set.
        super(SchemaNodeTypes.nodeTypeOf(typeCode));
        this.owner = owner;
        this.typeCode = typeCode;
    }
    
    protected void setAttribute(int id, String value) throws XmlException2
    {
        // empty action
    }
    
    protected void setIntAttribute(int id, int value) throws XmlException2
    {
        // empty action
    }
    
    /**
     * Subclasses override this to accept or reject children; the base version ignores every child
     * without error.
     */
    protected void addChild(SchemaNode node) throws XmlException2
    {
        // empty action
    }
    
    public String normalizeValue(String value) throws XmlException2
    {
        return value;
    }

    private synchronized void writeState(ObjectOutputStream objectOutputStream) throws IOException
    {
        objectOutputStream.writeBoolean(this.enabled);
        objectOutputStream.writeInt(this.typeCode);
        objectOutputStream.writeObject(this.owner);
    }

    private synchronized void readState(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException
    {
        this.enabled = objectInputStream.readBoolean();
        this.typeCode = objectInputStream.readInt();
        this.owner = (ResultNode) objectInputStream.readObject();
    }
}
