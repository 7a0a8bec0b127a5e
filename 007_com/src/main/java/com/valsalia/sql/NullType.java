/*
 * Defines a command with type 151 whose target is null.
 */
package com.valsalia.sql;

class NullType extends SqlCommand
{
	protected NullType () { type = 151; }
	protected Object getTarget () { return null; }
}
