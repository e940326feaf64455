/*
 * Pairs a URL string with a mutable integer count starting at 0.
 */
package unnamed;

final class UrlCount
{

    public int count = 0;

    public String url;

    public UrlCount()
    {

    }

    public UrlCount(String url, int count)
    {
        this.url = url;
        this.count = count;
        
    }
}
