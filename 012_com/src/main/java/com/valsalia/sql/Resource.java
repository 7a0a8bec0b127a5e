package com.valsalia.sql;

/**
 * What a cached row or a binding belongs to (a table or file); the classes that make it are in no
 * file of this part.
 */
interface Resource {
}
