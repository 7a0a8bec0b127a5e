/*
 * A schema node of kind 26 describing an element: a name, an attribute value and an int mode from
 * its attribute setters, plus its children. addChild allows at most one DeclGroup and at most one
 * of three alternatives, a ComplexTag (kind 27), a ChoiceDecl (kind 28) or an XmlElement2 (kind
 * 29); the group may sit next to any of them. Unknown attribute codes are ignored and unknown
 * child kinds throw. The seven transient fields are serialized by hand, mode first.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ElementDecl extends SchemaNode {

    protected transient int mode;
    protected transient String name;
    protected transient String attributeValue;
    protected transient DeclGroup group;
    protected transient ComplexTag particle;
    protected transient ChoiceDecl choice;
    protected transient XmlElement2 mixed;

    protected ElementDecl(SchemaAttribute attributes2) throws XmlException {
        super(attributes2, 26);
    }

    /**
     * Code 2 sets name and code 5 sets attributeValue, both stored without normalizing; other
     * codes are ignored.
     */
    protected void setStringAttribute(int code, String value) throws XmlException {
        switch (code) {
            case (2): {
                name = value;
                return;
            }
            case (5): {
                attributeValue = value;
                return;
            }
            default: {
                return;
            }
        }}

    /**
     * Only code 13 is stored, as mode.
     */
    protected void setIntAttribute(int code, int value) throws XmlException {
        switch (code) {
            case (13): {
                mode = value;
                return;
            }
            default: {
                return;
            }
        }}

    protected void addChild(SchemaNode child) throws XmlException {
        switch (child.kind) {
            // Unlike the three alternatives below, the group is checked only against a repeat of
            // itself.
            case (23): {
                if (group != null) {
                    throw new XmlException(XmlException.CODE_GENERAL, "1", asText() + " doesn't allow more than one " + child.asText());
                }
                group = (DeclGroup) child;
                // break leaves the switch and ends the method, with the same effect as return.
                break;
            }
            // Each alternative first rejects its own repeat, then checks the other two; e.g. with
            // a ChoiceDecl already set, a later kind 27 child fails with "coexistence of" naming
            // both nodes.
            case (27): {
                if (particle != null) {
                    throw new XmlException(XmlException.CODE_GENERAL, "1", asText() + " doesn't allow more than one " + child.asText());
                } else if (choice != null) {
                    throw new XmlException(XmlException.CODE_GENERAL, "1", asText() + " doesn't allow coexistence of " + child.asText() + " and " + choice.asText());
                } else if (mixed != null) {
                    throw new XmlException(XmlException.CODE_GENERAL, "1", asText() + " doesn't allow coexistence of " + child.asText() + " and " + mixed.asText());
                }
                particle = (ComplexTag)child;
                break;
            }
            case (28): {
                if (choice != null) {
                    throw new XmlException(XmlException.CODE_GENERAL, "1", asText() + " doesn't allow more than one " + child.asText());
                } else if (particle != null) {
                    throw new XmlException(XmlException.CODE_GENERAL, "1", asText() + " doesn't allow coexistence of " + child.asText() + " and " + particle.asText());
                } else if (mixed != null) {
                    throw new XmlException(XmlException.CODE_GENERAL, "1", asText() + " doesn't allow coexistence of " + child.asText() + " and " + mixed.asText());
                }
                choice = (ChoiceDecl)child;
                break;
            }
            // Same rule for kind 29, so whichever alternative arrives first locks out the other
            // two.
            case (29): {
                if (mixed != null) {
                    throw new XmlException(XmlException.CODE_GENERAL, "1", asText() + " doesn't allow more than one " + child.asText());
                } else if (particle != null) {
                    throw new XmlException(XmlException.CODE_GENERAL, "1", asText() + " doesn't allow coexistence of " + child.asText() + " and " + particle.asText());
                } else if (choice != null) {
                    throw new XmlException(XmlException.CODE_GENERAL, "1", asText() + " doesn't allow coexistence of " + child.asText() + " and " + choice.asText());
                }
                mixed = (XmlElement2)child;
                break;
            }
            default: {
                // State "3" for a kind this node never takes, against state "1" above for repeats
                // and conflicts.
                throw new XmlException(XmlException.CODE_GENERAL, "3", asText() + " doesn't allow sub " + child.asText());
            }}
    }

    /**
     * Order is mode, name, attributeValue, group, particle, choice, mixed; readState must keep it.
     */
    private synchronized void writeState(ObjectOutputStream s) throws IOException {
        s.writeInt(mode);
        XmlUtils.writeNullableString(s, name);
        XmlUtils.writeNullableString(s, attributeValue);
        s.writeObject(group);
        s.writeObject(particle);
        s.writeObject(choice);
        s.writeObject(mixed);
    }

    private synchronized void readState(ObjectInputStream s) throws IOException, ClassNotFoundException {
        mode = s.readInt();
        name = XmlUtils.readNullableString(s);
        attributeValue = XmlUtils.readNullableString(s);
        group = (DeclGroup) s.readObject();
        particle = (ComplexTag) s.readObject();
        choice = (ChoiceDecl) s.readObject();
        mixed = (XmlElement2) s.readObject();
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
