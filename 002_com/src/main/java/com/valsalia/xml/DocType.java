/*
 * Holds a document type declaration: the root name, an optional external id array, an external
 * subset, and an internal subset list. writeSql emits these as a DOCTYPE markup line into a
 * TextWriter. Serialization writes the transient fields by hand in a fixed order.
 */
package com.valsalia.xml;

import com.valsalia.collect.ObjectList;
import com.valsalia.collect.TextWriter;
import com.valsalia.concurrent.ChunkBuffer;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

class DocType implements XmlWritable, Serializable
{
  transient String rootName;
  transient String[] externalIds;
  transient XmlDeclaration externalSubset;
  transient ObjectList internalSubset;

  public void writeSql(ChunkBuffer bufer, TextWriter tw, String indentation)
      throws SQLException
  {
    tw.write("<!DOCTYPE");
    tw.append(' ');
    tw.write(rootName);

    // The external id part is left out entirely when externalIds is null.
    if (externalIds != null)
    {
      XmlUtil.writeExternalId(tw, externalIds);
    }

    // The internal subset is written through XmlUtil.writeValue and wrapped in brackets, but only
    // when the list is present.
    if (internalSubset != null)
    {
      tw.append('[');
      XmlUtil.writeValue(bufer, tw, internalSubset, indentation);
      tw.append(']');
    }

    tw.append('>');
    // The output is flushed only after the closing '>' is written, so the whole declaration goes
    // through flushText in one call.
    XmlUtil.flushText(bufer, tw, indentation);
  }

  private synchronized void writeState(ObjectOutputStream oos) throws IOException
  {
    XmlUtil.writeNullableString(oos, rootName);
    oos.writeObject(externalIds);
    oos.writeObject(externalSubset);
    oos.writeObject(internalSubset);
  }

  private synchronized void readState(ObjectInputStream ois)
                            throws IOException, ClassNotFoundException
  {
    // Reads the fields in the same order writeState writes them: rootName, externalIds,
    // externalSubset, internalSubset.
    rootName = XmlUtil.readNullableString(ois);
    externalIds = (String[])ois.readObject();
    externalSubset = (XmlDeclaration)ois.readObject();
    internalSubset = (ObjectList)ois.readObject();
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
