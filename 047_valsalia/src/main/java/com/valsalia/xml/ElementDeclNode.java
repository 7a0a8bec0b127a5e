/*
 * Collects the attributes and children of a schema node created with kind 16. These are an id, a
 * name, a resolved type name, at most one annotation, at most one particle as content, and any
 * number of kind-19 children. Properties arrive by integer code; addChild rejects a second value
 * for a single slot and any other kind. writeState and readState stream the same six values in the
 * same order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ElementDeclNode extends SchemaComponent
{
  protected transient String idValue;
  protected transient String nameValue;
  protected transient String typeName;
  transient AnnotationNode annotation;
  transient ParticleNode content;
  transient com.valsalia.global.ObjectArrayList children;

  protected ElementDeclNode(com.valsalia.xml.ComplexTypeNode parent)
    throws XQueryException
  {
    super(parent, 16);
  }

  @Override
  protected void setStringProperty(int property, String value)
    throws XQueryException
  {
    // Unknown property codes are ignored.
    switch (property) { case 2:
      this.idValue = value; break;
    case 6:
      this.typeName = resolveName(value); break;
    case 5:
      this.nameValue = value;
    }
  }

  @Override
  protected void addChild(SchemaComponent child) throws XQueryException
  {
    int i = child.kind;
    switch (i)
    {
    case 18:
      // A second kind-18 child throws error "1", and the first stays in place.
      if (this.content != null)
        throw new XQueryException(2, "1", getDisplayName() + " doesn't allow more than one " + child.getDisplayName());
      this.content = ((ParticleNode)child);
      break;
    case 19:
      // Created lazily, so children remains null when no kind-19 child was added.
      if (this.children == null)
        this.children = new com.valsalia.global.ObjectArrayList();
      this.children.add(child);
      break;
    case 23:
      // A second annotation is rejected the same way as a second content particle.
      if (this.annotation != null)
        throw new XQueryException(2, "1", getDisplayName() + " " + this.nameValue + " doesn't allow more than one " + child.getDisplayName());
      this.annotation = ((AnnotationNode)child);
      break;
    // These messages include nameValue, which is still null if the name property has not been set
    // yet.
    default:
      throw new XQueryException(2, "3", getDisplayName() + " " + this.nameValue + " doesn't allow sub " + child.getDisplayName());
    }
  }

  private synchronized void writeState(ObjectOutputStream out)
    throws IOException
  {
    XmlUtil.writeString(out, this.idValue);
    XmlUtil.writeString(out, this.nameValue);
    XmlUtil.writeString(out, this.typeName);
    out.writeObject(this.annotation);
    out.writeObject(this.content);
    out.writeObject(this.children);
  }

  /**
   * Must read in the same order that writeState writes.
   */
  private synchronized void readState(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
    this.idValue = XmlUtil.readString(in);
    this.nameValue = XmlUtil.readString(in);
    this.typeName = XmlUtil.readString(in);
    this.annotation = ((AnnotationNode)in.readObject());
    this.content = ((ParticleNode)in.readObject());
    this.children = ((com.valsalia.global.ObjectArrayList)in.readObject());
  }
}
