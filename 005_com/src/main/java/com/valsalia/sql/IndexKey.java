/*
 * Carries one keyed change against a table query: a normalized key value, lower and upper bound
 * keys, an optional lock handle and a name. The accessors convert or cast the stored values, so
 * callers must ask for the form the bounds were stored in. applyChange, remove and release each
 * pass this object or its value to the owner's handle.
 */
package com.valsalia.sql;

import com.dorlafen.global.ValueConverter;
import com.valsalia.concurrent.LockHandle;

import java.sql.SQLException;

public class IndexKey {
   public AbstractTableQuery owner;

   public int kind;

   public LockHandle buffer;

   public Object value;

   public final Object lowerKey, upperKey;

   public int sequence;

   public String name;

   public byte[] getBytes() {
      return NumericBytes.objectToBytes(value);
   }

   public long getLong() {
      return NumericBytes.toLong(value);
   }

   public String getString() {
      return NumericBytes.toText(value);
   }

   public boolean getBoolean() {
      return NumericBytes.isNegative(getLong());
   }

   /**
    * The bounds are stored as plain Objects, so this cast and the ones below throw
    * ClassCastException if the bound was stored in another form.
    */
   public Object[] getLowerValues() {
      return (Object[]) lowerKey;
   }

   public Object[] getUpperValues() {
      return (Object[]) upperKey;
   }

   public ValueBytes getLowerRecord() {
      return (ValueBytes) lowerKey;
   }

   public ValueBytes getUpperRecord() {
      return (ValueBytes) upperKey;
   }

   public byte[] getLowerBytes() {
      return ValueBytes.toBytes(lowerKey);
   }

   public byte[] getUpperBytes() {
      return ValueBytes.toBytes(upperKey);
   }

   public IndexKey(AbstractTableQuery owner, LockHandle buffer, int kind, long key, Object lowerKey, Object upperKey, int type, String name) {
      // Boxes the primitive key and delegates, so both constructors normalize the key the same
      // way.
      this(owner, buffer, kind, ValueConverter.newLong(key), lowerKey, upperKey, type, name);
   }

   public IndexKey(AbstractTableQuery owner, LockHandle buffer, int kind, Object key, Object lowerKey, Object upperKey, int type, String name) {
      this.owner = owner;
      this.buffer = buffer;
      this.kind = kind;
      this.value = NumericBytes.normalize(key);
      this.lowerKey = lowerKey;
      this.upperKey = upperKey;
      // Offsets the given type by 2000, so type 5 is stored as sequence 2005.
      sequence = type + 2000;
      this.name = name;
   }

   public void applyChange(boolean deleteActive) throws SQLException {
      owner.getHandle().executeQuery(this, deleteActive);
   }

   public void remove() throws SQLException {
      owner.getHandle().executeBatch(this);
   }

   public void release() throws SQLException {
      // The handle is cleared after the lock is released, so a second call does nothing.
      if (buffer != null) {
         owner.getHandle().releaseLockOn(value, buffer);
         buffer = null;
      }
   }
}
