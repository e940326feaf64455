package unnamed;

final class TextSegment2
{

    public int position = 0;

    public String text;

    public TextSegment2()
    {

    }

    public TextSegment2(String text, int position)
    {
        this.text = text;
        this.position = position;
        
    }
}
