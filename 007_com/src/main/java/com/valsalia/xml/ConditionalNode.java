/*
 * Stores a schema component of type 19, the code that ComplexElement and EntityDecl2 collect into
 * their lists. Attribute codes 2, 25 and 26 set name, namespace and target. addChild accepts one
 * ContentGroup (type 23) as content and rejects every other child. writeFields and readFields move
 * the four transient fields through an object stream in one fixed order.
 */
package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ConditionalNode extends SchemaComponent {
    protected transient String name;

    protected transient String namespace;

    protected transient String target;

    transient ContentGroup content;

    protected ConditionalNode(ParseContext ctx) throws XQueryException {
        super(ctx, 19);
    }

    /**
     * 设置字符串属性
     * @param code int
     * @param name String
     */
    protected void setStringValue(int code, String name) throws XQueryException {
        // The parameter is called name but carries every attribute value, so this.name is needed
        // to reach the field it shadows. Values are stored without normalizing, and codes without
        // a case are ignored.
        switch (code) {
            case 2:
                this.name = name;
                break;
            case 25:
                namespace = name;
                break;
            case 26:
                this.target = name;
                break;
        }
    }

    /**
     * 添加子元素
     * @param child SchemaComponent
     */
    protected void addChild(SchemaComponent child) throws XQueryException {
        switch (child.componentType) {
            case 23:
                // Only the first type-23 child becomes content; a second one raises the error
                // instead of replacing it.
                if (content != null) {
                    throw new XQueryException(787202, "1",
                                              new StringBuffer().append(getComponentName()).
                                              append(
                            " doesn't allow more than one ").append(child.getComponentName()).
                                              toString());
                }
                content = (ContentGroup) child;
                break;
            // Every other componentType is refused, so this node can hold at most one child in
            // total.
            default:
                throw new XQueryException(787202, "3",
                                          new StringBuffer().append(getComponentName()).
                                          append(" doesn't allow sub ").append(
                            child.getComponentName()).toString());
        }
    }

    /**
     * 实现序列化
     * @param stream ObjectOutputStream
     */
    private synchronized void writeFields(ObjectOutputStream stream) throws
            IOException {
        // readFields reads name, namespace, target, then content. Changing the order on only one
        // side shifts every later field.
        XmlUtils.writeNullableString(stream, name);
        XmlUtils.writeNullableString(stream, namespace);
        XmlUtils.writeNullableString(stream, target);
        stream.writeObject(content);
    }

    /**
     * 实现反序列化
     * @param stream ObjectInputStream
     */
    private synchronized void readFields(ObjectInputStream stream) throws
            IOException, ClassNotFoundException {
        name = XmlUtils.readNullableString(stream);
        namespace = XmlUtils.readNullableString(stream);
        target = XmlUtils.readNullableString(stream);
        content = (ContentGroup) stream.readObject();
    }
}
