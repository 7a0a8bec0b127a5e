/*
 * Keeps an ordered, growable array of AttributeNameTest entries with a separate count. Entries are
 * looked up by position, by plain name or by a qualified name built from a URI and a local name.
 * Slots at or beyond count are held at null by clear, removeAt and growth. Reads by index return
 * null instead of throwing, while writes by index throw ArrayIndexOutOfBoundsException. Value and
 * data lookups both return the entry's path.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AttributeList implements Serializable {
   private static final long serialVersionUID = 1L;
   private transient AttributeNameTest[] attributes;
   private transient int count;

   /**
    * Names are compared with equalsNullSafe, so two null names count as duplicates; a duplicate
    * raises XQueryException with code 787202 and nothing is added.
    */
   public void addUnique(AttributeNameTest attribute) throws XQueryException {
      if (this.indexOfName(attribute.getName()) >= 0) {
         throw new XQueryException(787202, "1", "duplicate attribute '" + attribute.getName() + "'");
      } else {
         this.append(attribute);
      }
   }

   public AttributeNameTest getAttribute(int index) {
      // Any exception, such as a null array before the first append or an index past the array's
      // end, yields null; an index inside the array but at or past count also gives null, since
      // those slots are empty.
      try {
         return this.attributes[index];
      } catch (Exception e) {
         return null;
      }
   }

   private static boolean equalsNullSafe(String first, String second) {
      return first == null ? second == null : first.equals(second);
   }

   public int size() {
      return this.count;
   }

   public String getName(int index) {
      try {
         return this.attributes[index].getName();
      } catch (Exception e) {
         return null;
      }
   }

   public String getValue(int index) {
      try {
         return this.attributes[index].getPath();
      } catch (Exception e) {
         return null;
      }
   }

   public Object getData(int index) {
      try {
         return this.attributes[index].getPath();
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * The URI and local name are joined through QualifiedName and matched against each entry's
    * name; the first match wins and -1 means none.
    */
   public int indexOfQName(String uri, String localName) {
      String qualifiedName = (new QualifiedName(uri, localName)).getQualifiedName();

      for(int i = 0; i < this.count; ++i) {
         if (equalsNullSafe(this.attributes[i].getName(), qualifiedName)) {
            return i;
         }
      }

      return -1;
   }

   public int indexOfName(String name) {
      for(int i = 0; i < this.count; ++i) {
         if (equalsNullSafe(this.attributes[i].getName(), name)) {
            return i;
         }
      }

      return -1;
   }

   public String getValueByQName(String uri, String localName) {
      String qualifiedName = (new QualifiedName(uri, localName)).getQualifiedName();

      for(int i = 0; i < this.count; ++i) {
         if (equalsNullSafe(this.attributes[i].getName(), qualifiedName)) {
            return this.attributes[i].getPath();
         }
      }

      return null;
   }

   public String getValueByName(String name) {
      for(int i = 0; i < this.count; ++i) {
         if (equalsNullSafe(this.attributes[i].getName(), name)) {
            return this.attributes[i].getPath();
         }
      }

      return null;
   }

   public Object getDataByQName(String uri, String localName) {
      String qualifiedName = (new QualifiedName(uri, localName)).getQualifiedName();

      for(int i = 0; i < this.count; ++i) {
         if (equalsNullSafe(this.attributes[i].getName(), qualifiedName)) {
            return this.attributes[i].getPath();
         }
      }

      return null;
   }

   public Object getDataByName(String name) {
      for(int i = 0; i < this.count; ++i) {
         if (equalsNullSafe(this.attributes[i].getName(), name)) {
            return this.attributes[i].getPath();
         }
      }

      return null;
   }

   public AttributeList() {
      this.count = 0;
      this.attributes = null;
   }

   /**
    * copyFrom copes with the still-null array here because clear checks for it first.
    */
   public AttributeList(AttributeList other) {
      this.copyFrom(other);
   }

   public void clear() {
      if (this.attributes != null) {
         // Only the first count slots are nulled; the array keeps its length for reuse.
         for(int i = 0; i < this.count; ++i) {
            this.attributes[i] = null;
         }
      }

      this.count = 0;
   }

   public void copyFrom(AttributeList other) {
      this.clear();
      // For an empty source the count becomes 0 and the existing array is kept; otherwise a new
      // array of exactly that size is filled with entries built from the source's entries.
      this.count = other.size();
      if (this.count > 0) {
         this.attributes = new AttributeNameTest[this.count];

         for(int i = 0; i < this.count; ++i) {
            this.attributes[i] = new AttributeNameTest(other.getAttribute(i));
         }
      }

   }

   public void add(String uri, String localName, String qualifiedName, String type, String value) {
      this.append(new AttributeNameTest(qualifiedName, uri, localName, type, value));
   }

   public void append(AttributeNameTest attribute) {
      // Growth happens before the write, so the slot at count always exists.
      this.ensureCapacity(this.count + 1);
      this.attributes[this.count] = attribute;
      ++this.count;
   }

   public void setAt(int index, String uri, String localName, String qualifiedName, String type, String value) {
      if (index >= 0 && index < this.count) {
         this.attributes[index] = new AttributeNameTest(qualifiedName, uri, localName, type, value);
      } else {
         this.throwIllegalIndex(index);
      }

   }

   public void removeAt(int index) {
      if (index >= 0 && index < this.count) {
         // Later entries shift left one place: with count 4, removing index 1 copies entries 2 and
         // 3 down into 1 and 2, then slot 3 is nulled and count becomes 3.
         if (index < this.count - 1) {
            System.arraycopy(this.attributes, index + 1, this.attributes, index, this.count - index - 1);
         }

         this.attributes[this.count - 1] = null;
         --this.count;
      } else {
         this.throwIllegalIndex(index);
      }

   }

   public void setValueAt(int index, String value) {
      if (index >= 0 && index < this.count) {
         this.attributes[index].setValue(value);
      } else {
         this.throwIllegalIndex(index);
      }

   }

   public void setDataAt(int index, String value) {
      if (index >= 0 && index < this.count) {
         this.attributes[index].setPath(value);
      } else {
         this.throwIllegalIndex(index);
      }

   }

   public void setTypeAt(int index, String type) {
      if (index >= 0 && index < this.count) {
         this.attributes[index].setType(type);
      } else {
         this.throwIllegalIndex(index);
      }

   }

   private void ensureCapacity(int required) {
      // An empty or missing array starts at 10, and any array grows by doubling: length 10 with 11
      // required becomes 20, and with 25 required becomes 40.
      if (required > 0) {
         int capacity;
         if (this.attributes != null && this.attributes.length != 0) {
            if (this.attributes.length >= required) {
               return;
            }

            capacity = this.attributes.length;
         } else {
            capacity = 10;
         }

         while(capacity < required) {
            capacity *= 2;
         }

         AttributeNameTest[] grown = new AttributeNameTest[capacity];
         // Only the live entries are copied; the new tail stays null.
         if (this.count > 0) {
            System.arraycopy(this.attributes, 0, grown, 0, this.count);
         }

         this.attributes = grown;
      }
   }

   private void throwIllegalIndex(int index) throws ArrayIndexOutOfBoundsException {
      String message = "Attempt to modify attribute at illegal index: " + index;
      throw new ArrayIndexOutOfBoundsException(message);
   }

   private synchronized void serialize(ObjectOutputStream stream) throws IOException {
      stream.writeObject(this.attributes);
      stream.writeInt(this.count);
   }

   /**
    * The array, null tail included, is read before the count, in the order serialize writes them.
    */
   private synchronized void deserialize(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      this.attributes = (AttributeNameTest[])stream.readObject();
      this.count = stream.readInt();
   }

   private void writeObject(ObjectOutputStream stream) throws IOException {
      stream.defaultWriteObject();
      this.serialize(stream);
   }

   private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      stream.defaultReadObject();
      this.deserialize(stream);
   }
}
