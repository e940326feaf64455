package unnamed;

import java.util.TimerTask;

/**
 * a timeout timer task to close the download connection
 * 
 * 
 */
final class CategoryTimeoutTask extends TimerTask {
	private final CategoryData owner;

	CategoryTimeoutTask(CategoryData home) {
		this.owner = home;
	}

	/**
	 * Closing the connection makes the blocking download in fetch return early. A null downloader
	 * means fetch has already dropped it.
	 */
	public final void run() {
		if (owner.downloader != null) {
			owner.downloader.close();
		}
	}
}
