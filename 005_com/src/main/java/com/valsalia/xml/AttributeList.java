/*
 * Keeps an ordered, growable list of NameTest attributes in an array whose used prefix is length;
 * slots past length are spare capacity. Appends go through ensureCapacity, which allocates 10
 * slots at first and then doubles, while removeAt shifts later entries left. Lookups by qualified
 * name compare each entry's asText with the wanted text in a linear scan, and the by-index getters
 * return null instead of throwing for a bad index. Setters by index throw
 * ArrayIndexOutOfBoundsException outside 0..length-1. Both fields are transient and written by
 * hand, array first, then length.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AttributeList extends Object implements Serializable {

    private static final long SERIAL_VERSION = 1L;
    /**
     * maintains attributes
     */
    private transient NameTest[] attributes;
    /**
     * used as index in the attributes array
     */
    private transient int length;

    // just like appendAttribute, except that it throws
    // an exception if a duplicate is being added
    public void addAttribute(NameTest test) throws XmlException {
        // is this duplicated?
        if (indexOfQName(test.asText()) >= 0) {
            // Duplicates are found by asText alone, so each add costs a full scan of the list.
            throw new XmlException(XmlException.CODE_GENERAL, "1", "duplicate attribute '" + test.asText() + "'");
        }
        appendAttribute(test);
    }

    public NameTest getAttributeAt(int i) {
        // Any exception, such as a negative index, an index past the array or a null array before
        // the first append, yields null; spare slots between length and capacity are kept null, so
        // those indexes give null too.
        try {
            return attributes[i];
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Null-safe equality: two nulls match, and a null never matches a non-null.
     */
    private static boolean stringsEqual(String x, String y) {
        if (x == null) {
            return y == null;
        }
        return x.equals(y);
    }

    public int getLength() {
        return length;
    }

    public String getQNameAt(int i) {
        try {
            return attributes[i].asText();
        } catch (Exception ex) {
            return null;
        }
    }

    public String getValueAt(int i) {
        try {
            return attributes[i].getLocalPart();
        } catch (Exception ex) {
            return null;
        }
    }

    public Object getObjectAt(int i) {
        try {
            return attributes[i].getValue2();
        } catch (Exception ex) {
            return null;
        }
    }

    public int indexOfQualified(String uri, String local) {
        // Builds the text a QName of this uri and local name produces, then compares it with each
        // entry's asText; the first match wins.
        String qname = new QName(uri, local).asText();
        for (int i = 0; i < length; i++)
        {
            if (stringsEqual(attributes[i].asText(), qname)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfQName(String qname) {
        for (int i = 0; i < length; i++) {
            if (stringsEqual(attributes[i].asText(), qname)) {
                return i;
            }
        }
        return -1;
    }

    public String getValueQualified(String uri, String local) {
        String qname = new QName(uri, local).asText();
        for (int i = 0; i < length; i++) {
            if (stringsEqual(attributes[i].asText(), qname)) {
                return attributes[i].getLocalPart();
            }
        }
        return null;
    }

    public String getValueByQName(String qname) {
        for (int i = 0; i < length; i++) {
            if (stringsEqual(attributes[i].asText(), qname)) {
                return attributes[i].getLocalPart();
            }
        }
        return null;
    }

    public Object getObjectQualified(String uri, String local) {
        String qname = new QName(uri, local).asText();
        for (int i = 0; i < length; i++) {
            if (stringsEqual(attributes[i].asText(), qname)) {
                return attributes[i].getValue2();
            }
        }
        return null;
    }

    public Object getObjectByQName(String qname) {
        for (int i = 0; i < length; i++) {
            if (stringsEqual(attributes[i].asText(), qname)) {
                return attributes[i].getValue2();
            }
        }
        return null;
    }

//-------------------- constructors --------------------//
    public AttributeList() {
        length = 0;
        attributes = null;
    }

    /**
     * Starts from the default state and fills from src through copyFrom; src must be non-null.
     */
    public AttributeList(AttributeList src) {
        super();
        copyFrom(src);
    }

    /**
     * Clears out the attributes in this instance.
     */
    public void clear() {
        if (attributes != null) {
            for (int i = 0; i < length; i++) {
                attributes[i] = null;
            }
        }
        length = 0;
    }

    /**
     * Copies the attributes in src to this instance.
     */
    public void copyFrom(AttributeList src) {
        // clear runs first so old entries are released; when src is empty, the old, now cleared
        // array is kept.
        clear();
        length = src.getLength();
        if (length > 0) {
            // Allocates exactly src's length, so the next append grows it: from 3 slots,
            // ensureCapacity(4) doubles to 6.
            attributes = new NameTest[length];
            for (int i = 0; i < length; i++) {
                // Each source entry goes through the NameTest constructor, so this list holds new
                // NameTest objects, not src's own ones.
                attributes[i] = new NameTest(src.getAttributeAt(i));
            }
        }
    }

    /**
     * Creates and adds an attribute.
     */
    public void addAttributeParts(String uri, String prefix, String local, String t, String v) {
        // The NameTest constructor gets local first, then uri, prefix, t and v, an order that
        // differs from this method's parameters.
        appendAttribute(new NameTest(
                local,
                uri,
                prefix,
                t,
                v));
    }

    /**
     * Adds an Attribute.
     */
    public void appendAttribute(NameTest attr) {
        // Asks for room for one more entry; ensureCapacity compares addlNeeded with the array's
        // total size, not with free slots.
        ensureCapacity(length + 1);
        attributes[length++] = attr;
    }

    /**
     * Sets the attribute at idx, if the idx is already in the list
     *
     * @param idx int
     */
    public void setAttributeParts(int idx, String uri, String prefix, String local, String t, String v) {
        if (idx < 0 || idx >= length) {
            throwIllegalIndex(idx);
        } else {
            attributes[idx] = new NameTest(local, uri, prefix, t, v);
        }
    }

    public void removeAt(int idx) {
        if (idx < 0 || idx >= length) {
            throwIllegalIndex(idx);
        } else {
            if (idx < length - 1) {
                // Moves the length-idx-1 entries after idx one place left, e.g. length 4 and idx 1
                // move entries 2 and 3 to slots 1 and 2.
                System.arraycopy(attributes, idx + 1, attributes, idx, length - idx - 1);
            }
            // Clears the now duplicated last slot so spare capacity holds no stale reference.
            attributes[length - 1] = null;
            --length;
        }
    }

    /**
     * Sets the value of the attribute at idx, if the idx is already in the list
     *
     * @param idx int
     */
    public void setValueAt(int idx, String v) {
        if (idx < 0 || idx >= length) {
            throwIllegalIndex(idx);
        } else {
            attributes[idx].setValue(v);
        }
    }

    public void setExtraAt(int idx, String id) {
        if (idx < 0 || idx >= length) {
            throwIllegalIndex(idx);
        } else {
            attributes[idx].setExtra(id);
        }
    }

    /**
     * Sets the type of the attribute at idx, if the idx is already in the list
     *
     * @param idx int
     */
    public void setTypeAt(int idx, String type) {
        if (idx < 0 || idx >= length) {
            throwIllegalIndex(idx);
        } else {
            attributes[idx].setLocalPart(type);
        }
    }

    /**
     * Ensure that we have space for addlNeeded attributes.
     */
    private void ensureCapacity(int addlNeeded) {
        if (addlNeeded <= 0) {
            return;
        }

        // First allocation starts at 10 slots and doubles until addlNeeded fits, e.g. 25 needed
        // gives 40.
        if (attributes == null || attributes.length == 0) {
            int additionalSize = 10;
            while (additionalSize < addlNeeded) {
                additionalSize *= 2;
            }
            attributes = new NameTest[additionalSize];
        } else {
            if (attributes.length >= addlNeeded) {
                return;
            }
            // grow 2x
            int additionalSize = attributes.length;
            // Doubles the current size until it covers addlNeeded, e.g. 10 slots needing 11 grow
            // to 20.
            while (additionalSize < addlNeeded) {
                additionalSize *= 2;
            }
            NameTest[] newArr = new NameTest[additionalSize];
            if (length > 0) // array copy
            {
                // Only the used prefix is copied; the new spare slots start null.
                System.arraycopy(attributes, 0, newArr, 0, length);
            }
            attributes = newArr;
        }
    }

    /**
     * Throws for an index outside the current attributes.
     */
    private void throwIllegalIndex(int idx) throws ArrayIndexOutOfBoundsException {
        String msg = "Attempt to modify attribute at illegal index: " + idx;
        throw new ArrayIndexOutOfBoundsException(msg);
    }

    private synchronized void writeState(ObjectOutputStream s) throws IOException {
        // Writes the whole array, spare null slots included, then length; readState reads them
        // back in that order.
        s.writeObject(attributes);
        s.writeInt(length);
    }

    private synchronized void readState(ObjectInputStream s) throws IOException, ClassNotFoundException {
        attributes = (NameTest[]) s.readObject();
        length = s.readInt();
    }

    private void writeObject(ObjectOutputStream s) throws IOException {
        s.defaultWriteObject();
        writeState(s);
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        readState(s);
    }
}
