/*
 * Collects label and input pairs in call order and returns them as a FormGroup array; add returns
 * the builder so calls can chain.
 */
package com.ellerel.medcad.definitions.modal;

import java.util.LinkedList;
import java.util.List;

public class FormGroupsBuilder {
	
	private List<FormGroup> list = new LinkedList<>();
	
	public FormGroupsBuilder add(String title, BaseInput inputObject) {
		list.add(new FormGroup(title, inputObject));
		return this;
	}
	
	public FormGroup[] build() {
		return list.toArray(new FormGroup[list.size()]);
	}
}
