/*
 * Holds a map of named values limited to a fixed list of FieldSpecs, converting each incoming
 * value to its field's type code before storing it. setField applies one value by case-insensitive
 * name, bindFrom copies every declared field found in a JsonContainer, and both go through
 * applyField, which stores, removes or rejects the entry. Names missing from the spec list are
 * ignored and yield false.
 */
package com.valsalia.json.page;

import com.valsalia.global.HashBucketBase;
import com.valsalia.global.ValueConverter;
import com.valsalia.json.JsonContainer;
import com.valsalia.json.ObjectNode;

import java.sql.SQLException;

public class JsonBinder extends ObjectNode {
   private FieldSpec[] fields;

   public FieldSpec[] getFields() {
      return this.fields;
   }

   public JsonBinder(FieldSpec[] fields) {
      super(new HashBucketBase(10, true));
      this.fields = fields;
   }

   /**
    * Accepts everything here; only fields with the validated flag consult it, so an overriding
    * subclass can reject values for those fields.
    */
   public boolean checkValue(String name, Object value) {
      return true;
   }

   // Converts the value to the field's type; a null value removes the entry.
   private boolean applyField(FieldSpec field, Object value, String context) throws SQLException {
      // Codes 4, 6, 12 and 16 convert through ValueConverter; a field with any other code stores
      // the value unchanged.
      switch(field.type) {
      case 4:
         value = ValueConverter.toInteger(value, context);
         break;
      case 6:
         value = ValueConverter.toFloat(value, context);
         break;
      case 12:
         value = ValueConverter.toStr(value, context);
         break;
      case 16:
         value = ValueConverter.toBooleanObject(value, context);
      }

      // A value that is null after conversion deletes the field, and the result is true only if an
      // entry was really removed.
      if (value == null) {
         return this.remove(field.name) != null;
      } else if (field.validated && !this.checkValue(field.name, value)) {
         return false;
      } else {
         this.put(field.name, value);
         return true;
      }
   }

   public boolean setField(String name, Object value, String context) throws SQLException {
      FieldSpec[] specs = this.getFields();
      if (specs != null) {
         for(int i = 0; i < specs.length; ++i) {
            // The first spec whose name matches ignoring case is used; e.g. "SIZE" selects spec
            // "size".
            if (specs[i].name.equalsIgnoreCase(name)) {
               return this.applyField(specs[i], value, context);
            }
         }
      }

      return false;
   }

   public boolean bindFrom(Object source, String context) throws SQLException {
      boolean changed = false;
      FieldSpec[] specs = this.getFields();
      if (specs != null && source instanceof JsonContainer) {
         JsonContainer container = (JsonContainer)source;

         for(int i = 0; i < specs.length; ++i) {
            Object value = container.lookup(specs[i].name, true);
            // A key present with a null value is still applied, which removes the field; a key
            // missing from the container leaves the field as it was.
            if (value != null || container.containsKey(specs[i].name, true)) {
               // Once any field reports a change, |= keeps the result true, so it tells whether at
               // least one field was stored or removed.
               changed |= this.applyField(specs[i], value, context);
            }
         }
      }

      return changed;
   }
}
