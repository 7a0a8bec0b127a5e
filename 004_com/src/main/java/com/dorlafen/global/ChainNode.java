/*
 * Singly linked node holding a hash, an int key and an object value, chained through next.
 */
package com.dorlafen.global;

class ChainNode{
	protected int hash;
	protected Object value;
	protected int key;
	protected ChainNode next;
	
	protected ChainNode(int hash,Object value,int key,ChainNode next){
		this.hash=hash;
		this.value=value;
		this.key=key;
		this.next=next;
	}
}
