package com.valsalia.global;

/**
 * The character encoding an expression was built with. Written from its callers
 * (ParamDescriptor only keeps it).
 */
public class EncodingInfo {
}
