package unnamed;

final class UrlCount
{

    public int position = 0;

    public String text;

    public UrlCount()
    {

    }

    public UrlCount(String text, int position)
    {
        this.text = text;
        this.position = position;
        
    }
}
