/*
 * Holds a string's chars as a resource whose readers each start at the first char; open throws if
 * the source is already open, and close only clears the flag.
 */
package com.valsalia.xml;

class CharArraySource extends ResourceHandle{
  char[] chars;
  
  
  public CharSource createReader(){
    return new CharArrayReader(chars);
    }
  
  
  CharArraySource(String value){
    chars=value.toCharArray();
    }



  public void close()throws XmlException{
    opened=false;
    }
  
  
  public void open()throws XmlException{
    if (opened) throw new XmlException(2,"2",null);
    opened=true;
    }
  

  }//end of class CharArraySource
