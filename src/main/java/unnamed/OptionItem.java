/*
 * Describes one settings entry: a label and a kind. Kind 1 holds checkbox state and kind 2 holds a
 * choice list with a selected index, as set by the two factory methods.
 */
package unnamed;

final class OptionItem {
    private static OptionItem instance;
    public String label;
    public int kind;
    public boolean checked;
    public int selectedIndex;
    public String[] choices;
    public String[] values;
    public boolean[] flags;

    /**
     * Creates one shared item with no label or kind on the first call and returns that same item
     * on later calls.
     */
    public static OptionItem getInstance() {
        if (instance == null) {
            return (instance = new OptionItem());
        }
        return instance;
    }

    private OptionItem() {

    }

    public OptionItem(String label, int kind) {
        this.label = label;
        this.kind = kind;
    }

    public static OptionItem createCheckbox(String label, boolean checked) {
        OptionItem item = new OptionItem(label, 1);
        item.checked = checked;
        return item;
    }

    public static OptionItem createChoice(String label, String[] choices, int selected) {
        OptionItem item = new OptionItem(label, 2);
        item.choices = choices;
        item.selectedIndex = selected;
        return item;
    }
}
