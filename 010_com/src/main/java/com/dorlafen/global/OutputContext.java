package com.dorlafen.global;

/**
 * What XML text is written for. The writers of this release write the same text for any
 * context, and are given none.
 */
public interface OutputContext {
}
