/*
 * Holds a leaf schema component with code 25 that carries only a value (code 30) and a language
 * (code 31); it rejects every child.
 */
package com.valsalia.xml;

import com.valsalia.collect.ObjectList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class SimpleElement extends SchemaComponent {
  protected transient String value;
  protected transient String lang;
  transient ObjectList extras;

  protected SimpleElement(Context context) throws XmlException {
    super(context, 25);
  }

  /**
   * Other codes are ignored, and a repeated code overwrites the earlier value.
   */
  protected void setStringValue(int attributeType, String value) throws XmlException {
    switch (attributeType) {
    case 30: this.value = value; break;
    case 31: this.lang = value; break;
    }
  }

  /**
   * Every child is refused with error "3", whatever its code.
   */
  protected void addChild(SchemaComponent child) throws XmlException {
    throw new XmlException(2, "3", getName()+" doesn't allow sub "+child.getName());
  }

  /**
   * The fields are transient; readFields must read value, lang and extras in this same order.
   */
  private synchronized void writeFields(ObjectOutputStream out) throws IOException {
    XmlUtil.writeNullableString(out,value);
    XmlUtil.writeNullableString(out,lang);
    out.writeObject(extras);
  }

  private synchronized void readFields(ObjectInputStream in) throws IOException, ClassNotFoundException {
    value = XmlUtil.readNullableString(in);
    lang = XmlUtil.readNullableString(in);
    extras = (ObjectList) in.readObject();
  }
}
