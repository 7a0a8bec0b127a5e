package com.valsalia.global;

/**
 * A JSON value the JSON reader (JsonParserFacade) gives: an object (ObjectNode) or a single value
 * (ValueNode), which keeps the text it was read from unless read in custom mode.
 */
public abstract class JsonNode {
	private String source;

	public void setSource(String source) {
		this.source = source;
	}
}
