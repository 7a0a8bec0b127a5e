/*
 * Counts down per-entry time-to-live values on a low-priority background thread and asks each
 * entry's source to expire its position once the count runs out. schedule adds an entry, or resets
 * the remaining time of an equal one, and starts the thread when none is running. The thread ends
 * itself after a long idle spell, and a later schedule call starts a new one. pending and the
 * entries' counts are changed under lock.
 */
package com.valsalia.global;

public class ExpiryScheduler extends AbstractWorker {

    private ObjectArrayList pending = new ObjectArrayList( 5 );
    private ObjectArrayList expired = new ObjectArrayList( 5 );
    private int sleepMillis = 15;
    private static int maxIdleMillis = 7500;
    private boolean running = false;

    public void schedule( Source source, int position, int ttl, boolean isDaemon ) {
        PairKey pair = new PairKey( source, position, ttl );
        synchronized ( lock ) {
            int index = pending.indexOf( pair );
            if ( index < 0 )
                pending.add( pair );
            else
                ( (PairKey) pending.get2( index ) ).version = ttl;
            if ( !isRunning() ) {
                // running marks a thread that was started but has not yet entered run, which
                // clears the flag; waiting here keeps a second thread from being started.
                if ( running ) {
                    // 线程已启动但尚未就绪，等待其开始运行
                    while ( !isRunning() ) {
                        try {
                            Thread.sleep( 1 );
                        } catch ( InterruptedException e ) {
                        }
                    }
                } else {
                    running = true;
                    Thread time = new Thread( this );
                    time.setPriority( Thread.MIN_PRIORITY );
                    time.setDaemon( isDaemon );
                    time.start();
                }
            }
        }
    }

    public void run() {
        running = false;
        thread = Thread.currentThread();
        int idleMillis = 0;
        PairKey p;
        Thread t;
        while ( thread != null ) {
            synchronized ( lock ) {
                t = thread;
            }
            try {
                if ( t != null )
                    Thread.sleep( sleepMillis );
            } catch ( InterruptedException ex ) {
            }
            try {
                int i;
                synchronized ( lock ) {
                    i = pending.size() - 1;
                }
                // Walking from the end lets removeAt drop an entry without shifting the ones not
                // yet visited.
                while ( i >= 0 ) {
                    p = (PairKey) pending.get2( i );
                    boolean open = p.owner.openTableCursor( p.position );
                    synchronized ( lock ) {
                        // An entry stays only while openTableCursor reports false and more than
                        // one tick remains; e.g. ttl 40 with 15 ms ticks goes 40, 25, 10 and
                        // expires on the third pass.
                        if ( !open && p.version > sleepMillis ) {
                            p.version = p.version - sleepMillis;
                        } else {
                            expired.add( pending.removeAt( i ) );
                        }
                    }
                    i--;
                }
                // expire runs outside the lock.
                for ( i = expired.size() - 1; i >= 0; i-- ) {
                    p = (PairKey) expired.removeAt( i );
                    p.owner.expire( p.position );
                }
                synchronized ( lock ) {
                    // 长时间无待处理项时结束线程
                    if ( pending.size() == 0 ) {
                        idleMillis += sleepMillis;
                        // With 15 ms ticks the thread stops after 501 empty passes, the first
                        // total above 7500 ms.
                        if ( idleMillis > maxIdleMillis ) {
                            stopThread();
                            break;
                        }
                    } else {
                        idleMillis = 0;
                    }
                }
            } catch ( NullPointerException npe ) {
            } catch ( IndexOutOfBoundsException exc ) {
            }
        }
    }

}
