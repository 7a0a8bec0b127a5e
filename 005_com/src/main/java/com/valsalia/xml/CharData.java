/*
 * Holds one piece of character text for its subclasses and serializes only that text, writing and
 * reading it through the XmlUtils nullable-string helpers without calling the default mechanism.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * CharRef, CDataSection are subclasses
 *
 */
class CharData implements Serializable {

    public transient String text;

    public String toString() {
        return text;
    }

    CharData(String textA) {
        this.text = textA;
    }

    private synchronized void writeObject(ObjectOutputStream s) throws IOException {
        XmlUtils.writeNullableString(s, text);
    }

    private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        text = XmlUtils.readNullableString(s);
    }
}
