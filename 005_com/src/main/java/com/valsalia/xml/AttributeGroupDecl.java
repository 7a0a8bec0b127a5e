/*
 * Records the attributes and children parsed for an xs:attributeGroup element and serializes them
 * by hand. setStringAttribute keeps id, name and ref, and normalizes only ref. addChild always
 * takes a single annotation, but it accepts other children only once a name is set. Attribute and
 * attributeGroup children are appended in arrival order, and at most one anyAttribute is kept. The
 * transient fields travel through writeState and readState in one shared order.
 */
package com.valsalia.xml;

import static com.valsalia.xml.SchemaConstants.*;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

// xs:attributeGroup declaration.
class AttributeGroupDecl extends SchemaNode
{

   protected  transient String idValue;

   protected  transient String name;

    protected transient String ref;

   protected  transient DeclGroup annotation;
    /**
     * Attribute and attributeGroup children in the order added; stays null when the group has
     * none.
     */
    protected transient com.dorlafen.global.ObjectList particles;

    protected transient EntityDecl anyAttribute;

    protected AttributeGroupDecl(SchemaAttribute parent) throws XmlException
    {
        super(parent, SchemaConstants.ATTRIBUTE_GROUP);
    }

    protected void setStringAttribute(int attr, String value)
            throws XmlException
    {
        switch (attr)
        {
        case ATTR_ID:
            this.idValue = value;
            break;
        case ATTR_REF:
            this.ref = normalizeString(value);
            break;
        case ATTR_NAME:
            this.name = value;
            break;
        }
    }

  
    protected void addChild(SchemaNode sn) throws XmlException
    {
        // An annotation is accepted even when no name is set.
        if (sn.kind == ANNOTATION) {
            if (annotation != null) {
                throw new XmlException(787202,
                        "1", asText() + " " + name
                                + " doesn't allow more than one "
                                + sn.asText());
            }
            annotation = (DeclGroup) sn;
            return;
        }

        // A group without a name, for example one given only a ref, rejects every non-annotation
        // child with detail "3". The name must therefore be set before any such child is added.
        if (this.name == null) {
            throw new XmlException(787202,
                    "3", asText() + " " + name
                            + " doesn't allow sub " + sn.asText());
        }

        switch (sn.kind)
        {
        case ATTRIBUTE:
        case ATTRIBUTE_GROUP:
            // The list is created on the first attribute or attributeGroup child.
            if (particles == null) {
                particles = new com.dorlafen.global.ObjectList();
            }
            particles.add(sn);
            break;

        case ANY_ATTRIBUTE:
            // A second anyAttribute fails with detail "1"; the group name goes into the message.
            if (anyAttribute != null) {
                throw new XmlException(787202,
                        "1", asText() + " " + name
                                + " doesn't allow more than one "
                                + sn.asText());
            }
            anyAttribute = (EntityDecl) sn;
            break;
        default:
            throw new XmlException(787202,
                    "3", asText() + " " + name
                            + " doesn't allow sub " + sn.asText());
        }
    }

    /**
     * Three strings, then three objects; readState must read them in exactly this order.
     */
    private synchronized void writeState(ObjectOutputStream os) throws IOException {
        XmlUtils.writeNullableString(os, idValue);
        XmlUtils.writeNullableString(os, name);
        XmlUtils.writeNullableString(os, ref);

        os.writeObject(this.annotation);
        os.writeObject(this.particles);
        os.writeObject(this.anyAttribute);
    }

    private synchronized void readState(ObjectInputStream is) throws IOException, ClassNotFoundException {
        this.idValue = XmlUtils.readNullableString(is);
        this.name = XmlUtils.readNullableString(is);
        this.ref = XmlUtils.readNullableString(is);

        this.annotation = (DeclGroup) is.readObject();
        this.particles = (com.dorlafen.global.ObjectList) is.readObject();
        this.anyAttribute = (EntityDecl) is.readObject();
    }

    private void writeObject(ObjectOutputStream os) throws IOException {
        // The default step comes first, matching defaultReadObject in readObject, and the explicit
        // state follows it.
        os.defaultWriteObject();
        writeState(os);
    }

    private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
        is.defaultReadObject();
        readState(is);
    }
}
