/*
 * Holds a document type declaration and writes it as "<!DOCTYPE name ...>" text, adding the public
 * ids and a bracketed internal subset only when they are set. Its fields are transient, so they
 * are saved and restored by the private writeObject and readObject methods, which hand off to
 * writeFields and readFields in one fixed order.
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
import com.valsalia.global.StatementHandler;

public class DocType implements StatementHandler, Serializable {
  private static final long SERIAL_VERSION = 1l;

  public transient String name;
  public transient String[] publicIds;
  public transient XmlDeclaration owner;
  public transient ObjectArrayList internalSubset;

  /**
   * The name always follows "<!DOCTYPE" after a single space, and the public ids and internal
   * subset then follow it in that order.
   */
  public void handle(XmlTextSink pstmt, TextBuffer sb, String indent) throws
      SQLException {

    sb.appendString("<!DOCTYPE");
    sb.appendChar(' ');
    sb.appendString(name);

    if (publicIds != null) {
      XmlUtils.writeDoctype(sb, publicIds);
    }

    // The internal subset list is written between square brackets and comes before the closing
    // '>'.
    if (internalSubset != null) {
      sb.appendChar('[');
      XmlUtils.writeValue(pstmt,sb,internalSubset,indent);
      sb.appendChar(']');
    }

    sb.appendChar('>');
    XmlUtils.writeChildren(pstmt,sb,indent);
  }

  /**
   * The order of writes must match readFields exactly: name, public ids, owner, internal subset.
   * Changing one side without the other breaks deserialization.
   */
  private synchronized void writeFields(ObjectOutputStream out) throws
      IOException {
    XmlUtils.writeOptionalString(out, name);
    out.writeObject(publicIds);
    out.writeObject(owner);
    out.writeObject(internalSubset);
  }

  private synchronized void readFields(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    name = XmlUtils.readOptionalString(in);
    publicIds = (String[]) in.readObject();
    owner = (XmlDeclaration) in.readObject();
    internalSubset = (ObjectArrayList) in.readObject();
  }
  private void writeObject(ObjectOutputStream out) throws IOException {
    writeFields(out);
  }
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    readFields(in);
  }

}
