package unnamed;

// WML card: title, onenterforward (redirectUrl) and ontimer (timerUrl)
final class CardInfo
{
    /**
     * Plain holder with no defaults: every field is null until it is set.
     */
    public String title;
    public String redirectUrl;
    public String timerUrl;
}
