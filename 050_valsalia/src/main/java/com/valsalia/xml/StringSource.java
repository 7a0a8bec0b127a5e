package com.valsalia.xml;

/**
 * Text holder built from a String; it adds nothing to TextHolder.
 */
class StringSource extends TextHolder{
  
  
  StringSource(String text){
    super(text);
    }
  
  
  }//end of class StringSource
