package com.valsalia.sql;

/**
 * Declares no members of its own beyond ResourceOwner.
 */
abstract class AbstractResult extends ResourceOwner {

}
