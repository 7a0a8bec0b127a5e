/*
 * Builds one attribute declaration node while a schema is parsed. The parser passes attribute
 * values in through setStringValue and setIntValue, keyed by integer tokens, and passes nested
 * nodes through addChild. addChild accepts at most one simple-type child and one annotation. Every
 * field is transient, so writeObject and readObject stream them by hand through writeState and
 * readState in one fixed order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class AttributeDecl
    extends ParseNode {

  protected transient String name;
  protected transient String namespace;
  protected transient int form;
  protected transient String id;
  protected transient String refName;
  protected transient String type;
  protected transient String useName;
  protected transient String useType;
  protected transient int maxOccurs;
  protected transient boolean required;
  protected transient ModuleDeclNode annotation;
  protected transient ExprNode simpleType;

  protected AttributeDecl(AttributeGroupDecl parent) throws SchemaException {
    super(parent, 1);
  }

  /**
   * Tokens not listed fall through the switch and are ignored without error. Only type and useType
   * go through resolveName, and token 10 turns the text into the required flag through
   * XmlValues.parseBoolean; the other strings are kept as given.
   */
  protected void setStringValue(int token, String v) throws SchemaException {
    switch (token) {
      case 1:
        name = v;
        break;
      case 2:
        id = v;
        break;
      case 3:
        namespace = v;
        break;
      case 5:
        refName = v;
        break;
      case 6:
        type = resolveName(v);
        break;
      case 7:
        this.useName = v;
        break;
      case 8:
        this.useType = resolveName(v);
        break;
      case 10:
        this.required = XmlValues.parseBoolean(v);
        break;
    }
  }

  /**
   * Only tokens 4 and 9 are stored; any other token is silently ignored.
   */
  protected void setIntValue(int token, int v) throws SchemaException {
    switch (token) {
      case 4:
        this.form = v;
        break;
      case 9:
        this.maxOccurs = v;
        break;
    }
  }

  /**
   * A second simple-type or annotation child is rejected rather than replacing the first. The
   * message includes refName, which appears as null in the text if token 5 was never set.
   */
  protected void addChild(ParseNode child) throws SchemaException {
    switch (child.kind) {
      case 26:
        if (this.simpleType != null) {
          throw new SchemaException(2, "1",
                                    getNodeName() + " " + refName +
                                    " doesn't allow more than one " +
                                    child.getNodeName());
        }
        simpleType = (ExprNode) child;
        break;
      case 23:
        if (annotation != null) {
          throw new SchemaException(2, "1",
                                    getNodeName() + " " + refName +
                                    " doesn't allow more than one " +
                                    child.getNodeName());
        }
        annotation = (ModuleDeclNode) child;
        break;
      default:
        throw new SchemaException(2,
                                  "3",
                                  getNodeName() + " " + refName +
                                  " doesn't allow sub " + child.getNodeName());
    }
  }

  /**
   * Writes fields in exactly the order readState reads them back, so reordering either method
   * without the other breaks deserialization. The two child nodes go through writeObject, so they
   * must themselves be serializable.
   */
  private synchronized void writeState(ObjectOutputStream out) throws IOException {
    XmlUtils.writeOptionalString(out, this.name);
    XmlUtils.writeOptionalString(out, this.namespace);
    out.writeInt(this.form);
    XmlUtils.writeOptionalString(out, this.id);
    XmlUtils.writeOptionalString(out, this.refName);
    XmlUtils.writeOptionalString(out, this.type);
    XmlUtils.writeOptionalString(out, this.useName);
    XmlUtils.writeOptionalString(out, this.useType);
    out.writeInt(maxOccurs);
    out.writeBoolean(required);
    out.writeObject(annotation);
    out.writeObject(simpleType);
  }

  private synchronized void readState(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    this.name = XmlUtils.readOptionalString(in);
    this.namespace = XmlUtils.readOptionalString(in);
    this.form = in.readInt();
    this.id = XmlUtils.readOptionalString(in);
    this.refName = XmlUtils.readOptionalString(in);
    this.type = XmlUtils.readOptionalString(in);
    this.useName = XmlUtils.readOptionalString(in);
    this.useType = XmlUtils.readOptionalString(in);
    this.maxOccurs = in.readInt();
    this.required = in.readBoolean();
    this.annotation = (ModuleDeclNode) in.readObject();
    this.simpleType = (ExprNode) in.readObject();
  }
  /**
   * Needed because every field is transient and default serialization would save none of them;
   * this hook routes to the synchronized writeState.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    writeState(out);
  }
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    readState(in);
  }
}
