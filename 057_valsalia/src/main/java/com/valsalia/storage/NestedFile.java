/*
 * Node that links to another NestedFile through next, forming a singly linked chain.
 */
package com.valsalia.storage;

class NestedFile extends AbstractNode

{
	NestedFile next = null;

}
