/*
 * Schema component created with code 35 that records prefix, namespaceUri and version strings from
 * keyed setter calls and accepts a single annotation child as body. Since all four fields are
 * transient, writeObject and readObject move them explicitly after the default fields, and
 * writeState and readState must keep the same order.
 */
package com.valsalia.xml;

class NamedNode
    extends SchemaComponent
{

  protected transient String prefix;
  protected transient String namespaceUri;
  protected transient String version;
  protected transient Annotation body;

  protected NamedNode(Context context) throws XmlException
  {
    super(context, 35);
  }

  protected void setStringValue(int i,
                                String s) throws XmlException
  {
    // Keys 2, 20 and 44 map to prefix, namespaceUri and version. Every other key returns without
    // changing anything. The mix of break and return here has the same effect, because nothing
    // follows the switch.
    switch (i)
    {
      case 2:
        prefix = s;
        break;

      case 20:
        namespaceUri = s;
        break;

      case 44:
        version = s;
        return;
      default:
        return;
    }
  }

  protected void addChild(SchemaComponent schemacomponent) throws XmlException
  {
    // Only code 23 is accepted. A second annotation throws error "1" and leaves the existing body
    // untouched. Any other code throws error "3".
    switch (schemacomponent.code)
    {
      case 23:
        if ( body != null )
        {
          throw new XmlException( 2, "1",
                                 getName() + " doesn't allow more than one " +
                                 schemacomponent.getName() );
        }
        body = (Annotation) schemacomponent;
        return;
      default:
        throw new XmlException(2, "3",
                               getName() + " doesn't allow sub " +
                               schemacomponent.getName());
    }
  }

  /**
   * The order prefix, namespaceUri, version, body must match readState.
   */
  private synchronized void writeState(java.io.ObjectOutputStream out) throws
      java.io.IOException
  {
    XmlUtil.writeNullableString(out, prefix);
    XmlUtil.writeNullableString(out, namespaceUri);
    XmlUtil.writeNullableString(out, version);
    out.writeObject(body);
  }

  private synchronized void readState(java.io.ObjectInputStream in) throws
      java.io.IOException,
      ClassNotFoundException
  {
    prefix = XmlUtil.readNullableString(in);
    namespaceUri = XmlUtil.readNullableString(in);
    version = XmlUtil.readNullableString(in);
    body = (Annotation) in.readObject();
  }

  /**
   * The default fields come first so that readObject can call defaultReadObject before readState
   * consumes the explicit strings and body.
   */
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException
  {
    out.defaultWriteObject();
    writeState(out);
  }

  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    readState(in);
  }

}
