package unnamed;

public final class DownloadWorker extends DownloadConnection {
   public int state2;
   public int progress;
   public boolean paused = false;
   public boolean cancelled = false;
   public boolean finished = false;

   public final boolean open(String url, int method, KeyValuePair[] params) {
      boolean result = super.open(url, method, params);
      this.state2 = 1;
      return result;
   }

   public final boolean close() {
      boolean result = super.close();
      this.state2 = 3;
      return result;
   }
}
