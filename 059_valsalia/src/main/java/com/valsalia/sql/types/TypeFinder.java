/*
 * Lookup contract: map a native type string to a SqlType, or list all known types.
 */
package com.valsalia.sql.types;

import java.util.List;

public interface TypeFinder {
  
  	SqlType findType(String typeName);
    
  	List getTypes();

}
