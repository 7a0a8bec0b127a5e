/*
 * Schema component created with code 7 that keeps a string label, an int number, and at most one
 * annotation child and one simple-component child. The generic setter callbacks and addChild fill
 * these fields. Because every field is transient, the custom serialization hooks write them after
 * the default fields and read them back in the same order.
 */
package com.valsalia.xml;

class ClauseNode
    extends SchemaComponent
{
  protected transient String label;
  protected transient int number;
  protected transient Annotation annotation;
  protected transient SimpleComponent simpleComponent;

  protected ClauseNode(Context context) throws XmlException
  {
    super(context, 7);
  }

  protected void setStringValue(int i,
                                String s) throws XmlException
  {
    // Only key 2 is stored. Any other key is ignored without an error.
    switch (i)
    {
      case 2:
        label = s;
        break;

      default:
        break;
    }

  }

  protected void setIntValue(int i,
                             int j) throws XmlException
  {
    // Only key 17 sets number. Other keys are ignored.
    switch (i)
    {
      case 17:
        number = j;
        break;

      default:
        break;
    }

  }

  protected void addChild(SchemaComponent schemacomponent) throws XmlException
  {
    // Children are dispatched by component code: 23 fills annotation and 13 fills simpleComponent.
    // A second child of either code throws error "1" before assignment, so the first child stays
    // in place. Any other code throws error "3".
    switch (schemacomponent.code)
    {
      case 23:
        if ( annotation != null )
        {
          throw new XmlException( 2, "1",
                                 getName() + " doesn't allow more than one " +
                                 schemacomponent.getName() );
        }
        annotation = (Annotation) schemacomponent;
        break;

      case 13:
        if ( simpleComponent != null )
        {
          throw new XmlException( 2, "1",
                                 getName() + " doesn't allow more than one " +
                                 schemacomponent.getName() );
        }
        simpleComponent = (SimpleComponent) schemacomponent;
        break;

      default:
        throw new XmlException(2, "3",
                               getName() + " doesn't allow sub " +
                               schemacomponent.getName());
    }

  }

  /**
   * The order label, number, annotation, simpleComponent must match readState.
   */
  private synchronized void writeState(java.io.ObjectOutputStream out) throws
      java.io.IOException
  {
    XmlUtil.writeNullableString(out, label);
    out.writeInt(number);
    out.writeObject(annotation);
    out.writeObject(simpleComponent);
  }

  private synchronized void readState(java.io.ObjectInputStream in) throws
      java.io.IOException,
      ClassNotFoundException
  {
    label = XmlUtil.readNullableString(in);
    number = in.readInt();
    annotation = (Annotation) in.readObject();
    simpleComponent = (SimpleComponent) in.readObject();
  }

  /**
   * defaultWriteObject must run before writeState so that readObject's defaultReadObject meets the
   * same stream layout before the transient state follows.
   */
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException
  {
    out.defaultWriteObject();
    writeState(out);
  }

  /**
   * Mirrors writeObject: default fields first, then readState restores the transient fields that
   * defaultReadObject leaves unset.
   */
  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    readState(in);
  }

}
