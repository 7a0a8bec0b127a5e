/*
 * Base for types whose qualifier is labelled "Catalog" rather than "Schema".
 */
package com.valsalia.data.export.dbtype;

import com.valsalia.data.export.model.QuoteStyle;

abstract class CatalogDbType extends AbstractDbType {

  CatalogDbType(final QuoteStyle kind,String urlPrefix) {
    super(kind,urlPrefix);
  }

  public String getQualifierLabel() {
    return "Catalog";
  }

}
