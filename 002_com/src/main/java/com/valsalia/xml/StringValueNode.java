/*
 * Schema component created with code 24 that holds a single string value set through key 30 and
 * accepts no children. Its transient value and components fields are written after the default
 * fields and restored in the same order on reading.
 */
package com.valsalia.xml;

import com.valsalia.collect.ObjectList;

class StringValueNode
    extends SchemaComponent
{
  protected transient String value;
  transient ObjectList components;

  protected StringValueNode(Context context) throws XmlException
  {
    super(context, 24);
  }

  protected void setStringValue(int i,
                                String s) throws XmlException
  {
    // Only key 30 sets value. Other keys are ignored.
    switch (i)
    {
      case 30:
        value = s;
        break;

      default:
        break;
    }

  }

  /**
   * Every child is rejected with error "3", whatever its code.
   */
  protected void addChild(SchemaComponent schemacomponent) throws XmlException
  {
    throw new XmlException(2, "3",
                           getName() + " doesn't allow sub " +
                           schemacomponent.getName());
  }

  /**
   * The value is written first and components second. readState must read them in this order.
   */
  private synchronized void writeState(java.io.ObjectOutputStream out) throws
      java.io.IOException
  {
    XmlUtil.writeNullableString(out, value);
    out.writeObject(components);
  }

  private synchronized void readState(java.io.ObjectInputStream in) throws
      java.io.IOException,
      ClassNotFoundException
  {
    value = XmlUtil.readNullableString(in);
    components = (ObjectList) in.
        readObject();
  }

  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException
  {
    out.defaultWriteObject();
    writeState(out);
  }

  /**
   * Default fields are restored before readState reads the two transient fields.
   */
  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    readState(in);
  }

}
