package com.valsalia.xml;

/**
 * Base class of a source of characters that can be opened, read and closed.
 */
abstract class ResourceHandle{
  protected boolean opened=false;    
  
  
  /**
   * The garbage collector may call close again after an explicit close, so every close must
   * tolerate repeated calls.
   */
  protected void finalize()throws XmlException{
    close();
    }
  

  public abstract void open()throws XmlException;
  

  public abstract void close()throws XmlException;
    
  
  public abstract CharSource createReader();
  
  
  /**
   * Whether the source can be opened again after it was closed.
   */  
  public boolean canReopen(){
    return true;
    }
    

  public boolean isOpen(){
    return opened;
    }

    
  }//end of class ResourceHandle
