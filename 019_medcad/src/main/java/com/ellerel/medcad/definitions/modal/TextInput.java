/*
 * Free-text input with a placeholder translation and a string value; the no-argument and
 * one-argument constructors set each string not passed to empty.
 */
package com.ellerel.medcad.definitions.modal;

public class TextInput extends BaseInput{
	
	public String placeholderTranslation;
	public String value;
	
	public TextInput() {
		this("");
	}
	
	public TextInput(String value) {
		this("", value);
	}
	
	public TextInput(String placeholderTranslation, String value) {
		super(InputType.TEXT);
		this.placeholderTranslation = placeholderTranslation;
		this.value = value;
	}

	/**
	 * Equal only when the type, the placeholder and the value all match.
	 */
	@Override
	public boolean equals(Object obj) {
	    return super.equals(obj) && obj instanceof TextInput && this.placeholderTranslation.equals(((TextInput)obj).placeholderTranslation) &&
	    		this.value.equals(((TextInput)obj).value);
	    
	}
}
