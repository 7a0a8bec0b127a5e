package com.valsalia.global;

/**
 * Type of the objects that describe a typed value (column type, precision, scale, value).
 */
public interface ValueDescriptor extends java.io.Serializable {
}
