package com.valsalia.xml;

/**
 * Source of characters for parsing.
 */
public interface CharSource {

    /**
     * Read text for parsing.
     * @param target The destination char[] to fill
     * @param off  Offset of char[] to start
     * @param len  length to read
     * @return the number of chars read
     * @throws XmlException if reading fails
     */
    public int read(char[] target, int off, int len) throws XmlException;

    /**
     * Suggests a suitable length of a local char buffer.
     * @param estimatedBytes Estimated size of the source in bytes
     * @return Suggested buffer length
     */
    public int lengthOf(int estimatedBytes);

}
