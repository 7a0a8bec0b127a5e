/*
 * Models an XML element as a name, a set of attributes, a value holder and an optional schema
 * declaration, and exposes them through several interfaces so one object can be read as a
 * composite, a JSON element or an indexable list. Attributes take one of three shapes: null when
 * there are none, a single NameTest when there is one, and a ValueList once a second is added, and
 * every attribute method branches on these shapes. The value lives in a JsonScalar that
 * getOrCreateValue creates on first use and types from the flags byte. The flags byte also selects
 * the output form in execute and createValueNode, the comparison in matches and the flags given to
 * children in createChild. Java serialization and the ByteBuilder form both write name,
 * attributes, value and schema in that order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.CompositeSource;
import com.dorlafen.global.Indexable;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.Provider2;
import com.dorlafen.global.SqlErrorHandler;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.TextSource2;
import com.dorlafen.global.TextUtils;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.global.ValueHolder2;
import com.dorlafen.global.ValueList;
import com.dorlafen.global.SqlTypes;
import com.dorlafen.global.ValueWriter;
import com.dorlafen.global.Writable;
import com.dorlafen.json.Countable;
import com.dorlafen.json.JsonArray;
import com.dorlafen.json.JsonElement;
import com.dorlafen.json.JsonHelper;
import com.dorlafen.json.JsonObject2;
import com.dorlafen.json.JsonScalar;
import com.dorlafen.json.ListJsonObject;
import com.dorlafen.json.StringValue;
import com.dorlafen.sql.JsonSqlHandler;
import com.valsalia.xml.xpath.BackgroundTask;
import com.valsalia.xml.xpath.XPathOptions;
import com.valsalia.xml.xpath.XPathUtils;

/**
 * An <code>XmlElement</code> represents an XML element. It is usually a child
 * of its parent element and contains several child elements, attributes or
 * texts.
 * XmlElement represents an xml element, it has a name, value or schema and other.
 * If it has one unique value, call {@link #setValue}. If it has a value list, call {@link #addValue}.
 * To confirm schema, call {@link #attachSchema}.
 * Transient after serialzation: userData
 */
public class XmlElement extends BackgroundTask implements CompositeSource,
    TextSource2, Provider2, JsonElement, ValueHolder2, Writable, Serializable {
  /**
   * Fields are read back in the order writeObject writes them. Flags come first so that setValue
   * creates its value holder with the stored type already in place.
   */
  private synchronized void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    setFlags(in.readByte());
    nameObject = (QName) in.readObject();
    attributes = in.readObject();
    // Going through setValue rather than assigning the field builds a new JsonScalar through
    // getOrCreateValue, because the transient value field is still null here; document and
    // userData are not written, so they stay null after reading.
    this.setValue(in.readObject());
    schema = (ElementWithAttributes) in.readObject();
  }

  /**
   * The write order (flags, name, attributes, value, schema) must stay in step with readObject.
   */
  private synchronized void writeObject(ObjectOutputStream out) throws IOException {
    out.writeByte(get2());
    out.writeObject(nameObject);
    // provide() returns the attributes field in whichever of its three shapes it currently has, so
    // the reader gets back the same shape.
    out.writeObject(provide());
    out.writeObject(this.getValue6());
    out.writeObject(schema);
  }

  /**
   * Schema declaration attached to this element
   */
  private transient ElementWithAttributes schema = null;

  /**
   * attributes
   */
  private transient Object attributes;

  /**
   * value object
   */
  private transient JsonScalar value;

  /**
   * Holds what addUserData stored: the first list as is, then after a later call an Object[]
   * pairing the previous content with the new list; getValue returns it.
   */
  private transient Object userData;

  /** The document the element belongs to, when one was set. */
  private transient Document document;

  public Document getDocument() {
    return document;
  }

  public void setRoot(Document document) {
    this.document = document;
  }

  /**
   * Starts at -94, the value execute writes as its marker before the full name, attributes, value
   * and schema form, and the one matches compares child by child.
   */
  private byte flags = -94;

  public byte get2() {
    return flags;
  }

  /**
   * Keeps an existing value holder's type in step; when no holder exists yet, getOrCreateValue
   * applies these flags on creation, so the order of setFlags and setValue does not matter.
   */
  public void setFlags(byte flags) {
    this.flags = flags;
    if (value != null) {
      value.setType(flags);
    }
  }

  public Object getValue6() {
    return value == null ? null : value.getValue2();
  }

  public int getSize() {
    return JsonHelper.size(this.getValue6());
  }

  public String asText() {
    // An element without a name reports "", so name matching then compares against the empty
    // string.
    return nameObject != null ? nameObject.asText() : "";
  }

  public boolean matchesName(String name, XPathOptions options) {
    return JsonHelper.matchesStrings(this.asText(), name, options.trimText);
  }

  public boolean matchesNameFlag(String mixedCase, boolean trimText) {
    return JsonHelper.matchesStrings(this.asText(), mixedCase, trimText);
  }

  private QName nameObject;

  public QName getNameObject() {
    return this.nameObject;
  }

  public void setNameObject(QName nameObject) {
    this.nameObject = nameObject;
  }

  public static final QName EMPTY_NAME = new QName("");

  /**
   * Constructs an uninitialized <code>XmlElement</code>
   */
  public XmlElement(byte flags) {
    // The ternary in the String constructor turns a null name into a null nameObject instead of a
    // QName.
    this((String) null);
    setFlags(flags);
  }

  /**
   * Constructs an <code>XmlElement</code> initialized with the specified name
   */
  public XmlElement(String name) {
    this(name == null ? null : new QName(name));
  }

  public XmlElement(String name, Object data) {
    this(name);
    setValue(data);
  }

  /**
   * Constructs an <code>XmlElement</code> initialized with the specified name
   */
  public XmlElement(QName nameObject) {
    this.nameObject = nameObject;
  }

  public XmlElement(Indexable indexable) {
    this((QName) null);
    // The holder is assigned before setFlags, so setFlags also pushes -92 into the holder's type.
    this.value = new JsonScalar(indexable);
    setFlags((byte) -92);
  }

  /**
   * Constructor a deep copy of another element
   * 
   * @param element
   *          an <code>XmlElement</code> to duplicate
   */
  public XmlElement(XmlElement element) {
    // Copies name, flags, attributes and values only; schema, document and userData are not
    // carried over to the new element.
    this(element.nameObject);
    // Flags must be set before copyValuesFrom, because its setValue creates the holder and types
    // it from the current flags.
    this.setFlags(element.get2());
    this.copyAttributesFrom(element);
    this.copyValuesFrom(element);
  }

  /**
   * Reads name, attributes, value and schema in the same order execute writes them, passing the
   * same off array to every read, so the calls cannot be reordered; flags keep their field default
   * of -94.
   */
  protected XmlElement(byte[] buf, int[] off) throws SQLException {
    this(new QName(buf, off));
    this.attributes = com.dorlafen.global.ValueCodec.readBytesWith(buf, off, ValueCodec.getInstance());
    this.value = new JsonScalar((Indexable) com.dorlafen.global.ValueCodec.readBytesWith(buf, off, ValueCodec
        .getInstance()));
    this.schema = (ElementWithAttributes) com.dorlafen.global.ValueCodec.readBytesWith(buf, off,
        ValueCodec.getInstance());
  }

  /**
   * Writes a serialized element.
   */
  public void execute(ByteBuilder buf) throws SQLException {
    Object value;
    // Flags -92 write only the marker byte; 31 to 35 turn the value into a JSON node that
    // JsonSqlHandler writes; any other flags write -94 and then the four fields read back by the
    // byte-array constructor.
    switch (this.get2()) {
    case -92:
      buf.writeRawByte((byte) -92);
      break;
    case 31:
    case 32:
    case 33:
    case 34:
    case 35:
      value = this.createValueNode(get2(), this.getValue6());
      if (value != null) {
        JsonSqlHandler.getInstance().tryWriteCustom(buf, null, value);
      }
      break;
    default:
      buf.writeRawByte((byte) -94);

      com.dorlafen.global.ValueCodec.writeValueWith(buf, nameObject, ValueCodec.getInstance());
      com.dorlafen.global.ValueCodec.writeValueWith(buf, provide(), ValueCodec.getInstance());
      com.dorlafen.global.ValueCodec.writeValueWith(buf, this.getValue6(), ValueCodec.getInstance());
      com.dorlafen.global.ValueCodec.writeValueWith(buf, schema, ValueCodec.getInstance());
    }
  }

  /**
   * The first switch settles each pair of types by the value's actual container, so the requested
   * type can change. For example, flags 32 with a ValueList value become 31 and give a
   * ListJsonObject, flags 34 with a ValueList become 33 and give a JsonArray, and flags 33 with an
   * ObjectHashMap become 34. Types outside 31 to 35 throw.
   */
  private Object createValueNode(byte type, Object value) throws SQLException {
    switch (type) {
    case 31:
    case 32:
      if (value instanceof ValueList) {
        type = 31;
      } else if (value instanceof ObjectHashMap) {
        type = 32;
      }
      break;
    case 33:
    case 34:
      if (value instanceof ValueList) {
        type = 33;
      } else if (value instanceof ObjectHashMap) {
        type = 34;
      }
      break;
    case 35:
      break;
    default:
      throw com.dorlafen.global.PlatformInfo.buildFailure(this, "a json value");
    }
    // The second switch builds the node: 31 gives ListJsonObject, 32 gives JsonObject2, 33 gives
    // JsonArray, and 35 gives a StringValue keyed by the element name; 34 falls to the default and
    // wraps the map in a JsonScalar.
    switch (type) {
    case -94:
      if (provide() == null) {
        value = new StringValue(this.asText(), this.getValue6());
      } else {
        throw com.dorlafen.global.PlatformInfo.buildFailure(this, "a json value");
      }
      break;
    case 31:
      value = new ListJsonObject((ValueList) value);
      break;
    case 32:
      value = new JsonObject2((ObjectHashMap) value);
      break;
    case 33:
      value = new JsonArray((ValueList) value);
      break;
    case 35:
      value = new StringValue(this.asText(), value);
      break;
    default:
      value = new JsonScalar(value);
      break;
    }
    return value;
  }

  public void attachSchema(NameCache qualifier, ElementWithAttributes schema) {
    this.schema = schema;
    // A null schema detaches the declaration and leaves the name untouched; otherwise the name is
    // qualified with the schema's namespace URI through the given cache.
    if (schema != null && nameObject != null) {
      qualifier.qualify(nameObject, schema.getNamespaceUri());
    }
  }

  public ElementWithAttributes getSchema() {
    return schema;
  }

  /**
   * @return the holder of this element's value, or null if none was created
   */
  public Indexable getValueObject() {
    return value;
  }

  public final Object getRawValue() {
    return value == null ? null : value.getValue2();
  }

  public final int getPosition() {
    // Counts items for matches: the length of a list or an Indexable, otherwise 1 for a single
    // value and 0 for none.
    Object rawValue = this.getRawValue();
    if (rawValue instanceof ValueList) {
      return ((ValueList) rawValue).length();
    }
    if (rawValue instanceof Indexable) {
      return ((Indexable) rawValue).length();
    }
    return rawValue == null ? 0 : 1;
  }

  public Object provide() {
    return attributes;
  }

  protected final void setAttributes(Object attributes) {
    this.attributes = attributes;
  }

  /**
   * Adds an attribute
   * 
   * @param attribute
   *          a <code>NameTest</code> object
   */

  public void addAttribute(NameTest attribute) {
    // No duplicate check is made here; a second attribute turns the single NameTest into a list,
    // and a first one is stored bare.
    if (attributes == null) {
      attributes = attribute;
    } else if (attributes instanceof ValueList) {
      ((ValueList) attributes).add(attribute);
    } else {
      ValueList temp = new ObjectList(3);
      temp.add(attributes);
      temp.add(attribute);
      attributes = temp;
    }
  }

  /**
   * Adds an attribute
   * 
   * @param attribute
   *          a <code>NameTest</code> object
   */
  public void addAttributeChecked(NameTest attribute, boolean trimText)
      throws SQLException {
    // Duplicate names are compared with equalsOptionalCase under trimText, and the exception with
    // code 787202 is thrown before anything is added, so attributes are left unchanged on failure.
    if (attributes == null) {
      attributes = attribute;
    } else if (attributes instanceof ValueList) {
      ValueList attrs = (ValueList) attributes;
      for (int i = 0; i < attrs.length(); ++i) {
        NameTest attrib = (NameTest) attrs.get3(i);
        if (TextUtils.equalsOptionalCase(attrib.asText(), attribute.asText(),
            trimText)) {
          throw SqlErrors.createSqlException("1 Element "
              + this.asText()
              + " has a duplicate attribute "
              + attribute.asText(), 787202);
        }
      }
      attrs.add(attribute);
    } else {
      if (TextUtils.equalsOptionalCase(attribute.asText(), ((NameTest) attributes)
          .asText(), trimText)) {
        throw SqlErrors.createSqlException("1 Element "
            + this.asText()
            + " has a duplicate attribute "
            + attribute.asText(), 787202);
      }
      ValueList temp = new ObjectList(3);
      temp.add(attributes);
      temp.add(attribute);
      attributes = temp;
    }
    // After adding, the attribute's local part is set from the schema declaration's default type,
    // or from defaultTypeName(3) when there is no schema or no declaration for that name.
    if (schema == null) {
      attribute.setLocalPart(AttributeDecl2.defaultTypeName(3));
    } else {
      AttributeDecl attrDec = schema.getAttributeByName(attribute.asText());
      if (attrDec == null) {
        attribute.setLocalPart(AttributeDecl2.defaultTypeName(3));
      } else {
        attribute.setLocalPart(AttributeDecl2.defaultTypeName(((AttributeDecl2) attrDec
            .getDeclaration()).getDefaultType()));
      }
    }
  }

  public void setAttributeAt(String attName, int counter, XPathOptions options,
      String value) {
    // Updates the attribute found near the counter hint; when there is none, a new attribute is
    // appended unless the name is null.
    NameTest attribute = findAttributeByIndex(attName, counter, options);
    if (attribute != null) {
      attribute.setValue(value);
    } else if (attName != null) {
      addAttribute(new NameTest(new QName(attName), value));
    }
  }

  public String getStringValue(String name, int index, XPathOptions options) {
    // The cast means an attribute or default value that is not a String throws ClassCastException.
    return (String) this.findAttributeValue(name, index, options.trimText);
  }

  public Object findValue(String subItem, Countable counter, boolean trimText) {
    // Lookup order: the element's own attribute, then the schema's attributeMap by exact key,
    // then, only when trimText is set, a linear scan of schema.attributes with JsonHelper.matches.
    // The declared defaultValue is returned; otherwise the result is null.
    NameTest nt = (NameTest) this.selectAttribute(subItem, counter, trimText);
    if (nt != null) {
      return nt.getValue();
    }
    if (schema != null) {
      AttributeDecl2 decl = (AttributeDecl2) schema.attributeMap.get(subItem);
      if (decl != null) {
        return decl.defaultValue;
      }
      if (trimText) {
        for (int i = 0; i < schema.attributes.length; ++i) {
          if (JsonHelper.matches(schema.attributes[i], subItem, trimText)) {
            return schema.attributes[i].defaultValue;
          }
        }
      }
    }
    return null;
  }

  public Object findAttributeValue(String attName, int counter, boolean trimText) {
    // Uses the same fallback order as findValue, but finds the attribute through searchAttribute
    // with an int position hint instead of a Countable.
    NameTest nt = this.searchAttribute(attName, counter, trimText);
    if (nt != null) {
      return nt.getValue();
    }
    if (schema != null) {
      AttributeDecl2 decl = (AttributeDecl2) schema.attributeMap.get(attName);
      if (decl != null) {
        return decl.defaultValue;
      }
      if (trimText) {
        for (int i = 0; i < schema.attributes.length; ++i) {
          if (JsonHelper.matches(schema.attributes[i], attName, trimText)) {
            return schema.attributes[i].defaultValue;
          }
        }
      }
    }
    return null;
  }

  private NameTest findAttributeByIndex(String attName, int counter,
      XPathOptions options) {
    return this.searchAttribute(attName, counter, options.trimText);
  }

  /**
   * counter is only a starting hint. The search goes backwards from it, then forwards past it. For
   * example, with 4 attributes and counter 2 it checks 2, 1, 0 and then 3. A counter of 0 or below
   * becomes -1, which skips the backward pass, and a counter past the end is clamped to the last
   * index. A single attribute is tested directly and the counter is ignored.
   */
  private NameTest searchAttribute(String attName, int counter, boolean trimText) {
    Object obj = provide();
    if (obj != null) {
      if (obj instanceof ValueList) {
        ValueList list = (ValueList) obj;
        if (counter <= 0) {
          counter = -1;
        } else if (counter >= list.length()) {
          counter = list.length() - 1;
        }
        // search backwards from the hinted position, then forwards past it
        for (int i = counter; i >= 0; --i) {
          if (((NameTest) list.get3(i)).matchesLocalName(attName, trimText)) {
            return (NameTest) list.get3(i);
          }
        }
        for (int i = counter + 1; i < list.length(); ++i) {
          if (((NameTest) list.get3(i)).matchesLocalName(attName, trimText)) {
            return (NameTest) list.get3(i);
          }
        }
      } else {
        NameTest note = (NameTest) obj;
        if (note.matchesLocalName(attName, trimText)) {
          return note;
        }
      }
    }
    return null;
  }

  public Object selectAttribute(String subItem, Countable counter,
      boolean trimText) {
    Object obj = provide();
    Object ret = null;
    if (obj instanceof ValueList) {
      // A list is searched by XPathUtils.findMatch with the Countable; a single attribute that
      // matches resets the counter to 0. Either way, only NameTest results are returned.
      ret = XPathUtils.findMatch(obj, subItem, counter, trimText);
    } else if (obj instanceof TextSource2) {
      if (JsonHelper.matchesKey(obj, subItem, trimText)) {
        counter.setCount(0);
        ret = obj;
      }
    }
    return ret instanceof NameTest ? (NameTest) ret : null;
  }

  /**
   * Test if another element presents a same signature.
   * 
   * @param other
   *          an object for test
   * @return true if they present a same signature
   */
  public boolean equals(Object other) {
    return this.matches(other, false);
  }

  /**
   * When this element has a name, it is compared with the other element's name, or with the other
   * object itself if that is not an XmlElement, so a bare QName can match. Attributes are compared
   * only when this element has some.
   */
  public boolean matches(Object other, boolean attMatchRequired) {
    Object attribs;
    if (this == other) {
      return true;
    }
    if (this.nameObject != null) {
      Object temp = other;
      if (temp instanceof XmlElement) {
        temp = ((XmlElement) temp).nameObject;
      }
      if (!nameObject.equals(temp)) {
        return false;
      }
    }
    attribs = this.provide();
    if (attribs != null) {
      if (!(other instanceof XmlElement)) {
        return false;
      }
      if (!ValueConverter.valuesEqual(attribs,
          ((XmlElement) other).provide(), attMatchRequired)) {
        return false;
      }
    }
    switch (this.get2()) {
    // With flags -94 the two elements must hold the same item count and pairwise jsonEquals items,
    // compared non-strictly; other flags hand the whole comparison to JsonHelper.jsonEquals.
    case -94:
      if (other instanceof XmlElement) {
        XmlElement that = (XmlElement) other;
        int len = this.getPosition();
        if (len != that.getPosition()) {
          return false;
        }
        for (int i = 0; i < len; ++i) {
          if (!JsonHelper.jsonEquals(fetch(i), that.fetch(i), false)) {
            return false;
          }
        }
        return true;
      }
      return false;
    default:
      return JsonHelper.jsonEquals(this, other, attMatchRequired);
    }
  }

  public boolean isEmpty() {
    return provide() == null && !JsonHelper.hasElements(this);
  }

  public void clearAttributes() {
    // Also empties the value; setValue(null) creates a holder if none existed.
    setValue(null);
    attributes = null;
  }

  public void setAttribute(String attName, String value, XPathOptions options) {
    // Counter 0 makes searchAttribute scan forward from the start, so the first attribute with
    // that name is updated or a new one is added.
    putAttribute(attName, value, 0, options);
  }

  public void setAttributeNumber(String attName, int value, XPathOptions options) {
    putAttribute(attName, String.valueOf(value), 0, options);
  }

  public String toString() {
    CharBuilder xmlString = new CharBuilder();
    try {
      // Renders through invoke with no handler and no html argument; an SQLException is rethrown
      // as an Error carrying only its message.
      this.invoke(null, xmlString, null);
    } catch (SQLException e) {
      throw new Error(e.getMessage());
    }
    return xmlString.toString();
  }

  public Object getValue() {
    // Returns user data, not the element value. userData is transient and is not written by
    // writeObject.
    return userData;
  }

  public void addUserData(ObjectList list) {
    if (userData == null) {
      userData = list;
    } else {
      userData = new Object[] {
          userData, list
      };
    }
  }

  public void invoke(SqlErrorHandler java, CharBuilder tempString, String html)
      throws SQLException {
    // ValueWriter renders according to the flags into tempString, which is then flushed to the
    // handler.
    ValueWriter.writeValue(this.get2(), java, tempString, this, html);
    CharBuilder.flushTo(java, tempString, html);
  }

  public boolean hasValue() {
    // fetch returns SqlTypes.SENTINEL when there is no item at the index.
    return fetch(0L) != SqlTypes.SENTINEL;
  }

  public Object fetch(long index) {
    return JsonHelper.getAt(getValue6(), index);
  }

  public void setValue(Object data) {
    // Creates the holder on first use, so setting even null leaves a typed holder in place.
    getOrCreateValue().setValue(data);
  }

  public void clearValue() {
    if (value != null) {
      value.clear();
    }
  }

  public boolean removeValue(Object item) {
    // When the whole value is the item, compared by identity, the holder is dropped. Otherwise the
    // holder removes the item and is dropped once its value becomes null, so a later
    // getOrCreateValue reapplies the current flags.
    boolean removed = false;
    if (getValue6() == item) {
      removed = true;
      value = null;
    } else if (value != null) {
      removed = value.remove(item);
      if (getValue6() == null) {
        value = null;
      }
    }
    return removed;
  }

  public void addValue(Object item) {
    if (item != null) {
      getOrCreateValue().add(item);
    }
  }

  public void insertValue(int index, Object item) {
    if (item != null) {
      getOrCreateValue().insert(index, item);
    }
  }

  public Object setValueAt(int index, Object item) {
    // Unlike addValue and insertValue, a null item is passed through to the holder.
    return getOrCreateValue().replaceAt(index, item);
  }

  /**
   * Inserts child before reference; appends when reference is not found.
   */
  public void insertBefore(XmlElement child, XmlElement reference) {
    // The reference is found by identity; if it is absent, i ends at the list length and the child
    // is appended. A value that is not a list goes through addValue.
    if (value != null && value.getValue2() instanceof ValueList) {
      ValueList list = (ValueList) value.getValue2();
      int i;
      for (i = 0; i < list.length() && list.get3(i) != reference; i++) {
      }
      list.insert(i, child);
    } else {
      addValue(child);
    }
  }

  /**
   * Inserts child after reference; appends when reference is not found.
   */
  public void insertAfter(Object child, Object reference) {
    // The child goes one past the reference. For example, with [a, b, c] and b as the reference,
    // it is inserted at 2; if the reference is absent, it is inserted at the length.
    if (value != null && value.getValue2() instanceof ValueList) {
      ValueList list = (ValueList) value.getValue2();
      int i;
      for (i = 0; i < list.length(); i++) {
        if (list.get3(i) == reference) {
          i++;
          break;
        }
      }
      list.insert(i, child);
      return;
    }
    addValue(child);
  }

  // Indexable, as CompositeSource requires: the element's value list under the interface's names.
  public Object getAt(long index) {
    return fetch(index);
  }

  public Object getValue2() {
    return getValue6();
  }

  public void add(Object item) {
    addValue(item);
  }

  public void insert(int index, Object item) {
    insertValue(index, item);
  }

  public Object replaceAt(int index, Object item) {
    return setValueAt(index, item);
  }

  public boolean remove(Object item) {
    return removeValue(item);
  }

  public int length() {
    return getSize();
  }

  public void clear() {
    clearValue();
  }

  public JsonScalar getOrCreateValue() {
    if (value == null) {
      value = new JsonScalar((Object) null);
      value.setType(get2());
    }
    return value;
  }

  public void putAttribute(String attName, String value, int counter,
      XPathOptions options) {
    // Same effect as setAttributeAt, but without the null-name guard before creating the new
    // attribute.
    NameTest attribute = findAttributeByIndex(attName, counter, options);
    if (attribute == null) {
      addAttribute(new NameTest(new QName(attName), value));
    } else {
      attribute.setValue(value);
    }
  }

  public void setAttributeRaw(String attName, String value, int counter,
      XPathOptions options) {
    // Only updates an existing match; nothing is added when the name is not found.
    NameTest attribute = findAttributeByIndex(attName, counter, options);
    if (attribute != null) {
      attribute.setValue(value);
    }
  }

  public Object removeAttribute(String attName, int counter, XPathOptions options) {
    // A list that drops to one entry stays a ValueList; it is not collapsed back to a single
    // NameTest. The removed attribute, or null when none matched, is returned.
    NameTest attribute = findAttributeByIndex(attName, counter, options);
    if (attributes == attribute) {
      attributes = null;
    } else if (attributes instanceof ValueList) {
      ((ValueList) attributes).remove(attribute);
    }
    return attribute;
  }

  public void copyAttributesFrom(XmlElement element) {
    Object attrs = element.provide();
    // Builds a new NameTest from each source attribute and skips null list entries; a source
    // without attributes clears this element's attributes.
    if (attrs != null) {
      if (attrs instanceof ValueList) {
        ValueList source = (ValueList) attrs;
        ValueList copy = new ObjectList(source.length());
        for (int i = 0; i < source.length(); i++) {
          NameTest attribute = (NameTest) source.get3(i);
          if (attribute != null) {
            copy.add(new NameTest(attribute));
          }
        }
        attributes = copy;
      } else {
        attributes = new NameTest((NameTest) attrs);
      }
    } else {
      attributes = null;
    }
  }

  public void copyValuesFrom(XmlElement element) {
    // XmlElement items are cloned recursively, while any other item, such as text, is added to the
    // new list as the same object.
    Object data = element.getValue6();
    if (data instanceof ValueList) {
      ValueList source = (ValueList) data;
      ObjectList copy = new ObjectList(source.length());
      for (int i = 0; i < source.length(); i++) {
        Object item = source.get3(i);
        if (item instanceof XmlElement) {
          item = ((XmlElement) item).clone();
        }
        copy.add(item);
      }
      data = copy;
    } else if (data instanceof XmlElement) {
      data = ((XmlElement) data).clone();
    }
    setValue(data);
  }

  public XmlElement findChild(String name, boolean trimText) {
    Object item;
    // Walks the value until fetch returns SqlTypes.SENTINEL, skipping items that are not elements,
    // and returns the first child whose key matches.
    for (int i = 0; (item = fetch(i)) != SqlTypes.SENTINEL; i++) {
      if (item instanceof XmlElement && JsonHelper.matchesKey(item, name, trimText)) {
        return (XmlElement) item;
      }
    }
    return null;
  }

  /**
   * Finds the first child named name, giving up once a child named stopName
   * is met.
   */
  public XmlElement findChildBefore(String name, String stopName,
      XPathOptions options) {
    Object item;
    for (int i = 0; (item = fetch(i)) != SqlTypes.SENTINEL; i++) {
      if (item instanceof XmlElement) {
        XmlElement child = (XmlElement) item;
        // The name is tested before stopName, so a child matching both is returned rather than
        // ending the search.
        if (child.matchesName(name, options)) {
          return child;
        }
        if (child.matchesName(stopName, options)) {
          return null;
        }
      }
    }
    return null;
  }

  public ObjectList findChildren(String name, XPathOptions options) {
    ObjectList children = new ObjectList();
    Object item;
    for (int i = 0; (item = fetch(i)) != SqlTypes.SENTINEL; i++) {
      if (item instanceof XmlElement) {
        XmlElement child = (XmlElement) item;
        if (child.matchesName(name, options)) {
          children.add(child);
        }
      }
    }
    return children;
  }

  public void forEachChild(int index, ChildVisitor visitor, Object arg,
      String name, XPathOptions options) throws SQLException {
    Object item;
    for (int i = 0; (item = fetch(i)) != SqlTypes.SENTINEL; i++) {
      if (item instanceof XmlElement) {
        XmlElement child = (XmlElement) item;
        if (child.matchesName(name, options)) {
          // The same index and arg are passed to the visitor for each matching child.
          visitor.visit(index, child, arg);
        }
      }
    }
  }

  public XmlElement createChild(String name) {
    XmlElement child = new XmlElement(name);
    // A parent with flags 31 gives its child flags 35; any other parent passes its own flags on.
    switch (get2()) {
    case 31:
      child.setFlags((byte) 35);
      break;
    default:
      child.setFlags(get2());
      break;
    }
    return child;
  }

  public XmlElement createChildWithValue(String name, Object data) {
    XmlElement child = createChild(name);
    child.setValue(data);
    return child;
  }

  public Object clone() {
    // Deep-copies through the copy constructor instead of Object.clone.
    return new XmlElement(this);
  }

}
