/*
 * Derives a delay from a reload interval, while isValid always returns false.
 */
package com.dorlafen.global;

public class LazyValue { 
	
	int delay ;

	public LazyValue(int reloadSecs) {
		if (reloadSecs < 2000)
			reloadSecs = 5000;
		delay = reloadSecs * 100;
	}

	public boolean isValid() {
		return false ;
	}
}
