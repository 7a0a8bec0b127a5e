/*
 * Schema component created with code 3 that describes a step through keyed string and int setters
 * and typed children. Boolean settings are parsed from strings, and enabled defaults to true.
 * addChild sorts children by code into two growable lists and four single-occupancy slots,
 * rejecting duplicates and unknown codes. The thirteen transient fields travel through custom
 * serialization after the default fields.
 */
package com.valsalia.xml;

import com.valsalia.collect.ObjectList;

class StepNode
    extends SchemaComponent
{
  protected transient boolean distinct;
  protected transient int minCount;
  protected transient int maxCount;
  protected transient String localName;
  protected transient boolean ordered;
  protected transient String namespaceUri;
  protected transient boolean enabled;
  protected transient Annotation predicate;
  protected transient SchemaComponent content8;
  protected transient SchemaComponent valueExpr;
  protected transient ObjectList items;
  protected transient XsdAttributeDecl typeDecl;
  protected transient ObjectList extras;

  protected StepNode(Context context) throws XmlException
  {
    super(context, 3);
    // enabled starts true, so a step stays enabled unless key 15 parses to false. Deserialization
    // overwrites it from the stream.
    enabled = true;
  }

  protected void setStringValue(int i,
                                String s) throws XmlException
  {
    // Keys 11, 14 and 15 are parsed with BooleanParser, and keys 2 and 5 are stored as given.
    // Unknown keys are ignored.
    switch (i)
    {
      case 2:
        localName = s;
        break;

      case 11:
        distinct = BooleanParser.parseBoolean(s);
        break;

      case 14:
        ordered = BooleanParser.parseBoolean(s);
        break;

      case 5:
        namespaceUri = s;
        break;

      case 15:
        enabled = BooleanParser.parseBoolean(s);
        break;

      default:
        break;
    }
    return;
  }

  protected void setIntValue(int i,
                             int j) throws XmlException
  {
    // Keys 12 and 13 store the counts as given. Other keys are ignored.
    switch (i)
    {
      case 12:
        minCount = j;
        break;

      case 13:
        maxCount = j;
        break;

      default:
        break;
    }
  }

  protected void addChild(SchemaComponent schemacomponent) throws XmlException
  {
    switch (schemacomponent.code)
    {
      // Codes 1 and 8 collect in items in arrival order. The list is created on first use, so it
      // stays null when no such child arrives.
      case 1:
      case 8:
        if ( items == null )
        {
          items = new ObjectList();
        }
        items.add(schemacomponent);
        break;
      // Codes 4, 6 and 7 share the one content8 slot. For example, a code-4 child followed by a
      // code-7 child throws error "1".
      case 4:
      case 6:
      case 7:
        if ( content8 != null )
        {
          throw new XmlException( 2, "1",
                                 getName() + " doesn't allow more than one " +
                                 schemacomponent.getName() );
        }
        content8 = schemacomponent;
        break;
      // Codes 9 to 12 likewise share the single valueExpr slot.
      case 9:
      case 10:
      case 11:
      case 12:
        if ( valueExpr != null )
        {
          throw new XmlException( 2, "1",
                                 getName() + " doesn't allow more than one " +
                                 schemacomponent.getName() );
        }
        valueExpr = schemacomponent;
        break;

      // The child must be an XsdAttributeDecl, or the cast throws ClassCastException.
      case 14:
        if ( typeDecl != null )
        {
          throw new XmlException( 2, "1",
                                 getName() + " doesn't allow more than one " +
                                 schemacomponent.getName() );
        }
        typeDecl = (XsdAttributeDecl) schemacomponent;
        break;

      case 23:
        if ( predicate != null )
        {
          throw new XmlException( 2, "1",
                                 getName() + " doesn't allow more than one " +
                                 schemacomponent.getName() );
        }
        predicate = (Annotation) schemacomponent;
        break;

      // Code 21 children accumulate in extras, which is lazily created like items.
      case 21:
        if ( extras == null )
        {
          extras = new ObjectList();
        }
        extras.add(schemacomponent);
        break;
      // Any code not listed above throws error "3".
      default:
        throw new XmlException(2, "3",
                               getName() + " doesn't allow sub " +
                               schemacomponent.getName());
    }
    return;
  }

  /**
   * These thirteen fields are written in a fixed order. readState must read the same types in
   * the same order, so a new field goes at the same position in both.
   */
  private synchronized void writeState(java.io.ObjectOutputStream out) throws
      java.io.IOException
  {
    out.writeBoolean(distinct);
    out.writeInt(minCount);
    out.writeInt(maxCount);
    XmlUtil.writeNullableString(out, localName);
    out.writeBoolean(ordered);
    XmlUtil.writeNullableString(out, namespaceUri);
    out.writeBoolean(enabled);
    out.writeObject(predicate);
    out.writeObject(content8);
    out.writeObject(valueExpr);
    out.writeObject(items);
    out.writeObject(typeDecl);
    out.writeObject(extras);
  }

  private synchronized void readState(java.io.ObjectInputStream in) throws
      java.io.IOException,
      ClassNotFoundException
  {
    distinct = in.readBoolean();
    minCount = in.readInt();
    maxCount = in.readInt();
    localName = XmlUtil.readNullableString(in);
    ordered = in.readBoolean();
    namespaceUri = XmlUtil.readNullableString(in);
    enabled = in.readBoolean();
    predicate = (Annotation) in.readObject();
    content8 = (SchemaComponent) in.readObject();
    valueExpr = (SchemaComponent) in.readObject();
    // items and extras come back null when they were null on writing, so readers must still check
    // for null.
    items = (ObjectList) in.readObject();
    typeDecl = (XsdAttributeDecl) in.readObject();
    extras = (ObjectList) in.readObject();
  }

  /**
   * Default fields go first, matching the defaultReadObject call that readObject makes before
   * readState.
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
