/*
 * Maps one source column to one target column inside a table mapping and rates how compatible they
 * are. In view mode the caller supplies the target column; otherwise the target is derived from
 * the source through the owning TableData type mapping. The two create methods enforce this split,
 * and the setters that change the target are refused in view mode.
 */
package com.valsalia.data.export.mapping2;

import com.valsalia.data.export.column.Column;
import com.valsalia.data.export.column.DbTable;
import com.valsalia.data.export.column.TableFactory;
import com.valsalia.data.export.mapping3.DataType;
import com.valsalia.data.export.mapping3.TypeValidator;
import com.valsalia.data.export.util.Preconditions;

class MappingTask implements TaskMapping {
   private Column source = null;
   private DbTable target = null;
   private TableMappingImpl manager;
   /**
    * Supplies the type mapping and the list of types compatible with a source type.
    */
   com.valsalia.data.export.mapping.TableData owner;

   private MappingTask(TableMappingImpl nt, Column s) {
      this.manager = nt;
      this.source = s;
   }

   /**
    * The target must be a DbTable; passing any other Column throws ClassCastException.
    */
   private MappingTask(TableMappingImpl nt, Column s, Column t, com.valsalia.data.export.mapping.TableData data) {
      this(nt, s);
      this.owner = data;
      this.target = (DbTable)t;
   }

   private MappingTask(TableMappingImpl nt, Column s, com.valsalia.data.export.mapping.TableData data) {
      this(nt, s);
      this.owner = data;
      // owner must be set before createTarget runs, because createTarget calls owner.mapType.
      this.target = this.createTarget();
   }

   private void checkNotView() {
      if (isView(this.manager)) {
         throw new UnsupportedOperationException("Dont support");
      }
   }

   /**
    * For view mode only, where the existing target column is passed in.
    */
   static MappingTask create(TableMappingImpl nt, Column s, Column t, com.valsalia.data.export.mapping.TableData owner) {
      Preconditions.check(isView(nt), "Illegal state");
      return new MappingTask(nt, s, t, owner);
   }

   /**
    * For use outside view mode, where the target column is built from the source.
    */
   static MappingTask create(TableMappingImpl nt, Column s, com.valsalia.data.export.mapping.TableData owner) {
      Preconditions.check(!isView(nt), "Illegal state");
      return new MappingTask(nt, s, owner);
   }

   private static boolean isView(TableMapping n) {
      TaskStatus ts = n.getTableStatus();
      return ts.isView();
   }

   // Builds the target column from the source column, adjusting precision and scale to the mapped type.
   private DbTable createTarget() {
      Preconditions.check(!this.manager.getTableStatus().isView(), "Illegal parameter");
      String name = this.source.getName();
      DataType type = this.source.getType();
      type = this.owner.mapType(type);
      boolean n = this.source.isNullable();
      int p = this.source.getPrecision();
      int s = this.source.getScale();
      int o = this.source.getOrdinal();
      TypeValidator validator;
      // When checkPrecisionScale returns non-null, precision and scale are both replaced by the
      // validator's values; a null result keeps the source sizes.
      if ((validator = type.getPrecisionSpec()).checkPrecisionScale(p, s) != null) {
         p = validator.getPrecisionFor(p);
         s = validator.getScaleFor(s);
      }

      return TableFactory.create(name, type, n, p, s, o);
   }

   public CompatibilityLevel state() {
      // If either side is missing, the result is COLUMN_LOST_SOURCE_OR_TARGET before any type
      // check.
      if (!this.isSourceMissing() && !this.isTargetMissing()) {
         DataType[] types = this.owner.compatibleTypes(this.source.getType());
         boolean empty = false;
         int i = 0;

         // Scans for the target type by identity; a match sets empty to true and leaves the loop.
         while(true) {
            if (i < types.length) {
               if (types[i] != this.target.getType()) {
                  ++i;
                  continue;
               }

               empty = true;
            }

            if (!empty) {
               return CompatibilityLevel.COLUMNTYPE_INCOMPATIBLE;
            }

            // Example: with a matching type, source precision 10 and scale 2 against target
            // precision 8 and scale 2 gives COLUMNSIZE_INCOMPATIBLE, while a target of 12 and 2
            // gives FULL_COMPATIBLE.
            if (this.target.getPrecision() < this.source.getPrecision() || this.target.getScale() < this.source.getScale()) {
               empty = false;
            }

            return !empty ? CompatibilityLevel.COLUMNSIZE_INCOMPATIBLE : CompatibilityLevel.FULL_COMPATIBLE;
         }
      } else {
         return CompatibilityLevel.COLUMN_LOST_SOURCE_OR_TARGET;
      }
   }

   public Column source() {
      return this.source;
   }

   public Column target() {
      return this.target;
   }

   public boolean isSourceMissing() {
      return this.source == null;
   }

   public boolean isTargetMissing() {
      return this.target == null;
   }

   public void setTargetEnabled(boolean d) throws IllegalArgumentException, UnsupportedOperationException {
      // The flag is passed to the target column's setNullable.
      this.checkNotView();
      this.target.setNullable(d);
   }

   public void setColumnMapping(DataType type, int p, int s) {
      this.checkNotView();
      this.target.setTypeWithPrecision(type, p, s);
      // Called right after the target changes, on the owning table mapping.
      this.manager.updateCompatibility();
   }

   public String toString() {
      String txt = "";
      if (this.source != null) {
         txt = txt + this.source.getName();
      }

      txt = txt + "\t--->\t";
      // The target name is appended only in view mode.
      if (this.manager.getTableStatus().isView() && this.target != null) {
         txt = txt + this.target.getName();
      }

      return txt;
   }
}
