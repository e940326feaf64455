package unnamed;

import java.util.Vector;

public final class ThreadPool {

    /**
     * This is both the FIFO queue and the monitor every Worker locks and waits on.
     */
    private final Vector tasks = new Vector();
    private final Worker[] workers;

    /**
     * Creates a new instance of ThreadPool.
     * @param nThreads The number of threads in the pool.
     */
    public ThreadPool(final int nThreads) {
        // Workers start here and never leave their loop.
        workers = new Worker[nThreads];
        for (int i = 0; i < nThreads; i++) {
            workers[i] = new Worker(this);
            workers[i].start();
        }
    }

    /**
     * Add a task to the end of the queue.
     *
     * @param runnable The task to add.
     */
    public final void execute(final Runnable runnable) {
        synchronized(tasks) {
            tasks.addElement(runnable);
            // Each call adds one task, so waking one waiting worker is enough.
            tasks.notify();
        }
    }

	/**
     * Gives the workers access to the task queue.
     *
     * @param tp The thread pool.
     * @return The queue of pending tasks.
     */
    static Vector getTasks(ThreadPool tp) {
        return tp.tasks;
    }
}
