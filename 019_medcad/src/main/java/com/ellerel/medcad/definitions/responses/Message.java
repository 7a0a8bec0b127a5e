/*
 * User-facing message with a severity type, text content and links; the two-argument constructor
 * supplies an empty link array rather than null.
 */
package com.ellerel.medcad.definitions.responses;

import java.net.URL;

public class Message {
	public enum MessageType{
		ERROR, SUCCESS, WARNING, INFO;
	}
	public final MessageType type;
	public final String content;
	public final URL[] links;
	
	public Message(MessageType type, String content, URL[] links) {
		super();
		this.type = type;
		this.content = content;
		this.links = links;
	}
	public Message(MessageType type, String content) {
		this(type,content,new URL[0]);
	}
}
