/*
 * Base for dialects whose schema level is reported as a catalog rather than a schema.
 */
package com.valsalia.data.export.dialect;

import com.valsalia.data.export.dialect2.Dialect;

abstract class CatalogDialect extends DatabaseDialect {
   CatalogDialect(Dialect dt, String url) {
      super(dt, url);
   }

   public String getSchemaKind() {
      return "Catalog";
   }
}
