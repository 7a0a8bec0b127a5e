/*
 * Holds a component of type 35 with a name, a system identifier and a public identifier, and at
 * most one ContentGroup as particle. Attribute codes 2, 20 and 44 fill the strings as given.
 * writeFields and readFields stream the three strings and the particle in one matching order.
 */
package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class SimpleTextElement extends SchemaComponent {
    protected transient String name;

    protected transient String systemId;

    protected transient String publicId;

    protected transient ContentGroup particle;

    protected SimpleTextElement(ParseContext ctx) throws XQueryException {
        super(ctx, 35);
    }

    /**
     * 设置字符串属性
     * @param code int
     * @param value String
     */
    protected void setStringValue(int code, String value) throws XQueryException {
        // Codes without a case are ignored. These codes differ from the 26 and 27 that
        // ExternalIdNode uses for its identifier fields.
        switch (code) {
            case 2:
                name = value;
                break;
            case 20:
                systemId = value;
                break;
            case 44:
                publicId = value;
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
                // A second ContentGroup fails instead of overwriting the first.
                if (particle != null) {
                    throw new XQueryException(787202, "1",
                                              new StringBuffer().append(getComponentName())
                                              .append(" doesn't allow more than one ").append(child.getComponentName()).toString());
                }
                particle = (ContentGroup) child;
                break;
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
        // The order is name, systemId, publicId, then particle, and readFields reads it back the
        // same way; this puts system before public, unlike ExternalIdNode.
        XmlUtils.writeNullableString(stream, name);
        XmlUtils.writeNullableString(stream, systemId);
        XmlUtils.writeNullableString(stream, publicId);
        stream.writeObject(particle);
    }

    /**
     * 实现反序列化
     * @param stream ObjectInputStream
     */
    private synchronized void readFields(ObjectInputStream stream) throws
            IOException, ClassNotFoundException {
        name = XmlUtils.readNullableString(stream);
        systemId = XmlUtils.readNullableString(stream);
        publicId = XmlUtils.readNullableString(stream);
        particle = (ContentGroup) stream.readObject();
    }
}
