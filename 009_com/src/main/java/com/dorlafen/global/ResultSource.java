/*
 * Copyable source whose results are taken one at a time through poll.
 */
package com.dorlafen.global;

public interface ResultSource extends Copyable{
	public Object poll();
}
