package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

import com.valsalia.global.BinarySerializable;
import com.valsalia.global.SerialBuffer;
import com.valsalia.global.XmlTextSink;
import com.valsalia.global.TextBuffer;
import com.valsalia.global.StatementHandler;

/**
 *  This class represents an attribute node.
 *  See {@link http://www.w3.org/TR/xquery/#id-basic-constructors-attribute}.
 */
public class AttributeNode extends QNameWrapper implements StatementHandler, BinarySerializable {
    /**
     *  An attribute is also associated with an attribute value,
     *  which is stored here.
     */
    public transient String value;
    public transient String typeName;

    /**
     *  Construct an attribute node with the specified
     *  qualified name and value
     *
     * @param  qname  the qualified name
     * @param  value  the attribute value
     */
    public AttributeNode(QNameBase qname,String value) {
      // A QName argument is shared with the caller, as in QNameWrapper. typeName stays null.
      super(qname);
      this.value = value;
    }

    /**
     *  Construct an attribute with the specified values.
     *
     * @param  ns     the namespace uri
     * @param  lName  local name
     * @param  pref   namespace prefix
     * @param  type   type name
     * @param  v      attribute value
     */
    protected AttributeNode(String ns, String lName, String pref, String type,
            String v){
      super(new QName(ns, lName, pref));
      typeName = type;
      value = v;
    }

    /**
     *  Copy an AttributeNode.
     *
     * @param  other
     */
    protected AttributeNode(AttributeNode other) {
      super(other);
      typeName = other.typeName;
      value = other.value;
    }

    /**
     *  Recreates an attribute node that was serialized to a byte array.
     *
     * @param  data  the byte array
     * @param  i     the index within the byte array, indicating where the
     *      attribute data begins in the array
     * @exception  SQLException  on unexpected internal errors in the database
     */
    protected AttributeNode(byte[] data, int[] i) throws SQLException {
      // Fields are decoded in the order serialize writes them: the qname, then typeName, then
      // value.
      super(new QName(data, i));
      typeName = (String) SerialBuffer.decodeObject(data, i);
      value = (String) SerialBuffer.decodeObject(data, i);
    }

    /**
     *  Serializes this attribute node to a byte array.
     *
     * @param  data  the byte array
     * @exception  SQLException  on unexpected internal errors in the database
     */
    public void serialize(SerialBuffer data) throws SQLException{
      // The tag byte comes first. The QName then writes its own tag byte before its three fields,
      // and typeName and value follow.
      data.writeRawByte((byte) -93);
      qname.serialize(data);
      data.writeObject(typeName);
      data.writeObject(value);
    }

    public String toString() {
      TextBuffer sb = new TextBuffer();
      try {
        // handle uses neither pstmt nor indent, so nulls are fine here. A SQLException is turned
        // into an Error.
        handle(null, sb, null);
      }
      catch (SQLException ex) {
        throw new Error(ex.getMessage());
      }
      return sb.toString();
    }


  public void handle(XmlTextSink pstmt, TextBuffer sb, String indent) throws
      SQLException {
    // A null value writes nothing, so the attribute is left out. Otherwise it is written with a
    // leading space and an escaped value. For example, prefix "a", local part "id" and value "x"
    // give ` a:id="x"`.
    if (value != null) {
      sb.appendChar(' ');
      sb.appendString(getQualifiedName());
      sb.appendChar('=');
      sb.appendChar('"');
      XmlUtils.writeEscapedText(sb, value,true);
      sb.appendChar('"');
    }

  }

  /**
   * Only this class's own fields are written, in the order readOwnFields reads them. The qname is
   * not part of this pair.
   */
  private synchronized void writeOwnFields(ObjectOutputStream out) throws
      IOException {
    XmlUtils.writeOptionalString(out,typeName);
    XmlUtils.writeOptionalString(out,value);
  }

  private synchronized void readOwnFields(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    typeName = XmlUtils.readOptionalString(in);
    value = XmlUtils.readOptionalString(in);
  }
  private void writeObject(ObjectOutputStream out) throws IOException {
    writeOwnFields(out);
  }
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    readOwnFields(in);
  }

}
