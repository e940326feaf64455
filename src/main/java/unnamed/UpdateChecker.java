/*
 * Runs a version check at most once per day on a low-priority worker thread. checkUpdate compares
 * today with the stored check date and cancels earlier work. It starts an UpdateTask only when
 * checks are enabled and the background image directory has no matching files. fetchInfo requests
 * version info through the shared HttpFetcher and parses it with VersionParser. cancel hides the
 * notice, stops the timer, closes the connection and drops the worker reference. A running task
 * compares that reference with its own thread to know it must stop. The static accessors give
 * UpdateTask access to the private fields.
 */
package unnamed;

import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;

public final class UpdateChecker {

	private Timer timer;

	private String localPath;

	private Thread worker;

	private VersionParser versionParser;

	private HttpFetcher http;

	public UpdateChecker() {
		versionParser = new VersionParser();
		http = new HttpFetcher();
	}

	public final void checkUpdate(boolean newThread) {
		// The stored day is compared with a zero-based month, the same form UpdateTask records.
		int[] updateTime = RecordStorage.getUpdateCheckDate();
		Calendar calendar = null;
		TimeZone tz = TimeZone.getDefault();
		calendar = Calendar.getInstance(tz);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// already checked today
		if (year == updateTime[0] && month == updateTime[1] && day == updateTime[2])
			return;
		cancel();
		FileUtils fileUtils = new FileUtils();
		String[] songs = fileUtils.listFiles(AppState.rootPath + AppState.bgImagesDir, AppState.bgImageExtensions, 1);
		if (songs.length <= 0 && AppState.checkUpdates) {
			// While confirmFlag is set, only a message is queued and no worker starts.
			if (AppState.confirmFlag) {
				TextScroller.enqueue(AppState.messages[11]);
				return;
			}
			worker = new Thread(new UpdateTask(this, false));
			if (worker != null) {
				worker.setPriority(Thread.MIN_PRIORITY);
				worker.start();
			}
		}
	}

	/**
	 * Returns null when no stream opens or parsing throws.
	 */
	private synchronized VersionInfo fetchInfo() {
		VersionInfo versionInfo = null;
		String url = DdongUrls.buildSubjectImageUrl(37300, AppState.screenWidth,
				AppState.screenHeight);
		try {
			InputStream is = null;
			if ((is = http.openStream(url, null, AppState.apnIndex)) != null) {
				versionParser.parse(is);
				versionInfo = versionParser.getResult();
				is.close();
			}
		} catch (Exception e) {
		}
		// The shared connection is closed after every fetch, even a failed one.
		if (http != null) {
			http.close();
		}
		return versionInfo;
	}

	public final void cancel() {
		MediaUtils.hideNotice();
		TextScroller.clear();
		AppState.updating = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (http != null) {
			http.close();
		}
		// Dropping the worker reference makes a running UpdateTask see a different thread and
		// return.
		if (worker != null) {
			worker = null;
		}
	}

	static Thread getWorker(UpdateChecker updateChecker) {
		return updateChecker.worker;
	}

	static VersionInfo fetchInfo(UpdateChecker updateChecker) {
		return updateChecker.fetchInfo();
	}

	static Timer getTimer(UpdateChecker updateChecker) {
		return updateChecker.timer;
	}

	static Timer setTimer(UpdateChecker updateChecker, Timer timer) {
		return updateChecker.timer = timer;
	}

	static HttpFetcher getHttp(UpdateChecker updateChecker) {
		return updateChecker.http;
	}

	static String setLocalPath(UpdateChecker updateChecker, String path) {
		return updateChecker.localPath = path;
	}

	static String getLocalPath(UpdateChecker updateChecker) {
		return updateChecker.localPath;
	}
}
