/*
 * Holds one attribute declaration of a schema tree. A parser sets its string and int properties by
 * numeric id, and ids it does not know are ignored without error. addChild collects the permitted
 * nested nodes as constraints. Every field is transient and is serialized by hand in a fixed
 * order, so writeState and readState must list the same fields in the same order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class SchemaAttribute extends SchemaNode {
    protected transient boolean nillable;
    protected transient int order;
    protected transient String type, defaultValue;
    protected transient boolean required;
    protected transient int occurrence;
    protected transient String name;
    transient boolean qualified;
    private transient String form;
    protected transient String fixedValue, namespace;
    /**
     * Created lazily by addChild, so null means no accepted child has been added yet.
     */
    protected transient com.dorlafen.global.ObjectList constraints;

    protected SchemaAttribute(SchemaAttribute sa) throws XmlException {
        super(sa, 30);
    }

    protected void setStringAttribute(int id, String val) throws XmlException {
        switch (id) {
            // Form handling depends on owner. With an owner, null marks the attribute as
            // qualified, a non-empty value must equal the owner's form or err:XQST0058 is raised,
            // and an empty value is accepted as is. Without an owner, null is stored as an empty
            // string. For example, with owner form "qualified", the value "unqualified" throws.
            case 7:
                if (owner != null) {
                    if (val == null) {
                        qualified = true;
                    } else if (val.length() > 0) {
                        if (!val.equals(owner.form)) {
                            throw new XmlException(
                                787202,
                                "err:XQST0058",
                                "value should be " + owner.form + ", but met " + val
                            );
                        }
                    }
                } else if (val == null) {
                    val = "";
                }
                this.form = val;
                break;
            case 2:
                name = val;
                break;
            case 31:
                namespace = val;
                break;
            // The type name is normalized before it is stored, while name, namespace and the
            // default and fixed values are kept exactly as given.
            case 36:
                type = normalizeString(val);
                break;
            case 26:
                defaultValue = val;
                break;
            case 39:
                fixedValue = val;
                break;
            default:
                break;
        }
    }

    protected void setIntAttribute(int id, int intValue) throws XmlException {
        switch (id) {
            case 34:
                // Only 1 means true, so 0, 2 or -1 all give false; the same rule applies to
                // required.
                nillable = (intValue == 1 ? true : false);
                break;
            case 35:
                order = intValue;
                break;
            case 37:
                required = (intValue == 1 ? true : false);
                break;
            case 38:
                occurrence = intValue;
                break;
            default:
                break;
        }
    }

    protected void addChild(SchemaNode sn) throws XmlException {
        // All the listed node kinds are treated alike and appended to constraints. Any other kind
        // fails with code "3", naming both nodes.
        switch (sn.kind) {
            case 1:
            case 2:
            case 3:
            case 8:
            case 9:
            case 22:
            case 23:
            case 26:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
                if (constraints == null) constraints = new com.dorlafen.global.ObjectList();
                constraints.add(sn);
                break;
            default:
                throw new XmlException(787202,
                        "3",
                        asText() + " doesn't allow sub " + sn.asText());
        }//the end of switch
    }


    /**
     * Fields go out in declaration order, with strings written through the nullable helpers so
     * that a null survives the round trip. readState reads them back in this exact order, so any
     * change here needs the matching change there.
     */
    private synchronized void writeState(ObjectOutputStream out) throws IOException {
        out.writeBoolean(nillable);
        out.writeInt(order);
        XmlUtils.writeNullableString(out, type);
        XmlUtils.writeNullableString(out, defaultValue);
        out.writeBoolean(required);
        out.writeInt(occurrence);
        XmlUtils.writeNullableString(out, name);
        out.writeBoolean(qualified);
        XmlUtils.writeNullableString(out, form);
        XmlUtils.writeNullableString(out, fixedValue);
        XmlUtils.writeNullableString(out, namespace);
        out.writeObject(constraints);
    }

    private synchronized void readState(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        nillable = in.readBoolean();
        order = in.readInt();
        type = XmlUtils.readNullableString(in);
        defaultValue = XmlUtils.readNullableString(in);
        required = in.readBoolean();
        occurrence = in.readInt();
        name = XmlUtils.readNullableString(in);
        qualified = in.readBoolean();
        form = XmlUtils.readNullableString(in);
        fixedValue = XmlUtils.readNullableString(in);
        namespace = XmlUtils.readNullableString(in);
        constraints = (com.dorlafen.global.ObjectList) in.readObject();
    }

    /**
     * Default fields go first and this class's transient state second, mirroring readObject.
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
