/*
 * Schema component with code 19 that holds a name, a value text, a type text and at most one
 * Annotation child. setStringValue stores each string by slot number, and addChild accepts only
 * code 23 nodes. All four fields are transient, so writeObject appends them after the default
 * fields through writeState, and readObject restores them through readState.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class AttributeNode extends SchemaComponent {

    protected AttributeNode(Context context0) throws XmlException {
        super(context0, 19);
    }

    /**
     * Slots 2, 25 and 26 set nameValue, valueText and typeText. Any other slot number is ignored
     * without error.
     */
    protected void setStringValue(int i, String value) throws XmlException {
        switch (i) {
        case 2:
            nameValue = value;
            break;
        case 25:
            valueText = value;
            break;
        case 26:
            typeText = value;
            break;
        }
    }

    protected void addChild(SchemaComponent node) throws XmlException {
        switch (node.code) {
        case 23:
            // A second annotation is rejected with error "1", and the first one stays in place.
            if (styleNode != null) {
                throw new XmlException(2,
                        "1",
                        new StringBuffer().append(getName())
                                .append(" doesn't allow more than one ")
                                .append(node.getName()).toString());
            }
            styleNode = (Annotation) node;
            return;
        // Every child code other than 23 is rejected with error "3", naming both components.
        default:
            throw new XmlException(2,
                    "3",
                    new StringBuffer().append(getName())
                            .append(" doesn't allow sub ")
                            .append(node.getName()).toString());
        }
    }

    protected transient String nameValue;

    protected transient String valueText;

    transient Annotation styleNode;

    protected transient String typeText;

    /**
     * The strings are written first, then the annotation, and readState reads them back by
     * position.
     */
    private synchronized void writeState(ObjectOutputStream os) throws IOException {
        XmlUtil.writeNullableString(os, this.nameValue);
        XmlUtil.writeNullableString(os, this.valueText);
        XmlUtil.writeNullableString(os, this.typeText);
        os.writeObject(styleNode);
    }

    /**
     * Must mirror writeState's order exactly, or fields are read into the wrong slots.
     */
    private synchronized void readState(ObjectInputStream is) throws IOException, ClassNotFoundException {
        this.nameValue = XmlUtil.readNullableString(is);
        this.valueText = XmlUtil.readNullableString(is);
        this.typeText = XmlUtil.readNullableString(is);
        styleNode = (Annotation) is.readObject();
    }

    /**
     * defaultWriteObject must run before writeState because readObject calls defaultReadObject
     * before readState; swapping either pair misaligns the stream.
     */
    private void writeObject(ObjectOutputStream os) throws IOException {
        os.defaultWriteObject();
        writeState(os);
    }

    private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
        is.defaultReadObject();
        readState(is);
    }

}
