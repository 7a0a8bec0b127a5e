package com.valsalia.global;

/**
 * Base of the single items held in the engine's lists (a value holder extends it).
 */
public class ItemBase {
}
