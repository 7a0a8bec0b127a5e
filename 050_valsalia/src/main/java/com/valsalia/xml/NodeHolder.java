package com.valsalia.xml;

/**
 * Holds a container and a definition; both are null until assigned.
 */
class NodeHolder{
  protected StaticContext container;
  protected Scope definition;
    
  }//end of class NodeHolder
