package com.valsalia.xml;

import com.valsalia.global.AbstractObjectList;
import com.valsalia.global.ByteBuilder;
import com.valsalia.global.ByteWritable;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.RenderContext;
import com.valsalia.global.Renderable;
import com.valsalia.global.TextWriter;
import com.valsalia.json.ObjectCodec;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

/**
 * value is null when the sequence is empty, a single bare item, or an AbstractObjectList of items.
 * A single item that is itself an AbstractObjectList is treated as the list.
 */
public class Sequence
  implements Renderable, ByteWritable
{
  // either a single item or an AbstractObjectList of items
  private transient Object value;

  public Object getValue()
  {
    return this.value;
  }

  public void setValue(Object paramObject) {
    this.value = paramObject;
  }

  /**
   * Index 0 returns a bare item. An index past the end returns null instead of throwing.
   */
  public Object getItem(int paramInt) {
    if ((this.value instanceof AbstractObjectList)) {
      AbstractObjectList localAbstractObjectList = (AbstractObjectList)this.value;
      if (localAbstractObjectList.size() > paramInt)
        return localAbstractObjectList.get(paramInt);
    } else if (paramInt == 0) {
      return this.value;
    }
    return null;
  }

  public int size() {
    if ((this.value instanceof AbstractObjectList)) {
      return ((AbstractObjectList)this.value).size();
    }
    return this.value == null ? 0 : 1;
  }

  public Sequence(Object paramObject) {
    this.value = paramObject;
  }

  /**
   * Reads only the value, with the default stream context, so it must mirror serialize.
   */
  protected Sequence(byte[] paramArrayOfByte, int[] paramArrayOfInt) throws SQLException {
    this.value = ByteBuilder.readObject(paramArrayOfByte, paramArrayOfInt, ObjectCodec.getInstance());
  }

  @Override
  public void serialize(ByteBuilder paramByteBuilder)
    throws SQLException
  {
    // The tag byte precedes the value. The byte constructor does not read it, so it must be
    // consumed before that constructor is called.
    paramByteBuilder.writeByte((byte)-92);
    paramByteBuilder.appendObject(this.value, ObjectCodec.getInstance());
  }

  /**
   * toString cannot throw checked exceptions, so a render failure surfaces as an Error.
   */
  @Override
  public String toString()
  {
    TextWriter localTextWriter = new TextWriter();
    try {
      appendTo(null, localTextWriter, null);
    } catch (SQLException localSQLException) {
      throw new Error(localSQLException.getMessage());
    }
    return localTextWriter.toString();
  }

  @Override
  public void appendTo(RenderContext paramRenderContext, TextWriter paramTextWriter, String paramString)
    throws SQLException
  {
    if (this.value != null)
      XmlUtil.appendValue(paramRenderContext, paramTextWriter, this.value, paramString);
  }

  /**
   * value is transient, so the sequence's state is carried by this pair of methods.
   */
  private synchronized void writeObjectState(ObjectOutputStream paramObjectOutputStream)
    throws IOException
  {
    paramObjectOutputStream.writeObject(this.value);
  }

  private synchronized void readObjectState(ObjectInputStream paramObjectInputStream)
    throws IOException, ClassNotFoundException {
    this.value = paramObjectInputStream.readObject();
  }

  /**
   * Matching is by identity, and only the first match is removed. A list emptied this way becomes
   * null, while a list with one item left stays a list.
   */
  public void removeItem(Object paramObject) {
    if (this.value == paramObject) {
      this.value = null;
    } else {
      if (!(this.value instanceof AbstractObjectList))
        return;
      AbstractObjectList localAbstractObjectList = (AbstractObjectList)this.value;
      for (int i = 0; i < localAbstractObjectList.size(); i++) {
        if (localAbstractObjectList.get(i) == paramObject) {
          localAbstractObjectList.deleteAt(i);
          break;
        }
      }
      if (localAbstractObjectList.size() == 0)
        this.value = null;
    }
  }

  /**
   * The first item is stored bare. The second promotes it to a list of capacity 2, keeping the
   * order.
   */
  public void appendItem(Object paramObject) {
    if (this.value == null) {
      this.value = paramObject;
    } else {
      AbstractObjectList localAbstractObjectList;
      if ((this.value instanceof AbstractObjectList)) {
        localAbstractObjectList = (AbstractObjectList)this.value;
      } else {
        localAbstractObjectList = new ObjectArrayList(2);
        localAbstractObjectList.add(this.value);
        this.value = localAbstractObjectList;
      }
      localAbstractObjectList.add(paramObject);
    }
  }

  /**
   * Index 0 on an empty sequence stores the item bare. Otherwise the sequence becomes a list, and
   * the index goes to insert unchecked.
   */
  public void insertItem(int paramInt, Object paramObject) {
    if ((this.value == null) && (paramInt == 0)) {
      this.value = paramObject;
    } else {
      AbstractObjectList localAbstractObjectList;
      if ((this.value instanceof AbstractObjectList)) {
        localAbstractObjectList = (AbstractObjectList)this.value;
      } else {
        localAbstractObjectList = new ObjectArrayList();
        if (this.value != null) localAbstractObjectList.add(this.value);
        this.value = localAbstractObjectList;
      }
      localAbstractObjectList.insert(paramInt, paramObject);
    }
  }

  /**
   * Identity match. If the reference is not found, or the sequence is empty, nothing changes.
   */
  public void insertAfter(Object paramObject1, Object paramObject2) {
    AbstractObjectList localAbstractObjectList;
    if ((this.value instanceof AbstractObjectList)) {
      localAbstractObjectList = (AbstractObjectList)this.value;
      for (int i = 0; i < localAbstractObjectList.size(); i++) {
        if (localAbstractObjectList.get(i) == paramObject2) {
          localAbstractObjectList.insert(i + 1, paramObject1);
          break;
        }
      }
      return;
    }
    if (this.value == paramObject2) {
      localAbstractObjectList = new ObjectArrayList(2);
      localAbstractObjectList.add(this.value);
      localAbstractObjectList.add(paramObject1);
      this.value = localAbstractObjectList;
    }
  }

  /**
   * On an empty sequence the item is stored regardless of the reference. A reference that is not
   * found makes the item go to the end.
   */
  public void insertBefore(XdmItem paramXdmItem1, XdmItem paramXdmItem2) {
    if (this.value == null) {
      this.value = paramXdmItem1;
    } else {
      AbstractObjectList localAbstractObjectList;
      int i;
      if ((this.value instanceof AbstractObjectList)) {
        localAbstractObjectList = (AbstractObjectList)this.value;
      } else
      {
        localAbstractObjectList = new ObjectArrayList();
        localAbstractObjectList.add(this.value);
        this.value = localAbstractObjectList;
      }
      for (i = 0; (i < localAbstractObjectList.size()) && (localAbstractObjectList.get(i) != paramXdmItem2); i++);
      localAbstractObjectList.insert(i, paramXdmItem1);
    }
  }
}
