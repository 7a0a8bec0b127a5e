package com.valsalia.engine;

/**
 * The bytes a row carries after its data and extra bytes; a row layout reserves its length.
 */
public class RowExtension {

	public int length;
}
