/*
 * Holds what one database kind contributes to an export: its dialect kind, JDBC URL prefix, driver
 * class names and a list of table types. Subclasses call this constructor first, then register
 * types with addType and assign driverClasses in their own constructors.
 */
package com.valsalia.data.export.dialect;

import com.valsalia.data.export.config.settings.Settings;
import com.valsalia.data.export.config.SettingsFactory;
import com.valsalia.data.export.dialect2.Dialect;
import java.util.ArrayList;
import java.util.List;

abstract class DatabaseDialect implements DialectDescriptor {
   private String driverUrl = null;
   private Dialect kind;
   List types = new ArrayList();
   Settings typeMapper = null;
   String[] driverClasses = null;

   DatabaseDialect(Dialect dt, String url) {
      this.kind = dt;
      // kind is assigned on the line above because getKind feeds this settings lookup.
      this.typeMapper = SettingsFactory.getSettings(this.getKind());
      this.driverUrl = url;
   }

   public void addType(String label, Settings columns, String[] propValues, boolean readOnly, boolean hidden) {
      this.types.add(new TableDescriptor(this, label, columns, propValues, readOnly, hidden));
   }

   public abstract String getSchemaKind();

   public final Dialect getKind() {
      return this.kind;
   }

   public List getDriverClassNames() {
      List list = new ArrayList();

      // Copies into a fresh list on each call, and throws NullPointerException if a subclass never
      // assigned driverClasses.
      for(int i = 0; i < this.driverClasses.length; ++i) {
         list.add(this.driverClasses[i]);
      }

      return list;
   }

   /**
    * Returns the live list, not a copy, so callers share it with the dialect.
    */
   public final List getTypes() {
      return this.types;
   }

   public String getDriverUrl() {
      return this.driverUrl;
   }

   public String toString() {
      return this.kind.toString();
   }
}
