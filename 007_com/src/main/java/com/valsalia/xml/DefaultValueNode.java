/*
 * Keeps a value string, a fixed flag and an optional single restriction group for a schema
 * component whose componentType the caller supplies, unlike the other components here. Code 2
 * stores the raw value text, and code 3 parses the flag with IntParser. addChild accepts one
 * ContentGroup (type 23). writeFields and readFields carry isFixed, value, defaultObject and
 * restriction through an object stream in that order.
 */
package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * <p>Description: 属性或元素默认值</p>
 */
class DefaultValueNode extends SchemaComponent {
    /**
     * Stays false unless a code-3 attribute is parsed to true.
     */
    protected transient boolean isFixed;

    protected transient String value;

    protected transient Object defaultObject;

    protected transient ContentGroup restriction;

    protected DefaultValueNode(ParseContext ctx, int componentType) throws XQueryException {
        super(ctx, componentType);
    }

    /**
     * 设置字符串属性
     * @param code int
     * @param value String
     */
    protected void setStringValue(int code, String value) throws XQueryException {
        // Codes without a case are ignored. value is stored as given, without the normalizeValue
        // step that other components apply to some of their attributes.
        switch (code) {
            case 2:
                this.value = value;
                break;
            case 3:
                this.isFixed = IntParser.
                        parseBoolean(value);
                break;
            case 41:
                String s = value;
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
                // Only the first type-23 child becomes the restriction; a second one fails instead
                // of replacing it.
                if (restriction != null) {
                    throw new XQueryException(787202, "1",
                                              new StringBuffer().append(getComponentName()).
                                              append(
                            " doesn't allow more than one ").append(child.getComponentName()).
                                              toString());
                }
                restriction = (ContentGroup) child;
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
        // The boolean goes first as a raw writeBoolean, then the string helper, then the two
        // objects, and readFields mirrors this sequence exactly. defaultObject is written with
        // writeObject, so whatever it holds must be serializable or the write fails with
        // NotSerializableException.
        stream.writeBoolean(isFixed);
        XmlUtils.writeNullableString(stream, value);
        stream.writeObject(defaultObject);
        stream.writeObject(restriction);
    }

    /**
     * 实现反序列化
     * @param stream ObjectInputStream
     */

    private synchronized void readFields(ObjectInputStream stream) throws
            IOException, ClassNotFoundException {
        isFixed = stream.readBoolean();
        value = XmlUtils.readNullableString(stream);
        defaultObject = stream.readObject();
        restriction = (ContentGroup) stream.readObject();
    }
}
