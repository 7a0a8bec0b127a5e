/*
 * Singly linked node holding an int key and a level.
 */
package com.dorlafen.global;

class TreeNode{
	protected int key;
	protected int level;
	protected TreeNode next;
	protected TreeNode(int key,int level,TreeNode next){
		this.key = key;
		this.level=level;
		this.next = next;}}
