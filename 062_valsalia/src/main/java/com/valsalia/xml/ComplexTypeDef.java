/*
 * Renders a composite node as text by asking each present part to write itself into one
 * TextBuffer. The fixed order is prefix, attributes, simpleContent, choice, complexContent and
 * extension, followed by XmlUtils.writeChildren. toString drives the same handle method with a
 * null sink and mask and turns any SQLException into an Error.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.XmlTextSink;
import com.valsalia.global.TextBuffer;

public class ComplexTypeDef
    implements Serializable, com.valsalia.global.StatementHandler {

  public XmlDeclaration prefix;
  public ObjectArrayList attributes, extension, choice;
  public DocType simpleContent;
  public XmlElement complexContent;

  public String toString() {
    TextBuffer sb = new com.valsalia.global.TextBuffer();
    try {
      handle(null, sb, null);
    }
    catch (SQLException e) {
      throw new Error(e.getMessage());
    }
    return sb.toString();
  }

  public void handle(XmlTextSink response, TextBuffer sb, String mask) throws
      SQLException {

    // Only the prefix receives this fixed encoding name in place of the caller's mask; every other
    // part gets mask.
    String enc = "ISO8859_1";
    if (prefix != null) {
      prefix.handle(response, sb, enc);
    }

    if (attributes != null) {
      XmlUtils.writeValue(response, sb, attributes, mask);
    }
    if (simpleContent != null) {
      simpleContent.handle(response, sb, mask);
    }

    if (choice != null) {
      XmlUtils.writeValue(response, sb, choice, mask);
    }
    // Unlike the other parts, complexContent is not null-checked, so it must be set before handle
    // or toString is called.
    complexContent.handle(response, sb, mask);

    if (extension != null) {
      XmlUtils.writeValue(response, sb, extension, mask);
    }

    XmlUtils.writeChildren(response, sb, mask);

  }

  /**
   * The stream order differs from the output order of handle (simpleContent comes before choice
   * here) and must match readFields.
   */
  private synchronized void writeFields(ObjectOutputStream out) throws IOException {
    out.writeObject(prefix);
    out.writeObject(attributes);
    out.writeObject(simpleContent);
    out.writeObject(choice);
    out.writeObject(complexContent);
    out.writeObject(extension);
  }

  private synchronized void readFields(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    prefix = (XmlDeclaration) in.readObject();
    attributes = (ObjectArrayList) in.readObject();
    simpleContent = (DocType) in.readObject();
    choice = (ObjectArrayList) in.readObject();
    complexContent = (XmlElement) in.readObject();
    extension = (ObjectArrayList) in.readObject();
  }
}
