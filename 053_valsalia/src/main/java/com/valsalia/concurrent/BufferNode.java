/*
 * A cache entry with a next link, so entries can be chained into a singly linked list.
 */
package com.valsalia.concurrent;

class BufferNode extends CacheEntry 
{
  BufferNode next = null;
  
  BufferNode() {}
}
