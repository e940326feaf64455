/*
 * Callback fired for a menu entry, given an action string and that entry.
 */
package unnamed;

// 菜单条目回调
public interface ItemCallback {
	void onEntry(String action, PopupMenuEntry item);
}
