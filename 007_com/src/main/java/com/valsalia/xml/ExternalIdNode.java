/*
 * Holds a schema component of type 21 with a name, a public identifier and a system identifier,
 * plus at most one ContentGroup kept as notation. ElementDecl2 collects type-21 children into its
 * attributeGroups list. writeFields and readFields stream the three strings and then the group.
 */
package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ExternalIdNode extends SchemaComponent {
    protected transient String name;

    protected transient String publicId;

    protected transient String systemId;

    transient ContentGroup notation;

    protected ExternalIdNode(ParseContext ctx) throws XQueryException {
        super(ctx, 21);
    }

    /**
     * 设置字符串属性
     * @param code int
     * @param name String
     */
    protected void setStringValue(int code, String name) throws XQueryException {
        // Code 26 sets systemId and code 27 sets publicId. None of the values are normalized, and
        // other codes are ignored. The parameter shadows the name field, hence this.name.
        switch (code) {
            case 2:
                this.name = name;
                break;
            case 26:
                systemId = name;
                break;
            case 27:
                publicId = name;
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
                // A second ContentGroup is rejected, so notation keeps the first one.
                if (notation != null) {
                    throw new XQueryException(787202, "1",
                                              new StringBuffer().append(getComponentName()).
                                              append(
                            " doesn't allow more than one ").append(child.getComponentName()).
                                              toString());
                }
                notation = (ContentGroup) child;
                break;
            // Every non-group child is refused, so notation is the only child this node can hold.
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
        // Writes name, publicId, systemId, then notation. readFields reads the same sequence, and
        // swapping the two identifiers on only one side would silently exchange their values.
        XmlUtils.writeNullableString(stream, name);
        XmlUtils.writeNullableString(stream, publicId);
        XmlUtils.writeNullableString(stream, systemId);
        stream.writeObject(notation);
    }

    /**
     * 实现反序列化
     * @param stream ObjectInputStream
     */
    private synchronized void readFields(ObjectInputStream stream) throws
            IOException, ClassNotFoundException {
        name = XmlUtils.readNullableString(stream);
        publicId = XmlUtils.readNullableString(stream);
        systemId = XmlUtils.readNullableString(stream);
        notation = (ContentGroup) stream.readObject();
    }
}
