/*
 * Timer task that, when fired, closes the loader's shared connection through the load task, if one
 * exists.
 */
package unnamed;

import java.util.TimerTask;

final class LoadTimeoutTask extends TimerTask {
    private final ImageLoadTask loadTask;

    LoadTimeoutTask(ImageLoadTask task) {
        this.loadTask = task;
    }

    public final void run() {
        if (this.loadTask.loader.connection != null) {
            this.loadTask.loader.connection.close();
        }
    }
}
