package com.valsalia.global;

/**
 * Hands tasks to a WorkerThread until it is stopped.
 */
public interface TaskQueue extends Runnable {

    boolean isStopped();

    /**
     * The next task, or null when there is none yet.
     */
    Runnable nextTask();
}
