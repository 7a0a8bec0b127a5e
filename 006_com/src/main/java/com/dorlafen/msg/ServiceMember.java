package com.dorlafen.msg;

/**
 * What a service holds and hands to its event handlers: services, sessions and session handles,
 * each known by its id.
 */
public interface ServiceMember {
	public int getId();
}
