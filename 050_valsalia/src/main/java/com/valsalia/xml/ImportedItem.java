/*
 * Declares no members; StaticContext casts entries of module lists to this type.
 */
package com.valsalia.xml;

class ImportedItem {
}
