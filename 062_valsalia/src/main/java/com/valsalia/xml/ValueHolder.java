package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

import com.valsalia.global.AbstractArrayList;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SerialBuffer;
import com.valsalia.global.XmlTextSink;
import com.valsalia.global.TextBuffer;

/**
 * Holds null, a single object, or an AbstractArrayList; the accessors treat a list value as a
 * container and anything else as one element.
 */
public class ValueHolder implements com.valsalia.global.StatementHandler,
    com.valsalia.global.Valued {
  private transient Object v;

  /**
   * Gets the value stored.
   * @return Object - returns a value
   */
  public Object getValue() {
    return v;
  }

  /**
   * Sets the value to store.
   * @param v Object
   */
  public void setValue(Object v) {
    this.v = v;
  }

  /**
   * Returns element of container according to its index.
   * @param i element index
   * @return element value
   */
  public Object getAt(int i) {
    // A non-list value answers only index 0, and an index past the list end gives null.
    if (v instanceof com.valsalia.global.AbstractArrayList) {
      com.valsalia.global.AbstractArrayList c = (com.valsalia.global.AbstractArrayList) v;
      if (c.size() > i) {
        return c.getElement(i);
      }
    }
    else if (i == 0) {
      return v;
    }
    return null;
  }

  /**
   * Returns element count of the container.
   * @return container size
   */
  public int size() {
    // Reports 1 for a single value and also when the value is null.
    if (v instanceof AbstractArrayList) {
      return ( (AbstractArrayList) v).size();
    }
    return 1;
  }

  /**
   * Creates object with value stored.
   * @param v Object
   */
  public ValueHolder(Object v) {
    this.v = v;
  }

  /**
   * Creates object with a data buffer.
   * @param buf byte[]
   * @param ind int[]
   * @throws SQLException
   */
  protected ValueHolder(byte[] buf, int[] ind) throws SQLException {
    v = com.valsalia.global.SerialBuffer.decodeObject(buf, ind, ValueCodec.getInstance());
  }

  /**
   * Serializes object instance.
   * @param sb SerialBuffer
   * @throws SQLException
   */
  public void serializeTo(SerialBuffer sb) throws SQLException {
    // The marker byte goes first, then the value encoded with the same ValueCodec that the buffer
    // constructor decodes with.
    sb.writeRawByte( (byte) 0xA4);
    sb.writeObject(v, ValueCodec.getInstance());
  }

  public String toString() {
    TextBuffer sb = new com.valsalia.global.TextBuffer();
    try {
      handle(null, sb, null);
    }
    catch (SQLException ex) {
      throw new Error(ex.getMessage());
    }
    return sb.toString();
  }

  public void handle(XmlTextSink response, TextBuffer sb, String enc) throws
      SQLException {

    if (v != null) {
      XmlUtils.writeValue(response, sb, v, enc);
    }
  }

  private synchronized void writeFields(ObjectOutputStream out) throws IOException {
    out.writeObject(v);
  }

  private synchronized void readFields(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    v = in.readObject();
  }
  private void writeObject(ObjectOutputStream out) throws IOException {
    writeFields(out);
  }
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    readFields(in);
  }

  /**
   * Remove value. If the stored value is the object itself it becomes null,
   * if it is a collection the object is removed from it; an emptied
   * collection leaves a null value.
   * @param obj Object
   */
  public void remove(Object obj) {
    // Matching is by identity, and only the first matching list entry is removed.
    if (v == obj) {
      v = null;
    }
    else if (v instanceof com.valsalia.global.AbstractArrayList) {
      com.valsalia.global.AbstractArrayList al = (com.valsalia.global.AbstractArrayList) v;
      for (int i = 0; i < al.size(); i++) {
        if (al.getElement(i) == obj) {
          al.deleteAt(i);
          break;
        }
      }
      if (al.size() == 0) {
        v = null;
      }
    }
  }

  /**
   * Add value. Value is added to array if the record is collection,
   * otherwise value holder now has collection value.
   * @param obj Object
   */
  public void add(Object obj) {
    // The first value is stored bare and a second one wraps both in a two-slot list. An
    // AbstractArrayList added to an empty holder becomes the container itself.
    if (v == null) {
      v = obj;
    }
    else {
      com.valsalia.global.AbstractArrayList al;
      if (v instanceof com.valsalia.global.AbstractArrayList) {
        al = (com.valsalia.global.AbstractArrayList) v;
      }
      else {
        al = new ObjectArrayList(2);
        al.add(v);
        v = al;
      }

      al.add(obj);
    }
  }

  /**
   * Insert value. Value is added to array if the record is collection,
   * otherwise value holder now has collection value.
   * @param pos int
   * @param obj Object
   */
  public void insertAt(int pos, Object obj) {
    // Only position 0 on an empty holder stores the object bare; every other case goes through a
    // list.
    if (v == null && pos == 0) {
      v = obj;
    }
    else {
      com.valsalia.global.AbstractArrayList al;
      if (v instanceof com.valsalia.global.AbstractArrayList) {
        al = (com.valsalia.global.AbstractArrayList) v;
      }
      else {
        al = new ObjectArrayList();
        if (v != null) {
          al.add(v);
        }
        v = al;
      }

      al.insert(pos, obj);
    }
  }

  // Inserts v directly after the element given as before.
  public void insertBefore(Object v, Object before) {
    // The parameter v shadows the field, so the field is reached as this.v. When before is not
    // found, nothing is inserted.
    if (this.v instanceof com.valsalia.global.AbstractArrayList) {
      com.valsalia.global.AbstractArrayList al = (com.valsalia.global.AbstractArrayList) this.v;
      for (int i = 0; i < al.size(); i++) {
        if (al.getElement(i) == before) {
          al.insert(i + 1, v);
          return;
        }
      }
    }
    else if (this.v == before) {
      com.valsalia.global.AbstractArrayList al;
      al = new ObjectArrayList(2);
      al.add(this.v);
      al.add(v);
      this.v = al;
    }
  }

  // Inserts child in front of target, or at the end when target is absent.
  public void replaceItem(XmlElement child, XmlElement target) {
    if (v == null) {
      v = child;
    }
    else {
      com.valsalia.global.AbstractArrayList al;
      if (v instanceof com.valsalia.global.AbstractArrayList) {
        al = (com.valsalia.global.AbstractArrayList) v;
      }
      else {
        al = new com.valsalia.global.ObjectArrayList();
        al.add(v);
        v = al;
      }

      // If target is absent the loop leaves i at size, so the insert appends.
      int i = 0;
      for (; i < al.size(); i++) {
        if (al.getElement(i) == target) {
          break;
        }
      }

      al.insert(i, child);
    }
  }
}
