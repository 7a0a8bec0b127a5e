package com.dorlafen.global;

public interface Logger {
	public static final int LEVEL_INFO=1;
	public static final int LEVEL_WARN=2;
	public static final int LEVEL_ERROR=3;
	public static final int LEVEL_DEBUG=4;
	
	/**
	 * 记录日志
	 * 
	 * @param messageLevel 日志级别。
	 * @param message 日志内容。
	 */
	void log(int messageLevel,String message);
	
	void logValue(Object err);
}
