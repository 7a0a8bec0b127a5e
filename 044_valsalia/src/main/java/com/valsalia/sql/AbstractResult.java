package com.valsalia.sql;

/**
 * Declares no members of its own beyond ResourceHolder2.
 */
abstract class AbstractResult extends ResourceHolder2 {

}
