package com.valsalia.global;

/**
 * A thread group that runs queued tasks on its daemon worker threads. A task started while no
 * worker is idle gets a new worker, so a long-running task never holds up the ones queued after
 * it; idle workers wait for the next task.
 */
public class TaskThreadGroup extends ThreadGroup {
    private final LinkedDeque tasks = new LinkedDeque();
    private int idle = 0;
    private int created = 0;
    private boolean stopped = false;

    public TaskThreadGroup(String name) {
        super(name);
        setDaemon(false);
    }

    /** Queues the task and wakes an idle worker, or starts a new one when none is idle. */
    public void start(Runnable task) {
        synchronized (tasks) {
            tasks.addLast(task);
            if (idle >= tasks.size()) {
                tasks.notify();
                return;
            }
        }
        new TaskWorkerThread(this, getName() + "-" + (++created)).start();
    }

    /** The next queued task, waiting up to a second for one; null when none came. */
    Runnable nextTask() {
        synchronized (tasks) {
            if (tasks.size() == 0 && !stopped) {
                idle++;
                try {
                    tasks.wait(1000);
                } catch (InterruptedException e) {
                    // looked at again by the worker's loop
                } finally {
                    idle--;
                }
            }
            return tasks.size() > 0 ? (Runnable) tasks.removeFirst() : null;
        }
    }

    boolean isStopped() {
        return stopped;
    }

    /** Lets the workers end once they have nothing to run. */
    public void close() {
        synchronized (tasks) {
            stopped = true;
            tasks.notifyAll();
        }
    }
}
