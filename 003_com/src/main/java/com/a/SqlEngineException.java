/*
 * Exception whose message carries the prefix "[SQL Engine API] " in both toString and getMessage,
 * with a generic default when no message is given.
 */
package com.a;

public class SqlEngineException extends Exception {
  private String message;
  public SqlEngineException() {
    message = "SQL Engine API error";
  }
  public SqlEngineException(String message) {
    this.message = message;
  }
  public String toString() {
    return "[SQL Engine API] "+this.message;
  }
  public String getMessage() {
    return "[SQL Engine API] "+this.message;
  }  
}
