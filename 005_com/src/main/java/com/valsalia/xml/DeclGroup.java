/*
 * A schema node of kind 23 holding a name and an ordered list of member nodes. addChild appends
 * children of kind 24 or 25 to members, creating the list on the first one, and rejects every
 * other kind with XmlException state "3"; members stays null for a group that received none. name
 * and members are written and read by hand in that order.
 */
package com.valsalia.xml;

import com.dorlafen.global.ObjectList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class DeclGroup extends SchemaNode {

    protected transient String name;
    transient ObjectList members;

    protected DeclGroup(SchemaAttribute attributes2) throws XmlException {
        super(attributes2, 23);
    }

    protected void setStringAttribute(int code, String value) throws XmlException {
        switch (code) {
            case (2): {
                name = value;
                return;
            }
            default: {
                return;
            }
        }
    }

    protected void addChild(SchemaNode child) throws XmlException {
        switch (child.kind) {
            // No limit or duplicate check here: each member is appended in arrival order.
            case (24):
            case (25): {
                if (members == null) {
                    members = new ObjectList();
                }
                members.add(child);
                return;
            }
            default: {
            }
        }
        throw new XmlException(XmlException.CODE_GENERAL, "3", asText() + " doesn't allow sub " + child.asText());
    }

    private synchronized void writeState(ObjectOutputStream s) throws IOException {
        XmlUtils.writeNullableString(s, name);
        s.writeObject(members);
    }

    private synchronized void readState(ObjectInputStream s) throws IOException, ClassNotFoundException {
        name = XmlUtils.readNullableString(s);
        members = (ObjectList) s.readObject();
    }

    private void writeObject(ObjectOutputStream s) throws IOException {
        s.defaultWriteObject();
        writeState(s);
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        readState(s);
    }
}
