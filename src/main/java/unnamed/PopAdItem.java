/*
 * One pop-up message with its link, id and delay. schedule queues a PopAdTask on a single Timer
 * that every item shares and the first call creates, and the task fires after delaySeconds
 * seconds.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

final class PopAdItem {

	String message;
	String url;
	int id;
	int delaySeconds;
	private static Timer timer = null;

	public PopAdItem() {
		message = "";
		this.url = "";
		this.id = 0;
		this.delaySeconds = 0;
	}

	public final void setMessage(String message) {
		this.message = message;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final int getId() {
		return this.id;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final void setDelaySeconds(int delaySeconds) {
		this.delaySeconds = delaySeconds;
	}

	public final void schedule() {
		if (timer == null) {
			timer = new Timer();
		}
		TimerTask timerTask = new PopAdTask(this);
		timer.schedule(timerTask, this.delaySeconds * 1000);
	}
}
