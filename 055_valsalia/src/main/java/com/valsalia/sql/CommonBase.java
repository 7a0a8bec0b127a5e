/*
 * Declares an abstract, package-private base type that adds nothing to ResourceHolder.
 */
package com.valsalia.sql;

abstract class CommonBase extends ResourceHolder {
}
