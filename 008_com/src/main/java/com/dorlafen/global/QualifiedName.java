/*
 * Holds the catalog, schema, name and alias of a database object, with setters that turn
 * placeholder values into null. Two serialised forms exist: writeTo emits tag byte 71 followed by
 * the four strings, and the byte[] constructor reads the four strings back in the same order; Java
 * serialization writes the same fields plus userData. The byte[] constructor and readObject assign
 * fields directly, so they skip the placeholder normalisation the setters apply. Static helpers
 * join a schema and name with '/' and build a double-quoted, optionally qualified name.
 */
package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class QualifiedName implements NextByteSource, SqlCallback, Tagged, Serializable{
    @Override
    public byte nextByte() {
        // Matches the tag byte written first by writeTo.
        return 71;
    }

    public static final String CURRENT_SCHEMA = "_CURRENT_";
    public static final String DEFAULT_OWNER = "dbo";

    /**
     * Empty, ".", "\".\"" or "_CURRENT_" denote the current catalog.
     * @param value 值
     * @return
     */
    public static final boolean isCurrentCatalog(String value) {
        return "".equals(value) || ".".equals(value)  || "\".\"".equals(value) ||  CURRENT_SCHEMA.equalsIgnoreCase(value)  ;
    }
    /**
     * Accepts the same placeholders as isCurrentCatalog, but treats "dbo" in any case as the
     * default owner instead of "_CURRENT_".
     */
    public static final boolean isDefaultOwner(String value) {
        return "".equals(value) || ".".equals(value)  || "\".\"".equals(value) ||  DEFAULT_OWNER.equalsIgnoreCase(value)  ;
    }

    private String catalog = null;
    private String schema = null;
    private String name = null;
    private String alias = null;

    private static final long VERSION = 2l;

    /**
     *  attached object; copied by clone and Java serialization, not by writeTo
     */
    private transient Object userData = null;

    public String getCatalog() {
        return catalog;
    }
    protected void setCatalog(String value) {
        // Placeholders are stored as null, so getCatalog returns null for the current catalog.
        if(isCurrentCatalog(value)) value = null;
        catalog = value;
    }
    public String getSchema() {
        return this.schema;
    }
    public void setSchema(String value) {
        if(isDefaultOwner(value)) value = null;
        this.schema = value;
    }
    /**
     * When ArrayUtil.indexOfStringIgnoreCase returns an index above -1 for name and a schema is
     * set, the schema is folded into the name: schema "s" and name "date" become name "s.date"
     * with schema null, and true is returned.
     */
    public boolean qualifyName(String[] keywords) {
        if(schema!=null && -1< ArrayUtil.indexOfStringIgnoreCase(keywords,name) ){
            this.name = schema +"." +name;
            schema = null;
            return true;
        }
        return false;
    }
    @Override
    public String getName() {
        return this.name;
    }
    public void setName(String value) {
        this.name = value;
    }
    public String getAlias() {
        return this.alias;
    }
    public void setAlias(String value) {
        this.alias = value;
    }
    public String getDisplayName() {
        return toString();
    }
    @Override
    public String toString() {
        // The alias, when set, takes precedence over the name.
        return (this.alias == null) ? this.name : this.alias;
    }

    public QualifiedName(String name){
        setName(name);
    }
    /**
     * Goes through the setters so catalog and schema placeholders are normalised to null.
     */
    public QualifiedName(String catalog, String schema,String name,String alias) {
        setCatalog(catalog);
        setSchema(schema);
        setName(name);
        setAlias(alias);
    }
    protected QualifiedName(){}
    /**
     * Always builds a plain QualifiedName through the protected constructor and copies fields by
     * reference, so userData is shared with the original.
     */
    @Override
    public Object clone() {
        QualifiedName o = new QualifiedName();
        o.copyFrom(this);
        return o;
    }
    protected void copyFrom(QualifiedName other) {
        this.catalog = other.catalog;
        this.schema = other.schema;
        this.name   = other.name;
        this.alias  = other.alias;
        this.userData = other.userData;
    }
    /**
     * The same offset object is passed to each read, in the order writeTo writes the strings; no
     * tag byte is read here.
     */
    public QualifiedName(byte[] data, MutableInt offset) throws SQLException {
        this.catalog = BinaryBuffer.readString(data, offset);
        this.schema = BinaryBuffer.readString(data, offset);
        this.name = BinaryBuffer.readString(data, offset);
        this.alias = BinaryBuffer.readString(data, offset);
    }
    @Override
    public void writeTo(BinaryBuffer buf) throws SQLException {
        buf.putByte((byte) 71);
        BinaryBuffer.writeString(buf, this.catalog);
        BinaryBuffer.writeString(buf, this.schema);
        BinaryBuffer.writeString(buf, this.name);
        BinaryBuffer.writeString(buf, this.alias);
    }

    /**
     * Fields are written one by one in a fixed order that readObject must mirror; a userData value
     * that is not Serializable makes ObjectOutputStream throw.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(this.catalog);
        out.writeObject(this.schema);
        out.writeObject(this.name);
        out.writeObject(this.alias);
        out.writeObject(this.userData);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.catalog = (String)in.readObject();
        this.schema = (String)in.readObject();
        this.name = (String)in.readObject();
        this.alias = (String)in.readObject();
        this.userData = in.readObject();
    }
    /**
     * The '/' separator is appended only when both parts are present, so ("s", "t") gives "s/t"
     * while ("s", null) gives "s".
     */
    public static void appendQualified(StringBuffer buf, String schema, String name) {
        if (schema != null) {
            buf.append(schema);
            if (name != null)
                buf.append('/');
        }
        if (name != null)
            buf.append(name);
    }

    public static String joinQualified(String schema, String name) {
        StringBuffer qname = new StringBuffer();
        appendQualified(qname, schema, name);
        // Yields null when both parts are null, which lets quoteQualified skip the prefix.
        return qname.length() == 0 ? null : qname.toString();
    }

    /**
     * if pattern is null then no qualification
     *
     */
    public static final String quoteQualified(QualifiedName pattern, String name) {
        String quotedName = ByteFormatter.replace(name, "'", "''");
        quotedName = "\"" + quotedName + "\"";
        if (pattern != null) {
            // The pattern's catalog and schema are joined as the qualification; for catalog "c",
            // schema "s" and name "t" the result is "c/s" in double quotes, a dot, then "t" in
            // double quotes.
            String qualification = joinQualified(pattern.getCatalog(), pattern.getSchema());
            if (qualification != null)
                quotedName = "\"" + qualification + "\"." + quotedName;
        }
        return quotedName;
    }
    public Object getUserData() {
        return userData;
    }
    public void setUserData(Object userData) {
        this.userData = userData;
    }

}
