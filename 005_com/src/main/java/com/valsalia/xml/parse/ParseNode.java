/*
 * An XML element that records its position in the parsed source and links to its parent node.
 */
package com.valsalia.xml.parse;

import com.valsalia.xml.QName;
import com.valsalia.xml.XmlElement;

public class ParseNode extends XmlElement {

  transient ParseNode parent;

  private transient long start;
  private transient long length;

  public ParseNode(ParseNode parent, QName qname,
                   com.dorlafen.parser.ParseNode node) {
    super(qname);
    this.parent = parent;
    // The start is one before the grammar node's end, and a length of -1 keeps the element pending
    // until updateLength sets it. Example: end 10 gives start 9, and a later end of 25 gives
    // length 16.
    start = node.end - 1;
    setLength( -1);
  }

  public int getDepth() {
    // Counts the ancestors, so a root node has depth 0.
    int depth = 0;
    ParseNode parent = this.parent;

    while (parent != null) {
      parent = parent.parent;
      depth++;
    }

    return depth;
  }

  public long getStart() {
    return start;
  }
  public void setStart(long start) {
    this.start = start;
  }

  public long getLength() {
    return length;
  }
  public void setLength(long length) {
    this.length = length;
    setPending(length < 0);
  }
  public void updateLength(com.dorlafen.parser.ParseNode node) {
    if (getLength() < 0) {
      setLength(node.end - start);
    }
  }
}
