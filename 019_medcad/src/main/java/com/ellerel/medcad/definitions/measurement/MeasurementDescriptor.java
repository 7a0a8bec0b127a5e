package com.ellerel.medcad.definitions.measurement;

import com.ellerel.medcad.definitions.BaseDescriptor;
import com.ellerel.medcad.definitions.PluginType;
import com.ellerel.medcad.definitions.Position;

/**
 * The plugin type is always MEASUREMENT. The JS file given to the constructor or to setJsFile is
 * what getSourcePath returns.
 */
public final class MeasurementDescriptor extends BaseDescriptor {

	private String sourcePath;
	public MeasurementDescriptor(String name, String actionDisplayName, Position position, String JSFile) {
		super(name, actionDisplayName, position, PluginType.MEASUREMENT);
		setJsFile(JSFile);
	}
	
	/**
	 * Gets the source path.
	 *
	 * @return the source path
	 */
	public String getSourcePath() {
		return sourcePath;
	}

	/**
	 * Sets the js file.
	 *
	 * @param JSFile the new js file
	 */
	public void setJsFile(String JSFile) {
		this.sourcePath = JSFile;
	}
}
