package com.syvilia.interop.enterprise.architect;

import com.syvilia.bridges.ea.core.internal.jdbc.DatabaseHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The location of an EA model: the path of a model file, or the connection string of a model in
 * a database server, as EA writes it into shortcut files:
 * <code>EAConnectString:name --- DBType=0;Connect=Provider=MSDASQL.1;Data Source=server;...</code>.
 * A path to such a shortcut file stands for the connection string it holds.
 */
public class EAConnectionString {

	/** Prefix of the connection string in a shortcut file */
	public static final String PREFIX = "EAConnectString:";

	private static final String NAME_SEPARATOR = " --- ";

	/** Shortcut files are small; a larger file is a model file. */
	private static final long MAX_SHORTCUT_SIZE = 64 * 1024;

	/**
	 * The database kinds named by the DBType of a connection string. MySQL comes in two forms: over
	 * ODBC (provider MSDASQL) and over any other provider.
	 */
	public enum EADatabaseType {
		MYSQL(0), MYSQL2(0);

		public final int dbType;

		private EADatabaseType(int dbType) {
			this.dbType = dbType;
		}
	}

	private final String connectionString;
	private final String name;
	/** Keys in lower case; <code>null</code> for a model file */
	private final Map<String, String> parameters;

	public EAConnectionString(String connectionString) {
		String raw = connectionString == null ? "" : connectionString.trim();
		String shortcut = readShortcutFile(raw);
		if (shortcut != null) {
			raw = shortcut;
		}
		if (raw.startsWith(PREFIX)) {
			raw = raw.substring(PREFIX.length()).trim();
		}
		this.connectionString = raw;
		int separator = raw.indexOf(NAME_SEPARATOR);
		String params = separator >= 0 ? raw.substring(separator + NAME_SEPARATOR.length()) : raw;
		if (params.toLowerCase(Locale.ROOT).contains("dbtype=")) {
			this.name = separator >= 0 ? raw.substring(0, separator).trim() : null;
			this.parameters = parse(params);
		} else {
			this.name = null;
			this.parameters = null;
		}
	}

	private static String readShortcutFile(String path) {
		File file = new File(path);
		if (path.isEmpty() || !file.isFile() || file.length() > MAX_SHORTCUT_SIZE) {
			return null;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			char[] start = new char[PREFIX.length()];
			if (reader.read(start) != start.length || !PREFIX.equals(new String(start))) {
				return null;
			}
			StringBuilder content = new StringBuilder(PREFIX);
			for (String line; (line = reader.readLine()) != null;) {
				content.append(line);
			}
			return content.toString();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Reads "key=value;" pairs; a value that is itself a pair, as in "Connect=Provider=X", also
	 * yields its inner pair.
	 */
	private static Map<String, String> parse(String params) {
		Map<String, String> result = new LinkedHashMap<>();
		for (String pair : params.split(";")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String key = pair.substring(0, eq).trim().toLowerCase(Locale.ROOT);
			String value = pair.substring(eq + 1).trim();
			result.put(key, value);
			int innerEq = value.indexOf('=');
			if (innerEq > 0) {
				result.put(value.substring(0, innerEq).trim().toLowerCase(Locale.ROOT), value.substring(innerEq + 1).trim());
			}
		}
		return result;
	}

	private String get(String... keys) {
		if (parameters == null) {
			return null;
		}
		for (String key : keys) {
			String value = parameters.get(key);
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	public boolean isFile() {
		return parameters == null;
	}

	public boolean isRemoteDatabase() {
		return parameters != null;
	}

	/**
	 * @return the path of the model file, <code>null</code> for a database server
	 */
	public String getFile() {
		return isFile() ? connectionString : null;
	}

	public String getName() {
		return name;
	}

	public String getServer() {
		return get("data source", "server");
	}

	public String getInitialCatalog() {
		return get("initial catalog", "database");
	}

	public String getUserId() {
		return get("user id", "uid");
	}

	/**
	 * @return the password as written, possibly encoded (see DatabaseHelper.dec)
	 */
	public String getPassword() {
		return get("password", "pwd");
	}

	/**
	 * @return the protocol that prefixes the server in a JDBC URL, if given
	 */
	public String getProtocol() {
		return get("protocol");
	}

	/**
	 * @return text to append to a JDBC URL, if given
	 */
	public String getUrlAddOn() {
		return get("urladdon");
	}

	/**
	 * @return the database kind, <code>null</code> for a file or an unknown DBType
	 */
	public EADatabaseType getEADatabaseType() {
		String dbType = get("dbtype");
		if (!String.valueOf(EADatabaseType.MYSQL.dbType).equals(dbType)) {
			return null;
		}
		String provider = get("provider");
		return provider != null && provider.toUpperCase(Locale.ROOT).startsWith("MSDASQL") ? EADatabaseType.MYSQL : EADatabaseType.MYSQL2;
	}

	public String getConnectionString() {
		return connectionString;
	}

	/**
	 * @param encrypted whether the password is written encoded (see DatabaseHelper.enc)
	 */
	public String getConnectionString(boolean encrypted) {
		String password = getPassword();
		if (!encrypted || password == null || password.isEmpty()) {
			return connectionString;
		}
		return replacePassword(DatabaseHelper.enc(DatabaseHelper.dec(password)));
	}

	private String replacePassword(String replacement) {
		return connectionString.replaceAll("(?i)((?:^|;|=)\\s*(?:password|pwd)\\s*=)[^;]*", "$1" + java.util.regex.Matcher.quoteReplacement(replacement));
	}

	@Override
	public String toString() {
		String password = getPassword();
		return password == null || password.isEmpty() ? connectionString : replacePassword("***");
	}
}
