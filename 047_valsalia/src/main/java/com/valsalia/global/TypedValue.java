package com.valsalia.global;

/** A value that names its kind by a type code, the tag ObjectCodec writes before it. */
public interface TypedValue {
	byte getTypeCode();
}
