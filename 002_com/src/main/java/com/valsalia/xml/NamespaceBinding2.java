/*
 * Holds a namespace prefix and its URI, both null until assigned.
 */
package com.valsalia.xml;

class NamespaceBinding2 {
  String prefix = null;
  String namespaceUri = null;

  NamespaceBinding2() {
  }
}
