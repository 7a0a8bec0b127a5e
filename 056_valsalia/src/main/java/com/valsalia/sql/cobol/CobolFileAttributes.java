/*
 * Builds an assignment record for a named field from either a plain String or a DefaultValue. Only
 * a String or a DefaultValue of figurative kind 2 supplies the file name; any other figurative
 * value is rejected with an exception.
 */
package com.valsalia.sql.cobol;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ParseList;
import com.valsalia.global.TextBuffer;

import java.sql.SQLException;

class CobolFileAttributes
{
    protected String fieldName;
    protected int assignType = -1;
    protected int assignKind;
    protected String assignFile;
    protected String assignSymbol;
    protected Object objectValue;
    protected Object rawValue;

    protected int fieldCount;
    protected String fieldLabel=null;
    protected int fieldFlags=0;

    protected Object[] fieldValues=null;
    protected String fieldCase ;

    protected ParseList entries ;
    protected DataName sourceFile ;

    protected CobolFileAttributes(String ddName,Object value)throws SQLException{
      fieldName = ddName;
      if(value instanceof String)
        assignFile = (String)value;
      else{
        // Any value that is not a String must be a DefaultValue, or this cast throws
        // ClassCastException.
        DefaultValue dv=(DefaultValue)value;
        if(dv.figurativeKind==2 )
          assignFile = dv.value.toString();
        else{
          TextBuffer sb=new TextBuffer();
          // The figurative value is written into a buffer only so that it can be named in the
          // error message.
          dv.appendFigurative(sb,0);
          throw ErrorFactory.newException("ASSIGN to "+sb.toString()+". Please email support@vendor.example .",40960);
        }
      }
    }

}
