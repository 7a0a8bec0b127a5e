/*
 * Holds one schema component built with type code 15. setStringValue stores attribute text chosen
 * by a numeric code, and addChild attaches child components by their componentType: at most one
 * ContentGroup (type 23), at most one ChoiceNode (type 18), and any number of type-19 children in
 * a list. writeFields and readFields move the transient state to and from an object stream, and
 * the two must stay in step field by field.
 */
package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

import com.dorlafen.global.ExprList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ComplexElement extends SchemaComponent {
    protected transient String name;

    protected transient String label;

    protected transient String description;

    transient ContentGroup sequence;

    transient ChoiceNode choice;

    transient ExprList elements;

    protected ComplexElement(ParseContext ctx) throws XQueryException {
        super(ctx, 15);
    }

    /**
     * 设置字符串属性
     * @param code int
     * @param value String
     */
    protected void setStringValue(int code, String value) throws XQueryException {
        // Codes without a case are ignored silently, so a new attribute code needs its own case
        // here. Only description (code 6) goes through normalizeValue; name and label are stored
        // exactly as given.
        switch (code) {
            case 2:
                name = value;
                break;
            case 5:
                label = value;
                break;
            case 6:
                description = normalizeValue(value);
                break;
        }
    }

    /**
     * 添加子元素
     * @param child SchemaComponent
     */
    protected void addChild(SchemaComponent child) throws XQueryException {
        // Dispatch is on the child's componentType. Type 19 is the code ConditionalNode passes to
        // its superclass constructor, so those nodes land in elements.
        switch (child.componentType) {
            case 23:
                // A second type-23 child fails instead of replacing the first. The message
                // includes label, which StringBuffer prints as "null" when no code-5 attribute was
                // set.
                if (sequence != null) {
                    throw new XQueryException(787202, "1",
                                              new StringBuffer().append(getComponentName()).
                                              append(" ").append(label).
                                              append(
                            " doesn't allow more than one ").append(child.getComponentName()).
                                              toString());
                }
                sequence = (ContentGroup) child;
                break;
            case 18:
                // Same one-only rule for the choice slot, but this message leaves label out.
                if (choice != null) {
                    throw new XQueryException(787202, "1",
                                              new StringBuffer().append(getComponentName()).
                                              append(" doesn't allow more than one ").append(
                            child.getComponentName()).toString());
                }
                choice = (ChoiceNode) child;
                break;
            case 19:
                // The list is created lazily, so elements stays null until the first type-19 child
                // arrives, and readers of the field must allow for null.
                if (elements == null) {
                    elements = new ExprList();
                }
                elements.add(child);
                break;
            default:
                // Any other componentType is rejected with the "3" variant of the error, naming
                // both this component and the child.
                throw new XQueryException(787202, "3",
                                          new StringBuffer().append(getComponentName()).
                                          append(" ").append(label).
                                          append(" doesn't allow sub ").append(child.getComponentName()).toString());
        }
    }

    /**
     * 实现序列化
     * @param stream ObjectOutputStream
     */
    private synchronized void writeFields(ObjectOutputStream stream) throws
            IOException {
        // Strings go through the XmlUtils nullable helpers and children through writeObject.
        // readFields must read name, label, description, sequence, choice, elements in exactly
        // this order, because the stream carries no field names.
        XmlUtils.writeNullableString(stream, name);
        XmlUtils.writeNullableString(stream, label);
        XmlUtils.writeNullableString(stream, description);
        stream.writeObject(sequence);
        stream.writeObject(choice);
        stream.writeObject(elements);
    }

    /**
     * 实现反序列化
     * @param stream ObjectInputStream
     */
    private synchronized void readFields(ObjectInputStream stream) throws
            IOException, ClassNotFoundException {
        // The casts assume a stream written by writeFields. If the order drifts, the object reads
        // can fail with ClassCastException, or the strings can land in the wrong fields.
        name = XmlUtils.readNullableString(stream);
        label = XmlUtils.readNullableString(stream);
        description = XmlUtils.readNullableString(stream);
        sequence = (ContentGroup) stream.readObject();
        choice = (ChoiceNode) stream.readObject();
        elements = (ExprList) stream.readObject();
    }
}
