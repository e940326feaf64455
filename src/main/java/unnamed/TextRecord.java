/*
 * Holds a label, a text and a separator string that starts as one space.
 */
package unnamed;

public final class TextRecord
{
    public String label;
    public String text;
    public String separator = " ";
}
