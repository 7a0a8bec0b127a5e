package com.syvilia.bridges.ea.core.internal.lic;

import com.syvilia.bridges.ea.core.internal.EABridgeActivator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;

/**
 * The license check of the bridge. The license key is read from the preference "license" of the
 * bundle. The verification of a key belongs to the vendor and is not part of this code base, so
 * every key is refused, and without a key the check refuses as well.
 */
public final class LHelper {

	/** Preference key of the installed license */
	static final String LICENSE_KEY = "license";

	private static boolean checked;

	/** Why the license was refused, <code>null</code> once it was accepted */
	private static String error;

	/** Whether the accepted license is a trial license */
	private static boolean trial;

	private LHelper() {
	}

	/**
	 * Checks the license.
	 * 
	 * @param cached whether the verdict of an earlier check may be used; with <code>false</code>, a
	 *               refused license is looked up again (it may have been installed meanwhile)
	 * @return <code>null</code> if the license is valid, else why not
	 */
	public static synchronized String isV(boolean cached) {
		if (!checked || (!cached && error != null)) {
			error = check();
			checked = true;
		}
		return error;
	}

	/**
	 * @return whether a valid trial license is in use: models are read-only and limited in size
	 */
	public static synchronized boolean isT() {
		return isV(true) == null && trial;
	}

	private static String check() {
		String build = String.format("%d-%02d", Build.YEAR, Build.MONTH);
		IPreferencesService preferences = Platform.getPreferencesService();
		String key = preferences == null ? null : preferences.getString(EABridgeActivator.PLUGIN_ID, LICENSE_KEY, null, null);
		if (key == null || key.trim().isEmpty()) {
			return "No license installed for this build (" + build + ").";
		}
		return "The license key could not be verified for this build (" + build + ").";
	}
}
