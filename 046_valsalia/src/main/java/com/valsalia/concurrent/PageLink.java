package com.valsalia.concurrent;

/**
 * Linked page entry.
 */
class PageLink extends PageEntry{

  /**
   * Next entry in a singly linked chain. null ends the chain.
   */
  PageLink next = null;

}
