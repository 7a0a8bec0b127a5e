package com.valsalia.sql.access;

import com.valsalia.sql.HxttDriver;

/**
 * Microsoft Access files driver
 */
public class AccessDriver extends HxttDriver {

	static {
		// Registration runs when the class is loaded, so loading it is enough to make the driver
		// available.
		HxttDriver.register(new AccessDriver());
	}

	public AccessDriver() {super(9);
	}

    /**
     * Clears the driver's global cache and asks the JVM to run
     * finalization and garbage collection
     */
    public static final void releaseAll() {
        SharedAccessDatabase.clearGlobalCache();
        // Both calls are only requests, and the JVM may do less.
        System.runFinalization();
        System.gc();
    }

	private static final String getVersion() {
		return "Examplesoft Access JDBC4.3 Driver (Version 7.0.005) Compiled: December 19, 2018";
	}

	public static void main(String[] arg) {
		System.out.println(AccessDriver.getVersion());
	}

}
