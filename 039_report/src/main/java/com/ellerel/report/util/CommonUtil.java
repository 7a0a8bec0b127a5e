package com.ellerel.report.util;

import java.net.URI;
import java.util.regex.Pattern;

public class CommonUtil {

	private final static Pattern WIN_DISK_PART_IN_URI = Pattern.compile("/[a-zA-Z]:/");

	private CommonUtil(){}

	public static String resolvePathFromUri(String uri){
		if(uri == null || uri.isEmpty()){
			return "";
		}

		if(!uri.contains("file:")) {
			return uri;
		}

		// Throws IllegalArgumentException on unescaped spaces or other invalid URI syntax.
		URI parsedUri = URI.create(uri);

		// Nested URIs such as "jar:file:..." are opaque, so resolve their inner part
		if(parsedUri.isOpaque()) {
			return resolvePathFromUri(parsedUri.getRawSchemeSpecificPart());
		}

		if(parsedUri.getHost() != null && !parsedUri.getHost().isEmpty()) {
			return uri.replace("file:","");
		}

		// Windows drive paths come as "/C:/...", so the leading slash is dropped
		if (WIN_DISK_PART_IN_URI.matcher(parsedUri.normalize().getPath()).find()) {
			return parsedUri.normalize().getPath().substring(1);
		}

		return parsedUri.normalize().getPath();
	}
}
