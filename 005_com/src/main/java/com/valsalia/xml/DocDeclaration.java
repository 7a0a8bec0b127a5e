/*
 * A schema node of kind 5 holding a name, a normalized content spec, at most one DeclGroup as
 * content model and a list of other declaration children. addChild routes children of kinds 1, 7
 * to 12, 14 and 21 into attributes2 in arrival order, takes the first kind 23 child as
 * contentModel and throws for a second, and rejects all other kinds. Fields are transient and
 * serialized by hand in the order contentSpec, name, contentModel, attributes2.
 */
package com.valsalia.xml;

import com.dorlafen.global.ObjectList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class DocDeclaration extends SchemaNode {

    protected transient String contentSpec;
    protected transient String name;
    protected transient DeclGroup contentModel;
    /**
     * A separate field from the constructor parameter of the same name, which goes to SchemaNode;
     * it stays null until the first listed child arrives.
     */
    protected transient ObjectList attributes2;

    protected DocDeclaration(SchemaAttribute attributes2) throws XmlException {
        super(attributes2, 5);
    }

    protected void setStringAttribute(int code, String value) throws XmlException {
        switch (code) {
            case (2): {
                name = value;
                return;
            }
            case (16): {
                contentSpec = normalizeString(value);
                return;
            }
            default: {
                ;
            }
        }
    }

    protected void addChild(SchemaNode child) throws XmlException {
        switch (child.kind) {
            case (1):
            case (7):
            case (8):
            case (9):
            case (10):
            case (11):
            case (12):
            // Kind 14 is the kind EntityDecl passes to SchemaNode, so entity declarations land in
            // attributes2 as well.
            case (14):
            case (21): {
                if (attributes2 == null) {
                    attributes2 = new ObjectList();
                }
                attributes2.add(child);
                return;
            }
            case (23): {
                if (contentModel != null) {
                    throw new XmlException(XmlException.CODE_GENERAL, "1", child.asText() == null ? asText() + " doesn't allow more than one " + child.asText() : asText() + " doesn't allow more than one " + child.asText());
                }
                contentModel = (DeclGroup) child;
                return;
            }
            default: {
                throw new XmlException(XmlException.CODE_GENERAL, "3", asText() + " doesn't allow sub " + child.asText());
            }
        }
    }

    private synchronized void writeState(ObjectOutputStream s) throws IOException {
        XmlUtils.writeNullableString(s, contentSpec);
        XmlUtils.writeNullableString(s, name);
        s.writeObject(contentModel);
        s.writeObject(attributes2);
    }

    private synchronized void readState(ObjectInputStream s) throws IOException, ClassNotFoundException {
        contentSpec = XmlUtils.readNullableString(s);
        name = XmlUtils.readNullableString(s);
        contentModel = (DeclGroup) s.readObject();
        attributes2 = (ObjectList) s.readObject();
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
