package unnamed;

// WML timer: value in tenths of a second, target URL taken from the card's ontimer
final class TimerInfo
{
    /**
     * Both are kept as text; value "10" fires the ontimer page after a second.
     */
    public String value;
    public String target;
}
