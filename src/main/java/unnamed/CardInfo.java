package unnamed;

// WML card: title, onenterforward (redirectUrl) and ontimer (target)
final class CardInfo
{
    public String title;
    public String redirectUrl;
    public String target;
}
