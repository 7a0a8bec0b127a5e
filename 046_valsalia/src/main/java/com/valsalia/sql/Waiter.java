package com.valsalia.sql;

/**
 * A reader waiting on a ResultSetBuffer until its records are ready.
 */
class Waiter {
}
