/*
 * Callback contract that receives either an integer event code with text, or an arbitrary object.
 */
package com.dorlafen.global;

public interface Listener {
	public static final int EVENT_1 = 1;
	public static final int EVENT_2 = 2;
	public static final int EVENT_3 = 3;
	public static final int EVENT_4 = 4;
	public void onEvent(int event, String text);
	public void onEvent(Object obj);
}
