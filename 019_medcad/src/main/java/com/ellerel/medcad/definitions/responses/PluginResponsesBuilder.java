/*
 * Gathers plugin responses in call order and returns them as an array, so a plugin can send
 * several actions at once. Each add method wraps its arguments in the matching response type and
 * returns the builder for chaining.
 */
package com.ellerel.medcad.definitions.responses;

import com.ellerel.medcad.definitions.links.Link;
import com.ellerel.medcad.definitions.links.OpenType;
import com.ellerel.medcad.definitions.links.SearchParam;

import java.util.LinkedList;
import java.util.List;

public class PluginResponsesBuilder {
	
	private List<PluginResponse> list = new LinkedList<>();
	public PluginResponsesBuilder add(PluginResponse responseAction) {
		list.add(responseAction);
		return this;
	}
	/**
	 * Wrapped as SHOW_FORM_MESSAGE, unlike addMessageResponse, which yields SHOW_MESSAGE; both
	 * build a Message with an empty link array.
	 */
	public PluginResponsesBuilder addFormMessageResponse(Message.MessageType type, String content) {
		list.add(new ResponseFormMessage(new Message(type,content)));
		return this;
	}
	public PluginResponsesBuilder addMessageResponse(Message.MessageType type, String content) {
		list.add(new ResponseMessage(new Message(type,content)));
		return this;
	}
	public PluginResponsesBuilder addCloseModalResponse() {
		list.add(new ResponseCloseForm());
		return this;
	}
	public PluginResponsesBuilder addOpenLinkResponse(String link,  SearchParam[] searchParams) {
		list.add(new ResponseOpenLink(new Link(link,searchParams)));
		return this;
	}
	public PluginResponsesBuilder addOpenLinkResponse(String link,  SearchParam[] searchParams, OpenType openType) {
		list.add(new ResponseOpenLink(new Link(link,searchParams, openType)));
		return this;
	}
	
	/**
	 * The list is kept after build, so a later build returns the earlier responses again along
	 * with any added since.
	 */
	public PluginResponse[] build() {
		return list.toArray(new PluginResponse[list.size()]);
	}
}
