package com.valsalia.monitor.ui;

public class WaitingThread extends Thread
{
boolean stopped = false;
/**
 * Waits until requestStop; interrupts and wakeups just loop back to the flag check.
 */
public void run()
{
while( !stopped )
{
try
{
synchronized( this )
{
if( !stopped ) wait();
}
}
catch( Exception ex )
{
;
}
}
}
/**
 * The flag is set under the lock before notify, so the woken thread leaves its loop.
 */
public void requestStop()
{
synchronized( this )
{
stopped = true;
notify();
}
}
}
