package com.dorlafen.global;

/**
 * What an OwnerIndexKey belongs to; keys compare their owners by identity only.
 */
public interface KeyOwner {
}
