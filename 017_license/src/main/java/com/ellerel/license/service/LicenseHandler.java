/*
 * Loads, checks and replaces a software license kept as an XML file, and tracks whether the
 * application may run fully or only in DEMO mode. The constructors validate the configuration and
 * build a decoder and a module parser. loadLicenseData then reads the file, writing a DEMO file
 * first if none exists, and decodes it into LicenseData. It checks that data with
 * validateLicenseData and either parses its modules or switches to DEMO defaults. setLicenseData
 * and updateLicenseData take new XML, parse it, back up and overwrite the file, then revalidate
 * through loadAfterLicenseWrite. The flags loadedLicense and allowDemoLicense record the outcome,
 * and reviewAllowToConnect checks them before a client may connect.
 */
package com.ellerel.license.service;

import com.ellerel.license.LicenseDecoder;
import com.ellerel.license.exception.LicenseException;
import com.ellerel.license.modules.LicenseModules;
import com.ellerel.license.pc.MyPCData;
import com.ellerel.license.pc.types.Virtual;
import com.ellerel.license.service.config.LicConfigData;
import com.ellerel.license.service.type.DistributorData;
import com.ellerel.license.service.type.EndUserData;
import com.ellerel.license.service.type.LicenseBasicData;
import com.ellerel.license.service.type.LicenseChanges;
import com.ellerel.license.service.type.LicenseData;
import com.ellerel.license.util.CommonUtils;
import com.ellerel.license.util.SerialUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseHandler {

    private static final Logger log = LoggerFactory.getLogger(LicenseHandler.class);

    /** API version */
    public static final String API_VERSION = "1.1";
    /** Default lic url */
    public static final String LIC_URL = "https://license-server.example";

    /**
     * Generic message for size, readability and read failures of the file; the specific cause goes
     * only to the log.
     */
    private static final String FAILED_TO_LOAD_LICENSE = "Failed to load license";
    private static final String FAILED_TO_PARSE_LICENSE_XML = "Failed to parse license xml";

    /** Basic license data from configuration */
    private LicenseBasicData licBasic;
    /** Remember our license file path */
    private Path licPath;
    /** Confirm what we loaded license data without errors */
    private boolean loadedLicense;
    /** Confirm what we allow to use lib in DEMO mode */
    private boolean allowDemoLicense;
    /** License decoder */
    private LicenseDecoder licenseDecoder;
    /** Main license xml data object */
    private LicenseData licenseData;
    /** Local license modules parser */
    private final LicenseModules modules = new LicenseModules();

    /**
     * Handle license.
     * @param licConfigData license configuration data, with license file full path <BR>
     */
    public LicenseHandler(LicConfigData licConfigData) {
        // The callback is null here, so the module parser has none until setChangeCallback is
        // called.
        load(licConfigData, null);
    }

    /**
     * Handle license.
     * @param licConfigData license configuration data, with license file full path <BR>
     * @param changeCallback allow get license changes info. Can be null.<BR>
     */
    public LicenseHandler(LicConfigData licConfigData, LicenseChanges changeCallback) {
        load(licConfigData, changeCallback);
    }

    /**
     * Copies the configuration into licBasic and rejects a missing path, software name, version or
     * release date with LicenseException. An empty server URL falls back to LIC_URL. The decoder
     * and module configuration are built only after these checks pass.
     */
    private void load(LicConfigData licConfigData, LicenseChanges changeCallback) {
        // Handle license file path
        this.licPath = licConfigData.getLicFilePath();

        // Load license application basic data
        this.licBasic = new LicenseBasicData();
        // Each value goes through CommonUtils.getString before the isEmpty checks below, which
        // call methods on the result directly.
        this.licBasic.setSoftware(CommonUtils.getString(licConfigData.getSoftware()));
        this.licBasic.setVersion(CommonUtils.getString(licConfigData.getVersion()));
        this.licBasic.setReleaseDate(CommonUtils.getString(licConfigData.getReleaseDate()));
        this.licBasic.setUrl(CommonUtils.getString(licConfigData.getLicServerUrl()));

        // Validation of mandatory configuration data
        if (CommonUtils.pathIsEmpty(this.licPath)) {
            throw new LicenseException("Empty license file path");
        } else if (licBasic.getSoftware().isEmpty()) {
            throw new LicenseException("Empty software name");
        } else if (licBasic.getVersion().isEmpty()) {
            throw new LicenseException("Empty software version");
        } else if (licBasic.getReleaseDate().isEmpty()) {
            throw new LicenseException("Empty software release date");
        }
        // An empty server URL is not an error; the default is used instead.
        if (licBasic.getUrl().isEmpty()) {
            licBasic.setUrl(LIC_URL);
        }


        // Load license decoder
        licenseDecoder = new LicenseDecoder(licConfigData.getDecoderConfig());
        // Load other configurations
        modules.setConfig(licConfigData.getModuleConfig());

        // Done last and through the public setter, so construction and later callback swaps take
        // the same path.
        setChangeCallback(changeCallback);
    }

    public Path getLicPath() {
        return this.licPath;
    }

    /**
     * The callback is handed to the module parser rather than stored in this class.
     */
    public void setChangeCallback(LicenseChanges changeCallback) {
        modules.setChangeCallback(changeCallback);
    }

    /**
     * Returns the machine host name from MyPCData, or logs and throws when it is empty. The thrown
     * message is the same as in getPid, so callers cannot tell which identifier failed.
     */
    private static String getHost() {
        if (!MyPCData.getHost().isEmpty()) {
            return MyPCData.getHost();
        }
        log.error("Fails to get host name");
        throw new LicenseException("Fails to get PC identifiers");
    }

    /**
     * Same pattern as getHost for the product ID. It is used when a DEMO file is written and when
     * a non-locked license is checked against this machine.
     */
    private static String getPid() {
        if (!MyPCData.getPid().isEmpty()) {
            return MyPCData.getPid();
        }
        log.error("Fails to generate product ID");
        throw new LicenseException("Fails to get PC identifiers");
    }

    /**
     * Copies host, product ID and the lock-serial flag from parsed data into licBasic. The fields
     * are cleared first, so a null argument leaves them empty and false instead of keeping values
     * from an earlier license.
     */
    private void setSmallParsedData(LicenseData data) {
        this.licBasic.setHost("");
        this.licBasic.setProductID("");
        this.licBasic.setLockSerial(false);
        if (data == null) { return; }
        this.licBasic.setHost(data.getHost());
        this.licBasic.setProductID(data.getProductID());
        this.licBasic.setLockSerial(data.isLockSerial());
    }

    public void setAllowDemoLicense(boolean allowDemoLicense) {
        this.allowDemoLicense = allowDemoLicense;
    }

    public boolean isAllowDemoLicense() {
        return this.allowDemoLicense;
    }

    /**
     * Load local license file, check license
     */
    public void loadLicenseData() {
        // Both flags are cleared first, so a failure while reading or parsing leaves them false
        // and reviewAllowToConnect refusing connections.
        this.loadedLicense = false;
        setAllowDemoLicense(false);
        licenseData = parse(loadLicenseFileData());
        setSmallParsedData(licenseData);
        // Set before validation because a failed check may call setDemo, which keeps the parsed
        // LicenseData object only when loadedLicense is true.
        loadedLicense = true;
        // Validate loaded license
        validateLicenseData();
        // Data that decodes as DEMO gets DEMO values and default modules; otherwise the license's
        // own module list is parsed.
        if (licenseData.isDemo()) {
            setDemo();
        } else { modules.parse(licenseData.getModules()); }
        // Reached only when validation did not throw.
        setAllowDemoLicense(true);
    }

    /**
     * Reads the license file into one string and creates a DEMO file first when none exists. Files
     * larger than 1024 * 1024 = 1,048,576 bytes, or unreadable ones, are rejected before reading.
     */
    private String loadLicenseFileData() {
        this.loadedLicense = false;
        setAllowDemoLicense(false);
        String xmlData;

        // A missing file is not an error: a DEMO license for this machine is written here and then
        // read back below like any other file.
        if (!CommonUtils.pathExist(licPath)) {
            log.info("License file not found: {} - create DEMO license", licPath);
            generateDemoLicense();
        }
        // Now need to load license
        try {
            // Files.size throws IOException if the file cannot be accessed; that case is reported
            // as a load failure too.
            long size = Files.size(licPath);
            if (size > 1024L * 1024L) {
                log.error("License file size not normal:{} ({})", licPath, size);
                throw new LicenseException(FAILED_TO_LOAD_LICENSE);
            }
            if (!Files.isReadable(licPath)) {
                log.error("License file not readable:{}", licPath);
                throw new LicenseException(FAILED_TO_LOAD_LICENSE);
            }
        } catch (IOException e) {
            log.error("Failed to get license file size:" + licPath, e);
            throw new LicenseException(FAILED_TO_LOAD_LICENSE);
        }
        // Read file into string data
        try {
            // Lines are joined with no separator, so line breaks are dropped and the decoder
            // receives the XML as a single line.
            xmlData = String.join("", Files.readAllLines(licPath, StandardCharsets.UTF_8));
        } catch (IOException e) {
            log.error("Failed to read license file:" + licPath, e);
            throw new LicenseException(FAILED_TO_LOAD_LICENSE);
        }
        return xmlData;
    }

    /**
     * Parse license data<BR>
     * @param xmlData input
     * @return {@link LicenseData}
     */
    private LicenseData parse(String xmlData) {
        // The size is checked again because this method also takes XML passed in to setLicenseData
        // and updateLicenseData, not only file content. The limit here is 1,048,576 characters.
        xmlData = CommonUtils.getString(xmlData);
        // Check xml data size before decode
        long size = xmlData.length();
        if (size > 1024L * 1024L) {
            log.error("Not normal license public data size:{}", size);
            throw new LicenseException(FAILED_TO_PARSE_LICENSE_XML);
        }

        // Decode license xml
        Map<String, Object> publicData;
        // An empty decoded map counts as a failure. Runtime exceptions from the decoder are logged
        // and replaced without their cause, while checked ones are wrapped with it. Both reach the
        // caller with the same parse-failure message.
        try {
            publicData = licenseDecoder.decode(xmlData);
            if (publicData.isEmpty()) {
                log.error("Failed to read license xml");
                throw new LicenseException(FAILED_TO_PARSE_LICENSE_XML);
            }
        } catch (RuntimeException e) {
            log.error("Failed to decode", e);
            throw new LicenseException(FAILED_TO_PARSE_LICENSE_XML);
        } catch (Exception e) {
            throw new LicenseException(FAILED_TO_PARSE_LICENSE_XML, e);
        }

        // Map license data from decoder
        LicenseData licData = new LicenseData();
        // The decoded map may hold a nested "data" map whose "l" entry becomes the LicenseData.
        // Without an "l" entry, an empty LicenseData is returned.
        if (publicData.containsKey("data")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> privateXmlData = (Map<String, Object>) publicData.get("data");
            // Removed before hashing, so the calculated hash covers only the remaining top-level
            // entries. validateLicenseData later compares that hash with the one stored in the
            // license.
            publicData.remove("data");
            if (privateXmlData.containsKey("l")) {
                licData = CommonUtils.mapData(privateXmlData.get("l"), LicenseData.class);
                licData.setCalcPublicDataHash(CommonUtils.getValuesHashCode(publicData));
            }
        }
        // Distributor and end-user blocks are mapped from the top-level entries even when the
        // nested part was absent.
        if (publicData.containsKey("distributor")) {
            licData.setDistributor(CommonUtils.mapData(publicData.get("distributor"), DistributorData.class));
        }
        if (publicData.containsKey("endUser")) {
            licData.setEndUser(CommonUtils.mapData(publicData.get("endUser"), EndUserData.class));
        }

        return licData;
    }

    /**
     * Change existing license file as backup by renaming it {licName}_yyyyMMddHHmmss
     * @param licPath input
     * @return renamed file or null if ignored
     */
    private static Path backupLicense(Path licPath) {
        if (Files.exists(licPath)) {
            String fileName = licPath.getFileName() + "_" + CommonUtils.currentDateTime("yyyyMMddHHmmss");
            // Backup is placed next to the license file
            Path newPath = licPath.resolveSibling(fileName);
            if (!CommonUtils.renameFile(licPath, newPath)) {
                log.error("Failed to backup old license: {}", licPath);
                throw new LicenseException("Failed to backup old license");
            }
            log.info("Backup old license: {} -> {}", licPath, newPath);
            return newPath;
        }
        return null;
    }

    /**
     * Writes a minimal DEMO license with the configured software name and this machine's host and
     * product ID, after backing up any existing file. If writing fails, the backup is renamed back
     * to the license path and LicenseException is thrown.
     */
    private void generateDemoLicense() {
        Path backFile = backupLicense(licPath);
        String endLine = System.lineSeparator();
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append(endLine);
        xml.append("<license>");
        xml.append(endLine);
        xml.append("  <software>");
        xml.append(licBasic.getSoftware());
        xml.append("</software>");
        xml.append(endLine);
        xml.append("  <host>");
        xml.append(getHost());
        xml.append("</host>");
        xml.append(endLine);
        xml.append("  <productID>");
        xml.append(getPid());
        xml.append("</productID>");
        xml.append(endLine);
        xml.append("</license>");
        xml.append(endLine);

        log.debug("Generated DEMO data:{}", xml);

        // Files.newBufferedWriter with no options creates the file or truncates an existing one.
        try (BufferedWriter writer = Files.newBufferedWriter(licPath, StandardCharsets.UTF_8)) {
            writer.write(xml.toString());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // Restore old file
            CommonUtils.renameFile(backFile, licPath);
            throw new LicenseException("Failed to generate DEMO license");
        }
    }

    /**
     * Backs up the current file, writes the new XML in its place and returns the backup path,
     * which is null when there was no file. On a write failure the backup is renamed back and the
     * cause is wrapped in LicenseException. Synchronized so two saves on one handler cannot
     * interleave their backup and write steps.
     */
    private synchronized Path saveLicenseData(String xmlData) {
        Path backFile = backupLicense(licPath);

        try (BufferedWriter writer = Files.newBufferedWriter(licPath, StandardCharsets.UTF_8)) {
            writer.write(xmlData);
            log.info("License save:{}", licPath);
        } catch (Exception e) {
            log.error("Failed to save license:{}, path:{}", xmlData, licPath);
            // Restore old file
            CommonUtils.renameFile(backFile, licPath);
            throw new LicenseException(e);
        }
        return backFile;
    }

    /**
     * Load and check license data after in external module written into license file
     * @param data input
     */
    public void loadAfterLicenseWrite(LicenseData data) {
        this.setAllowDemoLicense(false);

        try {
            validateLicenseData(data);
            updateLicenseItemsData(data);
        } catch (LicenseException e) {
            LicenseRequest.sendErrorMessage(e.getMessage(), data, getLicBasic());
            if (allowDemoLicense) {
                setDemo();
            }
            throw e;
        }
    }

    /**
     * Update existing license with string xml<BR>
     * With validation data<BR>
     * @param xmlData input
     */
    public synchronized void updateLicenseData(String xmlData) {
        LicenseData data = null;

        try {
            data = parse(xmlData);
            Path backFile = saveLicenseData(xmlData);
            // Remove backup
            if (CommonUtils.pathExist(backFile)) {
                CommonUtils.removeFile(backFile);
                log.debug("Remove temp backup license: {}", backFile);
            }
        } catch (LicenseException e) {
            LicenseRequest.sendErrorMessage(e.getMessage(), data, getLicBasic());
            throw e;
        }

        // Validation runs outside the try, so loadAfterLicenseWrite reports its own failures and
        // they are not sent twice.
        loadAfterLicenseWrite(data);
    }

    /**
     * licBasic and licenseData are replaced before the modules are parsed from the new data, and
     * DEMO use is allowed only once parsing returns.
     */
    private void updateLicenseItemsData(LicenseData data) {
        setSmallParsedData(data);
        this.licenseData = data;
        // Parse license modules
        modules.parse(licenseData.getModules());
        setAllowDemoLicense(true);
    }

    /**
     * Set, save and check license xml data<BR>
     * @param xmlData input
     */
    public synchronized void setLicenseData(String xmlData) {
        LicenseData data = null;

        try {
            data = parse(xmlData);
            this.saveLicenseData(xmlData);
        } catch (LicenseException e) {
            LicenseRequest.sendErrorMessage(e.getMessage(), data, getLicBasic());
            throw e;
        }

        loadAfterLicenseWrite(data);
    }

    /**
     * Check loaded license<BR>
     * If fails and DEMO is allowed, then DEMO data will be set<BR>
     */
    public void validateLicenseData() {
        this.setAllowDemoLicense(false);

        try {
            validateLicenseData(licenseData);
        } catch (LicenseException e) {
            if (allowDemoLicense) {
                setDemo();
            }
            throw e;
        }
    }

    /**
     * Check license
     * @param licData input
     * @throws LicenseException if license is not valid
     */
    public void validateLicenseData(LicenseData licData) {
        if (licData == null) {
            // Should be never
            log.error("Empty license data");
            throw new LicenseException("Empty license data");
        }
        // DEMO data skips every later check, including the hash; only the old-version test below
        // can reject it.
        if (licData.isDemo()) {
            // It still handled loaded license from file, so reset it
            loadedLicense = true;
            setAllowDemoLicense(true);
            // May be someone loaded here old licences - detect this in demo
            validateDetectOldVersion(licData, licBasic.getSoftware());
            return;
        }
        // Check public data was not modified
        if (!licData.getCalcPublicDataHash().equals(licData.getPublicDataHash())) {
            log.error("Invalid license public data xml(modified public data)");
            throw new LicenseException("Invalid license public data xml - please ensure, that license xml was not changed");
        } else if (!CommonUtils.equalsIgnoreCase(licBasic.getSoftware(), licData.getSoftware())) {
            log.error("Invalid license software:{}", licData.getSoftware());
            throw new LicenseException("Invalid license software");
        }
        setAllowDemoLicense(true);

        // Rejected only when the license does not allow Docker and MyPCData reports that this
        // machine runs in Docker.
        if (!licData.isDocker() && MyPCData.VIRTUAL_MACHINE == Virtual.DOCKER) {
            log.error("License do not allow docker virtual environment");
            throw new LicenseException("License do not allow docker virtual environment");
        }

        // Check PC host
        validatePidHost(licData);

        // Check serial
        if (!validSerial(licData.getSoftware(), licData.getSerial())) {
            log.error("Invalid license serial:{}", licData.getSerial());
            throw new LicenseException("Invalid license serial: " + licData.getSerial());
        }

        // Check software release date is covered by license
        String releaseDate = licBasic.getReleaseDate();
        // Skipped when either date is empty; otherwise it passes only when
        // CommonUtils.date1IsOlderThenDate2 holds for the release date against the update-to date.
        if (!licData.getUpdateTo().isEmpty()
                && !releaseDate.isEmpty()
                && !CommonUtils.date1IsOlderThenDate2(releaseDate, licData.getUpdateTo())) {
            log.error("License is for older software version until: {}", licData.getUpdateTo());
            throw new LicenseException("Please update your license to use newest version of software");
        }

        // Check valid license expires to time
        if (CommonUtils.dateIsOlderThanNow(licData.getValidTo())) {
            log.error("License expired:{}", licData.getValidTo());
            throw new LicenseException("License expired");
        }

        // Check connections
        if (licData.getMaxConnection() < 1) {
            log.error("Invalid license connection count: {}", licData.getMaxConnection());
            throw new LicenseException("Invalid license connection count");
        }

        // Online check
        validateOnline(licData);

        log.info("License valid");
    }

    /**
     * Only online licenses are checked. An update count below 1 is rejected, while a passed online
     * expiry only logs a warning and does not block use.
     */
    private static void validateOnline(LicenseData licData) {
        if (licData.isOnline()) {
            // Online update count must be positive
            if (licData.getOnlineUpdate() < 1) {
                log.error("Invalid license online update data: {}", licData.getOnlineUpdate());
                throw new LicenseException("Invalid license online update data");
            }
            // Online license expiry only gives a warning
            if (!licData.getOnlineExpire().isEmpty()
                    && CommonUtils.dateTimeIsOlderThanNow(licData.getOnlineExpire())) {
                log.warn("License online expired");
            }
        }
    }

    /**
     * Rejects DEMO data that still carries a serial valid for the configured software, which the
     * messages treat as an old license version. DEMO data passes if its serial is empty or
     * invalid, or if it names another software.
     */
    private static void validateDetectOldVersion(LicenseData licData, String software) {
        if (licData.getSerial().isEmpty()) {
            // No serial - nothing to detect
        } else if (validSerial(licData.getSoftware(), licData.getSerial())
                && CommonUtils.equalsIgnoreCase(software, licData.getSoftware())) {
            // Handles old version parameters
            log.error("Old license version - requires update");
            throw new LicenseException("Detected old license version, please update your license");
        }
    }

    /**
     * A license with a locked serial skips this check. Otherwise host and product ID must both be
     * non-empty and equal to this machine's values; getPid and getHost throw first if either
     * identifier cannot be read.
     */
    private static void validatePidHost(LicenseData licData) {
        // Host and product ID are checked only when serial is not locked
        if (!licData.isLockSerial()) {
            String hostPriv = licData.getHost();
            String pidPriv = licData.getProductID();
            String nowPid = getPid();
            String nowHost = getHost();
            if (     hostPriv.isEmpty() || !hostPriv.equals(nowHost)
                    || pidPriv.isEmpty() || !pidPriv.equals(nowPid)) {
                log.error("Invalid license PC data current host:{}, pid:{}, license host:{}, pid:{}, ",
                        nowHost, nowPid, hostPriv, pidPriv);
                throw new LicenseException("Invalid license PC data host:" + hostPriv + ", pid:" + pidPriv);
            }
        }
    }

    /**
     * If have online data, then need repeat by api
     * @return count of repeats
     */
    public int getOnlineRepeat() {
        if (!licenseData.isDemo() && licenseData.isOnline()) {
            // Expired online license needs no repeat
            if (!licenseData.getOnlineExpire().isEmpty()
                    && CommonUtils.dateTimeIsOlderThanNow(licenseData.getOnlineExpire())) {
                return 0;
            }
            return licenseData.getOnlineUpdate();
        }
        return 0;
    }

    /**
     * Validate serial by software product type
     * @param software input
     * @param serial input
     * @return true if ok
     */
    public static boolean validSerial(String software, String serial) {
        software = software.toLowerCase(Locale.getDefault());
        // Camera serials are checked as such only for camera software
        if (!"pictorworkstationpro".equals(software)
            && !"optomedworkstation".equals(software) && !"optomedworkstationchina".equals(software) && !"optomedworkstationchinacloud".equals(software)
            || !SerialUtils.isCameraSerial(serial)) {
            return SerialUtils.validSerial(serial);
        } else {
            return SerialUtils.validSerialCamera(serial);
        }
    }

    /**
     * Should call to review if allowed client can connect<br>
     * and if client can use app as DEMO<br>
     */
    public void reviewAllowToConnect() {
        // Make sure license was loaded and DEMO use is allowed
        if (!loadedLicense) {
            // Should be never
            log.error("License was not loaded properly");
            throw new LicenseException("License was not loaded properly - please see last error");
        }
        if (!this.allowDemoLicense) {
            log.error("License was not loaded properly - do not allow DEMO");
            throw new LicenseException("License is not valid to be used even for DEMO - please see last error");
        }
    }

    /** Set DEMO data */
    private void setDemo() {
        log.info("Set DEMO data");
        this.setAllowDemoLicense(true);
        if (licenseData == null || !loadedLicense) {
            licenseData = new LicenseData();
        }
        loadedLicense = true;
        licenseData.setDistributor(null);
        licenseData.setEndUser(null);
        licenseData.setLockSerial(0);
        licenseData.setSerial("");
        licenseData.setUpdateTo("");
        licenseData.setValidTo("");
        licenseData.setPublicDataHash("");
        licenseData.setOnline(0);
        licenseData.setOnlineExpire("");
        licenseData.setOnlineUpdate(1);
        licenseData.setMaxConnection(1);
        licenseData.setDocker(0);
        licenseData.setRebranded(0);
        licenseData.setUsedAsModule(0);
        licenseData.setInstance("");
        licenseData.setLockSerial(0);
        licenseData.setSoftware(licBasic.getSoftware());
        // Reset modules
        modules.setDefault();
    }

    /**
     * Synchronized, so concurrent callers get the same lazily created object when no license
     * exists yet.
     */
    public LicenseData getData() {
        synchronized (this) {
            if (licenseData == null) {
                licenseData = new LicenseData();
            }
            return licenseData;
        }
    }

    public LicenseBasicData getLicBasic() {
        return this.licBasic;
    }

    /**
     * For example, a license with 65535 connections counts as unlimited, while one with 65534 does
     * not.
     */
    public boolean isUnlimitedMaxConnections() {
        return getData().getMaxConnection() >= 65535;
    }

    public LicenseModules getModules() {
        return this.modules;
    }

    /**
     * Builds the name used for instance locking from a fixed prefix, the software name and, when
     * license data exists, its instance value. For example, software App with instance 2 gives
     * MD1App2.
     */
    public String getInstanceName() {
        String software = licBasic.getSoftware();
        if (licenseData != null) {
            return "MD1" + software + licenseData.getInstance();
        }
        return "MD1" + software;
    }
}
