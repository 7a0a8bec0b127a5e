/*
 * Schema component with code 27 that sorts its children by code. Some kinds go into lazily created
 * ObjectLists, others into single slots that reject a second node. setStringValue fills two string
 * slots, one of them normalized. All ten fields are transient: writeObject writes the default
 * fields followed by writeState's fixed sequence, and readObject mirrors it through readState.
 */
package com.valsalia.xml;

import com.valsalia.collect.ObjectList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ComplexType extends SchemaComponent {

    protected ComplexType(Context context0) throws XmlException {
        super(context0, 27);
    }

    /**
     * Slot 2 is stored as given and slot 16 after normalizeValue. Other slot numbers change
     * nothing.
     */
    protected void setStringValue(int i, String s) throws XmlException {
        switch (i) {
        case 2:
            text = s;
            break;
        case 16:
            charValue = normalizeValue(s);
            break;
        }
    }

    protected void addChild(SchemaComponent node) throws XmlException {
        switch (node.code) {
        // Codes 1 and 8 share contentList in arrival order. The list is created only on the first
        // such child, so it stays null, and is serialized as null, when none arrive.
        case 1:
        case 8:
            if (contentList == null) {
                contentList = new ObjectList();
            }
            contentList.add(node);
            break;
        // Codes 7, 14, 23 and 26 each fill one slot. A second node of the same code throws error
        // "1" and the first is kept.
        case 7:
            if (listNode != null) {
                throw new XmlException(2,
                        "1",
                        new StringBuffer().append(getName()).append(" doesn't allow more than one ").append(node.getName()).toString());
            }
            listNode = (ClauseNode) node;
            break;
        case 14:
            if (this.fieldNode != null) {
                throw new XmlException(2,
                        "1",
                        new StringBuffer().append(getName()).append(" doesn't allow more than one ").append(node.getName()).toString());
            }
            this.fieldNode = (XsdAttributeDecl) node;
            break;
        case 23:
            if (styleNode != null) {
                throw new XmlException(2,
                        "1",
                        new StringBuffer().append(getName()).append(" doesn't allow more than one ").append(node.getName()).toString());
            }
            styleNode = (Annotation) node;
            break;
        // Codes 9 to 12 compete for a single slot, so after a code 9 child a code 12 child is
        // rejected as well.
        case 9:
        case 10:
        case 11:
        case 12:
            if (this.bodyNode != null) {
                throw new XmlException(2,
                        "1",
                        new StringBuffer().append(getName()).append(" doesn't allow more than one ").append(node.getName()).toString());
            }
            this.bodyNode = node;
            break;
        // Code 21 children collect in extraList, which is created lazily like contentList.
        case 21:
            if (this.extraList == null) {
                extraList = new ObjectList();
            }
            extraList.add(node);
            break;
        case 26:
            if (paramNode != null) {
                throw new XmlException(2,
                        "1",
                        new StringBuffer().append(getName()).append(" doesn't allow more than one ").append(node.getName()).toString());
            }
            paramNode = (ComplexTypeBase) node;
            break;
        // Codes 36 to 51 all collect in childList in the order they are added.
        case 36:
        case 37:
        case 38:
        case 39:
        case 40:
        case 41:
        case 42:
        case 43:
        case 44:
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
        case 50:
        case 51:
            if (childList == null) {
                childList = new ObjectList();
            }
            childList.add(node);
            break;
        // Any other code is rejected with error "3", naming both components.
        default:
            throw new XmlException(2,
                    "3",
                    new StringBuffer().append(getName()).append(" doesn't allow sub ").append(node.getName()).toString());
        }
    }

    /**
     * These fields are transient and carried only by writeState and readState.
     */
    protected transient String charValue;

    protected transient String text;

    protected transient Annotation styleNode;

    protected transient ComplexTypeBase paramNode;

    protected transient ObjectList childList;

    protected transient ObjectList contentList;

    protected transient XsdAttributeDecl fieldNode;

    protected transient ObjectList extraList;

    protected transient ClauseNode listNode;

    protected transient SchemaComponent bodyNode;

    /**
     * Writes the fields in a fixed order that readState reads back by position.
     */
    private synchronized void writeState(ObjectOutputStream os) throws IOException {
        XmlUtil.writeNullableString(os, charValue);
        XmlUtil.writeNullableString(os, text);
        // Nested components and lists go through writeObject, so the stream serializes them with
        // their own hooks and shares repeated references.
        os.writeObject(styleNode);
        os.writeObject(paramNode);
        os.writeObject(childList);
        os.writeObject(contentList);
        os.writeObject(fieldNode);
        os.writeObject(extraList);
        os.writeObject(listNode);
        os.writeObject(bodyNode);
    }

    /**
     * Must read in exactly the order writeState writes. A new field needs the same slot in both
     * methods, or every later field is read into the wrong one.
     */
    private synchronized void readState(ObjectInputStream is) throws IOException, ClassNotFoundException {
        charValue = XmlUtil.readNullableString(is);
        text = XmlUtil.readNullableString(is);
        // Each cast must match what writeState wrote in that slot, or readObject fails with
        // ClassCastException.
        styleNode = (Annotation) is.readObject();
        paramNode = (ComplexTypeBase) is.readObject();
        childList = (ObjectList) is.readObject();
        contentList = (ObjectList) is.readObject();
        fieldNode = (XsdAttributeDecl) is.readObject();
        extraList = (ObjectList) is.readObject();
        listNode = (ClauseNode) is.readObject();
        bodyNode = (SchemaComponent) is.readObject();
    }

    /**
     * defaultWriteObject comes first because readObject calls defaultReadObject before readState.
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
