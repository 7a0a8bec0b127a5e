package com.dorlafen.global;

import java.sql.SQLException;

import com.valsalia.xml.ExpandedName;

/**
 * A name of one or more parts: catalog.table.column in SQL, the steps of a path in XML, prefix
 * and local name of an XML qualified name. The last part is the name itself. A reference may
 * carry the value it was resolved to. As an XML name it may carry a namespace URI.
 */
public class ColumnRef extends ExpandedName implements Copyable {
    protected String[] parts;
    protected char separator = '.';
    protected String prefix;
    protected String namespaceUri = "";
    private Object value;

    public ColumnRef(String name) {
        this.parts = new String[] {name};
    }

    /** The name of the non-null parts among FIRST, SECOND and THIRD, in that order. */
    public ColumnRef(String first, String second, String third) {
        ObjectArrayList l = new ObjectArrayList(3);
        if (first != null) {
            l.add(first);
        }
        if (second != null) {
            l.add(second);
        }
        if (third != null) {
            l.add(third);
        }
        this.parts = toStrings(l);
    }

    public ColumnRef(ObjectArrayList parts, char separator) {
        this.parts = toStrings(parts);
        this.separator = separator;
    }

    public ColumnRef(ColumnRef other) {
        this.parts = other.parts.clone();
        this.separator = other.separator;
        this.prefix = other.prefix;
        this.namespaceUri = other.namespaceUri;
        this.value = other.value;
    }

    /** The XML name NAME: its local name, prefix and namespace URI. */
    public ColumnRef(ExpandedName name) {
        this(name.getLocalName());
        this.prefix = name.getPrefix();
        this.namespaceUri = name.getNamespaceUri();
    }

    /** Reads a name that writeTo wrote: its parts, then its prefix. */
    public ColumnRef(byte[] data, int[] pos) throws SQLException {
        this.parts = (String[]) SerialBuffer.readObject(data, pos, null);
        this.prefix = (String) SerialBuffer.readObject(data, pos, null);
    }

    private static String[] toStrings(ObjectArrayList l) {
        String[] r = new String[l.getSize()];
        for (int i = 0; i < r.length; i++) {
            r[i] = String.valueOf(l.getElement(i));
        }
        return r;
    }

    /** Splits "prefix:local" into a name with a prefix. */
    public static ColumnRef parse(String qname) {
        int colon = qname.indexOf(':');
        ColumnRef r = new ColumnRef(colon >= 0 ? qname.substring(colon + 1) : qname);
        if (colon >= 0) {
            r.prefix = qname.substring(0, colon);
        }
        return r;
    }

    public void writeTo(SerialBuffer buffer) throws SQLException {
        buffer.serialize(parts);
        buffer.serialize(prefix);
    }

    // ---------------------------------------------------------------- parts

    public int partCount() {
        return parts.length;
    }

    public int getPartCount() {
        return parts.length;
    }

    public int getStepCount() {
        return parts.length;
    }

    public int length() {
        return parts.length;
    }

    public String part(int i) {
        return parts[i];
    }

    public String getPart(int i) {
        return parts[i];
    }

    public String getStep(int i) {
        return parts[i];
    }

    /** Adds a last part. */
    public void append(String part) {
        String[] p = new String[parts.length + 1];
        System.arraycopy(parts, 0, p, 0, parts.length);
        p[parts.length] = part;
        parts = p;
    }

    /** Writes step I, with the separator before it when it isn't the first. */
    public void appendStep(StringBuffer sb, int i) {
        if (i > 0) {
            sb.append(separator);
        }
        sb.append(parts[i]);
    }

    /** The last part: the name without its qualifiers. */
    public String getName() {
        return parts[parts.length - 1];
    }

    public String name() {
        return getRawName();
    }

    /** The whole name as written, its parts joined by the separator. */
    public String getRawName() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parts.length; i++) {
            appendStep(sb, i);
        }
        return sb.toString();
    }

    @Override
    public String getPrefix() {
        return prefix;
    }

    @Override
    public String getLocalName() {
        return getName();
    }

    @Override
    public String getNamespaceUri() {
        return namespaceUri;
    }

    public void setNamespaceUri(String uri) {
        this.namespaceUri = uri == null ? "" : uri;
    }

    /** The name as written in XML: prefix:local, or the local name alone. */
    @Override
    public String getQualifiedName() {
        return prefix == null || prefix.length() == 0 ? getRawName() : prefix + ":" + getRawName();
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public ColumnRef getIdent() {
        return this;
    }

    /** The value this reference was resolved to, or null. */
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    // ---------------------------------------------------------------- matching

    /** Whether the last part is NAME, case ignored. */
    public boolean isNamed(String name) {
        return getName().equalsIgnoreCase(name);
    }

    public boolean equalsName(String name) {
        return isNamed(name);
    }

    public boolean matchesName(String name) {
        return isNamed(name);
    }

    /** Whether the names of both agree, case ignored, as far as the shorter one goes from the end. */
    public boolean matches(ColumnRef other) {
        int n = Math.min(parts.length, other.parts.length);
        for (int i = 1; i <= n; i++) {
            if (!parts[parts.length - i].equalsIgnoreCase(other.parts[other.parts.length - i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * This name qualified by TABLE, and CATALOG before it when given: the parts this name has in
     * those places are replaced.
     */
    public ColumnRef qualify(String catalog, String table) {
        ColumnRef r = new ColumnRef(this);
        String name = getName();
        r.parts = catalog == null ? new String[] {table, name} : new String[] {catalog, table, name};
        return r;
    }

    /**
     * The name as a table written in CHARSET reads it: the bytes of the name in ENCODING decoded
     * with CHARSET. A null ENCODING gives the name itself.
     */
    public String resolve(String encoding, String charset) {
        String name = getRawName();
        if (encoding == null) {
            return name;
        }
        return new String(name.getBytes(ObjectUtil.charset(encoding)), ObjectUtil.charset(charset));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ColumnRef)) {
            return false;
        }
        ColumnRef c = (ColumnRef) o;
        return java.util.Arrays.equals(parts, c.parts) && ObjectUtil.equal(prefix, c.prefix, false);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(parts);
    }

    @Override
    public Object clone() {
        return new ColumnRef(this);
    }

    @Override
    public String toString() {
        return getQualifiedName();
    }
}
