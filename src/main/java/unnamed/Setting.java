/*
 * Holds one named setting value with a display label and an on/off flag.
 */
package unnamed;

final class Setting {
  private String name;
  private String value;
  private String label;
  private boolean enabled;
  public Setting(String name, String value, String label) { this(name, value, label, false); }
private Setting(String name, String value, String label, boolean enabled) {
                this.name = name;
                this.value = value;
                      // A null label falls back to the name.
                      if (label == null)
                this.label = name;
            else
                this.label = label;
                // Starts disabled whatever flag is passed in; only setEnabled turns it on.
                this.enabled = false;
  }
  public final String getName()  { return name; }
  public final String getValue() { return value; }
  public final boolean isEnabled() { return enabled; }
  public final void setEnabled(boolean enabled) { this.enabled = enabled; }
   }
