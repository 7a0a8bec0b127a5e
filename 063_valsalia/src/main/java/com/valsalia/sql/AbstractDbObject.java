/*
 * Abstract subclass of TableBase that declares no members of its own.
 */
package com.valsalia.sql;

abstract class AbstractDbObject extends TableBase {

}
