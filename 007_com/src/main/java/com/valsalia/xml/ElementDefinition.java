/*
 * Holds the attributes and children of a schema component of type 2. setStringValue and
 * setIntValue map numeric attribute codes onto typed fields, parsing booleans and integers with
 * IntParser and normalizing some strings. addChild collects six child kinds into one list and
 * accepts a single ContentGroup as particle. writeFields and readFields stream all seventeen
 * transient fields, mixing raw ints and booleans with nullable strings and objects, in one shared
 * order.
 */
package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

import com.dorlafen.global.ExprList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * <p>Description: XML Scheme 元素定义</p>
 */
class ElementDefinition extends SchemaComponent {
    protected transient String type;

    protected transient boolean nillable;

    /**
     * precision, scale and length are set only by setIntValue (codes 12, 13, 4) and stay 0 until
     * it is called.
     */
    protected transient int precision;

    protected transient String name;

    protected transient int scale;

    protected transient String ref;

    protected transient int length;

    /**
     * Set from code 18; the literal "unbounded" is stored as -1, and any other text is parsed as
     * an int.
     */
    protected transient int maxLength;

    protected transient int minLength;

    protected transient String id;

    protected transient boolean isMixed;

    protected transient String defaultValue;

    /**
     * Each code-43 value is normalized and appended, so repeated attributes keep every value in
     * arrival order; the list stays null until the first one.
     */
    protected transient ExprList facets;

    protected transient String fixedValue;

    protected transient String form;

    protected transient ContentGroup particle;

    protected transient ExprList children;

    protected ElementDefinition(ParseContext ctx) throws XQueryException {
        super(ctx, 2);
    }

    /**
     * 设置字符串属性
     * @param code int
     * @param value String
     */
    protected void setStringValue(int code, String value) throws XQueryException {
        // Codes without a case are ignored. Codes 6, 8 and 43 go through normalizeValue; codes 11,
        // 18, 19 and 42 are parsed; the rest are stored as given.
        switch (code) {
            case 1:
                name = value;
                break;
            case 2:
                type = value;
                break;
            case 3:
                ref = value;
                break;
            case 5:
                id = value;
                break;
            case 6:
                defaultValue = normalizeValue(value);
                break;
            case 7:
                fixedValue = value;
                break;
            case 8:
                form = normalizeValue(value);
                break;
            case 11:
                nillable = IntParser.
                                         parseBoolean(value);
                break;
            case 18:
                // equals is called on value, so a null value here throws NullPointerException, and
                // the match is case-sensitive. For example, "5" gives 5 and "unbounded" gives -1,
                // while "Unbounded" goes to parseInt.
                if (value.equals("unbounded")) {
                    maxLength = -1;
                }
                else {
                    maxLength = IntParser.parseInt(value);
                }
                break;
            case 19:
                // There is no "unbounded" case here, unlike code 18, so minLength always comes
                // from parseInt.
                minLength = IntParser.parseInt(value);
                break;
            case 42:
                isMixed = IntParser.parseBoolean(value);
                break;
            case 43:
                if (facets == null) {
                    facets = new ExprList();
                }
                facets.add(normalizeValue(value));
                break;
        }
    }

    /**
     * 设置整型属性
     * @param code int
     * @param value int
     */
    protected void setIntValue(int code, int value) throws XQueryException {
        // Integer attributes arrive already parsed; codes without a case are ignored.
        switch (code) {
            case 4:
                this.length = value;
                break;
            case 12:
                precision = value;
                break;
            case 13:
                scale = value;
                break;
        }
    }

    /**
     * 添加子元素
     * @param child SchemaComponent
     */
    protected void addChild(SchemaComponent child) throws XQueryException {
        // Types 15 and 17 are the codes ComplexElement and EntityDecl2 pass to their superclass
        // constructors. All six listed kinds share the children list in arrival order.
        switch (child.componentType) {
            case 3:
            case 15:
            case 16:
            case 17:
            case 20:
            case 26:
                if (children == null) {
                    children = new ExprList();
                }
                children.add(child);
                break;
            case 23:
                // A second ContentGroup fails rather than replacing the first, so particle keeps
                // the first one seen.
                if (particle != null) {
                    throw new XQueryException(787202, "1",
                                              new StringBuffer().append(getComponentName()).
                                              append(" doesn't allow more than one ").append(
                            child.getComponentName()).toString());
                }
                particle = (ContentGroup) child;
                break;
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
        // Primitives use writeInt and writeBoolean directly and so have no null marker. readFields
        // must read each one with the matching method at the same position, or every later field
        // shifts.
        stream.writeBoolean(nillable);
        stream.writeInt(precision);
        XmlUtils.writeNullableString(stream, name);
        stream.writeInt(scale);
        XmlUtils.writeNullableString(stream, ref);
        stream.writeInt(length);
        XmlUtils.writeNullableString(stream, type);
        stream.writeInt(maxLength);
        stream.writeInt(minLength);
        XmlUtils.writeNullableString(stream, id);
        stream.writeBoolean(isMixed);
        XmlUtils.writeNullableString(stream, defaultValue);
        stream.writeObject(facets);
        XmlUtils.writeNullableString(stream, fixedValue);
        XmlUtils.writeNullableString(stream, form);
        stream.writeObject(particle);
        stream.writeObject(children);
    }

    /**
     * 实现反序列化
     * @param stream ObjectInputStream
     */
    private synchronized void readFields(ObjectInputStream stream) throws
            IOException, ClassNotFoundException {
        nillable = stream.readBoolean();
        precision = stream.readInt();
        name = XmlUtils.readNullableString(stream);
        scale = stream.readInt();
        ref = XmlUtils.readNullableString(stream);
        length = stream.readInt();

        type = XmlUtils.readNullableString(stream);
        maxLength = stream.readInt();
        minLength = stream.readInt();
        id = XmlUtils.readNullableString(stream);
        isMixed = stream.readBoolean();
        defaultValue = XmlUtils.readNullableString(stream);
        facets = (ExprList) stream.readObject();
        fixedValue = XmlUtils.readNullableString(stream);
        form = XmlUtils.readNullableString(stream);
        particle = (ContentGroup) stream.readObject();
        children = (ExprList) stream.readObject();
    }
}
