package com.dorlafen.global;

/** Attributes of a value keyed by kind. */
public class AttributeMap extends IntObjectMap {
}
