/*
 * Describes one named property of a database type: its values, their names, its data type, and its
 * required and hidden flags.
 */
package com.valsalia.data.export.dbtype;

import com.valsalia.data.export.model2.TypeRegistry;

public interface DbProperty{

  public String getName();

  public TypeRegistry getDataType();

  public String getValueName();

  public String[] getValues();
  public String[] getPropNames();

  public boolean isRequired();

  public boolean isHidden();

}
