/*
 * Eagerly created singleton CharReplacer that turns XML values into bytes and back. write handles
 * null and Named values and returns false for any other type. read dispatches on a one-byte tag at
 * posOut[0] and passes the shared position array on to the Element, QName or Attribute
 * constructor.
 */
package com.valsalia.xml;

import com.valsalia.collect.ByteBuilder;
import com.valsalia.collect.CharReplacer;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.Named;
import java.sql.SQLException;

/**
 * Provide read and write method, implements {@link com.valsalia.collect.CharReplacer}
 *
 * */
class XmlOptions implements CharReplacer {

    private static XmlOptions INSTANCE = new XmlOptions();

    private XmlOptions() {
    }

    protected static XmlOptions getInstance() {
        return INSTANCE;
    }

    /**
     * Null is written as ByteBuilder writes a value, and Named objects write themselves. False
     * means the type was not handled here.
     */
    public boolean write(ByteBuilder target, Object source) throws SQLException {
        if (source == null) {
            target.writeObject(source);
            return true;
        } else if (source instanceof Named) {
            ((Named) source).writeTo(target);
            return true;
        }
        return false;
    }

    public Object read(byte[] source, int[] posOut) throws SQLException {
        // posOut[0] moves past the tag before the constructor reads. For an unknown tag it steps
        // back so the error can report the offending byte.
        switch (source[posOut[0]++]) {
        case TAG_FIRST:
            return new Element(source, posOut);
        case TAG_SECOND:
            return new QName(source, posOut);
        case TAG_THIRD:
            return new Attribute(source, posOut);
        default:
            throw ErrorFactory.create("Failed to convert XML object type " + source[--posOut[0]], 139264);
        }
    }

    public static final byte TAG_FIRST = -95;

    public static final byte TAG_SECOND = -94;

    public static final byte TAG_THIRD = -93;
}
