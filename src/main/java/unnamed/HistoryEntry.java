package unnamed;

// A visited page: title, url and the tab it was opened in
final class HistoryEntry
{
    public String title;
    public String url;
    public int position;

    public HistoryEntry(String title, String url, int position)
    {
        this.title = title;
        this.url = url;
        this.position = position;
    }
}
