/*
 * Finds the table source for a compound name.
 */
package com.valsalia.sql;

import com.dorlafen.global.CompoundName;
import com.dorlafen.resultset.TableSource;

public interface Resolver {

	public TableSource resolve(CompoundName name);

}
