/*
 * Body of the update worker thread. It stops unless its thread is still the checker's worker. It
 * then fetches version info and records today's date for passive checks. Version 1 or 2 with a URL
 * stores the URL, marks a confirmation pending and pushes window 17. If confirmFlag is set, the
 * task ends there. With error code 0, it downloads each item URL under a 30-second timeout and
 * writes the data into the background image directory.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;

final class UpdateTask implements Runnable {

	private final UpdateChecker owner;

	/**
	 * When false, today's date is stored so checkUpdate skips further checks that day.
	 */
	private final boolean activeCheck;

	UpdateTask(UpdateChecker updateChecker, boolean activeCheck) {
		owner = updateChecker;
		this.activeCheck = activeCheck;
	}

	public final void run() {
		Thread currentThread = Thread.currentThread();
		synchronized (UpdateChecker.getWorker(owner)) {
			// A thread replaced or cleared by cancel returns without fetching.
			if (currentThread != UpdateChecker.getWorker(owner))
				return;
			VersionInfo versionInfo = UpdateChecker.fetchInfo(owner);
			if (versionInfo != null) {
				if (!activeCheck) {
					Calendar calendar = null;
					TimeZone tz = TimeZone.getDefault();
					calendar = Calendar.getInstance(tz);
					RecordStorage.setUpdateCheckDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
							.get(Calendar.DAY_OF_MONTH));
				}
				DdongUrls.setIdUser(versionInfo.getUserId());
				// Skipped while a confirmation is already pending, so a second prompt is not
				// stacked.
				if (versionInfo.getUrl() != null && !AppState.confirmPending) {
					if (versionInfo.getVersion() == 1) {
						AppState.updateUrl = versionInfo.getUrl();
						AppState.confirmPending = true;
						AppState.windowStack.pushFromTable(17);
					} else if (versionInfo.getVersion() == 2) {
						AppState.confirmFlag = true;
						AppState.updateUrl = versionInfo.getUrl();
						AppState.confirmPending = true;
						AppState.windowStack.pushFromTable(17);
					}
					// confirmFlag, whether set now or earlier, ends the task before any download.
					if (AppState.confirmFlag)
						return;
				}
				switch (versionInfo.getErrCode()) {
				case 0:
					final int itemCount = versionInfo.getItemCount();
					for (int i = 0; i < itemCount; ++i) {
						// The previous item's timer is stopped before a new one is scheduled.
						if (UpdateChecker.getTimer(owner) != null) {
							UpdateChecker.getTimer(owner).cancel();
							UpdateChecker.setTimer(owner, null);
						}
						UrlItem item;
						if ((item = versionInfo.getItem(i)).url != null) {
							try {
								// Only the base name is URL-encoded: for "a/b c.png", dir is "a/",
								// base is "b c" and extension is ".png".
								final String dir = item.url.substring(0, item.url.lastIndexOf('/') + 1);
								final String baseName = item.url.substring(item.url.lastIndexOf('/') + 1, item.url.lastIndexOf('.'));
								final String extension = item.url.substring(item.url.lastIndexOf('.'));
								item.url = dir + UrlEncoder.encode(baseName, "UTF-8") + extension;
								final UpdateTimeoutTask timeoutTask = new UpdateTimeoutTask(this);
								UpdateChecker.setTimer(owner, new Timer());
								// After 30000 ms the timer closes the connection, so a stalled
								// download ends.
								UpdateChecker.getTimer(owner).schedule(timeoutTask, 30000L);
								// Checked before and after the download, so a cancel during the
								// download stops the task before anything is written.
								if (currentThread != UpdateChecker.getWorker(owner))
									return;
								UpdateChecker.getHttp(owner).download(item.url, AppState.apnIndex);
								if (currentThread != UpdateChecker.getWorker(owner))
									return;
								if (UpdateChecker.getHttp(owner).isSuccess()) {
									byte[] data = UpdateChecker.getHttp(owner).getData();
									// External storage keeps the raw base name; otherwise the name
									// passes through encodeChars.
									if (AppState.externalStorage) {
										UpdateChecker.setLocalPath(owner, AppState.rootPath + AppState.bgImagesDir + baseName + extension);
									} else {
										UpdateChecker
												.setLocalPath(owner, AppState.rootPath + AppState.bgImagesDir + MediaUtils.encodeChars(baseName) + extension);
									}
									FileUtils.writeFile(UpdateChecker.getLocalPath(owner), data);
									UpdateChecker.getHttp(owner).clear();
								}
								continue;
							} catch (NullPointerException e) {
								// A NullPointerException ends the item loop; any other exception
								// ends the task.
								break;
							} catch (Exception e2) {
								return;
							}
						}
					}
					break;
				}
			}
		}
	}

	static UpdateChecker getOwner(UpdateTask updateTask) {
		return updateTask.owner;
	}
}
