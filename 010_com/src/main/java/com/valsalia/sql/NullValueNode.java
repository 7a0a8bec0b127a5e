/*
 * Statement node with type 159 whose target is always null.
 */
package com.valsalia.sql;

class NullValueNode
  extends SqlStatement
{
	protected NullValueNode()
	 {
		 type = 159;
	 }

	@Override
	protected Object getTarget()
	 {
		 return null;
	 }
}
