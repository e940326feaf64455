package unnamed;

final class Worker extends Thread {

    private final ThreadPool tp;

    /**
     * Creates a new instance of Worker.
     * @param tp The thread pool.
     */
    Worker(ThreadPool tp) {
        this.tp = tp;
    }

        /**
         * Runs the worker thread.
         * When there are tasks, the task is removed and executed.
         */
        public final void run() {
            Runnable r;
    
            while (true) {
                synchronized (ThreadPool.getTasks(tp)) {
                    // A loop, not an if: another worker may take the task first, and a swallowed
                    // interrupt just resumes waiting.
                    while (ThreadPool.getTasks(tp).isEmpty()) {
                        try {
                            ThreadPool.getTasks(tp).wait();
                        } catch (InterruptedException ignored) {
                        }
                    }
                    r = (Runnable) ThreadPool.getTasks(tp).elementAt(0);
                    ThreadPool.getTasks(tp).removeElementAt(0);
                }
    
                // If we don't catch RuntimeException,
                // the pool could leak threads
                try {
                    // Runs outside the lock so other workers can dequeue meanwhile.
                    r.run();
                } catch (RuntimeException e) {
                    // Ignored so the worker keeps running
                }
            }
        }
}
