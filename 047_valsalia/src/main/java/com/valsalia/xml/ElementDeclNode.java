package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Schema component with kind 16. Its fields are transient and carried by writeState and readState.
 */
class ElementDeclNode extends SchemaComponent
{
  protected transient String idValue;
  protected transient String nameValue;
  protected transient String typeName;
  transient AnnotationNode annotation;
  transient ParticleNode content;
  transient com.valsalia.global.ObjectArrayList children;

  protected ElementDeclNode(com.valsalia.xml.ComplexTypeNode paramComplexTypeNode)
    throws XQueryException
  {
    super(paramComplexTypeNode, 16);
  }

  /**
   * Only code 6 is resolved through resolveName. Unknown codes are ignored.
   */
  @Override
  protected void setStringProperty(int paramInt, String paramString)
    throws XQueryException
  {
    switch (paramInt) { case 2:
      this.idValue = paramString; break;
    case 6:
      this.typeName = resolveName(paramString); break;
    case 5:
      this.nameValue = paramString;
    }
  }

  /**
   * At most one content particle (18) and one annotation (23), with a second of either rejected
   * with code "1". Kind 19 may repeat and keeps its order. Anything else is rejected with code
   * "3".
   */
  @Override
  protected void addChild(SchemaComponent paramSchemaComponent) throws XQueryException
  {
    int i = paramSchemaComponent.kind;
    switch (i)
    {
    case 18:
      if (this.content != null)
        throw new XQueryException(2, "1", getDisplayName() + " doesn't allow more than one " + paramSchemaComponent.getDisplayName());
      this.content = ((ParticleNode)paramSchemaComponent);
      break;
    case 19:
      if (this.children == null)
        this.children = new com.valsalia.global.ObjectArrayList();
      this.children.add(paramSchemaComponent);
      break;
    case 23:
      if (this.annotation != null)
        throw new XQueryException(2, "1", getDisplayName() + " " + this.nameValue + " doesn't allow more than one " + paramSchemaComponent.getDisplayName());
      this.annotation = ((AnnotationNode)paramSchemaComponent);
      break;
    default:
      throw new XQueryException(2, "3", getDisplayName() + " " + this.nameValue + " doesn't allow sub " + paramSchemaComponent.getDisplayName());
    }
  }

  /**
   * The field order here must match readState exactly.
   */
  private synchronized void writeState(ObjectOutputStream paramObjectOutputStream)
    throws IOException
  {
    XmlUtil.writeString(paramObjectOutputStream, this.idValue);
    XmlUtil.writeString(paramObjectOutputStream, this.nameValue);
    XmlUtil.writeString(paramObjectOutputStream, this.typeName);
    paramObjectOutputStream.writeObject(this.annotation);
    paramObjectOutputStream.writeObject(this.content);
    paramObjectOutputStream.writeObject(this.children);
  }

  private synchronized void readState(ObjectInputStream paramObjectInputStream)
    throws IOException, ClassNotFoundException {
    this.idValue = XmlUtil.readString(paramObjectInputStream);
    this.nameValue = XmlUtil.readString(paramObjectInputStream);
    this.typeName = XmlUtil.readString(paramObjectInputStream);
    this.annotation = ((AnnotationNode)paramObjectInputStream.readObject());
    this.content = ((ParticleNode)paramObjectInputStream.readObject());
    this.children = ((com.valsalia.global.ObjectArrayList)paramObjectInputStream.readObject());
  }
}
