package com.ellerel.medcad.definitions.modal;

import java.util.Objects;

public class Modal { 
	public final String titleTranslation, submitButtonTranslationTitle,closeButtonTranslationTitle;
	/**
	 * Starts at normal width; setWideMode changes it.
	 */
	public boolean wideMode = false;
	/** 
	 *
	 * @param titleTranslation Header title of the modal
	 * @param closeButtonTranslationTitle Close button title of the modal
	 */
	public Modal(String titleTranslation, String closeButtonTranslationTitle) {
		// Without a submit title, the submit button text defaults to an empty string.
		this(titleTranslation,closeButtonTranslationTitle, "");
	}
	public Modal(String titleTranslation, String closeButtonTranslationTitle, String submitButtonTranslationTitle) {
		super();
		this.titleTranslation = titleTranslation;
		this.closeButtonTranslationTitle = closeButtonTranslationTitle;
		this.submitButtonTranslationTitle = submitButtonTranslationTitle;
	}
	
	@Override
	public boolean equals(Object obj) {
	    // Compares the three titles only; wideMode does not affect equality.
	    return obj instanceof Modal && this.titleTranslation.equals(((Modal)obj).titleTranslation) &&
	    		this.submitButtonTranslationTitle.equals(((Modal)obj).submitButtonTranslationTitle) &&
	    		this.closeButtonTranslationTitle.equals(((Modal)obj).closeButtonTranslationTitle);
	    
	}

	@Override
	public int hashCode() {
		return Objects.hash(titleTranslation, submitButtonTranslationTitle, closeButtonTranslationTitle);
	}
	  
	/** Sets the size of the modal in the GUI.
	 * 
	 * @param newStatus if true, the modal will be displayed in wide mode
	 */
	public void setWideMode(boolean newStatus) {
		wideMode = newStatus;
	}
}
