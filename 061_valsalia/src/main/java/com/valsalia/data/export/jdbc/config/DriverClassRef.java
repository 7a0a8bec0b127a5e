/*
 * Pair of a jar path and a driver class name, set once in the constructor, with equality on both
 * values; the path may be null for classes found on the system class path.
 */
package com.valsalia.data.export.jdbc.config;

class DriverClassRef implements ClassRef {
	private String packageName;
	private String className;

	public DriverClassRef(String packageName, String className) {
		this.packageName = packageName;
		this.className = className;
	}

	/**
	 * Two null package paths count as equal; class names are compared with equals.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof ClassRef))
			return false;
		DriverClassRef temp = (DriverClassRef) obj;
		return (packageName == temp.packageName || packageName != null && packageName.equals(temp.packageName))
				&& className.equals(temp.className);
	}

	public String toString() {
		return className;
	}

	public String getPackagePath() {
		return packageName;
	}

	public String getClassName() {
		return className;
	}
}
