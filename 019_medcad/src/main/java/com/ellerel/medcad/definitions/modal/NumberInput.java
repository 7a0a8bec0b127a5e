/*
 * Numeric input with a placeholder translation and a Float value; the constructors chain to the
 * two-argument form, so the no-argument one gives an empty placeholder and 0.0.
 */
package com.ellerel.medcad.definitions.modal;

public class NumberInput extends BaseInput {
	
	public String placeholderTranslation;
	public Float value;
	
	public NumberInput() {
		this(0.0f);
	}
	
	public NumberInput(Float value) {
		this("", value);
		
	}
	
	public NumberInput(String placeholderTranslation, Float value) {
		super(InputType.NUMBER);
		this.placeholderTranslation = placeholderTranslation;
		this.value = value;
	}
	
	@Override
	public boolean equals(Object obj) {
	    return super.equals(obj) && obj instanceof NumberInput && this.placeholderTranslation.equals(((NumberInput)obj).placeholderTranslation) &&
	    		this.value.equals(((NumberInput)obj).value);
	    
	}
}
