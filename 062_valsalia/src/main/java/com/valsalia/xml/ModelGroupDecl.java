/*
 * Builds a named group declaration node. setStringValue stores the name, the element name and a
 * resolved default value. addChild accepts one annotation, one kind-18 child held as complexType,
 * and any number of kind-19 children kept in arrival order. The transient fields are streamed
 * explicitly by writeState and readState in one shared order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ModelGroupDecl
    extends ParseNode {

  protected transient String name;
  protected transient String elementName;
  protected transient String defaultValue;
  transient ModuleDeclNode annotation;
  transient ModelGroup complexType;
  transient com.valsalia.global.ObjectArrayList children;

  protected ModelGroupDecl(AttributeGroupDecl parent) throws SchemaException {
    super(parent, 16);
  }

  /**
   * Other tokens are ignored; only token 6 passes through resolveName.
   */
  protected void setStringValue(int token, String v) throws SchemaException {
    switch (token) {
      case 2:
        name = v;
        break;
      case 5:
        elementName = v;
        break;
      case 6:
        defaultValue = resolveName(v);
        break;
    }
  }

  /**
   * The annotation and rejection errors include elementName, but the complexType error does not.
   * elementName prints as null if token 5 was never set.
   */
  protected void addChild(ParseNode child) throws SchemaException {
    switch (child.kind) {
      case 23:
        if (annotation != null) {
          throw new SchemaException(2, "1",
                                    getNodeName() + " " + this.elementName +
                                    " doesn't allow more than one " +
                                    child.getNodeName());
        }
        annotation = (ModuleDeclNode) child;
        break;
      case 18:
        if (complexType != null) {
          throw new SchemaException(2, "1",
                                    getNodeName() +
                                    " doesn't allow more than one " +
                                    child.getNodeName());
        }
        complexType = (ModelGroup) child;
        break;
      case 19:
        // children is created lazily, so a group with no kind-19 child keeps a null list, and that
        // null is also what gets serialized.
        if (children == null) {
          children = new com.valsalia.global.ObjectArrayList();
        }
        children.add(child);
        break;
      default:
        throw new SchemaException(2,
                                  "3",
                                  getNodeName() + " " + this.elementName +
                                  " doesn't allow sub " + child.getNodeName());
    }
  }

  /**
   * The order here must match readState field for field.
   */
  private synchronized void writeState(ObjectOutputStream out) throws IOException {
    XmlUtils.writeOptionalString(out, this.name);
    XmlUtils.writeOptionalString(out, this.elementName);
    XmlUtils.writeOptionalString(out, this.defaultValue);
    out.writeObject(annotation);
    out.writeObject(complexType);
    out.writeObject(children);
  }

  private synchronized void readState(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    this.name = XmlUtils.readOptionalString(in);
    this.elementName = XmlUtils.readOptionalString(in);
    this.defaultValue = XmlUtils.readOptionalString(in);
    this.annotation = (ModuleDeclNode) in.readObject();
    this.complexType = (ModelGroup) in.readObject();
    this.children = (com.valsalia.global.ObjectArrayList) in.readObject();
  }
  private void writeObject(ObjectOutputStream out) throws IOException {
    writeState(out);
  }
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    readState(in);
  }
}
