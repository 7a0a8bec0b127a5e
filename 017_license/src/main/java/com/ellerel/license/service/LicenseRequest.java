/*
 * Builds JSON requests from short keys and posts them to the license server URL held in the basic
 * license data: activation with a serial, status messages, and periodic online checks. Activation
 * and online checks turn a good response into the license data string taken from the parsed body
 * and throw LicenseException on a missing, unparseable or bad-status reply. Message sending logs
 * failures instead of throwing, except for a null response. Every request carries API version
 * "1.1", and the host and product ID go only when the license is not serial-locked.
 */
package com.ellerel.license.service;

import com.ellerel.license.exception.LicenseException;
import com.ellerel.license.pc.MyPCData;
import com.ellerel.license.server.LicenseServer;
import com.ellerel.license.server.types.BaseRegisterResponseData;
import com.ellerel.license.server.types.LicenseServerResponseData;
import com.ellerel.license.service.type.DistributorData;
import com.ellerel.license.service.type.EndUserData;
import com.ellerel.license.service.type.LicenseActivationData;
import com.ellerel.license.service.type.LicenseBasicData;
import com.ellerel.license.service.type.LicenseData;
import com.ellerel.license.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LicenseRequest {
	/**
	 * Status code sent by sendErrorMessage in the "st" field.
	 */
	public static final int STATUS_ERROR = 2;

	private static final Logger log = LoggerFactory.getLogger(LicenseRequest.class);

	private static final String PLEASE_CHECK_LICENSE = "please check license server settings and availability";

	private LicenseRequest() {
	}

	/**
	 * Synchronized on the class, so only one activation request is in flight at a time.
	 */
	public static synchronized String activateLicense(LicenseActivationData licData, LicenseBasicData licBasic) {

		log.debug("Register/activate");
		if (licData == null) {
			log.error("Empty registration data");
			throw new LicenseException("Empty registration data");
		}
		if (licData.getSerial().isEmpty()) {
			log.error("Empty registration serial");
			throw new LicenseException("Empty registration serial");
		}
		var software = licBasic.getSoftware();
		// The serial must pass the handler's check for this software before any network call is
		// made.
		if (!LicenseHandler.validSerial(software, licData.getSerial())) {
			log.error("Invalid serial {}", licData.getSerial());
			throw new LicenseException("Invalid registration serial: " + licData.getSerial());
		}
		// Either an end-user name or a distributor name is enough to proceed.
		if (licData.getEndUser().getName().isEmpty() && licData.getDistributor().getName().isEmpty()) {
			log.error("Missing registration end user name");
			throw new LicenseException("Missing registration end user name");
		}

		Map<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("api", "1.1");
		requestData.put("ms", MyPCData.osInfo());
		requestData.put("ss", licData.getSerial().trim());
		requestData.put("s", software);
		requestData.put("h", MyPCData.getHost());
		requestData.put("p", MyPCData.getPid());
		requestData.put("vr", licBasic.getVersion());
		requestData.put("rd", licBasic.getReleaseDate());
		var ac = licData.getActivationCode();
		if (!ac.isEmpty()) {
			requestData.put("ac", ac);
			String host = "";
			String pid = "";
			// For a serial-locked license the previous host and product ID stay empty, so "oh" and
			// "op" are never sent.
			if (!licBasic.isLockSerial()) {
				host = licBasic.getHost().trim();
				pid = licBasic.getProductID().trim();
			}
			// && binds tighter than ||, so the old values are sent when a stored host differs from
			// this machine's host or a stored product ID differs from this machine's ID.
			if (!host.isEmpty() && !MyPCData.getHost().equals(host) || !pid.isEmpty() && !MyPCData.getPid().equals(pid)) {
				requestData.put("oh", host);
				requestData.put("op", pid);
			}
		}
		var endUser = licData.getEndUser();
		requestData.put("u1", endUser.getName().trim());
		requestData.put("u2", endUser.getCity().trim());
		requestData.put("u3", endUser.getCountry().trim());
		requestData.put("u4", endUser.getState().trim());
		requestData.put("u5", endUser.getZip().trim());
		requestData.put("u6", endUser.getAddress().trim());
		requestData.put("u7", endUser.getEmail().trim());
		requestData.put("u8", endUser.getPhone().trim());
		requestData.put("u9", endUser.getSpeciality().trim());
		requestData.put("u10", endUser.getWebUrl().trim());
		var distributor = licData.getDistributor();
		requestData.put("d1", distributor.getName().trim());
		requestData.put("d2", distributor.getCity().trim());
		requestData.put("d3", distributor.getCountry().trim());
		requestData.put("d4", distributor.getState().trim());
		requestData.put("d5", distributor.getZip().trim());
		requestData.put("d6", distributor.getAddress().trim());
		requestData.put("d7", distributor.getEmail().trim());
		requestData.put("d10", distributor.getWebUrl().trim());
		LicenseServerResponseData result = LicenseServer.makePOST(licBasic.getUrl(), CommonUtils.stringJson(requestData));
		checkResult(result);
		// An empty body is rejected here even with a good status, because getResponseLicense needs
		// JSON to parse.
		if (result.getBody().isEmpty()) {
			log.error("Empty response with status: {}", result.getStatus());
			throw new LicenseException("Empty license server response, " + PLEASE_CHECK_LICENSE);
		}
		return getResponseLicense(result);
	}

	private static void checkResult(LicenseServerResponseData result) {

		if (result == null) {
			log.error("Unknown license server response, " + PLEASE_CHECK_LICENSE);
			throw new LicenseException("Unknown license server response, " + PLEASE_CHECK_LICENSE);
		}
	}

	/**
	 * Parses the body; a bad status throws the server's own message when it has one and a generic
	 * hint otherwise, and a good status yields the embedded license data.
	 */
	private static String getResponseLicense(LicenseServerResponseData result) {

		BaseRegisterResponseData registerData = CommonUtils.parseJson(result.getBody(), BaseRegisterResponseData.class);
		if (registerData == null) {
			log.error("Bad response with status: {}", result.getStatus());
			throw new LicenseException("Bad license server response, " + PLEASE_CHECK_LICENSE);
		} else if (LicenseServer.isBadStatus(result.getStatus())) {
			if (!registerData.getMessage().isEmpty()) {
				log.error("License server received:{}", registerData.getMessage());
				throw new LicenseException(registerData.getMessage());
			}
			log.error("License server received bad status:{}", registerData);
			throw new LicenseException("Bad license server response status, " + PLEASE_CHECK_LICENSE);
		}
		return registerData.getLicenseData();
	}

	/**
	 * Sends with status 2, the error level; the server's reply is only logged.
	 */
	public static void sendErrorMessage(String message, LicenseData licenseData, LicenseBasicData licBasic) {
		sendMessage(STATUS_ERROR, message, licenseData, licBasic);
	}

	public static void sendMessage(int status, String message, LicenseData licenseData, LicenseBasicData licBasic) {
		log.debug("Send message");

		Map<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("api", "1.1");
		// Null license data sends just the status and message, with no serial or software.
		if (licenseData != null) {
			requestData.put("ss", licenseData.getSerial().trim());
			requestData.put("s", licenseData.getSoftware().trim());
			if (!licenseData.isLockSerial()) {
				requestData.put("h", licenseData.getHost().trim());
				requestData.put("p", licenseData.getProductID().trim());
			}
		}
		requestData.put("st", status);
		requestData.put("ms", message.trim());
		LicenseServerResponseData result;
		try {
			result = LicenseServer.makePOST(licBasic.getUrl(), CommonUtils.stringJson(requestData));
		} catch (Exception e) {
			log.error("Send message error", e);
			return;
		}
		checkResult(result);
		// A bad status logs the server's message when the body parses to one, otherwise the raw
		// status code.
		if (LicenseServer.isBadStatus(result.getStatus())) {
			var body = result.getBody();
			if (!body.isEmpty()) {
				BaseRegisterResponseData registerData = CommonUtils.parseJson(body, BaseRegisterResponseData.class);
				if (registerData != null && !registerData.getMessage().isEmpty()) {
					log.error(registerData.getMessage());
					return;
				}
			}
			log.error("Bad response: {}", result.getStatus());
		}
	}

	/**
	 * Demo licenses and licenses without the online feature are refused before any request is
	 * made.
	 */
	public static String onlineCheck(LicenseData licenseData, LicenseBasicData licBasic) {

		log.debug("Check online");
		if (licenseData.isDemo()) {
			log.error("DEMO license not allows Online check");
			throw new LicenseException("DEMO license not allows Online check");
		}
		if (!licenseData.isOnline()) {
			log.error("Try run online check, but license do not have this feature enabled");
			throw new LicenseException("Online check is not enabled");
		}

		Map<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("api", "1.1");
		requestData.put("ms", MyPCData.osInfo());
		requestData.put("o", true);
		requestData.put("ss", licenseData.getSerial());
		requestData.put("s", licBasic.getSoftware());
		requestData.put("vr", licBasic.getVersion());
		requestData.put("rd", licBasic.getReleaseDate());
		if (!licenseData.isLockSerial()) {
			requestData.put("h", MyPCData.getHost());
			requestData.put("p", MyPCData.getPid());
		}
		LicenseServerResponseData result = LicenseServer.makePOST(licBasic.getUrl(), CommonUtils.stringJson(requestData));
		checkResult(result);
		// 204 means the server has no newer license; the empty string tells the monitor to keep
		// the current one.
		if (result.getStatus() == 204) {
			return "";
		}
		return getResponseLicense(result);
	}
}
