/*
 * Holds an element declaration whose name, namespace, type and occurrence bounds arrive by
 * attribute id, while addChild places nested nodes into four slots. The annotation, complexType
 * and simpleType slots exclude one another, so at most one of them is ever filled. The key
 * constraint slot is independent of those three. All state is transient and is serialized by hand
 * in a fixed order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class SchemaElement extends SchemaNode {
    protected transient String name;
    /**
     * Both bounds default to 1 on construction, and a maxOccurs of -1 stands for unbounded.
     * Transient field initializers do not run when an object is deserialized, so readState
     * restores the bounds explicitly.
     */
    protected transient int maxOccurs = 1, minOccurs = 1;
    protected transient String targetNamespace, type;
    protected transient DeclGroup keyConstraint;
    protected transient ElementNode complexType;
    protected transient ChoiceDecl2 simpleType;
    protected transient SequenceDecl annotation;

    protected SchemaElement(SchemaAttribute sa) throws XmlException {
        super(sa, 9);
    }

    protected void setStringAttribute(int id, String val) throws XmlException {
        switch (id) {
        case 2:
            name = val;
            break;
        case 5:
            targetNamespace = val;
            break;
        case 6:
            type = normalizeString(val);
            break;
        case 18:
            // The value must be non-null here. "unbounded" becomes -1, and anything else is handed
            // to the non-negative integer parser.
            if (val.equals("unbounded")) {
                maxOccurs = -1;
            } else {
                maxOccurs = ParseUtil.parseNonNegativeInt(val);
            }
            break;
        case 19:
            // minOccurs has no unbounded form and goes straight to the parser.
            minOccurs = ParseUtil.parseNonNegativeInt(val);
            break;
        default:
            break;
        }
    }

    protected void addChild(SchemaNode sn) throws XmlException {
        switch (sn.kind) {
        // Kind 29 is stored in annotation and fails if annotation, complexType or simpleType is
        // already set. Kinds 10 and 28 apply the same three checks to their own slots. For
        // example, adding kind 10 and then kind 28 throws, naming both nodes.
        case 29:
            if (annotation != null) {
                throw new XmlException(787202,
                        "1",
                        asText() + " doesn't allow more than one " +
                        sn.asText());
            }
            if (complexType != null) {
                throw new XmlException(
                        787202,
                        "1",
                        asText() + " doesn't allow coexistence of " +
                        sn.asText() + " and " + complexType.asText());
            }
            if (simpleType != null) {
                throw new XmlException(
                        787202,
                        "1",
                        asText() + " doesn't allow coexistence of " +
                        sn.asText() + " and " + simpleType.asText());
            }
            annotation = (SequenceDecl) sn;
            break;
        // Kind 23 is checked only against an earlier kind 23, so it can sit beside any one of the
        // three exclusive slots.
        case 23:
            if (keyConstraint != null) {
                throw new XmlException(787202,
                        "1",
                        asText() + " doesn't allow more than one " + sn.asText());
            }
            keyConstraint = (DeclGroup) sn;
            break;
        case 10:
            if (complexType != null) {
                throw new XmlException(787202,
                        "1",
                        asText() + " doesn't allow more than one " + sn.asText());
            }
            if (simpleType != null) {
                throw new XmlException(787202,
                        "1",
                        asText() + " doesn't allow coexistence of " +
                        sn.asText() + " and " + simpleType.asText());
            }
            if (annotation != null) {
                throw new XmlException(787202,
                        "1",
                        asText() + " doesn't allow coexistence of " +
                        sn.asText() + " and " + annotation.asText());
            }
            complexType = (ElementNode) sn;
            break;
        case 28:
            if (simpleType != null) {
                throw new XmlException(787202,
                        "1",
                        asText() + " doesn't allow more than one " + sn.asText());
            }
            if (complexType != null) {
                throw new XmlException(
                        787202,
                        "1",
                        asText() + " doesn't allow coexistence of " +
                        sn.asText() + " and " + complexType.asText());
            }
            if (annotation != null) {
                throw new XmlException(
                        787202,
                        "1",
                        asText() + " doesn't allow coexistence of " +
                        sn.asText() + " and " + annotation.asText());
            }
            simpleType = (ChoiceDecl2) sn;
            break;
        // Every other kind fails with code "3" rather than "1".
        default:
            throw new XmlException(
                    787202,
                    "3",
                    asText() + " doesn't allow sub " +sn.asText());
        } //end of switch
    }

    /**
     * Ints are written raw, strings go through the nullable helpers, and the four child slots are
     * written as objects that may be null. readState reads them back in this same order.
     */
    private synchronized void writeState(ObjectOutputStream out) throws IOException {
        XmlUtils.writeNullableString(out, name);
        out.writeInt(maxOccurs);
        out.writeInt(minOccurs);
        XmlUtils.writeNullableString(out, targetNamespace);
        XmlUtils.writeNullableString(out, type);
        out.writeObject(keyConstraint);
        out.writeObject(complexType);
        out.writeObject(simpleType);
        out.writeObject(annotation);
    }

    private synchronized void readState(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        name = XmlUtils.readNullableString(in);
        maxOccurs = in.readInt();
        minOccurs = in.readInt();
        targetNamespace = XmlUtils.readNullableString(in);
        type = XmlUtils.readNullableString(in);
        keyConstraint = (DeclGroup)in.readObject();
        complexType = (ElementNode)in.readObject();
        simpleType = (ChoiceDecl2) in.readObject();
        annotation = (SequenceDecl) in.readObject();
    }

    /**
     * Default fields come before the transient state, matching the read order in readObject.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        writeState(out);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        readState(in);
    }

}
