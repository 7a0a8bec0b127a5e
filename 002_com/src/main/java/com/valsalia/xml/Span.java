/*
 * Declares private start and end indexes; the constructor receives a start index.
 */
package com.valsalia.xml;

class Span {

  private int startIndex;
  private int endIndex;

  protected Span(int startIndex) {
  }

}
