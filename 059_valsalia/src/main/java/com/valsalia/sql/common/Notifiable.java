package com.valsalia.sql.common;

/**
 * What an EventTarget is told about: a connection, pool or statement, known by its id.
 */
public interface Notifiable
{
	public int getId();
}
