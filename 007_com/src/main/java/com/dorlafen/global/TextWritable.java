package com.dorlafen.global;

/** Text of an XML document (a reference, a declaration) that writes itself. */
public interface TextWritable {
}
