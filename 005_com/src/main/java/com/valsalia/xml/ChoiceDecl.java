/*
 * A schema node of kind 28 that records a name and a normalized predicate from its string
 * attributes and accepts at most one DeclGroup child and one ElementDecl child. setStringAttribute
 * ignores unknown attribute codes, while addChild throws XmlException for a second child of the
 * same kind or a child of any other kind. All four fields are transient and saved by writeState in
 * a fixed order that readState mirrors.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ChoiceDecl extends SchemaNode {

    protected transient String name;
    protected transient String predicate;
    protected transient DeclGroup group;
    protected transient ElementDecl element;

    protected ChoiceDecl(SchemaAttribute attributes2) throws XmlException {
        super(attributes2, 28);
    }

    protected void setStringAttribute(int code, String value) throws XmlException {
        switch (code) {
            case (2): {
                name = value;
                return;
            }
            case (32): {
                // Only the predicate passes through normalizeString; name is stored as given.
                predicate = normalizeString(value);
                return;
            }
            default: {
                return;
            }
        }
    }

    protected void addChild(SchemaNode child) throws XmlException {
        switch (child.kind) {
            // Kind 23 is the kind DeclGroup passes to SchemaNode, so the cast matches; state "1"
            // marks a repeated child.
            case (23): {
                if (group != null) {
                    throw new XmlException(XmlException.CODE_GENERAL, "1", asText() + " doesn't allow more than one " + child.asText());
                }
                group = (DeclGroup) child;
                return;
            }
            case (26): {
                if (element != null) {
                    throw new XmlException(XmlException.CODE_GENERAL, "1", asText() + " doesn't allow more than one " + child.asText());
                }
                element = (ElementDecl) child;
                return;
            }
            default: {
                // State "3" marks a child kind this node never takes.
                throw new XmlException(XmlException.CODE_GENERAL, "3", asText() + " doesn't allow sub " + child.asText());
            }
        }
    }

    private synchronized void writeState(ObjectOutputStream s) throws IOException {
        XmlUtils.writeNullableString(s, name);
        XmlUtils.writeNullableString(s, predicate);
        s.writeObject(group);
        s.writeObject(element);
    }

    private synchronized void readState(ObjectInputStream s) throws IOException, ClassNotFoundException {
        name = XmlUtils.readNullableString(s);
        predicate = XmlUtils.readNullableString(s);
        group = (DeclGroup) s.readObject();
        element = (ElementDecl) s.readObject();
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
