/*
 * Wraps the inherited connection's open and close, setting transferState to 1 after open and 3
 * after close whether or not the super call succeeded; the other flags are left to callers.
 */
package unnamed;

public final class DownloadWorker extends DownloadConnection {
   public int transferState;
   public int status;
   public boolean paused = false;
   public boolean cancelled = false;
   public boolean restartRequested = false;

   public final boolean open(String url, int method, KeyValuePair[] params) {
      boolean result = super.open(url, method, params);
      this.transferState = 1;
      return result;
   }

   public final boolean close() {
      boolean result = super.close();
      this.transferState = 3;
      return result;
   }
}
