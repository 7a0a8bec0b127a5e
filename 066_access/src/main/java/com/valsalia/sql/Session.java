package com.valsalia.sql;

/**
 * The work of one connection; connections the driver opens for itself on the caller's behalf
 * share the caller's.
 */
public class Session {
}
