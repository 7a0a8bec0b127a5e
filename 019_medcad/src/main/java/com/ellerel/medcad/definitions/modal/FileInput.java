package com.ellerel.medcad.definitions.modal;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * File picker input; files maps a label to the chosen File, which getFilePath looks up.
 */
public class FileInput extends BaseInput {
	
	public String browseFileTranslation, browseFileLabel;
	public String[] acceptFiles; 
	/**
	 * Starts empty. getFiles returns this same map, so changes made through it affect this input.
	 */
	public Map<String,File> files = new HashMap<>();
	/**
	 * A single file is the default until allowMultifiles is called.
	 */
	public Boolean multiFiles = false;
	
	public FileInput() {
		super(InputType.FILE);
	}
	
	/**
	 * Constructor.
	 *
	 * @param browseFileTranslation Translation string or key to be used on Browse File button
	 */
	public FileInput(String browseFileTranslation) {
		// The label defaults to an empty string and acceptFiles to an empty array, not null.
		this("", browseFileTranslation, new String[0]);
	}
	
	/**
	 * Constructor.
	 *
	 * @param browseFileLabel  String or translation key that will be used in the browse file input element
	 * @param browseFileTranslation Translation string or key to be used on Browse File button
	 */
	public FileInput(String browseFileLabel, String browseFileTranslation) {
		this(browseFileLabel, browseFileTranslation, new String[0]);
	}
	
	/**
	 * Constructor.
	 *
	 * @param browseFileTranslation Translation string or key to be used on Browse File button
	 * @param acceptFiles String descriptions of the files to filter in browse.
	 */
	public FileInput(String browseFileTranslation, String[] acceptFiles) {
		this("", browseFileTranslation, acceptFiles);
	}
	
	/**
	 * Constructor.
	 *
	 * @param browseFileLabel String or translation key that will be used in the browse file input element
	 * @param browseFileTranslation Translation string or key to be used on Browse File button
	 * @param acceptFiles String descriptions of the files to filter in browse.
	 */
	public FileInput(String browseFileLabel, String browseFileTranslation, String[] acceptFiles) {
		this();
		this.browseFileLabel = browseFileLabel;
		this.browseFileTranslation = browseFileTranslation;
		this.acceptFiles = acceptFiles;
	}

	public void allowMultifiles() {
		this.multiFiles = true;
	}

	public void disallowMultifiles() {
		this.multiFiles = false;
	}

	public Map<String,File> getFiles() {
		return files;
	}
	
	public File getFilePath(String label) {
		return files.get(label);
	}
	@Override
	public boolean equals(Object obj) {
	    // Compares labels, multiFiles, acceptFiles element by element, and the chosen files.
	    // instanceof already implies the FILE type; required and disabled are not compared.
	    return obj instanceof FileInput && this.browseFileTranslation.equals(((FileInput)obj).browseFileTranslation) &&
	    		this.browseFileLabel.equals(((FileInput)obj).browseFileLabel) &&
	    		this.multiFiles.equals(((FileInput)obj).multiFiles) &&
	    		Arrays.equals(this.acceptFiles, ((FileInput)obj).acceptFiles) &&
		    	this.files.equals(((FileInput)obj).files);
	    
	}
}
