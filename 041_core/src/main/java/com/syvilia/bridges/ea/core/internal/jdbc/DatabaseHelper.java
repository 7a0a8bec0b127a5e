package com.syvilia.bridges.ea.core.internal.jdbc;

import java.util.Base64;
import java.util.Properties;

public class DatabaseHelper {
	
	/** tables to delete when running clear DB on active model */
	public static final String[] TABLES_DATA = new String[] { 
			"t_attribute",
			"t_attributetag", 
			"t_connector",
			"t_connectortag",
			"t_diagram", 
			"t_diagramobjects", 
			"t_diagramlinks",
			"t_object", 
			"t_objectproperties", 
			"t_operation", 
			"t_operationparams",
			"t_operationtag", 
			"t_taggedvalue", 
			"t_xref", 
			"t_package" 
	};
	
	/** tables to delete when running clear DB including tables (re-initialization) */
	public static final String[] TABLES_BASE = new String[] {
			"t_cardinality",  
			"t_complexitytypes",
			"t_connectortypes", 
			"t_constants", 
			"t_constrainttypes", 
			"t_datatypes", 
			"t_diagramtypes", 
			"t_ecf", 
			"t_efforttypes", 
			"t_genopt", 
			"t_implement", 
			"t_lists", 
			"t_metrictypes", 
			"t_objecttypes", 
			"t_ocf", 
			"t_problemtypes",
			"t_projectroles", 
			"t_requiretypes", 
			"t_scenariotypes", 
			"t_statustypes", 
			"t_stereotypes", 
			"t_tcf",
			"t_testtypes", 
			"t_xrefsystem", 
			"usys_system", 
			"usystables"
	};
	
	static Properties createConnectionProperties(String username, String password) {
		final Properties prop = new Properties();
		prop.put("charSet", "Cp1252");
		if (username != null) {
			prop.put("user", username);
			if (password != null) {
				//only add password if passed explicitly
				prop.put("password", password);
			}
		}
		return prop;
	}
	
	/**
	 * encode values (XOR and Base64).
	 */
	public static String enc(String text) {
		if ((text == null) || text.isEmpty()) {
			return text;
		}
		text = "Y" + text + "ea";  // add leading and trailing marker characters which are checked when decoding
		String result = xor(text);
		return Base64.getEncoder().encodeToString(result.getBytes());
	}

	/**
	 * decode values (Base64 and XOR); returns the text as is if it was not encoded.
	 */
	public static String dec(String text) {
		if ((text == null) || text.isEmpty() || ((text.length() % 4) != 0)) {
			return text;
		} else {
			try { 
				byte[] decoded = Base64.getDecoder().decode(text);
				String decrypted = xor(new String(decoded));
				if (decrypted.startsWith("Y") && decrypted.endsWith("ea")) {
					String result = decrypted.substring(1, decrypted.length() - 2);
					return result;
				} else {
					return text;
				}
			} catch (Exception e) {
				// not a valid encoded value - return text as is
				return text;
			}
		}
	}

	private static String xor(String text) {
		String key = "com.syvilia.bridges.ea.core";
		StringBuilder result = new StringBuilder();
		for (int c = 0; c < text.length(); c++) {
			result.append((char) (text.charAt(c) ^ key.charAt(c % key.length())));
		}
		return result.toString();
	}
	
}
