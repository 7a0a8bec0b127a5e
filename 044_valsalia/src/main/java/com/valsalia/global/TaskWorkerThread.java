/*
 * Low-priority daemon worker that keeps pulling tasks from its TaskThreadGroup and running them
 * until the group reports stopped, skipping null tasks.
 */
package com.valsalia.global;

class TaskWorkerThread extends Thread {

    private TaskThreadGroup taskGroup;

    TaskWorkerThread(TaskThreadGroup aTaskGroup, String name) {
        super(aTaskGroup, name);
        taskGroup = aTaskGroup;
        setPriority(Thread.MIN_PRIORITY);
        setDaemon(true);
    }

    public void run() {
        while ( ! taskGroup.isStopped()) {
            Runnable work = taskGroup.nextTask( );
            if (work != null) work.run();
        }
    }

}
