package unnamed;

// A visited page: title, url and the tab it was opened in
final class HistoryEntry
{
    public String title;
    public String url;
    public int tabIndex;

    /**
     * Values are stored as given, with no checks.
     */
    public HistoryEntry(String title, String url, int tabIndex)
    {
        this.title = title;
        this.url = url;
        this.tabIndex = tabIndex;
    }
}
