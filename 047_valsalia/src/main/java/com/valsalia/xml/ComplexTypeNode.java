/*
 * Holds the attributes and children of a schema node created with kind 30. Values arrive through
 * integer property codes in setStringProperty and setIntProperty, and children arrive through
 * addChild. The target namespace is checked against the enclosing schema root, and only a fixed
 * set of child kinds is kept, in a list created on first use. All fields are transient; writeState
 * and readState stream them explicitly in one shared order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ComplexTypeNode extends SchemaComponent
{
  protected transient String typeName;
  protected transient com.valsalia.global.ObjectArrayList children;
  protected transient String valueConstraint;
  protected transient String idValue;
  protected transient String name;
  private transient String targetNamespace;
  protected transient boolean isFixed;
  protected transient boolean isAbstract;
  protected transient String baseType;
  protected transient int blockFlags;
  protected transient int formFlags;
  /**
   * Set only when a null target namespace arrives while a schema root exists.
   */
  transient boolean hasWildcardTarget;

  protected ComplexTypeNode(com.valsalia.xml.ComplexTypeNode parent)
    throws XQueryException
  {
    super(parent, 30);
  }

  @Override
  protected void setStringProperty(int property, String value)
    throws XQueryException
  {
    // Property codes not listed here are ignored without error.
    switch (property) { case 26:
      this.name = value; break;
    case 39:
      this.valueConstraint = value; break;
    case 31:
      this.baseType = value; break;
    case 2:
      this.idValue = value; break;
    case 36:
      this.typeName = resolveName(value); break;
    case 7:
      // With a schema root, null marks a wildcard and is stored as null, and an empty string is
      // accepted as is. Any other value must equal the root's target namespace, so "a" against a
      // root namespace of "b" throws XQST0058.
      if (schemaRoot != null) {
        if (value == null)
          this.hasWildcardTarget = true;
        else if ((value.length() > 0) && (!value.equals(schemaRoot.targetNamespace)))
        {
          throw new XQueryException(2, "err:XQST0058", "value should be " + schemaRoot.targetNamespace + ", but met " + value);
        }
      }
      else if (value == null) {
        value = "";
      }
      this.targetNamespace = value;
    }
  }

  @Override
  protected void setIntProperty(int property, int value)
    throws XQueryException
  {
    switch (property) { case 37:
      this.isFixed = (value == 1);
      break;
    case 34:
      this.isAbstract = (value == 1);
      break;
    case 38:
      this.formFlags = value;
      break;
    case 35:
      this.blockFlags = value; }
  }

  @Override
  protected void addChild(SchemaComponent child) throws XQueryException
  {
    int i = child.kind;
    switch (i)
    {
    case 8:
    case 9:
    case 22:
    case 23:
    case 26:
    case 31:
    case 32:
    case 33:
    case 34:
    case 35:
    case 1:
    case 2:
    case 3:
      // The list is created with the first accepted child, so children stays null for a node
      // without any. Accepted children keep their insertion order, and duplicates are not checked.
      if (this.children == null)
        this.children = new com.valsalia.global.ObjectArrayList();
      this.children.add(child);
      return;
    }
    // Any kind not listed above ends here with error code "3".
    throw new XQueryException(2, "3", getDisplayName() + " doesn't allow sub " + child.getDisplayName());
  }

  /**
   * Strings go through XmlUtil.writeString and the list through writeObject. Any change to the
   * order or to a field's type must be made in readState as well.
   */
  private synchronized void writeState(ObjectOutputStream out)
    throws IOException
  {
    out.writeBoolean(this.isAbstract);
    out.writeInt(this.blockFlags);
    XmlUtil.writeString(out, this.typeName);
    XmlUtil.writeString(out, this.name);
    out.writeBoolean(this.isFixed);
    out.writeInt(this.formFlags);
    XmlUtil.writeString(out, this.idValue);
    out.writeBoolean(this.hasWildcardTarget);
    XmlUtil.writeString(out, this.targetNamespace);
    XmlUtil.writeString(out, this.valueConstraint);
    XmlUtil.writeString(out, this.baseType);
    out.writeObject(this.children);
  }

  /**
   * Reads in exactly the order of writeState; a mismatch would shift every later field.
   */
  private synchronized void readState(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
    this.isAbstract = in.readBoolean();
    this.blockFlags = in.readInt();
    this.typeName = XmlUtil.readString(in);
    this.name = XmlUtil.readString(in);
    this.isFixed = in.readBoolean();
    this.formFlags = in.readInt();
    this.idValue = XmlUtil.readString(in);
    this.hasWildcardTarget = in.readBoolean();
    this.targetNamespace = XmlUtil.readString(in);
    this.valueConstraint = XmlUtil.readString(in);
    this.baseType = XmlUtil.readString(in);
    this.children = ((com.valsalia.global.ObjectArrayList)in.readObject());
  }
}
