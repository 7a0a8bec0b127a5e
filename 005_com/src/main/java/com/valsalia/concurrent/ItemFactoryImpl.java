package com.valsalia.concurrent;

import java.sql.SQLException;

/**
  Object factory creating ColumnRef objects.
*/
class ItemFactoryImpl implements ObjectFactory{

  /**
    Create an object identified by the given name and its object type.
   *@param name Name for the object to create
   *@param type Type for the object to create
   *@param parent Parent (remote file object owning this object)
   *@param dataType Data type for storing the object
   *@param options Load options
   *@param context Context object (not used)
   *@return Created column reference
   */
  public Object create(String name, int type, Object parent, int dataType, StorageConfig options,
                       Object context) throws SQLException{
    // parent must be a RemoteFile or the cast throws. ColumnRef takes dataType before type, and
    // context is ignored.
    return new FtpFile(name, (RemoteFile)parent, dataType, type, options);
  }
}
