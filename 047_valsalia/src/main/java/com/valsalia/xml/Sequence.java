/*
 * Represents an ordered sequence of items in a compact form. value is null for an empty sequence,
 * the item itself for one item, or an AbstractObjectList for several. The size, lookup and edit
 * methods branch on these three shapes. A single item is promoted to a list when a second one is
 * added, and value falls back to null when removeItem empties the list. The same value can be
 * written to a ByteBuilder, rendered as text through XmlUtil, or written to an object stream.
 */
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

public class Sequence
  implements Renderable, ByteWritable
{
  // either a single item or an AbstractObjectList of items
  private transient Object value;

  public Object getValue()
  {
    return this.value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  /**
   * Returns null for a position past the end, for any index other than 0 on a single item, and for
   * any index on an empty sequence.
   */
  public Object getItem(int index) {
    if ((this.value instanceof AbstractObjectList)) {
      AbstractObjectList items = (AbstractObjectList)this.value;
      if (items.size() > index)
        return items.get(index);
    } else if (index == 0) {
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

  public Sequence(Object value) {
    this.value = value;
  }

  /**
   * Decodes the value with the same ObjectCodec that serialize uses; position is handed on to
   * ByteBuilder.readObject.
   */
  protected Sequence(byte[] data, int[] position) throws SQLException {
    this.value = ByteBuilder.readObject(data, position, ObjectCodec.getInstance());
  }

  @Override
  public void serialize(ByteBuilder out)
    throws SQLException
  {
    // A tag byte is written before the encoded value.
    out.writeByte((byte)-92);
    out.appendObject(this.value, ObjectCodec.getInstance());
  }

  @Override
  public String toString()
  {
    // Renders with no context and no charset. An SQLException raised while rendering is rethrown
    // as an Error that carries only its message.
    TextWriter writer = new TextWriter();
    try {
      appendTo(null, writer, null);
    } catch (SQLException ex) {
      throw new Error(ex.getMessage());
    }
    return writer.toString();
  }

  @Override
  public void appendTo(RenderContext context, TextWriter out, String charset)
    throws SQLException
  {
    // An empty sequence renders as nothing.
    if (this.value != null)
      XmlUtil.appendValue(context, out, this.value, charset);
  }

  private synchronized void writeObjectState(ObjectOutputStream out)
    throws IOException
  {
    out.writeObject(this.value);
  }

  private synchronized void readObjectState(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
    this.value = in.readObject();
  }

  public void removeItem(Object item) {
    // Items are matched by identity (==), not equals, and only the first match is removed. A list
    // cut down to one item stays a list, while an emptied list becomes null.
    if (this.value == item) {
      this.value = null;
    } else {
      if (!(this.value instanceof AbstractObjectList))
        return;
      AbstractObjectList items = (AbstractObjectList)this.value;
      for (int i = 0; i < items.size(); i++) {
        if (items.get(i) == item) {
          items.deleteAt(i);
          break;
        }
      }
      if (items.size() == 0)
        this.value = null;
    }
  }

  public void appendItem(Object item) {
    // Example: empty plus a gives a; a plus b gives the list [a, b] with capacity 2; later items
    // are appended to that list.
    if (this.value == null) {
      this.value = item;
    } else {
      AbstractObjectList items;
      if ((this.value instanceof AbstractObjectList)) {
        items = (AbstractObjectList)this.value;
      } else {
        items = new ObjectArrayList(2);
        items.add(this.value);
        this.value = items;
      }
      items.add(item);
    }
  }

  public void insertItem(int index, Object item) {
    // Only index 0 on an empty sequence stores the item directly. Otherwise any current value is
    // moved into a new list and the item is inserted at index there.
    if ((this.value == null) && (index == 0)) {
      this.value = item;
    } else {
      AbstractObjectList items;
      if ((this.value instanceof AbstractObjectList)) {
        items = (AbstractObjectList)this.value;
      } else {
        items = new ObjectArrayList();
        if (this.value != null) items.add(this.value);
        this.value = items;
      }
      items.insert(index, item);
    }
  }

  public void insertAfter(Object item, Object anchor) {
    AbstractObjectList items;
    // With a list, the item goes right after the first anchor that matches by identity; if none
    // matches, nothing changes.
    if ((this.value instanceof AbstractObjectList)) {
      items = (AbstractObjectList)this.value;
      for (int i = 0; i < items.size(); i++) {
        if (items.get(i) == anchor) {
          items.insert(i + 1, item);
          break;
        }
      }
      return;
    }
    // For a single value, the anchor must be that same object; otherwise the sequence is left as
    // it is.
    if (this.value == anchor) {
      items = new ObjectArrayList(2);
      items.add(this.value);
      items.add(item);
      this.value = items;
    }
  }

  public void insertBefore(XdmItem item, XdmItem anchor) {
    // An empty sequence takes the item whatever the anchor is.
    if (this.value == null) {
      this.value = item;
    } else {
      AbstractObjectList items;
      int i;
      if ((this.value instanceof AbstractObjectList)) {
        items = (AbstractObjectList)this.value;
      } else
      {
        items = new ObjectArrayList();
        items.add(this.value);
        this.value = items;
      }
      // Scans for the first anchor that matches by identity. If none is found, i ends at size, so
      // [a, b] with an absent anchor becomes [a, b, item].
      for (i = 0; (i < items.size()) && (items.get(i) != anchor); i++);
      items.insert(i, item);
    }
  }
}
