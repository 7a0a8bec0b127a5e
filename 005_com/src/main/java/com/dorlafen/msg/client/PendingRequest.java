/*
 * An Identified item that can report the RequestRegistry it belongs to.
 */
package com.dorlafen.msg.client;

import com.dorlafen.msg.Identified;

public abstract class PendingRequest extends Identified
{
   public abstract RequestRegistry getRegistry();
}
