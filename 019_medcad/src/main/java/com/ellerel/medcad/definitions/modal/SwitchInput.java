/*
 * Choice input that offers an array of labelled selections, each with a value and a selected flag;
 * multiSelection says whether more than one may be chosen and is false unless passed.
 */
package com.ellerel.medcad.definitions.modal;

import java.util.Arrays;
import java.util.Objects;

public class SwitchInput extends BaseInput {
	
	public Selection[] selections;
	public Boolean multiSelection;
	
	
	/**
	 * This private constructor sets the SWITCH type, and both public constructors chain through
	 * it.
	 */
	private SwitchInput() {
		super(InputType.SWITCH);
	}
	
	public SwitchInput(Selection[] selections, Boolean multiSelection) {
		this();
		this.selections = selections;
		this.multiSelection = multiSelection;
	}
	
	public SwitchInput(Selection[] selections) {
		this(selections,false);
	}
	
	/**
	 * Arrays.equals compares selections pairwise with Selection.equals, so the same choices in a
	 * different order do not match.
	 */
	@Override
	public boolean equals(Object obj) {
	    return super.equals(obj) && 
	    		obj instanceof SwitchInput && 
	    		Arrays.equals(this.selections, ((SwitchInput)obj).selections) &&
	    		this.multiSelection.equals(((SwitchInput)obj).multiSelection);
	}

	/**
	 * One choice of the switch; value may be any Object and is compared with that object's own
	 * equals.
	 */
	public static class Selection {
		public String translation;
		public Object value;
		public Boolean selected;
		
		private Selection() {
			
		}
		
		/**
		 * Choices made with this constructor start unselected.
		 */
		public Selection(String translationOrTitle, Object value) {
			this(translationOrTitle,value,false);
		}
		
		public Selection(String translationOrTitle, Object value, Boolean selected) {
			this();
			this.translation = translationOrTitle;
			this.value = value;
			this.selected = selected;
		}
		
		@Override
		public boolean equals(Object obj) {
		    return obj instanceof Selection && this.value.equals(((Selection)obj).value) &&
		    		this.translation.equals(((Selection)obj).translation) &&
		    		this.selected.equals(((Selection)obj).selected);
		    
		}

		@Override
		public int hashCode() {
			return Objects.hash(value, translation, selected);
		}
	}
}
