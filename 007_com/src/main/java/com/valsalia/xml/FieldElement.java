/*
 * Holds a component of type 25 with a name (code 30) and a value (code 31), and accepts no
 * children. writeFields and readFields stream the two strings and the annotations list in that
 * order.
 */
package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

import com.dorlafen.global.ExprList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class FieldElement extends SchemaComponent {
    protected transient String name;

    protected transient String value;

    transient ExprList annotations;

    protected FieldElement(ParseContext ctx) throws XQueryException {
        super(ctx, 25);
    }

    /**
     * 设置字符串属性
     * @param code int
     * @param value String
     */
    protected void setStringValue(int code, String value) throws XQueryException {
        // Only codes 30 and 31 are stored, exactly as given; all others are ignored silently.
        switch (code) {
            case 30:
                name = value;
                break;
            case 31:
                this.value = value;
                break;
        }
    }

    /**
     * 添加子元素
     * @param child SchemaComponent
     */
    protected void addChild(SchemaComponent child) throws XQueryException {
        // The switch has only a default branch, so every child, whatever its type, raises the
        // "doesn't allow sub" error.
        switch (child.componentType) {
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
        XmlUtils.writeNullableString(stream, name);
        XmlUtils.writeNullableString(stream, value);
        // annotations is written even when null: writeObject records the null, and readFields gets
        // null back.
        stream.writeObject(annotations);
    }

    /**
     * 实现反序列化
     * @param stream ObjectInputStream
     */
    private synchronized void readFields(ObjectInputStream stream) throws
            IOException, ClassNotFoundException {
        name = XmlUtils.readNullableString(stream);
        value = XmlUtils.readNullableString(stream);
        annotations = (ExprList) stream.readObject();
    }
}
