package unnamed;

import java.util.TimerTask;

final class UpdateTimeoutTask extends TimerTask {

	private final UpdateTask debug;

	UpdateTimeoutTask(UpdateTask updateTask) {
		debug = updateTask;
	}

	public final void run() {
		if (UpdateChecker.getHttp(UpdateTask.getOwner(debug)) != null) {
			UpdateChecker.getHttp(UpdateTask.getOwner(debug)).close();
		}
	}
}
