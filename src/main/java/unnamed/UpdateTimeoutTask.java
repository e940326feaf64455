/*
 * Timer task that, when it fires, closes the owning checker's shared HttpFetcher and cuts off a
 * download still running.
 */
package unnamed;

import java.util.TimerTask;

final class UpdateTimeoutTask extends TimerTask {

	private final UpdateTask task;

	UpdateTimeoutTask(UpdateTask updateTask) {
		task = updateTask;
	}

	public final void run() {
		if (UpdateChecker.getHttp(UpdateTask.getOwner(task)) != null) {
			UpdateChecker.getHttp(UpdateTask.getOwner(task)).close();
		}
	}
}
