package com.dorlafen.msg;

/**
 * An event raised by a service member: one of the EventHandler codes and the member it concerns.
 */
public class Event {
	public final int code;
	public final ServiceMember member;

	public Event(int code, ServiceMember member) {
		this.code = code;
		this.member = member;
	}
}
