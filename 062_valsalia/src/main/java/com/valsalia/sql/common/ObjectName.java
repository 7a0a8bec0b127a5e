package com.valsalia.sql.common;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteEncoder;
import com.valsalia.global.Textual;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A full name chain made of a scheme database name,(usally in a connected session), database name,
 * table name, alias, label, ... etc.<br>
 *
 */
public class ObjectName implements Textual, Serializable
{
  /* Any database should have three level of naming:
   * a top-level containing database cabinet,
   * a mid-level containing database schema namespace,
   * and a the bottom level being overall object element.
   */
  private String catalog = null; // top-level element
  private String schema = null; // mid-level element
  /* An object might be nameless, like a constraint object, etc.
   */
  private String name = null;
  private String alias = null; // used as an alias or label

  private static final long SERIAL_VERSION = 2L;

  public static final String CURRENT_MARKER = "_CURRENT_";
  public static final String DEFAULT_SCHEMA = "dbo";

  public ObjectName(String name)
  {
    this.name = name;
  }

  /**
   * Catalog and schema go through the setters, so current/default markers are stored as null.
   */
  public ObjectName(String catalog, String schema, String name, String alias)
  {
    setCatalog(catalog);
    setSchema(schema);
    this.name = name;
    this.alias = alias;
  }

  protected ObjectName()
  {
  }

  // A Helper mark for the top-level catalog name.
  public static final boolean isCurrentCatalog(String catalog)
  {
    // An empty string, ".", a quoted "." or _CURRENT_ in any case all mean the current catalog. A
    // null argument returns false.
    return "".equals(catalog) || ".".equals(catalog) || "\".\"".equals(catalog)
        || CURRENT_MARKER.equalsIgnoreCase(catalog);
  }

  public static final boolean isDefaultSchema(String schema)
  {
    // This uses the same markers as isCurrentCatalog, except that dbo in any case stands for the
    // default schema.
    return "".equals(schema) || ".".equals(schema) || "\".\"".equals(schema)
        || DEFAULT_SCHEMA.equalsIgnoreCase(schema);
  }

  /**
   * Get an optional Top-level catalog name other property, for the cabinet.
   *
   * @return the top level catalog name, or null if it is the current catalog or not specified.
   */
  public String getCatalog()
  {
    return catalog;
  }

  protected void setCatalog(String catalog)
  {
    if (isCurrentCatalog(catalog)) {
      catalog = null;
    }
    this.catalog = catalog;
  }

  /**
   * get optional Schema database name other property.
   *
   * @return the schema name, namespace-like, or null.
   */
  public String getSchema()
  {
    return schema;
  }

  public void setSchema(String schema)
  {
    if (isDefaultSchema(schema)) {
      schema = null;
    }
    this.schema = schema;
  }

  /**
   * converts to qualified name pointing to an object in any other specified schema if can.
   * @param from - objects that might prevalently contain current named obejct.
   */
  public void qualifyName(String[] from)
  {
    // When the name is found in from, the schema is folded into the name. For example, schema s
    // with name t becomes name "s.t" with no schema. Schema is then null, so a second call changes
    // nothing.
    if (schema != null && ArrayUtil.indexOf(from, name) >= 0) {
      name = schema + "." + name;
      schema = null;
    }
  }

  @Override
  public String asText()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getAlias()
  {
    return alias;
  }

  public void setAlias(String alias)
  {
    this.alias = alias;
  }

  public String getDisplayName()
  {
    return toString();
  }

  /**
   * returns the alias or the simple name if alias is not specified.
   */
  @Override
  public String toString()
  {
    return (alias == null) ? name : alias;
  }

  protected Object clone()
  {
    // The four strings are copied through the no-argument constructor rather than Object.clone().
    ObjectName copy = new ObjectName();
    copy.copyFrom(this);
    return copy;
  }

  private void copyFrom(ObjectName From)
  {
    catalog = From.catalog;
    schema = From.schema;
    name = From.name;
    alias = From.alias;
  }

  protected void writeObject(ObjectOutputStream s) throws IOException
  {
    // readObject must read the four fields back in this same order.
    s.writeObject(catalog);
    s.writeObject(schema);
    s.writeObject(name);
    s.writeObject(alias);
  }

  protected void readObject(ObjectInputStream s)
      throws IOException, ClassNotFoundException
  {
    catalog = (String) s.readObject();
    schema = (String) s.readObject();
    name = (String) s.readObject();
    alias = (String) s.readObject();
  }

  // Helper Factory
  public static void appendQualified(StringBuffer buffer, String catalog, String schema)
  {
    // The '/' separator is written only when both parts exist. c and s give c/s, either one alone
    // gives just that part, and two nulls append nothing.
    if (catalog != null) {
      buffer.append(catalog);
      if (schema != null) {
        buffer.append('/');
      }
    }
    if (schema != null) {
      buffer.append(schema);
    }
  }

  public static String joinNames(String catalog, String schema)
  {
    StringBuffer buf = new StringBuffer();
    appendQualified(buf, catalog, schema);
    // Returns null rather than an empty string when neither part was given.
    return buf.length() == 0 ? null : buf.toString();
  }

	// Quotes a simple name, prefixed by the quoted catalog/schema of the given name if any
	public static final String quoteQualifiedName(ObjectName cannonicalName, String simpleName)
	{
		// Double quotes in the simple name are doubled. The whole prefix, slash included, is then
		// quoted as one identifier, so catalog c, schema s and name t give "c/s"."t".
		String encoded = ByteEncoder.replace(simpleName, "\"", "\"\"");
		String quoted = new StringBuffer().append("\"").
			append(encoded).append("\"").toString();
		if (cannonicalName != null) {
			String prefix = ObjectName.joinNames(cannonicalName.getCatalog(), cannonicalName.getSchema());
			if (prefix != null) {
				quoted = new StringBuffer().append("\"").append(prefix).append("\".").append(quoted).toString();
			}
		}
		return quoted;
	}
}
