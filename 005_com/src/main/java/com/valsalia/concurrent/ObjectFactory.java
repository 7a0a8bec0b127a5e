package com.valsalia.concurrent;

import java.sql.SQLException;

/**
  A common interface serves as an object factory.
*/
public interface ObjectFactory{

  /**
    Create an object identified by the given name and its object type.
   *@param itemName Name for the object to create
   *@param type Type for the object to create
   *@param parent Parent object owning the created object
   *@param dataType Data type for storing the object
   *@param options Load options
   *@param context Context object
   *@return Created object
   *@throws SQLException
   */
  public Object create(String itemName, int type, Object parent, int dataType, StorageConfig options, Object context)
                          throws SQLException;

}
