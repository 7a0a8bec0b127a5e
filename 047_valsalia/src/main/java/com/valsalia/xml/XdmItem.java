package com.valsalia.xml;

/**
 * An item of an XQuery sequence, as Sequence.insertBefore takes its item and the item it goes
 * before; no caller asks more of it.
 */
public interface XdmItem {
}
