/*
 * Holds a copy of a string's chars and hands out a CharSlice over them as its cursor. reset and
 * close only flip the inherited closed flag.
 */
package com.valsalia.xml;

class CharArraySource extends AbstractResource {

    public Declaration getCursor() {
        return new CharSlice(chars);
    }

    CharArraySource(String text) {
        this.chars = text.toCharArray();
    }

    public void close() throws XmlException {
        this.closed = false;
    }

    public void reset() throws XmlException {
        if (closed) {
            throw new XmlException(2, "2", null);
        }
        this.closed = true;
    }

    char[] chars;

}
