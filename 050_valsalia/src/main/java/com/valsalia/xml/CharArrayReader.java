/*
 * Serves chars from a slice of an array that begins at offset; position counts from the slice
 * start, and read stops at end, which holds the slice length.
 */
package com.valsalia.xml;

public final class CharArrayReader implements CharSource{
  private int position,end,offset;
  private char[] chars;
  
  
  public CharArrayReader(char[] chars){
    this(chars,0,chars.length);
    }
    
    
  public CharArrayReader(char[] chars,int offset,int length){
    this.chars=chars;
    this.offset=offset;
    end=length;
    }




  public int read(char[] buffer,int offset,int length)throws XmlException{
    if (position>=end) return -1;
    if (position+length>end) length=end-position;
    System.arraycopy(chars,position+this.offset,buffer,offset,length);
    position+=length;
    return length;
    }

  /**
   * Steps position back by at most length, never below zero, and returns the step taken; for
   * example, position 3 and length 5 return 3.
   */
  public int lengthOf(int length){
    if (position<length) length=position;
    position-=length;
    return length;    
    }


  }//end of class CharArrayReader
