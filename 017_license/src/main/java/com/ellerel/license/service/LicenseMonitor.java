/*
 * Runs up to three background threads for a license client: one that disconnects clients whose
 * sessions have expired, one that sleeps until the license end date and then revalidates, and one
 * that asks the license server for a newer license every few hours. The switches and the client
 * expiry come from the config at construction, while the online interval and the end date are read
 * live from the client's handler and data. When the online thread receives a new license it
 * restarts the instance and replans the validation thread. The run methods start threads, the
 * reRun methods adjust them after a license change, and close stops all three.
 */
package com.ellerel.license.service;

import com.ellerel.license.exception.LicenseException;
import com.ellerel.license.service.config.LicConfigData;
import com.ellerel.license.service.type.LicenseData;
import com.ellerel.license.util.CommonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseMonitor {

	private static final Logger log = LoggerFactory.getLogger(LicenseMonitor.class);

	private Thread onlineThread;
	private Thread validationThread;
	private Thread refreshThread;

	private long lastValidationMillis;
	private int onlineRepeat;
	private int refreshExpire;

	private boolean runPeriodicValidation;
	private boolean runPeriodicOnline;
	/**
	 * Set once runOnline has returned early or a server check has run; while it is set, a freshly
	 * started online thread skips its first check and sleeps first.
	 */
	private boolean firstTime;

	private LicenseClient licClient;
	private LicenseInstance licInstance;

	public LicenseMonitor(LicConfigData licConfigData, LicenseClient licClient, LicenseInstance licInstance) {
		this.licClient = licClient;
		this.licInstance = licInstance;
		refreshExpire = licConfigData.getClientExpireInSeconds();
		runPeriodicValidation = licConfigData.runPeriodicValidation();
		runPeriodicOnline = licConfigData.runPeriodicOnline();
	}

	/**
	 * With no live thread this just tries to start one; a running thread is stopped when the day
	 * count is zero (demo or expired), and is stopped and started again when lastValidationMillis
	 * differs from that count.
	 */
	public synchronized void reRunValidation() {

		if (!CommonUtils.activeThread(validationThread)) {
			runNextValidation();
		} else {
			long days = getValidationDays();
			if (days == 0) {
				CommonUtils.stopThread(validationThread);
			} else if (lastValidationMillis != days) {
				CommonUtils.stopThread(validationThread);
				runNextValidation();
			}
		}
	}

	private int getOnlineRepeat() {
		return licClient.getLicHandler().getOnlineRepeat();
	}

	/**
	 * A running thread is stopped when the handler now reports zero hours, and is restarted when
	 * the interval differs from the stored one so the new sleep length applies at once.
	 */
	public synchronized void reRunOnline() {

		if (!CommonUtils.activeThread(onlineThread)) {
			runOnline();
		} else {
			int hours = getOnlineRepeat();
			if (hours == 0) {
				CommonUtils.stopThread(onlineThread);
			} else if (hours != onlineRepeat) {
				CommonUtils.stopThread(onlineThread);
				runOnline();
			}
		}
	}

	public void runRefresh() {

		if (CommonUtils.activeThread(refreshThread)) {
			return;
		}
		int expire = refreshExpire;
		// A zero or negative client expiry turns the refresh monitor off entirely.
		if (expire <= 0) {
			return;
		}
		refreshThread = new Thread(() -> {
			log.info("License clients refresh monitor start");
			// Example: expire 300 sleeps 300000 ms before each sweep; the loop ends on interrupt
			// or when the sleep call returns false.
			while (!Thread.interrupted() && CommonUtils.sleep(expire * 1000L)) {
				licClient.autoDisconnectExpiredClients(expire);
			}
			log.info("License clients refresh monitor end");
		});
		refreshThread.start();
	}

	public void runOnline() {

		onlineRepeat = getOnlineRepeat();
		// Marking firstTime even on an early return means the next thread this class starts skips
		// its immediate check.
		if (CommonUtils.activeThread(onlineThread) || !runPeriodicOnline || onlineRepeat == 0) {
			firstTime = true;
			return;
		}

		onlineThread = new Thread(() -> {
			boolean threadStarted = true;
			log.info("License online update monitor start");
			while (!Thread.interrupted()) {
				if (!updateOnline(threadStarted)) {
					break;
				}
				threadStarted = false;
				// The interval is re-read on every pass, so a new license's value applies after
				// the current sleep; 24 hours sleeps 86400000 ms, and the long literal keeps the
				// product in long.
				onlineRepeat = getOnlineRepeat();
				log.debug("License online update every {} hour", onlineRepeat);
				if (!CommonUtils.sleep(onlineRepeat * 3600000L)) {
					break;
				}
			}
			log.info("License online update monitor end");
		});
		onlineThread.start();
	}

	/**
	 * Trace: with firstTime false, the first pass of a new thread runs the check and sets it;
	 * later passes pass false and always check; a thread started after firstTime is set skips only
	 * its first pass.
	 */
	private boolean skipOnline(boolean threadStarted) {

		if (firstTime && threadStarted) {
			return true;
		}
		firstTime = true;
		return false;
	}

	private boolean updateOnline(boolean threadStarted) {

		if (skipOnline(threadStarted)) {
			return true;
		}
		// Stays empty both on a 204 reply and on any failed request, and either way the current
		// license is kept.
		String xmlData = "";
		try {
			LicenseHandler licenseHandler = licClient.getLicHandler();
			xmlData = LicenseRequest.onlineCheck(licenseHandler.getData(), licenseHandler.getLicBasic());
			if (!xmlData.isEmpty()) {
				licenseHandler.updateLicenseData(xmlData);
			}
		} catch (Exception e) {
			log.trace("Ignore online check error", e);
		}

		if (!xmlData.isEmpty()) {
			try {
				// If the instance cannot restart under the new license, validation and refresh
				// stop, listeners are told, and false ends the online thread.
				licInstance.restart();
			} catch (LicenseException e) {
				log.trace("Ignore instance restart error", e);
				CommonUtils.stopThread(validationThread);
				CommonUtils.stopThread(refreshThread);
				licClient.onLicenseUpdate();
				return false;
			}
			licClient.removeOldLastClients();
			reRunValidation();
			licClient.onLicenseUpdate();
		}
		return true;
	}

	private long getValidationDays() {

		LicenseData data = licClient.getData();
		if (data.isDemo()) {
			return 0;
		}
		// Demo gives 0; otherwise the day after the end date is counted, so a date 2 days ahead
		// gives 3, and a past date clamps to 0.
		long validTo = CommonUtils.daysFromNow(data.getValidTo()) + 1;
		if (validTo < 0) {
			validTo = 0;
		}
		return validTo;
	}

	private long getValidationMillis() {

		LicenseData data = licClient.getData();
		if (data.isDemo()) {
			return 0;
		}
		long validTo = CommonUtils.millisFromNow(data.getValidTo());
		if (validTo < 0) {
			validTo = 0;
		}
		// Stored so the validation thread logs and sleeps on the same value it just computed.
		lastValidationMillis = validTo;
		return lastValidationMillis;
	}

	public void runNextValidation() {

		// Nothing starts when a thread is alive, periodic validation is off, or the license is
		// demo or already past its end date.
		if (CommonUtils.activeThread(validationThread) || !runPeriodicValidation || getValidationMillis() <= 0) {
			return;
		}

		validationThread = new Thread(() -> {
			log.info("License validation update monitor start");
			while (!Thread.interrupted()) {
				if (licClient.getData().isDemo()) {
					break;
				}
				getValidationMillis();
				if (log.isDebugEnabled()) {
					log.debug("License validation next update after {}",
							CommonUtils.millisToFormatedString(lastValidationMillis));
				}
				if (!CommonUtils.sleep(lastValidationMillis)) {
					break;
				}
				// Recomputed after waking so the stored remaining time matches the license being
				// validated.
				getValidationMillis();
				licClient.validateLicense();
			}
			log.info("License validation update monitor end");
		});
		validationThread.start();
	}

	public void close() {

		// Stops the online thread first, since its update path can restart the other two.
		CommonUtils.stopThread(onlineThread);
		CommonUtils.stopThread(validationThread);
		CommonUtils.stopThread(refreshThread);
	}
}
