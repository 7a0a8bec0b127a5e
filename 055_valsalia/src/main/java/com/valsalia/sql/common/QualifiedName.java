/*
 * Describes one result column: its ColumnBase attributes plus a TableInfo schema, an integer type
 * code, the name given at construction, a display name that may change, and an alias. A qualified
 * flag decides whether toString puts the schema display name in front. buildLookup sets that flag
 * while mapping several spellings of each column's names to its index. Custom
 * writeObject/readObject handle serialization. The cached full name is never copied or serialized,
 * so getFullName rebuilds it after a clone or deserialization.
 */
package com.valsalia.sql.common;

import com.valsalia.global.NameBuilder;
import com.valsalia.global.StreamValueIO;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class QualifiedName extends ColumnBase implements NameBuilder, Serializable {
   private String alias = null;
   /**
    * Stays -1 unless a constructor or readObject sets it; a negative code makes isInvalid true.
    */
   private int typeCode = -1;
   private TableInfo schema;
   private static final TableInfo EMPTY_SCHEMA = new TableInfo("");
   private String originalName = null;
   private String name = null;
   private boolean qualified = false;
   private String cachedFullName;

   public final void setAlias(String alias) {
      this.alias = alias;
   }

   public final String getAlias() {
      return this.alias;
   }

   public QualifiedName(TableInfo schema, int typeCode, String name, int type, int nullable, int displaySize, int size, int scale, String alias) {
      this.schema = schema;
      this.typeCode = typeCode;
      this.name = this.originalName = name;
      this.setType(type);
      this.setNullable(nullable);
      this.setDefaultDisplaySize(displaySize);
      this.setSize(size);
      this.setScale(scale);
      this.setAlias(alias);
   }

   /**
    * copyFrom receives a ColumnBase-typed argument, so the ColumnBase overload runs and copies
    * only the inherited attributes; schema, code and name come from the parameters.
    */
   public QualifiedName(TableInfo schema, int typeCode, String name, ColumnBase source) {
      this.schema = schema;
      this.typeCode = typeCode;
      this.name = this.originalName = name;
      this.copyFrom(source);
   }

   public QualifiedName() {
   }

   protected Object clone() {
      QualifiedName copy = new QualifiedName();
      copy.copyFrom(this);
      return copy;
   }

   public void copyFrom(QualifiedName source) {
      super.copyFrom(source);
      this.alias = source.alias;
      this.typeCode = source.typeCode;
      this.schema = source.schema;
      this.originalName = source.originalName;
      this.name = source.name;
      this.qualified = source.qualified;
   }

   public int getTypeCode() {
      return this.typeCode;
   }

   public TableInfo getSchema() {
      return this.schema == null ? EMPTY_SCHEMA : this.schema;
   }

   public String getTypeName() {
      return this.originalName;
   }

   public String getName() {
      return this.name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setQualified(boolean qualified) {
      this.qualified = qualified;
   }

   public boolean isInvalid() {
      TableInfo table = this.getSchema();
      return table.getTable() == null || table.getTable().length() == 0 || this.typeCode < 0;
   }

   public void setFullNameCache(String fullName) {
      this.cachedFullName = fullName;
   }

   /**
    * Uses the value from setFullNameCache if one was given; otherwise it builds the name once from
    * the column type via TypeUtil.
    */
   public String getFullName() {
      if (this.cachedFullName == null) {
         this.cachedFullName = TypeUtil.getSqlTypeName(this.getType(), false);
      }

      return this.cachedFullName;
   }

   /**
    * The order of the fields written here must match readObject exactly. Of the ColumnBase state,
    * only nullable, type, display size, size and scale are written.
    */
   private void writeObject(ObjectOutputStream stream) throws IOException {
      stream.writeInt(this.typeCode);
      if (this.schema == null) {
         stream.writeObject((Object)null);
      } else {
         stream.writeObject(this.schema.clone());
      }

      stream.writeObject(this.originalName);
      stream.writeObject(this.name);
      stream.writeBoolean(this.qualified);
      stream.writeInt(this.getNullable());
      stream.writeInt(this.getType());
      stream.writeInt(this.getDefaultDisplaySize());
      stream.writeInt(this.getSize());
      stream.writeInt(this.getScale());
      stream.writeObject(this.getAlias());
   }

   private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      this.typeCode = stream.readInt();
      this.schema = (TableInfo)stream.readObject();
      this.originalName = (String)stream.readObject();
      this.name = (String)stream.readObject();
      this.qualified = stream.readBoolean();
      this.setNullable(stream.readInt());
      this.setType(stream.readInt());
      this.setDefaultDisplaySize(stream.readInt());
      this.setSize(stream.readInt());
      this.setScale(stream.readInt());
      this.setAlias((String)stream.readObject());
   }

   public String toString() {
      return this.schema != null && this.qualified ? this.schema.getDisplayName() + "." + this.name : this.name;
   }

   public int hashCode() {
      return this.appendTo(new StringBuffer()).toString().hashCode();
   }

   /**
    * Appends the upper-cased schema display name and a dot when a schema is set, then the type
    * code as a single char, so code 65 appends 'A'. hashCode hashes this text, so it ignores name
    * and alias.
    */
   public StringBuffer appendTo(StringBuffer buffer) {
      if (this.schema != null) {
         buffer.append(this.schema.getDisplayName().toUpperCase());
         buffer.append('.');
      }

      buffer.append((char)this.getTypeCode());
      return buffer;
   }

   /**
    * The value returned by put is used as the index already stored under that key, negative when
    * there is none. The first pass skips null entries. It registers each construction name with
    * its table- and column-prefixed forms. If a different entry already holds that name, both
    * entries become qualified; if the earlier entry was already qualified, it is left out of the
    * later revert.
    */
   public static final StreamValueIO buildLookup(QualifiedName[] names) {
      StreamValueIO lookup = new StreamValueIO(names.length * 3, true);

      for(int index = 0; index < names.length; ++index) {
         QualifiedName current = names[index];
         QualifiedName previous = null;
         if (current != null) {
            int previousIndex = lookup.put(current.getTypeName(), index);
            if (previousIndex >= 0) {
               previous = names[previousIndex];
               if (previous != null && current != previous) {
                  if (previous.qualified) {
                     previous = null;
                  } else {
                     previous.setQualified(true);
                  }

                  current.setQualified(true);
               }
            }

            TableInfo table = current.getSchema();
            lookup.put(table.getTable() + "." + current.getTypeName(), index);
            if (table.getColumn() != null) {
               lookup.put(table.getColumn() + "." + current.getTypeName(), index);
            }

            // A renamed entry is also registered under its new name. If a different entry, other
            // than its clash partner, holds that name, both become qualified. If the name is new,
            // the entry needs no prefix: it and its earlier partner are unqualified, and the
            // construction name is pointed back at the partner.
            if (!current.getName().equals(current.getTypeName())) {
               int renamedIndex = lookup.put(current.getName(), index);
               if (renamedIndex >= 0) {
                  QualifiedName other = names[renamedIndex];
                  if (other != null && current != other && other != previous) {
                     other.setQualified(true);
                     current.setQualified(true);
                  }
               } else {
                  current.setQualified(false);
                  if (previous != null) {
                     previous.setQualified(false);
                     lookup.put(previous.getTypeName(), previousIndex);
                  }
               }

               lookup.put(table.getTable() + "." + current.getName(), index);
               if (table.getColumn() != null) {
                  lookup.put(table.getColumn() + "." + current.getName(), index);
               }
            }
         }
      }

      // Registers each entry by its display text. With entries 0 and 1 both named ID under schemas
      // displayed as A and B, the clash above qualified both, so this pass adds "A.ID"→0 and
      // "B.ID"→1.
      for(int index = 0; index < names.length; ++index) {
         lookup.put(names[index].toString(), index);
      }

      // Renamed entries are put again at the end so their new names map to them, even if an
      // earlier put stored another index there.
      for(int index = 0; index < names.length; ++index) {
         if (!names[index].getName().equals(names[index].getTypeName())) {
            lookup.put(names[index].getName(), index);
         }
      }

      return lookup;
   }
}
