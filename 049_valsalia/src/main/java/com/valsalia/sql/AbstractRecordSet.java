/*
 * Declares an abstract subtype of ResourceHolder that adds no members.
 */
package com.valsalia.sql;

abstract class AbstractRecordSet extends ResourceHolder {
}
