/*
 * Builds an element declaration node from parser events: setStringValue fills the name, namespace,
 * default value and occurrence bounds, and addChild attaches children under exclusivity rules. A
 * complex type, a simple type and an identity constraint exclude one another, so at most one of
 * the three is ever set. Each of those kinds, like the annotation, may appear only once. Both
 * occurrence bounds start at 1 when no value is given. All fields are transient and are streamed
 * by hand through writeState and readState in the same order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ElementDecl
    extends ParseNode {

  protected transient String name;

  /**
   * -1 stands for unbounded, as set in setStringValue; any other value is the parsed count.
   */
  protected transient int maxOccurs = 1;
  protected transient int minOccurs = 1;

  protected transient String namespace;
  protected transient String defaultValue;

  protected transient ModuleDeclNode annotation;

  protected transient ComplexType complexType;
  protected transient ProgramNode simpleType;
  protected transient SequenceGroup identityConstraint;

  protected ElementDecl(AttributeGroupDecl parent) throws SchemaException {
    super(parent, 9);
  }

  /**
   * Tokens not listed are ignored, and defaultValue is the only value passed through resolveName.
   */
  protected void setStringValue(int token, String v) throws SchemaException {
    switch (token) {
      case 2:
        name = v;
        break;
      case 5:
        namespace = v;
        break;
      case 6:
        defaultValue = resolveName(v);
        break;
      case 18:
        // v must be non-null here because equals is called on it. The word unbounded maps to -1,
        // so a value of unbounded gives -1 while a value of 3 gives 3 through XmlValues.parseInt.
        if (v.equals("unbounded")) {
          maxOccurs = -1;
        }
        else {
          maxOccurs = XmlValues.parseInt(v);
        }
        break;
      case 19:
        minOccurs = XmlValues.parseInt(v);
        break;
    }
  }

  /**
   * Each branch checks its own slot first and then the two rival slots, so the error names
   * whichever child already holds the place. Kinds other than 10, 28, 29 and 23 are rejected with
   * code 3.
   */
  protected void addChild(ParseNode child) throws SchemaException {
    switch (child.kind) {
      case 10:
        if (complexType != null) {
          throw new SchemaException(2, "1",
                                    getNodeName() +
                                    " doesn't allow more than one " +
                                    child.getNodeName());
        }
        // A complex type cannot join an element that already has a simple type. For example,
        // adding a simple type and then a complex type fails here, and the message carries both
        // node names.
        if (simpleType != null) {
          throw new SchemaException(2, "1",
                                    getNodeName() +
                                    " doesn't allow coexistence of " +
                                    child.getNodeName() + " and " +
                                    simpleType.getNodeName());
        }
        if (identityConstraint != null) {
          throw new SchemaException(2, "1",
                                    getNodeName() +
                                    " doesn't allow coexistence of " +
                                    child.getNodeName() + " and " +
                                    identityConstraint.getNodeName());
        }
        complexType = (ComplexType) child;
        break;
      case 28:
        if (simpleType != null) {
          throw new SchemaException(2, "1",
                                    getNodeName() +
                                    " doesn't allow more than one " +
                                    child.getNodeName());
        }
        if (complexType != null) {
          throw new SchemaException(2, "1",
                                    getNodeName() +
                                    " doesn't allow coexistence of " +
                                    child.getNodeName() + " and " +
                                    complexType.getNodeName());
        }
        if (identityConstraint != null) {
          throw new SchemaException(2, "1",
                                    getNodeName() +
                                    " doesn't allow coexistence of " +
                                    child.getNodeName() + " and " +
                                    identityConstraint.getNodeName());
        }

        simpleType = (ProgramNode) child;
        break;
      case 29:
        if (identityConstraint != null) {
          throw new SchemaException(2, "1",
                                    getNodeName() +
                                    " doesn't allow more than one " +
                                    child.getNodeName());
        }
        if (complexType != null) {
          throw new SchemaException(2, "1",
                                    getNodeName() +
                                    " doesn't allow coexistence of " +
                                    child.getNodeName() + " and " +
                                    complexType.getNodeName());
        }
        if (simpleType != null) {
          throw new SchemaException(2, "1",
                                    getNodeName() +
                                    " doesn't allow coexistence of " +
                                    child.getNodeName() + " and " +
                                    simpleType.getNodeName());
        }
        identityConstraint = (SequenceGroup) child;
        break;
      // The annotation is independent of the three type slots and may accompany any one of them,
      // but only once.
      case 23:
        if (annotation != null) {
          throw new SchemaException(2, "1",
                                    getNodeName() +
                                    " doesn't allow more than one " +
                                    child.getNodeName());
        }
        annotation = (ModuleDeclNode) child;
        break;
      default:
        throw new SchemaException(2,
                                  "3",
                                  getNodeName() + " doesn't allow sub " +
                                  child.getNodeName());
    }
  }

  /**
   * The bounds are written as ints between the name and the namespace, and readState must read
   * them in this same position.
   */
  private synchronized void writeState(ObjectOutputStream out) throws IOException {
    XmlUtils.writeOptionalString(out, this.name);
    out.writeInt(maxOccurs);
    out.writeInt(minOccurs);
    XmlUtils.writeOptionalString(out, namespace);
    XmlUtils.writeOptionalString(out, defaultValue);
    out.writeObject(annotation);
    out.writeObject(complexType);
    out.writeObject(simpleType);
    out.writeObject(identityConstraint);
  }

  private synchronized void readState(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    this.name = XmlUtils.readOptionalString(in);
    maxOccurs = in.readInt();
    minOccurs = in.readInt();
    namespace = XmlUtils.readOptionalString(in);
    defaultValue = XmlUtils.readOptionalString(in);
    annotation = (ModuleDeclNode) in.readObject();
    complexType = (ComplexType) in.readObject();
    simpleType = (ProgramNode) in.readObject();
    identityConstraint = (SequenceGroup) in.readObject();
  }
  private void writeObject(ObjectOutputStream out) throws IOException {
    writeState(out);
  }
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    readState(in);
  }

}
