package com.valsalia.buffer;

import java.util.ArrayList;

/**
 * A growable list of items.
 */
public class ItemList extends ArrayList {
}
