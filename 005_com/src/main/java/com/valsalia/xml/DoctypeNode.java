/*
 * Holds a schema node's root name, system id and accepted child nodes, filled by calls to
 * setStringAttribute and addChild, and passes kind 34 to SchemaNode. The fields are transient, so
 * custom serialization writes them after the default fields and reads them back in the same order.
 */
package com.valsalia.xml;

import com.dorlafen.global.ObjectList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Schema node holding a name, a system id and a list of child nodes. */
class DoctypeNode extends SchemaNode{
    protected transient String    rootName;
    protected transient String    systemId;
    protected transient ObjectList children;

    protected DoctypeNode(final SchemaAttribute parent) throws XmlException{
        super(parent, 34);
    }

    /**
     * Attribute codes other than 2 and 44 are ignored; a repeated code overwrites the earlier
     * value.
     */
    protected void setStringAttribute(int attr, String value) throws XmlException{
        switch(attr){
        case 2:
            rootName = value;
            break;
        case 44:
            systemId = value;
            break;
        }
    }

    protected void addChild(SchemaNode child) throws XmlException{
        switch(child.kind){
        case 1:
        case 2:
        case 3:
        case 8:
        case 9:
        case 22:
        case 23:
        case 26:
            // The list is created on the first accepted child, so children stays null for a node
            // without children, and that null is serialized as is.
            if (children == null)
                children = new ObjectList();
            children.add(child);
            break;
        default:
            // Any other child kind is rejected with error code 787202, and the message names both
            // nodes.
            throw new XmlException(787202, "3", asText() + " doesn't allow sub " + child.asText());
        }
    }

    /**
     * The two strings are written, then the children. readState reads them in the same order.
     */
    private synchronized void writeState(ObjectOutputStream out) throws IOException{
        XmlUtils.writeNullableString(out, rootName);
        XmlUtils.writeNullableString(out, systemId);
        out.writeObject(children);
    }
    private synchronized void readState(ObjectInputStream in) throws IOException, ClassNotFoundException{
        rootName = XmlUtils.readNullableString(in);
        systemId = XmlUtils.readNullableString(in);
        children = (ObjectList) in.readObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        writeState(out);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        readState(in);
    }
}
