package com.valsalia.xml;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.CharStringBuilder;
import com.dorlafen.global.CompositeType;
import com.dorlafen.global.DateUtil;
import com.dorlafen.global.JdbcTypes;
import com.dorlafen.global.ElementNode;
import com.dorlafen.global.JsonXmlWriter;
import com.dorlafen.global.MutableInt;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlCallback;
import com.dorlafen.global.StatementBinder;
import com.dorlafen.global.StringBinder;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.global.ThreadPool;
import com.dorlafen.json.AttributeHolder;
import com.dorlafen.json.Cursor;
import com.dorlafen.json.Finder;
import com.dorlafen.json.JsonTypedNode;
import com.valsalia.xml.parse.ResultSource;
import com.valsalia.xml.xpath.EvalContext;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * A node of an XML document: an element (type byte 0xA2) with its qualified name, its attributes
 * (the children: none, one NameTest or a list of them), its content and the attribute
 * declarations of its schema, or a nameless sequence (0xA4) wrapping a list of items. ObjectCodec
 * reads a node back from what writeTo writes; execute writes it as XML text.
 */
public class XmlNode implements CompositeType, ElementNode, ObjectList, AttributeHolder, StatementBinder, SqlCallback, Serializable {
    private static final long serialVersionUID = 1L;

    private byte nodeType = (byte) 0xA2;
    private QName2 name;
    private transient Object children;
    private transient Object content;
    private transient AttributeSet schema;
    private transient ObjectArrayList extraData;

    /** An element of the given qualified name; null leaves it nameless. */
    public XmlNode(String name) {
        this.name = name == null ? null : new QName2(name);
    }

    /** A nameless node of the given type byte, as the XML parser and the XML tables make one (33, 0xA2...). */
    public XmlNode(byte nodeType) {
        this.nodeType = nodeType;
    }

    /** An element of the given qualified name. */
    public XmlNode(QName2 name) {
        this.name = name;
    }

    /** Reads the name, children, content and schema of an element, after its type byte. */
    protected XmlNode(byte[] bytes, MutableInt pos) throws SQLException {
        name = (QName2) ValueCodec.readValue(bytes, pos, ObjectCodec.getInstance());
        children = ValueCodec.readValue(bytes, pos, ObjectCodec.getInstance());
        content = ValueCodec.readValue(bytes, pos, ObjectCodec.getInstance());
        schema = (AttributeSet) ValueCodec.readValue(bytes, pos, ObjectCodec.getInstance());
    }

    /** An element of the given name holding the value, as the JSON parser makes a key's node. */
    public XmlNode(String name, Object value) {
        this(name);
        content = value;
    }

    /** A nameless node of type 0xA4 whose content is the given sequence. */
    public XmlNode(ObjectList sequence) {
        nodeType = (byte) 0xA4;
        content = sequence;
    }

    /** The element's qualified name, "" for a nameless node. */
    @Override
    public String getName() {
        return name == null ? "" : name.getQualifiedName();
    }

    @Override
    public Object getAttributes() {
        return children;
    }

    @Override
    public Object getContent() {
        return content;
    }

    /** Whether the element has the name, compared as the context's case setting asks, as NameTest matches one. */
    public boolean hasName(String name, EvalContext ctx) {
        return DateUtil.equalsMaybeIgnoreCase(getName(), name, ctx.ignoreCase);
    }

    /** A new element of the name, for the caller to add as a child. */
    public XmlNode createChild(String name) {
        return new XmlNode(name);
    }

    /** Its child element of the name (its value's one node, or the first such node of its list), or null. */
    public XmlNode findChild(String name, boolean ignoreCase) {
        if (content instanceof XmlNode)
            return DateUtil.equalsMaybeIgnoreCase(((XmlNode) content).getName(), name, ignoreCase) ? (XmlNode) content : null;
        if (content instanceof AbstractObjectList) {
            AbstractObjectList list = (AbstractObjectList) content;
            for (int i = 0; i < list.size(); i++)
                if (list.get(i) instanceof XmlNode && DateUtil.equalsMaybeIgnoreCase(((XmlNode) list.get(i)).getName(), name, ignoreCase))
                    return (XmlNode) list.get(i);
        }
        return null;
    }

    /** Renames the element. */
    public void setName(QName2 name) {
        this.name = name;
    }

    /** Sets its value (a child node, the list of its children, or none), what getContent gives. */
    public void setValue(Object value) {
        this.content = value;
    }

    /** Sets its attributes (none, one NameTest or a list of them), what getAttributes gives. */
    public void setChildren(Object children) {
        this.children = children;
    }

    /** Where its value holds the value: 0 for its one value, the place in its list, or -1. */
    public int indexOfValue(Object value) {
        if (content instanceof AbstractObjectList) {
            AbstractObjectList list = (AbstractObjectList) content;
            for (int i = 0; i < list.size(); i++)
                if (ValueConverter.deepEquals(list.get(i), value))
                    return i;
            return -1;
        }
        return content != null && ValueConverter.deepEquals(content, value) ? 0 : -1;
    }

    /** Adds a value: the first is kept as it is, a second turns the value into a list of both. */
    public void addValue(Object value) {
        content = append(content, value);
    }

    /** Adds a child node to its value, as addValue adds any value. */
    public void addNode(XmlNode node) {
        addValue(node);
    }

    /** The declared attributes of its schema type, as read with the node; null where none were. */
    public AttributeSet getSchemaType() {
        return schema;
    }

    /** The node's name as a qualified name, null for a node without one. */
    public QName2 getQName() {
        return name;
    }

    /** The node's text: its content where that is text, else null. */
    public Object getChars() {
        return content instanceof CharSequence ? content.toString() : null;
    }

    /** The node's own content, whatever a subclass gives as getContent. */
    public Object getContent2() {
        return content;
    }

    /**
     * The holder of the values a parser writes into the node, made its content the first time; it is set in place,
     * not through setValue, which a lazy node overrides to finish itself first.
     */
    public JsonTypedNode ensureValueHolder() {
        if (!(content instanceof JsonTypedNode))
            content = new JsonTypedNode(content);
        return (JsonTypedNode) content;
    }

    /** Adds an attribute of the namespace and name, of the node type given, to the node's attributes. */
    public void addAttribute(String namespaceUri, String name, int type, EvalContext ctx) {
        XmlNode attribute = new XmlNode(new QName2(namespaceUri, name));
        attribute.nodeType = (byte) type;
        children = XmlNode.append(children, attribute);
    }

    /** Binds a prefix to its namespace URI among the node's attributes. */
    public void addNamespace(String prefix, String namespaceUri, int type, EvalContext ctx) {
        XmlNode binding = new XmlNode(prefix, namespaceUri);
        binding.nodeType = (byte) type;
        children = XmlNode.append(children, binding);
    }

    /** Adds a child element of the name and node type given and returns it. */
    public Object addElement(String name, int type, EvalContext ctx) {
        XmlNode child = new XmlNode(name);
        child.nodeType = (byte) type;
        addNode(child);
        return child;
    }

    private static Object append(Object values, Object value) {
        if (values == null)
            return value;
        AbstractObjectList list = values instanceof AbstractObjectList ? (AbstractObjectList) values : null;
        if (list == null) {
            list = new ObjectArrayList();
            list.append(values);
        }
        list.append(value);
        return list;
    }

    /** The node's values as a list (a list or a parser's value holder), null for one value or none. */
    private ObjectList values() {
        return content instanceof AbstractObjectList || content instanceof JsonTypedNode ? (ObjectList) content : null;
    }

    /** How many values the node holds. */
    @Override
    public int size() {
        return values() != null ? values().size() : content == null ? 0 : 1;
    }

    /** The value at the index; JdbcTypes.LOCK past the last, as Finder reads a list. */
    @Override
    public Object get2(long index) {
        if (values() != null)
            return values().get2(index);
        return index == 0 && content != null ? content : JdbcTypes.LOCK;
    }

    @Override
    public Object getFirst() {
        Object first = get2(0);
        return first == JdbcTypes.LOCK ? null : first;
    }

    @Override
    public void append(Object value) {
        addValue(value);
    }

    @Override
    public void insert(int index, Object value) {
        if (values() == null && (content != null || index != 0)) {
            AbstractObjectList list = new ObjectArrayList();
            if (content != null)
                list.append(content);
            content = list;
        }
        if (values() != null)
            values().insert(index, value);
        else
            content = value;
    }

    @Override
    public Object replace(int index, Object value) {
        if (values() != null)
            return values().replace(index, value);
        Object old = content;
        content = value;
        return old;
    }

    @Override
    public void set(int index, Object value) {
        replace(index, value);
    }

    /** Takes the value out and gives its place, -1 where the node does not hold it (as a list's indexOf does). */
    @Override
    public int indexOf(Object value) {
        if (values() != null)
            return values().indexOf(value);
        if (content == null || !ValueConverter.deepEquals(content, value))
            return -1;
        content = null;
        return 0;
    }

    @Override
    public void clear() {
        content = null;
    }

    /** The attribute of the name: the one at the position where that one has the name, else the first so named. */
    private XmlNode findAttribute(String name, int position, EvalContext ctx) {
        int i = indexOfAttribute(name, position, ctx.ignoreCase);
        return i < 0 ? null : (XmlNode) Finder.getItemAt(children, i);
    }

    private int indexOfAttribute(String name, int position, boolean ignoreCase) {
        Object attribute = Finder.getItemAt(children, position);
        if (attribute instanceof XmlNode && DateUtil.equalsMaybeIgnoreCase(((XmlNode) attribute).getName(), name, ignoreCase))
            return position;
        for (int i = 0; (attribute = Finder.getItemAt(children, i)) != JdbcTypes.LOCK; i++)
            if (attribute instanceof XmlNode && DateUtil.equalsMaybeIgnoreCase(((XmlNode) attribute).getName(), name, ignoreCase))
                return i;
        return -1;
    }

    /** The value of the attribute of the name, null where the node has none. */
    @Override
    public Object getAttribute(String name, Cursor cursor, boolean ignoreCase) {
        int i = indexOfAttribute(name, cursor.getPosition(), ignoreCase);
        if (i < 0)
            return null;
        cursor.setPosition(i);
        return ((XmlNode) Finder.getItemAt(children, i)).content;
    }

    public String getStringAttribute(String name, int position, EvalContext ctx) {
        XmlNode attribute = findAttribute(name, position, ctx);
        return attribute == null || attribute.content == null ? null : attribute.content.toString();
    }

    /** Sets the attribute's value, adding the attribute where the node has none of the name. */
    public void setAttribute(String name, Object value, int position, EvalContext ctx) {
        XmlNode attribute = findAttribute(name, position, ctx);
        if (attribute != null)
            attribute.content = value;
        else
            children = XmlNode.append(children, new XmlNode(name, value));
    }

    public void renameAttribute(String name, String newName, int position, EvalContext ctx) {
        XmlNode attribute = findAttribute(name, position, ctx);
        if (attribute != null)
            attribute.name = new QName2(newName);
    }

    /** Takes the attribute out and gives its value, null where the node has none of the name. */
    public Object removeAttribute(String name, int position, EvalContext ctx) {
        XmlNode attribute = findAttribute(name, position, ctx);
        if (attribute == null)
            return null;
        if (children instanceof AbstractObjectList)
            ((AbstractObjectList) children).indexOf(attribute);
        else
            children = null;
        return attribute.content;
    }

    /** Whether all of the node has been read; a node held only in memory always has. */
    public boolean isComplete() {
        return true;
    }

    /** A parsed element's place in its document; a node held only in memory has none. */
    public void bind(ResultSource source, ThreadPool pool) {
    }

    /** How many of a parsed element's children stay in memory; a node held only in memory keeps them all. */
    public void setBufferSize(int size) {
    }

    /** Keeps the text (comments) read before the node in the document. */
    public void addExtraData(ObjectArrayList text) {
        extraData = text;
    }

    /** Takes the declared type of an element with the namespace it declares and gives the node its schema. */
    public void applyDeclaration(NodeNameCache names, AttributeSet declaration) {
        schema = declaration;
        if (name != null)
            name = names.getOrCreateNamespaced(name, declaration.getNamespaceUri());
    }

    /** Another node of the same name (compared as asked), attributes and content. */
    @Override
    public boolean matches(Object other, boolean caseSensitive) {
        if (this == other)
            return true;
        if (!(other instanceof XmlNode))
            return false;
        XmlNode that = (XmlNode) other;
        return nodeType == that.nodeType && DateUtil.equalsMaybeIgnoreCase(getName(), that.getName(), !caseSensitive)
                && ValueConverter.deepEquals(children, that.children) && ValueConverter.deepEquals(content, that.content);
    }

    /** Writes the node as XML text and hands the text on. */
    @Override
    public void execute(StringBinder binder, CharStringBuilder sb, String encoding) throws SQLException {
        JsonXmlWriter.writeValue(nextByte(), binder, sb, this, encoding);
        CharStringBuilder.writeTo(binder, sb, encoding);
    }

    @Override
    public byte nextByte() {
        return nodeType;
    }

    /** Sets the node's type byte, as the XML and JSON parsers mark the nodes they build. */
    public void setNodeType(byte nodeType) {
        this.nodeType = nodeType;
    }

    /** An element writes its type byte and four fields; a sequence its type byte and its list. */
    @Override
    public void writeTo(BinaryBuffer buffer) throws SQLException {
        buffer.putByte(nodeType);
        if (nodeType == (byte) 0xA4) {
            ValueCodec.writeValue(buffer, content, ObjectCodec.getInstance());
        } else {
            ValueCodec.writeValue(buffer, name, ObjectCodec.getInstance());
            ValueCodec.writeValue(buffer, children, ObjectCodec.getInstance());
            ValueCodec.writeValue(buffer, content, ObjectCodec.getInstance());
            ValueCodec.writeValue(buffer, schema, ObjectCodec.getInstance());
        }
    }
}
