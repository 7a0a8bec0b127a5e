/*
 * Stores a schema component of type 17 with a name, a label, and a normalized namespace and type
 * name. addChild keeps at most one ContentGroup (type 23) and one ChoiceNode (type 18), and
 * appends type-19 children to a lazily created list. It defines the private writeObject and
 * readObject hooks, so Java serialization of this class goes through writeFields and readFields.
 */
package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

import com.dorlafen.global.ExprList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class EntityDecl2 extends SchemaComponent {
    protected transient String name;
    protected transient String label;
    protected transient String nameSpace;
    protected transient String typeName;

    transient ContentGroup sequence;
    transient ChoiceNode choice;
    transient ExprList children;

    protected EntityDecl2(ParseContext ctx) throws XQueryException {
        super(ctx, 17);
    }

    /**
     * 设置字符串属性
     * @param code int
     * @param name String
     */
    protected void setStringValue(int code, String name) throws
    XQueryException {
        // The parameter name shadows the field. nameSpace (code 6) and typeName (code 24) are
        // normalized, name and label are not, and other codes are ignored.
        switch (code) {
        case 2:
            this.name = name;
            break;
        case 5:
            label = name;
            break;
        case 6:
            nameSpace = normalizeValue(name);
            break;
        case 24:
            typeName = normalizeValue(name);
            break;
        }
    }

    /**
     * 添加子元素
     * @param child SchemaComponent
     */
    protected void addChild(SchemaComponent child) throws
    XQueryException {
        switch (child.componentType) {
        case 23:
            // label appears in this message and prints as "null" if no code-5 attribute was set.
            if (sequence != null) {
                throw new XQueryException(787202, "1",
                                          new StringBuffer().append(getComponentName()).
                                          append(" ").append(label).
                                          append(
                                              " doesn't allow more than one ").
                                          append(child.getComponentName()).toString());
            }
            sequence = (ContentGroup) child;
            break;
        case 18:
            // This message leaves label out, unlike the type-23 one.
            if (choice != null) {
                throw new XQueryException(787202, "1",
                                          new StringBuffer().append(getComponentName()).append(
                                              " doesn't allow more than one ")
                                          .
                                          append(child.getComponentName()).toString());
            }
            choice = (ChoiceNode) child;
            break;
        case 19:
            // children stays null until the first type-19 child, the code used by
            // ConditionalNode's constructor, is added.
            if (children == null) {
                children = new ExprList();
            }
            children.add(child);
            break;
        default:
            throw new XQueryException(787202, "3",
                                      new StringBuffer().append(getComponentName()).append(
                                          " ").append(label).append(" doesn't allow sub ")
                                      .append(child.getComponentName()).toString());
        }
    }

    /**
     * 实现序列化
     * @param stream ObjectOutputStream
     */
    private synchronized void writeFields(ObjectOutputStream stream) throws
    IOException {
        // The order must match readFields: name, label, nameSpace, typeName, then sequence, choice
        // and children.
        XmlUtils.writeNullableString(stream, name);
        XmlUtils.writeNullableString(stream, label);
        XmlUtils.writeNullableString(stream, nameSpace);
        XmlUtils.writeNullableString(stream, typeName);
        stream.writeObject(sequence);
        stream.writeObject(choice);
        stream.writeObject(children);
    }

    /**
     * 实现反序列化
     * @param stream ObjectInputStream
     */
    private synchronized void readFields(ObjectInputStream stream) throws
    IOException, ClassNotFoundException {
        // The casts assume a stream produced by writeFields; a mismatch in object order can
        // surface here as ClassCastException.
        name = XmlUtils.readNullableString(stream);
        label = XmlUtils.readNullableString(stream);
        nameSpace = XmlUtils.readNullableString(stream);
        typeName = XmlUtils.readNullableString(stream);
        sequence = (ContentGroup) stream.readObject();
        choice = (ChoiceNode) stream.readObject();
        children = (ExprList) stream.readObject();
    }

    /**
     * Java serialization calls this private hook. It does not call defaultWriteObject, so the data
     * for this class level is exactly what writeFields emits.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        writeFields(stream);
    }

    /**
     * Must consume exactly what writeObject produced, so it delegates to readFields, which reads
     * in the same order.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        readFields(stream);
    }
}
