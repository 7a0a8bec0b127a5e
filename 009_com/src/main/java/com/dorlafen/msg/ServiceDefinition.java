/*
 * Stores a service's settings as entries of a JsonNode map under the keys name, url, autoStart,
 * logMessage and logName, with typed getters and setters over them. A definition's identity comes
 * from its name alone.
 */
package com.dorlafen.msg;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.json.JsonNode;
import com.dorlafen.json.ListJsonObject;

/**
 * 服务定义
 */
public class ServiceDefinition extends JsonNode implements Comparable {
	public ServiceDefinition() {
	}

	public ServiceDefinition(JsonNode node) {
		super((ObjectHashMap) ((ObjectHashMap) node.getMap()).clone());
	}

	public ServiceDefinition(ListJsonObject jb) {
		super((AbstractObjectList) jb.getList(), true);
	}

	/**
	 * 服务名称
	 */
	public final String getName() {
		// A missing name reads as "", so equals and compareTo never see null.
		String str = getString("name");
		if (str == null)
			str = "";
		return str;
	}

	public final void setName(String value) {
		put("name", value);
	}

	/**
	 * 服务地址
	 */
	public String getUrl() {
		return getString("url");
	}

	/**
	 * 是否自启动
	 */
	public boolean isAutoStart() {
		return getBoolean("autoStart");
	}

	public final void setAutoStart(boolean value) {
		put("autoStart", value);
	}

	@Override
	public final boolean equals(Object obj) {
		// Equality compares names exactly and also accepts a plain String, while compareTo ignores
		// case. As a result, "A" and "a" order as equal yet are not equal.
		if (obj instanceof ServiceDefinition) {
			return getName().equals(((ServiceDefinition) obj).getName());
		} else if (obj instanceof String) {
			return getName().equals((String) obj);
		}
		return false;
	}

	@Override
	public int compareTo(Object obj) {
		if (obj instanceof ServiceDefinition) {
			return getName().compareToIgnoreCase(((ServiceDefinition) obj).getName());
		} else if (obj instanceof String) {
			return getName().compareToIgnoreCase((String) obj);
		}
		// Any other type, including null, returns 1, placing this definition after it.
		return 1;
	}

	/**
	 * 是否跟踪数据
	 */
	public boolean isLogMessage() {
		return getBoolean("logMessage");
	}

	public final void setLogMessage(boolean value) {
		put("logMessage", value);
	}

	/**
	 * 跟踪文件名
	 */
	public String getLogName() {
		return getString("logName");
	}

	public final void setLogName(String value) {
		put("logName", value);
	}
}
