/*
 * Empty abstract subclass of PooledResource that adds no members.
 */
package com.valsalia.sql;

abstract class AbstractRow extends PooledResource {

}
