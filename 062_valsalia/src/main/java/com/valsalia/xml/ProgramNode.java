/*
 * A parse node of kind 28 that stores a raw location and a normalized location. It accepts at most
 * one child of kind 23, the module declaration, and at most one of kind 26, the body expression.
 * It throws a SchemaException with code "1" for a duplicate child and with code "3" for any other
 * kind. Its transient fields go through custom serialization in a fixed order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ProgramNode extends ParseNode {
    protected transient String location;
    protected transient String normalizedLocation;
    protected transient ModuleDeclNode importNode;
    protected transient ExprNode bodyNode;

    protected ProgramNode(AttributeGroupDecl decl) throws SchemaException {
      super(decl, 28);
    }

    /**
     * Id 2 keeps the value as given, while id 32 passes it through normalizeLocation. Any other id
     * is ignored.
     */
    protected void setProperty(int id, String value) throws SchemaException {
      switch (id) {
        case 2:
          location = value;
          break;
        case 32:
          normalizedLocation = normalizeLocation(value);
          break;
      }

    }

    /**
     * A child's kind decides both which slot it fills and which cast is applied. A ModuleDeclNode
     * always passes 23 to its parent constructor, so the kind 23 cast holds for those nodes.
     */
    protected void addChild(ParseNode child) throws SchemaException {
      switch (child.kind) {
        case 23:
          if (importNode != null) {
            throw new SchemaException(2,"1",getNodeName()+" doesn't allow more than one "+child.getNodeName());
          }
          importNode = (ModuleDeclNode)child;
          return;
        case 26:
          if (bodyNode != null) {
            throw new SchemaException(2,"1",getNodeName()+" doesn't allow more than one "+child.getNodeName());
          }
          bodyNode = (ExprNode)child;
          return;
      }

      throw new SchemaException(2,"3",getNodeName()+" doesn't allow sub "+child.getNodeName());
    }

    /**
     * The fields are written as location, normalizedLocation, importNode, bodyNode, and readFields
     * must read them in the same order.
     */
    private synchronized void writeFields(ObjectOutputStream out) throws
            IOException {
      XmlUtils.writeOptionalString(out, location);
      XmlUtils.writeOptionalString(out, normalizedLocation);
      out.writeObject(importNode);
      out.writeObject(bodyNode);
    }

    private synchronized void readFields(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
      location = XmlUtils.readOptionalString(in);
      normalizedLocation = XmlUtils.readOptionalString(in);
      importNode = (ModuleDeclNode) in.readObject();
      bodyNode = (ExprNode) in.readObject();
    }
    private void writeObject(ObjectOutputStream out) throws IOException {
      writeFields(out);
    }
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      readFields(in);
    }

}
