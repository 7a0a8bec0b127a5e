package com.valsalia.sql.common;

/**
 * The environment of a driver, which its connections are opened in.
 */
public class SessionHandle {
}
