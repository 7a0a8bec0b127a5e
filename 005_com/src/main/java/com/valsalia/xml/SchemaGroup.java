/*
 * Holds a named group declaration whose name, namespace and type are set by attribute id. addChild
 * sorts nested nodes into an annotation, a single content node and a list of particles. Its state
 * is transient and is serialized by hand in one fixed order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class SchemaGroup extends SchemaNode {
    protected transient String name, targetNamespace, type;
    transient DeclGroup annotation;
    transient AnnotatedNode content;
    /**
     * Created on the first kind-19 child, so null means no particle was added; any number of
     * particles may follow.
     */
    transient com.dorlafen.global.ObjectList particles;

    protected SchemaGroup(SchemaAttribute sa) throws XmlException {
        super(sa, 16);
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
        default:
            break;
        }
    }

    protected void addChild(SchemaNode sn) throws XmlException {
        // Kinds 23 and 18 are single-valued, and a repeat fails with code "1". Kind 19 has no
        // limit, and any other kind fails with code "3". The messages for kind 23 and for rejected
        // kinds include targetNamespace, which prints as null when it was never set.
        switch (sn.kind) {
        case 23:
            if (annotation != null) {
                throw new XmlException(787202,
                        "1",
                        asText() + " " + targetNamespace + " doesn't allow more than one " +
                        sn.asText());
            }
            else {
                annotation = (DeclGroup) sn;
            }
            break;
        case 19:
            if (particles == null) particles = new com.dorlafen.global.ObjectList();
            particles.add(sn);
            break;
        case 18:
            if (content != null) {
                throw new XmlException(787202,
                        "1",
                        asText() + " doesn't allow more than one " +
                        sn.asText());
            }
            else {
                content = (AnnotatedNode) sn;
            }
            break;
        default:
            throw new XmlException(787202,
                    "3",
                    asText() + " " + targetNamespace+ " doesn't allow sub " +sn.asText());
        }
    }

    /**
     * Strings use the nullable helpers, then annotation, content and particles are written as
     * objects; readState must read them in this same order.
     */
    private synchronized void writeState(ObjectOutputStream out) throws IOException {
        XmlUtils.writeNullableString(out, name);
        XmlUtils.writeNullableString(out, targetNamespace);
        XmlUtils.writeNullableString(out, type);
        out.writeObject(annotation);
        out.writeObject(content);
        out.writeObject(particles);
    }

    private synchronized void readState(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        name = XmlUtils.readNullableString(in);
        targetNamespace = XmlUtils.readNullableString(in);
        type = XmlUtils.readNullableString(in);
        annotation = (DeclGroup) in.readObject();
        content = (AnnotatedNode) in.readObject();
        particles = (com.dorlafen.global.ObjectList) in.readObject();
    }

    /**
     * Default fields go first and the transient state second, matching readObject.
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
