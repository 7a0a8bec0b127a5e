/*
 * Holds an attribute-group declaration built under a schema attribute owner. String properties
 * arrive by numeric id, and the only child it accepts is a single annotation node. Its transient
 * state is serialized by hand, and it is written and read in the same field order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class SchemaAttributeGroup extends SchemaNode {
    
    protected transient String name, targetNamespace,
            defaultValue, fixedValue;
    transient DeclGroup annotation;

    protected SchemaAttributeGroup (SchemaAttribute owner) throws XmlException {
        super(owner, 22);
    }

    protected void setStringAttribute(int attributeId, String stringValue)
    throws XmlException {
        // Ids other than 2, 5, 28 and 29 are ignored without error.
        switch (attributeId) {
        case 2:
            name = stringValue;
            break;
        case 5:
            targetNamespace = stringValue;
            break;
        case 28:
            defaultValue = stringValue;
            break;
        case 29:
            fixedValue = stringValue;
            break;
        default:
            break;
        }
    }

    protected void addChild(SchemaNode sn) throws XmlException {
        int kind = sn.kind;
        switch (kind) {
        // Kind 23 is accepted once and kept as a DeclGroup. A second one fails with code "1", and
        // every other kind fails with code "3".
        case 23:
            if (annotation != null)
                throw new XmlException(
                        787202,
                        "1",
                        asText() +
                        " doesn't allow more than one " +
                        sn.asText());
            else
                annotation = (DeclGroup) sn;
            break;
        default:
            throw new XmlException(787202,
                    "3", asText() +
                    " doesn't allow sub " + sn.asText());
        }
    }

    /**
     * Strings use the nullable helpers, and the annotation, which may be null, is written last as
     * an object; readState must keep this order.
     */
    private synchronized void writeState(ObjectOutputStream out) throws IOException {
        XmlUtils.writeNullableString(out, name);
        XmlUtils.writeNullableString(out, targetNamespace);
        XmlUtils.writeNullableString(out, defaultValue);
        XmlUtils.writeNullableString(out, fixedValue);
        out.writeObject(annotation);
    }

    private synchronized void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
        name = XmlUtils.readNullableString(in);
        targetNamespace = XmlUtils.readNullableString(in);
        defaultValue = XmlUtils.readNullableString(in);
        fixedValue = XmlUtils.readNullableString(in);
        annotation = (DeclGroup) in.readObject();
    }

    /**
     * Default fields are written before the transient state, and readObject reads them back in
     * that order.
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
