/*
 * Holds a catalog, schema, name and qualifier plus an optional payload object. The setters store
 * null when the catalog or schema matches the marker strings tested by isCurrentCatalogName or
 * isDefaultSchemaName. execute writes tag byte 71 and then the four strings to a ByteBuilder, and
 * the byte-array constructor reads the strings back in that order. Java serialization goes through
 * writeObject and readObject, which also carry the transient payload.
 */
package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class QualifiedName implements ByteSupplier, Writable, TextSource, Serializable
{
  public static final String CURRENT_CATALOG_NAME = "_CURRENT_";
  public static final String DEFAULT_SCHEMA_NAME = "dbo";
  private String catalog = null;
  private String schema = null;
  private String name = null;
  private String qualifier = null;
  private static final long formatVersion = 2L;
  private transient Object payload = null;

  /**
   * Returns the same tag byte that execute writes first.
   */
  public byte get2()
  {
    return 71;
  }

  /**
   * Matches the listed markers, with _CURRENT_ ignoring case; null gives false, so setCatalog
   * keeps a null as null.
   */
  public static final boolean isCurrentCatalogName(String name) {
    return ("".equals(name)) || (".".equals(name)) || ("\".\"".equals(name)) || ("_CURRENT_".equalsIgnoreCase(name));
  }
  /**
   * Same markers as isCurrentCatalogName, but the named default is dbo, ignoring case.
   */
  public static final boolean isDefaultSchemaName(String name) {
    return ("".equals(name)) || (".".equals(name)) || ("\".\"".equals(name)) || ("dbo".equalsIgnoreCase(name));
  }

  /**
   * Returns the catalog; quoteQualifiedName uses it as the first part of its prefix.
   */
  public String getMessageText() {
    return this.catalog;
  }

  public void setCatalog(String name) {
    if (isCurrentCatalogName(name))
      name = null;
    this.catalog = name;
  }

  public String getSchema()
  {
    return this.schema;
  }

  public void setSchema(String name)
  {
    if (isDefaultSchemaName(name))
      name = null;
    this.schema = name;
  }

  /**
   * When a schema is set and ArrayUtil.indexOfIgnoreCase finds the name in inSchemas, the schema
   * is folded into the name and cleared. Example: schema s, name T, inSchemas {t} gives name s.T,
   * schema null, and true.
   */
  public boolean mergeSchemaIntoName(String[] inSchemas)
  {
    if ((this.schema != null) && (ArrayUtil.indexOfIgnoreCase(inSchemas, this.name) >= 0)) {
      this.name = (this.schema + "." + this.name);
      this.schema = null;
      return true;
    }
    return false;
  }

  public String getLabel()
  {
    return this.name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getUser()
  {
    return this.qualifier;
  }

  public void setQualifier(String name)
  {
    this.qualifier = name;
  }

  public String toDisplayString()
  {
    return toString();
  }

  /**
   * Catalog and schema never appear here, only the qualifier or else the name.
   */
  public String toString() {
    return this.qualifier == null ? this.name : this.qualifier;
  }

  public QualifiedName(String name) {
    setName(name);
  }

  /**
   * Goes through the setters, so marker catalog and schema values become null.
   */
  public QualifiedName(String catalog, String schema, String name, String qualifier) {
    setCatalog(catalog);
    setSchema(schema);
    setName(name);
    setQualifier(qualifier);
  }

  protected QualifiedName() {
  }
  /**
   * The clone shares the payload object with the original; only the reference is assigned in
   * copyFrom.
   */
  public Object clone() {
    QualifiedName name = new QualifiedName();
    name.copyFrom(this);
    return name;
  }

  protected void copyFrom(QualifiedName source)
  {
    this.catalog = source.catalog;
    this.schema = source.schema;
    this.name = source.name;
    this.qualifier = source.qualifier;
    this.payload = source.payload;
  }

  /**
   * Reads the strings in the order execute writes them, but not the tag byte; it bypasses the
   * setters, so marker values are kept as read.
   */
  public QualifiedName(byte[] buf, int[] idx)
    throws SQLException
  {
    this.catalog = ByteBuilder.readString(buf, idx);
    this.schema = ByteBuilder.readString(buf, idx);
    this.name = ByteBuilder.readString(buf, idx);
    this.qualifier = ByteBuilder.readString(buf, idx);
  }

  public void execute(ByteBuilder buf) throws SQLException
  {
    buf.writeRawByte((byte) 71);
    ByteBuilder.writeString(buf, this.catalog);
    ByteBuilder.writeString(buf, this.schema);
    ByteBuilder.writeString(buf, this.name);
    ByteBuilder.writeString(buf, this.qualifier);
  }

  /**
   * The payload is written even though the field is transient; readObject must read the five
   * objects in this same order, and a non-serializable payload makes writing fail.
   */
  private void writeObject(ObjectOutputStream output)
    throws IOException
  {
    output.writeObject(this.catalog);
    output.writeObject(this.schema);
    output.writeObject(this.name);
    output.writeObject(this.qualifier);

    output.writeObject(this.payload);
  }

  private void readObject(ObjectInputStream input) throws IOException, ClassNotFoundException {
    this.catalog = ((String)input.readObject());
    this.schema = ((String)input.readObject());
    this.name = ((String)input.readObject());
    this.qualifier = ((String)input.readObject());

    this.payload = input.readObject();
  }

  /**
   * '/' goes between the parts only when both are non-null; a null side is left out.
   */
  public static void appendQualified(StringBuffer buf, String left, String right)
  {
    if (left != null) {
      buf.append(left);
      if (right != null)
        buf.append('/');
    }
    if (right != null)
      buf.append(right);
  }

  /**
   * Example: (db, s) gives db/s, (null, s) gives s, and two nulls give null rather than an empty
   * string.
   */
  public static String joinNonEmpty(String left, String right)
  {
    StringBuffer buf = new StringBuffer();
    appendQualified(buf, left, right);
    return buf.length() == 0 ? null : buf.toString();
  }

  public static final String quoteQualifiedName(QualifiedName qname, String name)
  {
    // Example: catalog "db", schema "s" and name "t" give "db/s"."t"; with no catalog and no
    // schema the result is just "t" in double quotes. Double quotes in the name are doubled.
    String quoted_name = StringUtil.replace(name, "\"", "\"\"");
    quoted_name = "\"" + quoted_name + "\"";
    // The whole catalog/schema prefix sits inside one pair of quotes, so db/s forms a single
    // quoted token.
    if (qname != null) {
      String prefix = joinNonEmpty(qname.getMessageText(), qname.getSchema());
      if (prefix != null)
        quoted_name = "\"" + prefix + "\"." + quoted_name;
    }
    return quoted_name;
  }

  public Object getPayload() {
    return this.payload;
  }

  public void setPayload(Object data) {
    this.payload = data;
  }
}
