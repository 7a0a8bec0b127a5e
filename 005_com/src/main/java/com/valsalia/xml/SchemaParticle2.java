/*
 * Holds a particle-style schema node. Its names, reference, type, default value and nillable flag
 * arrive as strings by id, and its occurrence bounds arrive as ints. addChild accepts at most one
 * annotation and one content declaration. All state is transient and is serialized by hand in a
 * fixed order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class SchemaParticle2 extends SchemaNode {

    protected transient String name, prefix;
    /**
     * Unlike SchemaElement, the bounds have no initializer and stay 0 until setIntAttribute sets
     * them.
     */
    protected transient int minOccurs;
    protected transient String identifier, referenceName, refType, defaultValue,
            fixedType;
    protected transient int maxOccurs;
    protected transient boolean nillable;
    protected transient DeclGroup annotation;
    protected transient ElementDecl content;

    protected SchemaParticle2(SchemaAttribute sa) throws XmlException {
        super(sa, 1);
    }

    protected void setStringAttribute(int id, String val) throws XmlException {
        // Only refType and fixedType are normalized, and any id not listed is ignored.
        switch (id) {
        case 1:
            name = val;
            break;
        case 2:
            identifier = val;
            break;
        case 3:
            prefix = val;
            break;
        case 5:
            referenceName = val;
            break;
        case 6:
            refType = normalizeString(val);
            break;
        case 7:
            defaultValue = val;
            break;
        case 8:
            fixedType = normalizeString(val);
            break;
        case 10:
            // The flag is parsed from a string here, whereas SchemaAttribute receives its nillable
            // flag as an int.
            nillable = ParseUtil.parseBoolean(val);
            break;
        default:
            break;
        }
    }

    protected void setIntAttribute(int id, int val) throws XmlException {
        // Ids 4 and 9 set the bounds, and all other ids are ignored, including ones that
        // setStringAttribute handles.
        switch (id) {
        case 4:
            minOccurs = val;
            break;
        case 9:
            maxOccurs = val;
            break;
        default:
            break;
        }
    }

    protected void addChild(SchemaNode sn) throws XmlException {
        // Kind 23 goes to annotation and kind 26 to content, each at most once. A repeat fails
        // with code "1", and any other kind fails with code "3". The messages include
        // referenceName, which prints as null if it is unset.
        switch (sn.kind) {
        case 23:
            if (annotation != null) {
                throw new XmlException(787202,
                        "1",
                        asText() + " " + referenceName+
                        " doesn't allow more than one " + sn.asText());
            } else {
                annotation = (DeclGroup) sn;
            }
            break;
        case 26:
            if (content != null) {
                throw new XmlException(787202,
                        "1",
                        asText() + " " + referenceName+
                        " doesn't allow more than one " + sn.asText());
            } else {
                content = (ElementDecl) sn;
            }
            break;
        default:
            throw new XmlException(787202,
                    "3", asText() + " " + referenceName+
                    " doesn't allow sub " + sn.asText());
        }
    }

    /**
     * The write order mixes strings, ints and a boolean and ends with the two child objects.
     * readState reads in exactly this order, so any change here needs the matching change there.
     */
    private synchronized void writeState(ObjectOutputStream out) throws IOException {
        XmlUtils.writeNullableString(out, name);
        XmlUtils.writeNullableString(out, prefix);
        out.writeInt(minOccurs);
        XmlUtils.writeNullableString(out, identifier);
        XmlUtils.writeNullableString(out, referenceName);
        XmlUtils.writeNullableString(out, refType);
        XmlUtils.writeNullableString(out, defaultValue);
        XmlUtils.writeNullableString(out, fixedType);
        out.writeInt(maxOccurs);
        out.writeBoolean(nillable);
        out.writeObject(annotation);
        out.writeObject(content);
    }

    private synchronized void readState(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        name = XmlUtils.readNullableString(in);
        prefix = XmlUtils.readNullableString(in);
        minOccurs = in.readInt();
        identifier = XmlUtils.readNullableString(in);
        referenceName = XmlUtils.readNullableString(in);
        refType = XmlUtils.readNullableString(in);
        defaultValue = XmlUtils.readNullableString(in);
        fixedType = XmlUtils.readNullableString(in);
        maxOccurs = in.readInt();
        nillable = in.readBoolean();
        annotation = (DeclGroup) in.readObject();
        content = (ElementDecl) in.readObject();
    }

    /**
     * Default fields come before the transient state, mirroring readObject.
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
