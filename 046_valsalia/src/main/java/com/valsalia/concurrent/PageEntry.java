package com.valsalia.concurrent;

/**
 * An entry of a page chain; PageLink extends it with the link to the next entry.
 */
class PageEntry {
}
