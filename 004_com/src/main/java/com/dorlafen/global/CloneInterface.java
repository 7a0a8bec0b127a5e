package com.dorlafen.global;

/**
 * 定制克隆方法<br>
 * 实现类须公开 clone 方法。
 */
public interface CloneInterface extends Cloneable{

	/**
	 * Declared public and without CloneNotSupportedException, so callers can invoke it without a
	 * try/catch.
	 */
	public Object clone();
	
}
