package com.valsalia.xml.parse;

/**
 * Anchor class of the tools' icon resources: IconLoader resolves icon paths against it.
 */
public final class SymbolID4XML {
  private SymbolID4XML() {
  }
}
