/*
 * Holds a schema node with a name, a list of type names, at most one group body and further child
 * nodes, filled by setStringAttribute and addChild, and passes kind 29 to SchemaNode. The fields
 * are transient and written after the default fields in the order name, types, body, children,
 * which readState reads back in that order.
 */
package com.valsalia.xml;

import com.dorlafen.global.ObjectList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Schema node holding a name, a list of type names, one group and a list of further child nodes. */
class XmlElement2 extends SchemaNode{
    protected transient String  name;
    protected transient ObjectList types;
    protected transient DeclGroup body;
    protected transient ObjectList children;

    protected XmlElement2(final SchemaAttribute parent) throws XmlException{
        super(parent, 29);
    }

    /**
     * Codes other than 2 and 33 are ignored, and a repeated name code overwrites the earlier name.
     */
    protected void setStringAttribute(int attr, String value) throws XmlException{
        switch(attr){
        case 2:
            name = value;
            break;
        // Code 33 may repeat: each value is passed through normalizeString and appended, so types
        // keeps the order of the calls and is created on the first one.
        case 33:
            if (types == null)
                types = new ObjectList();
            types.add(normalizeString(value));
            break;
        }
    }

    protected void addChild(SchemaNode child) throws XmlException{
        switch(child.kind){
        // A second group is rejected with error code 787202 and subcode 1, so body always holds
        // the first group added.
        case 23:
            if (body != null)
                throw new XmlException(787202, "1", asText() + " doesn't allow more than one " + child.asText());
            body = (DeclGroup)child;
            break;
        // Children of kind 26 are kept in arrival order in a list created on the first one; any
        // other kind is rejected with subcode 3.
        case 26:
            if (children == null)
                children = new ObjectList();
            children.add(child);
            break;
        default:
            throw new XmlException(787202, "3", asText() + " doesn't allow sub " + child.asText());
        }
    }

    private synchronized void writeState(ObjectOutputStream out) throws IOException{
        XmlUtils.writeNullableString(out, name);
        out.writeObject(types);
        out.writeObject(body);
        out.writeObject(children);
    }
    private synchronized void readState(ObjectInputStream in) throws IOException, ClassNotFoundException{
        name = XmlUtils.readNullableString(in);
        // The casts expect the stream to have been written by writeState; a different object at
        // these places throws ClassCastException.
        types = (ObjectList)in.readObject();
        body = (DeclGroup)in.readObject();
        children = (ObjectList)in.readObject();
    }
    private void writeObject(ObjectOutputStream out) throws IOException{
        out.defaultWriteObject();
        writeState(out);
    }
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
        in.defaultReadObject();
        readState(in);
    }
}
