package com.valsalia.sql.cobol;

import java.sql.SQLException;

/**
Encodes keys of COBOL index files.
*/
public interface CobolKeyCodec{

   /**
   Returns the key length for the given data type.
   */
   int getKeyLength(int dataType);

   /**
   Encodes a key.
   @param input characters of the key
   */
   int encodeKey(char input[],int len,int dataType) throws SQLException;

}
