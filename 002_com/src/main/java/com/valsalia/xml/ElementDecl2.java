/*
 * Holds one schema declaration with code 2 and its occurrence, naming, layout and value settings.
 * setStringValue parses text attributes by code and setIntValue stores integer ones. addChild
 * collects allowed nested components and at most one annotation. The fields are transient and are
 * carried by writeFields and readFields, which must list them in the same order.
 */
package com.valsalia.xml;

import com.valsalia.collect.ObjectList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ElementDecl2 extends SchemaComponent {
  protected transient boolean mixed;
  protected transient int order;
  protected transient String name;
  protected transient int minOccurs;
  protected transient String namespace;
  protected transient int width;
  protected transient String prefix;
  protected transient int maxOccurs;
  protected transient int depth;
  protected transient String label;
  protected transient boolean fixed;
  protected transient String defaultValue;
  protected transient ObjectList facets;
  protected transient String pattern;
  protected transient String documentation;
  protected transient Annotation annotation;
  protected transient ObjectList children;

  protected ElementDecl2(Context context) throws XmlException {
    super(context, 2);
  }

  /**
   * Codes not listed here are ignored. A repeated code overwrites the earlier value, except code
   * 43, which accumulates.
   */
  protected void setStringValue(int attributeType, String value) throws XmlException {
    switch (attributeType) {
    case 2: this.prefix = value; break;
    case 1: this.name = value; break;
    case 5: this.label = value; break;
    case 3: this.namespace = value; break;
    // The text "unbounded" is stored as -1. Any other text must parse as a non-negative int, so
    // "3" gives 3, while an unparsable value comes back as whatever BooleanParser throws.
    case 18: {
      if (value.equals("unbounded"))
        this.maxOccurs = -1; 
      else
        this.maxOccurs = BooleanParser.parseNonNegativeInt(value);
      break;
    }
    // Depth goes through the same non-negative parse as maxOccurs, but it has no "unbounded" case.
    case 19: this.depth = BooleanParser.parseNonNegativeInt(value); break;
    case 6: this.defaultValue = normalizeValue(value); break;
    case 42: this.fixed = BooleanParser.parseBoolean(value); break;
    // Each code-43 value is normalized and appended, so facets keep their arrival order. The list
    // stays null until the first one arrives.
    case 43: {
      if (facets==null)
        facets = new ObjectList();
      facets.add(normalizeValue(value));
      break;
    }
    case 7: this.pattern = value; break;
    case 8: this.documentation = normalizeValue(value); break;
    case 11: this.mixed = BooleanParser.parseBoolean(value); break;
    }
  }

  /**
   * Only codes 4 (width), 12 (order) and 13 (minOccurs) are stored here; other codes are dropped.
   */
  protected void setIntValue(int attributeType, int value) throws XmlException {
    switch (attributeType) {
    case 4: this.width = value; break;
    case 12: this.order = value; break;
    case 13: this.minOccurs = value; break;
    }
  }

  protected void addChild(SchemaComponent child) throws XmlException {
    switch (child.code) {
    // Children with these six codes share one list in arrival order. The list is null until the
    // first such child arrives.
    case 3: case 15: case 16: case 17: case 20: case 26: {
      if (children==null) {
        children = new ObjectList();
      }
      children.add(child);
      break;
    }
    // Only one annotation (code 23) is allowed; a second one throws error "1". Any code not
    // accepted here throws error "3".
    case 23: {
      if (annotation==null) {
        annotation = (Annotation)child;
        break;
      }
      throw new XmlException(2, "1",
                             getName()+" doesn't allow more than one "+child.getName());
    }
    default:
      throw new XmlException(2, "3",
                             getName()+" doesn't allow sub "+child.getName());
    }
  }

  /**
   * This order is a format: it is primitives and nullable strings interleaved, then the object
   * fields. Any field added must go at the same point in readFields.
   */
  private synchronized void writeFields(ObjectOutputStream out) throws IOException {
    out.writeBoolean(mixed);
    out.writeInt(order);
    XmlUtil.writeNullableString(out,name);
    out.writeInt(minOccurs);
    XmlUtil.writeNullableString(out,namespace);
    out.writeInt(width);
    XmlUtil.writeNullableString(out,prefix);
    out.writeInt(maxOccurs);
    out.writeInt(depth);
    XmlUtil.writeNullableString(out,label);
    out.writeBoolean(fixed);
    XmlUtil.writeNullableString(out,defaultValue);
    out.writeObject(facets);
    XmlUtil.writeNullableString(out,pattern);
    XmlUtil.writeNullableString(out,documentation);
    out.writeObject(annotation);
    out.writeObject(children);
  }

  private synchronized void readFields(ObjectInputStream in) throws IOException, ClassNotFoundException {
    mixed = in.readBoolean();
    order = in.readInt();
    name = XmlUtil.readNullableString(in);
    minOccurs = in.readInt();
    namespace = XmlUtil.readNullableString(in);
    width = in.readInt();
    prefix = XmlUtil.readNullableString(in);
    maxOccurs = in.readInt();
    depth = in.readInt();
    label = XmlUtil.readNullableString(in);
    fixed = in.readBoolean();
    defaultValue = XmlUtil.readNullableString(in);
    facets = (ObjectList) in.readObject();
    pattern = XmlUtil.readNullableString(in);
    documentation = XmlUtil.readNullableString(in);
    annotation = (Annotation) in.readObject();
    children = (ObjectList) in.readObject();
  }
}
