/*
 * Pairs a label translation with one input to form a single row of a form.
 */
package com.ellerel.medcad.definitions.modal;

import java.util.Objects;

public class FormGroup {
	public String labelTextTranslation;
	public BaseInput input;
	private FormGroup() {
		
	}
	public FormGroup(String labelTextTranslation, BaseInput input) {
		this();
		this.labelTextTranslation = labelTextTranslation;
		this.input = input;
	}
	/**
	 * Two rows are equal when their labels match and their inputs are equal by the input's own
	 * equals; hashCode hashes the same two fields.
	 */
	@Override
	public boolean equals(Object obj) {
	    return obj instanceof FormGroup && this.labelTextTranslation.equals(((FormGroup)obj).labelTextTranslation) &&
	    		this.input.equals(((FormGroup)obj).input) ;
	    
	}

	@Override
	public int hashCode() {
		return Objects.hash(labelTextTranslation, input);
	}
}
