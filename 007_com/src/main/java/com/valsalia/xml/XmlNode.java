/*
 * Represents a named tree node whose value lives in a lazily created JsonValue holder and whose
 * attributes sit in a compact children slot. It converts the node to binary, character and
 * Java-serialized forms. A one-byte node type drives behaviour: it is pushed into the content
 * holder, picks how writeTo encodes the node, and decides whether isEqualTo compares items one by
 * one. Attribute lookups share findAttributeAt, value changes go through ensureContent, and child
 * loops call fetch with rising indexes until it returns Sentinels.NO_VALUE. Copying deep-copies
 * attributes and clones child XmlNodes, and the serialization pair uses one fixed field order.
 */
package com.valsalia.xml;

import com.dorlafen.global.BinaryCodec;
import com.dorlafen.global.BinaryWritable;
import com.dorlafen.global.ReadPosition;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.Comparisons;
import com.dorlafen.global.ConversionErrors;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.ItemSequence;
import com.dorlafen.global.Sentinels;
import com.dorlafen.global.StreamSource;
import com.dorlafen.global.Named;
import com.dorlafen.global.NodeContainer;
import com.dorlafen.global.NodeFormatter;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.TextBuffer;
import com.dorlafen.global.ValueMap;
import com.dorlafen.global.ValueOwner;
import com.dorlafen.global.CharSink;
import com.dorlafen.global.XmlValue;
import com.dorlafen.json.JsonArray;
import com.dorlafen.global.TreeNode;
import com.dorlafen.json.JsonList;
import com.dorlafen.json.JsonNode;
import com.dorlafen.json.JsonObject;
import com.dorlafen.json.JsonPair;
import com.dorlafen.json.JsonUtils;
import com.dorlafen.json.JsonValue;
import com.dorlafen.json.JsonCursor;
import com.valsalia.xml.xpath.BackgroundTask;
import com.valsalia.xml.xpath.XPathOptions;
import com.valsalia.xml.xpath.XPathUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class XmlNode extends BackgroundTask implements XmlValue, Named, NodeContainer, TreeNode, ValueOwner, StreamSource,
        BinaryWritable, Serializable {
    /**
     * Defaults to ROOT_MODE; the byte-array constructor relies on this default because it never
     * reads a type byte.
     */
    private byte nodeType = (byte) 0xA2;
    /**
     * A value below zero marks the hash as not yet computed; setName and readState reset it
     * because hashCode depends only on the name.
     */
    private transient int cachedHash = -1;
    private transient ElementAttributes schema = null;
    private QualifiedName name;
    /**
     * Created on demand by ensureContent; while it is null, getContent returns null.
     */
    private transient JsonValue content;
    private transient Object children;
    /**
     * Starts null; see addUserData for how repeated additions nest.
     */
    private transient Object userData;
    public static final QualifiedName EMPTY_NAME = new QualifiedName("");
    /** The element type, the default, written in full by writeTo. */
    public static final byte ROOT_MODE = (byte) 0xA2;

    public void applyMode(byte mode) {
        setNodeType(mode);
    }

    public byte getNodeType() {
        return nodeType;
    }

    /**
     * An existing content holder is kept in step with the node type. While content is still null,
     * ensureContent copies the type later instead.
     */
    public void setNodeType(byte nt) {
        nodeType = nt;
        if (content != null) {
            content.setType(nt);
        }
    }

    public Object getContent() {
        if (content == null) {
            return null;
        } else {
            return content.getValue();
        }
    }

    /**
     * Works on the unwrapped content value, so a node without content passes null to
     * JsonUtils.lengthOf.
     */
    public int getLength() {
        return JsonUtils.lengthOf(getContent());
    }

    /**
     * Only the qualified name text feeds the hash, and a node without a name hashes as the empty
     * string.
     */
    public final int hashCode() {
        if (cachedHash < 0) {
            cachedHash = getNameText().hashCode();
        }
        return cachedHash;
    }

    public void setName(QualifiedName value) {
        name = value;
        cachedHash = -1;
    }

    public void setName(String name) {
        setName(name == null ? null : new QualifiedName(name));
    }

    public String getNameText() {
        if (name != null) {
            return name.getQualifiedName();
        }
        return ("");
    }

    public boolean matchesName(String uriEx, XPathOptions ctx) {
        return JsonUtils.namesMatch(getNameText(), uriEx, ctx.ignoreCase);
    }

    public boolean nameEquals(String uriEx, boolean caseSensitive) {
        return JsonUtils.namesMatch(getNameText(), uriEx, caseSensitive);
    }

    public QualifiedName getNameObject() {
        return name;
    }

    /**
     * Starts unnamed and then sets the type; no content holder exists until a value is set.
     */
    public XmlNode(byte nt) {
        this((String) null);
        setNodeType(nt);
    }

    public XmlNode(String name) {
        this(name == null ? null : new QualifiedName(name));
    }

    public XmlNode(String name, Object content) {
        this(name);
        setValue(content);
    }

    /**
     * The other constructors funnel through this one, which leaves the type at its default and
     * content null.
     */
    public XmlNode(QualifiedName value) {
        name = value;
    }

    /**
     * Uses the given sequence as the content value and marks the node with type 0xA4, which
     * writeTo emits as a lone tag byte.
     */
    public XmlNode(ItemSequence couple) {
        this((QualifiedName) null);
        content = new JsonValue(couple);
        setNodeType((byte) 0xA4);
    }


    public XmlNode(XmlNode other) {
        this(other, true, true);
    }

    /**
     * The name object is shared with other, not copied. The type is set before copyContent so that
     * the holder created by setValue takes it.
     */
    public XmlNode(XmlNode other, boolean containAttrs, boolean containValues) {
        this(other.name);
        setNodeType(other.getNodeType());
        if (containAttrs) {
            copyAttributes(other);
        }
        if (containValues) {
            copyContent(other);
        }
    }

    /**
     * Reads name, children, content and schema in the same order as the 0xa2 branch of writeTo.
     * The 0xa2 tag byte is not read here, so pos must already be past it. nodeType keeps its field
     * default 0xA2, which matches that tag.
     */
    protected XmlNode(byte[] b, ReadPosition pos) throws SQLException {
        this((QualifiedName) BinaryCodec.read(b, pos, ValueParser.getInstance()));
        children = BinaryCodec.read(b, pos, ValueParser.getInstance());
        content = new JsonValue(BinaryCodec.read(b, pos, ValueParser.getInstance()));
        schema = (ElementAttributes) BinaryCodec.read(b, pos, ValueParser.getInstance());
    }

    /**
     * Type 0xa4 writes only its tag byte, dropping name, attributes and content. Types 0x1F to
     * 0x23 are written as one JSON node built from the content. Every other type writes tag 0xa2
     * followed by name, children, content value and schema, the order the byte-array constructor
     * reads back.
     */
    public void writeTo(ByteBuilder program) throws SQLException {
        switch (getNodeType()) {
            case (byte) 0xa4:
                program.writeByte((byte) 0xa4);
                break;
            case (byte) 0x1F:
            case (byte) 0x20:
            case (byte) 0x21:
            case (byte) 0x22:
            case (byte) 0x23:
                Object byObj = createValueNode(getNodeType(), getContent());
                if (byObj != null) {
                    BinaryCodec.write(program, byObj);
                }
                break;
            default:
                program.writeByte((byte) 0xa2);
                BinaryCodec.write(program, name, ValueParser.getInstance());
                BinaryCodec.write(program, getChildren(), ValueParser.getInstance());
                BinaryCodec.write(program, getContent(), ValueParser.getInstance());
                BinaryCodec.write(program, schema, ValueParser.getInstance());
                break;
        }
    }

    /**
     * The first switch can swap within the pairs 0x1F/0x20 and 0x21/0x22 depending on the value.
     * For example, type 0x20 holding a ExprList becomes 0x1F and is written as a JsonArray. Any
     * type outside 0x1F to 0x23 throws before a node is built.
     */
    private Object createValueNode(byte t0, Object value) throws SQLException {
        // pick the json kind that fits the shape of the value
        switch (t0) {
            case (byte) 0x1F:
            case (byte) 0x20:
                if (value instanceof ExprList) {
                    t0 = (byte) 0x1F;
                    break;
                }
                if (value instanceof ValueMap) {
                    t0 = (byte) 0x20;
                }
                break;
            case (byte) 0x21:
            case (byte) 0x22:
                if (value instanceof ExprList) {
                    t0 = (byte) 0x21;
                    break;
                }
                if (value instanceof ValueMap) {
                    t0 = (byte) 0x22;
                }
                break;
            case (byte) 0x23:
                break;
            default:
                throw ConversionErrors.notConvertible(this, "a json value");
        }
        JsonNode node;
        // Type 0x22 has no case here and falls to the default as a plain JsonValue. For example,
        // 0x21 holding a ValueMap is switched to 0x22 above and ends here as a JsonValue. Type
        // 0x23 pairs the node name with the value.
        switch (t0) {
            case (byte) 0xa2:
                if (getChildren() == null) {
                    node = new JsonPair(getNameText(), getContent());
                    break;
                }
                throw ConversionErrors.notConvertible(this, "a json value");
            case (byte) 0x1F:
                node = new JsonArray((ExprList) value);
                break;
            case (byte) 0x20:
                node = new JsonObject((ValueMap) value);
                break;
            case (byte) 0x21:
                node = new JsonList((ExprList) value);
                break;
            case (byte) 0x23:
                node = new JsonPair(getNameText(), value);
                break;
            default:
                node = new JsonValue(value);
                break;
        }
        return node;
    }

    /**
     * When both the schema and a name are present, the pool qualifies the name with the schema's
     * namespace URI. A null schema just clears the binding without touching the pool.
     */
    public void bindSchema(ItemCache pool, ElementAttributes value) {
        schema = value;
        if ((value != null) && (name != null)) {
            pool.qualify(name, value.getNamespaceUri());
        }
    }

    public ElementAttributes getSchema() {
        return schema;
    }

    public ItemSequence getContentHolder() {
        return content;
    }

    /** The node takes the JSON value as its content. */
    public void setJson(JsonValue json) {
        content = json;
    }

    final public Object getContentValue() {
        return content == null ? null : content.getValue();
    }

    /**
     * Counts items in the content value: the list size for an ExprList, the item count for another
     * ItemSequence, otherwise 1 for a single value and 0 for none. isEqualTo and getChildCount
     * rely on this count.
     */
    public final int getDelay() {
        Object o = getContentValue();
        if (o instanceof ExprList) {
            return ((ExprList) o).size();
        } else if (o instanceof ItemSequence) {
            return ((ItemSequence) o).itemCount();
        } else {
            return o == null ? 0 : 1;
        }
    }

    /**
     * Holds the attributes: null when there are none, a single AttributeNameTest for one, or a
     * ExprList of them once there are two or more.
     */
    public Object getChildren() {
        return children;
    }

    protected final void setChildren(Object obj) {
        children = obj;
    }

    /**
     * Keeps the compact form: the first attribute is stored alone, and the second turns the slot
     * into a list holding both. Later attributes are appended. No duplicate check is made here.
     */
    public void addAttribute(AttributeNameTest attrName) {
        if (children == null) {
            children = attrName;
        } else if (children instanceof ExprList) {
            ((ExprList) children).add(attrName);
        } else {
            ExprList children1 = new ExprList(3);
            children1.add(children);
            children1.add(attrName);
            children = children1;
        }
    }

    /**
     * Uses the same storage steps as addAttribute, but first throws with code 787202 when an
     * attribute of that name exists, compared with the given case setting. After adding, the path
     * comes from the default kind of the schema's definition for that name, or from kind 3 when
     * there is no schema or no definition.
     */
    public void addAttributeChecked(AttributeNameTest attrName, boolean caseSensitive) throws SQLException {
        if (children == null) {
            children = attrName;
        } else if (children instanceof ExprList) {
            ExprList children1 = (ExprList) children;
            for (int i = 0; i < children1.size(); i++) {
                if (StringUtil.isSame(((AttributeNameTest) children1.get(i)).getName(),
                        attrName.getName(), caseSensitive)) {
                    throw ExceptionFactory.create(
                            "1 Element " + getNameText() + " has a duplicate attribute "
                                    + attrName.getName(), 787202);
                }
            }
            children1.add(attrName);
        } else {
            if (StringUtil.isSame(attrName.getName(),
                    ((AttributeNameTest) children).getName(), caseSensitive)) {
                throw ExceptionFactory.create(
                        "1 Element " + getNameText() + " has a duplicate attribute "
                                + attrName.getName(), 787202);
            }
            ExprList children1 = new ExprList(3);
            children1.add(children);
            children1.add(attrName);
            children = children1;
        }
        if (schema == null) {
            attrName.setPath(AttDef.defaultKindNameOf(3));
        } else {
            AttributeEntry attrDef = schema.getAttribute(attrName.getName());
            if (attrDef == null) {
                attrName.setPath(AttDef.defaultKindNameOf(3));
            } else {
                attrName.setPath(AttDef.defaultKindNameOf(attrDef.getDefinition().getDefaultKind()));
            }
        }
    }

    /**
     * Updates the value of the attribute found from pos, or appends a new one when none matches. A
     * null name with no match adds nothing.
     */
    public void putAttribute(String name, int pos, XPathOptions v, String value) {
        AttributeNameTest attr = findAttribute(name, pos, v);
        if (attr != null) {
            attr.setValue(value);
        } else if (name != null) {
            addAttribute(new AttributeNameTest(new QualifiedName(name), value));
        }
    }

    /**
     * Updates the attribute found from pos, or appends a new one built from name and value when
     * none matches.
     */
    public void setAttributeAt(String name, String value, int pos, XPathOptions v) {
        AttributeNameTest attr = findAttribute(name, pos, v);
        if (attr == null) {
            addAttribute(new AttributeNameTest(new QualifiedName(name), value));
        } else {
            attr.setValue(value);
        }
    }

    public String getStringAttribute(String name, int pos, XPathOptions v) {
        return (String) getAttributeValueAt(name, pos, v.ignoreCase);
    }

    /**
     * A found attribute node gives its true value. Otherwise the schema is tried: first the
     * definition found by name, then, only when caseSensitive is true, a scan of its attribute
     * list with JsonUtils.valuesEqual. Returns null when neither gives a value.
     */
    public Object getAttributeValue(String name, JsonCursor popper, boolean caseSensitive) {
        AttributeNameTest attr = (AttributeNameTest) findAttributeNode(name, popper, caseSensitive);
        if (attr != null) {
            return attr.getTrueValue();
        }
        if (schema != null) {
            AttDef attrDef = schema.getAttribute(name) == null ? null : schema.getAttribute(name).getDefinition();
            if (attrDef != null) {
                return attrDef.defaultValue;
            } else if (caseSensitive) {
                for (int i = 0; i < schema.attributes.length; i++) {
                    if (JsonUtils.valuesEqual(schema.attributes[i], name, caseSensitive)) {
                        return schema.attributes[i].defaultValue;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same fallback chain as getAttributeValue, but the node lookup searches the children slot
     * from pos through findAttributeAt.
     */
    public Object getAttributeValueAt(String name, int pos, boolean caseSensitive) {
        AttributeNameTest attr = findAttributeAt(name, pos, caseSensitive);
        if (attr != null) {
            return attr.getTrueValue();
        }
        if (schema != null) {
            AttDef attrDef = schema.getAttribute(name) == null ? null : schema.getAttribute(name).getDefinition();
            if (attrDef != null) {
                return attrDef.defaultValue;
            } else if (caseSensitive) {
                for (int i = 0; i < schema.attributes.length; i++) {
                    if (JsonUtils.valuesEqual(schema.attributes[i], name, caseSensitive)) {
                        return schema.attributes[i].defaultValue;
                    }
                }
            }
        }
        return null;
    }

    private AttributeNameTest findAttribute(String name, int pos, XPathOptions v) {
        return findAttributeAt(name, pos, v.ignoreCase);
    }

    /**
     * With several attributes, pos is clamped to the list and the search runs from pos down to 0,
     * then from pos+1 up. The nearest match at or before pos therefore wins. For example, with 3
     * attributes and pos 1 the order is 1, 0, 2, and pos 5 is clamped to 2. Pos 0 or below becomes
     * -1, which skips the backward pass and searches 0, 1, 2. A single stored attribute is matched
     * directly and pos is ignored.
     */
    private AttributeNameTest findAttributeAt(String name, int pos, boolean caseSensitive) {
        Object attr = getChildren();
        if (attr != null) {
            if (attr instanceof ExprList) {
                ExprList attrs = (ExprList) attr;
                if (pos <= 0) {
                    pos = -1;
                } else if (pos >= attrs.size()) {
                    pos = attrs.size() - 1;
                }
                // search backwards from pos first, then forwards
                for (int i = pos; i >= 0; i--) {
                    if (((AttributeNameTest) attrs.get(i)).matchesName(name, caseSensitive)) {
                        return (AttributeNameTest) attrs.get(i);
                    }
                }
                for (int i = pos + 1; i < attrs.size(); i++) {
                    if (((AttributeNameTest) attrs.get(i)).matchesName(name, caseSensitive)) {
                        return (AttributeNameTest) attrs.get(i);
                    }
                }
            } else {
                AttributeNameTest attrName = (AttributeNameTest) attr;
                if (attrName.matchesName(name, caseSensitive)) {
                    return attrName;
                }
            }
        }
        return null;
    }

    /**
     * A list is searched by XPathUtils.selectByName with the cursor; a matching single named
     * attribute sets the cursor index to 0. A result that is not an AttributeNameTest yields null.
     */
    public Object findAttributeNode(String name, JsonCursor popper, boolean caseSensitive) {
        Object attr = getChildren();
        Object node = null;
        if (attr instanceof ExprList) {
            node = XPathUtils.selectByName(attr, name, popper, caseSensitive);
        } else if (attr instanceof Named && JsonUtils.isNamed(attr, name, caseSensitive)) {
            popper.setIndex(0);
            node = attr;
        }
        return (node instanceof AttributeNameTest) ? (AttributeNameTest) node : null;
    }

    /**
     * Passes false as the case flag of isEqualTo.
     */
    public boolean equals(Object other) {
        return isEqualTo(other, false);
    }

    /**
     * The name is compared with the other node's name, or with other itself when it is not an
     * XmlNode. When this node has no name, another XmlNode must have none either. Children are compared only when
     * this node has some.
     */
    public boolean isEqualTo(Object other, boolean caseSensitive) {
        if (this == other) {
            return true;
        }
        if (name != null) {
            Object otherName = other;
            if (otherName instanceof XmlNode) {
                otherName = ((XmlNode) otherName).name;
            }
            if (!name.equals(otherName)) {
                return false;
            }
        } else if (other instanceof XmlNode && ((XmlNode) other).name != null) {
            return false;
        }
        Object children1 = getChildren();
        if (children1 != null) {
            if (!(other instanceof XmlNode)) {
                return false;
            }
            if (!Comparisons.deepEquals(children1, ((XmlNode) other).getChildren(), caseSensitive)) {
                return false;
            }
        }
        // For type 0xa2 the other must be an XmlNode with the same item count, and items are
        // compared in order with the case flag fixed to false. Every other type hands the whole
        // comparison to JsonUtils.valuesEqual with the given flag.
        switch (getNodeType()) {
            case (byte) 0xa2:
                if (!(other instanceof XmlNode)) {
                    return false;
                }
                XmlNode that = (XmlNode) other;
                int len = getDelay();
                if (len != that.getDelay()) {
                    return false;
                }
                for (int i = 0; i < len; i++) {
                    if (!JsonUtils.valuesEqual(fetch(i), that.fetch(i), false)) {
                        return false;
                    }
                }
                return true;
            default:
                return JsonUtils.valuesEqual(this, other, caseSensitive);
        }
    }

    /**
     * Empty means no attributes and no content as judged by JsonUtils.hasContent.
     */
    public boolean isEmptyValue() {
        return (getChildren() == null) && !JsonUtils.hasContent(this);
    }

    /**
     * setValue(null) still creates a holder if none exists; the attributes are then dropped.
     */
    public void clearValue() {
        setValue(null);
        children = null;
    }

    public void setAttributeByName(String name, String Value, XPathOptions v) {
        setAttributeAt(name, Value, 0, v);
    }

    /**
     * The int is stored as its decimal string, and the search always starts at position 0.
     */
    public void setAttributeByIndex(String name, int Value, XPathOptions v) {
        setAttributeAt(name, String.valueOf(Value), 0, v);
    }

    /**
     * Formats into a fresh buffer with no sink and no header. An SQLException is rethrown as an
     * Error carrying only its message.
     */
    public String toString() {
        TextBuffer b = new TextBuffer();
        try {
            writeTo(null, b, null);
        } catch (SQLException e) {
            throw new Error(e.getMessage());
        }
        return b.toString();
    }

    public Object getUserData() {
        return userData;
    }

    /**
     * The first list is stored as is. Each later call wraps the previous value and the new list in
     * a two-element array, so three calls give [[a, b], c].
     */
    public void addUserData(ExprList nodes) {
        if (userData == null) {
            userData = nodes;
        } else {
            userData = new Object[]{userData, nodes};
        }
    }

    /**
     * NodeFormatter writes according to the node type, then TextBuffer.complete finishes output
     * for the same sink, buffer and header.
     */
    public void writeTo(CharSink b, TextBuffer o, String header) throws SQLException {
        NodeFormatter.format(getNodeType(),
                b, o, this, header);
        TextBuffer.complete(b, o, header);
    }


    /**
     * Replaces default serialization, so only what writeState writes survives; userData is not
     * written and comes back null.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        writeState(stream);
    }

    private void readObject(ObjectInputStream oi) throws IOException, ClassNotFoundException {
        readState(oi);
    }

    private synchronized void writeState(ObjectOutputStream stream) throws IOException {
        stream.writeByte(getNodeType());
        stream.writeObject(name);
        stream.writeObject(getChildren());
        stream.writeObject(getContent());
        stream.writeObject(schema);
    }

    private synchronized void readState(ObjectInputStream oi) throws IOException, ClassNotFoundException {
        // The type must be set before setValue, so that the holder created through ensureContent
        // takes it.
        setNodeType(oi.readByte());
        name = (QualifiedName) oi.readObject();
        // A deserialized transient int starts at 0, which hashCode would otherwise take as an
        // already cached hash.
        cachedHash = -1;
        children = oi.readObject();
        setValue(oi.readObject());
        schema = (ElementAttributes) oi.readObject();
    }

    /**
     * True when index 0 yields an item rather than the end sentinel.
     */
    public boolean hasValue() {
        return fetch(0) != Sentinels.NO_VALUE;
    }

    /**
     * Indexes into the unwrapped content value. The child loops below stop on the
     * Sentinels.NO_VALUE this returns past the end.
     */
    public Object fetch(long id) {
        return JsonUtils.valueAt(getContent(), id);
    }

    public int getType() {
        return getNodeType();
    }

    /** A node's own value is its content (not the value its background task waits on). */
    public Object getValue() {
        return getContent();
    }

    public Object getChild(int index) {
        return fetch(index);
    }

    public int getChildCount() {
        return getDelay();
    }

    public void addChild(Object child) {
        appendValue(child);
    }

    /**
     * Always goes through ensureContent, so even setting null leaves an empty holder carrying the
     * node type.
     */
    public void setValue(Object obj) {
        ensureContent().assign(obj);
    }

    public void clear() {
        if (content != null) {
            content.clear();
        }
    }

    /**
     * Matches by identity. When the whole content value is the object, content is dropped and 0
     * returned. Otherwise the holder removes the item and reports its index, and a holder left
     * with a null value is dropped. With no content the result is -1.
     */
    public int removeChild(Object jxeJson2) {
        int id = -1;
        if (getContent() == jxeJson2) {
            id = 0;
            content = null;
        } else if (content != null) {
            id = content.removeItem(jxeJson2);
            if (getContent() == null) {
                content = null;
            }
        }
        return id;
    }

    /**
     * Null is ignored, so appending null never creates a holder.
     */
    public void appendValue(Object obj) {
        if (obj != null) {
            ensureContent().appendItem(obj);
        }
    }

    public void insertValue(int id, Object obj) {
        if (obj != null) {
            ensureContent().insertItem(id, obj);
        }
    }

    /**
     * When the content value is not an ExprList, elem is appended. Otherwise elem is inserted at
     * the index of nodeToReplace, found by identity, moving that node one place on. With no match
     * the index ends at size and elem goes last.
     */
    public void replaceChild(XmlNode elem, XmlNode nodeToReplace) {
        int i;
        if ((content == null) || !(content.getValue() instanceof ExprList)) {
            appendValue(elem);
        } else {
            ExprList jj = (ExprList) content.getValue();
            for (i = 0; i < jj.size(); i++) {
                if (jj.get(i) == nodeToReplace) {
                    break;
                }
            }
            jj.insert(i, elem);
        }
    }

    /**
     * Identity search; the index is bumped past the match, so a match at index 1 inserts elem at
     * 2. With no match elem goes last.
     */
    public void insertValueRelative(Object elem, Object insertBefore) {
        if ((content == null) || !(content.getValue() instanceof ExprList)) {
            appendValue(elem);
        } else {
            ExprList jj = (ExprList) content.getValue();
            int i;
            for (i = 0; i < jj.size(); i++) {
                if (jj.get(i) == insertBefore) {
                    i++;
                    break;
                }
            }
            jj.insert(i, elem);
        }
    }

    public Object replaceValue(int i, Object elem) {
        return ensureContent().replaceItem(i, elem);
    }

    public void setChildValue(int i, Object elem) {
        ensureContent().setItem(i, elem);
    }

    /**
     * Creates an empty holder on first use and gives it the node's current type; the
     * value-changing methods build on this.
     */
    public JsonValue ensureContent() {
        if (content == null) {
            content = new JsonValue((Object) null);
            content.setType(getNodeType());
        }
        return content;
    }

    public void updateAttribute(String name, String Value, int pos, XPathOptions v) {
        AttributeNameTest attr = findAttribute(name, pos, v);
        if (attr != null) {
            attr.setValue(Value);
        }
    }

    /**
     * A single stored attribute that matches clears the slot, and a match inside a list is removed
     * from it. Returns the removed attribute, or null when none matched.
     */
    public Object removeAttribute(String name, int pos, XPathOptions v) {
        AttributeNameTest attr = findAttribute(name, pos, v);
        if (children == attr) {
            children = null;
        } else if (children instanceof ExprList) {
            ((ExprList) children).remove(attr);
        }
        return attr;
    }

    /**
     * Replaces this node's attributes with copies from the AttributeNameTest copy constructor,
     * keeping the single or list form; null list entries are skipped.
     */
    public void copyAttributes(XmlNode other) {
        Object attr = other.getChildren();
        if (attr == null) {
            children = null;
        } else if (attr instanceof ExprList) {
            ExprList src = (ExprList) attr;
            ExprList result = new ExprList(src.size());
            for (int i = 0; i < src.size(); i++) {
                AttributeNameTest elem = (AttributeNameTest) src.get(i);
                if (elem == null) {
                    continue;
                }
                result.add(new AttributeNameTest(elem));
            }
            children = result;
        } else {
            children = new AttributeNameTest((AttributeNameTest) attr);
        }
    }

    /**
     * Child XmlNodes are cloned, which runs this same copy on their own content, so nested XmlNode
     * trees are copied all the way down. Other list items go into the new list as the same
     * objects. A single XmlNode value is cloned the same way.
     */
    public void copyContent(XmlNode other) {
        Object obj = other.getContent();
        if (obj instanceof ExprList) {
            ExprList src = (ExprList) obj;
            ExprList result = new ExprList(src.size());
            for (int i = 0; i < src.size(); i++) {
                Object elem = src.get(i);
                if (elem instanceof XmlNode) {
                    elem = ((XmlNode) elem).clone();
                }
                result.add(elem);
            }
            obj = result;
        } else if (obj instanceof XmlNode) {
            obj = ((XmlNode) obj).clone();
        }
        setValue(obj);
    }

    /**
     * Returns the first direct child XmlNode whose name matches, skipping non-node items.
     */
    public XmlNode findChildElement(String name, boolean caseSensitive) {
        Object node;
        for (int i = 0; (node = fetch(i)) != Sentinels.NO_VALUE; i++) {
            if (node instanceof XmlNode) {
                if (((XmlNode) node).nameEquals(name, caseSensitive)) {
                    return (XmlNode) node;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first child XmlNode matching name. The scan stops with null at the first child
     * that matches prefix instead.
     */
    public XmlNode findChildByName(String name, String prefix, XPathOptions v) {
        Object obj;
        for (int i = 0; (obj = fetch(i)) != Sentinels.NO_VALUE; i++) {
            if (obj instanceof XmlNode) {
                XmlNode node = (XmlNode) obj;
                if (node.matchesName(name, v)) {
                    return node;
                }
                if (node.matchesName(prefix, v)) {
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Collects every direct child XmlNode matching the name, in order; the list is empty rather
     * than null when none match.
     */
    public ExprList findChildrenByName(String namespaceUri, XPathOptions v) {
        ExprList sequence = new ExprList();
        Object elem;
        for (int i = 0; (elem = fetch(i)) != Sentinels.NO_VALUE; i++) {
            if (elem instanceof XmlNode) {
                XmlNode node = (XmlNode) elem;
                if (node.matchesName(namespaceUri, v)) {
                    sequence.add(node);
                }
            }
        }
        return sequence;
    }

    /**
     * Calls the visitor for each matching child XmlNode in order, passing at and param unchanged,
     * and stops as soon as it returns false.
     */
    public void visitChildren(int at, Visitor visitor, Object param, String namespaceUri, XPathOptions v) throws SQLException {
        Object elem;
        for (int i = 0; (elem = fetch(i)) != Sentinels.NO_VALUE; i++) {
            if (elem instanceof XmlNode) {
                XmlNode node = (XmlNode) elem;
                if (node.matchesName(namespaceUri, v)) {
                    if (!visitor.handle(at, node, param)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * A node of type 0x1F gives its new node type 0x23; any other type is copied. The new node is
     * not attached to this one.
     */
    public XmlNode createSibling(String name) {
        XmlNode node = new XmlNode(name);
        switch (getNodeType()) {
            case (byte) 0x1F:
                node.setNodeType((byte) 0x23);
                break;
            default:
                node.setNodeType(getNodeType());
                break;
        }
        return node;
    }

    public XmlNode createWithValue(String name, Object value) {
        XmlNode node = createSibling(name);
        node.setValue(value);
        return node;
    }

    /**
     * Runs the copy constructor with both attributes and content; the name object is shared.
     */
    public Object clone() {
        return new XmlNode(this);
    }

}
