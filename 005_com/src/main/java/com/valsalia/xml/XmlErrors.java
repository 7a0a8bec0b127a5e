/*
 * Factory helpers that build XmlException objects from a message and a position, using error code
 * 787202 when no code is given.
 */
package com.valsalia.xml;

public class XmlErrors {

  public final static XmlException error(String message, String pos) {
    return errorWithCode(787202, message, pos);
  }

  public final static XmlException errorWithCode(int code, String message,
      String pos) {
    return new XmlException(code, pos, message);
  }
  
  public final static XmlException errorWithCause(int code, String message,
	      String pos, Throwable cause) {
	    return new XmlException(code, pos, message, cause);
  }

}
