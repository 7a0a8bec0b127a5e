/*
 * Immutable description of one table type registered by a dialect, combining the dialect's
 * settings with optional per-type property values and with read-only and hidden flags.
 */
package com.valsalia.data.export.dialect;

import com.valsalia.data.export.config.settings.Settings;
import com.valsalia.data.export.mapping3.TypeMapper;
import com.valsalia.data.export.mapping3.TypeProvider;
import com.valsalia.data.export.util.Preconditions;

class TableDescriptor implements TableInfo {
   private String owner;
   private Settings columns;
   private String[] propNames;
   private boolean hasPropNames;
   private boolean isFlagged;
   private DialectDescriptor dialect;

   TableDescriptor(DialectDescriptor dd, String owner, Settings columns, String[] propValues, boolean readOnly, boolean hidden) {
      this.dialect = dd;
      this.owner = owner;
      this.columns = columns;
      this.propNames = propValues;
      this.hasPropNames = readOnly;
      this.isFlagged = hidden;
   }

   public boolean isReadOnly() {
      // The readOnly constructor argument is stored in hasPropNames.
      return this.hasPropNames;
   }

   public boolean isHidden() {
      return this.isFlagged;
   }

   public TypeProvider getType() {
      // Resolved on each call from the owning dialect's kind.
      return TypeMapper.forDialect(this.dialect.getKind());
   }

   public String getName() {
      return this.owner;
   }

   public String[] getPropNames() {
      String[] items = this.columns.getPropNames((String)null);
      // When property values exist, the settings must yield the same count of names, so an Excel
      // type with 18 values needs 18 names.
      Preconditions.check(this.propNames == null || items.length == this.propNames.length, "Error when get propName");
      return items;
   }

   public String[] getPropValues() {
      // Returns the stored array itself, which is null for types registered without values.
      return this.propNames;
   }

   public String getDisplayName() {
      return this.columns.getDisplayName((String)null);
   }
}
