/*
 * Adds a link to the next waiter, so waiters can be chained one after another.
 */
package com.valsalia.concurrent;

class Waiter extends RemoteStatement {
   Waiter next = null;
}
