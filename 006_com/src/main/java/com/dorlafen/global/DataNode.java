package com.dorlafen.global;

/**
 * A JSON node that holds data of its own rather than named members: an array or a single value.
 */
public abstract class DataNode extends JsonBase {
}
