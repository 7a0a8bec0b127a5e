/*
 * Pairs an IndexFilter owner with a Payload that is marked transient for serialization.
 */
package com.valsalia.sql;

class ObjectPair {
    protected transient Payload payload;
	protected IndexFilter owner;
    protected ObjectPair( IndexFilter candidate,  Payload config){
		owner = candidate;
		payload = config;
	}
}
