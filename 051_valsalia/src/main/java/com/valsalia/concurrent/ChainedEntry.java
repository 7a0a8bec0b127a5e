/*
 * Extends ObjectKey with a next link, null at first, for singly linked chains.
 */
package com.valsalia.concurrent;

class ChainedEntry extends ObjectKey
{
	ChainedEntry next = null;
}
