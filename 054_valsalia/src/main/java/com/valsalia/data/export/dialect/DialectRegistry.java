/*
 * Abstract registry of dialect pairs, with a static name lookup and a default pairing built from
 * the Sybase and Excel dialects.
 */
package com.valsalia.data.export.dialect;

import java.util.HashMap;
import java.util.List;

public abstract class DialectRegistry {
   static HashMap registry = new HashMap();
   public static DialectRegistry defaultDialect = new DialectEntry(SybaseDialect.getInstance(), ExcelDialect.getInstance());

   DialectRegistry(DialectEntry dt) {
   }

   public abstract List getTypes();

   public static LinkInfo findByName(String key) {
      // A null key and an unknown name both give null.
      return key == null ? null : (LinkInfo)registry.get(key);
   }

   public abstract DialectDescriptor getSource();

   public abstract DialectDescriptor getTarget();
}
