/*
 * Callback for code that must react when a download finishes.
 */
package unnamed;

public interface DownloadListener {
    public void onComplete(DownloadItem item);
}
