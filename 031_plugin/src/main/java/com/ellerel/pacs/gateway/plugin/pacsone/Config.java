package com.ellerel.pacs.gateway.plugin.pacsone;

import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plugin config parameters.
 */
public class Config {
	/**
	 * Shared by all instances; used only by validate() to report the first missing required
	 * parameter.
	 */
	private static final Logger log = LoggerFactory.getLogger(Config.class);

	/**
	 * Plugin ID.
	 */
	private String id;

	/**
	 * Database connection string.
	 */
	private String url;

	/**
	 * Database user name.
	 */
	private String userName;

	/**
	 * Database user password.
	 */
	private String password;

	/**
	 * Plugin request parameters character set.
	 */
	private String encoding;

	/**
	 * Database character set.
	 */
	private String encodingTo;

	/**
	 * It is set to true: modalities will be fetched as one line, as comma-separated list.
	 * <p>Default : true
	 * @see #getUseModalityAggregation()
	 */
	private Boolean useModalityAggregation;

	/**
	 * If set, forces exact ({@code true}) or partial ({@code false}) matching of patient ID and accession number;
	 * if {@code null}, the matching style is taken from the request filter tags.
	 */
	private Boolean strictSearchIsEnabled;

	/**
	 * Default value for start date, if start date is empty
	 * <p>Default: ""
	 */
	private String defaultStartDate = "";
	/**
	 * Default value for end date, if end date is empty
	 * <p>Default: ""
	 */
	private String defaultEndDate = "";

	public Config() {
	}

	/**
	 * useModalityAggregation stays null here, so getUseModalityAggregation() reports true. Both
	 * default dates stay "".
	 */
	public Config(String id, String url, String userName, String password, String encoding, String encodingTo, Boolean strictSearchIsEnabled) {
		this.id = id;
		this.url = url;
		this.userName = userName;
		this.password = password;
		this.encoding = encoding;
		this.encodingTo = encodingTo;
		this.strictSearchIsEnabled = strictSearchIsEnabled;
	}

	/**
	 * Validation of config fields.
	 *
	 * @throws PacsOnePluginException if validation fails.
	 */
	public void validate() {
		// Only id, url, userName and password are required. The checks stop at the first empty
		// one, so only that parameter is logged and reported. The encodings, strict flag and
		// default dates may be left unset.
		if (CommonUtil.isEmpty(id)) {
			log.error("Invalid parameter 'id'");
			throw new PacsOnePluginException("Missing plugin parameter 'id'");
		}
		if (CommonUtil.isEmpty(url)) {
			log.error("Invalid parameter 'url'");
			throw new PacsOnePluginException("Missing database connection address parameter 'url'");
		}
		if (CommonUtil.isEmpty(userName)) {
			log.error("Invalid parameter 'username'");
			throw new PacsOnePluginException("Missing database connection user name parameter 'username'");
		}
		if (CommonUtil.isEmpty(password)) {
			log.error("Invalid parameter 'password'");
			throw new PacsOnePluginException("Missing database connection user passwrd parameter 'password'");
		}
	}

	/**
	 * Getter for Plugin ID.
	 *
	 * @return plugin id
	 */
	public String getId() {
		return id;
	}

	/**
	 * JDBC url.
	 *
	 * @return connection String
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Setter for Plugin ID.
	 *
	 * @param id - Plugin ID.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Setter for plugin JDBC url.
	 *
	 * @param url JDBC url.
	 * @see #getUrl()
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Getter for Plugin database user name.
	 *
	 * @return user name.
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Setter for database user name.
	 *
	 * @param userName - Database user name.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Getter for database user password.
	 *
	 * @return user password.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Set plugin Database password.
	 *
	 * @param password Database password.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Character set for plugin request parameters, character set of plugin.
	 *
	 * @return encoding character set of plugin, empty if not set.
	 */
	public String getEncoding() {
		// An unset encoding is returned as "" rather than null, so callers get a string they can
		// pass on without a null check.
		if (encoding == null) {
			return "";
		}
		return encoding;
	}

	/**
	 * Setter for plugin request parameters, character set of plugin.
	 *
	 * @param encoding character set of plugin.
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * Getter for plugin character set, character set of database
	 *
	 * @return encoding, character set of database
	 */
	public String getEncodingTo() {
		return encodingTo;
	}

	/**
	 * Setter for plugin character set, character set of database.
	 *
	 * @param encodingTo character set of database.
	 * @see #getEncodingTo()
	 */
	public void setEncodingTo(String encodingTo) {
		this.encodingTo = encodingTo;
	}

	/**
	 * It is set to true: modalities will be fetched as one line, as comma-separated list.
	 * <p>Default : true
	 *
	 * @return {@code useModalityAggregation}
	 */
	public Boolean getUseModalityAggregation() {
		// Null means the option was never configured, and it is treated as true. This getter
		// therefore never returns null, while toString() still prints the raw null.
		if (useModalityAggregation == null) {
			return true;
		}
		return useModalityAggregation;
	}

	/**
	 * Set useModalityAggregation property.
	 *
	 * @param useModalityAggregation - Merge modalities to one string separated by comma.
	 */
	public void setUseModalityAggregation(Boolean useModalityAggregation) {
		this.useModalityAggregation = useModalityAggregation;
	}

	/**
	 * If set, forces exact or partial matching of patient ID and accession number.
	 *
	 * @return {@code true}, {@code false}, {@code null}
	 */
	public Boolean getStrictSearchIsEnabled() {
		// Null is a valid third state and is returned as is. It means the strict style is taken
		// from the request filter tags, not forced on or off.
		return strictSearchIsEnabled;
	}

	/**
	 * Set strictSearchIsEnabled property.
	 *
	 * @param strictSearchIsEnabled - Use exact matching for patient ID and accession number.
	 * @see FilterBuilder#setStrict(Boolean)
	 */
	public void setStrictSearchIsEnabled(Boolean strictSearchIsEnabled) {
		this.strictSearchIsEnabled = strictSearchIsEnabled;
	}

	/**
	 * Get default value for start date, if start date is empty
	 * <p>Default: ""
	 * @return {@code defaultStartDate}
	 */
	public String getDefaultStartDate() {
		return defaultStartDate;
	}

	/**
	 * Set default start date
	 * @param defaultStartDate Default start date
	 */
	public void setDefaultStartDate(String defaultStartDate) {
		this.defaultStartDate = defaultStartDate;
	}

	/**
	 * Get default value for end date, if end date is empty
	 * <p>Default: ""
	 * @return {@code defaultEndDate}
	 */
	public String getDefaultEndDate() {
		return defaultEndDate;
	}

	/**
	 * Set default end date
	 * @param defaultEndDate  Default end date
	 */
	public void setDefaultEndDate(String defaultEndDate) {
		this.defaultEndDate = defaultEndDate;
	}

	@Override
	public String toString() {
		// Every field except the password is printed as stored, including nulls.
		return "{" +
				"id='" + id + '\'' +
				", url='" + url + '\'' +
				", userName='" + userName + '\'' +
				", password=" + !CommonUtil.isEmpty(password) +
				", encoding='" + encoding + '\'' +
				", encodingTo='" + encodingTo + '\'' +
				", useModalityAggregation=" + useModalityAggregation +
				", strictSearchIsEnabled=" + strictSearchIsEnabled +
				", defaultStartDate='" + defaultStartDate + '\'' +
				", defaultEndDate='" + defaultEndDate + '\'' +
				'}';
	}
}
