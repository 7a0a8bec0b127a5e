/*
 * Holds a multi-part name as an ObjectList of String parts and renders it joined with dots. The
 * joined text is cached in a transient field that every mutator clears. Equality, hashing and
 * toString use the exact text. By contrast, matches and equalsIgnoreCase2 compare parts ignoring
 * case, and appendTo writes the text lower-cased. The copy constructor clones the list, so a copy
 * shares no list with the original. parent and renameSegments build new instances through the
 * private list constructor and leave this one unchanged.
 */
package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class DottedName
  implements Textual, Serializable
{
  private static final long serialVersionUID = 1L;
  private ObjectList parts;
  /**
   * Joined text, built lazily by getText; it must be reset to null whenever parts change.
   */
  private transient String cachedText = null;

  public DottedName(String part) {
    this.parts = new ObjectList(2);
    this.parts.add(part);
  }

  /**
   * Clones the other list, so a later addPart or removePart on either name leaves the other alone;
   * the new instance starts with no cached text.
   */
  public DottedName(DottedName other) {
    this((ObjectList)other.parts.clone());
  }

  public void addPart(String part) {
    this.parts.add(part);
    this.cachedText = null;
  }

  public void removePart(int index) {
    this.parts.removeAt(index);
    this.cachedText = null;
  }

  public int partCount() {
    return this.parts.size();
  }

  private DottedName(ObjectList parts) {
    this.parts = parts;
  }

  /**
   * Drops the first part and keeps the rest, so a.b.c gives b.c. A single-part name gives null, so
   * callers must check the result before using it.
   */
  public DottedName parent() {
    DottedName dottedName = null;
    if (this.parts.size() > 1) {
      dottedName = new DottedName(new ObjectList());
      dottedName.parts.addRange(this.parts, 1, this.parts.size() - 1);
    }
    return dottedName;
  }

  /**
   * Each part is passed through Coerce.convertFrom with source and then Coerce.convertTo with
   * target, in that order, and collected into a new name.
   */
  public DottedName renameSegments(String source, String target) throws SQLException {
    DottedName dottedName = new DottedName(new ObjectList());
    for (int i = 0; i < this.parts.size(); i++) {
      dottedName.parts.add(Coerce.convertTo(Coerce.convertFrom(getPart(i), source), target));
    }
    return dottedName;
  }

  public String getPart(int index) {
    return (String)this.parts.get(index);
  }

  public String getText() {
    if (this.cachedText == null) {
      this.cachedText = join();
    }
    return this.cachedText;
  }

  /**
   * A single part is returned as stored with no buffer; otherwise the parts are joined with dots,
   * so [a, b] gives a.b.
   */
  private String join() {
    if (this.parts.size() == 1) {
      return (String)this.parts.get(0);
    }
    StringBuffer stringBuffer = new StringBuffer();
    for (int i = 0; i < this.parts.size(); i++) {
      if (i > 0) {
        stringBuffer.append('.');
      }
      stringBuffer.append(this.parts.get(i));
    }
    return stringBuffer.toString();
  }

  @Override
  public String toString() {
    return getText();
  }

  @Override
  public int hashCode() {
    return getText().hashCode();
  }

  @Override
  public StringBuffer appendTo(StringBuffer buffer) {
    // Appends the lower-cased text, so what lands in the buffer may differ in case from getText.
    return buffer.append(getText().toLowerCase());
  }

  /**
   * Case-insensitive counterpart of equals: against a DottedName it compares part by part, and
   * against a String it compares the joined text.
   */
  public boolean matches(Object other) {
    if (other instanceof DottedName)
      return equalsIgnoreCase2((DottedName)other);
    if (other instanceof String) {
      return getText().equalsIgnoreCase((String)other);
    }
    return false;
  }

  @Override
  public boolean equals(Object other) {
    // Case-sensitive part-by-part comparison, which agrees with hashCode because equal parts
    // always join to the same text.
    if (other instanceof DottedName) {
      DottedName dottedName = (DottedName)other;
      if (this.parts.size() == dottedName.parts.size()) {
        for (int i = 0; i < this.parts.size(); i++) {
          if (!this.parts.get(i).equals(dottedName.parts.get(i))) {
            return false;
          }
        }
        return true;
      }
    } else if (other instanceof String) {
      return getText().equals((String)other);
    }
    return false;
  }

  public boolean equalsIgnoreCase2(DottedName other) {
    if (this.parts.size() == other.parts.size()) {
      for (int i = 0; i < this.parts.size(); i++) {
        if (!((String)this.parts.get(i)).equalsIgnoreCase((String)other.parts.get(i))) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  private void writeState(ObjectOutputStream out) throws IOException {
    out.writeObject(this.parts);
  }

  private void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
    this.parts = (ObjectList)in.readObject();
  }
}
