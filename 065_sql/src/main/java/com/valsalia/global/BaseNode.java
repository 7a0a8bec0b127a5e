package com.valsalia.global;

/**
 * A page of an index file that an ObjectCache keeps by its file offset.
 */
public abstract class BaseNode {
}
