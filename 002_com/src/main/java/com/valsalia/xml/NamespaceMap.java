/*
 * Keeps a node's attributes both in insertion order, in a growable array, and by name, in a map
 * whose IndexedValue entries pair each attribute with its array position. addAttribute is the only
 * path that fills both structures. It rejects duplicate names before touching the array, so the
 * two stay consistent. getDefaultNamespace reads the xmlns entry through the same map.
 */
package com.valsalia.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>节点属性集合。</p>
 */
public final class NamespaceMap
    extends XmlElementBase
{
  /**
   * Maps each attribute's element name to an IndexedValue holding its index in attributes.
   */
  transient Map attributesByName;
  transient int size = 0;

  /**
   * Slots from size upward are null, so callers of getAttributes should stop at size rather than
   * the array length.
   */
  transient NamespaceBinding[] attributes;

  public NamespaceMap(XmlName name) throws XmlException
  {
    super(name);
    // Starts with capacity 4. The capacity doubles when full.
    this.attributes = new NamespaceBinding[ 4];
    attributesByName = new HashMap();
    size = 0;
  }

  public final NamespaceBinding[] getAttributes()
  {
    return attributes;
  }

  public final int size()
  {
    return size;
  }

  public final IndexedValue getAttributeByName(String name)
  {
    return (IndexedValue) attributesByName.get(name);
  }

  /**
   * The default value this attribute list declares for xmlns, the element's default namespace;
   * null when it declares none.
   */
  public final String getDefaultNamespace()
  {
    IndexedValue iv = getAttributeByName("xmlns");
    return iv == null ? null : ((NamespaceBinding) iv.getValue()).getDefaultValue();
  }

  public final NamespaceBinding getAttributeAt(int index)
  {
    // Only indexes below size hold attributes. The array bound is the only check.
    return attributes[index];
  }

  public final void addAttribute(NamespaceBinding attribute) throws
      XmlException
  {
    // The entry records the index the attribute is about to take, which is the current size.
    IndexedValue entry = new IndexedValue(size, attribute);
    Object old;
    if ( ( old = this.attributesByName.put(attribute.
        getElementName(), entry)) != null)
    {
      // put already replaced the entry, so the previous one is put back before throwing. The map
      // and the array are then unchanged by the failed call.
      this.attributesByName.put(attribute.getElementName(), old); // 重置回原先赋值。
      throw new XmlException(2,
                             "err:XQDY0025",
                             "attribute '" + attribute.getElementName() +
                             "' is already defined for element '" +
                             getLocalName() + "'."
                             );
    }
    if ( size >= attributes.length )
    {
      // Example: with size 4 and length 4, a fifth attribute copies into a new array of length 8.
      NamespaceBinding[] newArray = new NamespaceBinding[size * 2];
      System.arraycopy(this.attributes, 0, newArray, 0, this.size);
      this.attributes = newArray;
    }
    this.attributes[size++] = attribute;
  }

  /**
   * The write order is attributes, map, size. readAttributes must read in that same order.
   */
  private synchronized void writeAttributes(java.io.ObjectOutputStream out) throws
      java.io.IOException
  {
    out.writeObject(attributes);
    out.writeObject(attributesByName);
    out.writeInt(size);
  }

  private synchronized void readAttributes(java.io.ObjectInputStream in) throws
      java.io.IOException,
      ClassNotFoundException
  {
    attributes = (NamespaceBinding[]) in.readObject();
    attributesByName = (Map) in.readObject();
    size = in.readInt();
  }

}
