/*
 * A schema node of kind 14 describing an entity: a name, a value, an int flags word and at most
 * one DeclGroup child. setStringAttribute stores code 2 as name and code 20 as entityValue,
 * setIntAttribute stores code 23 as flags, and other codes are ignored. addChild takes a single
 * kind 23 child and throws for a repeat or any other kind. All six fields, the two lists included,
 * are transient and serialized by hand.
 */
package com.valsalia.xml;

import com.dorlafen.global.ObjectList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class EntityDecl extends SchemaNode {

    protected transient String name;
    /**
     * Declared as Object, so it is written with writeObject rather than the nullable-string
     * helper; the setter here puts a String in it.
     */
    protected transient Object entityValue;
    protected transient ObjectList entityValues;
    protected transient ObjectList externalIds;
    protected transient int flags;
    protected transient DeclGroup group;

    protected EntityDecl(SchemaAttribute attributes2) throws XmlException {
        super(attributes2, 14);
    }

    protected void setStringAttribute(int code, String value) throws XmlException {
        switch (code) {
            case (2): {
                name = value;
                return;
            }
            case (20): {
                entityValue = value;
                return;
            }
            default: {
            }
        }
    }

    protected void setIntAttribute(int code, int value) throws XmlException {
        switch (code) {
            case (23): {
                flags = value;
                return;
            }
            default: {
                return;
            }
        }
    }

    protected void addChild(SchemaNode child) throws XmlException {
        switch (child.kind) {
            case (23): {
                if (group != null) {
                    throw new XmlException(XmlException.CODE_GENERAL, "1", asText() + " doesn't allow more than one " + child.asText());
                }
                group = (DeclGroup) child;
                return;
            }
            default: {
                break;
            }
        }
        // Reached for every kind except 23, which returns above.
        throw new XmlException(XmlException.CODE_GENERAL, "3", asText() + " doesn't allow sub " + child.asText());
    }

    /**
     * Order is name, entityValue, entityValues, externalIds, flags, group; readState mirrors it.
     */
    private synchronized void writeState(ObjectOutputStream s) throws IOException {
        XmlUtils.writeNullableString(s, name);
        s.writeObject(entityValue);
        s.writeObject(entityValues);
        s.writeObject(externalIds);
        s.writeInt(flags);
        s.writeObject(group);
    }

    private synchronized void readState(ObjectInputStream s) throws IOException, ClassNotFoundException {
        name = XmlUtils.readNullableString(s);
        entityValue = s.readObject();
        entityValues = (ObjectList) s.readObject();
        externalIds = (ObjectList) s.readObject();
        flags = s.readInt();
        group = (DeclGroup) s.readObject();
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
