/*
 * Holds one text string, which may be null, and returns it from toString. CommentNode extends it.
 * The string is written and read by hand through XmlUtil's nullable-string helpers after the
 * default fields.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class XmlTextNode implements Serializable
{
  /**
   * Transient, so it is kept only through writeState and readState.
   */
  transient String text;

  /**
   * Returns null when the text is null.
   */
  public String toString() {return text;}

  XmlTextNode(String text)
  {
    this.text = text;
  }

  private synchronized void writeState(ObjectOutputStream oos) throws IOException
  {
    XmlUtil.writeNullableString(oos, text);
  }

  private synchronized void readState(ObjectInputStream ois)
                            throws IOException, ClassNotFoundException
  {
    text = XmlUtil.readNullableString(ois);
  }

  private void writeObject(ObjectOutputStream oos) throws IOException
  {
    oos.defaultWriteObject();
    writeState(oos);
  }

  private void readObject(ObjectInputStream ois)
                            throws IOException, ClassNotFoundException
  {
    ois.defaultReadObject();
    readState(ois);
  }
}
