/*
 * Shared base for the database type singletons: it stores the quote style, JDBC URL prefix and
 * driver class names, derives a value getter from the style, and collects the properties that
 * subclasses register from their constructors.
 */
package com.valsalia.data.export.dbtype;

import com.valsalia.data.export.config.value.ValueGetterFactory;
import com.valsalia.data.export.config.value.ValueGetter;
import com.valsalia.data.export.model.QuoteStyle;
import java.util.ArrayList;
import java.util.List;

abstract class AbstractDbType implements DbType {

  private QuoteStyle kind ;
  List properties = new ArrayList();
  ValueGetter typeSpec=null;
  String[] driverNames=null;
  private String urlPrefix=null;

  AbstractDbType(final QuoteStyle kind,String urlPrefix) {
    this.kind = kind;
    // The getter is built from the kind here, before any subclass constructor body runs, so
    // subclasses can already pass typeSpec to addProperty.
    this.typeSpec = ValueGetterFactory.forKind(this.getKind());
    this.urlPrefix = urlPrefix;
  }



  public String getUrlPrefix(){
      return urlPrefix;
  }

  public String toString(){
    return kind.toString();
  }

  public final QuoteStyle getKind() {
    return kind;
  }

  public final List getProperties(){
    // Returns the live list, so properties added later are visible through it.
    return properties;
  }

  /**
   *
   * @param name String
   * @param valueGetter ValueGetter
   * @param propNames String[]
   * @param required boolean
   * @param hidden boolean
   */
  public void addProperty(String name,ValueGetter valueGetter,String[] propNames
                          ,boolean required,boolean hidden){
    properties.add(new DbPropertyImpl(this, name, valueGetter, propNames, required, hidden));
  }

  public List getDriverNames(){
    // Copies the array that the subclass constructor assigned into a new list on every call, so
    // driverNames must already be set.
    List driverNameList = new ArrayList();
    int arryCnt = driverNames.length ;
    for(int index = 0;index<arryCnt;index++){
      driverNameList.add(driverNames[index]);
    }
    return driverNameList;
  }
}
