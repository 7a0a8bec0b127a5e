package com.valsalia.xml;

import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.MutableInt;
import com.dorlafen.global.NextByteSource;
import com.dorlafen.global.SqlCallback;
import com.dorlafen.global.ValueCodec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * The qualified name of an element or attribute: a namespace URI (never null, "" for none), a
 * local part and an optional prefix. Written under the type byte 0xA1 that ObjectCodec reads back.
 */
public class QName2 implements NextByteSource, SqlCallback, Serializable {
    private static final long serialVersionUID = 1L;

    private transient String namespaceUri = "";
    private transient String prefix;
    private transient String localPart;

    public QName2(String localPart) {
        this(null, localPart, "");
    }

    public QName2(String namespaceUri, String localPart) {
        this(namespaceUri, localPart, "");
    }

    public QName2(String namespaceUri, String localPart, String prefix) {
        if (namespaceUri != null)
            this.namespaceUri = namespaceUri;
        this.prefix = prefix;
        this.localPart = localPart;
    }

    public QName2(QName2 name) {
        this.namespaceUri = name.namespaceUri;
        this.prefix = name.prefix;
        this.localPart = name.localPart;
    }

    /** Reads what writeTo wrote after the type byte. */
    protected QName2(byte[] bytes, MutableInt pos) throws SQLException {
        this.namespaceUri = (String) ValueCodec.readValue(bytes, pos);
        this.prefix = (String) ValueCodec.readValue(bytes, pos);
        this.localPart = (String) ValueCodec.readValue(bytes, pos);
    }

    @Override
    public byte nextByte() {
        return -95;
    }

    @Override
    public void writeTo(BinaryBuffer buffer) throws SQLException {
        buffer.putByte(nextByte());
        ValueCodec.writeValue(buffer, this.namespaceUri);
        ValueCodec.writeValue(buffer, this.prefix);
        ValueCodec.writeValue(buffer, this.localPart);
    }

    public String getNamespaceUri() {
        return namespaceUri;
    }

    public String getPrefix() {
        return prefix;
    }

    /** Whether it was given a prefix, an empty one (the default namespace) included; "*:" names have none. */
    public boolean hasPrefix() {
        return prefix != null;
    }

    public String getLocalPart() {
        return localPart;
    }

    /** prefix:localPart, the local part alone for an empty prefix, *:localPart for no prefix. */
    public String getQualifiedName() {
        return prefix == null ? "*:" + localPart
                : (prefix.length() == 0 ? localPart : prefix + ":" + localPart);
    }

    public String getName() {
        return getQualifiedName();
    }

    /**
     * Splits a qualified name at its first colon; the namespace stays "" until a static context
     * resolves the prefix.
     */
    public static QName2 parseQName(String qname) throws XmlException2 {
        if (qname == null)
            throw new XmlException2(XmlException2.CODE_SQL, "err:FOCA0002", "QName cannot be a null value");
        String prefix = "";
        String localPart = qname;
        int colon = qname.indexOf(':');
        if (colon > 0) {
            prefix = qname.substring(0, colon).intern();
            localPart = qname.substring(colon + 1);
        } else if (colon == 0) {
            throw new XmlException2(XmlException2.CODE_SQL, "err:FOCA0002",
                    "QName" + qname + "has an empty string as prefix");
        }
        return new QName2(null, localPart, prefix);
    }

    @Override
    public int hashCode() {
        return localPart.hashCode();
    }

    /** A string is compared with the qualified name, a name by local part and namespace. */
    @Override
    public boolean equals(Object object) {
        if (object instanceof String)
            return getQualifiedName().equals(object);
        if (object instanceof QName2) {
            QName2 that = (QName2) object;
            return localPart.equals(that.localPart) && namespaceUri.equals(that.namespaceUri);
        }
        return false;
    }

    @Override
    public String toString() {
        return namespaceUri.length() == 0 ? getQualifiedName()
                : "{" + namespaceUri + "}" + getQualifiedName();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        SerialUtil.writeString(out, namespaceUri);
        SerialUtil.writeString(out, prefix);
        SerialUtil.writeString(out, localPart);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        namespaceUri = SerialUtil.readString(in);
        prefix = SerialUtil.readString(in);
        localPart = SerialUtil.readString(in);
    }
}
