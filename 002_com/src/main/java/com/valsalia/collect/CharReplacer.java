package com.valsalia.collect;

/**
 * The context values are written to and read back from their serial form with: it can stand in
 * for what a value refers to (an XML document's names, say). A plain context changes nothing.
 */
public interface CharReplacer {
}
