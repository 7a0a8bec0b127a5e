/*
 * An attribute node with a name, an optional prefix and a value. It renders as a leading space
 * followed by name="escaped value", and compares by name, value and prefix. It has two serial
 * forms: a binary one through writeTo and the byte-array constructor, and an object-stream one
 * through writeFields and readFields.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

import com.dorlafen.global.BinarySerializable;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.OutputContext;
import com.dorlafen.global.SerialBuffer;
import com.dorlafen.global.TextBuffer;
import com.dorlafen.global.XmlWritable;

public class XmlAttribute extends XmlNode implements XmlWritable, BinarySerializable
{
    public transient String value;
    public transient String prefix;

    public void setValue(String value) {
        this.value = value;
    }


    public XmlAttribute(ExpandedName name, String value) {
        super(name);
        this.value = value;
    }

    protected XmlAttribute(String first, String second, String third, String prefix, String value) {
        // The first three strings build the ColumnRef name, and the prefix is kept in its own
        // field apart from it.
        super(new ColumnRef(first, second, third));
        this.prefix = prefix;
        this.value = value;
    }

    protected XmlAttribute(XmlAttribute other) {
        super(other);
        this.prefix = other.prefix;
        this.value = other.value;
    }

    /**
     * Reads in the order writeTo writes after its marker byte: name, then prefix, then value,
     * passing the same position array to each read in turn.
     */
    protected XmlAttribute(byte[] bytes, int[] position) throws SQLException {
        super(new ColumnRef(bytes, position));
        this.prefix = (String)SerialBuffer.deserialize(bytes, position);
        this.value = (String)SerialBuffer.deserialize(bytes, position);
    }

    @Override
    public boolean equals(Object other) {
        if(other instanceof XmlAttribute) {
            XmlAttribute attribute = (XmlAttribute)other;
            // Value and prefix must both match as well as the base equality, so two attributes
            // with the same name but different prefixes are unequal.
            return super.equals(other) && ObjectUtil.areEqual(this.value, attribute.value, true) && ObjectUtil.areEqual(this.prefix, attribute.prefix, true);
        } else {
            return false;
        }
    }

    @Override
    public void writeTo(SerialBuffer buffer) throws SQLException {
        // This marker byte comes before the name; the byte-array constructor begins at the name,
        // not at this byte.
        buffer.writeRawByte((byte)-93);
        name.writeTo(buffer);
        buffer.serialize((Object)this.prefix);
        buffer.serialize((Object)this.value);
    }

    @Override
    public String toString() {
        TextBuffer buffer = new TextBuffer();

        try {
            // The context and line end are passed as null. Any SQLException becomes an Error, so
            // toString throws no checked exception.
            this.writeXml((OutputContext)null, buffer, (String)null);
        } catch (SQLException e) {
            throw new Error(e.getMessage());
        }

        return buffer.toString();
    }

    @Override
    public void writeXml(OutputContext context, TextBuffer out, String lineEnd) throws SQLException {
        // A null value writes nothing at all, so the attribute is left out of the output rather
        // than printed empty.
        if(this.value != null) {
            out.append(' ');
            // The qualified name comes from the inherited node name, not from the prefix field.
            out.append(this.getQualifiedName());
            out.append('=');
            out.append('\"');
            XmlUtil.appendEscaped(out, this.value, true);
            out.append('\"');
        }

    }

    /**
     * The order must match readFields: prefix first, then value.
     */
    private synchronized void writeFields(ObjectOutputStream out) throws IOException {
        XmlUtil.writeString(out, this.prefix);
        XmlUtil.writeString(out, this.value);
    }

    private synchronized void readFields(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.prefix = XmlUtil.readString(in);
        this.value = XmlUtil.readString(in);
    }
}
