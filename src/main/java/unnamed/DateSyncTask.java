/*
 * Runs one-shot startup work on its own thread: flags a new calendar day against the stored
 * last-run date, refreshes the cached splash logo and its info when needed, then resolves and
 * stores the current cell location id.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

final class DateSyncTask implements Runnable {
   DateSyncTask(SplashScreen screen) {
   }

   public final void run() {
      int[] lastDate = RecordStorage.getLastRunDate();
      Calendar calendar;
      int year = (calendar = Calendar.getInstance(TimeZone.getDefault())).get(Calendar.YEAR);
      int month = calendar.get(Calendar.MONTH);
      int day = calendar.get(Calendar.DAY_OF_MONTH);
      // Any differing field marks a new day; month is Calendar's zero-based value both here and
      // when it is stored.
      if(year != lastDate[0] || month != lastDate[1] || day != lastDate[2]) {
         AppState.reportEnabled = true;
         AppState.dateChanged = true;
      }

      RecordStorage.setLastRunDate(year, month, day);
      SplashInfo remote = SplashItem.loadSplash();
      SplashInfo local = SplashItem.readSplashInfo();
      if(remote.getSplashUrl().startsWith("http://") && (!local.getSplashUrl().equals(remote.getSplashUrl()) || !FileUtils.fileExists(new StringBuffer().append(AppState.rootPath).append("DDong/splash/").append("splash_logo.jpg").toString()))) {
         String logoPath = new StringBuffer().append(AppState.rootPath).append("DDong/splash/").append("splash_logo.jpg").toString();
         SplashItem.saveSplashImage(remote, logoPath);
         SplashItem.saveSplash(remote);
      }

      CellInfo cell = StateStore.getCellInfo();
      AppState.cellLocationId = StateStore.loadLocation(DdongUrls.buildCellUrl(cell.carrier, cell.cellId, cell.lac)).getLocationId();
   }
}
