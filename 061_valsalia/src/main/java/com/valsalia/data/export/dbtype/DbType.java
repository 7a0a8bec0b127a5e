/*
 * Contract for a supported database kind: quote style, registered properties, JDBC URL prefix,
 * driver class names and qualifier label.
 */
package com.valsalia.data.export.dbtype;

import com.valsalia.data.export.model.QuoteStyle;
import java.util.List;

public interface DbType {

  public QuoteStyle getKind();

  public List getProperties();
  
  public String getUrlPrefix();

  public List getDriverNames();

   /**
    * Schema Qualifier Label
    * @return Qualifier
    */
  public String getQualifierLabel();

}
