package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Schema component with kind 30. Its fields are transient, so writeState and readState carry them.
 */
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
  transient boolean hasWildcardTarget;

  protected ComplexTypeNode(com.valsalia.xml.ComplexTypeNode paramComplexTypeNode)
    throws XQueryException
  {
    super(paramComplexTypeNode, 30);
  }

  /**
   * Only code 36 is resolved through resolveName; the others are stored raw. Unknown codes are
   * ignored.
   */
  @Override
  protected void setStringProperty(int paramInt, String paramString)
    throws XQueryException
  {
    switch (paramInt) { case 26:
      this.name = paramString; break;
    case 39:
      this.valueConstraint = paramString; break;
    case 31:
      this.baseType = paramString; break;
    case 2:
      this.idValue = paramString; break;
    case 36:
      this.typeName = resolveName(paramString); break;
    // With a schema root, null marks a wildcard and is stored as null. An empty string is
    // accepted, and any other value must equal the root's target namespace. Without a root, null
    // is stored as "".
    case 7:
      if (schemaRoot != null) {
        if (paramString == null)
          this.hasWildcardTarget = true;
        else if ((paramString.length() > 0) && (!paramString.equals(schemaRoot.targetNamespace)))
        {
          throw new XQueryException(2, "err:XQST0058", "value should be " + schemaRoot.targetNamespace + ", but met " + paramString);
        }
      }
      else if (paramString == null) {
        paramString = "";
      }
      this.targetNamespace = paramString;
    }
  }

  /**
   * Flags 37 and 34 are true only for the value 1. Unknown codes are ignored.
   */
  @Override
  protected void setIntProperty(int paramInt1, int paramInt2)
    throws XQueryException
  {
    switch (paramInt1) { case 37:
      this.isFixed = (paramInt2 == 1);
      break;
    case 34:
      this.isAbstract = (paramInt2 == 1);
      break;
    case 38:
      this.formFlags = paramInt2;
      break;
    case 35:
      this.blockFlags = paramInt2; }
  }

  /**
   * The listed kinds are kept in arrival order in a list created on first use. Any other kind is
   * rejected with code "3".
   */
  @Override
  protected void addChild(SchemaComponent paramSchemaComponent) throws XQueryException
  {
    int i = paramSchemaComponent.kind;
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
      if (this.children == null)
        this.children = new com.valsalia.global.ObjectArrayList();
      this.children.add(paramSchemaComponent);
      return;
    }
    throw new XQueryException(2, "3", getDisplayName() + " doesn't allow sub " + paramSchemaComponent.getDisplayName());
  }

  /**
   * The field order here must match readState exactly, or every field after the first mismatch
   * reads wrongly.
   */
  private synchronized void writeState(ObjectOutputStream paramObjectOutputStream)
    throws IOException
  {
    paramObjectOutputStream.writeBoolean(this.isAbstract);
    paramObjectOutputStream.writeInt(this.blockFlags);
    XmlUtil.writeString(paramObjectOutputStream, this.typeName);
    XmlUtil.writeString(paramObjectOutputStream, this.name);
    paramObjectOutputStream.writeBoolean(this.isFixed);
    paramObjectOutputStream.writeInt(this.formFlags);
    XmlUtil.writeString(paramObjectOutputStream, this.idValue);
    paramObjectOutputStream.writeBoolean(this.hasWildcardTarget);
    XmlUtil.writeString(paramObjectOutputStream, this.targetNamespace);
    XmlUtil.writeString(paramObjectOutputStream, this.valueConstraint);
    XmlUtil.writeString(paramObjectOutputStream, this.baseType);
    paramObjectOutputStream.writeObject(this.children);
  }

  private synchronized void readState(ObjectInputStream paramObjectInputStream)
    throws IOException, ClassNotFoundException {
    this.isAbstract = paramObjectInputStream.readBoolean();
    this.blockFlags = paramObjectInputStream.readInt();
    this.typeName = XmlUtil.readString(paramObjectInputStream);
    this.name = XmlUtil.readString(paramObjectInputStream);
    this.isFixed = paramObjectInputStream.readBoolean();
    this.formFlags = paramObjectInputStream.readInt();
    this.idValue = XmlUtil.readString(paramObjectInputStream);
    this.hasWildcardTarget = paramObjectInputStream.readBoolean();
    this.targetNamespace = XmlUtil.readString(paramObjectInputStream);
    this.valueConstraint = XmlUtil.readString(paramObjectInputStream);
    this.baseType = XmlUtil.readString(paramObjectInputStream);
    this.children = ((com.valsalia.global.ObjectArrayList)paramObjectInputStream.readObject());
  }
}
